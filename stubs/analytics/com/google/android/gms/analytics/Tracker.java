/*
 * Stand-in for Google Analytics' Tracker: logs each hit and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit " + params);
    }
}
