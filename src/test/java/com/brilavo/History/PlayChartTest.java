/*
 * Checks the bid chart for one game and a date range. A grid of ten rows of ten cells shows the
 * amount bid on each number 00 to 99, with a total per row. It also shows per-digit House and
 * Ending sums and the grand totals. The chart is ready once the game spinner has an adapter.
 * Changing the spinner redraws the chart in place, while search reopens the screen for the typed
 * range.
 */
package com.brilavo.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the bid chart (opened by intent) - a game's bids in the range per number 00-99, row, House and Ending totals. */
@RunWith(RobolectricTestRunner.class)
public class PlayChartTest extends HistoryHost {

    /**
     * The ten cell ids in column order, so column c holds the numbers ending in digit c.
     */
    static final int[] C = {R.id.c0, R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9};

    static View row(Histry_PlayChart chart, int n) {
        return ((ViewGroup) chart.findViewById(R.id.jodiinflator)).getChildAt(n);
    }

    /** The amount shown for jodi n. */
    static String jodi(Histry_PlayChart chart, int n) {
        // Number n sits in row n / 10 at column n % 10; for example, 47 is row 4, cell c7.
        return ((android.widget.TextView) row(chart, n / 10).findViewById(C[n % 10])).getText().toString();
    }

    static String rowTotal(Histry_PlayChart chart, int r) {
        return ((android.widget.TextView) row(chart, r).findViewById(R.id.l2)).getText().toString();
    }

    Histry_PlayChart drawn(Histry_PlayChart chart) {
        assertTrue("chart never drawn", await(() -> ((Spinner) chart.findViewById(R.id.placename)).getAdapter() != null));
        return chart;
    }

    @Test
    public void chartSumsTodaysBidsOfTheChosenGame() throws Exception {
        signIn();
        // Two bids on 12 (10 and 5) and one on 47 (20) give cell 12 a value of 15 and cell 47 a
        // value of 20. Row totals are 15 and 20, and the number total tj is 35.
        call("makeBidNew.php?a=1&b=1&c=jodi&d=&e=12 12 47&f=10 5 20&a_p=secret1");
        // House bids on 30 and 31 (10 each) are expected to show as 20 under a3. Ending bids on 07
        // and 17 (15 each) show as 30 under b7. Together they make th 50 and tp 35 + 50 = 85.
        call("makeBidNew2.php?a=1&b=1&c=jodi&d=House House End End&e=30 31 07 17&f=10 10 15 15&a_p=secret1");
        Histry_PlayChart chart = drawn(open(Histry_PlayChart.class));
        assertEquals(dmy(TODAY), text(chart, R.id.from));
        assertEquals("DAY TEER", ((Spinner) chart.findViewById(R.id.placename)).getSelectedItem());
        assertEquals("15", jodi(chart, 12));
        assertEquals("20", jodi(chart, 47));
        assertEquals("0", jodi(chart, 45));    // yesterday's bid is outside today's chart
        assertEquals("15", rowTotal(chart, 1));
        assertEquals("20", rowTotal(chart, 4));
        assertEquals("20", text(chart, R.id.a3));
        assertEquals("20", text(chart, R.id.a10));
        assertEquals("30", text(chart, R.id.b7));
        assertEquals("30", text(chart, R.id.b10));
        assertEquals("35", text(chart, R.id.tj));
        assertEquals("50", text(chart, R.id.th));
        assertEquals("85", text(chart, R.id.tp));

        // the game picker redraws the chart for a game with no bids
        ((Spinner) chart.findViewById(R.id.placename)).setSelection(1);
        // Selecting the second game, which has no bids, redraws the chart in place, so the wait
        // ends once tp reads 0 and every cell and total follows.
        assertTrue(await(() -> text(chart, R.id.tp).equals("0")));
        assertEquals("0", jodi(chart, 12));
        assertEquals("0", text(chart, R.id.a3));
        assertEquals("Total", text(chart, R.id.total_place));
    }

    @Test
    public void searchRedrawsTheChartForTheRange() {
        signIn();
        Histry_PlayChart chart = drawn(open(Histry_PlayChart.class));
        assertEquals("0", text(chart, R.id.tp));
        type(chart, R.id.from, dmy(YESTERDAY));
        chart.findViewById(R.id.search).performClick();
        Histry_PlayChart again = drawn(next(Histry_PlayChart.class));
        assertEquals(dmy(YESTERDAY), text(again, R.id.from));
        assertEquals(dmy(TODAY), text(again, R.id.to));
        // Yesterday's seeded bids are 10 each on 45 and 54 and 20 on 07. They give row 0 a total
        // of 20 and tj a total of 40; with no House or Ending bids, tp equals tj.
        assertEquals("10", jodi(again, 45));
        assertEquals("10", jodi(again, 54));
        assertEquals("20", jodi(again, 7));
        assertEquals("20", rowTotal(again, 0));
        assertEquals("40", text(again, R.id.tj));
        assertEquals("40", text(again, R.id.tp));
    }
}
