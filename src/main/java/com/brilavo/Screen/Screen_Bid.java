/*
 * Shows a bid screen that leaves for Game_Choice through goback, either four seconds after opening
 * if the window still has focus, or as soon as back is pressed.
 */
package com.brilavo.Screen;

import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;

import com.brilavo.Game.Game_Choice;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Screen_Bid extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screeen_bid);

        My_Balance();

        // The focus check stops the delayed jump once another window or activity covers this one.
        // Any exception in it is only logged under ERROR1.
        new Handler().postDelayed(() -> {
            try {
                if (hasWindowFocus()) {
                    goback();
                }
            } catch (Exception e) {
                log("ERROR1",e.getMessage());
            }
        },4000);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goback();
            }
        });

    }

    void goback() {
        startActivityFade(Game_Choice.class);
    }
}
