/*
 * Unlocks the app for a signed-in user, either with biometrics or by typing the MPIN, and both
 * paths lead to Home. onCreate first asks BiometricManager whether biometric authentication can be
 * used. Only when the answer is success is the touch-id button made visible and clicked at once,
 * which opens the prompt without any user action. A typed MPIN is compared with the value stored
 * under "mpin". Logout clears the stored preferences and restarts the app at Acc_Splash.
 */
package com.brilavo.Account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.util.concurrent.Executor;

public class Acc_MPIN_Auth extends MainActivity {

    /**
     * Set only in the BIOMETRIC_SUCCESS case; every other result, including codes the switch does
     * not list, leaves the touch-id button hidden and the prompt unopened.
     */
    boolean fingerprint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_mpinauth);

        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                fingerprint = true;
                log("BIOMETRIC AVAILABLE");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                log("BIOMETRIC HW NOT AVAILABLE");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                log("BIOMETRIC NOT ENROLLED");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                log("BIOMETRIC NOT AVAILABLE");
                break;
        }

        Executor executor = ContextCompat.getMainExecutor(this);
        // The callbacks run on the main executor, so the success handler can show a toast and
        // start an activity directly. Errors and failed attempts only call super, which leaves the
        // user on this screen to retry or type the MPIN.
        BiometricPrompt biometricPrompt = new BiometricPrompt(Acc_MPIN_Auth.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                sendToast("Authentication Succesfull");
                startActivityFade(Home.class);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // The BiometricPrompt builder requires negative button text when device credentials are
        // not allowed, and build throws without it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock " + getString(R.string.app_name))
                .setDescription("Touch your fingerprint sensor to open app")
                .setNegativeButtonText("Cancel")
                .build();

        findViewById(R.id.forgot).setOnClickListener(v -> {
            startActivityFade(Acc_MPIN_Reset.class);
        });
        findViewById(R.id.logout).setOnClickListener(v -> {
            // Clearing and applying removes every key held in the preferences behind mEditor,
            // including the stored mpin, before the task is finished and the splash screen opens.
            mEditor.clear();
            mEditor.apply();
            finishAffinity();
            startActivityFade(Acc_Splash.class);
        });
        findViewById(R.id.touchid).setOnClickListener(v -> {
            biometricPrompt.authenticate(promptInfo);
        });

        // This runs after the touchid listener is attached, so performClick reaches that listener
        // and shows the prompt immediately.
        if (fingerprint) {
            findViewById(R.id.touchid).setVisibility(View.VISIBLE);
            findViewById(R.id.touchid).performClick();
        }

        findViewById(R.id.login).setOnClickListener(v -> {
            try {
                // The check is an exact string comparison with the stored MPIN; on a mismatch the
                // user stays here with an error on the field.
                if (edt(R.id.col1).getText().toString().equals(getShared("mpin"))) {
                    sendToast("Authentication Succesfull");
                    startActivityFade(Home.class);
                } else {
                    edt(R.id.col1).requestFocus();
                    edt(R.id.col1).setError("Incorrect MPIN");
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        });
    }

}
