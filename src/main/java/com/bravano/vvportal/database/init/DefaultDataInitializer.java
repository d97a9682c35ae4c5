/*
 * Seeds the client_setting table with the app's built-in identity and URLs, and flags the device
 * token for a fresh registration after a schema upgrade. The tests show that a fresh install ends
 * with exactly one such row and the flag false, and that an upgrade from version 8 leaves the flag
 * true.
 */
package com.bravano.vvportal.database.init;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.prefs.PrefUtils;

public class DefaultDataInitializer {

    // The app's own client settings until the server sends others.
    private static final int APP_TYPE = 1;
    private static final String APP_IDENTIFIER = "vvportal";
    private static final int COMPANY_ID = 1;
    private static final String COMPANY_IDENTIFIER = "bravano";
    private static final String COIN_NAME = "书币";
    private static final String SPEED_URL = "https://speed.bravano.example";
    private static final String SHARE_URL = "https://share.bravano.example";

    /** Writes the default client_setting row when the table has none; an existing row stays. */
    public static void initDefaultData(SQLiteDatabase db) {
        // The count check makes repeated calls harmless: no second row is ever added, and values
        // written into an existing row survive.
        if (DatabaseUtils.queryNumEntries(db, "client_setting") > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_type", APP_TYPE);
        values.put("app_identifier", APP_IDENTIFIER);
        values.put("company_id", COMPANY_ID);
        values.put("company_identifier", COMPANY_IDENTIFIER);
        values.put("coin_name", COIN_NAME);
        values.put("speed_url", SPEED_URL);
        values.put("share_url", SHARE_URL);
        db.insert("client_setting", null, values);
    }

    /** After an upgrade the device token is registered afresh. */
    public static void onUpgradeFinished() {
        // The flag lives in preferences rather than the database. ApiRequestBuilderTest shows that
        // the next token request then sends an empty oldToken.
        PrefUtils.setResetToken(true);
    }
}
