package com.galtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class RechargeTest extends AppTest {
    @Test
    public void enteredAmountRechargeOpensPaymentWithOperatorCircleAndAmount() throws Exception {
        MobileActivity m = next(login(CUSTOMER, PASSWORD, "Mobile"));
        type(m, R.id.txtMobile, CUSTOMER);
        type(m, R.id.txtAmount, "150");
        click(m, R.id.payNow);
        PrepaidPayment p = next(m);
        assertEquals("Airtel - Kerala", text(p, R.id.preLocation));
        assertEquals(CUSTOMER + " - Prepaid", text(p, R.id.preMobile));
        assertEquals("Entered Amount", text(p, R.id.pdesc));
        assertEquals("\u20b9150", text(p, R.id.pamount));

        click(p, R.id.prePaynow);
        backend.stop(0);
        p.onPaymentSuccess("pay_test2");
        settle();
        assertEquals("Payment pay_test2 received, but the order could not be updated", toast());
        assertNull(nextScreen(p));
        type(m, R.id.txtMobile, "9847000001");
        click(m, R.id.vPlan);
        assertNull("plans of the number before", nextScreen(m));
    }

    @Test
    public void prepaidRechargeRefusesBadInputAndUnknownSeries() throws Exception {
        MobileActivity m = next(login(CUSTOMER, PASSWORD, "Mobile"));
        String[][] cases = {{"", "150", "Mobile number cannot be empty"}, {"944701234", "150", "Mobile number must be 10 digits"},
                {CUSTOMER, "", "Amount Cannot be empty"}, {"1234567890", "150", null}};
        for (String[] c : cases) {
            type(m, R.id.txtMobile, c[0]);
            type(m, R.id.txtAmount, c[1]);
            click(m, R.id.payNow);
            if (c[2] != null) assertEquals(c[2], toast());
            assertNull(c[0], nextScreen(m));
        }
    }

    @Test
    public void planPaymentMakesOrderAndPaidAnswerConfirmsIt() throws Exception {
        MobileActivity m = next(login(CUSTOMER, PASSWORD, "Mobile"));
        type(m, R.id.txtMobile, CUSTOMER);
        click(m, R.id.vPlan);
        PlanDetails plans = next(m);
        ListView list = plans.findViewById(R.id.planList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        PrepaidPayment p = next(plans);
        click(p, R.id.prePaynow);
        assertEquals("Payment Failled :Payment was not completed", toast());
        JSONObject order = order();
        assertEquals(CUSTOMER, order.getString("mobile"));
        assertEquals(0, order.getInt("status"));
        p.onPaymentSuccess("pay_test1");
        settle();
        assertEquals(1, order().getInt("status"));
        PrepaidSuccess s = next(p);
        assertEquals("Talktime of Rs 81.75", text(s, R.id.pdesc));
        assertEquals(CUSTOMER + " - Prepaid", text(s, R.id.preMobile));
        assertEquals("\u20b9100", text(s, R.id.pamount));
    }

    @Test
    public void postpaidBillIsFetchedPaidForItsAmountAndShown() throws Exception {
        MobileActivity m = fetchBill(CUSTOMER);
        assertEquals(View.VISIBLE, m.findViewById(R.id.tableInfo).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.tablePay).getVisibility());
        assertEquals("Airtel Postpaid", text(m, R.id.bname));
        assertEquals("Anil Kumar", text(m, R.id.cname));
        assertEquals("599", text(m, R.id.bamount));
        click(m, R.id.payNow);
        assertEquals("Payment Failled :Payment was not completed", toast());
        JSONObject o = backend("Apirecharge/getOrderinfo/1001", null).getJSONObject("data");
        assertEquals("599", o.getString("amount"));
        assertEquals("599", o.getString("pay_amount"));
        m.onPaymentSuccess("pay_test7");
        settle();
        SuccessActivity s = next(m);
        assertEquals("pay_test7", text(s, R.id.transId));
        assertEquals(CUSTOMER, text(s, R.id.mobile));
        assertEquals("599", text(s, R.id.bamount));
        OrderlistActivity orders = open(OrderlistActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.list);
        assertEquals("Airtel Mobile Postpaid", HomeTest.row(list, 0, R.id.orderTitle));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        OrderviewActivity order = next(orders);
        assertEquals("Airtel", text(order, R.id.bname));
        assertEquals("Anil Kumar", text(order, R.id.cname));
    }

    @Test
    public void postpaidPaymentWhoseOrderUpdateFailsIsNotShownAsDone() throws Exception {
        MobileActivity m = fetchBill(CUSTOMER);
        click(m, R.id.payNow);
        backend.stop(0);
        m.onPaymentSuccess("pay_test8");
        settle();
        assertEquals("Payment pay_test8 received, but the order could not be updated", toast());
        assertNull(nextScreen(m));
    }

    @Test
    public void numberWithoutBillShowsNothingToPay() throws Exception {
        MobileActivity m = fetchBill("7012000001");
        assertEquals(View.GONE, m.findViewById(R.id.tableInfo).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.tablePay).getVisibility());
    }

    private MobileActivity fetchBill(String number) throws Exception {
        MobileActivity m = next(login(CUSTOMER, PASSWORD, "Mobile"));
        click(m, R.id.rPostpaid);
        View field = m.findViewById(R.id.txtMobile);
        type(m, R.id.txtMobile, number);
        field.requestFocus();
        field.clearFocus();
        settle();
        click(m, R.id.fetchInfo);
        return m;
    }

    private static JSONObject order() throws Exception {
        return backend("Apirecharge/getOrderList/1", null).getJSONArray("data").getJSONObject(0);
    }
}
