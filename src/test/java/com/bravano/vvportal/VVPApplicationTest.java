/*
 * Checks that starting the application fills appInfo from the database it opens, and that a
 * restart keeps the stored app token.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VVPApplicationTest {

    @Test
    public void startOpensDatabaseAndFillsAppInfo() {
        VVPApplication app = (VVPApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VVPApplication.instance);
        // The application's helper has already closed its connection, so the test opens its own
        // read-only connection on the same file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bookshelf.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(9, db.getVersion());
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT app_identifier FROM client_setting", null), app.appInfo.appIdentifier);
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT company_identifier FROM client_setting", null), app.appInfo.companyIdentifier);
        // longForQuery gives a long, so companyId is widened and the two are compared as longs.
        assertEquals(DatabaseUtils.longForQuery(db, "SELECT company_id FROM client_setting", null), app.appInfo.companyId);
        assertEquals(DatabaseUtils.stringForQuery(db, "SELECT app_token FROM app", null), app.appInfo.token);
        assertEquals(Build.MODEL, app.appInfo.deviceModel);
        db.close();

        // A restart keeps the stored token rather than drawing a new one.
        String token = app.appInfo.token;
        // Calling onCreate again acts as a restart. The app row now exists, so loadAppToken reads
        // it back instead of drawing a new UUID.
        app.onCreate();
        assertEquals(token, app.appInfo.token);
    }
}
