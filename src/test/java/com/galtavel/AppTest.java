/*
 * Supplies each test with a fresh HTTP server from BackendStub on a free port and a UserSingleton
 * reset to its initial state. It also supplies helpers that drive screens the way a user would.
 * AsyncTasks are handed to a thread pool through a counted executor, and settle() waits on that
 * count together with the main looper. As a result, click, open and pick return only after any
 * request they started has finished and its result has reached the screen. next() and nextScreen()
 * consume the started-activity queue of a screen.
 */
package com.galtavel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against a fresh backend stand-in; AsyncTasks run on real threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The account the tests expect the server to know, with its current password.
     */
    static final String CUSTOMER = "9447012345", PASSWORD = "secret1";
    /**
     * Number of AsyncTasks submitted but not yet finished; settle() waits for it to reach 0.
     */
    static final AtomicInteger running = new AtomicInteger();
    static final ExecutorService pool = Executors.newCachedThreadPool();
    HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port; the chosen one is read back from the server's
        // address.
        backend = (HttpServer) Class.forName("BackendStub").getMethod("start", int.class).invoke(null, 0);
        // Publishes the base URL under this property; backend() builds its request URLs from it.
        System.setProperty("galtavel.backend", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
        Field single = UserSingleton.class.getDeclaredField("single_instance");
        single.setAccessible(true);
        // Clearing the static instance keeps a user logged in by one test from carrying into the
        // next.
        single.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before submission, so settle() cannot see 0 in the gap before the worker
            // thread starts.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws still releases the wait in
                    // settle().
                    running.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopBackend() {
        // Waits for outstanding tasks before stopping the server, so none is cut off mid-request.
        settle();
        backend.stop(0);
    }

    /** Waits for every AsyncTask the screens started, and runs what they posted to the main thread. */
    static void settle() {
        // Upper bound of 15 s, so a task that never finishes cannot hang the test run.
        long end = System.currentTimeMillis() + 15000;
        // Each round runs queued main-thread work, such as onPostExecute, then briefly yields to
        // the workers. A click that starts one task therefore loops until the count drops to 0 and
        // its posted result has run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while ((running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        // One last pass runs anything posted just as the loop's condition turned false.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, and settle() lets any request
        // begun in onCreate finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once, by next or by nextScreen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // The same intent is passed on, so extras such as "page" or "selectScreen" reach the
        // opened screen.
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static Class<?> nextScreen(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // null means the screen started nothing since the last check.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Waits after every click because a click may start a server request.
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String pick(Spinner spinner, int i) {
        spinner.setSelection(i);
        // Waits because a selection can start loading the dependent spinner's entries.
        settle();
        return spinner.getSelectedItem().toString();
    }

    /** Calls the backend stand-in directly: a GET, or a POST of the given form. */
    static JSONObject backend(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("galtavel.backend") + path).openConnection();
        if (form != null) {
            // Enabling output makes HttpURLConnection send a POST; without a form the request
            // stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The OTP that the backend stand-in texted to the mobile number. */
    static String sentOtp(String mobile) throws Exception {
        // SMS is a public static map in BackendStub, keyed by mobile number, holding the last code
        // sent.
        return (String) ((java.util.Map<?, ?>) Class.forName("BackendStub").getField("SMS").get(null)).get(mobile);
    }

    static String toast() {
        // The text of the most recent toast shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the Login screen, opened as the home page opens it. */
    static Login login(String mobile, String password, String selectScreen) {
        // Login is a separate screen from any open home page, so callers that need the home page
        // refreshed must replay its lifecycle themselves.
        Login login = open(Login.class, new Intent().putExtra("selectScreen", selectScreen));
        type(login, R.id.txtMobile, mobile);
        type(login, R.id.txtPassword, password);
        click(login, R.id.loginSubmit);
        return login;
    }
}
