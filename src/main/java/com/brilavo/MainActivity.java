/*
 * Base screen that other screens extend for shared behaviour: it sets up preference storage, a
 * Volley request queue and a connectivity watcher, and offers helpers for navigation, views,
 * dates, sharing and notifications. Click handlers from the layouts go through action(), which
 * looks up the tapped view and opens the matching screen with a fade. Most data comes from the
 * static preferences that onCreate opens; putShared and getShared read and write them, and
 * My_Balance, setBalance and setUserData put the results on screen. The static helpers only work
 * after some instance of this class has run onCreate, because the preference fields are null until
 * then.
 */
package com.brilavo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilavo.Account.Acc_MPIN_Change;
import com.brilavo.Account.Acc_PassChange;
import com.brilavo.Account.Acc_Splash;
import com.brilavo.Adapter.BannersModel;
import com.brilavo.History.History_Add;
import com.brilavo.History.History_Bid;
import com.brilavo.History.History_Referral;
import com.brilavo.History.History_Reward;
import com.brilavo.History.History_Win;
import com.brilavo.History.History_Withdraw;
import com.brilavo.History.Histry_Notifications;
import com.brilavo.History.Histry_ResultChart;
import com.brilavo.History.Histry_Winners;
import com.brilavo.Info.Info_How;
import com.brilavo.Info.Info_Rate;
import com.brilavo.Info.Info_Referal;
import com.brilavo.Info.Info_Settings;
import com.brilavo.Point.Point_1;
import com.brilavo.Point.Point_Share;
import com.brilavo.Point.Point_Withdraw;
import com.brilavo.Screen.Screen_NoInternet;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses must call super.onCreate before any static preference helper, since that call opens
 * the preferences and creates the request queue.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This is a preference key, not an address: getShared(HOST) returns the stored base URL that
     * request paths such as findBalance.php are appended to.
     */
    public static String                HOST = "host";
    Toast                               toastMessage;
    TextView                            textView;
    EditText                            editText;
    ImageView                           imageView;
    CheckBox                            checkBox;
    DrawerLayout                        drawerLayout;
    /**
     * Static so that static helpers like putShared and getShared can reach storage without an
     * activity; reassigned by every instance's onCreate to the same "label" file.
     */
    static SharedPreferences            mPrefs;
    public  static   SharedPreferences.Editor mEditor;

    public RequestQueue                 mRequestQueue;
    /**
     * Set in onCreate, so getContextOfApplication returns null until the first instance has been
     * created.
     */
    public static Context               contextOfApplication;

    /**
     * Topic names for push messaging; generateFCM subscribes to UA_ALL and UA_RESULTS only.
     */
    public static String                UA_ACTIVE = "/topics/ACTIVE1";
    public static String                UA_LOWB = "/topics/LOWB1";
    public static String                UA_ALL = "/topics/ALL1";
    public static String                UA_RESULTS = "/topics/RESULTS1";
    public static String                UA_ADMIN = "/topics/ADMIN";

    /**
     * The rateapp entry in action() appends getPackageName() to this prefix to open the store page
     * for the running app.
     */
    public static String                PLAY_LINK = "https://play.google.com/store/apps/details?id=";
    public ViewStub                     viewStub;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // Preferences and the editor must exist before anything else runs, because every later
        // helper and the connectivity check's navigation read from them.
        mPrefs = getSharedPreferences("label", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        this.contextOfApplication = getApplicationContext();

        final Handler handler = new Handler();

        // Checks connectivity every 500 ms and opens the no-internet screen when offline
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task is rescheduled before the check, so it keeps polling after it opens the
                // offline screen; once the activity is destroyed it is not posted again and the
                // loop ends.
                if (!isDestroyed()) handler.postDelayed(this, 500);
                if(!isConnected()){
                    // Only the focused screen reacts, so the offline screen opens once rather than
                    // every 500 ms: once it is on top this activity loses focus. The NF variant
                    // leaves this activity alive for the user to come back to.
                    if(hasWindowFocus()){
                        startActivityFadeNF(Screen_NoInternet.class);
                    }
                }
            }
        }, 50);
    }

    /**
     * Shared onClick target for layout views; each branch compares the tapped view with the view
     * found by id, so a view only matches when it belongs to the current content view.
     */
    public void action(View view)   {

        if(view == findViewById(R.id.nav1)){
            startActivityFade(Home.class);
        } else
        if(view == findViewById(R.id.nav2)){
            startActivityFade(Point_1.class);
        } else
        if(view == findViewById(R.id.nav3)){
            startActivityFade(Point_Withdraw.class);
        } else
        if(view == findViewById(R.id.nav4)){
            startActivityFade(Histry_ResultChart.class);
        } else    if(view == findViewById(R.id.bell)){
            startActivityFade(Histry_Notifications.class);
        } else
        if(view == findViewById(R.id.top_ll3)){
            startActivityFade(Point_1.class);
        } else
        if(view == findViewById(R.id.addh)){
            startActivityFade(History_Add.class);
        } else
        if(view == findViewById(R.id.bhistory)){
            startActivityFade(History_Bid.class);
        } else
        if(view == findViewById(R.id.resulth)){
            startActivityFade(Histry_ResultChart.class);
        } else
        if(view == findViewById(R.id.winn)){
            startActivityFade(Histry_Winners.class);
        } else
        if(view == findViewById(R.id.winh)){
            startActivityFade(History_Win.class);
        } else
        if(view == findViewById(R.id.rewardh)){
            startActivityFade(History_Reward.class);
        } else
        if(view == findViewById(R.id.refferalh)){
            startActivityFade(History_Referral.class);
        } else
        if(view == findViewById(R.id.withdrawalh)){
            startActivityFade(History_Withdraw.class);
        } else
        if(view == findViewById(R.id.addpoints)){
                startActivityFade(Point_1.class);
        } else
        if(view == findViewById(R.id.sharep)){
            startActivityFade(Point_Share.class);
        } else
        if(view == findViewById(R.id.referearn)){
            startActivityFade(Info_Referal.class);
        } else
        if(view == findViewById(R.id.withdrawpoints)){
            startActivityFade(Point_Withdraw.class);
        } else
        if(view == findViewById(R.id.gamerates)){
            startActivityFade(Info_Rate.class);
        } else
        if(view == findViewById(R.id.how)){
            startActivityFadeNF(Info_How.class);
        } else
        if(view == findViewById(R.id.security)){
            startActivityFade(Info_Settings.class);
        } else
        if(view == findViewById(R.id.changepassword)){
            startActivityFade(Acc_PassChange.class);
        } else
        if(view == findViewById(R.id.changempin)){
            startActivityFade(Acc_MPIN_Change.class);
        } else
        if(view == findViewById(R.id.feedback)){
            AdminShare("Hi Admin, Feedback for you");
        } else
        if(view == findViewById(R.id.rateapp)){
            gotoUrl(PLAY_LINK+getPackageName());
        } else
        if(view.getId() == R.id.share){
            shareText(getShared("sharetext"));
        } else
        if(view == findViewById(R.id.logout)){
            // Logout wipes every stored value, including the host and user id, then closes all
            // activities in the task before opening the splash screen.
            mEditor.clear();
            mEditor.apply();
            finishAffinity();
            startActivityFade(Acc_Splash.class);
        }
    }

    /**
     * Call after setContentView with a layout that contains the drawer, menu button, name, number,
     * balance and bell views, or the lookups return null.
     */
    public void setup_sidemenu() {
        findViewById(R.id.top_ic1).setOnClickListener(view -> dl(R.id.drawer_layout).openDrawer(Gravity.START));
        setUserData(R.id.uname,R.id.unumber);
        setBalance(R.id.balance);
        // The counts are compared as strings and default to "0", so the alternate bell icon shows
        // whenever the two stored values differ at all, for example "5" against "3".
        if(!getShared("SeenNotificationCount","0").equals(getShared("UnseenNotificationCount","0"))){
            setImgSource(R.id.bell,R.drawable.ic_bells);
        }
    }

    /**
     * Token fetch is asynchronous: on failure nothing is stored and no topic subscription happens;
     * on success the token is saved under user_fcm_token before subscribing.
     */
    protected void generateFCM()    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String token = task.getResult();
                    putShared("user_fcm_token", token);
                    FirebaseMessaging.getInstance().subscribeToTopic(MainActivity.UA_ALL);
                    FirebaseMessaging.getInstance().subscribeToTopic(MainActivity.UA_RESULTS);
                });
    }
    /**
     * Sends one push to a single device token through the HTTP v1 send endpoint on a background
     * thread, because OkHttp's execute() blocks while the request runs.
     */
    public static void Send_Push_Notification(String fcmToken, String Title, String Message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    OkHttpClient httpClient = new OkHttpClient();
                    // Builds the body {"message":{"token":..., "notification":{"title":...,
                    // "body":...}}}.
                    JSONObject mainObj = new JSONObject();
                    JSONObject notification = new JSONObject();
                    notification.put("title", Title);
                    notification.put("body", Message);
                    JSONObject message = new JSONObject();
                    message.put("token", fcmToken);
                    message.put("notification", notification);
                    mainObj.put("message", message);

                    RequestBody requestBody = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            mainObj.toString()
                    );

                    // The bearer token is read from the FCM_KEY preference at send time, so it
                    // must have been stored earlier.
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer " + getShared("FCM_KEY"))
                            .url("https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send")
                            .post(requestBody)
                            .build();

                    // The response body is only logged; callers get no result and cannot tell
                    // success from failure.
                    Response response = httpClient.newCall(request).execute();
                    String finalResponse = response.body().string();
                    log(finalResponse);
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }


    /**
     * Shows a high-importance notification that opens the splash screen when tapped, with a big
     * picture loaded from imgurl when that works and the launcher icon otherwise.
     */
    public static void Show_Notification(Context context, String title, String body, Uri imgurl)    {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not create a second one, so calling
            // this for every notification leaves a single "my_channel".
            NotificationChannel mChannel = new NotificationChannel("my_channel", "Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent resultIntent = new Intent(context, Acc_Splash.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_IMMUTABLE gives one shared tap action pointing at the
            // splash screen.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
            try {
                // Any failure here, including a null imgurl, a malformed URL, a failed read or a
                // builder error, skips to the catch below, which posts the notification with the
                // launcher icon instead.
                URL url = new URL(imgurl.toString());
                Bitmap myBitmap;
                try (InputStream in = url.openStream()) {
                    myBitmap = BitmapFactory.decodeStream(in);
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "my_channel")
                        .setSmallIcon(R.drawable.ic_launcher)
                       .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(myBitmap))
                        .setContentTitle(Html.fromHtml(title))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentText(Html.fromHtml(body));
                mBuilder.setContentIntent(resultPendingIntent);
                // A random id from 0 to 9998 keeps most notifications separate instead of
                // replacing each other; two that draw the same id still overwrite each other.
                notificationManager.notify(new Random().nextInt(9999), mBuilder.build());
            } catch (Exception e) {
                // The fallback decodes the launcher drawable at 100x100 and posts it as the large
                // icon once Glide delivers it, so this notification appears asynchronously.
                Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.ic_launcher)
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>(100,100) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel")
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setLargeIcon(resource)
                                        .setContentTitle(Html.fromHtml(title))
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri)
                                        .setContentText(Html.fromHtml(body));
                                builder.setContentIntent(resultPendingIntent);
                                notificationManager.notify(new Random().nextInt(9999), builder.build());
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Username is shown in bold through HTML and the number as plain HTML text; a missing value
     * shows as empty.
     */
    public void setUserData(int name,int number)    {
        TextView usernametv = tv(name);
        usernametv.setText(Html.fromHtml("<b>"+getShared("Username")));
        TextView usernumbertv = tv(number);
        usernumbertv.setText(Html.fromHtml(""+getShared("Number")));
    }

    public void setBalance(int balanceid)    {
        TextView balancetv = tv(balanceid);
        // Shows the cached balance with a rupee sign, or "₹0" before any balance has been stored.
        balancetv.setText(Html.fromHtml("₹"+getShared("Balance","0")));
    }

    public static Context getContextOfApplication()
    {
        return contextOfApplication;
    }


    /**
     * Sends a GET with the stored user id and username as query parameters a and b; on a reply the
     * balance is cached and the balance view refreshed, so the current layout must contain
     * R.id.balance.
     */
    public void My_Balance(){
        String url2 = getShared(HOST) + "findBalance.php?a="+ getShared("userID") + "&b=" + getShared("Username");
        StringRequest postRequestA = new StringRequest(com.android.volley.Request.Method.GET, url2,
                response -> {
                    try {
                        JSONObject myResponse = new JSONObject(new JSONTokener(response));
                        // A reply that parses but has no Balance key throws here and is logged
                        // under ERROR_BAL; a reply that is not JSON is caught by the outer block.
                        try {
                            putShared("Balance",myResponse.get("Balance").toString());
                            setBalance(R.id.balance);
                        } catch (Throwable t) {
                            Log.e("ERROR_BAL", t.toString());
                        }
                    }
                    catch (Exception e) {
                        Log.e("VOLLEY_HOME", "Error :" + "LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                    }
                },error -> sendToast("Please try again"));
        mRequestQueue.add(postRequestA);
    }

    /**
     * Returns true only when there is an active network that is both available and connected; no
     * network or any exception gives false.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    public void sendSnackBarS(String textToDisplay, View targetViewDisplay) {
        Snackbar.make(targetViewDisplay, textToDisplay, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Cancelling the previous toast keeps quick repeated calls from queueing several messages;
     * only the newest one shows.
     */
    public void sendToast(String textToDisplay) {
        if (toastMessage != null) toastMessage.cancel();
        toastMessage = Toast.makeText(getApplicationContext(), textToDisplay, Toast.LENGTH_SHORT);
        toastMessage.show();
    }

    public void setImgSource(int toget,int toset){
        im(toget).setImageResource(toset);
    }

    public void setTxtTint(int toget,int color){
        tv(toget).setTextColor(getResources().getColor(color));
    }
    public static void log(String msg){
        Log.e("LOG",msg);
    }
    public static void log(String message,String msg){
        Log.e(message, msg);
    }

    /**
     * Pads a one-digit number with a leading zero, for example "7" gives "07" and "12" stays "12";
     * a non-numeric input throws NumberFormatException.
     */
    public String ch0(String in){
        if(Integer.parseInt(in)<10){
            return ("0"+in);
        }
        return in;
    }

    public DrawerLayout dl(int id){
        drawerLayout = findViewById(id);
        return drawerLayout;
    }

    /**
     * The found view is also kept in the shared textView field, which each later call overwrites.
     */
    public TextView tv(int id) {
        textView = findViewById(id);
        return textView;
    }

    public TextView tv(TextView i) {
        textView= i;
        return textView;
    }

    /**
     * Same lookup as tv(int) but also makes the view visible; throws NullPointerException if the
     * id is not in the layout.
     */
    public TextView vtv(int id) {
        textView = findViewById(id);
        textView.setVisibility(View.VISIBLE);

        return textView;
    }

    public EditText edt(int id) {
        editText = findViewById(id);
        return editText;
    }

    /**
     * Returns its input unchanged.
     */
    public String ch(String str)  {   return str; }

    protected ImageView im(int id)    {
        imageView = findViewById(id);

        return imageView;
    }

    ImageView im(ImageView i) {
        imageView= i;
        return imageView;
    }

    public CheckBox chk(int id) {
        checkBox = findViewById(id);

        return checkBox;
    }

    /**
     * Expects a year-month-day string; the month digits pick the name and everything from position
     * 8 onward is kept as the day part, so any trailing time stays in the output.
     */
    public String inmonthdate(String date) {
        // Index 0 is filler so that month number n maps straight to monthsArray[n]: "03" parses to
        // 3 and gives "March".
        String[] monthsArray = { "January","January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        return "<b>"+date.substring(8)+" "+monthsArray[Integer.parseInt(date.substring(5,7))] + ", " +date.substring(0,4);
    }
    /**
     * Turns year-month-day (yyyy-MM-dd) into dd-MM-yyyy by slicing fixed positions, so the input
     * needs at least ten characters in that layout.
     */
    public String indate(String date) {
        return(date.substring(8,10)+"-"+date.substring(5,7)+"-"+date.substring(0,4));
    }
    /**
     * The inverse of indate: it turns dd-MM-yyyy back into yyyy-MM-dd using fixed positions.
     */
    public String outdate(String date) {
        return(date.substring(6,10)+"-"+date.substring(3,5)+"-"+date.substring(0,2));
    }

    /**
     * Converts a 24-hour HH:mm time to 12-hour form: "13:45" gives x = 13 − 12 = 1, so "1:45 PM";
     * "09:05" stays "9:05 AM" because the leading zero is lost in parsing.
     */
    public String intime(String time)   {
        String AM_PM = "AM";
        int x = Integer.parseInt(time.substring(0,2));
        if (Integer.parseInt(time.substring(0,2)) > 11){
            x = x - 12;
            AM_PM = "PM";
        }
        // Hour 0 and hour 12 both come out as 0 above, so "00:30" becomes "12:30 AM" and "12:10"
        // becomes "12:10 PM".
        if (x == 0) x = 12;
        return x + time.substring(2,5)+ " " + AM_PM;
    }

    /**
     * Only "Y" and "N" are mapped; any other value, including lowercase, reads as Pending, and
     * null throws NullPointerException.
     */
    public String status(String stat)   {
        if(stat.equals("Y"))    return "Success";
        else
        if(stat.equals("N"))    return "Failure";
        else return "Pending";
    }

    /**
     * Formats the current moment with the device's default locale and time zone; an invalid
     * pattern throws IllegalArgumentException.
     */
    public String genDate(String format)    {
        SimpleDateFormat sff = new SimpleDateFormat(format);
        return sff.format(new Date());
    }

    /**
     * One shared Gson instance serves both JSON list parsers below.
     */
    static Gson gson = new Gson();

    /**
     * Parses a JSON array of strings, such as ["a","b"], into a list; malformed JSON throws
     * JsonSyntaxException.
     */
    public static List<String> strToList(String in) {
         return gson.fromJson(
                in,
                new TypeToken<List<String>>(){}.getType());
    }

    /**
     * apply() writes asynchronously, but reads through mPrefs see the new value at once.
     */
    public static void putShared(String tag,String value){
        mEditor.putString(tag,value);
        mEditor.apply();
    }

    public static String getShared(String tag,String back){
        return mPrefs.getString (tag,back);
    }

    public static String getShared(String tag){
        return mPrefs.getString (tag,"");
    }

    /**
     * Missing keys give 0; a stored value that is not an integer throws NumberFormatException.
     */
    public static int getSharedInt(String tag){
        return Integer.parseInt(getShared(tag,"0"));
    }

    /**
     * Parses a JSON array into BannersModel objects, with fields matched by name through Gson.
     */
    public static List<BannersModel> stringToBannersModel(String in) {
        return gson.fromJson(
                in,
                new TypeToken<List<BannersModel>>(){}.getType());
    }

    /**
     * Finishes the current screen, so Back does not return to it; the fade is set after
     * startActivity and finish so it applies to that switch.
     */
    public void startActivityFade(Class ctx){
        startActivity(new Intent(getApplicationContext(), ctx));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Keeps the current screen on the back stack, unlike startActivityFade.
     */
    public void startActivityFadeNF(Class ctx) {
        startActivity(new Intent(getApplicationContext(), ctx));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityFade(Intent i) {
        startActivity(i);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    public void startActivityFadeNF(Intent i) {
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * When no installed app can open the link, the user gets a toast instead of a crash.
     */
    public void gotoUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            startActivity(webIntent);
        } catch (ActivityNotFoundException ex) {
            sendToast("No Supported Browsers Installed");
        }
    }

    /**
     * The message starts with the stored username and number and a blank line, then the caller's
     * text; it is URI-encoded so line breaks and spaces survive in the query.
     */
    public void whatsAppShare(String sharetoshare_msg) {
        String messageText = getShared("Username") + "\n" + getShared("Number") + "\n\n" + sharetoshare_msg;
        // Country code 91 is put before the stored contact, so comp_whatsapp must hold the number
        // without it.
        String url = "https://wa.me/91" + getShared("comp_whatsapp") + "?text=" + Uri.encode(messageText);
        gotoUrl(url);
    }

    /**
     * Reads the same comp_whatsapp preference, here treated as a username for the tg resolve link.
     */
    public void telegramShare(String msg) {
        String telegramUsername = getShared("comp_whatsapp");
        gotoUrl("tg://resolve?domain=" + telegramUsername);
    }

    /**
     * Offers contact choices in a bottom sheet; which ones show depends on whether the stored
     * contact is numeric.
     */
    public void AdminShare(String msg)    {
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(MainActivity.this);
        // A transparent window background leaves only the layout's own background drawn.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(R.layout.bottomdialog_adminshare);
        mBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetDialog.show();

    View ll1 = mBottomSheetDialog.findViewById(R.id.cntct1);
        // Opens the dialer with the number filled in but does not place the call; a failure to
        // start it is ignored.
        ll1.setOnClickListener(v -> {
        String phone = getShared("comp_whatsapp");
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        try {
            startActivityFadeNF(intent);
        } catch (Exception e) {
        }
    });
        View ll2 = mBottomSheetDialog.findViewById(R.id.cntct2);
        ll2.setOnClickListener(v -> whatsAppShare(msg));
        View ll3 = mBottomSheetDialog.findViewById(R.id.cntct3);
        ll3.setOnClickListener(v -> telegramShare(msg));

        // A numeric contact is a phone number; anything else is a Telegram username
        try{
        // A digits-only value such as "12345" parses, so dial and chat stay and the third option
        // is hidden; a value such as "some_handle" throws, leaving only the third option.
        Long.parseLong(getShared("comp_whatsapp"));
        mBottomSheetDialog.findViewById(R.id.cntct3).setVisibility(View.GONE);
    }
catch (Exception e) {
    mBottomSheetDialog.findViewById(R.id.cntct1).setVisibility(View.GONE);
    mBottomSheetDialog.findViewById(R.id.cntct2).setVisibility(View.GONE);
    }
}
    /**
     * Closes this screen with the same fade used when opening screens.
     */
    public void Finish()    {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Wrapping the send intent in a chooser makes the system ask which app to share with every
     * time instead of reusing a default.
     */
    public void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "Select App to share");
        startActivity(shareIntent);    }
}
