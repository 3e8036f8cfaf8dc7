/*
 * Shows the request-based deposit screen: a UPI id the user can copy, a collapsible QR image
 * loaded from the server, offer rows and a contact-admin button. All text, the UPI id and the
 * image path come from stored shared values. Nothing here launches a payment app or checks a
 * payment. Point_1 sends the user here when the deposit mode is not "1", and this screen forwards
 * to Point_3 unless the mode is "2".
 */
package com.brilavo.Point;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Point_2 extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_point_request);
        viewStub.inflate();

        setup_sidemenu();

        // Deposit mode "2" is handled here; any other value forwards to Point_3, the last screen
        // in the chain. onCreate still runs to the end after the forward starts.
        if (!getShared("deposit_mode").equals("2")) {
            startActivityFade(Point_3.class);
        }

        im(R.id.nav_ic2).setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        setTxtTint(R.id.nav_txt2, R.color.colorAccent);

        tv(R.id.top_txt2).setText("Add Points (Request)");

        tv(R.id.copyupi1).setText(Html.fromHtml("Copy Our UPI 1 : " + getShared("copy_upiid1")));
        // The trouble text is HTML taken entirely from the stored qr_add value.
        tv(R.id.trouble).setText(Html.fromHtml(getShared("qr_add")));

        findViewById(R.id.copyupi1b).setOnClickListener(v -> {
            try {
                // Copies the stored UPI id, the same value shown in copyupi1, as plain text. Any
                // failure is swallowed by the empty catch, so the user only sees no toast.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copy_upiid1"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
            } catch (Exception e) {
            }
        });

        findViewById(R.id.arrow1).setOnClickListener(v -> {
            // The QR view's current visibility is the only toggle state: if it is visible, the
            // view collapses and the arrow resets to 0°; otherwise it expands and the arrow turns
            // 180°.
            if (findViewById(R.id.qr1).getVisibility() == View.VISIBLE) {
                findViewById(R.id.arrow1).setRotation(0);
                findViewById(R.id.qr1).setVisibility(View.GONE);
            } else {
                findViewById(R.id.arrow1).setRotation(180);
                findViewById(R.id.qr1).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.contact_us).setOnClickListener(v -> {
            AdminShare("Request Points");
        });

        // The image URL is domain + "assets/" + qr_img1; if loading fails, Glide shows the
        // launcher icon instead.
        Glide.with(this).load(getShared("domain") + "assets/" + getShared("qr_img1")).error(R.drawable.ic_launcher).into(im(R.id.qr1));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back always opens Home, not the previous screen.
                startActivityFade(Home.class);
            }
        });

        Volley_Offers();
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
