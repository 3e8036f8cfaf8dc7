/*
 * Checks Home's screen. It covers the news bar, the banner slider and its dots, the game rows with
 * running and closed states, and the disclaimer with its optional low-balance follow-up. It also
 * covers the winner screen and result notification that are shown only once, the exit dialog,
 * pull-to-refresh and the forced update. The last test stops the back end and checks that each
 * failure is reported once, that repeated balance refreshes make no new Volley queue, and that a
 * destroyed Home leaves nothing scheduled on the main looper.
 */
package com.brilavo.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.brilavo.Account.Acc_Splash;
import com.brilavo.Game.Game_Choice;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Winner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Job 12: Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends FrameHost {

    @Test
    public void homeShowsBalanceNewsBannersAndGames() {
        signIn();
        Home home = home();
        String top = texts(home.findViewById(R.id.hometopbar));
        assertTrue(top, top.contains("NEWS\nWelcome! DAY TEER runs all day.") && top.contains("Welcome Offer"));
        // A TextView marquee scrolls only while the view is selected, so the news line must be
        // selected for its text to move.
        assertTrue(home.findViewById(R.id.marqueue).isSelected());
        ViewPager banners = home.findViewById(R.id.bannerViewpager);
        ViewGroup dots = home.findViewById(R.id.bannerDotsLL);
        // Two banners give two dots, and the first dot starts as the active one.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.active_dot, drawable(dots.getChildAt(0)));
        ImageView banner = banners.findViewById(R.id.img);
        // The image starts as the launcher icon placeholder until the asset loads, so the wait
        // ends only once a different drawable is set.
        assertTrue("banner from assets/", await(() -> banner.getDrawable() != null && drawable(banner) != R.drawable.ic_launcher));

        ViewGroup games = home.findViewById(R.id.ntcontainer);
        // DAY TEER runs all day, so it shows ** and BID IS RUNNING; a closed game shows its
        // number, BID IS CLOSED and the stop icon.
        assertTrue(texts(games.getChildAt(0)).startsWith("DAY TEER\n**\nBID IS RUNNING\nStart Time : 12:00 AM\nEnd Time : 11:59 PM"));
        View closed = games.getChildAt(1);
        assertTrue(texts(closed).startsWith("MORNING TEER\n45\nBID IS CLOSED"));
        assertEquals(R.drawable.stop, drawable(closed.findViewById(R.id.play)));

        // the disclaimer; with 1789 points Accept shows no low-balance dialog
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(texts(disclaimer.getWindow().getDecorView()).contains("Disclaimer\nThis is a stand-in server."));
        // The balance text is checked only after the stored Balance is 1789, so the label is read
        // after the balance request has answered.
        assertTrue(await(() -> MainActivity.getShared("Balance").equals("1789")));
        assertEquals("₹1789", ((TextView) home.findViewById(R.id.balance)).getText().toString());
        disclaimer.findViewById(R.id.yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the balance and the slider move on with Home's 10 s timer
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("₹1789", ((TextView) home.findViewById(R.id.balance)).getText().toString());
        assertEquals(1, banners.getCurrentItem());
        assertEquals(R.drawable.active_dot, drawable(dots.getChildAt(1)));

        closed.findViewById(R.id.playll).performClick();
        // A closed game's play area starts nothing, so started() returns null.
        assertNull(started());
        games.getChildAt(0).findViewById(R.id.playll).performClick();
        assertEquals(Game_Choice.class.getName(), started().getComponent().getClassName());
        // The chosen game's id and name are stored in shared settings, where the game screens read
        // them.
        assertEquals("1", MainActivity.getShared("gameid"));
        assertEquals("DAY TEER", MainActivity.getShared("gamename"));
    }

    @Test
    public void demoUserSeesNoPlayAndLowBalanceFollowsTheDisclaimerOnce() {
        signInAs("9000000003", "secret3", "1111");
        Home home = home();
        String games = texts(home.findViewById(R.id.ntcontainer));
        // This account's rows show the game names but no bid status and no Play control.
        assertTrue(games.contains("DAY TEER") && !games.contains("BID IS") && !games.contains("Play"));

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        // This account's disclaimer has no No button, so Accept is the only way on.
        assertEquals(View.GONE, disclaimer.findViewById(R.id.no).getVisibility());
        assertTrue(await(() -> MainActivity.getShared("Balance").equals("150")));
        disclaimer.findViewById(R.id.yes).performClick();
        Dialog low = ShadowDialog.getLatestDialog();
        // assertNotSame proves that Accept opened a second dialog instead of leaving the
        // disclaimer on top; 150 points is what triggers it here.
        assertNotSame(disclaimer, low);
        assertTrue(texts(low.getWindow().getDecorView()).contains("Low Balance"));
        low.findViewById(R.id.yes).performClick();
        // The low-balance dialog's Yes takes the user to Point_1 to add points.
        assertEquals(Point_1.class.getName(), started().getComponent().getClassName());

        home.findViewById(R.id.nav1).performClick();
        next(Home.class);
        // After Home is reopened the latest dialog is still the old low-balance one, so neither
        // the disclaimer nor the warning was shown a second time.
        assertEquals(low, ShadowDialog.getLatestDialog());
        settle();
        // settle() lets background replies arrive before checking that no notification was posted
        // for this account.
        assertEquals("no notification for a demo account", 0, shadowOf(notifications()).size());
    }

    @Test
    public void unseenWinAndNewestNotificationShowOnce() {
        signInAs("9000000002", "secret2", "5678");
        Home home = home();
        // Opening Home for this account starts Screen_Winner first, with the game name, bid and
        // win amounts passed as string extras.
        Intent win = started();
        assertEquals(Screen_Winner.class.getName(), win.getComponent().getClassName());
        assertEquals("DAY TEER 10 800", win.getStringExtra("gamename") + " " + win.getStringExtra("bid") + " " + win.getStringExtra("win"));
        assertNull("others' wins open nothing", started());
        // Only the newest notification is posted, titled Result, and the bell switches to the
        // ic_bells drawable.
        assertTrue(await(() -> shadowOf(notifications()).size() == 1));
        assertEquals("Result", shadowOf(notifications()).getAllNotifications().get(0).extras.getCharSequence("android.title").toString());
        assertEquals(R.drawable.ic_bells, drawable(home.findViewById(R.id.bell)));

        home.findViewById(R.id.nav1).performClick();
        // The reopened Home must neither start the winner screen again nor post a second
        // notification.
        next(Home.class);   // within the hour it reads the stored dashboard
        settle();
        assertNull(started());
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void backAsksBeforeLeavingAndPullRefreshReloads() {
        signIn();
        Home home = home();
        // Each back press opens a fresh exit dialog: negative keeps Home open, neutral starts
        // Acc_Splash, and positive finishes Home without starting anything.
        AlertDialog exit = back(home);
        assertTrue(texts(exit.getWindow().getDecorView()).contains("Do you want to exit the application ?"));
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        press(back(home), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Acc_Splash.class.getName(), started().getComponent().getClassName());
        press(back(home), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertNull(started());

        pullDown(home.findViewById(R.id.swiperefresh));
        // A completed pull restarts Home by starting a new Home activity.
        assertEquals(Home.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void newerAppVersionSendsTheUserToTheUpdate() {
        signIn();
        // A stored version newer than the app's own makes Home show a toast, open the stored
        // download link and finish.
        MainActivity.putShared("appVersion", "11");
        Home home = home();
        assertEquals("Please Update App to Latest Version.", ShadowToast.getTextOfLatestToast());
        Intent update = started();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://app.example/download", update.getDataString());
        assertTrue(home.isFinishing());
    }

    private static long volleyThreads() {
        // Each started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
        // count shows that no new queue was created.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void anUnreachableBackEndIsReportedNotResentAndAClosedHomeStopsItsTimers() {
        // demo1's stored log-in, and Home the only screen: no other screen's timers run
        app.getSharedPreferences("label", Context.MODE_PRIVATE).edit().putString("userID", "1").putString("Username", "demo1")
                .putString("banners", "[]").putString("host", backend.domain() + "API_TEER/").commit();
        backend.stop();
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        // the balance and the dashboard: each failure said once
        assertTrue(await(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());

        long threads = volleyThreads();
        // Three more balance refreshes fail once each: 2 + 3 = 5 toasts.
        for (int i = 0; i < 3; i++) {
            home.get().My_Balance();
        }
        assertTrue(await(() -> ShadowToast.shownToastCount() == 5));
        assertEquals("each refresh uses the screen's queue", threads, volleyThreads());

        // After pause, stop and destroy, twenty seconds of app time leave Duration.ZERO as the
        // next scheduled time, meaning nothing is left queued on the main looper.
        home.pause().stop().destroy();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper before the caller
        // checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog back(Home home) {
        // Back goes through the dispatcher as a system back press would, reaching Home's callback
        // that opens the exit dialog.
        home.getOnBackPressedDispatcher().onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
