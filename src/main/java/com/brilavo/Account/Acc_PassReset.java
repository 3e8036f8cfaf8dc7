/*
 * Resets a forgotten password using a one-time code sent to a phone number the user types. The
 * send button accepts only a ten-character number. sendOTP then makes a six-digit code, stores it
 * under "OTP", swaps the send section for the verify section and asks SendOTP.php to deliver the
 * code; a network error swaps the sections back. verifyCode compares the typed code with the
 * stored one and reveals the reset section, whose button validates the new password and calls
 * Volley_ChangePassword. On a "true" status the new password is stored and the user returns to
 * Acc_Login, which is also where back leads.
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

public class Acc_PassReset extends MainActivity {

    String newPassword = "";
    String confirmPassword = "";
    /**
     * Seconds until a resend is allowed; sendOTP sets this to 60 and the ticker counts it down to
     * 0.
     */
    int timeout = 60;
    boolean sentotp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_passreset);

        // Counts the resend timer down once per second after an OTP was sent
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The next tick is posted before any work and only while the activity lives, so
                // the ticker ends with the activity; it changes nothing until sentotp is set.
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
                newPassword = p.getText().toString();
                confirmPassword = cp.getText().toString();
                // Six characters is the minimum, the same as in Acc_PassChange: five is rejected
                // and six is accepted.
                if (newPassword.length() <= 5) {
                    p.setError("Please Enter Valid Password");
                    p.requestFocus();
                } else if (!confirmPassword.equals(newPassword)) {
                    cp.setError("Password Do Not Match");
                    cp.requestFocus();
                } else {
                    sendToast("Resetting Password");
                    Volley_ChangePassword();
                }

            } catch (Exception e) {
                log("ERROR", e.toString());
            }
        });
        findViewById(R.id.sendotp).setOnClickListener(v -> {
            // Only the length of the typed number is checked, so any ten characters reach sendOTP.
            if (edt(R.id.number).getText().toString().length() == 10) {
                findViewById(R.id.sendpart).setVisibility(View.GONE);
                tv(R.id.changempin).setText("Sending OTP...");
                sendOTP();
            } else {
                sendToast("Invalid Number");
            }
        });
        findViewById(R.id.verify).setOnClickListener(v -> {
            verifyCode(edt(R.id.otp).getText().toString());
        });

        tv(R.id.resend).setOnClickListener(v -> {
            if (timeout == 0) {
                // The timer is raised from 0 to 60 even when the number then fails the length
                // check and sendOTP is not reached, so the resend link stays locked until the
                // countdown ends again.
                timeout = timeout + 60;
                sendToast("Resending OTP...");
                // Resend reuses the send button's listener, so the number field is read again and
                // checked afresh.
                findViewById(R.id.sendotp).performClick();
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivityFade(Acc_Login.class);
            }
        });
    }

    void sendOTP() {
        try {
            sendToast("Sending OTP...");
            timeout = 60;
            sentotp = true;
            findViewById(R.id.sendpart).setVisibility(View.GONE);
            findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
            // nextInt(999999) gives 0 to 999998, and %06d pads the result, so 7 becomes "000007".
            // The stored copy is what verifyCode checks against.
            String OTP = String.format("%06d", new SecureRandom().nextInt(999999));
            putShared("OTP", OTP);
            // The number comes from the text box and is Uri-encoded, so the code goes to whatever
            // number was typed, not to a stored one.
            String url = getShared(HOST) + "SendOTP.php?a=" + Uri.encode(edt(R.id.number).getText().toString()) + "&b=" + OTP;
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            tv(R.id.changempin).setText("OTP Sent Succesfully");
                            sendToast("OTP Sent Succesfully");
                        } catch (Exception e) {
                        }

                    },
                    error -> {
                        // On a network error the send section is shown again so the user can
                        // correct the number and retry; timeout and sentotp stay as sendOTP set
                        // them.
                        sendToast("Please try again");
                        findViewById(R.id.verifypart).setVisibility(View.GONE);
                        findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                    });
            mRequestQueue.add(postRequest);
        } catch (Exception e) {
        }
    }

    void verifyCode(String code) {
        // A match is required before the reset section appears; a wrong code keeps the verify
        // section visible.
        if (getShared("OTP").equals(code)) {
            sendToast("Verified");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.resetpart).setVisibility(View.VISIBLE);
            tv(R.id.changempin).setText("Verified ! Create New Password");
        } else {
            sendToast("Invalid OTP");
        }
    }

    void Volley_ChangePassword() {
        // b is left empty because no old password is entered on this screen; the typed number
        // identifies the account, and a_p carries the locally stored password.
        String url = getShared(HOST) + "changePassword.php?a=" + Uri.encode(edt(R.id.number).getText().toString()) + "&b=&c=" + Uri.encode(newPassword) + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject finalResult = new JSONObject(tokener);
                        if (finalResult.get("status").toString().equals("true")) {
                            mEditor.putString("password", newPassword).apply();
                            sendToast("Success, Password Changed");
                            startActivityFade(Acc_Login.class);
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
