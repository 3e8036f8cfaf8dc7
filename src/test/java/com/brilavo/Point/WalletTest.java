/*
 * Checks the withdraw, bank details and share screens against the running back end, including what
 * each does when input is refused or the server cannot be reached. After each accepted action, the
 * test checks that Home was started and refreshes the stored balance, starting from the seeded
 * 1789. Some checks call the back end directly, either to read records the screens don't show
 * (withdrawal history, saved details, the receiver's balance) or to change its state mid-test.
 */
package com.brilavo.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21-23: withdraw points with bank details, edit bank details, share points. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends PointHost {

    /**
     * Returns null when the field carries no error, so a check can tell a passed field from a
     * refused one.
     */
    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Clicks the view found by id on the given screen.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void withdrawShowsTheFetchedDetailsAndRequestsToTheChosenAccount() throws Exception {
        signIn();
        Point_Withdraw first = open(Point_Withdraw.class);
        // The first visit fetches the saved details. Waiting for the account number makes sure
        // they arrived before Save is pressed.
        assertTrue(await(() -> text(first, R.id.acc_number).equals("123456789012")));   // bankDetails.php
        click(first, R.id.save);
        toastIs("Updated Succesfully");

        // Saving starts a new Point_Withdraw whose list offers four accounts. The bank account is
        // first, and index 2 is the wallet tied to the user's phone.
        Point_Withdraw withdraw = next(Point_Withdraw.class);
        Spinner accounts = withdraw.findViewById(R.id.category);
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.enableupi).getVisibility());
        assertEquals(4, accounts.getCount());
        assertEquals("Bank (123456789012)", accounts.getItemAtPosition(0));
        assertEquals("Gpay (9000000001)", accounts.getItemAtPosition(2));
        accounts.setSelection(2);
        // Idles the main looper so the posted selection callback runs before the amount is typed.
        ShadowLooper.idleMainLooper();
        balanceIs(withdraw, "1789");
        type(withdraw, R.id.amt, "200");
        click(withdraw, R.id.buy);
        toastIs("Withdraw Requested Succesfully");
        home();
        // 1789 − 200 = 1589. The history check confirms the request went to the chosen wallet, not
        // to the bank.
        balanceIs(withdraw, "1589");
        assertTrue(get(backend.domain() + "API_TEER/withdrawalHistory.php?a=1").contains("Gpay : 9000000001"));
    }

    @Test
    public void withdrawNeedsTheMinimumTheBalanceAndCompleteDetails() {
        signIn();
        Point_Withdraw withdraw = open(Point_Withdraw.class);
        balanceIs(withdraw, "1789");
        type(withdraw, R.id.amt, "99");
        click(withdraw, R.id.buy);
        assertEquals("Minimum Withdraw Points : 100", error(withdraw, R.id.amt));
        type(withdraw, R.id.amt, "1790");
        click(withdraw, R.id.buy);
        // 99 is below the minimum of 100, and 1790 is one above the balance of 1789. Both are
        // refused on the field before any request is sent.
        assertEquals("Insufficient Funds, Available : 1789", error(withdraw, R.id.amt));

        assertTrue(await(() -> text(withdraw, R.id.acc_number).equals("123456789012")));
        type(withdraw, R.id.acc_number, "1234567890");
        click(withdraw, R.id.save);
        // The shortened account number is refused on its field, and no screen is started, so
        // nothing was saved.
        assertEquals("Required", error(withdraw, R.id.acc_number));
        assertNull(shadowOf(app).getNextStartedActivity());

        // on this first visit after the login, the list holds the details bankDetails.php sent
        assertEquals("Bank (123456789012)", ((Spinner) withdraw.findViewById(R.id.category)).getItemAtPosition(0));
        // The request goes through with the fetched bank entry, because the refused edit changed
        // nothing that was saved.
        type(withdraw, R.id.amt, "100");
        click(withdraw, R.id.buy);
        toastIs("Withdraw Requested Succesfully");
    }

    @Test
    public void bankScreenSavesTheDetailsAfterItsChecks() throws Exception {
        signIn();
        Point_Bank bank = open(Point_Bank.class);   // nothing links it: opened by intent
        assertEquals(View.VISIBLE, bank.findViewById(R.id.enableupi).getVisibility());
        type(bank, R.id.acc_number, "998877665544");
        type(bank, R.id.acc_holder, "Demo Person");
        type(bank, R.id.acc_bank, "Axis Bank");
        type(bank, R.id.acc_ifsc, "UTIB0000009");
        type(bank, R.id.paytm, "91111");
        click(bank, R.id.save);
        // A five-digit wallet number is refused. The ten-digit number then lets the details save.
        assertEquals("Invalid Wallet Number", error(bank, R.id.paytm));
        type(bank, R.id.paytm, "9111111111");
        click(bank, R.id.save);
        toastIs("Updated Succesfully");

        Point_Withdraw withdraw = next(Point_Withdraw.class);
        assertEquals("Bank (998877665544)", ((Spinner) withdraw.findViewById(R.id.category)).getItemAtPosition(0));
        // Reading bankDetails.php with the password confirms that the server stored the new
        // values, not only the screen.
        assertTrue(get(backend.domain() + "API_TEER/bankDetails.php?a=1&a_p=secret1")
                .contains("\"acc_number\":\"998877665544\",\"acc_holder\":\"Demo Person\",\"acc_bank\":\"Axis Bank\""));
    }

    @Test
    public void shareFindsTheReceiverAndMovesThePoints() throws Exception {
        signIn();
        Point_Share share = open(Point_Share.class);
        balanceIs(share, "1789");
        type(share, R.id.col1, "300");
        type(share, R.id.col2, "9000000002");
        assertTrue(await(() -> text(share, R.id.col3).equals("demo2")));   // findNum.php
        ((CheckBox) share.findViewById(R.id.checkBox)).setChecked(true);
        // the server refuses a share beyond its balance (1489 after this withdrawal); the next Share is sent
        get(backend.domain() + "API_TEER/withdrawPoints.php?a=1&b=300&c=Bank&a_p=secret1");
        // 1600 passes the screen's own check against the stored 1789 but fails the server's check
        // against 1489, so the refusal comes back as a toast. The 300 share that follows leaves
        // 1489 − 300 = 1189.
        type(share, R.id.col1, "1600");
        click(share, R.id.share);
        toastIs("Insufficient Balance");
        type(share, R.id.col1, "300");
        click(share, R.id.share);
        toastIs("Success, Points Shared Successfully");
        home();
        balanceIs(share, "1189");
        // The receiver started at 500 and gains exactly the 300 shared.
        assertTrue(get(backend.domain() + "API_TEER/findBalance.php?a=2").contains("\"Balance\":\"800\""));
    }

    @Test
    public void shareChecksTheReceiverTheAmountAndTheConfirmation() {
        signIn();
        Point_Share share = open(Point_Share.class);
        balanceIs(share, "1789");
        type(share, R.id.col1, "100");
        type(share, R.id.col2, "9000000009");
        // An unknown number is answered with a toast. Pressing Share before any user has been
        // found only asks the user to wait.
        toastIs("No user found with this number");
        click(share, R.id.share);
        assertEquals("Please wait while we fetch user associated with that number", ShadowToast.getTextOfLatestToast());

        type(share, R.id.col2, "9000000001");
        assertTrue(await(() -> text(share, R.id.col3).equals("demo1")));   // each lookup answers before the next number
        click(share, R.id.share);
        // Sharing to the signed-in user's own number is refused on the number field.
        assertEquals("Cant Share to Yourself", error(share, R.id.col2));
        type(share, R.id.col1, "0");
        click(share, R.id.share);
        // 0 is refused as invalid, and 1790, one above the stored 1789, as more than the balance.
        // Both errors land on the amount field.
        assertEquals("Please Enter Valid Amount", error(share, R.id.col1));
        type(share, R.id.col1, "1790");
        click(share, R.id.share);
        assertEquals("Insufficient Balance, Available : 1789", error(share, R.id.col1));

        type(share, R.id.col1, "100");
        type(share, R.id.col2, "9000000002");
        assertTrue(await(() -> text(share, R.id.col3).equals("demo2")));
        click(share, R.id.share);
        // With the confirmation box left unticked, the share is refused: nothing is started and
        // the balance stays at 1789.
        toastIs("Please verify whether you are sending points to right person");
        assertNull(shadowOf(app).getNextStartedActivity());
        balanceIs(share, "1789");
    }

    @Test
    public void anUnreachableBackEndIsReportedNotResent() {
        signIn();
        Point_Withdraw withdraw = open(Point_Withdraw.class);
        assertTrue(await(() -> text(withdraw, R.id.acc_number).equals("123456789012")));
        balanceIs(withdraw, "1789");
        type(withdraw, R.id.amt, "100");
        // The screens are all opened while the server is still up, so only the actions after stop
        // fail.
        Point_Bank bank = open(Point_Bank.class);
        Point_Share share = open(Point_Share.class);
        backend.stop();

        click(withdraw, R.id.buy);
        toastIs("Please try again");
        // The toast record is reset between actions so that each toastIs sees the new toast and
        // not the earlier one.
        ShadowToast.reset();
        click(withdraw, R.id.save);
        toastIs("Please try again");
        // After the failure, the Save button reads Save again.
        assertEquals("Save", text(withdraw, R.id.save));
        ShadowToast.reset();
        click(bank, R.id.save);
        toastIs("Please try again");
        assertEquals("Save", text(bank, R.id.save));
        ShadowToast.reset();
        open(Point_Withdraw.class);   // bankDetails.php
        toastIs("Please try again");
        type(share, R.id.col2, "9000000002");   // findNum.php
        toastIs("Please try again");
    }
}
