/*
 * Lists game rates from JSON cached in shared storage under "gamesjson"; no request is made here.
 * Volley_GameRates parses each entry into six parallel lists, then inflates one row per game
 * showing its name and a rate line. Back opens Home.
 */
package com.brilavo.Info;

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

public class Info_Rate extends MainActivity
{

    /**
     * Number of parsed games, which also sizes the row array.
     */
    int count;

    /**
     * Parallel lists indexed by game. kaRates and jodiRates are both filled from the jodiRate key,
     * and gameNames, gameTitles and gameLabels are all filled from Lottery_Name.
     */
    ArrayList<String> gameIds = new ArrayList<>(), kaRates = new ArrayList<>(), jodiRates = new ArrayList<>(),
            gameNames = new ArrayList<>(), gameTitles = new ArrayList<>(), gameLabels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_info_rate);
        viewStub.inflate();
        setup_sidemenu();
        tv(R.id.top_txt2).setText("Game Rates");
        Volley_GameRates();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_GameRates()
    {
        try {
            TextView no_records = findViewById(R.id.loading);
            no_records.setText("No Games Found");
            // If the stored text is not a JSON array, or an entry lacks one of the keys read
            // below, the exception lands in the empty catch and "No Games Found" stays visible.
            JsonArray json_array = new JsonParser().parse(getShared("gamesjson")).getAsJsonArray();
            count = json_array.size();

            for (int i = 0; i < count; i++) {
                JsonObject json_item = json_array.get(i).getAsJsonObject();
                gameIds.add(json_item.get("Lottery_Id").getAsString());
                kaRates.add(json_item.get("jodiRate").getAsString());
                jodiRates.add(json_item.get("jodiRate").getAsString());

                gameNames.add(json_item.get("Lottery_Name").getAsString());
                gameTitles.add(json_item.get("Lottery_Name").getAsString());
                gameLabels.add(json_item.get("Lottery_Name").getAsString());
            }

            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout parentlayout = findViewById(R.id.ntcontainer);
            Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");

            if (count == 0)
                no_records.setText("No Games Found");
            View[] row = new View[count];
            for (int i = 0; i < count; i++) {
                // Inflated with no parent because addView attaches it below.
                row[i] = inflater.inflate(R.layout.row_transaction, null);
                TextView txt1 = row[i].findViewById(R.id.cnt1);
                txt1.setTypeface(font1);
                TextView txt2 = row[i].findViewById(R.id.cnt2);
                txt2.setTypeface(font1);
                TextView txt3 = row[i].findViewById(R.id.cnt3);
                // The third and fourth columns are hidden, so each row shows only the game name
                // and the rate line.
                txt3.setVisibility(View.GONE);
                TextView txt4 = row[i].findViewById(R.id.cnt4);
                txt4.setVisibility(View.GONE);

                txt1.setText(Html.fromHtml(gameNames.get(i)));
                // For example, an entry whose jodiRate is 90 shows the line "1 KA 90".
                txt2.setText(Html.fromHtml("1 KA " + kaRates.get(i)));
                txt3.setText(Html.fromHtml(jodiRates.get(i)));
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
