/*
 * Creates or changes the user's MPIN after checking the account password. onCreate chooses the
 * wording from whether an MPIN is already stored. The register button validates the three fields
 * in order, and when all pass, Volley_ChangeMPIN sends the new value to changeMPIN.php. Only a
 * server status of "true" stores the new MPIN locally and returns the user to Info_Settings, which
 * is also where the back button leads.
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

public class Acc_MPIN_Change extends MainActivity {

    /**
     * These are copied from the text boxes on each click and read later by Volley_ChangeMPIN and
     * its response handler.
     */
    String oldPassword = "";
    String newMpin = "";
    String confirmMpin = "";
    // Verb stem, completed with "e", "ing" or "ed" in the texts below
    String type = "Chang";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_mpinchange);

        // With no stored MPIN the stem becomes "Creat", so the texts read "Create MPIN", "Creating
        // MPIN" and "MPIN Created" instead of the Change forms.
        if (getShared("mpin").equals("")) {
            type = "Creat";
        }
        tv(R.id.changempin).setText(type + "e MPIN");
        tv(R.id.register).setText(type + "e MPIN");

        EditText u = findViewById(R.id.col1);
        EditText p = findViewById(R.id.col2);
        EditText cp = findViewById(R.id.col3);

        //ACTION
        findViewById(R.id.register).setOnClickListener(v -> {
            try {
                oldPassword = u.getText().toString();
                newMpin = p.getText().toString();
                confirmMpin = cp.getText().toString();
                if (oldPassword.isEmpty()) {
                    u.setError("Please Enter Your Password");
                    u.requestFocus();
                } else if (!oldPassword.equals(getShared("password", "0"))) {
                    u.setError("Incorrect Password");
                    u.requestFocus();
                } else if (newMpin.length() <= 3) {
                    p.setError("Please Enter Valid MPIN");
                    p.requestFocus();
                } else if (!confirmMpin.equals(newMpin)) {
                    cp.setError("MPIN Do Not Match");
                    cp.requestFocus();
                } else {
                    sendToast(type + "ing MPIN");
                    Volley_ChangeMPIN();
                }
            } catch (Exception e) {
                log("ERROR", e.toString());
            }
        });

        // The back button is routed to Info_Settings instead of the default back behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_ChangeMPIN() {
        String url = getShared(HOST) + "changeMPIN.php?a=" + Uri.encode(getShared("userID"))
                + "&b=" + Uri.encode(oldPassword) + "&c=" + Uri.encode(newMpin) + "&a_p=" + Uri.encode(getShared("password"));
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject finalResult = new JSONObject(tokener);
                        if (finalResult.get("status").toString().equals("true")) {
                            // The local MPIN changes only after the server confirms, so a rejected
                            // request leaves the old value in place for the check in
                            // Acc_MPIN_Auth.
                            mEditor.putString("mpin", newMpin).apply();
                            sendToast("Success, MPIN " + type + "ed");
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
