/*
 * Robolectric test of the profile screen, opened directly after signIn(). It first runs
 * My_Balance() so the balance is stored, then reopens the screen and reads what it shows. Finally
 * it checks the three ways the screen leads on: add points, withdraw and back.
 */
package com.brilavo.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.brilavo.AppHost;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.Point.Point_Withdraw;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the profile screen (opened by intent: nothing in the app links it). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHost {

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheUserAndLeadsToTheWallet() {
        signIn();
        open(Acc_Profile.class).My_Balance();   // what Home does on opening
        // The balance is stored as a string, and the request answers asynchronously, hence the
        // polling.
        assertTrue(await(() -> MainActivity.getShared("Balance").equals("1789")));

        Acc_Profile profile = open(Acc_Profile.class);
        // the page, not the closed side menu
        String shown = texts(((ViewGroup) profile.findViewById(R.id.drawer_layout)).getChildAt(0));
        // texts() emits one line per visible TextView. The header must show title then balance,
        // and the card name, phone, label and balance in that order.
        assertTrue(shown, shown.contains("Profile\n₹1789\n") && shown.contains("demo1\n9000000001\nWallet Balance\n₹1789\n"));
        // No placeholder may remain, which shows the stored values were read.
        assertFalse(shown, shown.contains("Loading"));

        profile.findViewById(R.id.addpoints).performClick();
        assertStarted(Point_1.class);
        profile.findViewById(R.id.withdrawpoints).performClick();
        assertStarted(Point_Withdraw.class);
        // Back leads to Home rather than just finishing the screen.
        profile.getOnBackPressedDispatcher().onBackPressed();
        assertStarted(Home.class);
    }
}
