/*
 * Stand-in for the HTTP library's request-params class under the shrunk name the app's code uses.
 * It hands each call on to android-async-http's RequestParams, which does the real work.
 */
package com.a.a.a;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class q extends RequestParams {

    public void a(String key, String value) {
        put(key, value);
    }

    public void a(String key, File file) throws FileNotFoundException {
        put(key, file);
    }

    public void a(String key, InputStream stream) {
        put(key, stream);
    }
}
