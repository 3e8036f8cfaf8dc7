/*
 * Robolectric tests that drive the MPIN screens through AppHost against a live back end:
 * fingerprint and MPIN unlock, logout, changing the MPIN from settings, and resetting it by OTP.
 * Each step follows the intent the app starts with next() or assertStarted. Results are read from
 * field errors, toasts, visibility and the values MainActivity stores. loggedInAtMpin gives every
 * test the same start: the seeded phone and password, then through the splash to the unlock
 * screen.
 */
package com.brilavo.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricManager;

import com.brilavo.AppHost;
import com.brilavo.Home;
import com.brilavo.Info.Info_Settings;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** Job 5 (create / change MPIN), job 6 (unlock with MPIN or fingerprint) and job 7 (reset MPIN by OTP). */
@RunWith(RobolectricTestRunner.class)
public class MpinTest extends AppHost {

    /**
     * A fresh launch with nothing stored is routed by the splash to login.
     */
    private Acc_MPIN_Auth loggedInAtMpin() {
        return loggedInAtMpin(launch(Acc_Login.class));
    }

    /**
     * Login hands back to the splash, which then routes the now stored user to MPIN unlock. Both
     * hops must come in this order, or next() fails its class check.
     */
    private Acc_MPIN_Auth loggedInAtMpin(Acc_Login login) {
        type(login, R.id.col1, "9000000001");
        type(login, R.id.col2, "secret1");
        login.findViewById(R.id.login).performClick();
        next(Acc_Splash.class);
        return next(Acc_MPIN_Auth.class);
    }

