/*
 * Robolectric tests for the splash's routing and for the login screen. A fresh install must reach
 * login with the terms page stored. A stored user with only a name and password must reach MPIN
 * unlock with the MPIN fetched. A login stores the user and returns to the splash. Login shows
 * field errors and the back end's message, and an unreachable back end at start still lands on
 * login.
 */
package com.brilavo.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.brilavo.AppHost;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1 (splash routing) and job 3 (log in). */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest extends AppHost {

    @Test
    public void freshInstallRoutesToLogin() {
        launch(Acc_Login.class);
        // The splash saves the terms page text under this key, even before anyone logs in.
        assertEquals("Terms & Conditions page stored", true, MainActivity.getShared("Terms & Conditions").contains("Terms"));
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);
        assertNotEquals(app.getColor(R.color.colorPrimary), logo.getPixel(24, 24));
    }

    @Test
    public void storedVerifiedUserWithMpinRoutesToMpinUnlock() {
        app.getSharedPreferences("label", Context.MODE_PRIVATE).edit()
                .putString("Username", "demo1").putString("password", "secret1").commit();
        launch(Acc_MPIN_Auth.class);
        assertEquals("1234", MainActivity.getShared("mpin"));
    }

    @Test
    public void loginStoresTheUserAndReturnsToSplash() {
        Acc_Login login = launch(Acc_Login.class);
        type(login, R.id.col1, "9000000001");
        type(login, R.id.col2, "secret1");
        login.findViewById(R.id.login).performClick();
        next(Acc_Splash.class);
        // Login stores id, name and phone, which the splash then uses to route.
        assertEquals("1", MainActivity.getShared("userID"));
        assertEquals("demo1", MainActivity.getShared("Username"));
        assertEquals("9000000001", MainActivity.getShared("Number"));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheBackEndsMessage() {
        Acc_Login login = launch(Acc_Login.class);
        EditText phone = login.findViewById(R.id.col1);
        login.findViewById(R.id.login).performClick();
        assertEquals("Please Enter Phone", phone.getError().toString());

        phone.setText("9000000001");
        type(login, R.id.col2, "wrong");
        login.findViewById(R.id.login).performClick();
        // "Logging In..." is shown first, so the test waits for it to be replaced by the answer.
        assertTrue(await(() -> !"Logging In...".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Invalid Phone Number or Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableBackEndAtStartRoutesToLoginWithAMessage() {
        // Stopped before launch, so the splash's first request fails and it must still route to
        // login.
        backend.stop();
        launch(Acc_Login.class);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }
}
