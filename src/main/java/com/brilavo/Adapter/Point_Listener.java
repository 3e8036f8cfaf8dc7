/*
 * Receives a broadcast and, for each extra, casts the value to ComponentName and stores its
 * package name under "upiapp". With several extras, the last one written wins. Missing extras or
 * values of another type are logged.
 */
package com.brilavo.Adapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilavo.MainActivity;

import java.util.Objects;

public class Point_Listener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            for (String key : Objects.requireNonNull(intent.getExtras()).keySet()) {
                MainActivity.putShared("upiapp",((ComponentName) intent.getExtras().get(key)).getPackageName());
            }
        }catch (Exception e)
        {
            Log.e("ERR",e.toString());
        }
    }
}
