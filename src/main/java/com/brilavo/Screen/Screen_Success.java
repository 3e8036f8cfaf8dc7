/*
 * Shows a fixed success message, then moves to Home after five seconds if the window still has
 * focus, or at once when back is pressed.
 */
package com.brilavo.Screen;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Screen_Success extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_success);
        ((TextView) findViewById(R.id.heading)).setText(Html.fromHtml("<b>" + "Success !"));
        ((TextView) findViewById(R.id.addmoney)).setText(Html.fromHtml("Points Added Succesfully To Your Wallet"));

        new Handler().postDelayed(() -> {
            if (hasWindowFocus()) {
                startActivityFade(Home.class);
            }
        }, 5000);
    }
    /**
     * This overrides the back hook directly and never calls super, so the default back handling,
     * which would finish this activity, does not run.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
