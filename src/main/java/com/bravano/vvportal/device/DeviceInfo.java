/*
 * Reads screen facts from the application's resources, so both methods need VVPApplication to have
 * started.
 */
package com.bravano.vvportal.device;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bravano.vvportal.VVPApplication;

public class DeviceInfo {

    public static boolean isTablet() {
        int size = VVPApplication.instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The large and xlarge size classes count as a tablet. ApiRequestBuilderTest switches to
        // +large and then expects deviceType 2.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's diagonal in inches. */
    public static double getScreenSize() {
        DisplayMetrics dm = VVPApplication.instance.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches. For example, 1080 by 1920 pixels at 480 dpi
        // gives 2.25 by 4 inches, a diagonal of about 4.59.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
