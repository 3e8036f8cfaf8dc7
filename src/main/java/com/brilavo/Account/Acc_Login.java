/*
 * Signs a user in with phone and password. The login button's listener checks both fields and
 * copies them into the phone and password fields, then calls Volley_Login, which sends them to the
 * server's Login.php. When the response status is "true", the returned profile values are stored
 * through mEditor and Acc_Splash opens. Any other status text is shown as a toast, and network
 * failures show a generic retry toast. Volley_Login reads the fields, not the text boxes, so they
 * must be filled before it runs.
 */
package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_Login extends MainActivity {

    /**
     * These hold the last values read from the text boxes; Volley_Login builds its query string
     * from them, so the click handler must set them before calling it.
     */
    String phone = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_login);

        generateFCM();

        EditText u = findViewById(R.id.col1);
        EditText p = findViewById(R.id.col2);

        //ACTION
        findViewById(R.id.forgot).setOnClickListener(v -> {
            startActivityFade(Acc_PassReset.class);
        });
        findViewById(R.id.register).setOnClickListener(v -> {
            startActivityFade(Acc_Register.class);
        });
        findViewById(R.id.login).setOnClickListener(v -> {
            try {
                phone = u.getText().toString();
                password = p.getText().toString();
                // Phone is checked before password, so only the first empty field gets the error
                // and focus, and nothing is sent until both are non-empty.
                if (phone.isEmpty()) {
                    u.setError("Please Enter Phone");
                    u.requestFocus();
                } else if (password.isEmpty()) {
                    p.setError("Please Enter Password");
                    p.requestFocus();
                } else {
                    sendToast("Logging In...");
                    Volley_Login();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }
        });
    }

    void Volley_Login() {
        // Both values go through Uri.encode so characters such as & or spaces cannot split the
        // query; for example a password "a&b" is sent as "a%26b".
        String url = getShared(HOST) + "Login.php?a=" + Uri.encode(phone) + "&b=" + Uri.encode(password);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject finalResult = new JSONObject(tokener);
                        // The status is compared as text, so a JSON boolean true and the string
                        // "true" are both accepted; any other value, such as an error message from
                        // the server, falls to the else branch and is shown as-is.
                        if (finalResult.get("status").toString().equals("true")) {
                            // Each get throws if its key is absent, which jumps to the catch
                            // below; keys already written before the missing one stay stored.
                            mEditor.putString("userID", finalResult.get("userid").toString()).apply();
                            mEditor.putString("Username", finalResult.get("username").toString()).apply();
                            mEditor.putString("password", finalResult.get("password").toString()).apply();
                            mEditor.putString("Number", finalResult.get("phone").toString()).apply();
                            mEditor.putString("refcode", finalResult.get("refcode").toString()).apply();
                            mEditor.putString("details", finalResult.get("bankdetails").toString()).apply();
                            mEditor.putString("ownrefcode", finalResult.get("ownrefcode").toString()).apply();
                            sendToast("Welcome Back, " + finalResult.get("username"));
                            // Logged is written only after every profile key has been stored, and
                            // just before Acc_Splash is opened.
                            mEditor.putString("Logged", "true").apply();
                            startActivityFade(Acc_Splash.class);
                        } else {
                            sendToast(finalResult.get("status").toString());
                        }
                    } catch (Exception e) {
                        // Parse failures and missing keys are only logged, so the user sees no
                        // toast in this case.
                        log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }

                },
                error -> sendToast("Please try again"));
        mRequestQueue.add(postRequest);
    }

}
