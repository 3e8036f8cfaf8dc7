/*
 * Polls the connection every 500 ms on the main looper while offline, and calls Finish() once
 * isConnected() reports true.
 */
package com.brilavo.Screen;

import android.os.Bundle;
import android.os.Handler;

import com.brilavo.MainActivity;
import com.brilavo.R;

/**
 * Shown while the device is offline; closes itself once the connection is back.
 */
public class Screen_NoInternet extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_nointernet);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    Finish();
                } else {
                    // The same Runnable re-posts itself, so only one check is ever pending. The
                    // loop stops only when a check finds the connection back.
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * MainActivity's check opens this screen while offline; this screen must not open itself again.
     */
    @Override
    public void startActivityFadeNF(Class ctx) {
        // Any other screen still goes through MainActivity's start. A request for this class is
        // dropped, so repeated offline checks do nothing while it is open.
        if (ctx != Screen_NoInternet.class) {
            super.startActivityFadeNF(ctx);
        }
    }
}
