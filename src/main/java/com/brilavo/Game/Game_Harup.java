/*
 * Lets a player stake on a whole "house" (tens digit) or "ending" (units digit) of two-digit
 * numbers, with each filled box expanded into ten bids before sending. A one-second UI timer reads
 * the twenty boxes through getdata, which refreshes the HTML summary and the total. The timer also
 * shows or hides the delete button from to_delete and counts down to the shared end time, leaving
 * for Game_Choice when it reaches zero. At creation, Volley_MYBIDS loads existing bids into
 * parallel lists and adds one checkbox row per bid; the row checkboxes and the select-all box
 * maintain to_delete, which delete_all_bid resolves by id. Submitting validates the boxes, then
 * PlaceBids sends all the expanded bids as one OkHttp request of space-separated numbers, amounts
 * and types.
 */
package com.brilavo.Game;

import android.content.Context;
import android.net.Uri;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Bid;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * getShared, tv, chk, sendToast, log, viewStub, mRequestQueue and startActivityFade are not
 * defined here, so they come from MainActivity or its ancestors.
 */
public class Game_Harup extends MainActivity {

    TextView selection, total2;
    /**
     * Number of bids returned by the last load; it also sizes rowCheckBoxes.
     */
    int count;
    RadioButton[] radioButtons = new RadioButton[2];
    /**
     * Index i of houseInputs is the tens digit and index i of endingInputs is the units digit.
     * getdata writes house boxes first, so positions 0-9 of its result are houses and 10-19 are
     * endings.
     */
    EditText[] houseInputs = new EditText[10], endingInputs = new EditText[10];
    /**
     * Parallel lists: the same index refers to the same bid, and all four are appended together in
     * Volley_MYBIDS.
     */
    ArrayList<String> bidIds = new ArrayList<>(), bidNumbers = new ArrayList<>(), bidAmounts = new ArrayList<>(), bidTimes = new ArrayList<>();
    /**
     * Indexed like the bid lists, so rowCheckBoxes[i] belongs to bidIds.get(i).
     */
    CheckBox[] rowCheckBoxes;
    CheckBox selectAllCheck;
    /**
     * Holds selected bid ids as strings; List.remove(Object) drops only the first equal entry, so
     * callers avoid adding an id twice.
     */
    List<String> to_delete = new ArrayList<>();

