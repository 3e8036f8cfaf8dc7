/*
 * Shows a user's win history for an optional date range. onCreate sets four column titles,
 * connects the from and to fields to one shared date picker, reads a range from the launching
 * Intent and calls Volley_History. Volley_History fetches wins for the stored user ID and range,
 * parses them into eight parallel lists and writes the span of returned dates into the fields. It
 * then adds one inflated row per win. Searching restarts the activity with the chosen range as
 * extras instead of refreshing in place.
 */
package com.brilavo.History;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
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

public class History_Win extends MainActivity {

    /**
     * Records in the parsed reply; it sizes the row array and the loop, and count-1 indexes the
     * record whose date goes into the from field.
     */
    int count;
    /**
     * 1 routes the next picked date to the from field and 2 to the to field; set by each field's
     * click handler before its picker opens.
     */
    int print_to = 1;
    /**
     * Passed as b and c in the request URL; empty unless extras were supplied.
     */
    String from = "", to = "";

    /**
     * Each record appends one value to all eight lists, so the same index across them describes
     * one win.
     */
    ArrayList<String> gameNames = new ArrayList<String>();
    ArrayList<String> winDates = new ArrayList<String>();
    ArrayList<String> winTypes = new ArrayList<String>();
    ArrayList<String> bidSubtypes = new ArrayList<String>();
    ArrayList<String> bidNumbers = new ArrayList<String>();
    ArrayList<String> bidAmounts = new ArrayList<String>();
    ArrayList<String> winAmounts = new ArrayList<String>();
    ArrayList<String> winTimes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();

        tv(R.id.top_txt2).setText("Win History");
        tv(R.id.cnt1).setText(Html.fromHtml("Date / Time"));
        tv(R.id.cnt2).setText(Html.fromHtml("Game"));
        tv(R.id.cnt3).setText(Html.fromHtml("Num / Amt"));
        tv(R.id.cnt4).setText(Html.fromHtml("Winnings"));

        // Shared by both pickers, so each picker opens at whatever date was picked last, or today
        // if none was.
        final Calendar myCalendar = Calendar.getInstance();
        final EditText edittext = findViewById(R.id.from);
        final EditText edittext1 = findViewById(R.id.to);
        // The zero-based month from the picker matches Calendar.MONTH and is stored as is; the
        // chosen day is then written as dd-MM-yyyy using Locale.US digits.
        final DatePickerDialog.OnDateSetListener date = (picker, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            if (print_to == 1)
                edittext.setText(sdf.format(myCalendar.getTime()));
            else
                edittext1.setText(sdf.format(myCalendar.getTime()));
        };
        findViewById(R.id.from).setOnClickListener(view -> {
            print_to = 1;
            new DatePickerDialog(History_Win.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        findViewById(R.id.to).setOnClickListener(view -> {
            print_to = 2;
            new DatePickerDialog(History_Win.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Starts a fresh History_Win carrying both field values converted by outdate and finishes
        // this one, so lists and count start empty again; exceptions here are ignored.
        findViewById(R.id.search).setOnClickListener(view -> {
            try {
                Intent intent = new Intent(getApplicationContext(), History_Win.class);
                intent.putExtra("from", outdate(edittext.getText().toString()));
                intent.putExtra("to", outdate(edittext1.getText().toString()));
                startActivity(intent);
                finish();
                History_Win.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception ignored) { }
        });

        // Must run before Volley_History, which builds its URL from from and to.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            from = extras.getString("from");
            to = extras.getString("to");
        }
        Volley_History();
        // An enabled callback takes over back presses and routes them to goback, so back goes to
        // Home.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    void Volley_History(){
        // The user ID goes in a and the range in b and c; the request is asynchronous, and the
        // response listener does all parsing and drawing.
        String url = getShared(HOST) + "winHistory.php?a=" + getShared("userID") + "&b=" + from + "&c=" + to;

        StringRequest str = new StringRequest(Request.Method.GET, url, response -> {
            try {
                final TextView loading = findViewById(R.id.loading);
                EditText edittext = findViewById(R.id.from);
                EditText edittext1 = findViewById(R.id.to);
                // Set before parsing, so it remains if the reply is empty, malformed or the date
                // lookup below throws.
                loading.setText("No Records Found");

                // the server's list ends with a trailing separator; close the array manually
                response = response.substring(0, response.length()-2) + "]";
                // The two-character trim above throws on replies under two characters, and parse
                // throws on text that is not a JSON array; both reach the outer catch, which only
                // logs.
                JsonParser parser = new JsonParser();
                JsonArray responseArray = parser.parse(response).getAsJsonArray();

                count = responseArray.size();
                for(int a = 0; a < count; a++) {
                    JsonObject result = responseArray.get(a).getAsJsonObject();
                    // get returns null for a missing key and getAsString then throws, so one
                    // incomplete record stops parsing and leaves the screen empty.
                    gameNames.add(result.get("bid_name").getAsString());
                    winDates.add(result.get("win_date").getAsString());
                    winTypes.add(result.get("win_type").getAsString());
                    bidSubtypes.add(result.get("bid_subtype").getAsString());
                    bidNumbers.add(result.get("bid_number").getAsString());
                    bidAmounts.add(result.get("bid_amount").getAsString());
                    winAmounts.add(result.get("win_amount").getAsString());
                    winTimes.add(result.get("win_time").getAsString());
                }


                final Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
                final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = findViewById(R.id.ntcontainer);
                try {
                    if (count == 0)
                        loading.setText("No Records Found");
                    final View[] myView = new View[count];
                    // The to field takes the first record's date and the from field the last
                    // one's; when count is 0, winDates.get(0) throws, the inner catch logs it and
                    // no rows are built.
                    edittext1.setText(indate(winDates.get(0)));
                    edittext.setText(indate(winDates.get(count-1)));

                    for(int i = 0; i < count; i++) {



                        myView[i] = inflater.inflate(R.layout.row_transaction, null);
                        final TextView text1 = myView[i].findViewById(R.id.cnt1);
                        text1.setTypeface(tf);
                        final TextView text2 = myView[i].findViewById(R.id.cnt2);
                        text2.setTypeface(tf);
                        final TextView text3 = myView[i].findViewById(R.id.cnt3);
                        text3.setTypeface(tf);
                        final TextView text4 = myView[i].findViewById(R.id.cnt4);
                        text4.setTypeface(tf);
                        final TextView text5 = myView[i].findViewById(R.id.cnt5);
                        text5.setTypeface(tf);

                        // Two lines: the date, then the time in small text, each passed through
                        // the inherited indate and intime helpers.
                        text1.setText(Html.fromHtml(indate(winDates.get(i)) + "<br><small>" + intime(winTimes.get(i))));
                        text2.setText(Html.fromHtml(gameNames.get(i)));
                        // Number and stake share one cell, for example bid_number 27 and
                        // bid_amount 100 display as "27 / 100".
                        text3.setText(Html.fromHtml(bidNumbers.get(i) + " / " + bidAmounts.get(i)));
                        text4.setText(Html.fromHtml(winAmounts.get(i)));


                        layout.addView(myView[i]);
                        // Hides the message after the first row is added; later rows change
                        // nothing.
                        loading.setVisibility(View.GONE);

                    }
                } catch (Throwable e){
                    android.util.Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            } catch (Exception e){
                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        }, error -> sendToast("Please try again")
        );
        // The request runs in the background; when the call fails, the error listener shows a
        // retry toast and nothing on screen changes.
        mRequestQueue.add(str);
    }
    void goback(){
        startActivityFade(Home.class);
    }
}
