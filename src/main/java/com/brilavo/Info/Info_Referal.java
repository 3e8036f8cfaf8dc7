/*
 * Shows the user's referral code, the deposit percentage offered and the total earned from
 * referrals. Copy puts the code on the clipboard. Invite does the same and then shares the stored
 * share text followed by the app link. A third button opens the referral history screen.
 * Volley_Referral fetches the user's referral records and shows the sum of their referral values.
 * Back opens Home.
 */
package com.brilavo.Info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.History.History_Referral;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Info_Referal extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_info_referal);
        viewStub.inflate();
        setup_sidemenu();
        tv(R.id.top_txt2).setText("Refer & Earn");
        ((TextView) findViewById(R.id.percent)).setText("Refer your friends and Get " + getShared("percent") + "% Deposit Money");
        ((TextView) findViewById(R.id.mycode)).setText(getShared("ownrefcode"));

        findViewById(R.id.copy).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Both the copy and invite buttons copy the same stored code.
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
                clipboard.setPrimaryClip(clip);
                sendToast("Referral Code Copied Succesfully");
            } catch (Exception e) {
            }
        });
        findViewById(R.id.invite).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode"));
            clipboard.setPrimaryClip(clip);
            sendToast("Referral Code Copied Succesfully");
            // The code is copied before the share sheet opens, so it is already on the clipboard
            // when the share text is sent.
            shareText(getShared("sharetext") + "\n\n" + getShared("appUrl"));
        });
        findViewById(R.id.myreferrals).setOnClickListener(v -> {
            startActivityFade(History_Referral.class);
        });

        Volley_Referral();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_Referral()
    {
        // Fetches the referral records for the stored user id, passed as a.
        String url = getShared(HOST) + "referralHistory.php?a=" + getShared("userID");
        StringRequest strReq = new StringRequest(Request.Method.GET, url, response -> {
            // The total starts at 0 and the earned label is written after both try blocks, so a
            // failed parse still shows a rupee sign followed by 0.
            int referrals = 0;
            try {
                // Drop the trailing separator and close the JSON array
                String json_String = response.substring(0, response.length() - 2) + "]";
                JsonArray json_array = new JsonParser().parse(json_String).getAsJsonArray();

                int size = json_array.size();
                // Example: two records with referral values "150" and "50" add up to 200.
                for (int i = 0; i < size; i++) {
                    // A record whose value is missing or not an integer is skipped, and the
                    // remaining records are still summed.
                    try {
                        JsonObject json_item = json_array.get(i).getAsJsonObject();
                        // The amount comes as a quoted JSON string; strip the quotes
                        referrals += Integer.parseInt(json_item.get("referral").toString().substring(1, json_item.get("referral").toString().length() - 1));
                    } catch (Exception ex) {
                    }
                }

            } catch (Exception e) {
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
            ((TextView) findViewById(R.id.earned)).setText("\u20b9 " + referrals);
        }, error -> sendToast("Please try again"));
        // A network failure shows only a toast and leaves the earned label unchanged.
        mRequestQueue.add(strReq);
    }

    void goback() {
        startActivityFade(Home.class);
    }
}
