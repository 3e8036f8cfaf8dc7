/*
 * Checks the screens that read their lists from preferences rather than the network. storeHome
 * copies a home-page response into those keys, and the winners and notifications screens list
 * them. Opening notifications records them as seen, so the bell icon returns to its plain form on
 * every screen. Without storeHome the keys are absent, and each screen shows its empty message.
 */
package com.brilavo.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.brilavo.MainActivity;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: today's winners and the notifications, as Home stored them from NewHome.php. */
@RunWith(RobolectricTestRunner.class)
public class StoredListsTest extends HistoryHost {

    static int bell(Activity screen) {
        // Resolves the bell's drawable back to the resource id it was created from, so the two
        // bell icons can be told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.bell)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void winnersListsTodaysWinnersStoredFromHome() throws Exception {
        signIn();
        storeHome();
        Histry_Winners winners = open(Histry_Winners.class);
        assertEquals(View.GONE, winners.findViewById(R.id.searchplate).getVisibility());
        assertEquals(3, list(winners).getChildCount());
        assertEquals("demo2\nDAY TEER\n12:07 AM\n", row(winners, 0));
        assertEquals("Anil\nMORNING TEER\n12:06 AM\n", row(winners, 1));
    }

    @Test
    public void openingNotificationsListsThemMarksThemSeenAndResetsTheBell() throws Exception {
        signIn();
        storeHome();
        // storeHome stored an unseen count of 2 and nothing has been seen yet, so the bell shows
        // ic_bells.
        assertEquals(R.drawable.ic_bells, bell(open(Histry_Winners.class)));   // two unseen

        Histry_Notifications notes = open(Histry_Notifications.class);
        assertEquals(2, list(notes).getChildCount());
        assertTrue(row(notes, 0), row(notes, 0).matches("Result\nMORNING TEER result: 45\n" + dmy(TODAY) + " at 12:01 AM\n"));
        assertEquals("Welcome\nThe stand-in server is up.\n10-01-2026 at 9:00 AM\n", row(notes, 1));
        assertEquals(View.GONE, notes.findViewById(R.id.loading).getVisibility());
        // The seen count is set to the stored unseen count, 2. This switches the bell back to
        // ic_bell here and on later screens.
        assertEquals("2", MainActivity.getShared("SeenNotificationCount"));
        assertEquals(R.drawable.ic_bell, bell(notes));
        assertEquals(R.drawable.ic_bell, bell(open(Histry_Winners.class)));
    }

    @Test
    public void withNothingStoredTheListsSaySo() {
        signIn();
        Histry_Winners winners = open(Histry_Winners.class);
        assertEquals("No Winners", text(winners, R.id.loading));
        assertEquals(0, list(winners).getChildCount());
        Histry_Notifications notes = open(Histry_Notifications.class);
        assertEquals("No Notifications Found", text(notes, R.id.loading));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.loading).getVisibility());
    }
}
