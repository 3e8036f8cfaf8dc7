/*
 * Verifies a phone number with a one-time code. Tapping send creates a six-digit code, stores it
 * under OTP and asks SendOTP.php to deliver it. Tapping verify compares the typed code with the
 * stored one and then calls verifyphone.php through OkHttp. A one-second Handler loop drives the
 * resend countdown from the shared timeout and sentotp fields. On a true status the screen returns
 * to Acc_Splash after a second, so start-up routing runs again; the number-exists status resets
 * the form to the send step.
 */
package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.brilavo.MainActivity;
import com.brilavo.R;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_VerifyPhone extends MainActivity
{
    /**
     * Built in onCreate and started on a new thread by verifyCode; it reads phoneNumber, which
     * only the send button sets.
     */
    Runnable verify;
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_verifyphone);
        //        Edit Text
        EditText col0 = findViewById(R.id.col0);
        col0.setText(getShared("Number",""));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run() {
                // The tick reschedules itself before doing its work and stops once the activity is
                // destroyed, so it runs every second for the screen's lifetime.
                if (!isDestroyed()) handler.postDelayed(this, 1* 1000);
                if(sentotp)
                {
                    // Counts down by one per tick; e.g. after sendOTP sets 60, resend and forgot
                    // stay hidden for about a minute and reappear once 0 is reached.
                    if (timeout > 0)
                    {
                        timeout--;
                        findViewById(R.id.resend).setVisibility(View.GONE);
                        findViewById(R.id.forgot).setVisibility(View.GONE);
                        findViewById(R.id.countdown).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        timeout = 0;
                        findViewById(R.id.resend).setVisibility(View.VISIBLE);
                        findViewById(R.id.forgot).setVisibility(View.VISIBLE);
                        findViewById(R.id.countdown).setVisibility(View.GONE);
                    }
                }
                // The countdown text is refreshed even before any code is sent, so it shows the
                // initial 20.
                TextView countdown = findViewById(R.id.countdown);
                countdown.setText(""+timeout);
            }
        }, 1000);
        verify = () ->
        {
            OkHttpClient client = new OkHttpClient();
            // The code sent to the server is the stored OTP, not the typed text; it holds only
            // digits and is appended as it stands.
            String api =getShared(HOST)+"verifyphone.php?a="+Uri.encode(phoneNumber)+"&b="+Uri.encode(getShared("Username"))+"&c="+getShared("OTP");
            Request request = new Request.Builder().url(api).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR",e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // The body is read on OkHttp's background thread before the success check, and
                    // UI work is then posted with runOnUiThread because views may only change on
                    // the main thread.
                    final String check = response.body().string();
                    if (response.isSuccessful())
                    {
                        runOnUiThread(() -> {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(new JSONTokener(check));
                                // Only "true" and the exact number-exists text are handled; any
                                // other status leaves the screen unchanged with no message.
                                if (jsonObject.get("status").toString().equals("true"))
                                {
                                    // Use a Handler to delay the startActivityFade
                                    Handler redirectHandler = new Handler();
                                    // After a one-second pause Acc_Splash runs the start-up
                                    // request again, which routes onward using the server's verify
                                    // flag.
                                    redirectHandler.postDelayed(() -> {
                                        startActivityFade(Acc_Splash.class);
                                    }, 1000);  // 1000 milliseconds = 1 second
                                }
                                else if (jsonObject.get("status").toString().equals("Number exists, Please enter another number"))
                                {
                                    sendToast(jsonObject.get("status").toString());
//                                    Reset
                                    tv(R.id.sendotp).setText("Send OTP");
                                    tv(R.id.verify).setText("Verify");
                                    edt(R.id.col1).setText("");
                                    findViewById(R.id.verifypart).setVisibility(View.GONE);
                                    findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                                }
                            }
                            catch (Throwable e)
                            {
                               Log.e("ERROR",e.toString());
                            }
                        });
                    }
                }
            });
        };
        findViewById(R.id.sendotp).setOnClickListener(v->{
            try
            {
                sendToast("Sending OTP...");
                tv(R.id.changempin).setText("Sending OTP...");
                findViewById(R.id.sendpart).setVisibility(View.GONE);
                // phoneNumber must be set before sendOTP runs, because sendOTP builds its URL from
                // it; verify sends the same value later.
                phoneNumber=col0.getText().toString();
                sendOTP();
            }
            catch (Exception e)
            {
                Log.e("ERROR",e.toString());
            }
        });

        findViewById(R.id.resend).setOnClickListener(v->{
            try
            {
                tv(R.id.sendotp).setText("Sending OTP...");
                timeout=60;
                sendOTP();
            }
            catch (Exception e)
            {
                log("ERROR",e.toString());
            }
        });

        findViewById(R.id.verify).setOnClickListener(v->{
            try
            {
                EditText col1=findViewById(R.id.col1);
                verifyCode(col1.getText().toString());
            }
            catch (Exception e)
            {
                Log.e("ERROR",e.toString());
            }
        });

        findViewById(R.id.forgot).setOnClickListener(v->{
            AdminShare("Hi Admin, I didn't receive OTP, Please verify my account.");
        });
    }

    int timeout = 20;
    boolean sentotp = false;

    void sendOTP(){
        // Restarting the count at 60 and setting sentotp makes the Handler loop hide resend and
        // forgot until the count reaches zero.
        timeout = 60;
        sentotp=true;
        findViewById(R.id.sendpart).setVisibility(View.GONE);
        findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
        SecureRandom random = new SecureRandom();
        // nextInt(999999) gives a value from 0 to 999998, padded to six digits, e.g. 42 becomes
        // "000042"; every send or resend replaces the stored code, so older codes stop matching.
        String OTP = String.format("%06d",random.nextInt(999999));
        putShared("OTP",OTP);
        String URL =getShared(HOST)+"SendOTP.php?a="+Uri.encode(phoneNumber)+"&b="+OTP;

        StringRequest getRequest = new StringRequest(com.android.volley.Request.Method.GET,URL, response ->
        {
            try{
                tv(R.id.changempin).setText("OTP Sent Succesfully");
                sendToast("OTP Sent Succesfully");
            }catch (Exception e){

            }
        }, error ->
        {
            // On a network error the form returns to the send step, while sentotp stays true and
            // the countdown keeps running.
            sendToast("Please try again");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
        });
        mRequestQueue.add(getRequest);
    }

    void verifyCode(String otp){
        String OTP = getShared("OTP");
        // The typed text must match the latest stored code exactly; the verify Runnable then makes
        // its own asynchronous OkHttp call.
        if (OTP.equals(otp)){
            sendToast("Verified");
            new Thread(verify).start();
        }
        else {
            sendToast("Invalid OTP");
        }
    }



}
