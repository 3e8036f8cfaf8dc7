package com.brilavo.Point;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Adapter.Point_Listener;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Success;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Point_1 extends MainActivity {

    /**
     * Holds the raw "response" extra from the payment app; onActivityResult appends it as a query
     * string so its keys can be read back with getQueryParameter.
     */
    String reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_upi);
        viewStub.inflate();

        setup_sidemenu();

        // Only deposit mode "1" is handled here; any other value forwards to Point_2, which
        // forwards again unless the mode is "2". There is no return, so the rest of onCreate still
        // runs after the forward starts.
        if (!getShared("deposit_mode").equals("1")) {
            startActivityFade(Point_2.class);
        }

        im(R.id.nav_ic2).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        setTxtTint(R.id.nav_txt2,R.color.colorAccent);

        tv(R.id.top_txt2).setText("Add Points (UPI)");

        tv(R.id.cntnt).setText(Html.fromHtml(getShared("addpointoffline")));
        tv(R.id.trouble).setText(Html.fromHtml("Sent Payment Manually / Trouble ? <b><font color=#00aa00>Contact Admin"));

        findViewById(R.id.trouble).setOnClickListener(v -> {
            AdminShare("Hi Admin,");
        });

        findViewById(R.id.buy).setOnClickListener(v -> {
            try {
                // parseInt throws on empty or non-numeric text, and the catch reports it; with
                // minAddAmount 100, "50" shows the minimum error and "abc" shows "Please Enter
                // Valid Amount".
                if (Integer.parseInt(edt(R.id.amt).getText().toString()) < getSharedInt("minAddAmount")) {
                    edt(R.id.amt).setError("Minimum Deposit : " + getShared("minAddAmount"));
                    edt(R.id.amt).requestFocus();
                } else {
                    // Locked before launching so the amount in the intent is the same one later
                    // sent to the server; onActivityResult unlocks it.
                    edt(R.id.amt).setEnabled(false);
                    RadioGroup rdg = findViewById(R.id.payments);
                    // With no radio checked the id is -1, findViewById returns null and getText
                    // throws, which lands in the same catch and message. The button's label, not
                    // its id, picks the app in payusingUPI.
                    int selectedId = rdg.getCheckedRadioButtonId();
                    RadioButton payApp = findViewById(selectedId);
                    String paySelected = payApp.getText().toString();
                    payusingUPI(paySelected);
                }
            } catch (Exception e) {
                edt(R.id.amt).setError("Please Enter Valid Amount");
            }
        });

        Volley_Offers();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    /**
     * Builds the UPI pay URI from stored values and the typed amount, then launches it with
     * request code 0. The amount goes out exactly as typed, so "0100" passes the check as 100 but
     * is sent as "0100". Any exception is shown as a toast.
     */
    void payusingUPI(String package_name) {
        try {
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", getShared("upiID"))
                    .appendQueryParameter("pn", getResources().getString(R.string.app_name))
                    .appendQueryParameter("tn", getShared("Username"))
                    .appendQueryParameter("am", edt(R.id.amt).getText().toString())
                    .appendQueryParameter("mc", "5045")
                    .appendQueryParameter("tr", genDate("yyyyMMdd_hhmmss"))
                    .appendQueryParameter("cu", "INR")
                    .build();

            Intent upiPayIntent = new Intent(Intent.ACTION_VIEW, uri);

            // For the two fixed labels the intent is pinned to one package and upiapp is stored
            // before launch; if nothing in that package resolves the intent, the user only sees
            // "Open App Failed".
            if (package_name.equals("Google Pay")) {
                putShared("upiapp", "com.google.android.apps.nbu.paisa.user");
                upiPayIntent.setPackage("com.google.android.apps.nbu.paisa.user");
                Intent chooser = Intent.createChooser(upiPayIntent, "pay with");
                if (null != chooser.resolveActivity(getPackageManager()))
                    startActivityForResult(chooser, 0);
                else
                    sendToast("Open App Failed");
            } else if (package_name.equals("Paytm")) {
                putShared("upiapp", "net.one97.paytm");
                upiPayIntent.setPackage("net.one97.paytm");
                Intent chooser = Intent.createChooser(upiPayIntent, "pay with");
                if (null != chooser.resolveActivity(getPackageManager()))
                    startActivityForResult(chooser, 0);
                else
                    sendToast("Open App Failed");
            } else {
                // For any other label the user picks an app, and the IntentSender is told which
                // component was chosen, so Point_Listener receives that pick; upiapp is not
                // written in this branch.
                final Intent intent = new Intent(getApplicationContext(), Point_Listener.class);
                PendingIntent pendingIntent;
                // From Android 12 a PendingIntent must declare its mutability; here it is mutable,
                // so the system can add the chosen-component extra to the broadcast.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
                }
                Intent chooser = Intent.createChooser(upiPayIntent, null, pendingIntent.getIntentSender());
                startActivityForResult(chooser, 0);
            }
        } catch (Exception e) {
            sendToast(e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlocked on every result, including a cancel, so the user can edit the amount and retry.
        edt(R.id.amt).setEnabled(true);

        // Code 0 matches every launch made in payusingUPI.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                try {
                    reference = data.getStringExtra("response");
                    // When the stored app is the one compared here, the extras must contain
                    // TRANSACTION_STATUS=3, or the payment counts as aborted before Status is
                    // read.
                    if (getShared("upiapp").equals("com.phonepe.app") && !data.getExtras().toString().contains("TRANSACTION_STATUS=3")) {
                        sendToast("Payment Aborted by Phonepe");
                        return;
                    }
                    // Verify transaction here
                    Uri callback = Uri.parse(getShared(HOST) + "addPoints.php?a=" + getShared("userID") + "&b=" + getShared("upiapp") + "&c=" + edt(R.id.amt).getText().toString() + "&d=" + getShared("Number") + "&" + reference);
                    // If the response has no Status key, or reference is null and "null" is
                    // appended, this is null and equalsIgnoreCase throws; the catch then reports
                    // "Transaction Declined By Provider".
                    String response = callback.getQueryParameter("Status");

                    if (response.equalsIgnoreCase("SUCCESS")) {
                        // Locked again so the amount AddPoint reads matches the amount that was
                        // paid.
                        edt(R.id.amt).setEnabled(false);
                        sendToast("Transaction Succesfull, Updating Your Balance...");
                        // AddPoint only enqueues an asynchronous OkHttp call, so this thread ends
                        // almost at once.
                        new Thread(new AddPoint()).start();
                    } else {
                        sendToast("Transaction Failed On Callback, Contact Admin if amount debited");
                    }
                } catch (Exception e) {
                    log(e.getMessage());
                    sendToast("Transaction Declined By Provider");
                }
            } else if (resultCode == RESULT_CANCELED) {
                sendToast("Payment Terminated");
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    void Volley_Offers() {
        try {
            LayoutInflater mInflater = null;
            JsonParser parser = new JsonParser();

            JsonArray jArray = parser.parse(getShared("Offer")).getAsJsonArray();
            Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");

            mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = findViewById(R.id.ntcontainer);

            View v;
            for (int i = 0; i < jArray.size(); i++) {
                final JsonObject map = jArray.get(i).getAsJsonObject();
                v = mInflater.inflate(R.layout.row_offer, null);
                TextView tx = v.findViewById(R.id.cnt1);
                tx.setTypeface(font1);
                TextView tx2 = v.findViewById(R.id.cnt2);
                tx2.setTypeface(font1);
                tx.setText("Add ₹" + map.get("offervalue").getAsString());
                tx2.setText("Get ₹" + Integer.parseInt(map.get("offeramt").getAsString()) + "\nCashback");

                // Tapping a row copies its offervalue into the amount field, which the buy button
                // then checks like typed input.
                v.findViewById(R.id.offer).setOnClickListener(v1 -> edt(R.id.amt).setText(map.get("offervalue").getAsString()));

                ll.addView(v);
            }
        } catch (Exception e) {
            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }

    /**
     * Reports a paid amount to the server. The thread only enqueues the call; the callbacks run on
     * an OkHttp thread, so every UI change goes through runOnUiThread.
     */
    public class AddPoint implements Runnable {
        public void run() {
            // Every value is URL-encoded here, so an ampersand or a space in a stored value cannot
            // split the query.
            String url = getShared(MainActivity.HOST) + "addPoints.php?a=" + Uri.encode(getShared("userID")) + "&b=" + Uri.encode(getShared("upiapp")) + "&c=" + Uri.encode(edt(R.id.amt).getText().toString()) + "&d=" + Uri.encode(getShared("Number")) + "&a_p=" + Uri.encode(getShared("password"));
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", e.getMessage());
                    runOnUiThread(() -> sendToast("Transaction Failed On Callback, Contact Admin if amount debited"));
                }

                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the status check, because an OkHttp body can
                    // be consumed only once.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        runOnUiThread(() -> {
                            try {
                                JSONObject json_obj = new JSONObject(new JSONTokener(body));
                                // The string form is compared, so both JSON true and the string
                                // "true" count as success; any other status value is shown to the
                                // user as it is.
                                boolean status = json_obj.get("status").toString().equals("true");
                                if (status) {
                                    Show_Notification(getApplicationContext(), "Recharge Succesful", "₹" + edt(R.id.amt).getText().toString() + " Added Succesfully.", null);
                                    Send_Push_Notification(MainActivity.UA_ADMIN, "Recharge via UPI", "₹" + edt(R.id.amt).getText().toString() + " By " + getShared("Username"));
                                    startActivityFade(Screen_Success.class);
                                } else {
                                    sendToast(json_obj.get("status").toString());
                                }
                            } catch (Throwable t) {
                                // JSON errors or a missing status key are only logged, and the
                                // user sees no message.
                                Log.e("ERROR", t.toString());
                            }
                        });
                    } else {
                        // Any non-2xx reply gets the same message as a network failure.
                        runOnUiThread(() -> sendToast("Transaction Failed On Callback, Contact Admin if amount debited"));
                    }
                }
            });
        }
    }

    /**
     * Back always opens Home rather than returning to the previous screen.
     */
    void goback() {
        startActivityFade(Home.class);
    }
}
