/*
 * Holds the process-wide state that other classes reach through the static instance: app and
 * company identity, device model, app token, signed-in user and the next request number. onCreate
 * must run before any of it is read. It restores requestSeq from preferences, opens the bookshelf
 * database through BookshelfDatabaseHelper, copies the client_setting row and the app token into
 * appInfo, and then closes the helper.
 */
package com.bravano.vvportal;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Pair;

import com.bravano.vvportal.database.BookshelfDatabaseHelper;
import com.bravano.vvportal.database.cache.CacheStore;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.ThirdUser;
import com.bravano.vvportal.model.User;
import com.bravano.vvportal.prefs.PrefUtils;

import java.util.UUID;

public class VVPApplication extends Application {

    private static final String APP_KEY = "vvportal-android";
    private static final String MARKET_ID = "1";

    /**
     * Set first in onCreate. PrefUtils, DeviceInfo and CacheFiles read it, so none of them may be
     * called before the application has started.
     */
    public static VVPApplication instance;

    public AppInfo appInfo;
    public String marketId;
    // Set by the login code once a user or a third-party user signs in.
    public User user;
    public ThirdUser thirdUser;
    public Bitmap thirdUserAvatar;
    // The sequence number of the next request; ApiRequestBuilder saves it after each one.
    public int requestSeq;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestSeq = PrefUtils.getRequestSeq();
        marketId = MARKET_ID;

        BookshelfDatabaseHelper helper = new BookshelfDatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // With no client_setting row this gives empty identifiers and company id 0 rather than
        // failing.
        Pair<String[], Integer> companyInfo = CacheStore.getInstance().getCompanyInfo(db);
        appInfo = new AppInfo();
        appInfo.appIdentifier = companyInfo.first[0];
        appInfo.companyIdentifier = companyInfo.first[1];
        appInfo.companyId = companyInfo.second;
        appInfo.deviceModel = Build.MODEL;
        appInfo.token = loadAppToken(db);
        appInfo.appKey = APP_KEY;
        // Closing the helper closes db too, so appInfo keeps only copied values.
        helper.close();
    }

    /** The token stored in the app table; on first start a new random one is stored. */
    private static String loadAppToken(SQLiteDatabase db) {
        try (Cursor cursor = db.query("app", new String[]{"app_token"}, null, null, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // Reached only when the app table has no row, as on a first start. A random UUID is stored
        // with its creation time in milliseconds, so later starts read the same token back.
        String token = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("app_token", token);
        values.put("app_create_time", System.currentTimeMillis());
        values.put("send_check", 0);
        db.insert("app", null, values);
        return token;
    }
}
