/*
 * Drives the home screen of a game-bidding app. It inflates three stub layouts, sizes a bottom
 * sheet to sit under the top bar, shows the disclaimer dialog while the stored dialogopen flag is
 * "false", and runs a banner slider that a 10 second timer advances and manual swipes keep in
 * step. Dashboard data comes from one GET request, or from a response cached in shared storage
 * under a key that changes every clock hour. Dashboard_Filler turns that response into winner
 * screens, a system notification and one row per game. Tapping an open game stores its fields in
 * shared storage before Game_Choice starts. Usernames starting with "Demo" skip the winner and
 * notification steps and get no bidding controls.
 */
package com.brilavo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Account.Acc_Splash;
import com.brilavo.Adapter.BannerAdapter;
import com.brilavo.Adapter.BannersModel;
import com.brilavo.Game.Game_Choice;
import com.brilavo.Point.Point_1;
import com.brilavo.Screen.Screen_Winner;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Home screen activity built on MainActivity, whose shared-storage helpers, request queue and view
 * shortcuts it uses throughout.
 */
public class Home extends MainActivity {

    /**
     * Holds the size of the last parsed array: the winners count first, then the games count, each
     * one overwriting the previous value.
     */
    int count;
    /**
     * bannersCount is the adapter's page count. bannerCurrent is the index of the page on screen;
     * both the auto-advance timer and the page listener write it, so they continue from the same
     * page.
     */
    int  bannersCount, bannerCurrent = 0;

    //region ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the content view first is required, because every findViewById and ViewStub
        // lookup below searches this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);

