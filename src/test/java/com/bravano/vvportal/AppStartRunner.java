/*
 * A manual check that prints the bookshelf database as the application start left it: its version
 * and its app tables, then the app token and requestSeq. Robolectric runs VVPApplication.onCreate
 * before the test, so the file already exists and can be opened read-only.
 */
package com.bravano.vvportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (Robolectric creates VVPApplication from the manifest) and
 * prints what the start opened. Not part of the plain test run: mvn -B test -Dtest=AppStartRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRunner {

    @Test
    public void start() {
        VVPApplication app = VVPApplication.instance;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bookshelf.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Leaves out SQLite's internal tables and android_metadata, so only the app's own tables
        // are listed; the type filter also leaves out indexes.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata' ORDER BY name", null)) {
            System.out.println("bookshelf.db version " + db.getVersion() + ", " + tables.getCount() + " tables:");
            while (tables.moveToNext()) {
                System.out.println("  " + tables.getString(0));
            }
        }
        // Closed before appInfo is printed, because appInfo holds copies and needs no open
        // database.
        db.close();
        System.out.println("app token: " + app.appInfo.token);
        System.out.println("requestSeq: " + app.requestSeq);
    }
}
