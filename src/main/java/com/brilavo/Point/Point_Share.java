/*
 * Transfers points from the signed-in user to another user identified by a ten-digit number.
 * Typing the tenth digit starts Volley_FindNUM, which writes the recipient's name into col3. The
 * Share button checks the amount, balance, number and that name, and requires the checkbox before
 * starting the sharePoints request. c1 to c3 and n2c are fields because the click handler, the
 * text watcher and the request callbacks read them after onCreate returns. Success and the back
 * gesture both lead to Home.
 */
package com.brilavo.Point;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.toolbox.StringRequest;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Point_Share extends MainActivity {


    /**
     * Written by Volley_FindNUM; while it is empty, no recipient has been found for the current
     * number.
     */
    TextView col3;
    /**
     * c1 and c2 are captured on click for the share request; n2c is the number sent to the lookup.
     */
    String c1 = "",c2 = "",c3 = "",n2c = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_share);
        viewStub.inflate();

        setup_sidemenu();


        EditText col1 = findViewById(R.id.col1);
        EditText col2 = findViewById(R.id.col2);
        col3 = findViewById(R.id.col3);
        CheckBox checkBox = findViewById(R.id.checkBox);


        tv(R.id.top_txt2).setText("Share Points");
        // Built once and started on a new Thread for each valid click. It reads c1 and c2 when it
        // runs, so the click handler sets them first. The user id and username fall back to "0"
        // when not stored.
        Runnable sharePoints = () -> {
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getShared(HOST) + "sharePoints.php?a=" + Uri.encode(getShared("userID", "0"))
                    + "&b=" + Uri.encode(getShared("Username", "0"))
                    + "&c=" + Uri.encode(c1)
                    + "&d=" + Uri.encode(c2)
                    + "&a_p=" + Uri.encode(getShared("password"));
            Request request = new Request.Builder().url(url).build();
            // OkHttp calls these on a background thread, so every toast and activity change goes
            // through runOnUiThread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", e.getMessage());
                    runOnUiThread(() -> sendToast("Please try again"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check because string() consumes it and
                    // can be called only once.
                    String res = response.body().string();
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONTokener token = new JSONTokener(res);
                                    JSONObject res2 = new JSONObject(token);

                                    if (res2.get("status").toString().equals("true")) {
                                        sendToast("Success, Points Shared Successfully");
                                        startActivityFade(Home.class);
                                    } else
                                        sendToast(res2.get("status").toString());
                                } catch (Throwable e) {
                                    Log.e("ERROR", e.toString());
                                }

                            }
                        });

                    } else {
                        runOnUiThread(() -> sendToast("Please try again"));
                    }
                }
            });
        };


            // Any edit clears the shown name, so a name never stays paired with a changed number.
            // Exactly ten characters starts a lookup, whether reached by typing the tenth digit or
            // by deleting an eleventh.
            col2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    col3.setText("");
                    if (s.toString().length() == 10) {
                        sendToast("Searching User...");
                        n2c = s.toString();
                        Volley_FindNUM();

                    }


                }
            });

            findViewById(R.id.share).setOnClickListener(v -> {

                try {

                    c1 = col1.getText().toString();
                    c2 = col2.getText().toString();
                    c3 = col3.getText().toString();

                    // parseInt throws on an empty or non-numeric amount or balance, and the catch
                    // below only logs it. Checks stop at the first failure: the amount must be at
                    // least 1 and not above the stored Balance (600 against 500 fails), and the
                    // number must have ten digits and differ from the user's own Number.
                    if (Integer.parseInt(c1) < 1) {
                        col1.setError("Please Enter Valid Amount");
                        col1.requestFocus();
                    } else if (Integer.parseInt(c1) > Integer.parseInt(getShared("Balance", "0"))) {
                        col1.setError("Insufficient Balance, Available : " + getShared("Balance", "0"));
                        col1.requestFocus();
                    } else if (c2.length() != 10) {
                        col2.setError("Please Enter Valid Number");
                        col2.requestFocus();
                    } else if (c2.equals(getShared("Number", "0"))) {
                        col2.setError("Cant Share to Yourself");
                        col2.requestFocus();
                    } else if (c3.isEmpty()) {
                        // With no name yet, the lookup runs again with n2c, and the share waits
                        // for another click.
                        Volley_FindNUM();
                        sendToast("Please wait while we fetch user associated with that number");
                    } else if (!checkBox.isChecked())
                        sendToast("Please verify whether you are sending points to right person");
                    else {
                        sendToast("Sharing Points...");
                        new Thread(sharePoints).start();
                    }

                } catch (Exception ex) {
                    Log.e("ERROR", ex.toString());
                }


            });
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    void Volley_FindNUM() {

        // Asks findNum.php who owns n2c. On status "true" the name is shown and written to col3,
        // which lets the Share checks pass. Otherwise the status text is shown and col3 stays
        // empty.
        String url = getShared(HOST) + "findNum.php?a=" + Uri.encode(n2c);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, response -> {

            try {
                JSONTokener token = new JSONTokener(response);
                JSONObject res = new JSONObject(token);
                if (res.get("status").toString().equals("true")) {
                    sendToast(res.get("name").toString());
                    col3.setText(res.get("name").toString());
                } else
                    sendToast(res.get("status").toString());


            } catch (Exception e) {
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());

            }

        }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);
    }

    void goback(){
        startActivityFade(Home.class);
    }

}
