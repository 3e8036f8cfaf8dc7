/*
 * Shows the user's bid history as a table of bids for a date range. onCreate inflates the shared
 * history layout, relabels its column headers, wires the from/to date pickers and the search
 * button, reads the range from the launching intent and then calls Volley_History. A search
 * restarts this activity with the new range and finishes the old one, so each query fills freshly
 * created lists. The response callback repairs the body into a JSON array, copies each bid into
 * eight parallel lists and inflates one row per bid showing date/time, game name and number with
 * amount.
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
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class History_Bid extends MainActivity {
    /**
     * print_to selects which field the shared date listener writes: 1 for from, 2 for to. count
     * holds the number of parsed bids.
     */
    int print_to=1,count;
    String from="",to="";
    /**
     * The eight lists are parallel: index i across all of them describes the i-th bid in server
     * order.
     */
    ArrayList<String> gameNames = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> bidTypes = new ArrayList<String>();
    ArrayList<String> bidSubtypes = new ArrayList<String>();
    ArrayList<String> numbers = new ArrayList<String>();
    ArrayList<String> amounts = new ArrayList<String>();
    ArrayList<String> totals = new ArrayList<String>();
    ArrayList<String> times = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);

        // The body layout replaces the view stub inside the generic main layout and must be
        // inflated before the header ids below are looked up.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_histry_play);
        viewStub.inflate();
        setup_sidemenu();
        tv(R.id.top_txt2).setText("Bid History");
        tv(R.id.cnt1).setText(Html.fromHtml("Date / Time"));
        tv(R.id.cnt2).setText(Html.fromHtml("Game Name"));
        // The third header column is hidden to match the hidden third cell of every row.
        tv(R.id.cnt3).setVisibility(View.GONE);
        tv(R.id.cnt4).setText(Html.fromHtml("Num / Amt"));
        // A single Calendar backs both pickers, so each picker opens on the last date picked for
        // either field.
        final Calendar myCalendar = Calendar.getInstance();
        final EditText from_ed=findViewById(R.id.from);
        final EditText to_ed=findViewById(R.id.to);
        final DatePickerDialog.OnDateSetListener date =(view, year,monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            // The picked date is written to from when print_to is 1, and to the to field
            // otherwise.
            if (print_to == 1) from_ed.setText(sdf.format(myCalendar.getTime()));
            else to_ed.setText(sdf.format(myCalendar.getTime()));
        };
        findViewById(R.id.from).setOnClickListener(v -> {
            print_to=1;
            new DatePickerDialog(History_Bid.this, date,myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        findViewById(R.id.to).setOnClickListener(v -> {
            print_to=2;
            new DatePickerDialog(History_Bid.this, date,myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // Both texts pass through outdate and become the from/to extras of a new instance of this
        // activity; finish keeps only one instance on the back stack. Exceptions are swallowed and
        // the screen stays unchanged.
        findViewById(R.id.search).setOnClickListener(v -> {
            try {
                Intent startNewActivityOpen = new Intent(getApplicationContext(), History_Bid.class);
                startNewActivityOpen.putExtra("from",outdate(from_ed.getText().toString()));
                startNewActivityOpen.putExtra("to",outdate(to_ed.getText().toString()));
                startActivity(startNewActivityOpen);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {   }
        });
        // On first open there are no extras, so from and to stay empty and the request carries
        // empty b and c parameters.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from=bundle.getString("from");
            to=bundle.getString("to");
        }

        Volley_History();
        // Back goes to the home screen instead of the activity underneath.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }
    
    /**
     * Queries the bid history for the stored user and the from/to range. The request is
     * asynchronous, so the rows appear only when the response callback runs.
     */
    void Volley_History(){
        String url=getShared(HOST)+"playingHistory.php?a="+getShared("userID")+"&b="+from+"&c="+to;
        StringRequest sr = new StringRequest(Request.Method.GET,url, response -> {
            try{ 
                final TextView loading_msg=findViewById(R.id.loading);
                final EditText from_ed=findViewById(R.id.from);
                final EditText to_ed=findViewById(R.id.to);
                // The loading view keeps this text unless a row is added, so an empty result or
                // any failure below leaves it showing.
                loading_msg.setText("No Records Found");
                // The body loses its last two characters and gains a closing bracket, so [{...},]
                // parses as [{...}]. A body shorter than two characters throws here, and the outer
                // catch logs it.
                String nct2 = response.substring(0, response.length() - 2) + "]";
                JsonArray myCustomArray = new JsonParser().parse(nct2).getAsJsonArray();
                count = myCustomArray.size();
                // Every bid must carry all eight keys; a missing key gives null, the call throws,
                // and the lists are left partly filled.
                for (int i = 0; i < count; i++) {
                    JsonObject jso = myCustomArray.get(i).getAsJsonObject();
                    gameNames.add(jso.get("bid_name").getAsString());
                    dates.add(jso.get("bid_date").getAsString());
                    bidTypes.add(jso.get("bid_type").getAsString());
                    bidSubtypes.add(jso.get("bid_subtype").getAsString());
                    numbers.add(jso.get("number").getAsString());
                    amounts.add(jso.get("amount").getAsString());
                    totals.add(jso.get("total").getAsString());
                    times.add(jso.get("bid_time").getAsString());
                }
                // The font and the inflater are fetched once per response and shared by all rows.
                final Typeface tf = Typeface.createFromAsset(getAssets(),"font1.ttf");
                LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ntcontainer=findViewById(R.id.ntcontainer);
                try {
                    TextView[] cnt1 = new TextView[count];
                    TextView[] cnt2 = new TextView[count];
                    TextView[] cnt3 = new TextView[count];
                    TextView[] cnt4 = new TextView[count];
                    TextView[] cnt5 = new TextView[count];
                    if(count==0)
                        loading_msg.setText("No Records Found");
                    final View[] v=new View[count];
                    // The to field takes the first bid's date and from takes the last's, which
                    // spans the returned range when bids arrive newest first. With zero bids
                    // get(0) throws, the inner catch logs it and no rows are drawn.
                    to_ed.setText(indate(dates.get(0)));
                    from_ed.setText(indate(dates.get(count-1)));

                    for (int i = 0; i < count; i++) {
                        // Every bid gets its own inflated row; the arrays only hold references
                        // while that row is filled.
                        v[i] = inflater.inflate(R.layout.row_transaction, null);
                        cnt1[i] = v[i].findViewById(R.id.cnt1);
                        cnt1[i].setTypeface(tf);
                        cnt2[i] = v[i].findViewById(R.id.cnt2);
                        cnt2[i].setTypeface(tf);
                        cnt3[i] = v[i].findViewById(R.id.cnt3);
                        cnt3[i].setTypeface(tf);
                        // The third cell is hidden here, so text set on it below does not show.
                        cnt3[i].setVisibility(View.GONE);
                        cnt4[i] = v[i].findViewById(R.id.cnt4);
                        cnt4[i].setTypeface(tf);
                        cnt5[i] = v[i].findViewById(R.id.cnt5);
                        cnt5[i].setTypeface(tf);
                        String timech=intime(times.get(i));
                        // The date cell carries the formatted time on a second, smaller line.
                        cnt1[i].setText(Html.fromHtml(indate(dates.get(i))+"<br><small>"+timech));
                        cnt2[i].setText(Html.fromHtml(gameNames.get(i)));
                        cnt3[i].setText(Html.fromHtml(bidSubtypes.get(i)));
                        // Number and amount share the last visible cell, separated by " / ".
                        cnt4[i].setText(Html.fromHtml(numbers.get(i)+" / "+amounts.get(i)));
                        ntcontainer.addView(v[i]);
                        loading_msg.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    Log.e("ERROR",  "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            }catch (Exception e){
                log("VOLLEY_ERROR", "Error :"+"LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
            }
        },
                error -> sendToast("Please try again")
        );
        // On a network or HTTP error the error listener only shows a "Please try again" toast, and
        // the list stays empty.
        mRequestQueue.add(sr);
    }
    
    /**
     * Opens the home screen with the shared fade transition.
     */
    void goback(){
        startActivityFade(com.brilavo.Home.class);
    }
}
