/*
 * Runs at launch: ensures an FCM token exists, subscribes to the alerts topic, writes the back-end
 * base addresses and several reset flags to shared storage, then calls NewCompany.php with the
 * stored username, password and token. The JSON reply is copied key by key into shared storage.
 * This includes configuration from every Company item, and each Content item stored as a
 * title-to-content pair. The stored status, verify, mpin and m_pin values then pick the next
 * screen. Any parse or network failure sends the user to Acc_Login with a retry toast.
 */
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
            // Any exception here is ignored, so start-up always continues to the request below.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/ALERTS");
        }
        catch (Exception e)
        {

        }
        // -Dbrilavo.domain points the app at another back end, such as the stand-in in stubs/
        String domain = System.getProperty("brilavo.domain", "https://app.example/Apps/TR4/");
        // HOST must be written before Volley_NewCompany runs, because it reads HOST to build its
        // URL; Acc_Register and Acc_VerifyPhone build their URLs from the same key.
        putShared(HOST, domain + "API_TEER/");
        putShared("domain", domain);
        // The quit and dialogopen flags are reset to "false" on every launch.
        putShared("quit","false");
        putShared("dialogopen","false");
        // Blanks the value stored under a key built from the current date and hour plus
        // "_Dashboard", so the entry for that hour starts empty.
        putShared(genDate("yyyyMMddHH")+"_Dashboard","");
        Volley_NewCompany();
    }

    void Volley_NewCompany()
    {
        // Sends the stored Username, password and user_fcm_token values as URI-encoded query
        // parameters a, b and c.
        String url=getShared(HOST)+"NewCompany.php?a="+Uri.encode(getShared("Username"))+"&b="+Uri.encode(getShared("password"))+"&c="+Uri.encode(getShared("user_fcm_token"));
        StringRequest getRequest = new StringRequest(Request.Method.GET, url, response->
        {
            try
            {

                JSONObject jsonObject = new JSONObject(new JSONTokener(response));

                // Each key is copied in its own try block, so a missing key skips only that value
                // and keeps what was stored before; e.g. a reply without Offer leaves the old
                // Offer in place.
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
                    // The top-level mpin can be overwritten below by an mpin inside a Company
                    // item.
                    putShared("mpin",jsonObject.getString("mpin"));
                }catch (Exception e){

                }
                try {
                    putShared("FCM_KEY",jsonObject.getString("FCM_KEY"));
                }catch (Exception e){

                }

                try{

                    // Company is read through org.json, turned back into text and reparsed with
                    // Gson as an array; if it is missing or not an array, the outer catch skips
                    // the whole block.
                    String COMPANY=jsonObject.get("Company").toString();
                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(COMPANY).getAsJsonArray();
                    JsonObject item;
                    // Every item writes to the same keys, so when there are several items, the
                    // last item that has a given key decides its stored value.
                    for (int i=0; i<array.size(); i++) {
                        item = array.get(i).getAsJsonObject();

                        try{
                            // For an absent key item.get returns null, so calling getAsString
                            // throws and the catch absorbs it; a JSON null value fails the same
                            // way.
                            putShared("gametodisplay",item.get("gametodisplay").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("mpin",item.get("mpin").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("landing_url",item.get("landing_url").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("youtube_video",item.get("youtube_video").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("app_button",item.get("app_button").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            // The server's referral value is stored under the key percent.
                            putShared("percent",item.get("referral").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_whatsapp",item.get("comp_whatsapp").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_paytm",item.get("comp_paytm").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_phonePe",item.get("comp_phonePe").getAsString());
                        }catch (Exception e){

                        }
                        try{
                            putShared("app_intro",item.get("app_intro").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("comp_googlePe",item.get("comp_googlePe").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            // item.get returns null rather than throwing, so a missing key fails
                            // in the inner getAsString call and is caught there.
                            JsonElement value= item.get("phonepe_service");
                            try {
                                putShared("phonepe_service", value.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){
                        }

                        try{
                            JsonElement value= item.get("googlepe_service");
                            try {
                                putShared("googlepe_service", value.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){
                        }

                        try{

                            JsonElement value= item.get("withdrawl");
                            try {
                                putShared("withdrawl", value.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{

                            JsonElement value= item.get("minBidAmount");
                            try {
                                putShared("minBidAmount", value.getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{
                            try {
                                putShared("minAddAmount", item.get("minAddAmount").getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }

                        try{
                            try {
                                putShared("upiID", item.get("upiID").getAsString());
                            } catch (Exception e) {

                            }
                        }  catch (Exception e){

                        }
                        try{
                            putShared("sharetext",item.get("sharetext").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("haruplimit",item.get("haruplimit").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("jodiboxes",item.get("jodiboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("andarboxes",item.get("andarboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("baharboxes",item.get("baharboxes").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("appVersion",item.get("appVersion").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            // The server's app_url is stored under the key appUrl.
                            putShared("appUrl",item.get("app_url").getAsString());
                        }catch (Exception e){

                        }

                        try{
                            putShared("referral_code",item.get("referral_code").getAsString());
                        }catch (Exception e){

                        }

                    }
                }  catch (Exception e){

                }

                try{

                    String CONTENT=jsonObject.get("Content").toString();
                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(CONTENT).getAsJsonArray();
                    JsonObject item;
                    for (int i=0; i<array.size(); i++) {
                        item = array.get(i).getAsJsonObject();

                        try{
                            // Content items become free-form storage entries, with page_title as
                            // the key and page_content as the value; e.g. a title "about" stores
                            // its content under "about".
                            putShared(item.get("page_title").getAsString(),item.get("page_content").getAsString());
                        }catch (Exception e){

                        }
                    }
                }  catch (Exception e){

                }

                // Routing reads the stored status back rather than reading the reply, so a reply
                // without status falls back to the previously stored value.
                if(!getShared("status").equals("true"))
                {
                    log(getShared("status"));
                    startActivityFade(Acc_Login.class);
                }
                else
                {
                    // verify defaults to "false", so an absent flag counts as unverified and opens
                    // Acc_VerifyPhone.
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
                // Any exception in the parsing or routing above ends here on Acc_Login; a network
                // error below takes the same path.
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
