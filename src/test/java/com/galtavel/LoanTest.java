package com.galtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoanTest extends AppTest {
    @Test
    public void newCustomerGetsEligibleBySavingAddressAndRequestStaysPending() throws Exception {
        LoanRequest loan = newCustomer();
        assertShown(loan, R.id.eligible, R.id.loanInfo1);
        assertHidden(loan, R.id.tblRequest, R.id.loanInfo2);

        AddressActivity address = open(AddressActivity.class, new Intent());
        type(address, R.id.txtAddress1, "Lake View");
        type(address, R.id.txtPlace, "Aluva");
        type(address, R.id.txtPincode, "683101");
        pick(address.spiState, 1);
        pick(address.spiDist, 2);
        pick(address.spiTaluka, 2);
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
    public void requestThatCannotBeSentIsNotShownAsSubmitted() throws Exception {
        newCustomer();
        backend("Mobileusers/editAddress", "customer_id=2&address_one=Lake View&state=1&district=11&taluk=111&place=Aluva&pincode=683101");
        LoanRequest loan = open(LoanRequest.class, new Intent());
        backend.stop(0);
        click(loan, R.id.prePaynow);
        assertEquals("Failled to connect with server", toast());
        assertShown(loan, R.id.prePaynow);
        assertHidden(loan, R.id.prePaynowReply);
    }

    @Test
    public void grantedLoanShowsAmountDaysLeftAndPaymentDate() throws Exception {
        LoanRequest loan = next(login(CUSTOMER, PASSWORD, "Loan"));
        assertShown(loan, R.id.loanInfo2);
        assertHidden(loan, R.id.loanInfo1, R.id.eligible, R.id.tblRequest);
        assertEquals("\u20b95000", text(loan, R.id.loanAmount));
        assertEquals("12 Days left", text(loan, R.id.days));
        assertEquals("2024-07-15", text(loan, R.id.payDate));
    }

    /** Signs up and verifies a customer (id 2) through the backend, then opens the loan screen for them. */
    private static LoanRequest newCustomer() throws Exception {
        JSONObject signup = backend("Mobileusers/register", "mobile=7012000001&pwd=pw1&customer_name=Ravi&last_name=Menon&email=r@x.in");
        assertEquals(signup.toString(), 1, signup.getInt("status"));
        JSONObject verify = backend("Mobileusers/verifyUser", "customer_id=2&otp=" + sentOtp("7012000001"));
        assertEquals(verify.toString(), 1, verify.getInt("status"));
        return next(login("7012000001", "pw1", "Loan"));
    }

    private static void assertShown(Activity a, int... ids) {
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static void assertHidden(Activity a, int... ids) {
        for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), View.GONE, a.findViewById(id).getVisibility());
    }

}
