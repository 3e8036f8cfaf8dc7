/*
 * Base class for the app's Robolectric tests. Before each test it starts a fresh back end and
 * points the app at it through the brilavo.domain property. After each test it drains leftover
 * looper work and stops the back end. Screens are moved through as the system would: the app
 * queues an intent, next() checks and builds it, and launch() always starts from the splash.
 * await() is the single way to wait, mixing looper time with short real sleeps because network
 * answers arrive on other threads. The remaining helpers type into fields, fill change forms, sign
 * a user in, and read texts or toasts back.
 */
package com.brilavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.Account.Acc_Login;
import com.brilavo.Account.Acc_MPIN_Auth;
import com.brilavo.Account.Acc_Splash;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host's part for the tests: a fresh back-end stand-in per test, pointed at by the app's
 * brilavo.domain setting, firebase's init (Robolectric runs no manifest provider), and the
 * system's part of moving between activities.
 */
public abstract class AppHost {

    /**
     * Replaced in each test, so no OTP, password or user change outlives the test that made it.
     */
    protected Backend backend;
    protected Application app;

    @Before
    public void startHost() throws IOException {
        backend = Backend.start(0);
        // Set before any activity is built, so the app reads this test's address and never the
        // previous one.
        System.setProperty("brilavo.domain", backend.domain());
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
    }

    @After
    public void stopHost() {
        // material's SnackbarManager outlives the test: let a shown snackbar time out, or it holds back the next test's
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Stopped only after the looper drain, so work still in flight gets its answer or fails
        // within this test.
        backend.stop();
        // Glide keeps one engine per process: end this test's loads so none lands in the next test
        Glide.tearDown();
    }

    /** Runs the main looper in 50 ms steps, with short real waits for network answers, until cond holds (10 s of app time at most). */
    protected boolean await(BooleanSupplier cond) {
        // Each of the 200 rounds advances 50 ms of looper time, which gives the 10 s bound. It
        // returns as soon as cond holds after an idle.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                // Real time for the back end's threads to answer, which looper time alone never
                // advances.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A last check catches a condition that turned true during the final step.
        return cond.getAsBoolean();
    }

    /** Waits for the app to start its next activity, checks it is the expected one and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> expected) {
        // Peeking first turns "nothing started" into a readable failure instead of a
        // NullPointerException on a null intent.
        assertTrue("no activity started", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent, so its extras reach the new screen. setup() runs it
        // through to resumed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app by its launcher activity, as a user does, and follows the splash to the screen it routes to. */
    protected <T extends Activity> T launch(Class<T> lands) {
        // The splash is built with no intent, as the launcher would start it, and its routing
        // intent is then followed.
        open(Acc_Splash.class);
        return next(lands);
    }

    /** Logs the seeded user demo1 in as a user does: splash, login, splash again and MPIN; Home is then the next activity. */
    protected void signIn() {
        signInAs("9000000001", "secret1", "1234");
    }

    /** demo1's password becomes one with reserved characters at the back end; demo1 then logs in with it as signIn() does. */
    protected void signInWithReservedPassword() throws IOException {
        get(backend.domain() + "API_TEER/changePassword.php?a=9000000001&b=secret1&c=" + Uri.encode("se&cret #1"));
        // Uri.encode keeps &, space and # from splitting the query, so the back end stores the
        // exact string that is then typed raw at login.
        signInAs("9000000001", "se&cret #1", "1234");
    }

    /** Logs a registered, verified user in as signIn() does for demo1. */
    protected void signInAs(String phone, String password, String mpin) {
        Acc_Login login = launch(Acc_Login.class);
        type(login, R.id.col1, phone);
        type(login, R.id.col2, password);
        login.findViewById(R.id.login).performClick();
        next(Acc_Splash.class);
        Acc_MPIN_Auth auth = next(Acc_MPIN_Auth.class);
        type(auth, R.id.col1, mpin);
        auth.findViewById(R.id.login).performClick();
        // Home's intent is consumed but not built, so the calling test continues with an empty
        // queue.
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the app's latest toast to read expected. */
    protected void toastIs(String expected) {
        assertTrue("toast " + expected, await(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
    }

    protected static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Fills a change form: the current password in col1 (none on a reset form), the new value and its confirmation. */
    protected static void fillChange(Activity screen, String current, String value) {
        // null skips col1: reset forms ask for no current value.
        if (current != null) {
            type(screen, R.id.col1, current);
        }
        type(screen, R.id.col2, value);
        type(screen, R.id.col3, value);
    }

    protected <T extends Activity> T open(Class<T> screen) {
        // Built directly, skipping the splash and any intent, for screens a test needs without the
        // user's path to them.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Calls the back end as a test's own client, not as the app. */
    protected String get(String url) throws IOException {
        // A status of 400 or more makes openStream throw IOException instead of returning the
        // body.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews (buttons and fields included) under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only the view's own visibility is checked, so a hidden or invisible branch drops out
        // whole, even where its children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty TextViews add no line, so blank fields and labels leave no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
