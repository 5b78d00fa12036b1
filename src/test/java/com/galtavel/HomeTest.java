/*
 * Exercises the home page (Drawer) and what its tiles and drawer menu open, against the
 * BackendStub server: the login gate on the mobile tile, the profile screen, the plan list and the
 * payment screen, the order list and single order, the maintenance screens, and logout. home()
 * keeps the ActivityController so loggedIn() can replay the lifecycle after a login made on a
 * separate Login screen. The helpers reuse AppTest's settle-after-action model, so each selection
 * or click returns with any request already done.
 */
package com.galtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home page's tiles and drawer, and the plan, order and profile screens they lead to. */
public class HomeTest extends AppTest {
    /**
     * Kept so loggedIn() can drive the same Drawer through pause, stop, restart and resume.
     */
    ActivityController<Drawer> controller;

    Drawer home() {
        controller = Robolectric.buildActivity(Drawer.class).setup();
        settle();
        return controller.get();
    }

    /** Logs in from the home page and comes back to it, as Android restarts it. */
    Drawer loggedIn() {
        Drawer home = home();
        login(CUSTOMER, PASSWORD, "");
        // The drawer refreshes its header and menu for the logged-in user only on this return to
        // the foreground.
        controller.pause().stop().restart().resume();
        settle();
        return home;
    }

