/*
 * Drives the add-points screens under Robolectric against the running back end, and checks the
 * balance that each path leaves. A UPI payment runs PointHost's buy, pick and payResult in that
 * order. The chooser must be started before a payment app is picked, and the result must be handed
 * back to the same screen that started it. Tests that go on to Point_2 or Point_3 first store a
 * deposit_mode value. On the QR page, the test follows the gateway page's link to addPoints.php.
 * Each successful flow ends by checking three things: the Success screen was started, exactly one
 * local notification was posted, and Home's balance refresh shows the new total.
 */
package com.brilavo.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Success;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 17-20: add points by a UPI app, by request, by the QR page, and the success screen. */
@RunWith(RobolectricTestRunner.class)
public class AddPointsTest extends PointHost {

    /**
     * Reads the amount field as text. Offers are checked through it because tapping an offer fills
     * this field: 500 for the first offer, 1000 for the second.
     */
    static String amt(Activity screen) {
        return ((EditText) screen.findViewById(R.id.amt)).getText().toString();
    }

    /**
     * Counts every notification posted so far through Robolectric's shadow NotificationManager.
     * The count is never reset within a test, so expecting exactly 1 also proves that nothing else
     * was posted.
     */
    int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void paidResultOfTheChosenUpiAppAddsPointsAndOpensSuccess() throws Exception {
        signInWithReservedPassword();
        Point_1 upi = open(Point_1.class);
        ViewGroup offers = upi.findViewById(R.id.ntcontainer);
        // Each offer adds three lines to texts(). The tests later tap only the 500 and 1000
        // offers, and the 25 and 60 cashback figures are what the balance checks add on top.
        assertEquals("Add ₹500\nGet ₹25\nCashback\nAdd ₹1000\nGet ₹60\nCashback\n", texts(offers));
        offers.getChildAt(0).performClick();
        assertEquals("500", amt(upi));

        upi.findViewById(R.id.buy).performClick();
        // Tapping buy starts a system chooser, not a payment app directly. The payment intent
        // itself sits inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pay = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI is normalised before it is compared: %40 is decoded, and the &mc= parameter is
        // cut along with everything after it. Only the payee, name, note and amount are pinned.
        assertEquals("upi://pay?pa=standin@upi&pn=Brilavo&tn=demo1&am=500",
                pay.getData().toString().replace("%40", "@").replaceAll("&mc=.*", ""));

        // The pick must come before payResult, because the stored upiapp decides how the later
        // answer is read. The refused answer in the next test shows this.
        pick(chooser, "in.org.npci.upiapp");

        // responseCode 00 together with Status SUCCESS is the answer that leads to the Success
        // screen. The next test covers the refused answers.
        payResult(upi, chooser, Activity.RESULT_OK, "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1");
        next(Screen_Success.class);
        assertTrue("local notification", await(() -> notifications() == 1));
        balanceIs(upi, "2314");   // 1789 + 500 + 25 cashback
    }

    @Test
    public void onlyAPaidResultOfAtLeastTheMinimumAddsPoints() throws Exception {
        signIn();
        Point_1 upi = open(Point_1.class);
        // 99 is one below the minimum of 100. No chooser is started, so buy returns null, and the
        // error stays on the amount field.
        assertNull(buy(upi, "99"));
        assertEquals("Minimum Deposit : 100", ((EditText) upi.findViewById(R.id.amt)).getError().toString());

        Intent chooser = buy(upi, "100");
        // A cancelled result carries a null response extra.
        payResult(upi, chooser, Activity.RESULT_CANCELED, null);
        toastIs("Payment Terminated");
        chooser = buy(upi, "100");
        // RESULT_OK alone is not enough: a FAILURE status inside the response is refused with the
        // callback message.
        payResult(upi, chooser, Activity.RESULT_OK, "txnId=T2&responseCode=ZD&Status=FAILURE&txnRef=R2");
        toastIs("Transaction Failed On Callback, Contact Admin if amount debited");
        chooser = buy(upi, "100");
        pick(chooser, "com.phonepe.app");   // PhonePe's answer must also carry TRANSACTION_STATUS=3
        payResult(upi, chooser, Activity.RESULT_OK, "txnId=T3&responseCode=00&Status=SUCCESS&txnRef=R3");
        toastIs("Payment Aborted by Phonepe");

        // After three refused answers, no screen was started, no notification was posted, and the
        // seeded balance of 1789 is unchanged.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, notifications());
        balanceIs(upi, "1789");

        // a paid result the back end can't record is reported
        backend.stop();
        // With the server stopped, a success answer still reaches the app. Its call to record the
        // points then fails, and the same callback failure toast appears.
        chooser = buy(upi, "100");
        pick(chooser, "in.org.npci.upiapp");
        payResult(upi, chooser, Activity.RESULT_OK, "txnId=T4&responseCode=00&Status=SUCCESS&txnRef=R4");
        toastIs("Transaction Failed On Callback, Contact Admin if amount debited");
    }

