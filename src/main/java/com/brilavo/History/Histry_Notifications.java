/*
 * Lists notifications kept in shared preferences under "notifyjson", with no network request
 * despite the method's name. onCreate first copies the unseen count into the seen count, then
 * inflates the layout, registers the back handler and calls Volley_Notifications. That method
 * parses the stored JSON into four parallel lists and inflates one row per entry into ntcontainer.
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

public class Histry_Notifications extends MainActivity {
    /**
     * count holds the number of parsed entries and stays 0 when parsing fails, which sends
     * rendering down the empty path.
     */
    int count = 0;
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        // This runs on every open, before parsing, so the stored unseen total becomes the seen
        // total with "0" as the default.
        putShared("SeenNotificationCount", getShared("UnseenNotificationCount", "0"));
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_notify);
        viewStub.inflate();
        setup_sidemenu();
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override public void handleOnBackPressed() { goback(); }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        setImgSource(R.id.bell, R.drawable.ic_bell);
        tv(R.id.top_txt2).setText("Notifications");

        Volley_Notifications();
    }
    void Volley_Notifications() {
        try {
            JsonParser parser = new JsonParser();
            // A missing or malformed value throws here and is silently caught, leaving all four
            // lists empty.
            JsonArray jsonarray = parser.parse(getShared("notifyjson")).getAsJsonArray();
            this.count = jsonarray.size();
            for (int i = 0; i < this.count; i++) {
                JsonObject obj = jsonarray.get(i).getAsJsonObject();
                dates.add(obj.get("add_date").getAsString());
                times.add(obj.get("add_time").getAsString());
                titles.add(obj.get("title").getAsString());
                messages.add(obj.get("message").getAsString());
            }
        } catch (Exception e) {
        }
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "font1.ttf");
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout allcontainer = findViewById(R.id.ntcontainer);
            findViewById(R.id.loading).setVisibility(View.GONE);
            // With no entries, the loop below adds no rows and only the placeholder text changes.
            if (this.count == 0) {
                vtv(R.id.loading).setText("No Notifications Found");
            }
            // Row i reads index i from each list, so the lists must be filled in step with one
            // another.
            View[] row = new View[this.count];
            for (int i = 0; i < this.count; i++) {
                row[i] = inflater.inflate(R.layout.row_notifications, null);
                TextView cnt1 = row[i].findViewById(R.id.title);
                cnt1.setTypeface(font);
                TextView cnt2 = row[i].findViewById(R.id.desc);
                cnt2.setTypeface(font);
                TextView cnt3 = row[i].findViewById(R.id.time);
                cnt3.setTypeface(font);
                // The title is bolded, and the time line reads as the converted date followed by
                // "at" and the converted time.
                cnt1.setText(Html.fromHtml("<b>" + titles.get(i)));
                cnt2.setText(Html.fromHtml(messages.get(i)));
                cnt3.setText(Html.fromHtml(indate(dates.get(i)) + " at " + intime(times.get(i))));
                allcontainer.addView(row[i]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The back callback calls this, so back opens Home through startActivityFade.
     */
    void goback() {
        startActivityFade(Home.class);
    }
}
