/*
 * Wraps the app's private vvportal preferences for two values: the next request sequence number
 * and the flag asking for a fresh device-token registration. Every call goes through
 * VVPApplication.instance, so none of them may run before onCreate.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

public class PrefUtils {

    private static final String KEY_REQUEST_SEQ = "request_seq";
    private static final String KEY_RESET_TOKEN = "reset_token";

    private static SharedPreferences prefs() {
        return VVPApplication.instance.getSharedPreferences("vvportal", Context.MODE_PRIVATE);
    }

    public static int getRequestSeq() {
        // Gives 0 when nothing was saved, so a fresh install numbers its requests from 0.
        return prefs().getInt(KEY_REQUEST_SEQ, 0);
    }

    public static void saveRequestSeq(int requestSeq) {
        // apply writes to disk in the background but updates the in-memory values at once. A later
        // read in the same process, such as the one in onCreate, therefore sees the new number.
        prefs().edit().putInt(KEY_REQUEST_SEQ, requestSeq).apply();
    }

    /** True when the device token is to be registered afresh, without its old token. */
    public static boolean shouldResetToken() {
        return prefs().getBoolean(KEY_RESET_TOKEN, false);
    }

    public static void setResetToken(boolean resetToken) {
        prefs().edit().putBoolean(KEY_RESET_TOKEN, resetToken).apply();
    }
}
