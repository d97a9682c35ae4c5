/*
 * Checks the bookshelf database that the application start leaves behind, on a fresh install and
 * after upgrades. Each upgrade test turns the fresh file back into an older one by dropping what
 * the later steps add and setting the old version. It then calls onCreate so that the helper
 * upgrades the file, and requires the result to match the fresh schema in tables, indexes and
 * columns. The two arrays list, per table, the columns a group of steps adds, with the table name
 * first.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.prefs.PrefUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookshelf database as the app opens it at start. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfDatabaseHelperTest {

    // What the version 8 step adds: the test data for an upgrade from 8 is a fresh install less these.
    private static final String[][] ADDED_BY_STEP_8 = {
            {"channel", "channel_company", "channel_company_identifier", "channel_app_id", "channel_app_identifier"},
            {"category_new", "category_company_id", "category_company_identifier", "category_app_id", "category_app_identifier"},
            {"category_child_new", "category_child_company_id", "category_child_company_identifier",
                    "category_child_app_id", "category_child_app_identifier"},
            {"series", "series_app_id"},
    };

    // What the steps for versions 1 to 7 add to the tables that stand at version 1.
    private static final String[][] ADDED_BY_STEPS_1_TO_7 = {
            {"book", "book_trial_page", "book_type", "book_valid_period", "book_view_type", "book_short_name"},
            {"channel", "channel_page_line_count", "channel_second_name", "channel_inside_split",
                    "channel_top_split_phone", "channel_top_split_pad", "channel_top_split_pad_land",
                    "channel_inside_split_phone", "channel_inside_split_pad", "channel_inside_split_pad_land",
                    "view_count", "view_count_status", "channel_show_style"},
            {"buy_record", "goods_type", "valid_period", "expiration_time", "buy_record_period_goods_id", "start_time"},
            {"service", "service_type"},
            {"series", "series_valid_period", "series_intro", "series_page_id", "series_short_name"},
            {"alipay", "pay_order_period_goods_id", "pay_method"},
            {"message", "message_period_goods_id"},
    };

    /**
     * onCreate called on this object reruns the helper against the same database file.
     */
    private final VVPApplication app = VVPApplication.instance;

    private SQLiteDatabase open() {
        // Opened read-write so that tests can alter the schema; each test closes it before calling
        // onCreate.
        return SQLiteDatabase.openDatabase(app.getDatabasePath("bookshelf.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Each table and index by name; a table's value is its columns. */
    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        // The TreeMap and TreeSets keep the entries ordered, so two schemas compare equal by
        // content alone.
        Map<String, Set<String>> schema = new TreeMap<>();
        // An index gets an empty column set but is still compared by name, so a missing or extra
        // index fails the equality check.
        try (Cursor objects = db.rawQuery("SELECT type, name FROM sqlite_master WHERE name NOT LIKE 'sqlite%' AND name <> 'android_metadata'", null)) {
            while (objects.moveToNext()) {
                Set<String> columns = new TreeSet<>();
                if (objects.getString(0).equals("table")) {
                    try (Cursor info = db.rawQuery("PRAGMA table_info(" + objects.getString(1) + ")", null)) {
                        while (info.moveToNext()) {
                            columns.add(info.getString(1));
                        }
                    }
                }
                schema.put(objects.getString(1), columns);
            }
        }
        return schema;
    }

    /**
     * Index 0 of each row names the table, and every later entry is a column to drop from it.
     */
    private static void dropColumns(SQLiteDatabase db, String[][] added) {
        for (String[] table : added) {
            for (int i = 1; i < table.length; i++) {
                db.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
            }
        }
    }

    @Test
    public void freshInstallCreatesAllTablesAndDefaultRows() {
        SQLiteDatabase db = open();
        Map<String, Set<String>> schema = schema(db);
        // The expected names mix tables and the tbl_ indexes, since schema returns both.
        assertEquals(new TreeSet<>(Arrays.asList("alipay", "api_request", "app", "book", "book_shelf", "buy_record",
                "category_child_new", "category_new", "channel", "channel_cover", "client_setting", "device", "member",
                "message", "news_praise", "period_goods", "read_record", "search", "search_record", "series",
                "series_channel_api_time_new", "service", "web_url",
                "tbl_alipay_status_order_type_mem_id", "tbl_book_bo_bi", "tbl_book_book_id",
                "tbl_bs_id_mem_id_type_add_time", "tbl_buy_record_i_t_mi_bci", "tbl_category_child_new_id_ci_pi_or",
                "tbl_category_new_id_ci_or", "tbl_channel_cover_channel_id", "tbl_channel_l_o_ci", "tbl_member_t_ls_mi",
                "tbl_msg_mem_id_msg_status_msg_id", "tbl_news_praise_si_st_ui", "tbl_period_goods_gi_ii_it",
                "tbl_read_rec_id_mem_id_time", "tbl_search_record_mem_id_search_time", "tbl_series_pi", "tbl_series_si",
                "tbl_service_id_mi", "tbl_web_url_id_ty_or_st_si")), schema.keySet());

        // The loop requires ids to run from 0 with no gaps, each with interval 3600000 and
        // local_time 0.
        try (Cursor rows = db.rawQuery("SELECT api_id, api_interval_time, local_time FROM api_request ORDER BY api_id", null)) {
            assertEquals(10, rows.getCount());
            for (int id = 0; rows.moveToNext(); id++) {
                assertEquals(id, rows.getInt(0));
                assertEquals(3600000, rows.getInt(1));
                assertEquals(0, rows.getInt(2));
            }
        }
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "client_setting"));
        assertEquals(app.appInfo.appIdentifier, DatabaseUtils.stringForQuery(db, "SELECT app_identifier FROM client_setting", null));
        // A fresh install runs no upgrade, so onUpgradeFinished never set the reset flag.
        assertFalse(PrefUtils.shouldResetToken());
        db.close();
    }

    @Test
    public void upgradeFrom8FillsCompanyColumnsOfExistingRows() {
        SQLiteDatabase db = open();
        Map<String, Set<String>> fresh = schema(db);
        // Dropping the step 8 columns and the table created after version 8 turns the fresh file
        // into a version 8 one.
        dropColumns(db, ADDED_BY_STEP_8);
        db.execSQL("DROP TABLE series_channel_api_time_new");
        // Distinct client_setting values let the test see step 8 copy the stored company and app
        // identity into existing channel rows.
        db.execSQL("UPDATE client_setting SET company_id = ?, company_identifier = ?, app_identifier = ?",
                new Object[]{77, "company-77", "app-77"});
        ContentValues channel = new ContentValues();
        channel.put("channel_id", 5);
        db.insert("channel", null, channel);
        // The next open then sees an older file, so getWritableDatabase in onCreate runs the
        // upgrade from 8 to 9.
        db.setVersion(8);
        db.close();

        app.onCreate();

        db = open();
        assertEquals(9, db.getVersion());
        // Equality with the fresh schema shows the upgrade adds exactly what a fresh install
        // creates, no more and no fewer.
        assertEquals(fresh, schema(db));
        try (Cursor row = db.rawQuery("SELECT channel_company, channel_company_identifier, channel_app_identifier, channel_app_id FROM channel", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(77, row.getInt(0));
            assertEquals("company-77", row.getString(1));
            assertEquals("app-77", row.getString(2));
            // channel_app_id gets this fixed value, not one taken from client_setting.
            assertEquals(1492132021, row.getInt(3));
        }
        // Still one row, because initDefaultData sees the existing row and adds none.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "client_setting"));
        // appInfo is filled after the upgrade, so it already carries company 77.
        assertEquals(77, app.appInfo.companyId);
        assertTrue(PrefUtils.shouldResetToken());
        db.close();
    }

    @Test
    public void upgradeFrom1RunsEveryStep() {
        SQLiteDatabase db = open();
        Map<String, Set<String>> fresh = schema(db);
        dropColumns(db, ADDED_BY_STEP_8);
        // Tables that later steps create are dropped, so the upgrade must create them again.
        for (String table : new String[]{"series_channel_api_time_new", "category_new", "category_child_new",
                "web_url", "news_praise", "period_goods"}) {
            db.execSQL("DROP TABLE " + table);
        }
        // Indexes added after version 1 are removed too, for the upgrade to rebuild.
        db.execSQL("DROP INDEX tbl_series_pi");
        db.execSQL("DROP INDEX tbl_book_book_id");
        dropColumns(db, ADDED_BY_STEPS_1_TO_7);
        // category and category_child are version 1 tables absent from the fresh schema, so the
        // steps must remove them for the schemas to match.
        db.execSQL("CREATE TABLE category(category_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE category_child(category_child_id INTEGER DEFAULT 0,category_name TEXT DEFAULT '')");
        db.setVersion(1);
        db.close();

        app.onCreate();

        db = open();
        assertEquals(9, db.getVersion());
        assertEquals(fresh, schema(db));
        db.close();
    }
}
