/*
 * Lists recent winners from JSON cached in shared storage under "winnersjson"; no request is made
 * here. Volley_History parses the array into four parallel lists and inflates one row per entry,
 * showing the winner's name, the game and the formatted time. The date search bar of the shared
 * history layout is hidden. Back opens Home.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.util.ArrayList;

public class Histry_Winners extends MainActivity {

    int count;
    /**
     * Parallel lists: index i in each list belongs to the same winner entry.
     */
    ArrayList<String> winnerNames = new ArrayList<>(), gameNames = new ArrayList<>(), winnerTypes = new ArrayList<>(), winTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();
        // This screen has no date filter, so the search bar from the shared layout is hidden.
        findViewById(R.id.searchplate).setVisibility(View.GONE);
        tv(R.id.top_txt2).setText("Winners");
        tv(R.id.cnt1).setText(Html.fromHtml("Winner Name"));
        tv(R.id.cnt2).setText(Html.fromHtml("Game Name"));
        tv(R.id.cnt3).setVisibility(View.GONE);
        tv(R.id.cnt4).setText(Html.fromHtml("Time"));

        findViewById(R.id.searchplate).setVisibility(View.GONE);
        Volley_History();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_History() {
        try {
            TextView no_records = findViewById(R.id.loading);
            no_records.setText("No Winners");
            // If the stored text is not a JSON array, parsing throws into the empty catch below
            // and "No Winners" stays visible.
            JsonArray json_array = new JsonParser().parse(getShared("winnersjson")).getAsJsonArray();
            count = json_array.size();

            for (int i = 0; i < count; i++) {
                JsonObject json_item = json_array.get(i).getAsJsonObject();
                // Each entry needs username, GameName, type and time. A missing key makes get
                // return null, which throws and stops before any row is built.
                winnerNames.add(json_item.get("username").getAsString());
                gameNames.add(json_item.get("GameName").getAsString());
                winnerTypes.add(json_item.get("type").getAsString());
                winTimes.add(json_item.get("time").getAsString());
            }

            Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout parentlayout = findViewById(R.id.ntcontainer);

            if (count == 0)
                no_records.setText("No Winners");
            View[] row = new View[count];
            for (int i = 0; i < count; i++) {
                // Inflated with no parent because addView attaches it below.
                row[i] = inflater.inflate(R.layout.row_transaction, null);
                TextView txt1 = row[i].findViewById(R.id.cnt1);
                txt1.setTypeface(font1);
                TextView txt2 = row[i].findViewById(R.id.cnt2);
                txt2.setTypeface(font1);
                TextView txt3 = row[i].findViewById(R.id.cnt3);
                txt3.setTypeface(font1);
                TextView txt4 = row[i].findViewById(R.id.cnt4);
                // Rows hide the fourth column and show the time in the third.
                txt4.setVisibility(View.GONE);
                txt2.setText(Html.fromHtml(gameNames.get(i)));
                txt1.setText(Html.fromHtml(winnerNames.get(i)));
                // intime reformats the stored time string before display.
                txt3.setText(Html.fromHtml(intime(winTimes.get(i))));
                parentlayout.addView(row[i]);
                // Once at least one row has been added, the placeholder label is hidden.
                no_records.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    void goback() {
        startActivityFade(Home.class);
    }

}
