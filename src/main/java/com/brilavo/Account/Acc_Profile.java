/*
 * Shows the signed-in user's profile screen: the shared bottom bar and side menu, the user's name
 * and number, and the stored balance. Two buttons open Point_1 and Point_Withdraw, and the back
 * button always goes to Home.
 */
package com.brilavo.Account;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.brilavo.Home;
import com.brilavo.MainActivity;
import com.brilavo.Point.Point_1;
import com.brilavo.Point.Point_Withdraw;
import com.brilavo.R;

public class Acc_Profile extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acc_profile);

        // The bottom bar layout must be set on the stub before inflate, because a ViewStub can be
        // inflated only once.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.include_home_bottom);
        viewStub.inflate();

        setup_sidemenu();

        tv(R.id.top_txt2).setText("Profile");

        setUserData(R.id.uname, R.id.unumber);
        // The balance is shown exactly as stored under "Balance", with a rupee sign in front and
        // no number formatting.
        tv(R.id.ubal).setText("₹" + getShared("Balance"));

        //BUTTON
        findViewById(R.id.addpoints).setOnClickListener(v -> {
            startActivityFade(Point_1.class);
        });
        findViewById(R.id.withdrawpoints).setOnClickListener(v -> {
            startActivityFade(Point_Withdraw.class);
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