    static Menu menu(Drawer home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    static void select(Drawer home, int item) {
        // performIdentifierAction goes through the menu's item handling, as a tap on that drawer
        // item would.
        menu(home).performIdentifierAction(item, 0);
        settle();
    }

    static PlanDetails plans(MobileActivity mobile, String number) throws Exception {
        type(mobile, R.id.txtMobile, number);
        click(mobile, R.id.vPlan);
        return next(mobile);
    }

    static String row(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the text comes
        // from that position's data alone.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static PrepaidPayment pick(PlanDetails plans, int position) throws Exception {
        ListView list = plans.findViewById(R.id.planList);
        // The row position doubles as the id, which matches CustomAdapter's getItemId.
        list.performItemClick(list.getChildAt(position), position, position);
        return next(plans);
    }

    @Test
    public void mobileTileAsksForLoginUntilLoggedIn() throws Exception {
        Drawer home = home();
        click(home, R.id.homeMobile);
        // Taken straight from the queue so the extra can be checked; this consumes it, leaving
        // nextScreen below to see only the second click.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertEquals("Mobile", intent.getStringExtra("selectScreen"));
        login(CUSTOMER, PASSWORD, "Mobile");
        // The fragment reads the user id at click time, so the same home page now opens
        // MobileActivity without being restarted.
        click(home, R.id.homeMobile);
        assertEquals(MobileActivity.class, nextScreen(home));
    }

    @Test
    public void productsTileOpensProducts() throws Exception {
        Drawer home = home();
        click(home, R.id.homeProduct);
        assertEquals(ProductActivity.class, nextScreen(home));
    }

    @Test
    public void profileShowsUserAndOpensPasswordAndAddress() throws Exception {
        Drawer home = loggedIn();
        select(home, R.id.nav_profile);
        ProfileActivity profile = next(home);
        assertEquals("Anil Kumar", text(profile, R.id.profileName));
        assertEquals(CUSTOMER, text(profile, R.id.profileMobile));
        assertEquals("anil.kumar@example.com", text(profile, R.id.profileEmail));
        click(profile, R.id.profileChange);
        assertEquals(ChangeActivity.class, nextScreen(profile));
        click(profile, R.id.profileAddress);
        assertEquals(AddressActivity.class, nextScreen(profile));
    }

    @Test
    public void planListShowsOperatorPlansAndTapOpensPayment() throws Exception {
        PlanDetails plans = plans(next(login(CUSTOMER, PASSWORD, "Mobile")), CUSTOMER);
        TabLayout tabs = plans.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Topup", tabs.getTabAt(0).getText());
        assertEquals("Data", tabs.getTabAt(1).getText());
        // recreate() replays a configuration change. The fragment for the second tab is then
        // looked up by the "android:switcher:<pager id>:<position>" tag, and position 1 is the
        // Data tab.
        PlanDetails turned = Robolectric.buildActivity(PlanDetails.class).setup().recreate().get();
        Fragtopup data = (Fragtopup) turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        assertEquals("1.5 GB/day, unlimited calls, 100 SMS/day", row(data.list, 0, R.id.planDesc));
        ListView list = plans.findViewById(R.id.planList);
        assertEquals(2, list.getCount());
        // Rows come from CustomAdapter: the amount gets the currency symbol, and validity gets the
        // "Validity : " prefix.
        assertEquals("\u20B9100", row(list, 0, R.id.planAmount));
        assertEquals("Talktime of Rs 423.73", row(list, 1, R.id.planDesc));
        assertEquals("Validity : NA", row(list, 1, R.id.planValidity));
        // Tapping the second plan carries its amount, description and validity into the payment
        // screen, along with the number and operator.
        PrepaidPayment pay = pick(plans, 1);
        assertEquals("\u20B9500", text(pay, R.id.pamount));
        assertEquals("Talktime of Rs 423.73", text(pay, R.id.pdesc));
        assertEquals("NA", text(pay, R.id.pvalide));
        assertEquals(CUSTOMER + " - Prepaid", text(pay, R.id.preMobile));
        assertEquals("Airtel - Kerala", text(pay, R.id.preLocation));
    }

    @Test
    public void orderListShowsOrdersAndTapOpensThatOrder() throws Exception {
        Drawer home = loggedIn();
        click(home, R.id.homeMobile);
        PlanDetails plans = plans(next(home), CUSTOMER);
        PrepaidPayment pay = pick(plans, 1);
        click(pay, R.id.prePaynow);
        // Feeds the payment success callback by hand with a transaction id, which later appears on
        // the order screen.
        pay.onPaymentSuccess("pay_1");
        settle();
        // The second payment is started but never confirmed, so that order stays Pending.
        click(pick(plans, 0), R.id.prePaynow);
        select(home, R.id.nav_order);
        OrderlistActivity orders = next(home);
        ListView list = orders.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The unconfirmed order placed last is at row 0, and the paid one is at row 1.
        assertEquals("Pending", row(list, 0, R.id.orderStatus));
        assertEquals("Airtel Mobile Prepaid", row(list, 1, R.id.orderTitle));
        assertEquals(CUSTOMER, row(list, 1, R.id.orderMobile));
        assertEquals("\u20B9500", row(list, 1, R.id.orderAmount));
        assertEquals("Paid", row(list, 1, R.id.orderStatus));
        // The click id comes from MyListAdapter.getItemId, the order's own id, which the order
        // screen uses to show that order.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        OrderviewActivity order = next(orders);
        assertEquals(CUSTOMER, text(order, R.id.mobile));
        assertEquals("500", text(order, R.id.bamount));
        assertEquals("500", text(order, R.id.tamount));
        assertEquals("pay_1", text(order, R.id.transId));
    }

    @Test
    public void offersPromoSettingsAndSupportOpenMaintenanceThatCloses() throws Exception {
        Drawer home = home();
        // Each of these four items opens MaintainActivity, and its back image must close it.
        for (int item : new int[] {R.id.nav_offer, R.id.nav_promo, R.id.nav_setting, R.id.nav_support}) {
            select(home, item);
            MaintainActivity screen = next(home);
            click(screen, R.id.mobBack);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void logoutClearsUserAndHidesUserItems() throws Exception {
        Drawer home = loggedIn();
        TextView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textUsername);
        int[] items = {R.id.nav_profile, R.id.nav_order, R.id.nav_logout};
        assertEquals("Anil Kumar", header.getText().toString());
        for (int item : items) assertTrue(menu(home).findItem(item).isVisible());
        select(home, R.id.nav_logout);
        // After logout the header falls back to "Login" and the user-only items are hidden again.
        assertEquals("Login", header.getText().toString());
        for (int item : items) assertFalse(menu(home).findItem(item).isVisible());
        click(home, R.id.homeMobile);
        assertEquals(Login.class, nextScreen(home));
    }
}
