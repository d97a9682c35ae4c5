/*
 * Writes an exception and its stack trace to the Android log under one fixed tag; a null message
 * is logged as the text null.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class ErrorLogger {

    public static void log(Exception e) {
        Log.e("VVPortal", String.valueOf(e.getMessage()), e);
    }
}
