/*
 * Drives each dated history screen against the test backend. Each test seeds rows through direct
 * calls, opens the screen and checks the row count, the newest-first order and the text of chosen
 * rows. It then narrows the range through search and checks the shorter list. One test sets the
 * range through the date pickers instead of typing. The last one stops the backend and expects
 * every history and referral screen to report the failure with a toast.
 */
package com.brilavo.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brilavo.Info.Info_Referal;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Jobs 24-29 and 31: the dated history lists, their date pickers and range search; the lists of jobs 28, 30 and 32 unanswered. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListsTest extends HistoryHost {

    @Test
    public void bidHistoryListsPlacedBidsNewestFirstAndNarrowsToASearchedDay() throws Exception {
        signIn();
        // Places two bids in one call, numbers 12 and 34 with amounts 10 and 20. These become
        // today's two rows, above the three seeded for yesterday.
        call("makeBidNew.php?a=1&b=1&c=jodi&d=&e=12 34&f=10 20&a_p=secret1");
        History_Bid bids = shown(open(History_Bid.class));
        assertEquals(5, list(bids).getChildCount());   // today's two, then the three seeded yesterday
        // Rows are newest first, so the bid of 20 on 34, placed after the one on 12, heads the
        // list. The time is matched loosely because it is the moment of the call.
        assertTrue(row(bids, 0), row(bids, 0).matches(dmy(TODAY) + "\n.*\nDAY TEER\n34 / 20\n"));
        assertTrue(row(bids, 4), row(bids, 4).startsWith(dmy(YESTERDAY) + "\n11:00 AM\nDAY TEER\n45 / 10"));
        assertEquals(dmy(YESTERDAY), text(bids, R.id.from));
        assertEquals(dmy(TODAY), text(bids, R.id.to));

        bids = search(bids, YESTERDAY, YESTERDAY);
        assertEquals(3, list(bids).getChildCount());
        // A yesterday-only search keeps just the three seeded bids; the newest of them is 20 on
        // 07.
        assertTrue(row(bids, 0).contains("07 / 20"));
    }

    @Test
    public void datePickersFillTheRangeThatSearchReopensTheScreenFor() {
        signIn();
        History_Win wins = shown(open(History_Win.class));
        pick(wins, R.id.from, TODAY.minusDays(3));
        pick(wins, R.id.to, TODAY.minusDays(2));
        assertEquals(dmy(TODAY.minusDays(3)), text(wins, R.id.from));
        assertEquals(dmy(TODAY.minusDays(2)), text(wins, R.id.to));
        wins.findViewById(R.id.search).performClick();
        // Search does not refresh in place: the screen finishes and the range travels to the new
        // instance as ISO dates in the "from" and "to" extras. The fields still show
        // day-month-year.
        assertTrue(wins.isFinishing());
        History_Win again = shown(next(History_Win.class));
        assertEquals(TODAY.minusDays(3).toString(), again.getIntent().getStringExtra("from"));
        assertEquals(TODAY.minusDays(2).toString(), again.getIntent().getStringExtra("to"));
        // the seeded win is yesterday's: an empty range
        assertEquals("No Records Found", text(again, R.id.loading));
        assertEquals(0, list(again).getChildCount());
    }

    @Test
    public void addHistoryListsPointsAdded() throws Exception {
        signIn();
        // A single add of 300 joins the one seeded older add, giving two rows; a today-only search
        // leaves just the new one.
        call("addPoints.php?a=1&b=GPay&c=300&d=9000000001&a_p=secret1");
        History_Add adds = shown(open(History_Add.class));
        assertEquals(2, list(adds).getChildCount());
        assertTrue(row(adds, 0), row(adds, 0).matches(dmy(TODAY) + "\n.*\nGPay\n300\n"));
        assertTrue(row(adds, 1), row(adds, 1).equals("10-01-2026\n10:00 AM\nQR\n1000\n"));

        adds = search(adds, TODAY, TODAY);
        assertEquals(1, list(adds).getChildCount());
    }

    @Test
    public void withdrawalHistoryListsWithdrawRequests() throws Exception {
        signIn();
        call("withdrawPoints.php?a=1&b=200&c=Paytm&a_p=secret1");
        History_Withdraw out = shown(open(History_Withdraw.class));
        assertEquals(1, list(out).getChildCount());
        assertTrue(row(out, 0), row(out, 0).matches(dmy(TODAY) + "\n.*\nPaytm\n200\n"));
    }

    @Test
    public void winHistoryListsWinsWithTheirBid() {
        signIn();
        History_Win wins = shown(open(History_Win.class));
        // Each win row ends with the bid's number pair and amount, followed by the amount won.
        assertEquals(dmy(YESTERDAY) + "\n6:30 PM\nDAY TEER\n45 / 10\n800\n", row(wins, 0));
    }

    @Test
    public void referralHistoryListsUsersWhoRegisteredWithTheOwnCode() throws Exception {
        // Registering with the signed-in user's number as the referral code puts the new user at
        // the top of that user's referral list. The new user shows 0 earned, above the one seeded
        // referral.
        call("Register.php?a=newbie&b=9000000009&c=secret9&d=9000000001&e=4321");
        signIn();
        History_Referral refs = shown(open(History_Referral.class));
        assertEquals(2, list(refs).getChildCount());
        assertTrue(row(refs, 0), row(refs, 0).matches(dmy(TODAY) + "\n.*\nnewbie\n0\n"));
        assertEquals("12-01-2026\n9:00 AM\ndemo2\n25\n", row(refs, 1));

        refs = search(refs, LocalDate.parse("2026-01-12"), LocalDate.parse("2026-01-12"));
        assertEquals(1, list(refs).getChildCount());
    }

    @Test
    public void rewardHistoryListsRewardsWithoutADateSearch() {
        signIn();
        History_Reward rewards = shown(open(History_Reward.class));
        // The reward screen hides the whole search strip, so it always lists without a range.
        assertEquals(View.GONE, rewards.findViewById(R.id.searchplate).getVisibility());
        assertEquals(dmy(YESTERDAY) + "\n8:00 PM\n40\n4\n", row(rewards, 0));
    }

    @Test
    public void resultHistoryListsEveryGamesResults() {
        signIn();
        Histry_ResultChart results = shown(open(Histry_ResultChart.class));
        // With no range, the result chart lists every stored result; a yesterday-to-today range
        // drops the oldest and leaves three.
        assertEquals(4, list(results).getChildCount());
        assertEquals(dmy(TODAY) + "\nMORNING TEER\n45\n", row(results, 0));
        assertEquals("10-01-2026\nDAY TEER\n07\n", row(results, 3));

        results = search(results, YESTERDAY, TODAY);
        assertEquals(3, list(results).getChildCount());
        assertEquals(dmy(YESTERDAY), text(results, R.id.from));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnreachableBackEndIsReportedNotResent() {
        signIn();
        backend.stop();
        Class<? extends Activity>[] screens = new Class[]{History_Bid.class, History_Add.class, History_Withdraw.class,
                History_Win.class, History_Referral.class, History_Reward.class, Histary_Passbook.class,
                Histry_ResultChart.class, Histry_PlayChart.class, Info_Referal.class};
        for (Class<? extends Activity> screen : screens) {
            // Clearing toasts before each screen keeps a message left by the previous screen from
            // satisfying the wait.
            ShadowToast.reset();
            open(screen);
            assertTrue(screen.getSimpleName(), await(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast())));
        }
    }
}