    /**
     * Consumes the next started intent, so a second call checks the one after it. It fails with a
     * NullPointerException if nothing was started.
     */
    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockWithTheFingerprintSensorRobolectricReports() {
        Acc_MPIN_Auth auth = loggedInAtMpin();
        // The fingerprint button and prompt depend on the manager reporting success, so the test
        // first pins that the environment offers a sensor.
        assertEquals(BiometricManager.BIOMETRIC_SUCCESS, BiometricManager.from(auth).canAuthenticate());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.touchid).getVisibility());
        // The prompt opens after the screen starts, not during setup, hence the wait.
        assertTrue("prompt shown", await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertEquals("Unlock Brilavo", String.valueOf(ShadowBiometricPrompt.getCurrentPrompt().getTitle()));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // peek leaves the intent queued, so assertStarted can still consume and check it.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertStarted(Home.class);
    }

    @Test
    public void mpinUnlockRefusesAWrongMpinAndLogoutForgetsTheUser() {
        Acc_MPIN_Auth auth = loggedInAtMpin();
        // 4321 is refused, while 1234, the seeded user's MPIN that signIn() also types, is
        // accepted below.
        type(auth, R.id.col1, "4321");
        auth.findViewById(R.id.login).performClick();
        assertEquals("Incorrect MPIN", String.valueOf(((EditText) auth.findViewById(R.id.col1)).getError()));
        assertNull(shadowOf(app).getNextStartedActivity());
        type(auth, R.id.col1, "1234");
        auth.findViewById(R.id.login).performClick();
        assertStarted(Home.class);

        // A relaunch with the user still stored routes straight back to MPIN unlock, where logout
        // is tested.
        auth = launch(Acc_MPIN_Auth.class);
        auth.findViewById(R.id.logout).performClick();
        assertEquals("", MainActivity.getShared("userID"));
        // back at the splash, which stores the back end's address again: logging in works
        next(Acc_Splash.class);
        loggedInAtMpin(next(Acc_Login.class));
    }

    @Test
    public void changeMpinFromSettings() {
        signIn();
        open(Info_Settings.class).findViewById(R.id.changempin).performClick();
        Acc_MPIN_Change change = next(Acc_MPIN_Change.class);
        assertEquals("Change MPIN", ((TextView) change.findViewById(R.id.changempin)).getText().toString());
        // The current password goes in col1, and the new four-digit MPIN in col2 and col3.
        type(change, R.id.col1, "secret1");
        type(change, R.id.col2, "5555");
        type(change, R.id.col3, "5555");
        change.findViewById(R.id.register).performClick();
        next(Info_Settings.class);
        assertEquals("Success, MPIN Changed", ShadowToast.getTextOfLatestToast());
        // The relaunch makes the splash fetch the user again, so the stored mpin shows what the
        // back end now holds.
        launch(Acc_MPIN_Auth.class);
        assertEquals("the stand-in keeps the new MPIN", "5555", MainActivity.getShared("mpin"));
    }

    @Test
    public void mpinChangeChecksStopTheRequest() {
        signIn();
        Acc_MPIN_Change change = open(Acc_MPIN_Change.class);
        // Each row breaks one rule: empty password, wrong password, three-digit MPIN, mismatched
        // confirmation. Row i's message is expected on fields[i].
        String[][] cases = {{"", "5555", "5555"}, {"secret2", "5555", "5555"}, {"secret1", "555", "555"},
                {"secret1", "5555", "5556"}};
        String[] errors = {"Please Enter Your Password", "Incorrect Password", "Please Enter Valid MPIN", "MPIN Do Not Match"};
        int[] fields = {R.id.col1, R.id.col1, R.id.col2, R.id.col3};
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < cases.length; i++) {
            type(change, R.id.col1, cases[i][0]);
            type(change, R.id.col2, cases[i][1]);
            type(change, R.id.col3, cases[i][2]);
            change.findViewById(R.id.register).performClick();
            assertEquals(errors[i], String.valueOf(((EditText) change.findViewById(fields[i])).getError()));
            ((EditText) change.findViewById(fields[i])).setError(null);
        }
        // The toast count taken before the loop must not change, so no failed check reached a
        // request that toasts its outcome.
        assertEquals("no request while a check fails", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void forgotMpinResetsItByOtp() {
        // The reset screen asks for an OTP by itself on opening. The test only waits for the back
        // end to have issued one.
        loggedInAtMpin().findViewById(R.id.forgot).performClick();
        Acc_MPIN_Reset reset = next(Acc_MPIN_Reset.class);
        assertTrue(await(() -> backend.lastOtp("9000000001") != null));
        String otp = backend.lastOtp("9000000001");
        // Picks a six-digit code certain to differ from the sent one: 222222 when the OTP happens
        // to be 111111, otherwise 111111.
        type(reset, R.id.otp, otp.equals("111111") ? "222222" : "111111");
        reset.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reset.findViewById(R.id.resetpart).getVisibility());

        type(reset, R.id.otp, otp);
        reset.findViewById(R.id.verify).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.resetpart).getVisibility());
        type(reset, R.id.col2, "4321");
        type(reset, R.id.col3, "4321");
        // After the reset the app goes back through the splash to MPIN unlock, where only the new
        // 4321 must open Home.
        reset.findViewById(R.id.register).performClick();
        next(Acc_Splash.class);
        Acc_MPIN_Auth auth = next(Acc_MPIN_Auth.class);
        type(auth, R.id.col1, "4321");
        auth.findViewById(R.id.login).performClick();
        assertStarted(Home.class);
    }

    @Test
    public void anUnreachableBackEndIsReportedNotResent() {
        signIn();
        Acc_MPIN_Reset reset = open(Acc_MPIN_Reset.class);
        assertTrue(await(() -> backend.lastOtp("9000000001") != null));
        type(reset, R.id.otp, backend.lastOtp("9000000001"));
        reset.findViewById(R.id.verify).performClick();
        fillChange(reset, null, "4321");
        Acc_MPIN_Change change = open(Acc_MPIN_Change.class);
        fillChange(change, "secret1", "5555");
        backend.stop();
        reset.findViewById(R.id.register).performClick();
        toastIs("Please try again");
        change.findViewById(R.id.register).performClick();
        toastIs("Please try again");
    }
}
