/*
 * Signs in, opens Home and clicks every entry of the drawer, the top bar and the bottom bar. Each
 * click is checked against the activity it should start, read through FrameHost's started(). It
 * also checks the share chooser, the store link, and the contact sheet for both a numeric and a
 * named contact. Finally it checks that logout clears the stored user and returns through
 * Acc_Splash to Acc_Login.
 */
package com.brilavo.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.brilavo.Account.Acc_Login;
import com.brilavo.Account.Acc_Splash;
import com.brilavo.History.History_Add;
import com.brilavo.History.History_Bid;
import com.brilavo.History.History_Referral;
import com.brilavo.History.History_Reward;
import com.brilavo.History.History_Win;
import com.brilavo.History.History_Withdraw;
import com.brilavo.History.Histry_Notifications;
import com.brilavo.History.Histry_ResultChart;
import com.brilavo.History.Histry_Winners;
import com.brilavo.Home;
import com.brilavo.Info.Info_How;
import com.brilavo.Info.Info_Rate;
import com.brilavo.Info.Info_Referal;
import com.brilavo.Info.Info_Settings;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.Point.Point_Share;
import com.brilavo.Point.Point_Withdraw;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: the frame (drawer, top and bottom bars) and MainActivity.action's entries. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest extends FrameHost {

    @Test
    public void drawerShowsTheUserAndEveryEntryStartsItsScreen() {
        signIn();
        Home home = home();
        View window = home.getWindow().getDecorView();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // top_ic1 opens the drawer, which slides only when drawn, so each poll draws one frame
        // until the drawer reports open.
        home.findViewById(R.id.top_ic1).performClick();
        assertTrue(await(() -> {
            frame(window);
            return drawer.isDrawerOpen(Gravity.START);
        }));
        // The drawer header shows the signed-in user's name and number, joined here with a space.
        assertEquals("demo1 9000000001", text(home, R.id.uname) + " " + text(home, R.id.unumber));

        // Each row pairs a clickable id with the activity it must start; several ids share a
        // target, such as the four that open Point_1.
        Object[][] entries = {{R.id.nav1, Home.class}, {R.id.nav2, Point_1.class}, {R.id.nav3, Point_Withdraw.class},
                {R.id.nav4, Histry_ResultChart.class}, {R.id.bell, Histry_Notifications.class}, {R.id.top_ll3, Point_1.class},
                {R.id.addh, History_Add.class}, {R.id.bhistory, History_Bid.class}, {R.id.resulth, Histry_ResultChart.class},
                {R.id.winn, Histry_Winners.class}, {R.id.winh, History_Win.class}, {R.id.rewardh, History_Reward.class},
                {R.id.refferalh, History_Referral.class}, {R.id.withdrawalh, History_Withdraw.class},
                {R.id.addpoints, Point_1.class}, {R.id.sharep, Point_Share.class}, {R.id.referearn, Info_Referal.class},
                {R.id.withdrawpoints, Point_Withdraw.class}, {R.id.gamerates, Info_Rate.class}, {R.id.how, Info_How.class},
                {R.id.security, Info_Settings.class}, {R.id.buy, Point_1.class}, {R.id.redeem, Point_Withdraw.class}};
        for (Object[] entry : entries) {
            int id = (Integer) entry[0];
            String name = home.getResources().getResourceEntryName(id);
            // Each id must occur exactly once in the whole window; otherwise findViewById could
            // click a different view from the one the user sees.
            assertEquals(name + " once", 1, count(window, id));
            home.findViewById(id).performClick();
            Intent started = started();
            // A null intent is compared as null, so a tap that started nothing fails with the
            // entry's name instead of a NullPointerException.
            assertEquals(name, ((Class<?>) entry[1]).getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void shareRateContactAdminAndLogout() {
        signIn();
        Home home = home();
        home.findViewById(R.id.share).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps an inner send Intent, whose text must equal the stored sharetext
        // setting.
        assertEquals(MainActivity.getShared("sharetext"), share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // on Share Points too, whose own Share button has the same id
        ViewGroup drawer = open(Point_Share.class).findViewById(R.id.drawer_layout);
        // The search is limited to the layout's last child, so the frame's Share entry is clicked
        // and not the page's own button with the same id.
        drawer.getChildAt(drawer.getChildCount() - 1).findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        home.findViewById(R.id.rateapp).performClick();
        // The rate entry opens the app's store page, built from its package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.brilavo", started().getDataString());

        // Home's contact shortcut opens feedback's sheet: a numeric contact gets call and WhatsApp
        home.findViewById(R.id.wup).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With a numeric contact the sheet hides the third option and offers a call and a chat.
        assertEquals(View.GONE, sheet.findViewById(R.id.cntct3).getVisibility());
        sheet.findViewById(R.id.cntct1).performClick();
        Intent call = started();
        // ACTION_DIAL only fills in the dialer with the stored number, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL + " tel:9000000000", call.getAction() + " " + call.getDataString());
        sheet.findViewById(R.id.cntct2).performClick();
        // The chat link is built from the contact number and a message that begins with the user's
        // name.
        assertTrue(started().getDataString().startsWith("https://wa.me/919000000000?text=demo1"));
        // a name is a Telegram contact
        MainActivity.putShared("comp_whatsapp", "standinadmin");
        home.findViewById(R.id.feedback).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, named.findViewById(R.id.cntct1).getVisibility());
        assertEquals(View.GONE, named.findViewById(R.id.cntct2).getVisibility());
        named.findViewById(R.id.cntct3).performClick();
        assertEquals("tg://resolve?domain=standinadmin", started().getDataString());

        home.findViewById(R.id.logout).performClick();
        // Logout clears the stored userID, so Acc_Splash, started next, finds no user and moves on
        // to Acc_Login.
        assertEquals("", MainActivity.getShared("userID"));
        assertTrue(home.isFinishing());
        next(Acc_Splash.class);
        next(Acc_Login.class);
    }
}
