/*
 * Takes one new account through the whole wallet. It registers and verifies by direct calls to the
 * back end, signs in, adds 1000 through a paid UPI result, withdraws 200 after filling in bank
 * details, and shares 300 with the second seeded user. Each step reads the stored balance through
 * Home's refresh, so the expected values chain: 1060, then 860, then 560. The receiver goes from
 * 500 to 800.
 */
package com.brilavo.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilavo.R;
import com.brilavo.Screen.Screen_Success;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user adds points through a paid result, withdraws, shares to a second user and sees each balance change. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest extends PointHost {

    @Test
    public void newUserAddsWithdrawsAndSharesAndEachBalanceChanges() throws Exception {
        // registered and verified as Acc_Register and Acc_VerifyPhone do (the account screens)
        String api = backend.domain() + "API_TEER/";
        get(api + "Register.php?a=newbie&b=9000000009&c=secret9&d=&e=4321");
        get(api + "SendOTP.php?a=9000000009&b=1111");
        get(api + "verifyphone.php?a=9000000009&b=newbie&c=1111");
        // verifyphone.php accepts the account only when it is given the same code that SendOTP.php
        // stored, and it then marks the account verified. Sign-in depends on that.
        signInAs("9000000009", "secret9", "4321");

        Point_1 upi = open(Point_1.class);
        // A fresh account starts at 0, which is the balance Register gives it.
        balanceIs(upi, "0");
        Intent chooser = buy(upi, "1000");
        pick(chooser, "net.one97.paytm");
        payResult(upi, chooser, Activity.RESULT_OK, "txnId=T9&responseCode=00&Status=SUCCESS&txnRef=R9");
        next(Screen_Success.class);
        balanceIs(upi, "1060");   // 1000 + 60 cashback

        Point_Withdraw first = open(Point_Withdraw.class);
        assertEquals("₹1060", shown(first));
        type(first, R.id.amt, "200");
        first.findViewById(R.id.buy).performClick();
        toastIs("Incomplete Bank Details");
        type(first, R.id.acc_number, "556677889900");
        type(first, R.id.acc_holder, "New Bie");
        type(first, R.id.acc_bank, "Canara Bank");
        type(first, R.id.acc_ifsc, "CNRB0000003");
        // The first withdraw screen refuses a request while the bank fields are empty. Saving the
        // details starts a second Point_Withdraw, and the request is made there.
        first.findViewById(R.id.save).performClick();
        Point_Withdraw withdraw = next(Point_Withdraw.class);
        type(withdraw, R.id.amt, "200");
        withdraw.findViewById(R.id.buy).performClick();
        toastIs("Withdraw Requested Succesfully");
        home();
        balanceIs(withdraw, "860");

        Point_Share share = open(Point_Share.class);
        assertEquals("₹860", shown(share));
        type(share, R.id.col1, "300");
        type(share, R.id.col2, "9000000002");
        assertTrue(await(() -> ((TextView) share.findViewById(R.id.col3)).getText().toString().equals("demo2")));
        ((CheckBox) share.findViewById(R.id.checkBox)).setChecked(true);
        // The receiver's name arrives asynchronously after the number is typed. Share is pressed
        // only after the wait above has seen it and the confirmation box is ticked; an unticked
        // box is refused, as WalletTest shows.
        share.findViewById(R.id.share).performClick();
        toastIs("Success, Points Shared Successfully");
        home();
        balanceIs(share, "560");
        // Point_1's top bar shows the same stored balance after the refresh.
        assertEquals("₹560", shown(open(Point_1.class)));

        assertTrue(get(api + "findBalance.php?a=2").contains("\"Balance\":\"800\""));   // demo2: 500 + 300
    }
}
