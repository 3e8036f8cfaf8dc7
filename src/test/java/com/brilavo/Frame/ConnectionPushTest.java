/*
 * Checks two behaviours on a signed-in app. First, Home watches the shadow ConnectivityManager and
 * starts Screen_NoInternet once the active network reads DISCONNECTED; that screen finishes itself
 * after the saved online NetworkInfo is put back. Second, no messaging token can be fetched under
 * Robolectric, so the stored token stays empty. MainActivity.Show_Notification then posts a
 * notification whose marked-up title is reduced to plain text and whose tap opens Acc_Splash.
 * Started screens are read through FrameHost's started() queue, and waits go through await().
 */
package com.brilavo.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavo.Account.Acc_Splash;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Screen.Screen_NoInternet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/** Job 38 (no-internet screen) and job 39 (FCM token and topics, local notification). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPushTest extends FrameHost {

    @Test
    public void lostConnectionOpensNoInternetScreenWhichClosesWhenBack() {
        signIn();
        // Home is given window focus as the front window has it; the later focus loss mirrors the
        // system handing focus to the new screen.
        ActivityController<?> home = Robolectric.buildActivity(Home.class).setup().windowFocusChanged(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the connection can later be restored by putting the
        // very same object back.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With the network still up, a second of app time must start nothing, so any screen seen
        // later comes from the disconnect alone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("online: nothing opens", started());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // peekNextStartedActivity leaves the intent queued, so started() can still take it and
        // check its class.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        home.windowFocusChanged(false);   // the new screen takes the focus
        Intent intent = started();
        assertEquals(Screen_NoInternet.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the exact intent Home sent, so it sees whatever extras Home
        // attached.
        ActivityController<Screen_NoInternet> screen = Robolectric.buildActivity(Screen_NoInternet.class, intent).setup().windowFocusChanged(true);
        // Two seconds with the network still down must not make the screen start a second copy of
        // itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull("it does not open itself again", started());
        assertFalse(screen.get().isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // After 600 ms of app time with the original info restored, the screen must have finished
        // on its own.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void fcmTokenFailsQuietlyAndShowNotificationPosts() {
        signIn();   // the splash ran generateFCM (no token stored yet) through firebase-messaging
        assertEquals("no FCM here: no token, no crash", "", MainActivity.getShared("user_fcm_token"));
        home();   // the disclaimer's Accept changes topics through firebase-messaging
        // Waiting for the stored balance lets Home's first requests answer before the disclaimer's
        // Accept is clicked.
        assertTrue(await(() -> MainActivity.getShared("Balance").equals("1789")));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        MainActivity.Show_Notification(app, "<b>Admin</b>", "Results at 6 PM", null);
        // Notifications are matched by title rather than by position, because Home may already
        // have posted others.
        assertTrue(await(() -> shadowOf(notifications()).getAllNotifications().stream()
                .anyMatch(n -> "Admin".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))));
        Notification posted = shadowOf(notifications()).getAllNotifications().stream()
                .filter(n -> "Admin".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())).findFirst().get();
        assertEquals("Results at 6 PM", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent; its shadow exposes the wrapped Intent, so this checks
        // which activity a tap would open.
        assertEquals(Acc_Splash.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
