/*
 * Shows the terms and conditions, stored as HTML in shared storage under "Terms & Conditions", in
 * the plain info layout. Back calls Finish.
 */
package com.brilavo.Info;

import android.os.Bundle;
import android.text.Html;

import androidx.activity.OnBackPressedCallback;

import com.brilavo.MainActivity;
import com.brilavo.R;

public class Info_Terms extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_terms);

        tv(R.id.heading).setText(Html.fromHtml("Terms & Conditions"));
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("Terms & Conditions")));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Finish();
            }
        });
    }
}
