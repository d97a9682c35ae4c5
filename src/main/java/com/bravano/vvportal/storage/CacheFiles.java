/*
 * Gives the path of the cached user logo under the app's cache directory; the path is built on
 * each call and no file is created.
 */
package com.bravano.vvportal.storage;

import com.bravano.vvportal.VVPApplication;

import java.io.File;

public class CacheFiles {

    /** The cached logo of the signed-in user; it may not exist. */
    public static File getLogoFile() {
        return new File(VVPApplication.instance.getCacheDir(), "user_logo.png");
    }
}
