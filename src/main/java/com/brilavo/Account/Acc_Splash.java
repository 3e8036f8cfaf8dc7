package com.brilavo.Account;

import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Acc_Splash extends MainActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_splash);
        Setup();
    }



    void Setup()
    {
        if(getShared("user_fcm_token").isEmpty()){
            generateFCM();
        }
        try
        {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/ALERTS");
        }
        catch (Exception e)
        {

        }
        // -Dbrilavo.domain points the app at another back end, such as the stand-in in stubs/
        String domain = System.getProperty("brilavo.domain", "https://app.example/Apps/TR4/");
        putShared(HOST, domain + "API_TEER/");
        putShared("domain", domain);
        putShared("quit","false");
        putShared("dialogopen","false");
        putShared(genDate("yyyyMMddHH")+"_Dashboard","");
        Volley_NewCompany();
    }

    void Volley_NewCompany()
    {
        String url_phone_update=getShared(HOST)+"NewCompany.php?a="+Uri.encode(getShared("Username"))+"&b="+Uri.encode(getShared("password"))+"&c="+Uri.encode(getShared("user_fcm_token"));
        StringRequest getRequest = new StringRequest(Request.Method.GET, url_phone_update, response->
        {
            try
            {

                JSONObject jsonObject = new JSONObject(new JSONTokener(response));

                try{
                    putShared("verify",jsonObject.getString("verify"));
                }catch (Exception e){

                }
                try{
                    putShared("status",jsonObject.getString("status"));
                }catch (Exception e){

                }
                try {
                    putShared("banners",jsonObject.getString("Slider"));
                }catch (Exception e){

                }
                try{
                    putShared("Offer",jsonObject.getString("Offer"));
                }catch (Exception e){

                }
                try{
                    putShared("mpin",jsonObject.getString("mpin"));
                }catch (Exception e){

                }
                try {
                    putShared("FCM_KEY",jsonObject.getString("FCM_KEY"));
                }catch (Exception e){

                }

                try{

                    String COMPANY=jsonObject.get("Company").toString();
                    JsonParser parser_two = new JsonParser();
                    JsonArray array2 = parser_two.parse(COMPANY).getAsJsonArray();
                    JsonObject object_two;
                    for (int i=0; i<array2.size(); i++) {
                        object_two = array2.get(i).getAsJsonObject();

                        try{
                            putShared("gametodisplay",object_two.get("gametodisplay").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("mpin",object_two.get("mpin").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("landing_url",object_two.get("landing_url").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("youtube_video",object_two.get("youtube_video").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("app_button",object_two.get("app_button").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("percent",object_two.get("referral").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_whatsapp",object_two.get("comp_whatsapp").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_paytm",object_two.get("comp_paytm").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_phonePe",object_two.get("comp_phonePe").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("app_intro",object_two.get("app_intro").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_googlePe",object_two.get("comp_googlePe").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            JsonElement paymentsupport= object_two.get("phonepe_service");
                            try {
                                putShared("phonepe_service", paymentsupport.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){
                        }

                        try{
                            JsonElement paymentsupport= object_two.get("googlepe_service");
                            try {
                                putShared("googlepe_service", paymentsupport.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){
                        }

                        try{

                            JsonElement paymentsupport= object_two.get("withdrawl");
                            try {
                                putShared("withdrawl", paymentsupport.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{

                            JsonElement paymentsupport= object_two.get("minBidAmount");
                            try {
                                putShared("minBidAmount", paymentsupport.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{
                            try {
                                putShared("minAddAmount", object_two.get("minAddAmount").getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{
                            try {
                                putShared("upiID", object_two.get("upiID").getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }
                        try{
                            putShared("sharetext",object_two.get("sharetext").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("haruplimit",object_two.get("haruplimit").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("jodiboxes",object_two.get("jodiboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("andarboxes",object_two.get("andarboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("baharboxes",object_two.get("baharboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("appVersion",object_two.get("appVersion").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("appUrl",object_two.get("app_url").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("referral_code",object_two.get("referral_code").getAsString());
                        }catch (Exception e){

                        }

                    }
                }  catch (Exception e){

                }

                try{

                    String CONTENT=jsonObject.get("Content").toString();
                    JsonParser parser_two = new JsonParser();
                    JsonArray array2 = parser_two.parse(CONTENT).getAsJsonArray();
                    JsonObject object_two;
                    for (int i=0; i<array2.size(); i++) {
                        object_two = array2.get(i).getAsJsonObject();

                        try{
                            putShared(object_two.get("page_title").getAsString(),object_two.get("page_content").getAsString());
                        }catch (Exception e){

                        }
                    }
                }  catch (Exception e){

                }

                if(!getShared("status").equals("true"))
                {
                    log(getShared("status"));
                    startActivityFade(Acc_Login.class);
                }
                else
                {
                    if(!getShared("verify","false").equals("true"))
                    {
                        startActivityFade(Acc_VerifyPhone.class);
                    }
                    else if(getShared("mpin").equals(""))
                    {
                        startActivityFade(Acc_MPIN_Change.class);
                    }
                    else if(getShared("m_pin").equals("false"))
                    {
                        startActivityFade(Home.class);
                    } else{
                        startActivityFade(Acc_MPIN_Auth.class);
                    }
                }
            }
            catch (Exception e)
            {
                sendToast("Please try again");
                startActivityFade(Acc_Login.class);
            }
        }, error ->
        {
            sendToast("Please try again");
            startActivityFade(Acc_Login.class);
        });
        mRequestQueue.add(getRequest);
    }
}
