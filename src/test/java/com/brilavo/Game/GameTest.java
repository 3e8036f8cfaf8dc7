/*
 * Tests choosing a game, placing bids, listing them and deleting them. pickDayTeer signs in,
 * writes the settings Home stores when DAY TEER is tapped, opens Game_Choice and waits for a
 * balance of 1789. Every later balance is checked against that figure. From Game_Choice, Game_Guti
 * lays out the numbers as a grid of five boxes per row, and Game_Harup fills house and ending
 * columns. Screen_Bid refreshes the balance and returns to Game_Choice. front() and
 * assertStarted() consume Robolectric's started-activity record directly. clockAt() moves the
 * app's clock by changing the default time zone, and realClock() resets it after each test.
 */
package com.brilavo.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilavo.AppHost;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Bid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Jobs 13-16: choose a game, Direct Number and House & Ending bids, my bids, bid placed. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppHost {

    /**
     * Ids of the five boxes in one inflated row; box() picks one by column.
     */
    static final int[] BOX = {R.id.e0, R.id.e1, R.id.e2, R.id.e3, R.id.e4};

    /** Like next(), and gives the new screen window focus as the system gives the front window (the app's timers check it). */
    <T extends Activity> T front(Class<T> expected) {
        // front consumes the started intent and builds the activity from it, so the new screen
        // receives the same extras the app sent.
        assertTrue("no activity started", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
    }

    void assertStarted(Class<?> expected) {
        // Unlike front(), this only checks the started class and builds nothing.
        assertTrue(expected.getSimpleName() + " not started", await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(expected.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logs demo1 in, with a password that has reserved characters, and taps DAY TEER (always running) on Home. Home's row
     * click stores the game's NewHome fields (Home:418-423: gameid, PlayStartTime, PlayEndTime, gamename upper-cased, endt,
     * startt) and starts Game_Choice with a plain Intent (Home:424); Home had stored the balance on opening (Home:129,
     * My_Balance).
     */
    Game_Choice pickDayTeer() throws Exception {
        // The settings written here match what Home's row click stores for game 1, so Game_Choice
        // can be opened with a plain Intent.
        signInWithReservedPassword();
        app.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
                .putString("gameid", "1").putString("PlayStartTime", "12:00 AM").putString("PlayEndTime", "11:59 PM")
                .putString("gamename", "DAY TEER").putString("endt", "23:59:59").putString("startt", "00:00:00").commit();
        Game_Choice choice = Robolectric.buildActivity(Game_Choice.class, new Intent(app, Game_Choice.class))
                .setup().windowFocusChanged(true).get();
        // The balance is fetched explicitly and awaited, so every test starts from a known 1789.
        choice.My_Balance();
        assertTrue(await(() -> "1789".equals(MainActivity.getShared("Balance"))));
        return choice;
    }

    /** Seconds shown by a "hh:mm:ss" countdown at the end of text (-99999 when there is none). */
    static long shown(String text) {
        // The pattern is anchored at the end of the text: "Ends in : 01:02:03" gives 3600 + 120 +
        // 3 = 3723; the -99999 result when nothing matches is far from any real countdown, so
        // comparisons fail.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)$").matcher(text);
        return m.find() ? Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3)) : -99999;
    }

    static EditText box(Game_Guti g, int n) {
        // Row n / 5 and column n % 5: box 45 is row 9, box e0, and box 7 is row 1, box e2.
        return ((ViewGroup) g.findViewById(R.id.jodiinflator)).getChildAt(n / 5).findViewById(BOX[n % 5]);
    }

    /** The my-bids row showing number, or null. */
    static View row(Activity a, String number) {
        ViewGroup list = a.findViewById(R.id.ntcontainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on their cnt2 text, and the first match wins.
            if (number.equals(((TextView) list.getChildAt(i).findViewById(R.id.cnt2)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static AlertDialog dialog(String title) {
        // The cast fails if the latest dialog is not an AlertDialog; the dialog must also be
        // showing and contain the title.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains(title));
        return d;
    }

    /** Screen_Bid (job 16) refreshes the balance from the back end and returns to Game_Choice. */
    Game_Choice bidPlaced(String balance) {
        // Screen_Bid is built, its balance refresh is awaited, and then the Game_Choice it starts
        // is opened.
        front(Screen_Bid.class);
        assertTrue(await(() -> balance.equals(MainActivity.getShared("Balance"))));
        return front(Game_Choice.class);
    }

    @Test
    public void choiceShowsTheGameCountsDownToItsEndAndGoesBackHome() throws Exception {
        Game_Choice choice = pickDayTeer();
        assertEquals("DAY TEER", text(choice, R.id.top_txt2));
        // same-day end 23:59:59: the time left today
        assertTrue(text(choice, R.id.closes), await(() -> text(choice, R.id.closes).startsWith("Ends in : ")
                && Math.abs(shown(text(choice, R.id.closes)) - (86399 - LocalTime.now().toSecondOfDay())) <= 2));
        assertTrue(texts(choice.findViewById(R.id.play1)).contains("Direct Number"));
        assertTrue(texts(choice.findViewById(R.id.play2)).contains("House & Ending"));

        choice.getOnBackPressedDispatcher().onBackPressed();
        assertStarted(Home.class);
    }

    /**
     * The real time in milliseconds when clockAt last ran, used by countdowns() to allow for time
     * passed since then.
     */
    long clockSet;

    /** Sets the wall clock the app reads (new Date() in the default time zone) to hour:minute. */
    void clockAt(int hour, int minute) {
        clockSet = System.currentTimeMillis();
        // floorMod keeps the offset in [0, one day): wanting 23:00 when UTC reads 10:00 gives 82
        // 800 000 - 36 000 000 = 46 800 000 ms, or 13 h.
        long offset = Math.floorMod((hour * 60 + minute) * 60_000L - clockSet, 86_400_000L);
        // Offsets over 12 h wrap to negative, so 13 h becomes -11 h; the local clock still reads
        // 23:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43_200_000L ? offset - 86_400_000L : offset), "clock"));
    }

    @After
    public void realClock() {
        // A null default makes TimeZone fall back to the system's zone, so one test's clock does
        // not leak into the next.
        TimeZone.setDefault(null);
    }

    /** True once every screen's countdown shows seconds, less the time since the clock was set (within 2 s). */
    boolean countdowns(Activity[] screens, long seconds) {
        // The seconds elapsed since clockAt are subtracted because the countdown keeps falling
        // while the test waits.
        return await(() -> Arrays.stream(screens).allMatch(s -> Math.abs(shown(text(s, R.id.closes))
                - seconds + (System.currentTimeMillis() - clockSet) / 1000) <= 2));
    }

    @Test
    public void countdownToAnEndAfterMidnightOnEachScreenAndBackWhenItHasPassed() throws Exception {
        pickDayTeer();
        // a same-day end ("PM") that has passed
        MainActivity.putShared("PlayEndTime", "12:00 PM");
        MainActivity.putShared("endt", "00:00:00");
        // With the end time already passed, Game_Choice sends the user back to Home.
        assertStarted(Home.class);

        // NIGHT TEER's end as Home stores it (Home:420, 422): 01:00 after midnight, "AM"
        clockAt(23, 0);   // so that no screen opened below goes back at once
        MainActivity.putShared("PlayEndTime", "01:00 AM");
        MainActivity.putShared("endt", "01:00:00");
        // The queue is cleared so that only the back-navigations below are collected.
        shadowOf(app).clearNextStartedActivities();
        Activity[] screens = {Robolectric.buildActivity(Game_Choice.class).setup().windowFocusChanged(true).get(),
                Robolectric.buildActivity(Game_Guti.class).setup().get(), Robolectric.buildActivity(Game_Harup.class).setup().get()};
        // Setting the clock again restarts clockSet after the screens' slow setup, so countdowns()
        // measures elapsed time from here.
        clockAt(23, 0);   // again, now that the screens are open
        // From 23:00, the 3599 s left until 23:59:59 plus one hour to 01:00 is 7199 s.
        assertTrue(countdowns(screens, 3599 + 3600));   // the time left today, counted to 23:59:59, plus one hour
        clockAt(0, 30);
        // At 00:30 only the 1800 s until 01:00 are left, with no extra day added.
        assertTrue(countdowns(screens, 1800));   // after midnight: only the time until 01:00
        assertNull(shadowOf(app).peekNextStartedActivity());
        clockAt(1, 0);   // the end has passed: Game_Choice goes Home, the bid screens back to Game_Choice
        assertTrue(await(() -> Arrays.stream(screens).allMatch(Activity::isFinishing)));
        Set<String> back = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            back.add(i.getComponent().getClassName());
        }
        // The set merges the two bid screens' Game_Choice starts into one, leaving just Home and
        // Game_Choice.
        assertEquals(new HashSet<>(Arrays.asList(Home.class.getName(), Game_Choice.class.getName())), back);
    }

    @Test
    public void directNumberBidsArePlacedListedAndOneDeletedForItsAmount() throws Exception {
        pickDayTeer().findViewById(R.id.play1).performClick();
        Game_Guti guti = front(Game_Guti.class);
        assertEquals("Direct Number", text(guti, R.id.top_txt2));
        // With five numbers per row, row 2 holds 10 to 14, and its t2 label shows 12.
        assertEquals("12", ((TextView) ((ViewGroup) guti.findViewById(R.id.jodiinflator)).getChildAt(2).findViewById(R.id.t2)).getText().toString());
        // auto-fill from yesterday's bids on this game (seeded: 07 for 20, 45 and 54 for 10) and no bids yet today
        assertTrue(await(() -> "20".equals(box(guti, 7).getText().toString())));
        assertEquals("10", box(guti, 45).getText().toString());
        assertEquals("10", box(guti, 54).getText().toString());
        assertTrue(await(() -> texts(guti.getWindow().getDecorView()).contains("3 Numbers Auto Filled From Previous Games")));
        assertTrue(await(() -> "No Bids Placed".equals(text(guti, R.id.loading))));

        box(guti, 12).setText("15");
        // The total is the three auto-filled amounts plus the new one: 20 + 10 + 10 + 15 = 55.
        assertTrue(await(() -> "55".equals(text(guti, R.id.total))));
        guti.findViewById(R.id.submit).performClick();
        // 1789 - 55 = 1734.
        bidPlaced("1734").findViewById(R.id.play1).performClick();

        Game_Guti again = front(Game_Guti.class);
        // Four rows: 07, 45 and 54 from the auto-fill and 12 typed in.
        assertTrue(await(() -> ((ViewGroup) again.findViewById(R.id.ntcontainer)).getChildCount() == 4));
        assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());
        assertEquals("15", ((TextView) row(again, "12").findViewById(R.id.cnt3)).getText().toString());
        assertTrue(row(again, "07") != null && row(again, "45") != null && row(again, "54") != null);

        // Removing 12's bid sends the user to Home and refunds its 15: 1734 + 15 = 1749.
        row(again, "12").findViewById(R.id.l3).performClick();
        dialog("Remove Bid").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(Home.class);
        again.My_Balance();
        assertTrue(await(() -> "1749".equals(MainActivity.getShared("Balance"))));
    }

    @Test
    public void houseAndEndingBidsExpandToTenNumbersAndSelectedOnesAreDeleted() throws Exception {
        pickDayTeer().findViewById(R.id.play2).performClick();
        Game_Harup harup = front(Game_Harup.class);
        assertEquals("House & Ending", text(harup, R.id.top_txt2));
        assertTrue(await(() -> "No Bids Placed".equals(text(harup, R.id.loading))));

        type(harup, R.id.ha3, "5");
        type(harup, R.id.hb7, "10");
        // House 3 at 5 expands to 30-39, giving 10 × 5 = 50; ending 7 at 10 expands to 07-97,
        // giving 10 × 10 = 100; together 150.
        assertTrue(await(() -> "150".equals(text(harup, R.id.total2))));
        String summary = text(harup, R.id.selectn);
        assertTrue(summary, summary.contains("3 Housing : (Subtotal - ₹50)\n30-₹5, 31-₹5, 32-₹5")
                && summary.contains("39-₹5") && summary.contains("7 Ending : (Subtotal - ₹100)\n07-₹10, 17-₹10")
                && summary.contains("97-₹10"));
        harup.findViewById(R.id.submit).performClick();
        // 1789 - 150 = 1639.
        bidPlaced("1639").findViewById(R.id.play2).performClick();

        // twenty bids: 30-39 for 5 each and 07-97 for 10 each
        Game_Harup again = front(Game_Harup.class);
        assertTrue(await(() -> ((ViewGroup) again.findViewById(R.id.ntcontainer)).getChildCount() == 20));
        assertEquals("5", ((TextView) row(again, "30").findViewById(R.id.cnt3)).getText().toString());
        assertEquals("5", ((TextView) row(again, "39").findViewById(R.id.cnt3)).getText().toString());
        assertEquals("10", ((TextView) row(again, "07").findViewById(R.id.cnt3)).getText().toString());
        assertEquals("10", ((TextView) row(again, "97").findViewById(R.id.cnt3)).getText().toString());

        // Delete-all stays hidden until at least one bid is selected.
        assertEquals(View.GONE, again.findViewById(R.id.delete_all).getVisibility());
        // one row, then all, then none: nothing stays selected
        ((CheckBox) row(again, "30").findViewById(R.id.chk)).performClick();
        // The header checkbox selects all and then clears all, so the row selected just before is
        // cleared too.
        again.findViewById(R.id.chk).performClick();
        again.findViewById(R.id.chk).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, again.findViewById(R.id.delete_all).getVisibility());
        // A third click selects all twenty bids, and only then does delete-all appear.
        again.findViewById(R.id.chk).performClick();
        assertTrue(await(() -> again.findViewById(R.id.delete_all).getVisibility() == View.VISIBLE));
        again.findViewById(R.id.delete_all).performClick();
        dialog("Remove Selected Bids").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(Home.class);
        // the other deletions may still be on their way: refresh the balance (Home:129) until all twenty are refunded
        int[] polls = {0};
        assertTrue(await(() -> {
            // The balance is re-requested only every tenth poll, so refreshes do not pile up while
            // refunds arrive; 1639 + 150 = 1789.
            if (polls[0]++ % 10 == 0) {
                again.My_Balance();
            }
            return "1789".equals(MainActivity.getShared("Balance"));
        }));
    }

    @Test
    public void submitRefusesNoBidsTooSmallBidsAndBidsBeyondTheBalance() throws Exception {
        pickDayTeer().findViewById(R.id.play1).performClick();
        Game_Guti guti = front(Game_Guti.class);
        assertTrue(await(() -> "20".equals(box(guti, 7).getText().toString())));
        box(guti, 7).setText("");
        box(guti, 45).setText("");
        box(guti, 54).setText("");
        guti.findViewById(R.id.submit).performClick();
        // With every box empty, submit refuses and shows a toast.
        assertEquals("No Numbers are Selected", ShadowToast.getTextOfLatestToast());
        box(guti, 12).setText("3");
        guti.findViewById(R.id.submit).performClick();
        // An amount of 3 is below the minimum of 5, and the message names the number that failed.
        assertEquals("Minimum Bid Amount Should be 5 at 12", ShadowToast.getTextOfLatestToast());
        box(guti, 12).setText("1790");
        guti.findViewById(R.id.submit).performClick();
        // 1790 exceeds the 1789 balance, so the funds dialog opens; its negative button dismisses
        // it.
        dialog("Insufficient Funds").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // a balance stored before it went down elsewhere: the back end refuses and nothing is taken
        MainActivity.putShared("Balance", "5000");
        guti.findViewById(R.id.submit).performClick();
        assertTrue(await(() -> "Error Placing Bids, Please Contact Us".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the submit button is enabled again, so the user can retry.
        assertTrue(guti.findViewById(R.id.submit).isEnabled());
        // The real balance is put back so that the House & Ending checks start from 1789.
        MainActivity.putShared("Balance", "1789");

        // House & Ending, through Game_Choice: every box stands for ten bids, so 179 in one box is 1790
        guti.getOnBackPressedDispatcher().onBackPressed();
        front(Game_Choice.class).findViewById(R.id.play2).performClick();
        Game_Harup harup = front(Game_Harup.class);
        harup.findViewById(R.id.submit).performClick();
        assertEquals("Please input amount in atleast one of the column", ShadowToast.getTextOfLatestToast());
        type(harup, R.id.hb2, "4");
        harup.findViewById(R.id.submit).performClick();
        // 4 in a single box fails the minimum of 5, which applies to every filled box.
        assertEquals("Minimum Bid Amount Should be 5 at all of the boxes", ShadowToast.getTextOfLatestToast());
        type(harup, R.id.hb2, "179");
        harup.findViewById(R.id.submit).performClick();
        // The funds dialog's positive button takes the user to Point_1.
        dialog("Insufficient Funds").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(Point_1.class);
    }

    @Test
    public void anUnreachableBackEndIsReportedNotResent() throws Exception {
        pickDayTeer().findViewById(R.id.play1).performClick();
        Game_Guti guti = front(Game_Guti.class);
        assertTrue(await(() -> "20".equals(box(guti, 7).getText().toString())));
        // The three auto-filled numbers cost 20 + 10 + 10 = 40, leaving 1789 - 40 = 1749.
        guti.findViewById(R.id.submit).performClick();   // the three auto-filled numbers
        bidPlaced("1749").findViewById(R.id.play1).performClick();
        Game_Guti again = front(Game_Guti.class);
        assertTrue(await(() -> row(again, "07") != null && "20".equals(box(again, 7).getText().toString())));
        // Game_Harup is opened and loaded while the back end is still up, so only its submit meets
        // the outage.
        Game_Harup harup = Robolectric.buildActivity(Game_Harup.class).setup().get();
        assertTrue(await(() -> "No Bids Placed".equals(text(harup, R.id.loading))));
        type(harup, R.id.ha3, "5");
        // Every screen has loaded before the stop, so each action below fails only at its own
        // request.
        backend.stop();

        again.findViewById(R.id.submit).performClick();
        // Each failure shows Please try again and leaves the submit button enabled, with no
        // resend.
        toastIs("Please try again");
        assertTrue(again.findViewById(R.id.submit).isEnabled());
        harup.findViewById(R.id.submit).performClick();
        toastIs("Please try again");
        assertTrue(harup.findViewById(R.id.submit).isEnabled());
        row(again, "07").findViewById(R.id.l3).performClick();
        dialog("Remove Bid").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toastIs("Please try again");
        ShadowToast.reset();
        // ShadowToast.reset() clears the earlier toasts, so the toast checked here comes from the
        // new screen's failed loading.
        open(Game_Guti.class);   // findBids.php and findPrevBids.php
        toastIs("Please try again");
    }
}
