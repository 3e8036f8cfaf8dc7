/*
 * Changes the account password for a signed-in user. The register button checks the old password
 * against the stored one and validates the new pair. Volley_ChangePassword then sends the stored
 * phone number and the old and new passwords to changePassword.php. A status of "true" overwrites
 * the stored password and returns to Info_Settings, while any other status is shown as a toast.
 * The back button also goes to Info_Settings.
 */
package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.Info.Info_Settings;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_PassChange extends MainActivity {

    /**
     * These are filled from the three text boxes on each click; Volley_ChangePassword and its
     * response handler read them later.
     */
    String oldPassword = "";
    String newPassword = "";
    String confirmPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_passchange);

        EditText u = findViewById(R.id.col1);
        EditText p = findViewById(R.id.col2);
        EditText cp = findViewById(R.id.col3);

        //ACTION
        findViewById(R.id.register).setOnClickListener(v -> {
            try {
                oldPassword = u.getText().toString();
                newPassword = p.getText().toString();
                confirmPassword = cp.getText().toString();
                if (oldPassword.isEmpty()) {
                    u.setError("Please Enter Old Password");
                    u.requestFocus();
                } else if (!oldPassword.equals(getShared("password", "0"))) {
                    u.setError("Incorrect Old Password");
                    u.requestFocus();
                } else if (newPassword.length() <= 5) {
                    p.setError("Please Enter Valid Password");
                    p.requestFocus();
                } else if (!confirmPassword.equals(newPassword)) {
                    cp.setError("Passwords Do Not Match");
                    cp.requestFocus();
                } else {
                    sendToast("Changing Password...");
                    Volley_ChangePassword();
                }
            } catch (Exception e) {
                log("ERROR", e.toString());
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_ChangePassword() {
        // The typed old password goes in b and the stored one in a_p; after the check above they
        // are equal, and both are passed through Uri.encode.
        String url = getShared(HOST) + "changePassword.php?a=" + Uri.encode(getShared("Number"))
                + "&b=" + Uri.encode(oldPassword) + "&c=" + Uri.encode(newPassword) + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject finalResult = new JSONObject(tokener);
                        if (finalResult.get("status").toString().equals("true")) {
                            // The new password is stored only after the server succeeds, which
                            // keeps later local checks in step with the server, such as this
                            // screen's old-password test and the one in Acc_MPIN_Change.
                            mEditor.putString("password", newPassword).apply();
                            sendToast("Success, Password Changed");
                            goback();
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

    void goback() {
        startActivityFade(Info_Settings.class);
    }

}
