/*
 * An Activity that listens for the com.calvofen.clicktop broadcast through a
 * StatusBarClickReceiver only while it is resumed.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class ColorStatusBarResponseActivity extends Activity {
    private BroadcastReceiver clickReceiver;
    private final String tag;

    public ColorStatusBarResponseActivity() {
        this.tag = "ColorStatusBarResponseActivity";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and that same one is unregistered in the
        // following pause, so the two calls must stay paired.
        this.clickReceiver = new StatusBarClickReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvofen.clicktop");
        registerReceiver(this.clickReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.clickReceiver);
    }
}