    /**
     * Latches to 1 on the first expiry so that goback runs once, even though the timer keeps
     * firing every second.
     */
    int close = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        // The game layout is inflated into the base layout's include slot; this must happen before
        // any findViewById for the game's own views.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_game_harup);
        viewStub.inflate();
        setup_sidemenu();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        tv(R.id.top_txt2).setText("House & Ending");
        tv(R.id.daytime).setText(genDate("dd/MM/yyyy EEE") + " BID RUNNING");
        TextView closes = findViewById(R.id.closes);
        total2 = findViewById(R.id.total2);
        selection = findViewById(R.id.selectn);
        // Created on the main thread, so the posted runnable also runs on the UI thread and may
        // touch views directly.
        final Handler handler = new Handler();
        // refresh balance, selection summary and the closing countdown every second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rescheduling comes first so that a later step throwing a ParseException does not
                // stop the loop; posting stops once the activity is destroyed.
                if (!isDestroyed()) handler.postDelayed(this, 1000);
                try {
                    // A shared "quit" flag of "true" finishes the activity; the loop still runs
                    // until destruction.
                    if (getShared("quit", "false").equals("true")) {
                        finish();
                    }
                    setBalance(R.id.balance);
                    // Called only for its side effect of refreshing the summary and total; the
                    // returned string is ignored here.
                    getdata();
                    delete_checker();
                    String endt = getShared("endt", "");
                    // The current time is formatted and then re-parsed so that it lands on the
                    // same epoch date as the parsed end time, which makes the subtraction a pure
                    // time-of-day difference.
                    String dateString = new SimpleDateFormat("kk:mm:ss").format(new Date());
                    SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss");
                    Date currentTime = format.parse(dateString);
                    // An empty or malformed "endt" throws ParseException, which is handled by the
                    // catch that shows "PlayEndTime" as it stands.
                    Date endTime = format.parse(endt);
                    Date endOfDay = format.parse("23:59:59");
                    Date midnight = format.parse("00:00:00");
                    long time;
                    if (getShared("PlayEndTime", "").contains("AM")) {
                        // end time falls after midnight: before midnight (after noon), add the time
                        // remaining until midnight; after midnight, count from now
                        long diff2 = endOfDay.getTime() - currentTime.getTime();
                        long time1 = endTime.getTime() - midnight.getTime();
                        // A gap of less than 12 hours to 23:59:59 means it is afternoon. For
                        // example, at 22:00:00 with an end of 01:30:00, diff2 is 1:59:59 and time1
                        // is 1:30:00 plus that, giving 3:29:59. At 00:30:00, diff2 is 23:29:59, so
                        // time1 is 01:30 minus 00:30, giving 1:00:00.
                        if (diff2 < 12 * 60 * 60 * 1000) {
                            time1 = time1 + diff2;
                        } else {
                            time1 = endTime.getTime() - currentTime.getTime();
                        }
                        // Milliseconds are split into h/m/s, and hours wrap at 24.
                        long seconds = time1 / 1000 % 60;
                        long minutes = time1 / (60 * 1000) % 60;
                        long hours = time1 / (60 * 60 * 1000) % 24;
                        // When the remaining time is zero or less, the player is sent back once,
                        // guarded by close.
                        if (time1 <= 0 && close == 0) {
                            close = 1;
                            goback();
                        }
                        String info = ch0("" + hours) + ":"
                                + ch0("" + minutes) + ":"
                                + ch0("" + seconds);

                        closes.setText(Html.fromHtml(info));
                    } else {
                        // Same-day case with a plain difference: an end of 18:00:00 at 17:45:30
                        // gives 870000 ms, which shows as 0 hours, 14 minutes and 30 seconds.
                        time = endTime.getTime() - currentTime.getTime();

                        long seconds = time / 1000 % 60;
                        long minutes = time / (60 * 1000) % 60;
                        long hours = time / (60 * 60 * 1000) % 24;

                        if (time <= 0 && close == 0) {
                            close = 1;
                            goback();
                        }

                        String info = ch0("" + hours) + ":"
                                + ch0("" + minutes) + ":"
                                + ch0("" + seconds);

                        closes.setText(Html.fromHtml(info));
                    }
                } catch (ParseException e) {
                    closes.setText(Html.fromHtml(getShared("PlayEndTime", "00:00")));
                }
            }
        }, 1000);

        houseInputs[0] = findViewById(R.id.ha0);
        houseInputs[1] = findViewById(R.id.ha1);
        houseInputs[2] = findViewById(R.id.ha2);
        houseInputs[3] = findViewById(R.id.ha3);
        houseInputs[4] = findViewById(R.id.ha4);
        houseInputs[5] = findViewById(R.id.ha5);
        houseInputs[6] = findViewById(R.id.ha6);
        houseInputs[7] = findViewById(R.id.ha7);
        houseInputs[8] = findViewById(R.id.ha8);
        houseInputs[9] = findViewById(R.id.ha9);

        endingInputs[0] = findViewById(R.id.hb0);
        endingInputs[1] = findViewById(R.id.hb1);
        endingInputs[2] = findViewById(R.id.hb2);
        endingInputs[3] = findViewById(R.id.hb3);
        endingInputs[4] = findViewById(R.id.hb4);
        endingInputs[5] = findViewById(R.id.hb5);
        endingInputs[6] = findViewById(R.id.hb6);
        endingInputs[7] = findViewById(R.id.hb7);
        endingInputs[8] = findViewById(R.id.hb8);
        endingInputs[9] = findViewById(R.id.hb9);

        // Clearing the transformation method shows the typed amounts as plain text instead of any
        // masked form.
        for (int i = 0; i < houseInputs.length; i++) {
            houseInputs[i].setTransformationMethod(null);
            endingInputs[i].setTransformationMethod(null);
        }

        // Setup Submit Button
        findViewById(R.id.submit).setOnClickListener((view) -> {
            try {
                // getdata returns twenty values, each followed by ';'. String.split drops trailing
                // empty strings, so boxes may be shorter than 20, but every index still matches
                // its box position. If getdata fails, "" gives a single empty entry, and the sum
                // check then rejects it.
                String[] boxes = getdata().split(";");
                // check illegal inputs --- less than minimum bid amount
                for (int i = 0; i < boxes.length; i++) {
                    if (!boxes[i].isEmpty())
                        if (Integer.parseInt(boxes[i]) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                            sendToast("Minimum Bid Amount Should be " + getShared("minBidAmount", "1") + " at all of the boxes");
                            return;
                        }
                }
                // check atleast any one input: input > 0
                int price_sum = 0;
                // Adds up the per-number amounts of all filled boxes.
                for (String box : boxes) {
                    if (!box.isEmpty()) {
                        if (Integer.parseInt(box) >= 0) {
                            price_sum += Integer.parseInt(box);
                        }
                    }
                }
                if (price_sum < 1) {
                    sendToast("Please input amount in atleast one of the column");
                    return;
                }
                // if balance not enough
                if (Integer.parseInt(getShared("Balance", "0")) < price_sum*10) {
                    alertoffer();
                    return;
                }


                sendToast("Placing Bids...");
                // manage formatting here
                String numbers = "";
                String amounts = "";
                String types = "";
                // A box with i < 10 becomes numbers i0..i9 of type House; a box with i >= 10
                // becomes 0d..9d of type End, where d = i % 10. For example, box 3 gives "30 31 …
                // 39" and box 17 gives "07 17 … 97".
                for (int i = 0; i < boxes.length; i++) {
                    if (!boxes[i].isEmpty()) {
                        if (Integer.parseInt(boxes[i]) >= 0) {
                            if (i<10) {
                                for (int j = 0; j < 10; j++) {
                                    String g = i + "" + j;
                                    numbers = numbers + g + " ";
                                    amounts = amounts + Integer.parseInt(boxes[i]) + " ";
                                    types = types + "House" + " ";

                                }
                            } else {
                                for (int j = 0; j < 10; j++) {
                                    String g = j + "" + i%10;
                                    numbers = numbers + g + " ";
                                    amounts = amounts + Integer.parseInt(boxes[i]) + " ";
                                    types = types + "End" + " ";
                                }
                            }
                        }
                    }
                }
                // Submit stays disabled until a PlaceBids callback enables it again, which blocks
                // double submission.
                findViewById(R.id.submit).setEnabled(false);

                // Removes the trailing space from each list; price_sum >= 1 guarantees at least
                // one filled box, so none of the strings is empty here.
                PlaceBids placeBids = new PlaceBids(numbers.substring(0, numbers.length() - 1),
                        amounts.substring(0, amounts.length() - 1), types.substring(0, types.length() - 1));
                new Thread(placeBids).start();
            } catch (Exception e) {

            }

        });

        // Setup Delete All Button
        findViewById(R.id.delete_all).setOnClickListener((view) -> {
            try{
                delete_all_bid();
            } catch (Exception e) {
                Log.e("ERROR1", "LINE " + e.getStackTrace()[0] + " : " +e.getMessage());
            }
        });

        // select or deselect all bids
        chk(R.id.chk).setOnClickListener((view)->{

            try{
                // Select-all adds only ids whose rows were unchecked, which keeps to_delete free
                // of duplicates. setChecked does not fire the rows' click listeners, so this
                // handler updates to_delete itself.
                if (chk(R.id.chk).isChecked()) {
                    for (int i=0; i<bidIds.size(); i++) {
                        if (!rowCheckBoxes[i].isChecked()) to_delete.add(bidIds.get(i));
                        rowCheckBoxes[i].setChecked(true);
                    }
                } else {
                    for (int i=0; i<bidIds.size(); i++) {
                        to_delete.remove(bidIds.get(i));
                        rowCheckBoxes[i].setChecked(false);
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR2","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }

        });
        // Back navigation goes to Game_Choice instead of simply finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
        // Bids are loaded once per creation; the lists are only appended to.
        Volley_MYBIDS();
    }

    void Volley_MYBIDS() {
        // The query carries the user id, the game id and the fixed type "jodi".
        String link = getShared(HOST) + "findBids2.php?a=" + getShared("userID", "0") + "&b=" + getShared("gameid", "0") + "&c=jodi&d=";
        StringRequest volleyReq = new StringRequest(com.android.volley.Request.Method.GET, link, response -> {
            try {
                tv(R.id.loading).setText("No Bids Placed");
                // Drops the last two characters of the body and appends "]" so that it parses as a
                // JSON array.
                String rs = response.substring(0, response.length() - 2) + "]";
                JsonArray alC = new JsonParser().parse(rs).getAsJsonArray();
                count = alC.size();
                rowCheckBoxes = new CheckBox[count];
                for (int i = 0; i < count; i++) {
                    JsonObject jsonObject = alC.get(i).getAsJsonObject();
                    bidIds.add(jsonObject.get("id").getAsString());
                    bidNumbers.add(jsonObject.get("number").getAsString());
                    bidAmounts.add(jsonObject.get("amount").getAsString());
                    bidTimes.add(jsonObject.get("time").getAsString());
                }

                // The row font is loaded from assets once and shared by every row.
                Typeface cfont = Typeface.createFromAsset(this.getAssets(), "font1.ttf");

                LayoutInflater vi = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout parent = findViewById(R.id.ntcontainer);
                try {
                    // if empty
                    if (count == 0) {
                        tv(R.id.loading).setText("No Bids Placed");
                    }
                    View[] cView = new View[count];
                    for (int i = 0; i < count; i++) {
                        cView[i] = vi.inflate(R.layout.row_mybid, null);

                        TextView tv2 = cView[i].findViewById(R.id.cnt1);
                        TextView tv3 = cView[i].findViewById(R.id.cnt2);
                        TextView tv4 = cView[i].findViewById(R.id.cnt3);
                        tv2.setTypeface(cfont);
                        tv3.setTypeface(cfont);
                        tv4.setTypeface(cfont);
                        // Times are converted by to12Hour, which needs at least five characters in
                        // the form "HH:mm".
                        tv2.setText(Html.fromHtml(to12Hour(bidTimes.get(i))));
                        tv3.setText(Html.fromHtml(bidNumbers.get(i)));
                        tv4.setText(Html.fromHtml(bidAmounts.get(i)));
                        // A final copy of i for the lambdas, tying each listener to its own bid
                        // index.
                        final int index = i;
                        rowCheckBoxes[index] = cView[index].findViewById(R.id.chk);
                        // A manual toggle adds the id to, or removes it from, to_delete, and the
                        // timer's delete_checker then shows or hides the delete button.
                        rowCheckBoxes[index].setOnClickListener((view) -> {
                            try {
                                boolean checked = rowCheckBoxes[index].isChecked();
                                if (checked) {
                                    to_delete.add("" + bidIds.get(index));
                                } else {
                                    to_delete.remove("" + bidIds.get(index));
                                }
                                log(to_delete.toString());
                            } catch (Exception e) {
                                Log.e("ERROR3","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                            }
                        });
                        (cView[i].findViewById(R.id.l3)).setOnClickListener(v -> {
                            try {
                                deletebid(Integer.parseInt(bidIds.get(index)), Integer.parseInt(bidAmounts.get(index)));
                            } catch (Exception e) {
                                sendToast("Transport Error : "+e.getMessage());
                            }
                        });
                        parent.addView(cView[i]);
                        // The loading label is hidden once any row exists; with zero bids it keeps
                        // "No Bids Placed".
                        tv(R.id.loading).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("ERROR4","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                }
            } catch (Exception e) {
                log("VOLLEY_ERROR","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }
        }, error -> sendToast("Please try again"));

        mRequestQueue.add(volleyReq);
    }

    /**
     * The confirmation dialog triggers the server delete and shows "Bid Removed" right away,
     * before any reply arrives.
     */
    void deletebid(int id, int a) {
        // alert message for confirmation here
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Remove Bid")
                .setMessage("Are you sure to remove this bid ?")
                .setCancelable(true)
                .setPositiveButton("Remove", (dialog, which) -> {
                    Volley_DELETEBID(id, a);
                    sendToast("Bid Removed");
                })

                .setNegativeButton("No", (dialog, which) -> {
                    // nothing
                }).show();
    }

    /**
     * Run every second by the timer, so the button follows to_delete within a second.
     */
    void delete_checker() {
        if (to_delete.size()>0) {
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }

    void delete_all_bid() {
        // alert message for confirmation here
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Remove Selected Bids")
                .setMessage("Are you sure to remove all selected bids ?")
                .setCancelable(true)
                .setPositiveButton("Remove All", (dialog, which) -> {
                    // For each selected id, indexOf finds its row so the amount can be read, and
                    // one delete request is sent per id; the toast is repeated for each.
                    for (int i=0; i<to_delete.size(); i++) {
                        int get_index = bidIds.indexOf(to_delete.get(i));
                        Volley_DELETEBID(Integer.parseInt(to_delete.get(i)), Integer.parseInt(bidAmounts.get(get_index)));
                        sendToast("Bids Removed");
                    }
                })
                .setNegativeButton("No", (dialog, which) -> {
                    // nothing
                }).show();

    }

    void Volley_DELETEBID(int id, int a) {
        int playerID=Integer.parseInt(getShared("userID","0"));
        // The request sends the player id and the bid id only.
        String link = getShared(HOST) + "deleteBid.php?a=" + playerID + "&b=" + id;
        StringRequest volleyReq2 = new StringRequest(com.android.volley.Request.Method.GET, link,  response2 -> {
            try {
                JSONObject json = new JSONObject(new JSONTokener(response2));
                Log.e("JSON", json.toString());
                // The status is compared as a string, so JSON true and "true" both match. Home
                // opens only while this window has focus.
                if (json.get("status").toString().equals("true")) {
                    if(hasWindowFocus())
                        startActivityFade(Home.class);
                }
            } catch (Exception e2) {
                log("VOLLEY_ERROR","Error :LINE "+e2.getStackTrace()[0]+" : "+e2.getMessage());
            }
        }, error -> sendToast("Please try again"));
        mRequestQueue.add(volleyReq2);
    }

    /**
     * Offers a way to the recharge screen when the balance cannot cover price_sum × 10.
     */
    void alertoffer() {
                new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Insufficient Funds")
                .setMessage("Try adding points to your account and place bets")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> {
                    startActivityFade(Point_1.class);
                })
                .setNegativeButton("Close", (dialog, which) -> {
                    // nothing happens
                }).show();

    }

    //================================================================
    public class PlaceBids implements Runnable {
        /**
         * Space-separated lists of equal length, one entry per expanded bid.
         */
        private String number,amount,type;
        public PlaceBids(String number,String amount,String type) {
            this.number = number;
            this.amount = amount;
            this.type = type;
        }
        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            // The same amount string fills parameters f, g and h.
            String url = getShared(HOST)+"makeBidNew2.php?a="+getShared("userID")+"&b="+getShared("gameid")+"&c=jodi&d="+type+"&e="+number+"&f="+amount
                    +"&g="+amount+"&h="+amount+"&a_p="+Uri.encode(getShared("password"));
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = client.newCall(request);
            // Callbacks run on an OkHttp thread, so every view change goes through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR_PLACING_BID (" + number + "--" + amount + ")", e.getMessage());
                    runOnUiThread(() -> {
                        findViewById(R.id.submit).setEnabled(true);
                        sendToast("Please try again");
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read here on the background thread, before the success check,
                    // since a response body can be read only once.
                    String responseString = response.body().string();
                    if (response.isSuccessful()) {
                        runOnUiThread(() -> {
                            try {
                                // Submit is enabled again before parsing, so a malformed reply
                                // still leaves it usable.
                                findViewById(R.id.submit).setEnabled(true);
                                JSONObject json = new JSONObject(new JSONTokener(responseString));
                                if (json.get("status").toString().equals("true")) {
                                    // A true status opens Screen_Bid; any other status keeps the
                                    // player here with a toast.
                                    startActivityFade(Screen_Bid.class);
                                } else {
                                    sendToast("Error Placing Bids, Please Contact Us");
                                }
                            } catch (Exception e) {
                                Log.e("ERROR6", e.getMessage());
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            findViewById(R.id.submit).setEnabled(true);
                            sendToast("Please try again");
                        });
                    }
                }
            });
        }

    }

    //================================================================
    TextView crosshelp;

    //================================================================

    String getdata() {
        try {
            StringBuilder b = new StringBuilder();
            // The sum of all filled boxes, shown later as the total cost.
            int totalsum = 0;

            for (int i = 0; i < 10; i++) {
                b.append(houseInputs[i].getText().toString()).append(";");
                if (!(houseInputs[i].getText().toString().isEmpty())) {
                    int a1 = Integer.parseInt(houseInputs[i].getText().toString());
                    totalsum = totalsum + a1;
                }
            }
            for (int i = 0; i < 10; i++) {
                b.append(endingInputs[i].getText().toString()).append(";");
                if (!(endingInputs[i].getText().toString().isEmpty())) {
                    int a1 = Integer.parseInt(endingInputs[i].getText().toString());
                    totalsum = totalsum + a1;
                }
            }
            // Appending "0" multiplies by ten as text: a sum of 7 shows "70", and a sum of 0 shows
            // "00".
            total2.setText(totalsum + "0");
            String bb = b.toString();

            // As in submit, split drops trailing empty fields without shifting any index.
            String[] q = bb.split(";");
            String qq = "";
            for (int i = 0; i < q.length; i++) {
                if (!(q[i].isEmpty())) {
                    if (Integer.parseInt(q[i]) >= 0) {
                        if (i<10) {
                            // Box 3 holding 5 yields "3 Housing : (Subtotal - ₹50)" followed by
                            // "30-₹5, … 39-₹5, "; ending boxes list 0d..9d the same way.
                            qq = qq + "<b>" + (i) + " Housing : </b>(Subtotal - <font color=#00aa00>₹" + ((Integer.parseInt(q[i])) * 10) + "</font>)<br>";
                            for (int j = 0; j < 10; j++) {
                                String g = (i) + "" + j;
                                qq = qq + g + "-" + "<font color=#00aa00>₹" + q[i] + "</font>, ";
                            }
                        } else {
                            qq = qq + "<b>" + (i%10) + " Ending : </b>(Subtotal - <font color=#00aa00>₹" + ((Integer.parseInt(q[i])) * 10) + "</font>)<br>";
                            for (int j = 0; j < 10; j++) {
                                String g = j + "" + (i%10);
                                qq = qq + g + "-" + "<font color=#00aa00>₹" + q[i] + "</font>, ";
                            }
                        }
                        qq += "<br><br>";
                    }

                }
            }

            // With no filled box, the summary is cleared.
            selection.setText(Html.fromHtml(qq.isEmpty() ? "" : qq.substring(0, qq.length() - 2)));

            return bb;

        } catch (Exception e) {
            // Any non-numeric box ends here, so callers get "" and the total and summary keep
            // their previous text.
            return "";
        }
    }


    //================================================================

    // converts "HH:mm..." to "h:mm AM/PM"
    public String to12Hour(String time24) {
        String time12;
        // Hours above 11 are PM. "13:45" gives 1:45 PM, "12:30" gives 12:30 PM because 12−12 = 0
        // is shown as 12, and "00:05" gives 12:05 AM.
        boolean isPm = Integer.parseInt(time24.substring(0, 2)) > 11;
        time12 = isPm ? "PM" : "AM";
        int time1 = Integer.parseInt(time24.substring(0, 2));
        time1 = isPm ? time1-12 : time1;
        time1 = time1 == 0 ? 12:time1;
        time12 = time1+""+time24.substring(2, 5) + " " +time12;
        return time12;
    }

    /**
     * Shared by the countdown expiry and the back button.
     */
    void goback() {
        startActivityFade(Game_Choice.class);
    }

}
