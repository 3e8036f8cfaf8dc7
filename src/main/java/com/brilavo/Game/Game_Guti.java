/*
 * Runs a betting screen with a 100-cell grid of amount fields, indexed 0 to 99, and a list of the
 * player's placed bids fetched from the server. onCreate builds the grid and prefills it from an
 * intent extra and then from previous bids. It starts a once-per-second timer that refreshes the
 * balance, the total and the countdown, and it wires the submit, delete and select-all controls.
 * Submitting reads every cell through getdata, checks the minimum amount, the total and the
 * balance, then hands space-separated numbers and amounts to PlaceBids. Ticked bids are kept as id
 * strings in to_delete, and the countdown sends the user to Game_Choice once the end time passes.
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
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Point.Point_1;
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

public class Game_Guti  extends MainActivity {
    /**
     * Index i holds the amount field for number i; onCreate fills it row by row and getdata reads
     * it in the same order, so a cell's array position is its bid number.
     */
    EditText[] numberInputs = new EditText[100];
    TextView[] labelViews = new TextView[100];

    /**
     * Parallel lists filled in server order by Volley_MYBIDS: index i in each list describes the
     * same bid, and chks[i] is that bid's row checkbox.
     */
    ArrayList<String> bidIds = new ArrayList<>();
    ArrayList<String> bidNumbers = new ArrayList<>();
    ArrayList<String> bidAmounts = new ArrayList<>();
    ArrayList<String> bidTimes = new ArrayList<>();
    ArrayList<String> spareIds = new ArrayList<>();
    /**
     * Number and amount pairs from findPrevBids.php, used only to prefill grid cells.
     */
    ArrayList<String> prevNumbers = new ArrayList<>();
    ArrayList<String> prevAmounts = new ArrayList<>();
    /**
     * Bid ids, as strings, currently ticked for bulk removal; the timer reads its size every
     * second to show or hide the delete_all button.
     */
    List<String> to_delete = new ArrayList<>();
    CheckBox[] chks;

    /**
     * Size of the last parsed response; both Volley_MYBIDS and Volley_AutoFill assign it, so it
     * holds whichever of the two arrived last.
     */
    int count;
    /**
     * Set to 1 the first time the countdown reaches zero, so goback runs once rather than on every
     * later tick.
     */
    int close = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_mainactivity);
         // The shared frame is inflated first and this screen's layout is placed into the stub, so
         // the view lookups below work only after inflate.
         viewStub = findViewById(R.id.include_layout);
         viewStub.setLayoutResource(R.layout.activity_game_guty);
         viewStub.inflate();
         setup_sidemenu();



         tv(R.id.top_txt2).setText("Direct Number");
         tv(R.id.daytime).setText(genDate("dd/MM/yyyy EEE") +" BID RUNNING");
         Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
         LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         LinearLayout labelsRoot = findViewById(R.id.jodiinflator);
         // Starts at -1 and is incremented before each use, so row i fills indices 5i to 5i+4; row
         // 3 gets 15 to 19, and the last row ends at 99.
         int b = -1;
         // 20 rows of 5 entry cells, numbered 00 to 99
         for (int i = 0; i < 20; i++) {
             View includedLayout = vi.inflate(R.layout.include_jodi,null);
             numberInputs[b += 1] = includedLayout.findViewById(R.id.e0);
             // With no transformation method, typed characters are shown as entered.
             numberInputs[b].setTransformationMethod(null);
             ((TextView)includedLayout.findViewById(R.id.t0)).setText(ch0(""+(b+0)));
             ((TextView)includedLayout.findViewById(R.id.t0)).setTypeface(tf);
             numberInputs[b += 1] = includedLayout.findViewById(R.id.e1);
             numberInputs[b].setTransformationMethod(null);
             ((TextView)includedLayout.findViewById(R.id.t1)).setText(ch0(""+(b+0)));
             ((TextView)includedLayout.findViewById(R.id.t1)).setTypeface(tf);
             numberInputs[b += 1] = includedLayout.findViewById(R.id.e2);
             numberInputs[b].setTransformationMethod(null);
             ((TextView)includedLayout.findViewById(R.id.t2)).setText(ch0(""+(b+0)));
             ((TextView)includedLayout.findViewById(R.id.t2)).setTypeface(tf);
             numberInputs[b += 1] = includedLayout.findViewById(R.id.e3);
             numberInputs[b].setTransformationMethod(null);
             ((TextView)includedLayout.findViewById(R.id.t3)).setText(ch0(""+(b+0)));
             ((TextView)includedLayout.findViewById(R.id.t3)).setTypeface(tf);
             numberInputs[b += 1] = includedLayout.findViewById(R.id.e4);
             numberInputs[b].setTransformationMethod(null);
             ((TextView)includedLayout.findViewById(R.id.t4)).setText(ch0(""+(b+0)));
             ((TextView)includedLayout.findViewById(R.id.t4)).setTypeface(tf);
             labelsRoot.addView(includedLayout);
         }

         // Each entry of the lucky extra, as split by strToList, is taken as a cell index and that
         // cell gets amount 10; a non-numeric or out-of-range entry throws, and the remaining
         // entries are skipped without notice.
         try {
             Bundle extras = getIntent().getExtras();
             if (extras != null) {
                 String autofillData = extras.getString("lucky");
                 int i =0;
                 for (i = 0; i < strToList(autofillData).size(); i++) {
                     numberInputs[Integer.parseInt(strToList(autofillData).get(i))].setText("10");
                 }
             }
         }catch (Exception e){

         }

         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         StrictMode.setThreadPolicy(policy);
         final Handler handler = new Handler();
         Runnable delayrun = new Runnable() {
             @Override
             public void run() {

                 // The next run is scheduled before the work, so ticking continues every second
                 // until the activity is destroyed.
                 if (!isDestroyed()) handler.postDelayed(this, 1000);
                 try {
                     setBalance(R.id.balance);
                     delete_checker();
                     // Empty cells split into empty strings and are skipped, and negative amounts
                     // are left out of the total.
                     String[] opts = getdata().split(";");
                     int sum = 0;
                     for (String opt : opts) {
                         if (!opt.isEmpty()) {
                             if (Integer.parseInt(opt) >= 0) {
                                 sum = sum + Integer.parseInt(opt);
                             }
                         }
                     }
                     tv(R.id.total).setText(""+sum);

                     // endt is parsed as kk:mm:ss and so is the current time, both on the same
                     // base day, so only the time of day is compared; an unparsable endt goes to
                     // the ParseException branch.
                     String time1 = getShared("endt","");
                     String time2 = new SimpleDateFormat("kk:mm:ss").format(new Date());
                     SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss");
                     Date date1 = null;
                     Date date2 = null;
                     Date date3 = null;
                     Date date4 = null;
                     date2 = format.parse(time2);
                     date1 = format.parse(time1);
                     date3 = format.parse("23:59:59");
                     date4 = format.parse("00:00:00");

                     // An end time whose PlayEndTime lacks AM is treated as later on the same day;
                     // one containing AM takes the branch that can cross midnight.
                     if (!getShared("PlayEndTime","").contains("AM")) {

                     // Example: end 18:30:00 and now 17:15:20 give 4,480,000 ms, which ch pads
                     // into 01:14:40.
                     long difference = date1.getTime() - date2.getTime();
                     long seconds = (difference / 1000) % 60;
                     long minutes = (difference / (1000 * 60)) % 60;
                     long hours = (difference / (1000 * 60 * 60)) % 24;
                     if(difference<=0 && close==0){
                         close=1;
                         goback();
                     }
                     tv(R.id.closes).setText(Html.fromHtml(ch("" + hours) + ":" + ch("" + minutes) + ":" + ch("" + seconds)));

                     }else{

                         // Before midnight (after noon): time left until midnight plus the end time
                         // on the next day; after midnight: the time from now to the end
                         long difference1 = date3.getTime() - date2.getTime();
                         long difference2 = date1.getTime() - date4.getTime();
                         long difference = 0;
                         // Example: now 22:00:00 and end 01:30:00 give difference1 of 7,199,000
                         // ms, which is under 12 hours, so 5,400,000 is added for 12,599,000 ms,
                         // shown as 03:29:59. At 11:59:59 or earlier difference1 is 12 hours or
                         // more, and plain end minus now is used.
                         if(difference1<12 * 60 * 60 * 1000) {
                              difference = difference1 + difference2;
                         }else{
                             difference=date1.getTime() - date2.getTime();
                         }
                         long seconds = (difference / 1000) % 60;
                         long minutes = (difference / (1000 * 60)) % 60;
                         long hours = (difference / (1000 * 60 * 60)) % 24;
                         // Once the remaining time is zero or below, the screen leaves through
                         // goback, and close limits this to one call.
                         if(difference<=0 && close==0){
                             close=1;
                             goback();
                         }
                         tv(R.id.closes).setText(Html.fromHtml(ch("" + hours) + ":" + ch("" + minutes) + ":" + ch("" + seconds)));
                     }

                 } catch (ParseException e) {
                     // If any time string fails to parse, the raw PlayEndTime, default 00:00, is
                     // shown in place of a countdown.
                     tv(R.id.closes).setText(Html.fromHtml(getShared("PlayEndTime","00:00")));
                 }
             }
         };
         handler.postDelayed(delayrun, 1000);

         findViewById(R.id.submit).setOnClickListener( (v) ->{
             try {
                 // Index opt equals the bid number because split keeps leading and inner empty
                 // fields; only trailing empties are dropped, so opts can be shorter than 100.
                 String[] opts = getdata().split(";");
                 for (int opt = 0; opt < opts.length; opt++) {
                     if (!opts[opt].isEmpty()) {
                         // The first non-empty amount below minBidAmount, default 1, stops the
                         // submission and names its cell through crct, so cell 5 is shown as 05; a
                         // non-numeric amount throws and is only logged.
                         if (Integer.parseInt(opts[opt]) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                             sendToast("Minimum Bid Amount Should be " + getShared("minBidAmount", "1") + " at " + crct("" + opt));
                             return;
                         }
                     }
                 }
                 int sum = 0;
                 for (String opt : opts) {
                     if (!opt.isEmpty()) {
                         if (Integer.parseInt(opt) >= 0) {
                             sum = sum + Integer.parseInt(opt);
                         }
                     }
                 }
                 // A total of zero means nothing was entered or every entry is 0, so no request is
                 // made.
                 if (sum < 1) {
                     sendToast("No Numbers are Selected");
                     return;
                 }

                 // The total is compared with the cached Balance preference; short funds open the
                 // recharge dialog and nothing is sent.
                 if (Integer.parseInt(getShared("Balance", "0")) < sum) {
                     alertoffer();
                 } else {
                     // Builds matching space-separated lists: 10 in cell 7 and 20 in cell 42 give
                     // amounts "10 20" and the ch0 forms of 7 and 42. A total of at least 1
                     // guarantees at least one entry, so the substrings that cut the trailing
                     // space never get a negative length.
                     String numbers = "";
                     String amounts = "";
                     for (int opt = 0; opt < opts.length; opt++) {
                         if (!opts[opt].isEmpty()) {
                             if (Integer.parseInt(opts[opt]) >= 0) {
                                 numbers = numbers+ch0(""+opt)+" ";
                                 amounts = amounts+Integer.parseInt(opts[opt])+" ";
                                 sendToast("Placing...");
                             }
                         }
                     }
                     // Submit stays disabled until the PlaceBids callback enables it again, so no
                     // second request can start while one is pending.
                     findViewById(R.id.submit).setEnabled(false);
                   new Thread(new PlaceBids(numbers.substring(0, numbers.length() - 1), amounts.substring(0, amounts.length() - 1))).start();
                 }

             }catch(Exception e){
                 Log.e("ERROR","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
             }
         });

         findViewById(R.id.delete_all).setOnClickListener((v)->{
             try {
                 delete_all_bid();
             }catch (Exception e){
                 Log.e("ERROR","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
             }
         });

         // Ticking the header box adds only the ids of rows not yet ticked, so to_delete gets no
         // duplicates; unticking removes one occurrence of each row id and clears every row box.
         chk(R.id.chk).setOnClickListener((v)->{
             try {
                 if(chk(R.id.chk).isChecked()){
                     for(int i=0;i<bidIds.size();i++){
                         if(!chks[i].isChecked()) to_delete.add(bidIds.get(i));
                         chks[i].setChecked(true);
                     }
                 }else{
                     for(int i=0;i<bidIds.size();i++){
                         to_delete.remove(bidIds.get(i));
                         chks[i].setChecked(false);
                     }
                 }
                 log(to_delete.toString());
             }catch (Exception e){
                 Log.e("ERROR","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
             }
         });

         // Back is routed to goback, the same exit the countdown uses.
         OnBackPressedCallback callback = new OnBackPressedCallback(true) {
             @Override
             public void handleOnBackPressed() {
                 goback();
             }
         };
         getOnBackPressedDispatcher().addCallback(this, callback);
         // Both requests run asynchronously on mRequestQueue, and their responses may arrive in
         // either order.
         Volley_MYBIDS();
         Volley_AutoFill();
     }





    /**
     * Fetches this user's bids for the current game with type jodi, appends them to the parallel
     * bid lists and adds one row per bid under ntcontainer.
     */
    void Volley_MYBIDS(){


        String Url = getShared(HOST)+"findBids.php?a="+getShared("userID")+"&b="+getShared("gameid","0")+"&c=jodi&d=";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, Url,
                response -> {

                    try {

                        // Set before parsing, so this text stays visible when the response fails
                        // to parse; it is hidden once the first row is added.
                        tv(R.id.loading).setText("No Bids Placed");
                        // Replace the last two characters of the response with a closing bracket
                        String r = response.substring(0,response.length()-2)+"]";


                        JsonParser parser = new JsonParser();
                        JsonArray data = parser.parse(r).getAsJsonArray();
                        // The lists are appended to, not cleared, while chks gets one slot per
                        // element of this response.
                        count = data.size();
                        chks = new CheckBox[count];
                        for (int i = 0; i < count; i++){
                            JsonObject jo = data.get(i).getAsJsonObject();
                            bidIds.add(jo.get("id").getAsString());
                            bidNumbers.add(jo.get("number").getAsString());
                            bidAmounts.add(jo.get("amount").getAsString());
                            bidTimes.add(jo.get("time").getAsString());

                        }


                        Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
                        LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout labelsRoot = findViewById(R.id.ntcontainer);
                        try {
                            if(count==0){
                                tv(R.id.loading).setText("No Bids Placed");
                            }

                            View Views[] = new View[count];
                            for(int i =0;i<count;i++) {
                                Views[i] = vi.inflate(R.layout.row_mybid, null);
                                TextView textView = Views[i].findViewById(R.id.cnt1);
                                textView.setTypeface(tf);
                                TextView textView1 = Views[i].findViewById(R.id.cnt2);
                                textView1.setTypeface(tf);
                                TextView textView2 = Views[i].findViewById(R.id.cnt3);
                                textView2.setTypeface(tf);
                                // The time goes through to12Hour, so a stored 13:45:00 is shown as
                                // 1:45 PM.
                                textView.setText(Html.fromHtml(to12Hour(bidTimes.get(i))));
                                textView1.setText(Html.fromHtml(bidNumbers.get(i)));
                                textView2.setText(Html.fromHtml(bidAmounts.get(i)));
                                chks[i] = Views[i].findViewById(R.id.chk);
                                // finalI captures the row index, so each listener reaches its own
                                // bid in the parallel lists.
                                int finalI = i;
                                chks[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            boolean state = chks[finalI].isChecked();
                                            if (state) {
                                                // Ticking a row adds its id to to_delete, and
                                                // unticking removes one occurrence of it.
                                                to_delete.add("" + bidIds.get(finalI));
                                            } else {
                                                to_delete.remove("" + bidIds.get(finalI));
                                            }
                                            log(to_delete.toString());
                                        } catch (Exception e) {
                                            Log.e("ERROR", "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                        }
                                    }
                                });
                                Views[i].findViewById(R.id.l3).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The id and amount are parsed to int, so a
                                            // non-numeric value ends in the Transport Error toast
                                            // and no dialog appears.
                                            deletebid(Integer.parseInt(bidIds.get(finalI)), Integer.parseInt(bidAmounts.get(finalI)));
                                        } catch (Exception e) {
                                            sendToast("Transport Error : " + e.getMessage());
                                        }

                                    }
                                });

                                labelsRoot.addView(Views[i]);
                                tv(R.id.loading).setVisibility(View.GONE);
                            }


                        }catch (Exception e){

                            Log.e("ERROR4","LINE "+e.getStackTrace()[0]+" : "+e.getMessage());

                        }


                    } catch (Exception e) {
                        log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : " + e.getMessage());

                    }




                }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);
    }



    void Volley_AutoFill(){


        String Url = getShared(HOST)+"findPrevBids.php?a="+getShared("userID")+"&b="+getShared("gameid");

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, Url,
                response -> {

                    try {

                        // The response is trimmed the same way as in Volley_MYBIDS.
                        String r = response.substring(0,response.length()-2)+"]";


                        JsonParser parser = new JsonParser();
                        JsonArray data = parser.parse(r).getAsJsonArray();
                        count = data.size();
                        for (int i = 0; i < count; i++){
                            JsonObject jo = data.get(i).getAsJsonObject();
                            prevNumbers.add(jo.get("number").getAsString());
                            prevAmounts.add(jo.get("amount").getAsString());


                        }

                        if(count==0){
                            // The snackbar is anchored on cell 0, which always exists once
                            // onCreate has built the grid.
                            sendSnackBarS("No Previous Games Played",numberInputs[0]);
                        }else{
                        for(int i =0;i<count;i++) {
                            // Each previous number is parsed as a grid index and its amount is
                            // written into that cell, replacing any 10 placed from the lucky extra
                            // earlier in onCreate.
                            numberInputs[Integer.parseInt(prevNumbers.get(i))].setText(prevAmounts.get(i));
                        }
                        sendSnackBarS(count+" Numbers Auto Filled From Previous Games",numberInputs[0]);
                    }
                    } catch (Exception e) {
                        log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : " + e.getMessage());

                    }




                }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);
    }


    /**
     * Only the Remove button sends the request, and its toast appears at once, before the server
     * replies.
     */
    void deletebid(int id,int amount) {
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("Remove Bid")
                .setMessage("Are you sure to remove this bid ?")
                .setCancelable(true)
                .setPositiveButton("Remove", (dialogInterface, i) -> {
                    Volley_DELETEBID(id,amount);
                    sendToast("Bid Removed");
                })
                .setNegativeButton("No", (dialogInterface, i) -> {

                }).show();
    }

    /**
     * Called on every timer tick, so the bulk delete button follows to_delete within about a
     * second.
     */
    void delete_checker(){
        if(to_delete.size()>0){
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.delete_all).setVisibility(View.GONE);
        }
    }

    void delete_all_bid() {
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("Remove Selected Bids")
                .setMessage("Are you sure to remove all selected bids ?")
                .setCancelable(true)
                .setPositiveButton("Remove All", (dialogInterface, i) -> {


                    // Each selected id is matched to its position in bidIds to read the amount
                    // from the parallel bidAmounts list; one request and one toast go out per id.
                    for (int x = 0; x < to_delete.size(); x++) {
                      int index =  bidIds.indexOf(to_delete.get(x));
                        Volley_DELETEBID(Integer.parseInt(to_delete.get(x)),Integer.parseInt(bidAmounts.get(index)));
                        sendToast("Bids Removed");
                    }
                })
                .setNegativeButton("No", (dialogInterface, i) -> {

                }).show();
    }



    /**
     * Sends the user id and the bid id to deleteBid.php; a status of true opens Home, but only
     * while this window has focus.
     */
    void Volley_DELETEBID(int id,int amount){
        int playerID = Integer.parseInt(getShared("userID","0"));
        String URL = getShared(HOST)+"deleteBid.php?a="+playerID+"&b="+id;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, response -> {
            try {
                JSONObject job = new JSONObject(new JSONTokener(response));
                Log.e("JSON",job.toString());
                if (job.get("status").toString().equals("true")){
                    if(hasWindowFocus()){
                        startActivityFade(Home.class);
                    }
                }



            } catch (Exception e) {
                log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : " + e.getMessage());

            }
        }, error -> sendToast("Please try again"));
        mRequestQueue.add(stringRequest);
    }


    /**
     * Pads single digits with a zero, so 5 becomes 05 and 42 stays 42; non-numeric input throws
     * NumberFormatException.
     */
    String crct(String data){
        if(Integer.parseInt(data)<10){
            return "0"+data;
        }else{
            return data;
        }
    }


    /**
     * Recharge opens Point_1, while Close only dismisses the dialog.
     */
    void alertoffer() {
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("Insufficient Funds")
                .setMessage("Try adding points to your account and place bets")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialogInterface, i) -> {
                    startActivityFade(Point_1.class);
                })
                .setNegativeButton("Close", (dialogInterface, i) -> {

                }).show();
    }


    /**
     * Joins all 100 cells, each followed by ';', so an empty grid gives 100 semicolons and field i
     * after splitting is cell i.
     */
    String getdata() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 100; i++) {

            stringBuilder
                    .append(numberInputs[i].getText().toString())
                    .append(";");
        }
        return stringBuilder.toString();
    }

    // Converts "HH:mm..." to a 12-hour "h:mm AM/PM" string
    public String to12Hour(String data) {
        // Only the first five characters are used: hour 00 maps to 12 AM, 12 stays 12 PM and 23
        // becomes 11 PM; a string shorter than five characters throws.
        int hour = Integer.parseInt(data.substring(0,2));
        String ampm = "AM";
        if(Integer.parseInt(data.substring(0,2))>11){
             hour = hour-12;
             ampm="PM";
        }
        hour = hour== 0 ? 12 : hour;
        return  hour+ data.substring(2,5)+" "+ampm;
    }

    @Override
    public String ch(String data){
        if(Integer.parseInt(data)<10){
            return "0"+data;
        }else{
            return data;
        }
    }

    void goback(){
        // Shared exit for the back button and for the countdown reaching zero.
        startActivityFade(Game_Choice.class);
    }


    /**
     * Holds the prepared number and amount strings and sends them in one request; the URL carries
     * the user id, the game id, type jodi, the amounts under f, g and h, and the stored password
     * encoded by Uri.encode.
     */
    public class PlaceBids implements Runnable {
        private String number;
        private String amount;

        public PlaceBids(String num,String amt){
            number=num;
            amount=amt;
        }
        @Override
        public void run() {


                int playerID = Integer.parseInt(getShared("userID"));

                // gameid defaults to 00, which parses to 0.
                int gameID = Integer.parseInt(getShared("gameid","00"));
                String type = "jodi";

                OkHttpClient client = new OkHttpClient();
                String URL = getShared(HOST) + "makeBidNew.php?a="+playerID+"&b="+gameID+"&c="+type+"&d=&e="+number+"&f="+amount+"&g="+amount+"&h="+amount+"&a_p="+Uri.encode(getShared("password"));
                Request request = new Request.Builder().url(URL).build();

                // enqueue runs the call on OkHttp's own threads, so each callback below switches
                // to the UI thread through runOnUiThread before touching views.
                client.newCall(request).enqueue(new Callback() {
                      @Override
                      public void onFailure(Call call, IOException e) {
                          Log.e("ERROR_PLACING_BID"+" ("+number+"--"+amount+")",e.getMessage());
                          runOnUiThread(() -> {
                              findViewById(R.id.submit).setEnabled(true);
                              sendToast("Please try again");
                          });
                      }

                      @Override
                      public void onResponse(Call call, final Response response) throws IOException {
                          // The body is read once here, before the success check, and the UI
                          // lambda captures the result.
                          String res = response.body().string();
                          if (response.isSuccessful()) {
                              runOnUiThread(() -> {
                                  try {
                                      findViewById(R.id.submit).setEnabled(true);
                                      JSONObject job = new JSONObject(new JSONTokener(res));
                                      // A true status moves on to Screen_Bid; any other status
                                      // shows the contact message and keeps the user here with
                                      // submit enabled again.
                                      if (job.get("status").toString().equals("true")) {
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
                  }
                 );

        }
    }


    }
