/*
 * Withdrawal page: the user enters an amount and picks a payout account from a spinner, and can
 * also edit and save the payout details. onCreate fills the spinner and fields from shared
 * storage; Volley_Bank then fetches the server copy, overwrites storage and refreshes both. The
 * Withdraw button checks the amount against the minimum and the balance, and refuses an account
 * entry with an empty value, before Volley_Withdraw sends the request. selectedDetail links the
 * spinner and the request, indexing both the spinner labels and the details array, which list the
 * accounts in the same order.
 */
package com.brilavo.Point;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Point_Withdraw extends MainActivity {

    /**
     * Amount text taken on click; Volley_Withdraw sends it unchanged.
     */
    String coins;
    /**
     * Spinner position of the chosen account: 0 is Bank, then Paytm, Gpay and Phonepe when UPI is
     * enabled.
     */
    int selectedDetail = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_withdraw);
        viewStub.inflate();

        setup_sidemenu();

        im(R.id.nav_ic3).setImageTintList (ColorStateList.valueOf (getResources().getColor(R.color.colorAccent)));
        setTxtTint(R.id.nav_txt3,R.color.colorAccent);


                tv(R.id.top_txt2).setText("Withdraw Points");
        EditText col1 = findViewById(R.id.amt);
        Spinner spinner = findViewById(R.id.category);


        // Only records the position; the chosen label is read again when Withdraw is clicked.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posi, long id) {
                selectedDetail = posi;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This method is called when no item is selected
            }
        });
                // Fills the spinner from stored values so it can be used before Volley_Bank
                // answers, which lists it again.
                listDetails();


                // withdrawpoint holds HTML text rendered as the info block; unset, it falls back
                // to an empty string.
                tv(R.id.cntnt).setText(Html.fromHtml(getShared("withdrawpoint", "")));
                tv(R.id.trouble).setText(Html.fromHtml("Any Trouble ? <b><font color=#00aa00>Contact Admin"));
                findViewById(R.id.trouble).setOnClickListener(v -> AdminShare("Hi, I am having trouble to Withdraw."));

                findViewById(R.id.buy).setOnClickListener(v -> {

                    try {
                        coins = col1.getText().toString();


                            // parseInt throws on an empty or non-numeric amount, minimum or
                            // balance; the catch only logs it, so nothing is shown. The minimum
                            // falls back to 1 when withdrawl is unset. Example: with minimum 100
                            // and balance 500, 50 fails the first check, 600 fails the second, and
                            // 300 passes.
                            if (Integer.parseInt(coins) < Integer.parseInt(getShared("withdrawl", "1"))) {
                                col1.setError("Minimum Withdraw Points : " + getShared("withdrawl", "1"));
                                col1.requestFocus();
                            } else if (Integer.parseInt(coins) > Integer.parseInt(getShared("Balance", "0"))) {
                                col1.setError("Insufficient Funds, Available : " + getShared("Balance", "0"));
                                col1.requestFocus();
                            } else if (spinner.getItemAtPosition(this.selectedDetail).toString().contains("()")) {
                                sendToast("Incomplete Bank Details");
                            } else {
                                sendToast("Processing Request...");
                                Volley_Withdraw();
                            }


                    } catch (Exception ex) {
                        Log.e("ERROR", ex.toString());

                    }


                });

                // Started before the fields are filled from storage; its reply arrives later on
                // the main thread and fills them again.
                Volley_Bank();

                edt(R.id.acc_number).setText(getShared("acc_number"));
                edt(R.id.acc_holder).setText(getShared("acc_holder"));
                edt(R.id.acc_bank).setText(getShared("acc_bank"));
                edt(R.id.acc_ifsc).setText(getShared("acc_ifsc"));
                edt(R.id.paytm).setText(getShared("acc_paytm"));
                edt(R.id.gpay).setText(getShared("acc_gpay"));
                edt(R.id.phonepe).setText(getShared("acc_phonepe"));



                findViewById(R.id.save).setOnClickListener(v -> {

                    // Checks stop at the first failure: the account number needs more than 10
                    // characters, holder and bank name at least 5, and IFSC at least 6. The wallet
                    // fields are saved without checks.
                    if (edt(R.id.acc_number).getText().toString().length() <= 10) {
                        edt(R.id.acc_number).setError("Required");
                        edt(R.id.acc_number).requestFocus();
                    } else if (edt(R.id.acc_holder).getText().toString().length() < 5) {
                        edt(R.id.acc_holder).setError("Required");
                        edt(R.id.acc_holder).requestFocus();
                    } else if (edt(R.id.acc_bank).getText().toString().length() < 5) {
                        edt(R.id.acc_bank).setError("Required");
                        edt(R.id.acc_bank).requestFocus();
                    } else if (edt(R.id.acc_ifsc).getText().toString().length() < 6) {
                        edt(R.id.acc_ifsc).setError("Required");
                        edt(R.id.acc_ifsc).requestFocus();
                    } else {

                        // Storage is written first because Volley_Bank_Update builds its request
                        // from storage, not from the fields.
                        putShared("acc_number", edt(R.id.acc_number).getText().toString());
                        putShared("acc_holder", edt(R.id.acc_holder).getText().toString());
                        putShared("acc_bank", edt(R.id.acc_bank).getText().toString());
                        putShared("acc_ifsc", edt(R.id.acc_ifsc).getText().toString());
                        putShared("acc_paytm", edt(R.id.paytm).getText().toString());
                        putShared("acc_gpay", edt(R.id.gpay).getText().toString());
                        putShared("acc_phonepe", edt(R.id.phonepe).getText().toString());
                        Volley_Bank_Update();
                    }

                });


        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    // The payout accounts from the stored details, listed again once bankDetails.php answers
    void listDetails() {
        // Labels take the form "Name (stored value)". Bank is always at index 0, and the three
        // wallets follow only when enableupi is "Y", which also shows the wallet block. The order
        // must match the details array in Volley_Withdraw, since both are indexed by
        // selectedDetail. Setting a new adapter replaces any earlier list.
        List<String> details = new ArrayList<String>();
        details.add("Bank (" + getShared("acc_number") + ")");



        if(getShared("enableupi").equals("Y")) {
            details.add("Paytm (" + getShared("acc_paytm") + ")");
            details.add("Gpay (" + getShared("acc_gpay") + ")");
            details.add("Phonepe (" + getShared("acc_phonepe") + ")");

            findViewById(R.id.enableupi).setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, details);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.category)).setAdapter(arrayAdapter);
    }

    //BANK DETAILS
    void Volley_Bank() {


        // Fetches the server's copy of the payout details, identified by user id and stored
        // password.
        String url = getShared(HOST) + "bankDetails.php?" +
                "a=" + Uri.encode(getShared("userID")) +
                "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {

                JSONTokener token = new JSONTokener(response);
                JSONObject res = new JSONObject(token);


                // Each key is copied in its own try, so a missing key keeps the stored value and
                // does not stop the rest. The server names the wallets paytm, gpay and phonepe,
                // while storage keys carry the acc_ prefix.
                try {
                    putShared("acc_number", res.getString("acc_number"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_holder", res.getString("acc_holder"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_bank", res.getString("acc_bank"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_ifsc", res.getString("acc_ifsc"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_paytm", res.getString("paytm"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_gpay", res.getString("gpay"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("acc_phonepe", res.getString("phonepe"));
                } catch (Exception ignored) {
                }


                // Fields and spinner are refreshed from storage, so they show the merged result.
                edt(R.id.acc_number).setText(getShared("acc_number"));
                edt(R.id.acc_holder).setText(getShared("acc_holder"));
                edt(R.id.acc_bank).setText(getShared("acc_bank"));
                edt(R.id.acc_ifsc).setText(getShared("acc_ifsc"));
                edt(R.id.paytm).setText(getShared("acc_paytm"));
                edt(R.id.gpay).setText(getShared("acc_gpay"));
                edt(R.id.phonepe).setText(getShared("acc_phonepe"));
                listDetails();

            } catch (Throwable e) {
                // A reply that is not JSON is only logged, and the stored values stay as they
                // were.
                Log.e("BANK_ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }

        }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);


    }

    //WITHDRAW
    void Volley_Withdraw() {

        // Index 0 joins the four bank fields with <br> separators; indexes 1 to 3 hold one wallet
        // each. Example: with selectedDetail 2, the request sends "Gpay : " followed by the stored
        // Gpay number.
        String[] details = new String[]{
                "Acc No : " + getShared("acc_number") + ",<br>Acc Name : " + getShared("acc_holder") + ",<br>Bank Name : " + getShared("acc_bank") + ",<br>IFSC Code : " + getShared("acc_ifsc"),
                "Paytm : " + getShared("acc_paytm"),
                "Gpay : " + getShared("acc_gpay"),
                "Phonepe : " + getShared("acc_phonepe")
        };

        // The amount goes as b and the chosen account text as c, both URL-encoded.
        String url = getShared(HOST) + "withdrawPoints.php?" +
                "a=" + Uri.encode(getShared("userID")) +
                "&b=" + Uri.encode(coins) +
                "&c=" + Uri.encode(details[this.selectedDetail]) +
                "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {
                Log.e("JSON", response);
                JSONTokener token = new JSONTokener(response);
                JSONObject res = new JSONObject(token);
                if (res.get("status").toString().equals("true")) {
                    sendToast("Withdraw Requested Succesfully");
                    // The admin notification reads the amount field again rather than using coins.
                    Send_Push_Notification(UA_ADMIN, "Withdraw Requested", "₹" + edt(R.id.amt).getText().toString() + " By " + getShared("Username"));
                    startActivityFade(Home.class);
                } else
                    sendToast(res.get("status").toString());

            } catch (Exception e) {
                // Replies that cannot be parsed are only logged.
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }

        }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);


    }

    //BANK UPDATE
    void Volley_Bank_Update() {

        // The Save label shows progress and is reset on both paths. The request sends a as the
        // user id, b to h as the seven stored account fields, and a_p as the password.
        tv(R.id.save).setText("Saving...");

        String url = getShared(HOST) + "bankDetailsUpdate.php?" +
                "a=" + Uri.encode(getShared("userID")) +
                "&b=" + Uri.encode(getShared("acc_number")) +
                "&c=" + Uri.encode(getShared("acc_holder")) +
                "&d=" + Uri.encode(getShared("acc_bank")) +
                "&e=" + Uri.encode(getShared("acc_ifsc")) +
                "&f=" + Uri.encode(getShared("acc_paytm")) +
                "&g=" + Uri.encode(getShared("acc_gpay")) +
                "&h=" + Uri.encode(getShared("acc_phonepe")) +
                "&a_p=" + Uri.encode(getShared("password"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {

                tv(R.id.save).setText("Save");

                JSONTokener token = new JSONTokener(response);
                JSONObject res = new JSONObject(token);
                Log.e("BANK-UPDATE", res.toString());
                if (res.getString("status").equals("true")) {

                    sendToast("Updated Succesfully");
                    // On success the page restarts itself, so Volley_Bank fetches again and the
                    // spinner labels are rebuilt.
                    startActivityFade(Point_Withdraw.class);

                } else
                    sendToast(res.getString("status"));

            } catch (Throwable e) {
                Log.e("BANK_UPDATE", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }

        }, error -> {
            tv(R.id.save).setText("Save");
            sendToast("Please try again");
        });
        mRequestQueue.add(stringRequest);
    }



    void goback(){
        startActivityFade(Home.class);
    }

}
