// Stand-in for the TapDB analytics service, which can't be had here. Written from TapDBSdk's
// calls: each call is logged with its values under the tag "TapDB", and nothing is sent.
package com.tapdb.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class TapDB {

    private static final String TAG = "TapDB";

    /**
     * The activity is ignored here; TapDB's own init uses it to start reporting.
     */
    public static void init(Activity activity, String appId) {
        Log.i(TAG, "init " + appId);
    }

    public static void setUser(String userId) {
        Log.i(TAG, "setUser " + userId);
    }

    public static void setName(String name) {
        Log.i(TAG, "setName " + name);
    }

    public static void clearUser() {
        Log.i(TAG, "clearUser");
    }

    public static void setServer(String server) {
        Log.i(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.i(TAG, "setLevel " + level);
    }

    public static void onCharge(String orderId, String product, long amount, String currency, String payment) {
        Log.i(TAG, "onCharge " + orderId + " " + product + " " + amount + " " + currency + " " + payment);
    }

    public static void trackEvent(String name, JSONObject properties) {
        Log.i(TAG, "trackEvent " + name + " " + properties);
    }
}
