/*
 * Reads the company and app identity from the client_setting table through one shared instance.
 * The caller passes in the open database and stays its owner.
 */
package com.bravano.vvportal.database.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

public class CacheStore {

    private static final CacheStore INSTANCE = new CacheStore();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    /**
     * The stored client_setting row: first = {app_identifier, company_identifier}, second =
     * company_id. Empty strings and 0 when there is no row.
     */
    public Pair<String[], Integer> getCompanyInfo(SQLiteDatabase db) {
        // Only the first row is read. A NULL column gives null from getString and 0 from getInt.
        try (Cursor cursor = db.query("client_setting",
                new String[]{"app_identifier", "company_identifier", "company_id"},
                null, null, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                return new Pair<>(new String[]{cursor.getString(0), cursor.getString(1)}, cursor.getInt(2));
            }
        }
        return new Pair<>(new String[]{"", ""}, 0);
    }
}
