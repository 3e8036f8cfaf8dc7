/*
 * Offers one switch whose state is stored in shared storage under "m_pin" as the text "true" or
 * "false". The switch starts checked for any stored value other than exactly "false", and each
 * toggle writes the new state back at once. Back opens Home.
 */
package com.brilavo.Info;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Info_Settings extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_info_settings);
        viewStub.inflate();
        setup_sidemenu();
        tv(R.id.top_txt2).setText("Settings");

        SwitchMaterial mpin = findViewById(R.id.mpin);
        // Only the exact text "false" leaves the switch off; any other stored value turns it on.
        if (!getShared("m_pin").equals("false"))
            mpin.setChecked(true);

        mpin.setOnCheckedChangeListener((compoundButton, b) -> {
            // Concatenating the boolean with "" stores "true" or "false", the same text the check
            // above compares against.
            putShared("m_pin", b + "");
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    void goback() {
        startActivityFade(Home.class);
    }

}
