/*
 * Tests the refer-and-earn, settings, how-to-play and winner screens, which act mostly through the
 * platform. They use the clipboard, a share chooser, activity starts, a preference the splash
 * screen reads, a web-based video player and a delayed move on. The private helpers read these
 * back through Robolectric shadows. getNextStartedActivity pops the started intent, so
 * assertStarted and shared each consume one start and must run in the order the starts happen.
 */
package com.brilavo.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brilavo.Account.Acc_Login;
import com.brilavo.Account.Acc_MPIN_Auth;
import com.brilavo.Account.Acc_Splash;
import com.brilavo.AppHost;
import com.brilavo.History.History_Referral;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Winner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 28's refer & earn half, job 35 (settings), job 36 (how to play) and job 37 (winner screen). */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppHost {

    private String clipboard() {
        // Reads the text of the first item in the primary clip, as the last copy left it.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text of the share sheet the app opened last. */
    private String shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // A share may arrive wrapped in a chooser, in which case the send intent is its
        // EXTRA_INTENT; otherwise the started intent itself is checked.
        Intent send = Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void splashRoutesTo(Class<?> screen) {
        open(Acc_Splash.class);
        // peek waits without consuming, so assertStarted still finds the splash's start for its
        // class check.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertStarted(screen);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // Searches depth-first through the child views and returns the first WebView found, or
        // null when the tree has none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void referAndEarnShowsTheCodeAndTheTotalEarned() {
        signIn();
        Info_Referal ref = open(Info_Referal.class);
        assertEquals("Refer your friends and Get 5% Deposit Money", ref.tv(R.id.percent).getText().toString());
        assertEquals("9000000001", ref.tv(R.id.mycode).getText().toString());
        // The earned total is filled in after a network answer, hence the wait; 25 matches the one
        // referral of 25 that the referral history lists.
        assertTrue(await(() -> ref.tv(R.id.earned).getText().toString().equals("\u20b9 25")));

        ref.findViewById(R.id.copy).performClick();
        assertEquals("9000000001", clipboard());
        ref.findViewById(R.id.invite).performClick();
        assertEquals("Play with me and win. Use my referral code when you register.\n\nhttps://app.example/download", shared());
        ref.findViewById(R.id.myreferrals).performClick();
        assertStarted(History_Referral.class);
    }

    @Test
    public void aReferralThatIsNotAWholeNumberAddsNothing() {
        signIn();
        // The credited 12.5 is skipped while the credited 10 is added, so the total goes from 25
        // to 35.
        backend.add("referrals", "1", "username", "neo", "referral", "12.5", "status", "Credited");
        backend.add("referrals", "1", "username", "zed", "referral", "10", "status", "Credited");
        Info_Referal ref = open(Info_Referal.class);
        assertTrue(await(() -> ref.tv(R.id.earned).getText().toString().equals("\u20b9 35")));
    }

    @Test
    public void settingsSwitchDecidesWhetherTheSplashAsksForTheMpin() {
        signIn();
        Info_Settings settings = open(Info_Settings.class);
        CompoundButton mpin = settings.findViewById(R.id.mpin);
        // The switch starts on. Turning it off stores "false", and the splash then goes straight
        // to Home. Turning it back on stores "true", and the splash routes through the MPIN check.
        assertTrue(mpin.isChecked());
        mpin.performClick();
        assertEquals("false", MainActivity.getShared("m_pin"));
        splashRoutesTo(Home.class);

        mpin = open(Info_Settings.class).findViewById(R.id.mpin);
        assertFalse("the stored choice is shown", mpin.isChecked());
        mpin.performClick();
        assertEquals("true", MainActivity.getShared("m_pin"));
        splashRoutesTo(Acc_MPIN_Auth.class);
    }

    @Test
    public void howToPlayShowsTheStoredPageAndStartsTheVideoPlayer() {
        launch(Acc_Login.class);
        // Starts from the login screen without signing in and reaches the page through the
        // settings screen's how button.
        open(Info_Settings.class).findViewById(R.id.how).performClick();   // side menu
        Info_How how = next(Info_How.class);
        assertEquals("How to Play", how.tv(R.id.heading).getText().toString());
        assertEquals("Pick a running game, enter amounts on numbers and submit.\n\nInstructions are also available in below video.",
                how.tv(R.id.cntnt).getText().toString());
        View yt = how.findViewById(R.id.yt);
        assertEquals("standinvid1", MainActivity.getShared("youtube_video"));
        assertEquals(View.VISIBLE, yt.getVisibility());
        // The player waits for the network callback Android gives on registering; deliver it as the system does.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
        ShadowLooper.idleMainLooper();
        WebView player = webView(yt);
        // The player page is loaded as HTML with a YouTube base URL. It pulls in the iframe API
        // script and registers a JavaScript bridge for the page to call back through.
        assertEquals("https://www.youtube.com", shadowOf(player).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("src=\"https://www.youtube.com/iframe_api\""));
        assertNotNull(shadowOf(player).getJavascriptInterface("YouTubePlayerBridge"));
        // onReady, where the app loads the stored video id, is called by YouTube's script: that host is out of reach.
    }

    @Test
    public void winnerScreenShowsTheWinInvitesAndGoesHome() {
        signIn();
        Intent win = new Intent(app, Screen_Winner.class).putExtra("gamename", "DAY TEER").putExtra("type", "Direct")
                .putExtra("bid", "10").putExtra("win", "800");   // as Home.showwinalert sends them
        // setup runs create, start and resume, so the texts built from the extras are ready; the
        // ₹800 and ₹10 come from the win and bid extras.
        Screen_Winner screen = Robolectric.buildActivity(Screen_Winner.class, win).setup().get();
        assertEquals("You Won - ₹800", screen.tv(R.id.earned).getText().toString());
        assertEquals("From the game you played on DAY TEER with ₹10 today.", screen.tv(R.id.desc).getText().toString());
        screen.findViewById(R.id.invite).performClick();
        assertEquals("9000000001", clipboard());
        assertEquals("I won ₹800 from this awesome app. Install this app, Register with applying my referral code : "
                + "9000000001 and win like me.\n\nhttps://app.example/download", shared());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());

        // left in front (window focus), the screen moves on to Home after five seconds
        Robolectric.buildActivity(Screen_Winner.class, win).setup().windowFocusChanged(true);
        // Advancing the main looper's clock by five seconds runs the delayed start that the window
        // focus scheduled.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertStarted(Home.class);
    }
}
