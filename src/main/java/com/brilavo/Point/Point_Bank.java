/*
 * Lets the user view and edit the stored payout details (account number, holder, bank name, IFSC
 * code and three wallet numbers) and send them to the server. onCreate fills the fields from
 * shared storage and wires the Save button. On valid input the values are written back to storage
 * first, and Volley_Bank_Update then reads them from storage to build its request. A successful
 * update opens Point_Withdraw, and the back gesture always returns to Home.
 */
package com.brilavo.Point;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Point_Bank extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The page body goes into the include_layout ViewStub of the common shell layout;
        // setLayoutResource has to come before inflate, and a ViewStub can be inflated only once.
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_bank);
        viewStub.inflate();

        setup_sidemenu();

        // The wallet block is made visible only when the stored enableupi flag is exactly "Y"; for
        // any other value its layout visibility is left unchanged.
        if(getShared("enableupi").equals("Y"))
            findViewById(R.id.enableupi).setVisibility(View.VISIBLE);

        tv(R.id.top_txt2).setText("Bank Details");

                // Fields start from the locally stored values; this page fetches nothing from the
                // server.
                edt(R.id.acc_number).setText(getShared("acc_number"));
                edt(R.id.acc_holder).setText(getShared("acc_holder"));
                edt(R.id.acc_bank).setText(getShared("acc_bank"));
                edt(R.id.acc_ifsc).setText(getShared("acc_ifsc"));
                edt(R.id.paytm).setText(getShared("acc_paytm"));
                edt(R.id.gpay).setText(getShared("acc_gpay"));
                edt(R.id.phonepe).setText(getShared("acc_phonepe"));



                findViewById(R.id.save).setOnClickListener(v -> {

                    // Checks run in order and stop at the first failure, which gets the error and
                    // the focus. The account number needs at least 11 characters (10 is rejected,
                    // 11 passes), holder and bank name at least 5, IFSC at least 6, and the Paytm
                    // number exactly 10. Gpay and PhonePe are not checked and may be empty.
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
                    } else if (edt(R.id.paytm).getText().toString().length() != 10) {
                        edt(R.id.paytm).setError("Invalid Wallet Number");
                        edt(R.id.paytm).requestFocus();
                    } else {

                        // Values are saved locally before the request, so they stay saved even if
                        // the server call fails, and Volley_Bank_Update reads them back from
                        // storage rather than from the fields.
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

        // Back is intercepted so it always leads to Home rather than to the previous screen.
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    //BANK UPDATE
    void Volley_Bank_Update() {

        // The button label shows progress; both the response and the error path set it back to
        // "Save".
        tv(R.id.save).setText("Saving...");

        // Every value goes as a URL-encoded GET parameter: a is the user id, b to h are the seven
        // account fields in form order, and a_p is the stored password.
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
                // Success is the status string "true"; any other status text is shown to the user
                // as the reason.
                if (res.getString("status").equals("true")) {

                    sendToast("Updated Succesfully");
                    startActivityFade(Point_Withdraw.class);

                } else
                    sendToast(res.getString("status"));

            } catch (Throwable e) {
                // A reply that is not JSON or has no status is only logged; the user sees no
                // message, though the label has already been reset.
                Log.e("BANK_UPDATE", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }

        }, error -> {
            // Network or HTTP errors restore the label and ask the user to retry.
            tv(R.id.save).setText("Save");
            sendToast("Please try again");
        });
        mRequestQueue.add(stringRequest);
    }


    void goback(){
        startActivityFade(Home.class);
    }

}
