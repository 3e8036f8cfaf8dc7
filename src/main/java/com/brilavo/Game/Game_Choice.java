/*
 * Screen for choosing between two game variants. It inflates its layout into the shared stub, sets
 * up the side menu, and shows the stored end time. A handler ticks every 100 ms to refresh the
 * balance and count down to the "endt" time. When the countdown reaches zero while the window has
 * focus, or when Back is pressed, the screen returns to Home. Each of the two buttons opens one
 * game activity.
 */
package com.brilavo.Game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import androidx.activity.OnBackPressedCallback;

import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Game_Choice extends MainActivity {
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        (viewStub = findViewById(R.id.include_layout)).setLayoutResource(R.layout.activity_game_choice);
        viewStub.inflate();
        setup_sidemenu();
        // Shows the raw PlayEndTime until the first tick replaces it with a countdown.
        tv(R.id.closes).setText(Html.fromHtml("Ends at : <b><font color=#008000>"+getShared("PlayEndTime","00:00")));
        tv(R.id.top_txt2).setText(getShared("gamename","Select Game"));

        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The runnable reposts itself while the screen lives, so the countdown and balance refresh every 100 ms.
                if (!isDestroyed()) handler2.postDelayed(this, 100);
                setBalance(R.id.balance);
                try {
                    // "endt" must be in kk:mm:ss form. An empty or malformed value throws
                    // ParseException and falls back to showing the raw end time.
                    String endTime = getShared("endt","");
                    // The current time is formatted and then parsed with the same pattern, so both
                    // dates sit on the same base day and their difference is a pure time of day.
                    String currentTime = new SimpleDateFormat("kk:mm:ss").format(new Date());

                    SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss");
                    Date time1= format.parse(currentTime);
                    Date time2 = format.parse(endTime);
                    Date time3 = format.parse("23:59:59");
                    Date time4= format.parse("00:00:00");
                    // A PlayEndTime without "AM" is treated as ending later the same day.
                    if(!getShared("PlayEndTime","").contains("AM"))
                    {
                        // For example, at 14:00:00 with an end of 15:30:05, the difference is
                        // 5405000 ms, which displays as 01:30:05.
                        long difference = time2.getTime() - time1.getTime();
                        long seconds=difference / 1000 % 60;
                        long minutes=difference / (60 * 1000) % 60;
                        long hours=difference / (60 * 60 * 1000) % 24;
                        // Reaching zero triggers goback only while this window has focus.
                        if(difference<=0){
                            if(hasWindowFocus()){
                                goback();
                            }
                        }
                        tv(R.id.closes).setText(Html.fromHtml("Ends in : <b><font color=#008000>"+ch(""+hours)+":"+ch(""+minutes)+":"+ch(""+seconds)));

                    }else
                    {
                        // An AM end time falls after midnight. Before midnight (after noon), the
                        // time left today is added to the end's offset from 00:00:00; after
                        // midnight, only the time from now to the end is left.
                        long time_diff_till_midnight = time3.getTime() - time1.getTime();
                        long end_time_morning=time2.getTime() - time4.getTime();
                        // At 22:00:00 with an end of 01:00:00, time left before midnight is
                        // 7199000 ms, which is under 12 h. The total is then 3600000 + 7199000 =
                        // 10799000, shown as 02:59:59. At 00:30:00 the time before midnight
                        // exceeds 12 h, so the else branch gives 1800000, shown as 00:30:00.
                        if(time_diff_till_midnight<12 * 60 * 60 * 1000){
                            end_time_morning+=time_diff_till_midnight;
                        }else{
                            end_time_morning=time2.getTime() - time1.getTime();
                        }
                        long seconds=end_time_morning / 1000 % 60;
                        long minutes=end_time_morning / (60 * 1000) % 60;
                        long hours=end_time_morning / (60 * 60 * 1000) % 24;
                        if(end_time_morning<=0){
                            if(hasWindowFocus()){
                                goback();
                            }
                        }
                        tv(R.id.closes).setText(Html.fromHtml("Ends in : <b><font color=#008000>"+ch(""+hours)+":"+ch(""+minutes)+":"+ch(""+seconds)));
                    }
                } catch (ParseException e){
                    tv(R.id.closes).setText(Html.fromHtml("Ends at : <b><font color=#008000>"+  MainActivity.getShared("PlayEndTime","00:00")));
                }
            }
        }, 100);

        // play1 opens Game_Guti and play2 opens Game_Harup.
        findViewById(R.id.play1).setOnClickListener(view -> startActivityFade(Game_Guti.class));
        findViewById(R.id.play2).setOnClickListener(view -> startActivityFade(Game_Harup.class));

        // Back is intercepted so it goes to Home instead of finishing this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });
    }

    @Override
    public String ch(String val) {
        // Pads single-digit values to two digits: "5" becomes "05", while "12" stays "12". Text
        // that is not a number throws NumberFormatException.
        if (Integer.parseInt(val) < 10)
            return "0" + val;
        return val;
    }
    /**
     * Shared by the Back handler and the countdown, so both leave through the same fade transition
     * to Home.
     */
    void goback(){
        startActivityFade( Home.class);
    }
}
