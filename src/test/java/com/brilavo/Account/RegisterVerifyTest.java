/*
 * Robolectric tests for registering and for verifying a phone by OTP. Registering covers the links
 * to the terms and privacy pages, every field check, the consent checkbox and a phone that is
 * already taken. newUserAtPhoneCheck creates an account, logs in and follows the splash to the
 * phone check. sentOtp waits until the back end has issued a code and the app has shown its
 * success toast. The verify tests drive the countdown with looper time and expect a resend to
 * issue a new code. They also expect another user's number to be refused at verify, sending the
 * screen back to its send part.
 */
package com.brilavo.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilavo.AppHost;
import com.brilavo.Info.Info_Privacy;
import com.brilavo.Info.Info_Terms;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Job 2 (register, with the terms and privacy pages) and job 4 (verify the phone by OTP). */
@RunWith(RobolectricTestRunner.class)
public class RegisterVerifyTest extends AppHost {

    /**
     * The register link on login is the only way in that a user has.
     */
    private Acc_Register registerScreen() {
        launch(Acc_Login.class).findViewById(R.id.register).performClick();
        return next(Acc_Register.class);
    }

    /**
     * Types values into the fields in order. Fewer than six values leave the later fields as they
     * were, and more than six run past ids.
     */
    private static void fill(Acc_Register reg, String... values) {
        int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col44, R.id.col5};
        for (int i = 0; i < values.length; i++) {
            type(reg, ids[i], values[i]);
        }
    }

    /** A new user registers with phone, logs in and lands on the phone check. */
    private Acc_VerifyPhone newUserAtPhoneCheck(String phone) {
        Acc_Register reg = registerScreen();
        // The sixth field is filled here, while registerReadsTheTermsAndCreatesTheAccount shows
        // that empty is accepted too.
        fill(reg, "neo", phone, "secret7", "secret7", "4321", "9000000001");
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        reg.findViewById(R.id.register).performClick();
        Acc_Login login = next(Acc_Login.class);
        type(login, R.id.col1, phone);
        type(login, R.id.col2, "secret7");
        login.findViewById(R.id.login).performClick();
        next(Acc_Splash.class);
        return next(Acc_VerifyPhone.class);
    }

    private String sentOtp(String phone) {
        // Waiting for the toast as well means the screen has handled the answer before the code is
        // typed.
        assertTrue("no OTP sent to " + phone, await(() -> backend.lastOtp(phone) != null
                && "OTP Sent Succesfully".equals(ShadowToast.getTextOfLatestToast())));
        return backend.lastOtp(phone);
    }

    @Test
    public void registerReadsTheTermsAndCreatesTheAccount() {
        Acc_Register reg = registerScreen();
        // The register screen stays usable after each link, because next() builds the started page
        // as a separate activity.
        reg.findViewById(R.id.cnt2).performClick();
        assertTrue(texts(next(Info_Terms.class).getWindow().getDecorView()).contains("Stand-in terms and conditions."));
        reg.findViewById(R.id.cnt4).performClick();
        assertTrue(texts(next(Info_Privacy.class).getWindow().getDecorView()).contains("Stand-in privacy policy."));

        fill(reg, "neo", "9000000077", "secret7", "secret7", "4321", "");
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        reg.findViewById(R.id.register).performClick();
        next(Acc_Login.class);
        assertEquals("Account Created Succesfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachFieldCheckStopsTheRequestAndATakenPhoneIsRefused() {
        Acc_Register reg = registerScreen();
        // Rows: empty name, nine-digit phone, five-character password, mismatched confirmation,
        // three-digit MPIN.
        String[][] cases = {
                {"", "9000000077", "secret7", "secret7", "4321"},
                {"neo", "900000007", "secret7", "secret7", "4321"},
                {"neo", "9000000077", "secre", "secre", "4321"},
                {"neo", "9000000077", "secret7", "secret8", "4321"},
                {"neo", "9000000077", "secret7", "secret7", "432"}};
        String[] errors = {"Please Enter Username", "Please Enter Valid Phone Number", "Please Enter Strong Password",
                "Passwords Do Not Match", "Please Create 4 Digit MPIN"};
        int[] fields = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col44};
        for (int i = 0; i < cases.length; i++) {
            // Each row overwrites the first five fields, so one bad value at a time reaches the
            // check.
            fill(reg, cases[i]);
            reg.findViewById(R.id.register).performClick();
            assertEquals(errors[i], String.valueOf(((EditText) reg.findViewById(fields[i])).getError()));
            ((EditText) reg.findViewById(fields[i])).setError(null);
        }
        // All fields are valid but the checkbox is not ticked, so the consent toast appears.
        fill(reg, "neo", "9000000077", "secret7", "secret7", "4321");
        reg.findViewById(R.id.register).performClick();
        assertEquals("Terms & Privacy Policy should be accepted", ShadowToast.getTextOfLatestToast());
        // That toast is the only one so far, so none of the failed checks sent anything.
        assertEquals("no request before the checks pass", 1, ShadowToast.shownToastCount());

        // With two values, fields three to five keep the valid entries from above. 9000000002 is
        // already registered at the back end.
        fill(reg, "neo", "9000000002");
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        reg.findViewById(R.id.register).performClick();
        assertTrue(await(() -> "Phone number already registered".equals(ShadowToast.getTextOfLatestToast())));
        // A refused registration must start no activity, including login.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void verifyPhoneByOtpWithCountdownAndResend() {
        Acc_VerifyPhone vp = newUserAtPhoneCheck("9000000077");
        // The phone check is prefilled with the number used to log in.
        assertEquals("9000000077", ((EditText) vp.findViewById(R.id.col0)).getText().toString());
        vp.findViewById(R.id.sendotp).performClick();
        String first = sentOtp("9000000077");
        // One second in, the countdown is shown and resend is hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, vp.findViewById(R.id.countdown).getVisibility());
        assertEquals(View.GONE, vp.findViewById(R.id.resend).getVisibility());

        // After 60 more seconds of looper time, resend is offered.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, vp.findViewById(R.id.resend).getVisibility());
        vp.findViewById(R.id.resend).performClick();
        // A resend must issue a different code, and only the latest one is typed.
        assertTrue(await(() -> !first.equals(backend.lastOtp("9000000077"))));
        type(vp, R.id.col1, backend.lastOtp("9000000077"));
        vp.findViewById(R.id.verify).performClick();
        next(Acc_Splash.class);
        next(Acc_MPIN_Auth.class);
    }

    @Test
    public void wrongOtpAndAnotherUsersNumberAreRefusedThenTheOwnNumberVerifies() {
        Acc_VerifyPhone vp = newUserAtPhoneCheck("9000000077");
        // Another user's number can receive an OTP; it is refused only when verified.
        type(vp, R.id.col0, "9000000002");
        vp.findViewById(R.id.sendotp).performClick();
        String otp = sentOtp("9000000002");
        type(vp, R.id.col1, otp.equals("111111") ? "222222" : "111111");
        vp.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        type(vp, R.id.col1, otp);
        vp.findViewById(R.id.verify).performClick();
        assertTrue(await(() -> "Number exists, Please enter another number".equals(ShadowToast.getTextOfLatestToast())));
        // After that refusal the screen returns to its send part with verify hidden.
        assertEquals(View.VISIBLE, vp.findViewById(R.id.sendpart).getVisibility());
        assertEquals(View.GONE, vp.findViewById(R.id.verifypart).getVisibility());
        // Two more seconds pass with no activity started, so the refusal does not move on.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        type(vp, R.id.col0, "9000000077");
        vp.findViewById(R.id.sendotp).performClick();
        type(vp, R.id.col1, sentOtp("9000000077"));
        vp.findViewById(R.id.verify).performClick();
        next(Acc_Splash.class);
    }
}
