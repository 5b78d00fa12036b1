/*
 * Drives the account flows through their screens against the BackendStub server: login checks,
 * changing the password, editing the address, sign-up with OTP verification, and the
 * forgotten-password reset. The small helpers build on AppTest's open, click, next and login. They
 * capture recurring checks: a refused login, a login that reaches MobileActivity, and a screen
 * opened from the profile. Each test then confirms a change by logging in again with the old and
 * new credentials.
 */
package com.galtavel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends AppTest {
    /**
     * A mobile number that is not yet registered, so sign-up with it can succeed.
     */
    static final String NEW = "7012000001";

    /**
     * A refusal means three things together: the given toast was shown, no screen was started, and
     * Login is still open.
     */
    static void refused(Login login, String message) throws Exception {
        assertEquals(message, toast());
        assertNull(nextScreen(login));
        assertFalse(login.isFinishing());
    }

    /**
     * Uses selectScreen "Mobile", so a successful login must start MobileActivity; a failed one
     * leaves no started screen and the assert fails.
     */
    static void logsIn(String mobile, String password) throws Exception {
        assertEquals(MobileActivity.class, nextScreen(login(mobile, password, "Mobile")));
    }

    /**
     * Opens the profile with no intent, taps the given button and returns the screen it started.
     * The caller's type parameter fixes which screen is expected.
     */
    static <T extends Activity> T fromProfile(int button) throws Exception {
        ProfileActivity profile = open(ProfileActivity.class, null);
        click(profile, button);
        return next(profile);
    }

    @Test
    public void loginChecksInputOpensChosenScreenAndDrawerShowsUser() throws Exception {
        // Each case trips a different client-side check. The mobile check runs before the password
        // check, so an empty mobile is reported even with a valid password.
        refused(login("", PASSWORD, ""), "Mobile no cannot be empty");
        refused(login("944701234", PASSWORD, ""), "Mobile number must be 10 digits");
        refused(login(CUSTOMER, "", ""), "Password cannot be empty");
        // This message comes from the server, not from Login's own checks; afterwards the user id
        // must still be empty.
        refused(login(CUSTOMER, "wrong", ""), "Invalid mobile number or password");
        assertEquals("", UserSingleton.getInstance().getUid());

        // The drawer header doubles as a login link while nobody is logged in.
        ActivityController<Drawer> home = Robolectric.buildActivity(Drawer.class).setup();
        Drawer drawer = home.get();
        click(drawer, R.id.textUsername);
        Login login = next(drawer);
        type(login, R.id.txtMobile, CUSTOMER);
        type(login, R.id.txtPassword, PASSWORD);
        click(login, R.id.loginSubmit);
        assertTrue(login.isFinishing());
        // The drawer rereads the user only when it comes back to the foreground, so the test
        // replays that lifecycle before checking the header and menu.
        home.pause().stop().restart().start().resume();
        settle();
        assertEquals("Anil Kumar", text(drawer, R.id.textUsername));
        Menu menu = drawer.navMenu;
        for (int item : new int[]{R.id.nav_profile, R.id.nav_order, R.id.nav_logout}) {
            assertTrue(menu.findItem(item).isVisible());
        }
        logsIn(CUSTOMER, PASSWORD);
    }

    @Test
    public void changePasswordNeedsOldOneAndReplacesIt() throws Exception {
        login(CUSTOMER, PASSWORD, "");
        ChangeActivity change = fromProfile(R.id.profileChange);
        // The wrong old password must leave ChangeActivity open; the right one must close it. The
        // fields are retyped on each pass.
        for (String old : new String[]{"wrong", PASSWORD}) {
            type(change, R.id.txtOldPassword, old);
            type(change, R.id.txtNewPassword, "fresh22");
            type(change, R.id.txtConfirmPassword, "fresh22");
            click(change, R.id.changeSave);
            assertEquals(old.equals(PASSWORD), change.isFinishing());
        }
        // After the change the old password is refused and the new one works, which proves the
        // server stored it.
        refused(login(CUSTOMER, PASSWORD, ""), "Invalid mobile number or password");
        logsIn(CUSTOMER, "fresh22");
    }

    @Test
    public void addressSpinnersCascadeAndSaveIsReadBack() throws Exception {
        login(CUSTOMER, PASSWORD, "");
        AddressActivity address = fromProfile(R.id.profileAddress);
        // The current address loaded from the server is shown before any edit.
        assertTrue(text(address, R.id.cAddress).contains("Neyyattinkara"));
        // Each pick reloads the next spinner: choosing the state at index 2 fills the districts
        // with 3 entries, and choosing Chennai fills the talukas with 3 entries.
        assertEquals("Tamil Nadu", pick(address.spiState, 2));
        assertEquals(3, address.spiDist.getCount());
        assertEquals("Chennai", pick(address.spiDist, 1));
        assertEquals(3, address.spiTaluka.getCount());
        assertEquals("Guindy", pick(address.spiTaluka, 2));
        type(address, R.id.txtAddress1, "12 Beach Road");
        type(address, R.id.txtPlace, "Adyar");
        type(address, R.id.txtPincode, "600032");
        click(address, R.id.changeSave);
        assertTrue(address.isFinishing());

        // A fresh AddressActivity reads the saved address back from the server.
        address = open(AddressActivity.class, null);
        assertEquals("12 Beach Road", text(address, R.id.txtAddress1));
        // (?s) lets .* cross line breaks in the combined address text.
        assertTrue(text(address, R.id.cAddress).matches("(?s)12 Beach Road Adyar Guindy,.*Chennai.*Tamil Nadu.*600032"));
    }

    @Test
    public void signUpIsVerifiedByOtpThenLogsIn() throws Exception {
        Login login = open(Login.class, new Intent().putExtra("selectScreen", ""));
        click(login, R.id.loginSingup);
        Singup signup = next(login);
        int[] ids = {R.id.txtFirstName, R.id.txtLastName, R.id.txtMobile, R.id.txtEmail, R.id.txtPassword};
        String[] values = {"Meera", "Nair", CUSTOMER, "meera@example.com", "meera7"};
        for (int i = 0; i < ids.length; i++) type(signup, ids[i], values[i]);
        click(signup, R.id.singupSubmit);
        // The mobile is already registered, so the server refuses it and no OTP screen starts.
        assertEquals("Mobile number already registered", toast());
        assertNull(nextScreen(signup));
        // Only the mobile field is retyped; the other fields keep their values from the first
        // attempt.
        type(signup, R.id.txtMobile, NEW);
        click(signup, R.id.singupSubmit);
        Verifyotp otp = next(signup);
        assertEquals("signup", otp.page);

        type(otp, R.id.txtOtp, "000000");
        click(otp, R.id.verifySubmit);
        assertEquals("Invalid OTP", toast());
        // A wrong OTP leaves the new account unusable until it is verified.
        refused(login(NEW, "meera7", ""), "Please verify your mobile number");

        // sentOtp reads the code BackendStub recorded for that number, as if it had been read from
        // the SMS.
        type(otp, R.id.txtOtp, sentOtp(NEW));
        click(otp, R.id.verifySubmit);
        login = next(otp);
        type(login, R.id.txtMobile, NEW);
        type(login, R.id.txtPassword, "meera7");
        click(login, R.id.loginSubmit);
        assertTrue(login.isFinishing());
        // The stored name joins the first and last names given at sign-up.
        assertEquals("Meera Nair", UserSingleton.getInstance().getUname());
    }

    @Test
    public void forgotPasswordIsResetAfterOtp() throws Exception {
        Login login = open(Login.class, new Intent().putExtra("selectScreen", ""));
        click(login, R.id.loginForgot);
        Forgot forgot = next(login);
        // The Forgot screen's mobile field has the id txtEmployee.
        type(forgot, R.id.txtEmployee, "9999999999");
        click(forgot, R.id.loginSubmit);
        assertEquals("Mobile number not registered", toast());
        assertNull(nextScreen(forgot));
        type(forgot, R.id.txtEmployee, CUSTOMER);
        click(forgot, R.id.loginSubmit);
        Verifyotp otp = next(forgot);
        assertEquals("forgot", otp.page);
        assertEquals("the OTP is checked by the server alone", "", UserSingleton.getInstance().getOtp());
        type(otp, R.id.txtNewPassword, "reset33");
        type(otp, R.id.txtConfirmPassword, "reset33");

        // A rejected OTP must not touch the password: the old one still logs in.
        type(otp, R.id.txtOtp, "000000");
        click(otp, R.id.verifySubmit);
        assertEquals("Invalid OTP", toast());
        // logsIn opens other screens, but the Verifyotp instance stays usable for the next
        // attempt.
        logsIn(CUSTOMER, PASSWORD);

        type(otp, R.id.txtOtp, sentOtp(CUSTOMER));
        click(otp, R.id.verifySubmit);
        assertTrue(otp.isFinishing());
        // After a successful reset the old password fails and the new one logs in.
        refused(login(CUSTOMER, PASSWORD, ""), "Invalid mobile number or password");
        logsIn(CUSTOMER, "reset33");
    }
}
