/*
 * Runs the QR deposit flow. The user enters an amount within the stored minimum and maximum, and a
 * server page showing the QR for that amount loads into an embedded WebView. The page receives the
 * user id, amount, phone number and username as encoded query values. Completion is detected only
 * by watching page loads: once a loaded URL contains addPoints.php, the user and admin are
 * notified and Screen_Success opens. This screen is the end of the deposit-mode chain and never
 * forwards.
 */
package com.brilavo.Point;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;
import com.brilavo.Screen.Screen_Success;

public class Point_3 extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_qr);
        viewStub.inflate();

        setup_sidemenu();

        im(R.id.nav_ic2).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        setTxtTint(R.id.nav_txt2, R.color.colorAccent);

        tv(R.id.top_txt2).setText("Add Points (QR)");

        // Shows the pre-payment instructions; show_qr later replaces this text with qrhelptext.
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("addpointqr")));
        tv(R.id.trouble).setText(Html.fromHtml("Having Trouble ? <b><font color=#00aa00>Contact Admin"));
        findViewById(R.id.trouble).setOnClickListener(v -> {
            AdminShare("Hi Admin, QR Issue");
        });

        findViewById(R.id.buy).setOnClickListener(v -> {
            try {
                // The amount is parsed once for each bound. With minAddAmount 100 and maxqramount
                // 5000, "50" and "6000" each get their own error, "2000" shows the QR, and empty
                // or non-numeric text falls into the catch.
                if (Integer.parseInt(edt(R.id.amt).getText().toString()) < getSharedInt("minAddAmount")) {
                    edt(R.id.amt).setError("Minimum Deposit : " + getShared("minAddAmount"));
                    edt(R.id.amt).requestFocus();
                } else if (Integer.parseInt(edt(R.id.amt).getText().toString()) > getSharedInt("maxqramount")) {
                    edt(R.id.amt).setError("Maximum QR Add : " + getShared("maxqramount"));
                    edt(R.id.amt).requestFocus();
                } else {
                    // The page URL is built from the current text inside show_qr, and the field is
                    // then locked; nothing in this screen unlocks it again.
                    show_qr();
                    edt(R.id.amt).setEnabled(false);
                }
            } catch (Exception e) {
                edt(R.id.amt).setError("Please Enter Valid Amount");
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                startActivityFade(Home.class);
            }
        });

        Volley_Offers();
    }

    /**
     * Swaps the input section for the QR section and loads the QR page for the entered amount.
     * Because the URL is built once here, later edits to the field do not change the loaded page.
     */
    public void show_qr() {
        findViewById(R.id.part1).setVisibility(View.GONE);
        findViewById(R.id.part2).setVisibility(View.VISIBLE);
        WebView qrpage = findViewById(R.id.qrpage);
        // A fully transparent ARGB color lets the layout background show behind the page.
        qrpage.setBackgroundColor(0x00000000);
        qrpage.loadUrl(getShared("domain") + "QR/?a=" + Uri.encode(getShared("userID")) + "&b=QR&c=" + Uri.encode(edt(R.id.amt).getText().toString()) + "&d=" + Uri.encode(getShared("Number")) + "&e=" + Uri.encode(getShared("Username")));
        WebSettings webSettings = qrpage.getSettings();
        // JavaScript, DOM storage and database storage are turned on so the loaded page's scripts
        // and web storage can run; database files go in the app-private "database" directory.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        qrpage.setWebChromeClient(new WebChromeClient() {
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                long MAX_QUOTA = 1024 * 1024 * 5;
                quotaUpdater.updateQuota(MAX_QUOTA);
            }
        });

        qrpage.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts are confirmed at once without showing a dialog, so a script waiting
                // on alert() carries on.
                result.confirm();
                return true;
            }
        });

        qrpage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL not starting with "http" (this prefix also covers https), such as a upi:
                // payment link, goes to gotoUrl instead of the WebView; web links load in place.
                if (!url.startsWith("http")) {
                    gotoUrl(url);
                    return true;
                }
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page, so the spinner hides after the first load
                // and stays hidden.
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                qrpage.setVisibility(View.VISIBLE);
                // Success is judged from the URL alone and the page body is never read; every load
                // of a URL containing addPoints.php, a reload included, fires the notifications
                // again.
                if (url.contains("addPoints.php")) {
                    // The amount comes from the locked field, so it matches the amount in the QR
                    // page URL.
                    Show_Notification(getApplicationContext(), "Recharge Succesful", "₹" + edt(R.id.amt).getText().toString() + " Added Succesfully.", null);
                    Send_Push_Notification(MainActivity.UA_ADMIN, "Recharge via QR", "₹" + edt(R.id.amt).getText().toString() + " By " + getShared("Username"));
                    startActivityFade(Screen_Success.class);
                }
            }
        });

        tv(R.id.cntnt).setText(Html.fromHtml(getShared("qrhelptext")));
    }

    @SuppressLint({"SetTextI18n"})
    void Volley_Offers() {
        try {
            LayoutInflater mInflater = null;
            JsonParser parser = new JsonParser();

            JsonArray jArray = parser.parse(getShared("Offer")).getAsJsonArray();
            Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");

            mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = findViewById(R.id.ntcontainer);

            View v;
            for (int i = 0; i < jArray.size(); i++) {
                final JsonObject map = jArray.get(i).getAsJsonObject();
                v = mInflater.inflate(R.layout.row_offer, null);
                TextView tx = v.findViewById(R.id.cnt1);
                tx.setTypeface(font1);
                TextView tx2 = v.findViewById(R.id.cnt2);
                tx2.setTypeface(font1);
                tx.setText("Add ₹" + map.get("offervalue").getAsString());
                tx2.setText("Get ₹" + Integer.parseInt(map.get("offeramt").getAsString()) + "\nCashback");

                v.findViewById(R.id.offer).setOnClickListener(v1 -> edt(R.id.amt).setText(map.get("offervalue").getAsString()));

                ll.addView(v);
            }
        } catch (Exception e) {
            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }
}
