/*
 * Shows the user's withdrawal history for a date range fetched from the server, with two date
 * pickers and a search button that narrows the range. Search restarts this activity with the
 * chosen dates as extras, and onCreate copies those extras into the from/to String fields before
 * calling Volley_History, which builds the request URL from them. The response is parsed into four
 * parallel lists, which are then turned into one inflated row each inside ntcontainer. Back
 * presses are sent to goback, which opens Home.
 */
package com.brilavo.History;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class History_Withdraw extends MainActivity {

    /**
     * print_to picks which field the shared date listener writes: 1 for from, 2 for to. The String
     * fields from and to hold the range taken from the extras and go into the request URL; inside
     * onCreate they are shadowed by EditText locals with the same names.
     */
    int count, print_to = 1;  String from = "", to = "";
    /**
     * Four parallel lists filled in response order, so index i of each list describes the same
     * record, and count holds their common length after parsing.
     */
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> addedBy = new ArrayList<>();
    ArrayList<String> withdrawPoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();
        tv(R.id.top_txt2).setText("Withdrawal History");
        tv(R.id.cnt1).setText(Html.fromHtml("Date / Time"));
        tv(R.id.cnt2).setText(Html.fromHtml("Description"));
        tv(R.id.cnt3).setVisibility(View.GONE);
        tv(R.id.cnt4).setText(Html.fromHtml("Amount"));
        // One calendar is shared by both pickers, so either dialog opens on whichever date was
        // picked last, in either field.
        final Calendar myCalendar = Calendar.getInstance();
        final EditText from = findViewById(R.id.from);
        final EditText to = findViewById(R.id.to);
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // monthOfYear is zero-based, but the calendar formats it one-based: picking day 5 with
            // month index 2 in year Y gives "05-03-Y".
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            if (print_to == 1) {
                from.setText(sdf.format(myCalendar.getTime()));
            } else {
                to.setText(sdf.format(myCalendar.getTime()));
            }
        };

        findViewById(R.id.from).setOnClickListener(v -> {
            print_to = 1;
            new DatePickerDialog(History_Withdraw.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        findViewById(R.id.to).setOnClickListener(v -> {
            print_to = 2;
            new DatePickerDialog(History_Withdraw.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The current field texts pass through outdate and go out as extras. The new instance
        // reads them in onCreate, and finish() drops this one. Any exception here is swallowed,
        // and the screen stays unchanged.
        findViewById(R.id.search).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(getApplicationContext(), History_Withdraw.class);
                intent.putExtra("from", outdate(from.getText().toString()));
                intent.putExtra("to", outdate(to.getText().toString()));
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
            }
        });

        // This must run before Volley_History, because the URL is built from these fields. Without
        // extras both fields keep their empty-string defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.from = extras.getString("from");
            this.to = extras.getString("to");
        }
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override public void handleOnBackPressed() { goback(); }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        Volley_History();
    }

    void Volley_History() {
        // Here from and to are the String fields, not the EditTexts. Parameter a carries the
        // stored userID, and b and c carry the range.
        String url = getShared(HOST) + "withdrawalHistory.php?" + "a=" + getShared("userID") + "&b=" + from + "&c=" + to;
        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            try {
                TextView loading_s = findViewById(R.id.loading);
                // These locals shadow the String fields so that the on-screen date fields can be
                // refilled from the returned records.
                final EditText from = findViewById(R.id.from);
                final EditText to = findViewById(R.id.to);
                // The placeholder is set first and hidden only once a row is added, so it stays
                // visible whenever no row gets built.
                loading_s.setText("No Records Found");


                // the response ends with a trailing separator; close the array after dropping it
                response = response.substring(0, response.length() - 2) + "]";
                // A 10-character body keeps its first 8 characters plus the bracket. A body
                // shorter than 2 characters throws here and lands in the outer catch.
                JsonParser parser = new JsonParser();
                JsonArray jsonarray = parser.parse(response).getAsJsonArray();
                this.count = jsonarray.size();
                for (int i = 0; i < this.count; i++) {
                    JsonObject obj = jsonarray.get(i).getAsJsonObject();
                    // Each object must carry all four keys. A missing key makes get return null,
                    // and getAsString then throws into the outer catch before any row is drawn.
                    dates.add(obj.get("add_date").getAsString());
                    times.add(obj.get("add_time").getAsString());
                    addedBy.add(obj.get("addedBy").getAsString());
                    withdrawPoints.add(obj.get("withdraw_points").getAsString());
                }
                Typeface font = Typeface.createFromAsset(getAssets(), "font1.ttf");
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout allcontainer = findViewById(R.id.ntcontainer);
                try {
                    if (this.count == 0) {
                        loading_s.setText("No Records Found");
                    }
                    View[] row = new View[this.count];
                    // The date fields are refilled from the data: the first record's date goes
                    // into "to", the last record's into "from", each passed through indate.
                    to.setText(indate(dates.get(0)));
                    from.setText(indate(dates.get(this.count - 1)));

                    for (int i = 0; i < this.count; i++) {
                        // Each row is inflated with no parent, has its third column hidden to
                        // match the hidden header column, and is appended to ntcontainer.
                        row[i] = inflater.inflate(R.layout.row_transaction, null);

                        TextView cnt1 = row[i].findViewById(R.id.cnt1);
                        cnt1.setTypeface(font);
                        TextView cnt2 = row[i].findViewById(R.id.cnt2);
                        cnt2.setTypeface(font);
                        TextView cnt3 = row[i].findViewById(R.id.cnt3);
                        cnt3.setTypeface(font);
                        cnt3.setVisibility(View.GONE);
                        TextView cnt4 = row[i].findViewById(R.id.cnt4);
                        cnt4.setTypeface(font);

                        // The date sits above a smaller time line in the first column, joined by
                        // an HTML line break.
                        cnt1.setText(Html.fromHtml(indate(dates.get(i)) + "<br><small>" + intime(times.get(i))));
                        cnt2.setText(Html.fromHtml(addedBy.get(i)));
                        cnt4.setText(Html.fromHtml(withdrawPoints.get(i)));
                        allcontainer.addView(row[i]);
                        loading_s.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            } catch (Exception e) {
                // Only the first stack frame and the message are logged, and no rows are added.
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        }, error -> sendToast("Please try again"));
        mRequestQueue.add(sr);
    }

    /**
     * The back callback registered in onCreate calls this, so back opens Home through
     * startActivityFade instead of the default back handling.
     */
    void goback() {
        startActivityFade(Home.class);
    }

}
