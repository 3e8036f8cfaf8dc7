/*
 * Robolectric tests for the password flows: resetting it by OTP from the login screen, and
 * changing it from settings. They check that each form's rules stop the request before it is sent.
 * A password with reserved characters must work for the change, a later login and the MPIN change,
 * which checks the password. A reset is tested while another user is signed in, and both forms are
 * tested with an unreachable back end.
 */
package com.brilavo.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.brilavo.AppHost;
import com.brilavo.Info.Info_Settings;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8 (reset the password by OTP) and job 9 (change the password). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppHost {

    private static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Reads the error, then clears it so a later check on the same field cannot see stale text.
     * String.valueOf turns a missing error into the text "null", so an absent error fails the
     * comparison.
     */
    private static String error(android.app.Activity screen, int id) {
        EditText field = screen.findViewById(id);
        String error = String.valueOf(field.getError());
        field.setError(null);
        return error;
    }

    @Test
    public void forgotPasswordResetsItByOtp() {
        click(launch(Acc_Login.class), R.id.forgot);
        Acc_PassReset reset = next(Acc_PassReset.class);
        // Nine digits are refused with a toast, before any OTP is requested.
        type(reset, R.id.number, "900000000");
        click(reset, R.id.sendotp);
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.number, "9000000001");
        click(reset, R.id.sendotp);
        // The back end records the OTP it issued, so the test reads the real code instead of
        // intercepting a message.
        assertTrue(await(() -> backend.lastOtp("9000000001") != null));
        String otp = backend.lastOtp("9000000001");
        type(reset, R.id.otp, otp.equals("111111") ? "222222" : "111111");
        click(reset, R.id.verify);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reset.findViewById(R.id.resetpart).getVisibility());
        type(reset, R.id.otp, otp);
        click(reset, R.id.verify);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.resetpart).getVisibility());

        // A confirmation that differs puts its message on col3.
        type(reset, R.id.col2, "secret9");
        type(reset, R.id.col3, "secret8");
        click(reset, R.id.register);
        assertEquals("Password Do Not Match", error(reset, R.id.col3));
        // col3 still holds secret8 here, yet the message lands on col2: a five-character password
        // is refused first.
        type(reset, R.id.col2, "secre");
        click(reset, R.id.register);
        assertEquals("Please Enter Valid Password", error(reset, R.id.col2));

        type(reset, R.id.col2, "secret9");
        type(reset, R.id.col3, "secret9");
        click(reset, R.id.register);
        // A successful reset lands on login, where the new password must lead through the splash
        // to MPIN unlock.
        Acc_Login login = next(Acc_Login.class);
        type(login, R.id.col1, "9000000001");
        type(login, R.id.col2, "secret9");
        click(login, R.id.login);
        next(Acc_Splash.class);
        next(Acc_MPIN_Auth.class);
    }

    @Test
    public void changePasswordFromSettings() {
        signIn();
        click(open(Info_Settings.class), R.id.changepassword);
        Acc_PassChange change = next(Acc_PassChange.class);
        type(change, R.id.col1, "secret1");
        type(change, R.id.col2, "secret9");
        type(change, R.id.col3, "secret9");
        click(change, R.id.register);
        next(Info_Settings.class);
        assertEquals("Success, Password Changed", ShadowToast.getTextOfLatestToast());
        // the splash logs in again with the stored password: the stand-in must hold the new one
        launch(Acc_MPIN_Auth.class);
    }

    @Test
    public void passwordChangeChecksStopTheRequest() {
        signIn();
        Acc_PassChange change = open(Acc_PassChange.class);
        // Rows: empty old password, wrong old password, five-character new password, mismatched
        // confirmation. Each message is expected on fields[i].
        String[][] cases = {{"", "secret9", "secret9"}, {"secret2", "secret9", "secret9"}, {"secret1", "secre", "secre"},
                {"secret1", "secret9", "secret8"}};
        // The wording differs from the reset form, which says "Password Do Not Match".
        String[] errors = {"Please Enter Old Password", "Incorrect Old Password", "Please Enter Valid Password",
                "Passwords Do Not Match"};
        int[] fields = {R.id.col1, R.id.col1, R.id.col2, R.id.col3};
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < cases.length; i++) {
            type(change, R.id.col1, cases[i][0]);
            type(change, R.id.col2, cases[i][1]);
            type(change, R.id.col3, cases[i][2]);
            click(change, R.id.register);
            assertEquals(errors[i], error(change, fields[i]));
        }
        assertEquals("no request while a check fails", toasts, ShadowToast.shownToastCount());
    }

    /** Reaches the reset form for phone by its OTP. */
    private Acc_PassReset resetFormFor(String phone) {
        Acc_PassReset reset = open(Acc_PassReset.class);
        type(reset, R.id.number, phone);
        click(reset, R.id.sendotp);
        assertTrue(await(() -> backend.lastOtp(phone) != null));
        type(reset, R.id.otp, backend.lastOtp(phone));
        click(reset, R.id.verify);
        return reset;
    }

    @Test
    public void resetOnADeviceWhereAnotherUserIsSignedIn() {
        signIn();
        // signIn() left 9000000001 stored on the device, and the reset targets 9000000002's
        // account instead.
        Acc_PassReset reset = resetFormFor("9000000002");
        // The & must reach the back end intact, or the query string would split there.
        fillChange(reset, null, "secret&9");
        click(reset, R.id.register);
        next(Acc_Login.class);
        assertEquals("Success, Password Changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordWithReservedCharactersChangesLogsInAndChangesTheMpin() {
        signIn();
        Acc_PassChange change = open(Acc_PassChange.class);
        fillChange(change, "secret1", "se&cret #9");
        click(change, R.id.register);
        next(Info_Settings.class);

        // Clearing the app's preferences forgets the signed-in user, so the launch routes to login
        // and the new password is typed there.
        app.getSharedPreferences("label", Context.MODE_PRIVATE).edit().clear().commit();
        Acc_Login login = launch(Acc_Login.class);
        type(login, R.id.col1, "9000000001");
        type(login, R.id.col2, "se&cret #9");
        click(login, R.id.login);
        next(Acc_Splash.class);
        next(Acc_MPIN_Auth.class);
        // The stored password keeps &, space and # exactly, and the MPIN change below is checked
        // against it.
        assertEquals("se&cret #9", MainActivity.getShared("password"));

        Acc_MPIN_Change mpin = open(Acc_MPIN_Change.class);
        fillChange(mpin, "se&cret #9", "5555");
        click(mpin, R.id.register);
        next(Info_Settings.class);
        assertEquals("Success, MPIN Changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableBackEndIsReportedNotResent() {
        // Both forms are readied while the back end answers, and only then is it stopped. Each
        // submit must then show the retry toast.
        signIn();
        Acc_PassReset reset = resetFormFor("9000000001");
        fillChange(reset, null, "secret9");
        Acc_PassChange change = open(Acc_PassChange.class);
        fillChange(change, "secret1", "secret9");
        backend.stop();
        click(reset, R.id.register);
        toastIs("Please try again");
        click(change, R.id.register);
        toastIs("Please try again");
    }
}
