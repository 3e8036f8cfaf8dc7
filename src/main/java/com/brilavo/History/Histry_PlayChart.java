/*
 * Shows the signed-in user's bids over a date range as a chart of two-digit numbers for one
 * selected game. onCreate binds the views and builds ten inflated rows of ten cells, then calls
 * Volley_History, which fetches the bids into parallel lists and chains into Volley_Games.
 * Volley_Games fills the game spinner and calls fill_chart, which zeroes every counter and re-sums
 * only the bids whose name matches place_to_view. Picking a new dates range restarts the activity
 * with the new dates as extras rather than refetching in place.
 */
package com.brilavo.History;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class Histry_PlayChart extends MainActivity {
	
	/**
	 * Tells the shared date listener which field to write: 1 targets the "from" box, any other
	 * value targets the "to" box.
	 */
	int print_to = 1;
	
	/**
	 * Range bounds sent to the server, taken from the launching intent's extras or, without
	 * extras, from genDate for both.
	 */
	String from = "";
	String to = "";
	
	/**
	 * Indexed by the two-digit number itself, 0 to 99; jodihds holds the fixed header labels and
	 * jodicnts the per-number amount cells.
	 */
	TextView[] jodihds = new TextView[100];
	TextView[] jodicnts = new TextView[100];
	
	/**
	 * Eleven slots per column: indexes 0 to 9 are one per digit and index 10 is the column's
	 * running sum.
	 */
	TextView[] harup_a_cnts = new TextView[11];
	TextView[] harup_b_cnts = new TextView[11];
	
	/**
	 * Amount sums kept alongside the views, so each cell shows a sum rather than the last amount;
	 * fill_chart clears all four before recounting.
	 */
	int[] jodi_total = new int[100];
	/**
	 * Row sums keyed by the number's leading digit, shown in rowTotals.
	 */
	int[] jodis_total = new int[10];
	int[] harupa_total = new int[11];
	int[] harupb_total = new int[11];
	TextView[] rowLabels = new TextView[10];
	TextView[] rowTotals = new TextView[10];
	
	ProgressDialog progressDialog;
	Spinner place_name;
	
	/**
	 * Game name that filters which bids fill_chart counts; it starts empty, so nothing matches
	 * until Volley_Games sets it.
	 */
	String place_to_view = "";
	/**
	 * Game names joined with ";" as they arrive, later split into the spinner entries; it is never
	 * cleared, so a second Volley_Games call would append duplicates.
	 */
	String allplaces = "";
	
	/**
	 * Five parallel lists filled together in Volley_History, so one index in each list describes
	 * the same bid.
	 */
	ArrayList<String> bidNames = new ArrayList<>();
	ArrayList<String> bidTypes = new ArrayList<>();
	ArrayList<String> bidSubtypes = new ArrayList<>();
	ArrayList<String> bidNumbers = new ArrayList<>();
	ArrayList<String> bidAmounts = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainactivity);
		viewStub=findViewById(R.id.include_layout);
		viewStub.setLayoutResource(R.layout.activity_histry_playchart);
		viewStub.inflate();
		setup_sidemenu();
		tv(R.id.top_txt2).setText("Bid Chart");
		
		
		// Shown before any request starts and dismissed by fill_chart or by either request's error
		// handler; it is cancelable, so the user can close it early.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Fetching Data...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		
		harup_a_cnts[0] = findViewById(R.id.a0);
		harup_a_cnts[1] = findViewById(R.id.a1);
		harup_a_cnts[2] = findViewById(R.id.a2);
		harup_a_cnts[3] = findViewById(R.id.a3);
		harup_a_cnts[4] = findViewById(R.id.a4);
		harup_a_cnts[5] = findViewById(R.id.a5);
		harup_a_cnts[6] = findViewById(R.id.a6);
		harup_a_cnts[7] = findViewById(R.id.a7);
		harup_a_cnts[8] = findViewById(R.id.a8);
		harup_a_cnts[9] = findViewById(R.id.a9);
		harup_a_cnts[10] = findViewById(R.id.a10);
		
		harup_b_cnts[0] = findViewById(R.id.b0);
		harup_b_cnts[1] = findViewById(R.id.b1);
		harup_b_cnts[2] = findViewById(R.id.b2);
		harup_b_cnts[3] = findViewById(R.id.b3);
		harup_b_cnts[4] = findViewById(R.id.b4);
		harup_b_cnts[5] = findViewById(R.id.b5);
		harup_b_cnts[6] = findViewById(R.id.b6);
		harup_b_cnts[7] = findViewById(R.id.b7);
		harup_b_cnts[8] = findViewById(R.id.b8);
		harup_b_cnts[9] = findViewById(R.id.b9);
		harup_b_cnts[10] = findViewById(R.id.b10);
		
		final Calendar myCalendar = Calendar.getInstance();
		final EditText et1 = findViewById(R.id.from);
		final EditText et2 = findViewById(R.id.to);
		
		place_name = findViewById(R.id.placename);
		
		// One listener serves both date boxes; print_to, set by whichever box was tapped, picks
		// the target, and the text is written as day-month-year in the US locale.
		final DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, month);
			myCalendar.set(Calendar.DAY_OF_MONTH, day);
			String myFormat = "dd-MM-yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			if (print_to == 1)
			{
				et1.setText(sdf.format(myCalendar.getTime()));
			}
			else {
				et2.setText(sdf.format(myCalendar.getTime()));
			}
		};
		
		// Both boxes share myCalendar, so a picker opens on the last date chosen in either box,
		// not on that box's own value.
		findViewById(R.id.from).setOnClickListener(v -> {
			print_to = 1;
			new DatePickerDialog(Histry_PlayChart.this, date, myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		});
		findViewById(R.id.to).setOnClickListener(v -> {
			print_to=2;
			new DatePickerDialog(Histry_PlayChart.this, date, myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		});
		
		// Passes both box texts through outdate and relaunches this same screen with them as
		// extras, finishing the current one, so the fetch runs again from onCreate; any exception
		// here is swallowed and the screen stays unchanged.
		findViewById(R.id.search).setOnClickListener(v -> {
			try {
				
				Intent myIntent = new Intent(getApplicationContext(), Histry_PlayChart.class);
				myIntent.putExtra("from", outdate(et1.getText().toString()));
				myIntent.putExtra("to", outdate(et2.getText().toString()));
				startActivity(myIntent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			catch (Exception e){}
		});
		
		// Extras arrive only from the search button's relaunch; the first open falls back to
		// genDate for both ends, so the range covers one day.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getString("from");
			to = extras.getString("to");
			et1.setText(indate(from));
			et2.setText(indate(to));
		}
		else {
			from = genDate("yyyy-MM-dd");
			to = genDate("yyyy-MM-dd");
			et1.setText(indate(from));
			et2.setText(indate(to));
		}
		
		// Loads the font once and applies it to every label and cell built in the loop below.
		Typeface custfont = Typeface.createFromAsset(getAssets(), "font1.ttf");
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ll1 = findViewById(R.id.jodiinflator);
		// Each inflated row_bidchart holds a label, a row total and ten header/count pairs; row i
		// owns numbers i0 to i9.
		for(int i = 0; i < 10; i++){
			View flator = inflater.inflate(R.layout.row_bidchart, null);
			
			rowLabels[i] = flator.findViewById(R.id.l1);
			rowLabels[i].setTypeface(custfont);
			rowLabels[i].setText(i+"");
			
			rowTotals[i] = flator.findViewById(R.id.l2);
			rowTotals[i].setTypeface(custfont);
			
			// The index is the row digit followed by the column digit, parsed as a number: for i =
			// 3 the string "35" gives cell 35, and for i = 0 the string "00" gives 0.
			jodihds[Integer.parseInt(i+"0")] = flator.findViewById(R.id.h0);
			jodihds[Integer.parseInt(i+"0")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"0")].setText(i+"0");
			
			jodihds[Integer.parseInt(i+"1")] = flator.findViewById(R.id.h1);
			jodihds[Integer.parseInt(i+"1")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"1")].setText(i+"1");
			
			jodihds[Integer.parseInt(i+"2")] = flator.findViewById(R.id.h2);
			jodihds[Integer.parseInt(i+"2")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"2")].setText(i+"2");
			
			
			jodihds[Integer.parseInt(i+"3")] = flator.findViewById(R.id.h3);
			jodihds[Integer.parseInt(i+"3")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"3")].setText(i+"3");
			
			jodihds[Integer.parseInt(i+"4")] = flator.findViewById(R.id.h4);
			jodihds[Integer.parseInt(i+"4")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"4")].setText(i+"4");
			
			jodihds[Integer.parseInt(i+"5")] = flator.findViewById(R.id.h5);
			jodihds[Integer.parseInt(i+"5")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"5")].setText(i+"5");
			
			jodihds[Integer.parseInt(i+"6")] = flator.findViewById(R.id.h6);
			jodihds[Integer.parseInt(i+"6")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"6")].setText(i+"6");
			
			jodihds[Integer.parseInt(i+"7")] = flator.findViewById(R.id.h7);
			jodihds[Integer.parseInt(i+"7")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"7")].setText(i+"7");
			
			jodihds[Integer.parseInt(i+"8")] = flator.findViewById(R.id.h8);
			jodihds[Integer.parseInt(i+"8")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"8")].setText(i+"8");
			
			jodihds[Integer.parseInt(i+"9")] = flator.findViewById(R.id.h9);
			jodihds[Integer.parseInt(i+"9")].setTypeface(custfont);
			jodihds[Integer.parseInt(i+"9")].setText(i+"9");
			
			// Count cells start without text; fill_chart sets every one of them to "0" before
			// summing.
			jodicnts[Integer.parseInt(i+"0")] = flator.findViewById(R.id.c0);
			jodicnts[Integer.parseInt(i+"0")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"1")] = flator.findViewById(R.id.c1);
			jodicnts[Integer.parseInt(i+"1")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"2")] = flator.findViewById(R.id.c2);
			jodicnts[Integer.parseInt(i+"2")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"3")] = flator.findViewById(R.id.c3);
			jodicnts[Integer.parseInt(i+"3")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"4")] = flator.findViewById(R.id.c4);
			jodicnts[Integer.parseInt(i+"4")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"5")] = flator.findViewById(R.id.c5);
			jodicnts[Integer.parseInt(i+"5")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"6")] = flator.findViewById(R.id.c6);
			jodicnts[Integer.parseInt(i+"6")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"7")] = flator.findViewById(R.id.c7);
			jodicnts[Integer.parseInt(i+"7")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"8")] = flator.findViewById(R.id.c8);
			jodicnts[Integer.parseInt(i+"8")].setTypeface(custfont);
			
			jodicnts[Integer.parseInt(i+"9")] = flator.findViewById(R.id.c9);
			jodicnts[Integer.parseInt(i+"9")].setTypeface(custfont);
			ll1.addView(flator);
		}
		// Starts the fetch chain; the chart stays empty until Volley_Games finishes and calls
		// fill_chart.
		Volley_History();
		
		// Back navigation always opens Home through goback instead of returning to the previous
		// screen.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				goback();
			}
		});
		
	}
	
	/**
	 * Fetches the game list, fills the spinner and draws the chart for the first game. It runs
	 * only from inside Volley_History's response, so the bid lists are already filled when
	 * fill_chart runs here.
	 */
	void Volley_Games() {
		String URL = getShared(HOST) + "games.php";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
			try {
				progressDialog.dismiss();
				// Drops the final two characters of the body and appends "]" before parsing; a
				// 10-character body keeps its first 8 characters plus the bracket.
				String json2 = response.substring(0, response.length() - 2) + "]";
				JsonArray jArray = new JsonParser().parse(json2).getAsJsonArray();
				// Every iteration resets place_to_view to the first game's name, so the chart
				// opens on the first entry of the list.
				for (int i = 0; i < jArray.size(); i++) {
					JsonObject jsonObject = jArray.get(i).getAsJsonObject();
					allplaces += jsonObject.get("GameName").getAsString() + ";";
					place_to_view = jArray.get(0).getAsJsonObject().get("GameName").getAsString();
				}
				String[] place_arr = allplaces.split(";");
				ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, place_arr);
				place_name.setAdapter(adapter);
				// A selection change only refilters the bids already in memory through fill_chart;
				// no new request is made.
				place_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						place_to_view = place_arr[position];
						tv(R.id.total_place).setText("Total");
						fill_chart();
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				fill_chart();
			}
			catch (Exception e){
				log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
			}
		}, error -> {
			progressDialog.dismiss();
			sendToast("Please try again");
		});
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Requests the bids for the stored user ID between from and to, passed as query parameters a,
	 * b and c. It queues Volley_Games before parsing, so the game list still loads, and the dialog
	 * is still dismissed, even if parsing this body fails.
	 */
	void Volley_History() {
		String URL = getShared(HOST) + "playHistory2.php?a=" + getShared("userID")+"&b="+from+"&c="+to;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
			try {
				Volley_Games();
				// Uses the same trim-and-close step as the game list before parsing.
				String json3 = response.substring(0, response.length() - 2) + "]";
				JsonArray jArray = new JsonParser().parse(json3).getAsJsonArray();
				for (int i = 0; i < jArray.size(); i++) {
					JsonObject jsonObject = jArray.get(i).getAsJsonObject();
					bidNames.add(jsonObject.get("bid_name").getAsString());
					bidTypes.add(jsonObject.get("bid_type").getAsString());
					bidSubtypes.add(jsonObject.get("bid_subtype").getAsString());
					bidNumbers.add(jsonObject.get("number").getAsString());
					bidAmounts.add(jsonObject.get("amount").getAsString());
				}
			}
			catch (Exception e){
				log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
			}
		}, error -> {
			progressDialog.dismiss();
			sendToast("Please try again");
		});
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Rebuilds the whole chart from the bid lists for place_to_view, so it can run again after a
	 * spinner change without doubling any sums.
	 */
	void fill_chart(){
		progressDialog.dismiss();
		Arrays.fill(jodi_total, 0);
		Arrays.fill(jodis_total, 0);
		Arrays.fill(harupa_total, 0);
		Arrays.fill(harupb_total, 0);
		// Every cell goes back to "0" first, so numbers with no bids in the selected game show
		// zero and not a count from an earlier game.
		for (int i = 0; i<100; i++){
			jodicnts[i].setText("0");
		}
		for (int i = 0; i<11; i++){
			harup_a_cnts[i].setText("0");
			harup_b_cnts[i].setText("0");
		}
		for (int i = 0; i<10; i++){
			rowTotals[i].setText("0");
		}
		// Running sums for the summary labels: the first adds plain bids, the second adds House
		// and End bids.
		int jodi_total_a = 0;
		int jodi_total_b = 0;
		for (int i = 0; i<bidTypes.size(); i++){
			String bid_type = bidTypes.get(i);
			String bid_subtype = bidSubtypes.get(i);
			String bid_name = bidNames.get(i);
			String number = bidNumbers.get(i);
			String amount = bidAmounts.get(i);
			// Bids from other games are skipped; a plain "jodi" has an empty subtype, and other
			// jodi subtypes feed the two digit columns.
			if (place_to_view.equals(bid_name)){
				if (bid_type.equals("jodi") && bid_subtype.equals("")){
					try {
						// A number or amount that does not parse, or a number outside 0 to 99,
						// throws and skips that bid's cell only; the row-total block below still
						// tries to count it.
						jodi_total[Integer.parseInt(number)] = jodi_total[Integer.parseInt(number)]+Integer.parseInt(amount);
						jodi_total_a = jodi_total_a + Integer.parseInt(amount);
						jodicnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#e10000>"+jodi_total[Integer.parseInt(number)]));
					}catch (Exception ignored){}
					try {
						// Adds the amount to the row whose digit the number starts with: number
						// "47" adds to row 4.
						for (int x = 0; x < 10; x++) {
							if (number.startsWith(x + "")) {
								jodis_total[x] = jodis_total[x] + Integer.parseInt(amount);
								rowTotals[x].setText(Html.fromHtml("<b><font color=#e10000>" + jodis_total[x]));
							}
						}
					}catch (Exception e){}
				}
				else if (bid_type.equals("jodi")){
					// House bids are counted by their first character, End bids by everything
					// after the first character; each also adds to slot 10 of its column.
					if (bid_subtype.equals("House")){
						try {
							// For number "47" the House digit is 4; a non-digit first character
							// throws and the bid is skipped.
							int house = Integer.parseInt(number.substring(0,1));
							harupa_total[house] = harupa_total[house] + Integer.parseInt(amount);
							jodi_total_b = jodi_total_b + Integer.parseInt(amount);
							harupa_total[10] = harupa_total[10]+Integer.parseInt(amount);
							harup_a_cnts[house].setText(Html.fromHtml("<b><font color=#e10000>"+harupa_total[house]));
							harup_a_cnts[10].setText(Html.fromHtml("<b><font color=#e10000>"+harupa_total[10]));
						}catch (Exception ignored){}
					}
					else if (bid_subtype.equals("End")){
						try {
							// For number "47" the End digit is 7; a one-character number leaves an
							// empty string, which fails to parse, so that bid is skipped.
							int ending = Integer.parseInt(number.substring(1));
							harupb_total[ending] = harupb_total[ending] + Integer.parseInt(amount);
							jodi_total_b = jodi_total_b + Integer.parseInt(amount);
							harupb_total[10] = harupb_total[10]+Integer.parseInt(amount);
							harup_b_cnts[ending].setText(Html.fromHtml("<b><font color=#e10000>"+harupb_total[ending]));
							harup_b_cnts[10].setText(Html.fromHtml("<b><font color=#e10000>"+harupb_total[10]));
						}catch (Exception ignored){}
					}
				}
			}
			// Written after every bid, matching or not, so the final values equal the full sums;
			// with no bids at all these labels keep their earlier text.
			tv(R.id.tj).setText(""+jodi_total_a);
			tv(R.id.th).setText(""+jodi_total_b);
			tv(R.id.tp).setText((jodi_total_a+jodi_total_b)+"");
		}
	}
	
	/**
	 * Opens Home through startActivityFade; it is used only by the back-press callback registered
	 * in onCreate.
	 */
	void goback() {
		startActivityFade(Home.class);
	}
	
}
