/*
 * Checks the rates screen. It lists one row per game in the stored games list with its rate text,
 * and shows "No Games Found" with no rows when nothing was stored.
 */
package com.brilavo.Info;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brilavo.History.HistoryHost;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: the game rates, one row per game Home stored from NewHome.php. */
@RunWith(RobolectricTestRunner.class)
public class InfoRateTest extends HistoryHost {

    @Test
    public void ratesShowOneRowPerStoredGame() throws Exception {
        signIn();
        storeHome();
        Info_Rate rates = open(Info_Rate.class);
        // The loading text is hidden once rows are drawn, and the rows keep the stored game order.
        assertEquals(View.GONE, rates.findViewById(R.id.loading).getVisibility());
        assertEquals(3, list(rates).getChildCount());
        assertEquals("DAY TEER\n1 KA 80\n", row(rates, 0));
        assertEquals("NIGHT TEER\n1 KA 90\n", row(rates, 2));
    }

    @Test
    public void withoutStoredGamesRatesSayNoGamesFound() {
        signIn();
        Info_Rate rates = open(Info_Rate.class);
        assertEquals("No Games Found", text(rates, R.id.loading));
        assertEquals(0, list(rates).getChildCount());
    }
}
