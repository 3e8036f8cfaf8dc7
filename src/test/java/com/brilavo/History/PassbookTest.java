/*
 * Checks the passbook after a share of 100 and an add of 300. All entries appear newest first,
 * under one header per date, each with its signed amount and the balance after it. A
 * yesterday-only search leaves one header with its three entries.
 */
package com.brilavo.History;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: the passbook (opened by intent), its rows grouped under date headers with the balance after each. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest extends HistoryHost {

    @Test
    public void passbookGroupsRowsUnderTheirDateWithTheBalanceAfterEach() throws Exception {
        signIn();
        call("sharePoints.php?a=1&b=&c=100&d=9000000002&a_p=secret1");
        call("addPoints.php?a=1&b=GPay&c=300&d=9000000001&a_p=secret1");
        Histary_Passbook book = shown(open(Histary_Passbook.class));
        // today 2 rows, yesterday 3, 12 and 10 January one each: 4 dates, each once as a header
        assertEquals(4 + 7, list(book).getChildCount());
        assertTrue(row(book, 0), row(book, 0).matches(String.format("%02d \\w+, %d\n", TODAY.getDayOfMonth(), TODAY.getYear())));
        // The balances chain backwards from yesterday's last reward, which leaves 1789. The share
        // takes it to 1789 - 100 = 1689, and the add brings it to 1689 + 300 = 1989 on the newest
        // row.
        assertTrue(row(book, 1), row(book, 1).matches("Points Added \\(GPay\\)\n.*\n\\+300\nBalance : 1989\n"));
        assertTrue(row(book, 2), row(book, 2).matches("Shared to demo2\n.*\n-100\nBalance : 1689\n"));
        assertTrue(row(book, 3), row(book, 3).matches(String.format("%02d \\w+, %d\n", YESTERDAY.getDayOfMonth(), YESTERDAY.getYear())));
        assertEquals("Reward\n8:00 PM\n+4\nBalance : 1789\n", row(book, 4));
        assertEquals("12 January, 2026\n", row(book, 7));
        assertEquals("10 January, 2026\n", row(book, 9));
        // inmonthdate turns an ISO date into a bold-tagged day, full month name and year: the form
        // the headers show, without the tag.
        assertEquals("<b>14 February, 2026", book.inmonthdate("2026-02-14"));
        assertEquals(dmy(TODAY), text(book, R.id.to));

        book = search(book, YESTERDAY, YESTERDAY);
        assertEquals(1 + 3, list(book).getChildCount());
    }
}