    @Test
    public void requestScreenCopiesTheUpiIdTogglesTheQrAndTakesAnOffer() {
        signIn();
        MainActivity.putShared("deposit_mode", "2");   // the admin's mode (a content page the splash stores)
        open(Point_1.class);
        Point_2 request = next(Point_2.class);
        assertEquals("Copy Our UPI 1 : standin@upi", ((TextView) request.findViewById(R.id.copyupi1)).getText().toString());

        request.findViewById(R.id.copyupi1b).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts only the UPI id on the clipboard, without the label's prefix.
        assertEquals("standin@upi", clip.getPrimaryClip().getItemAt(0).getText().toString());
        toastIs("Copied Succesfully");

        ImageView qr = request.findViewById(R.id.qr1);
        // The arrow toggles the QR image: the first click shows it and the second hides it again.
        request.findViewById(R.id.arrow1).performClick();
        assertEquals(View.VISIBLE, qr.getVisibility());
        // only the arrow turns: the label stays readable
        assertEquals(180f, request.findViewById(R.id.arrow1).getRotation(), 0);
        assertEquals("QR\n▼\n", texts((View) request.findViewById(R.id.arrow1).getParent()));
        // the stand-in's QR image, fitted to the view (the ic_launcher fallback stays 48 px)
        assertTrue(await(() -> qr.getDrawable() != null && qr.getDrawable().getIntrinsicWidth() == qr.getWidth()));
        request.findViewById(R.id.arrow1).performClick();
        assertEquals(View.GONE, qr.getVisibility());

        ((ViewGroup) request.findViewById(R.id.ntcontainer)).getChildAt(1).performClick();
        // Offers on this screen fill its own amount field. The second child is the 1000 offer.
        assertEquals("1000", amt(request));
    }

    @Test
    public void qrPageReachingAddPointsOpensSuccess() throws Exception {
        signIn();
        MainActivity.putShared("deposit_mode", "3");
        open(Point_1.class);
        next(Point_2.class);
        Point_3 qr = next(Point_3.class);
        type(qr, R.id.amt, "1000");
        qr.findViewById(R.id.buy).performClick();
        // A valid amount swaps part1 for part2, and part2 holds the WebView.
        assertEquals(View.GONE, qr.findViewById(R.id.part1).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.part2).getVisibility());

        WebView page = qr.findViewById(R.id.qrpage);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the user id, the QR label, the amount, the phone and the user name
        // as parameters a to e.
        assertEquals(backend.domain() + "QR/?a=1&b=QR&c=1000&d=9000000001&e=demo1", url);
        // the gateway's page (the stand-in's) links to addPoints.php once paid; the WebView follows it
        Matcher paid = Pattern.compile("id=\"paid\" href=\"([^\"]*)\"").matcher(get(url));
        assertTrue(paid.find());
        // The link is HTML-escaped inside the page, so &amp; must be turned back into & before it
        // can be requested.
        String done = paid.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // false means the WebView loads the link itself rather than the app taking it over.
        assertFalse(client.shouldOverrideUrlLoading(page, done));
        get(done);
        // Robolectric's WebView loads nothing, so the test requests the link itself, which credits
        // the points. The test then reports the finished page, and that is what the app reacts to
        // by opening Success.
        client.onPageFinished(page, done);

        next(Screen_Success.class);
        assertTrue("local notification", await(() -> notifications() == 1));
        balanceIs(qr, "2849");   // 1789 + 1000 + 60 cashback
    }

    @Test
    public void qrPageNeedsAnAmountBetweenTheMinimumAndTheMaximum() {
        signIn();
        MainActivity.putShared("deposit_mode", "3");
        Point_3 qr = open(Point_3.class);
        EditText amount = qr.findViewById(R.id.amt);
        // 50 is below the minimum of 100, and 5001 is one above the maximum of 5000. Each is
        // refused before any page is loaded, so part2 stays hidden and no URL is recorded.
        type(qr, R.id.amt, "50");
        qr.findViewById(R.id.buy).performClick();
        assertEquals("Minimum Deposit : 100", amount.getError().toString());
        type(qr, R.id.amt, "5001");
        qr.findViewById(R.id.buy).performClick();
        assertEquals("Maximum QR Add : 5000", amount.getError().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.part2).getVisibility());
        assertNull(shadowOf((WebView) qr.findViewById(R.id.qrpage)).getLastLoadedUrl());
    }

    @Test
    public void successScreenGoesHomeAfterFiveSecondsOrOnBack() {
        // the system gives the shown screen the window focus
        Screen_Success success = Robolectric.buildActivity(Screen_Success.class).setup().windowFocusChanged(true).get();
        // Window focus is given first, as the comment above says. The five-second wait is measured
        // from this state.
        assertEquals("Success !\nPoints Added Succesfully To Your Wallet\n", texts(success.getWindow().getDecorView()));
        // At 4900 ms nothing has been started yet. The further 100 ms reaches 5000 ms, and Home
        // opens.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        home();

        // A back press on a freshly built Success screen goes to Home without waiting for the
        // delay.
        Robolectric.buildActivity(Screen_Success.class).setup().get().onBackPressed();
        home();
    }
}
