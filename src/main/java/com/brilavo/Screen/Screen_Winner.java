/*
 * Shows the winnings, game name and bid passed as string extras in the starting intent, and lets
 * the user share a referral message. The invite button copies the stored ownrefcode to the
 * clipboard, then starts a plain-text send intent whose text holds the same code and the stored
 * appUrl. A five-second timer moves to Home while the window has focus, and back calls the
 * inherited Finish.
 */
package com.brilavo.Screen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.OnBackPressedCallback;

import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.R;

public class Screen_Winner extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_winner);


        new Handler().postDelayed(() -> {
            if (hasWindowFocus()) {
                startActivityFade(Home.class);
            }
        }, 5000);

        try {
            Intent intent = getIntent();

            // A missing extra is null here, and string concatenation prints it as the text null
            // instead of throwing. The outer catch swallows any other failure while setting up the
            // views.
            String win = intent.getStringExtra("win");

            tv(R.id.earned).setText("You Won - ₹" + win);
            tv(R.id.desc).setText("From the game you played on " + intent.getStringExtra("gamename") + " with" +
                    " ₹" + intent.getStringExtra("bid") + " today.");

            findViewById(R.id.invite).setOnClickListener(view -> {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode", "Error"));
                clipboard.setPrimaryClip(clip);
                sendToast("Referral Code Copied Succesfully");

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I won ₹" + win + " from this awesome app. Install this app, Register with applying my referral code : " + getShared("ownrefcode", "XX") + " and win like me.\n\n" + getShared("appUrl", "URL"));
                // If no app can handle the send intent, the exception is swallowed, and the fade
                // transition below still runs.
                try {
                    startActivity(shareIntent);
                } catch (Exception ignored) {
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            });
        } catch (Exception ignored) {
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Finish();
            }
        });
    }
}
