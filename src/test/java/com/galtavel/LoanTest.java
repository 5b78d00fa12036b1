package com.galtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoanTest extends AppTest {
    @Test
    public void newCustomerGetsEligibleBySavingAddressAndRequestStaysPending() throws Exception {
        String id = post("register", "mobile=7012000001&pwd=pw1&customer_name=Ravi&last_name=Menon&email=r@x.in")
                .getString("customer_id");
        post("verifyUser", "customer_id=" + id);
        LoanRequest loan = next(login("7012000001", "pw1", "Loan"));
        assertShown(loan, R.id.eligible, R.id.loanInfo1);
        assertHidden(loan, R.id.tblRequest, R.id.loanInfo2);

        AddressActivity address = open(AddressActivity.class, new Intent());
        type(address, R.id.txtAddress1, "Lake View");
        type(address, R.id.txtPlace, "Aluva");
        type(address, R.id.txtPincode, "683101");
        choose(address, R.id.state, 1);
        choose(address, R.id.disctrict, 2);
        choose(address, R.id.taluk, 2);
        click(address, R.id.changeSave);
        assertTrue(address.isFinishing());

        loan = open(LoanRequest.class, new Intent());
        assertShown(loan, R.id.tblRequest, R.id.prePaynow, R.id.loanInfo1);
        assertHidden(loan, R.id.prePaynowReply);
        click(loan, R.id.prePaynow);
        assertShown(loan, R.id.prePaynowReply);
        assertHidden(loan, R.id.prePaynow);

        ShadowToast.reset();
        loan = open(LoanRequest.class, new Intent());
        assertShown(loan, R.id.tblRequest, R.id.prePaynowReply);
        assertHidden(loan, R.id.prePaynow);
        assertEquals("Loan request has been submitted successfully", toast());
    }

    @Test
    public void grantedLoanShowsAmountAndDaysLeft() throws Exception {
        LoanRequest loan = next(login(CUSTOMER, PASSWORD, "Loan"));
        assertShown(loan, R.id.loanInfo2);
        assertHidden(loan, R.id.loanInfo1, R.id.eligible, R.id.tblRequest);
        assertEquals("\u20b95000", text(loan, R.id.loanAmount));
        assertEquals("12 Days left", text(loan, R.id.days));
    }

    private static void choose(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        settle();
    }

    private static void assertShown(Activity a, int... ids) {
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static void assertHidden(Activity a, int... ids) {
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), View.GONE, a.findViewById(id).getVisibility());
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("galtavel.backend") + "Mobileusers/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply;
    }
}
