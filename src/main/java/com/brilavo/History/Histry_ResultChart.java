/*
 * Shows the signed-in user's result history for a chosen date range as rows in a table. Two date
 * fields share one calendar and one picker listener, and the print_to flag, set by whichever field
 * was tapped, decides which field receives the picked date. Search restarts this same activity
 * with the range passed as "from" and "to" extras. onCreate reads those extras back before
 * Volley_Results fetches the records, fills four parallel lists and inflates one row per record.
 * Back opens Home.
 */
package com.brilavo.History;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

public class Histry_ResultChart extends MainActivity {

    /**
     * Range sent to the server as b and c. Both stay empty when the activity was not opened
     * through search; otherwise they come from the intent extras.
     */
    String from = "", to = "";
    /**
     * count is the number of parsed records and also sizes the row array. print_to is 1 when the
     * from field opened the picker and 2 when the to field did.
     */
    int count, print_to = 1;
    /**
     * Parallel lists: index i in each list belongs to the same record, in the order the server
     * returned them.
     */
    ArrayList<String> gameNames = new ArrayList<>(), resultDates = new ArrayList<>(), resultTimes = new ArrayList<>(), resultValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        // The shared main layout holds a stub that must be inflated with the history table before
        // any of the tv(...) and findViewById lookups below can find their views.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();
        // Tints the fourth side-menu entry so it marks this screen as the current one.
        im(R.id.nav_ic4).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        setTxtTint(R.id.nav_txt4, R.color.colorAccent);
        tv(R.id.top_txt2).setText("Result History");
        tv(R.id.cnt1).setText(Html.fromHtml("Date"));
        tv(R.id.cnt2).setText(Html.fromHtml("Game Name"));
        // The third column is hidden here and in every row, so the table shows only date, game and
        // result.
        tv(R.id.cnt3).setVisibility(View.GONE);
        tv(R.id.cnt4).setText(Html.fromHtml("Result"));

        // One Calendar backs both pickers and the listener, so each dialog opens on the last date
        // picked in either field.
        final Calendar myCalendar = Calendar.getInstance();

        final EditText from_ = findViewById(R.id.from);
        final EditText to_ = findViewById(R.id.to);

        // Formats the picked date as two-digit day, two-digit month and four-digit year joined by
        // hyphens. Locale.US keeps the digits ASCII on any device locale.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear,
                                                         dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            // print_to is set by the click handler before the dialog is shown, so it still names
            // the field that opened it.
            if (print_to == 1)
                from_.setText(sdf.format(myCalendar.getTime()));
            else
                to_.setText(sdf.format(myCalendar.getTime()));
        };

        findViewById(R.id.from).setOnClickListener(v -> {
            print_to = 1;
            new DatePickerDialog(Histry_ResultChart.this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        findViewById(R.id.to).setOnClickListener(v -> {
            print_to = 2;
            new DatePickerDialog(Histry_ResultChart.this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Search does not refetch in place. It starts a fresh instance, so the lists and rows
        // begin empty. outdate converts the displayed text into the form sent to the server. Any
        // exception is swallowed and the screen stays as it was.
        findViewById(R.id.search).setOnClickListener(v -> {
            try {
                Intent i = new Intent(getApplicationContext(), Histry_ResultChart.class);
                i.putExtra("from", outdate(from_.getText().toString()));
                i.putExtra("to", outdate(to_.getText().toString()));
                startActivity(i);
                // Finishing the current instance keeps the back stack from growing with each
                // search.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
            }
        });

        // Extras exist only when this screen was started by Search. On any other open, from and to
        // stay empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getString("from");
            to = extras.getString("to");
        }
        // The fetch runs on every creation, including the restart that each search causes.
        Volley_Results();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    void Volley_Results() {
        // The query sends the user id as a, the start date as b and the end date as c.
        String url = getShared(HOST) + "resultHistory.php?a=" + getShared("userID") + "&b=" + from + "&c=" + to;
        StringRequest strReq = new StringRequest(Request.Method.GET, url, response -> {
            try {
                TextView no_records = findViewById(R.id.loading);
                EditText from_ = findViewById(R.id.from);
                EditText to_ = findViewById(R.id.to);
                // The label is set before parsing, so it still reads "No Records Found" if parsing
                // throws or nothing is returned.
                no_records.setText("No Records Found");
                // Drop the trailing separator and close the JSON array
                String json_String = response.substring(0, response.length() - 2) + "]";
                // The response must be at least two characters long. A shorter one makes substring
                // throw, and the outer catch logs it.
                JsonArray json_array = new JsonParser().parse(json_String).getAsJsonArray();

                count = json_array.size();
                for (int i = 0; i < count; i++) {
                    JsonObject json_item = json_array.get(i).getAsJsonObject();
                    gameNames.add(json_item.get("GameName").getAsString());
                    resultDates.add(json_item.get("resultdate").getAsString());
                    resultTimes.add(json_item.get("resultTime").getAsString());
                    // Each item must carry GameName, resultdate, resultTime and result. A missing
                    // key gives a null from get, which throws and ends the whole handler in the
                    // outer catch.
                    resultValues.add(json_item.get("result").getAsString());
                }
                Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout parentlayout = findViewById(R.id.ntcontainer);

                try {
                    if (count == 0)
                        no_records.setText("No Records Found");
                    View[] row = new View[count];
                    // The date boxes are refilled from the returned rows: the first record's date
                    // goes into to and the last record's date into from.
                    to_.setText(indate(resultDates.get(0)));
                    from_.setText(indate(resultDates.get(count - 1)));
                    for (int i = 0; i < count; i++) {
                        // Inflated with no parent because addView below attaches it.
                        row[i] = inflater.inflate(R.layout.row_transaction, null);
                        TextView txt1 = row[i].findViewById(R.id.cnt1);
                        txt1.setTypeface(font1);
                        TextView txt2 = row[i].findViewById(R.id.cnt2);
                        txt2.setTypeface(font1);
                        TextView txt3 = row[i].findViewById(R.id.cnt3);
                        txt3.setTypeface(font1);
                        txt3.setVisibility(View.GONE);
                        TextView txt4 = row[i].findViewById(R.id.cnt4);
                        txt4.setTypeface(font1);

                        txt1.setText(Html.fromHtml(indate(resultDates.get(i))));
                        txt2.setText(Html.fromHtml(gameNames.get(i)));
                        txt4.setText(Html.fromHtml(resultValues.get(i)));
                        parentlayout.addView(row[i]);
                        // Once at least one row has been added, the loading label is hidden.
                        no_records.setVisibility(View.GONE);
                    }
                } catch (Throwable t) {
                    // Rendering errors are logged with the first stack frame, and rows added
                    // before the failure stay on screen.
                    Log.e("ERROR", "LINE " + t.getStackTrace()[0] + " : " + t.getMessage());
                }

            } catch (Exception e) {
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        }, error -> sendToast("Please try again"));
        mRequestQueue.add(strReq);
    }

    void goback() {
        startActivityFade(Home.class);
    }
}
