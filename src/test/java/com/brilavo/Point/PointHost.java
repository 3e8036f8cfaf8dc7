/*
 * Holds the steps the points tests share on top of AppHost. Before each test, the FCM push task is
 * swallowed. Helpers check Home as the next started screen, and refresh and read the stored
 * balance. A UPI payment is simulated by three calls that must run in order: buy starts the
 * chooser, pick reports the chosen app through the chooser's IntentSender, and payResult hands the
 * payment app's answer back to the screen.
 */
package com.brilavo.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.TextView;

import com.brilavo.AppHost;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the points tests share: no push to FCM, a user's log-in, Home's balance refresh. */
abstract class PointHost extends AppHost {

    @Before
    public void noPushToFcm() {
        // Send_Push_Notification posts to FCM, a host: its AsyncTask is queued and never run here
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    /** The app's next screen is Home (another helper's screen: checked, not started). */
    void home() {
        // peek leaves the intent queued, so the following get still finds it. The wait covers
        // screens that are started only after a background answer.
        assertTrue("no activity started", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home's refresh (My_Balance) of the stored balance, which the point screens check and show. */
    void balanceIs(MainActivity screen, String expected) {
        // Clearing the stored balance first lets the wait tell the new value from the old one.
        // Without this step, a stale value would pass at once.
        MainActivity.putShared("Balance", "");
        screen.My_Balance();
        assertTrue(await(() -> !MainActivity.getShared("Balance").isEmpty()));
        assertEquals(expected, MainActivity.getShared("Balance"));
    }

    /** The balance in the top bar of a screen. */
    static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.balance)).getText().toString();
    }

    /** Enters an amount on Point_1 and taps Add Points; returns the chooser it starts for result, or null. */
    Intent buy(Point_1 upi, String amount) {
        type(upi, R.id.amt, amount);
        upi.findViewById(R.id.buy).performClick();
        // Returns null when the screen refused the amount and started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user picks a payment app in the system chooser, which tells the chooser's IntentSender (Point_Listener). */
    void pick(Intent chooser, String app) throws IntentSender.SendIntentException {
        // The chooser carries an IntentSender that the system fires with the chosen component.
        // Sending it by hand with EXTRA_CHOSEN_COMPONENT is how the choice reaches the app here.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(this.app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName(app, app + ".Pay")), null, null);
        // Only the package name is awaited, stored under upiapp. The ".Pay" class name is never
        // checked.
        assertTrue(await(() -> app.equals(MainActivity.getShared("upiapp"))));
    }

    /** The payment app's answer to the chooser started for result: a billing result only a test hands over. */
    static void payResult(Activity screen, Intent chooser, int result, String response) {
        // The answer travels in the result intent's response extra, which is null for a cancelled
        // payment.
        shadowOf(screen).receiveResult(chooser, result, new Intent().putExtra("response", response));
    }
}
