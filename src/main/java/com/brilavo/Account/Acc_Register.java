/*
 * Collects registration details from six inputs and checks them in a fixed order, marking only the
 * first field that fails. When the checks pass and the terms box is ticked, it sends the values as
 * GET query parameters to Register.php on the host stored under HOST. The click handler copies the
 * inputs into instance fields, and Volley_Register then reads those fields, so the copy must
 * happen first. A "true" status returns the user to Acc_Login, and any other status text is shown
 * as a toast. Back press and the login link also lead to Acc_Login.
 */
package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.Info.Info_Privacy;
import com.brilavo.Info.Info_Terms;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_Register extends MainActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_register);

//        Edit Text
        EditText col1 = findViewById(R.id.col1);
        EditText col2 = findViewById(R.id.col2);
        EditText col3 = findViewById(R.id.col3);
        EditText col4 = findViewById(R.id.col4);
        EditText col44 = findViewById(R.id.col44);
        EditText col5 = findViewById(R.id.col5);
        CheckBox checkBox = findViewById(R.id.checkBox);

//        Code
        findViewById(R.id.cnt2).setOnClickListener(v -> {
            startActivityFadeNF(Info_Terms.class);
        });

        findViewById(R.id.cnt4).setOnClickListener(v -> {
            startActivityFadeNF(Info_Privacy.class);
        });

        findViewById(R.id.login).setOnClickListener(v -> {
            startActivityFade(Acc_Login.class);
        });

        findViewById(R.id.register).setOnClickListener(v -> {
            try
            {
                // The inputs are copied into the fields declared below rather than into locals,
                // because Volley_Register builds its URL from these fields; each click overwrites
                // the previous values.
                username=col1.getText().toString();
                phone=col2.getText().toString();
                password=col3.getText().toString();
                confirmPassword=col4.getText().toString();
                mpin=col44.getText().toString();
                referral_code=col5.getText().toString();

                // Checks run in order and stop at the first failure, which gets the error mark and
                // focus; e.g. an empty username together with a bad phone flags only col1.
                if(username.isEmpty())
                {
                    col1.setError("Please Enter Username");
                    col1.requestFocus();
                }
                else if(phone.length()!=10)
                {
                    col2.setError("Please Enter Valid Phone Number");
                    col2.requestFocus();
                }
                else if(password.length()<=5)
                {
                    col3.setError("Please Enter Strong Password");
                    col3.requestFocus();
                }
                else if(!confirmPassword.equals(password))
                {
                    col4.setError("Passwords Do Not Match");
                    col4.requestFocus();
                }
                else if(mpin.length()<4)
                {
                    col44.setError("Please Create 4 Digit MPIN");
                    col44.requestFocus();
                }
                else
                {
                    // A referral code shorter than ten characters, including an empty one, is
                    // replaced by a fixed default before sending.
                    if(referral_code.length()<10)
                    {
                        referral_code="1234567890";
                    }
                    // The checkbox is consulted only after every field check passes, so an
                    // unticked box shows a toast and sends nothing.
                    if(checkBox.isChecked())
                    {
                        sendToast("Creating Account...");
                        Volley_Register();
                    }
                    else
                    {
                        sendToast("Terms & Privacy Policy should be accepted");
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("ERROR",e.toString());
            }
        });
        // Back press is taken over to open Acc_Login instead of running the default back
        // behaviour.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivityFade(Acc_Login.class);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    // Retrived Data
    String username = "";
    String phone = "";
    String password = "";
    String confirmPassword = "";
    String mpin = "";
    String referral_code = "";

    void Volley_Register()
    {
        // Every value is URI-encoded into query parameters a to e; the host prefix comes from
        // shared storage, where Acc_Splash writes it at start-up.
        String URL =getShared(HOST)+"Register.php?a="+Uri.encode(username)+"&b="+Uri.encode(phone)+"&c="+Uri.encode(password)+"&d="+Uri.encode(referral_code)+"&e="+Uri.encode(mpin);
        StringRequest getRequest = new StringRequest(Request.Method.GET, URL, response ->
        {
            try
            {
                JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                // Status is compared as text, and only exactly "true" counts as success; otherwise
                // the server's status text itself becomes the toast.
                if (jsonObject.get("status").toString().equals("true"))
                {
                    sendToast("Account Created Succesfully");
                    startActivityFade(Acc_Login.class);
                }
                else
                {
                    sendToast(jsonObject.get("status").toString());
                }
            }
            catch (Exception e)
            {
                // Parse failures are only logged, with the first stack frame, and the user sees no
                // message.
                log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+ e.getMessage());
            }
        }, error -> sendToast("Please try again"));
        mRequestQueue.add(getRequest);
    }

}
