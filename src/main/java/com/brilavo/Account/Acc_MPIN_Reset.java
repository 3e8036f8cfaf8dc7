/*
 * Lets a user set a new MPIN after entering a one-time code sent to the stored phone number.
 * onCreate starts a one-second ticker and calls sendOTP at once. sendOTP makes a six-digit code,
 * stores it under "OTP" and asks SendOTP.php to deliver it. verifyCode compares the typed code
 * with the stored one and swaps the verify section for the reset section. The register button then
 * validates the new MPIN, and Volley_ChangeMPIN submits it, saving it locally and going to
 * Acc_Splash on success. Resend reopens this activity, which sends a fresh code.
 */
package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_MPIN_Reset extends MainActivity {

    String newMpin = "";
    String confirmMpin = "";
    /**
     * Seconds left before a resend is allowed; the ticker lowers it, and the resend listener acts
     * only when it is exactly zero.
     */
    int timeout = 60;
    /**
     * Set by sendOTP; until then the ticker keeps rescheduling itself but changes nothing.
     */
    boolean sentotp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_mpinreset);

        // Counts the resend timer down once per second after an OTP was sent
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The next tick is posted before any work and only while the activity is alive, so
                // the loop stops once the activity is destroyed. For example, after sendOTP sets
                // 60 the label shows 59, 58 and so on, and reads "Resend OTP" from the tick after
                // it reaches 0.
                if (!isDestroyed()) handler.postDelayed(this, 1000);
                if (sentotp) {
                    if (timeout > 0) {
                        timeout--;
                        tv(R.id.resend).setText(timeout + "");
                    } else {
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                    }
                }
            }
        }, 1000);

        EditText p = findViewById(R.id.col2);
        EditText cp = findViewById(R.id.col3);

        //ACTION
        findViewById(R.id.register).setOnClickListener(v -> {
            try {
                newMpin = p.getText().toString();
                confirmMpin = cp.getText().toString();
                // At least four characters are required, the same rule as in Acc_MPIN_Change.
                if (newMpin.length() <= 3) {
                    p.setError("Please Enter Valid MPIN");
                    p.requestFocus();
                } else if (!confirmMpin.equals(newMpin)) {
                    cp.setError("MPIN Do Not Match");
                    cp.requestFocus();
                } else {
                    sendToast("Resetting MPIN");
                    Volley_ChangeMPIN();
                }
            } catch (Exception e) {
                log("ERROR", e.toString());
            }
        });
        findViewById(R.id.verify).setOnClickListener(v -> {
            verifyCode(edt(R.id.otp).getText().toString());
        });

        tv(R.id.resend).setOnClickListener(v -> {
            if (timeout == 0) {
                sendToast("Resending OTP...");
                // Resend starts a new instance of this activity, whose onCreate calls sendOTP
                // again and so resets the timer and the stored code.
                startActivityFade(Acc_MPIN_Reset.class);
            }
        });

        sendOTP();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Finish();
            }
        });
    }

    void sendOTP() {
        try {
            sendToast("Sending OTP...");
            timeout = 60;
            sentotp = true;
            // nextInt(999999) yields 0 to 999998, and %06d pads the result to six digits, so 42
            // becomes "000042". The code is stored because verifyCode checks against the stored
            // copy.
            String OTP = String.format("%06d", new SecureRandom().nextInt(999999));
            putShared("OTP", OTP);
            String url = getShared(HOST) + "SendOTP.php?a=" + getShared("Number") + "&b=" + OTP;
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            tv(R.id.changempin).setText("OTP Sent Succesfully");
                            sendToast("OTP Sent Succesfully");
                        } catch (Exception e) {
                        }

                    },
                    error -> sendToast("Please try again"));
            mRequestQueue.add(postRequest);
        } catch (Exception e) {
        }
    }

    void verifyCode(String code) {
        // A match is required before the reset section appears; a wrong code keeps the verify
        // section, and this method keeps no count of attempts.
        if (getShared("OTP").equals(code)) {
            sendToast("Verified");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.resetpart).setVisibility(View.VISIBLE);
            tv(R.id.changempin).setText("Verified ! Create New MPIN");
        } else {
            sendToast("Invalid OTP");
        }
    }

    void Volley_ChangeMPIN() {
        // The stored password fills the b slot, where Acc_MPIN_Change sends the password the user
        // typed, so both screens call the same changeMPIN.php request shape.
        String url = getShared(HOST) + "changeMPIN.php?a=" + Uri.encode(getShared("userID"))
                + "&b=" + Uri.encode(getShared("password")) + "&c=" + Uri.encode(newMpin) + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject finalResult = new JSONObject(tokener);
                        if (finalResult.get("status").toString().equals("true")) {
                            // On success the new MPIN is saved and the app restarts from
                            // Acc_Splash rather than returning to an earlier screen.
                            mEditor.putString("mpin", newMpin).apply();
                            sendToast("MPIN Reset Succesfull");
                            startActivityFade(Acc_Splash.class);
                        } else {
                            sendToast(finalResult.get("status").toString());
                        }
                    } catch (Exception e) {
                        log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }

                },
                error -> sendToast("Please try again"));
        mRequestQueue.add(postRequest);
    }
}