        //region INCLUDE LAYOUTS
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.prototype_bottom_expandable);
        viewStub.inflate();

        //region DRAWER & ACCOUNT MANAGEMENT
        setup_sidemenu();
        //endregion


        viewStub = findViewById(R.id.include_topsheet);
        viewStub.setLayoutResource(R.layout.include_hone_top);
        viewStub.inflate();

        viewStub = findViewById(R.id.include_bottomsheet);
        viewStub.setLayoutResource(R.layout.include_home_bottom);
        viewStub.inflate();

        //region BOTTOM MENU
        findViewById(R.id.hometopbar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the peek height is computed
                // only once, after the top bar has a real measured height; before layout,
                // getHeight would return 0.
                findViewById(R.id.hometopbar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
                //set Peek Height
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int screenHeight = displayMetrics.heightPixels;
                // Peek height is the screen height minus the top bar and a further 100 pixels. For
                // example, a 2000 px screen with a 300 px bar gives 2000 - (300 + 100) = 1600.
                final int peekHeight = screenHeight - (findViewById(R.id.hometopbar).getHeight() + 100 );
                bottomSheetBehavior.setPeekHeight(peekHeight);
            }
        });
        //endregion

        //endregion

        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 5);

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Pull-to-refresh starts Home again through startActivityFade instead of reloading views
        // in place. The spinner is then stopped at once.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            startActivityFade(Home.class);
            mSwipeRefreshLayout.setRefreshing(false);
        });

        // These three shortcut buttons forward their taps to other views, so each action keeps one
        // handler whichever button starts it.
        findViewById(R.id.wup).setOnClickListener((v) -> findViewById(R.id.feedback).performClick());
        findViewById(R.id.buy).setOnClickListener((v) -> findViewById(R.id.addpoints).performClick());
        findViewById(R.id.redeem).setOnClickListener((v) -> findViewById(R.id.withdrawpoints).performClick());

        // Shows the current date in day/month/year form, for example "Date : " followed by
        // dd/MM/yyyy.
        tv( R.id.daytime).setText("Date : " + genDate("dd/MM/yyyy"));

        tv(R.id.marqh).setText(getShared("marque_head"));
        tv(R.id.marqueue).setText(getShared("marqueue"));
        // A TextView only scrolls a marquee while it is selected, so this call starts the
        // scrolling.
        tv(R.id.marqueue).setSelected(true);

        // The disclaimer and balance lookups run before the version check below, so they still
        // start even on the path that ends with finish().
        show_dialog_disclaimer();
        My_Balance();



        // Any stored appVersion above 10 sends the user to appUrl and closes this screen, with
        // nothing more started. A value of 10 or less continues.
        if(getSharedInt("appVersion") > 10){
            sendToast("Please Update App to Latest Version.");
            gotoUrl(getShared("appUrl"));
            finish();
            return;
        }


        //region slider
        try {
            // Resets the flag the timer reads. While videoplay is anything other than "false", the
            // timer skips auto-advancing the banners.
            putShared("videoplay", "false");
            List<BannersModel> listOfBannersModels = stringToBannersModel(getShared("banners"));
            final ViewPager bannerViewpager = findViewById(R.id.bannerViewpager);
            LinearLayout sliderDotspanel = findViewById(R.id.bannerDotsLL);

            // Clears dots left from an earlier layout pass so the count matches the adapter.
            sliderDotspanel.removeAllViews();

            BannerAdapter bannerAdapter = new BannerAdapter(this, listOfBannersModels);
            bannerViewpager.setAdapter(bannerAdapter);
            final ImageView[] dots = new ImageView[bannerAdapter.getCount()];
            // One dot ImageView is created per adapter page, and each starts inactive with 8 px
            // side margins.
            bannersCount = bannerAdapter.getCount();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inactive_dot));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                sliderDotspanel.addView(dots[i], params);
            }

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While Home lives, the next run is posted before the body runs, so the 10 second
                    // cycle continues even when the body returns early or throws.
                    if (!isDestroyed()) handler.postDelayed(this, 10000);
                    try {

                        // Refreshes the balance view on every tick, even when banner advancing is
                        // paused.
                        setBalance(R.id.balance);

                        if(!getShared("videoplay").equals("false"))
                            return;

                        bannerCurrent++;

                        // Wraps the index around. With 3 banners, index 2 becomes 3, which equals
                        // bannersCount, so it goes back to 0 and the pager returns to the first
                        // page.
                        if (bannerCurrent==bannersCount)
                            bannerCurrent = 0;

                        bannerViewpager.setCurrentItem(bannerCurrent, true);
                        // All dots are reset to inactive before the current one is marked active,
                        // so only one dot shows as active at a time.
                        for (int i = 0; i < bannersCount; i++) {
                            dots[i].setImageDrawable(
                                    ContextCompat.getDrawable(
                                            Home.this,
                                            R.drawable.inactive_dot
                                    )
                            );
                        }
                        dots[bannerCurrent].setImageDrawable(
                                ContextCompat.getDrawable(
                                        Home.this,
                                        R.drawable.active_dot
                                )
                        );

                    } catch (Exception e) {
                    }
                }
            }, 10000);
            // Marks the first dot active at start. With zero banners the dots array is empty, so
            // this throws; the catch below then skips the page listener, while the timer posted
            // above stays scheduled.
            dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot));
            bannerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots and bannerCurrent in line with manual swipes, so the next
                    // timer tick moves on from the page the user chose.
                    for (int i = 0; i < bannersCount; i++) {
                        dots[i].setImageDrawable(
                                ContextCompat.getDrawable(
                                        Home.this,
                                        R.drawable.inactive_dot
                                )
                        );
                    }

                    dots[position].setImageDrawable(
                            ContextCompat.getDrawable(
                                    Home.this,
                                    R.drawable.active_dot
                            )
                    );

                    bannerCurrent = position;

                    if (bannerCurrent == bannersCount){
                        bannerCurrent = 0;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

        } catch (Exception e) {

        }
        //endregion

        Volley_NewDashboard();

        // Back presses are routed to the exit dialog instead of closing the activity directly. The
        // callback is tied to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                show_dialog_exit();
            }
        });
    }
    //endregion

    //region fn_new_dashboard
    void Volley_NewDashboard() {

        // Gets the dashboard JSON either from the current hour's cache or from the network. Either
        // way the result goes to Dashboard_Filler; on the network path it arrives later, in the
        // Volley response callback.
        String url = "";
        String Username = getShared("Username");
        String userId = getShared("userID");


        // The date pattern goes only down to the hour, so the key changes once per clock hour. A
        // response stored earlier in the same hour is reused without a request.
        String cachekey = genDate("yyyyMMddHH") + "_" + "Dashboard";
        if (!getShared(cachekey).isEmpty()){
            Dashboard_Filler(getShared(cachekey));
            return;
        }

        // Builds the request as HOST + "NewHome.php?a=<userID>&b=<Username>". Both values are
        // URL-encoded so spaces or symbols cannot break the query string.
        url = ((getShared(HOST) + "NewHome.php") + "?")
                + "a=" + Uri.encode(userId) + "&"
                + "b=" + Uri.encode(Username)
        ;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // The response is cached under the hour key before it is parsed; Dashboard_Filler
                    // drops it again when it is not JSON.
                    putShared(cachekey, response);
                    Dashboard_Filler(response);
                },
                error -> sendToast("Please try again"));

        // Add the request to the RequestQueue.
        mRequestQueue.add(stringRequest);

    }//fn-ended Volley_NewDashboard
    //endregion

    //region fn_dashboard_filler
    void Dashboard_Filler(String D_Response) {
        // Each of the three sections has its own try block, so a missing or malformed section is
        // only logged and the other sections still render. Only a response that fails to parse as
        // a JSON object reaches the outer catch.
        try{


            JSONObject jsonObject = new JSONObject(new JSONTokener(D_Response));

            // winners and notifications are skipped for demo accounts
            if(!(getShared("Username").startsWith("Demo"))){
                try{
                    // Removes ",null" entries before parsing. For example "[{...},null]" becomes
                    // "[{...}]", so getAsJsonObject never meets a null element in those positions.
                    // The cleaned text is also kept in shared storage.
                    String Winners = (jsonObject.get("Winners")).toString().replace(",null","");
                    putShared("winnersjson",Winners);
                    JsonArray winners = new JsonParser().parse(Winners).getAsJsonArray();
                    count = winners.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject itemData = winners.get(i).getAsJsonObject();
                        // A win is shown only when it belongs to the stored Username and its
                        // "GAME:<id>" flag is still "false". The flag is set to "true" right away,
                        // so each win opens the winner screen once across refreshes.
                        if( itemData.get("username").getAsString().equals(getShared("Username","Username")) && getShared("GAME:"+itemData.get("id").getAsString(),"false").equals("false")){
                            putShared("GAME:"+itemData.get("id").getAsString(),"true");

                            showwinalert(
                                    itemData.get("GameName").getAsString(),
                                    itemData.get("type").getAsString(),
                                    itemData.get("bid_amount").getAsString(),
                                    itemData.get("win_amount").getAsString()
                            );
                        }
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR1", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                }

                try{
                    String notifys = (jsonObject.get("Notifications")).toString().replace(",null","");
                    putShared("notifyjson",notifys);
                    JsonArray notifications = new JsonParser().parse(notifys).getAsJsonArray();

                    // Only the first notification is used for the alert. An empty array throws
                    // here, before the count below is stored, so neither the count nor the bell
                    // icon changes.
                    JsonObject itemData = notifications.get(0).getAsJsonObject();

                    putShared("UnseenNotificationCount",Integer.toString(notifications.size()));
                    // The bell icon switches to its alert image whenever the stored seen count
                    // differs from the current array size. For example, 3 seen against 5 received
                    // changes the icon.
                    if(!(getShared("SeenNotificationCount","0"))
                         .equals(getShared("UnseenNotificationCount","0")) )
                        setImgSource(R.id.bell, R.drawable.ic_bells);

                    // The first item's add_time acts as its identity. A system notification is
                    // raised only when that value differs from the last one stored, so repeated
                    // loads of the same data do not notify again.
                    if(!getShared("Last_Notify_Msg").equals(itemData.get("add_time").getAsString())){
                        putShared("Last_Notify_Msg",itemData.get("add_time").getAsString());
                        Show_Notification(
                                getContextOfApplication(),
                                itemData.get("title").getAsString(),
                                itemData.get("message").getAsString(),
                                null
                        );
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR2", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
                }
            }

            try{
                String Games = (jsonObject.get("Games")).toString().replace(",null","");
                putShared("gamesjson",Games);
                JsonArray games = new JsonParser().parse(Games).getAsJsonArray();
                count = games.size();
                // Rows are inflated with a null parent and then appended to ntcontainer, one per
                // game, in the order the array gives.
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View[] rViews = new View[count];
                LinearLayout container = findViewById(R.id.ntcontainer);
                Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");

                // With zero games the loading text becomes a notice and stays visible, because
                // only the loop body hides it.
                if(count==0)
                    vtv(R.id.loading).setText("No Games Available");


                for (int i = 0; i < count; i++) {
                    JsonObject itemData = games.get(i).getAsJsonObject();

                    rViews[i] = inflater.inflate(R.layout.row_games_single, null);

                    TextView gamename = rViews[i].findViewById(R.id.gamename);
                    gamename.setTypeface(tf);
                    TextView result = rViews[i].findViewById(R.id.result);
                    result.setTypeface(tf);
                    TextView gamestatus = rViews[i].findViewById(R.id.gamestatus);
                    gamestatus.setTypeface(tf);
                    TextView gametime1 = rViews[i].findViewById(R.id.gametime1);
                    gametime1.setTypeface(tf);
                    TextView gametime2 = rViews[i].findViewById(R.id.gametime2);
                    gametime2.setTypeface(tf);
                    ImageView play = rViews[i].findViewById(R.id.play);
                    LinearLayout playll = rViews[i].findViewById(R.id.playll);
                    gamename.setText(Html.fromHtml(itemData.get("Lottery_Name").getAsString()));
                    gametime1.setText(Html.fromHtml("Start Time : " + itemData.get("BettingTimeF").getAsString()));
                    gametime2.setText(Html.fromHtml("End Time : " + itemData.get("BettingTimeT").getAsString()));
                    result.setText(Html.fromHtml("<b>" + itemData.get("Result").getAsString()));

                    //region fn_games_Status
                    if (itemData.get("active").getAsString().equals("1")) {
                        gamestatus.setText(Html.fromHtml("<font color=" + "#008000" + ">" + "BID IS RUNNING"));

                        //region fn_bid_now_click
                        playll.setOnClickListener((v) -> {
                            try {
                                // Game_Choice is opened only after all six game fields have been
                                // written to shared storage. If any field is missing, the
                                // exception is shown as a toast and the screen is not opened.
                                putShared("gameid", itemData.get("Lottery_Id").getAsString());
                                putShared("PlayStartTime", itemData.get("BettingTimeF").getAsString());
                                putShared("PlayEndTime", itemData.get("BettingTimeT").getAsString());
                                putShared("gamename", itemData.get("Lottery_Name").getAsString().toUpperCase());
                                putShared("endt", itemData.get("endt").getAsString().toUpperCase());
                                putShared("startt", itemData.get("startt").getAsString().toUpperCase());
                                startActivityFade(Game_Choice.class);
                            } catch (Exception e) {
                                sendToast("Transport Error : " + e.getMessage());
                            }

                        });
                        //endregion
                    } else {
                        gamestatus.setText(Html.fromHtml("<font color=" + "#ff1100" + ">" + "BID IS CLOSED"));
                        play.setImageResource(R.drawable.stop);
                    }
                    //endregion

                    if(getShared("Username").startsWith("Demo")){
                        gamestatus.setVisibility(View.GONE);
                        playll.setVisibility(View.GONE);
                    }
                    container.addView(rViews[i]);
                    // Hides the loading text once the first row has been added; later passes
                    // repeat this with no further effect.
                    vtv(R.id.loading).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                log("VOLLEY_ERROR3", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
            }

        } catch (Exception e) {
            // Clears this hour's cache entry when the response cannot be parsed, so the next
            // Volley_NewDashboard call makes a new request instead of replaying the bad text.
            putShared(genDate("yyyyMMddHH") + "_" + "Dashboard", "");
            log("VOLLEY_ERROR4","Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());
        }
    }


    //endregion

    //region fn_showwinalert
    void showwinalert(String gamename, String type, String bid_amount, String win_amount) {
        // Passes the win details to Screen_Winner as four string extras under the keys gamename,
        // type, bid and win.
        Intent in = new Intent(getApplicationContext(), Screen_Winner.class);
        in.putExtra("gamename", gamename);
        in.putExtra("type", type);
        in.putExtra("bid", bid_amount);
        in.putExtra("win", win_amount);
        startActivity(in);

        // Called right after startActivity, so the fade replaces the default transition for this
        // launch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }//fn
    //endregion

    //region fn_exitdialog
    void show_dialog_exit(){

        // Yes ends every activity in the task through finishAffinity, No only dismisses the
        // dialog, and Reload starts Acc_Splash.
        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> finishAffinity())
                .setNegativeButton("No", (dialog, which) -> { })
                .setNeutralButton("Reload", (dialog, which) -> startActivityFade(Acc_Splash.class))
                .show();

    }
    //endregion

    //region fn_lowbal
    void show_dialog_lowbalance() {

        // Reuses the shared confirmation layout with low-balance text. Recharge opens Point_1 and
        // Later only closes the dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        (tv(dialog.findViewById(R.id.yes))).setText("Recharge");
        (tv(dialog.findViewById(R.id.no))).setText("Later");
        (tv(dialog.findViewById(R.id.title))).setText("Low Balance");
        (tv(dialog.findViewById(R.id.message)))
                .setText("Balance is running low, Please recharge your wallet.");
        (im(dialog.findViewById(R.id.anim))).setImageResource(R.drawable.lowmoney);

        dialog.findViewById(R.id.yes).setOnClickListener((v) -> {
            dialog.dismiss();
            startActivityFade(Point_1.class);
        });
        dialog.findViewById(R.id.no).setOnClickListener((v) -> { dialog.dismiss(); });

        // Copies the window's current attributes and widens them to full width while keeping the
        // height wrapped. They are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
    //endregion

    //region fn_disclaimer
    void show_dialog_disclaimer() {

        // Runs only while dialogopen is "false". The flag is set to "true" as soon as the dialog
        // is built, so later visits skip it until something stores "false" again.
        if(getShared("dialogopen").equals("false")) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirmation);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog cannot be cancelled and its No button is hidden, so Accept is the only
            // way to close it.
            dialog.setCancelable(false);
            putShared("dialogopen", "true");
            (tv(dialog.findViewById(R.id.yes))).setText("Accept");
            (tv(dialog.findViewById(R.id.no))).setVisibility(View.GONE);
            (tv(dialog.findViewById(R.id.title))).setText("Disclaimer");
            (tv(dialog.findViewById(R.id.message)))
                    .setText(getShared("disclaimer"));
            (im(dialog.findViewById(R.id.anim)))
                    .setImageResource(R.drawable.warning);

            dialog.findViewById(R.id.yes).setOnClickListener((v) -> {
                dialog.dismiss();

                // The balance step is skipped when no Balance is stored. Below 200 (for example
                // 150), the user gets the low-balance dialog and the low-balance topic in place of
                // the active one; at 200 or more the topics are swapped the other way.
                if (!getShared("Balance").isEmpty()) {
                    if (getSharedInt("Balance") < 200) {
                        show_dialog_lowbalance();
                        FirebaseMessaging.getInstance().subscribeToTopic(UA_LOWB);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_ACTIVE);
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic(UA_ACTIVE);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(UA_LOWB);
                    }
                }
            });

            dialog.findViewById(R.id.no).setOnClickListener((v) -> {
                dialog.dismiss();
            });

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // The widened attributes are applied after show(), the same order used in
            // show_dialog_lowbalance.
            dialog.show();
            dialog.getWindow().setAttributes(lp);

        }
    }
    //endregion

}//class_ended Home.class
