/*
 * Shows a user's reward history without any date range. onCreate sets the column titles, hides the
 * search controls and calls Volley_History. Volley_History fetches every reward for the stored
 * user ID, parses the reply into four parallel lists and adds one inflated row per reward. Back
 * navigation goes to Home.
 */
package com.brilavo.History;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.util.ArrayList;

public class History_Reward extends MainActivity {

    /**
     * Filled together from each record, so index i of each of the four lists describes the same
     * reward.
     */
    ArrayList<String> betAmounts = new ArrayList<String>();
    ArrayList<String> rewardAmounts = new ArrayList<String>();
    ArrayList<String> rewardDates = new ArrayList<String>();
    ArrayList<String> rewardTimes = new ArrayList<String>();
    /**
     * Number of parsed records; it sizes the row array and bounds the row loop.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();

        tv(R.id.top_txt2).setText("Reward History");
        tv(R.id.cnt1).setText(Html.fromHtml("Date / Time"));
        tv(R.id.cnt2).setText(Html.fromHtml("Deposit Amt"));
        tv(R.id.cnt3).setVisibility(View.GONE);
        tv(R.id.cnt4).setText(Html.fromHtml("Reward Amt"));
        // Rewards are requested without a range, so the date fields and search button are hidden.
        findViewById(R.id.searchplate).setVisibility(View.GONE);

        Volley_History();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    void Volley_History(){
        // Only the user ID is sent; no b or c parameters are added.
        String url = getShared(HOST) + "rewardsHistory.php?a=" + getShared("userID");

        StringRequest str = new StringRequest(Request.Method.GET, url, response -> {
            try {
                final TextView loading = findViewById(R.id.loading);
                // Set before parsing so it stays shown when the reply is empty or cannot be
                // parsed.
                loading.setText("No Rewards Gained");

                // the server's list ends with a trailing separator; close the array manually
                response = response.substring(0, response.length()-2) + "]";
                // As on the other history screens, the reply is cut by two characters and closed
                // with ']'; a reply under two characters long throws in substring, and the outer
                // catch logs it.
                JsonParser parser = new JsonParser();
                JsonArray responseArray = parser.parse(response).getAsJsonArray();

                count = responseArray.size();
                for(int a = 0; a < count; a++) {
                    JsonObject result = responseArray.get(a).getAsJsonObject();
                    // A record without one of these keys makes get return null and getAsString
                    // throw, which stops parsing before any row is added.
                    betAmounts.add(result.get("totbidamt").getAsString());
                    rewardAmounts.add(result.get("rewardAmt").getAsString());
                    rewardDates.add(result.get("rewarddate").getAsString());
                    rewardTimes.add(result.get("rewardtime").getAsString());
                }


                final Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
                final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = findViewById(R.id.ntcontainer);
                try {
                    // With zero records the loop below never runs, so nothing throws and the
                    // message stays visible.
                    if (count == 0)
                        loading.setText("No Rewards Gained");
                    final View[] myView = new View[count];

                    for(int i = 0; i < count; i++) {



                        myView[i] = inflater.inflate(R.layout.row_transaction, null);
                        final TextView text1 = myView[i].findViewById(R.id.cnt1);
                        text1.setTypeface(tf);
                        final TextView text2 = myView[i].findViewById(R.id.cnt2);
                        text2.setTypeface(tf);
                        final TextView text3 = myView[i].findViewById(R.id.cnt3);
                        text3.setTypeface(tf);
                        final TextView text4 = myView[i].findViewById(R.id.cnt4);
                        // In each row the deposit amount goes in cnt2 and the reward amount in
                        // cnt3, and cnt4 is hidden.
                        text4.setVisibility(View.GONE);

                        // Date on top, with the time in small text beneath it, formatted by the
                        // inherited indate and intime.
                        text1.setText(Html.fromHtml(indate(rewardDates.get(i)) + "<br><small>" + intime(rewardTimes.get(i))));
                        text2.setText(Html.fromHtml(betAmounts.get(i)));
                        text3.setText(Html.fromHtml(rewardAmounts.get(i)));


                        layout.addView(myView[i]);
                        // Hides the message once the first row exists.
                        loading.setVisibility(View.GONE);

                    }
                } catch (Exception e){
                    android.util.Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            } catch (Exception e){
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        }, error -> sendToast("Please try again")
        );
        // Volley delivers the reply on the main thread, which lets the listener touch the views
        // directly.
        mRequestQueue.add(str);
    }

    void goback(){
        startActivityFade(Home.class);
    }
}
