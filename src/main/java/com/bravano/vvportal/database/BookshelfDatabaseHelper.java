/*
 * Defines and migrates the schema of the local SQLite file bookshelf.db through Android's
 * SQLiteOpenHelper, at schema version 9. On a fresh install, onCreate builds every table in its
 * latest form, lets DefaultDataInitializer seed data, and then presets ten api_request rows. On an
 * older file, onUpgrade starts at the stored version and falls through one step per version until
 * it reaches the company-column step, so each step relies on the tables and columns the steps
 * before it left behind. Several create helpers serve both paths, so fresh and upgraded files end
 * with the same table and index names. Columns that ALTER TABLE adds sit at the end of their
 * tables, so column positions differ between the two paths and must be read by name.
 */
package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.bravano.vvportal.database.init.DefaultDataInitializer;
import com.bravano.vvportal.database.cache.CacheStore;

/**
 * Keeps no state of its own. The version passed to super decides whether the framework calls
 * onCreate, onUpgrade or neither, so a schema change needs a new upgrade case plus the same change
 * in the fresh-install create helpers.
 */
public class BookshelfDatabaseHelper extends SQLiteOpenHelper {

    public BookshelfDatabaseHelper(Context context) {
        // Version 9 is one past the last upgrade case, 8, so a file at 8 runs only
        // addCompanyColumns, and a file already at 9 opens without either callback; the null
        // factory means the default cursor type is used.
        super(context, "bookshelf.db", null, 9);
    }

    /**
     * DefaultDataInitializer runs last so that it can write into any table created here; no
     * statement in this list refers to another table, so only the initializer's position matters.
     */
    private void createAllTables(SQLiteDatabase db) {
        // 应用请求api记录
        createApiRequestTable(db);

        // 设备表
        createDeviceTable(db);

        // app表
        createAppTable(db);

        // 分类列表
        createChannelTable(db);

        // 分类列表频道封面
        createChannelCoverTable(db);

        // 系列列表
        createSeriesTable(db);

        // 书本表
        createBookTable(db);

        // 客户端设置
        createClientSettingTable(db);

        createMessageTable(db);

        createSearchRecordTable(db);

        createMemberTable(db);

        createBookShelfTable(db);

        createSearchTable(db);

        createReadRecordTable(db);

        createAlipayTable(db);

        createBuyRecordTable(db);

        createServiceTable(db);

        // Builds web_url directly in its extended form instead of createWebUrlTable plus the
        // version 5 ALTERs; both routes end with the same columns and the index
        // tbl_web_url_id_ty_or_st_si.
        createWebUrlTableWithExtras(db);

        // Fresh installs get the index name tbl_news_praise_si_st_ui right away; the older
        // tbl_news_praise name exists only on upgraded files, until the version 5 step replaces
        // it.
        createNewsPraiseTable(db);

        createSeriesChannelApiTimeTable(db);

        createCategoryNewTable(db);

        createCategoryChildNewTable(db);

        createPeriodGoodsTable(db);

        // Also called at the end of the version 8 upgrade step, so on both paths seeding happens
        // only once channel, the category tables and series have their company and app columns.
        DefaultDataInitializer.initDefaultData(db);
    }

    private void createApiRequestTable(SQLiteDatabase db) {
        // Declared INTEGER PRIMARY KEY, so api_id is SQLite's rowid alias: each id holds at most
        // one row, and a second insert of the same id fails. local_time keeps its default 0 for
        // the preset rows.
        db.execSQL("CREATE TABLE api_request(api_id INTEGER DEFAULT 0 PRIMARY KEY,api_interval_time INTEGER DEFAULT 0,local_time INTEGER DEFAULT 0)");
    }

    private void createDeviceTable(SQLiteDatabase db) {
        // device and app have the same three-column shape and no key or index, so every insert
        // adds a new row and never replaces an existing one.
        db.execSQL("CREATE TABLE device(device_token TEXT DEFAULT '',device_create_time INTEGER DEFAULT 0,send_check INTEGER DEFAULT 0)");
    }

    private void createAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app(app_token TEXT DEFAULT '',app_create_time INTEGER DEFAULT 0,send_check INTEGER DEFAULT 0)");
    }

    private void createChannelTable(SQLiteDatabase db) {
        // Fresh-install form of channel. On upgraded files the version 1, 3, 5 and 8 steps append
        // the page line count, split, view count, show style and company/app columns, so those
        // columns sit at different positions there.
        db.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0,channel_company INTEGER DEFAULT 0," +
                "channel_app_id INTEGER DEFAULT 0,channel_app_identifier TEXT DEFAULT ''," +
                "channel_company_identifier TEXT DEFAULT '',channel_name TEXT DEFAULT '',channel_show_type INTEGER DEFAULT 0," +
                "channel_show_in_client INTEGER DEFAULT 0,channel_type INTEGER DEFAULT 0,channel_order INTEGER DEFAULT 0," +
                "channel_series_id TEXT DEFAULT '',channel_location INTEGER DEFAULT 0," +
                "channel_identifier TEXT DEFAULT '',channel_page_line_count INTEGER DEFAULT 0,channel_second_name TEXT DEFAULT ''" +
                ",channel_inside_split INTEGER DEFAULT 0,channel_top_split_phone INTEGER DEFAULT 0," +
                "channel_top_split_pad INTEGER DEFAULT 0,channel_top_split_pad_land INTEGER DEFAULT 0" +
                ",channel_inside_split_phone INTEGER DEFAULT 0,channel_inside_split_pad INTEGER DEFAULT 0,channel_inside_split_pad_land INTEGER DEFAULT 0" +
                ",view_count INTEGER DEFAULT 0" +
                ",view_count_status INTEGER DEFAULT 0" +
                ",channel_show_style INTEGER DEFAULT 0" +
                ")");
        // With location first, then order, then id, this one index serves filters on
        // channel_location alone as well as ordering by channel_order within one location.
        db.execSQL("CREATE INDEX tbl_channel_l_o_ci ON channel(channel_location,channel_order,channel_id)");
    }

    private void createChannelCoverTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channel_cover(channel_id INTEGER DEFAULT 0,series_channel_cover TEXT DEFAULT '',cover_order INTEGER DEFAULT 0)");
        // Lets the covers of one channel be found without a full scan; cover_order is not indexed,
        // so sorting covers happens after the lookup.
        db.execSQL("CREATE INDEX tbl_channel_cover_channel_id ON channel_cover(channel_id)");
    }

    private void createSeriesTable(SQLiteDatabase db) {
        // Fresh form of series, including series_valid_period (version 2 step), series_intro and
        // series_page_id (version 3), series_short_name (version 7) and series_app_id (version 8).
        db.execSQL("CREATE TABLE series(series_id INTEGER DEFAULT 0,series_identifier TEXT DEFAULT '',series_app_id INTEGER DEFAULT 0,series_company_id INTEGER DEFAULT 0," +
                "series_company_identifier TEXT DEFAULT '',series_name TEXT DEFAULT '',series_short_name TEXT DEFAULT '',series_type INTEGER DEFAULT 0," +
                "series_cover TEXT DEFAULT '',series_book_id TEXT DEFAULT '',series_sell_status INTEGER DEFAULT 0,series_current_price REAL DEFAULT 0," +
                "series_original_price REAL DEFAULT 0,series_url TEXT DEFAULT '',series_channel_cover TEXT DEFAULT ''," +
                "series_thumb TEXT DEFAULT '',update_time INTEGER DEFAULT 0,series_valid_period INTEGER DEFAULT 0,series_intro TEXT DEFAULT '',series_page_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        // Goes through createSeriesTableIndex, which the version 6 step also calls, so both paths
        // name the series_page_id index tbl_series_pi.
        createSeriesTableIndex(db);
    }

    private void createSeriesTableIndex(SQLiteDatabase db) {
        //分区搜索索引
        db.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }

    private void createBookTable(SQLiteDatabase db) {
        // Fresh form of book. book_trial_page and book_type come from the version 1 step,
        // book_valid_period from version 2, book_view_type from version 3 and book_short_name from
        // version 7.
        db.execSQL("CREATE TABLE book(book_id INTEGER DEFAULT 0,book_identifier TEXT DEFAULT '',book_company_id INTEGER DEFAULT 0," +
                "book_company_identifier TEXT DEFAULT '',book_page INTEGER DEFAULT 0,book_name TEXT DEFAULT '',book_short_name TEXT DEFAULT '',book_author TEXT DEFAULT '',book_copyright TEXT DEFAULT '',book_open INTEGER DEFAULT 0," +
                "book_charge INTEGER DEFAULT 0,book_current_price REAL DEFAULT 0,book_original_price REAL DEFAULT 0," +
                "book_cover TEXT DEFAULT '',book_intro TEXT DEFAULT '',update_time INTEGER DEFAULT 0,discount_start INTEGER DEFAULT 0," +
                "discount_end INTEGER DEFAULT 0,discount_price REAL DEFAULT 0" +
                ",book_trial_page INTEGER DEFAULT 0" +
                ",book_type INTEGER DEFAULT 0" +
                ",book_valid_period INTEGER DEFAULT 0" +
                ",book_view_type INTEGER DEFAULT 0" +
                ")");
        // With book_open as the leading column, this index narrows by open state before book_id.
        // The separate tbl_book_book_id serves lookups by id alone.
        db.execSQL("CREATE INDEX tbl_book_bo_bi ON book(book_open,book_id)");
        // Shared with the version 5 step, so fresh and upgraded files carry the same book_id index
        // name.
        createBookIdIndex(db);
    }

    private void createBookShelfTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_shelf(member_id INTEGER DEFAULT 0,id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,item_add_book_count INTEGER DEFAULT 0,add_time INTEGER DEFAULT 0,order_no INTEGER DEFAULT 0)");
        // Leading id then member_id serves lookups of one item on one member's shelf; add_time as
        // the last column keeps that pair's rows ordered by time inside the index.
        db.execSQL("CREATE INDEX tbl_bs_id_mem_id_type_add_time ON book_shelf(id,member_id,add_time)");
    }

    private void createReadRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE read_record(member_id INTEGER DEFAULT 0,book_id INTEGER DEFAULT 0,last_page_no INTEGER DEFAULT 0,last_read_time INTEGER DEFAULT 0)");
        // Same layout as the shelf index: book, then member, then last_read_time, for finding one
        // member's record of one book.
        db.execSQL("CREATE INDEX tbl_read_rec_id_mem_id_time ON read_record(book_id,member_id,last_read_time)");
    }

    private void createSearchRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_record(member_id INTEGER DEFAULT 0,search_word TEXT DEFAULT '',search_time INTEGER DEFAULT 0)");
        // member_id first and search_time second suits listing one member's search history by
        // time.
        db.execSQL("CREATE INDEX tbl_search_record_mem_id_search_time ON search_record(member_id,search_time)");
    }

    private void createSearchTable(SQLiteDatabase db) {
        // A single keyword column with no key, index or member_id, unlike search_record, which
        // ties each search to a member.
        db.execSQL("CREATE TABLE search(search_keyword TEXT DEFAULT '')");
    }

    private void createClientSettingTable(SQLiteDatabase db) {
        // No upgrade step creates or alters client_setting.
        db.execSQL("CREATE TABLE client_setting(app_type INTEGER DEFAULT 0,app_identifier TEXT DEFAULT '',company_id INTEGER DEFAULT 0," +
                "company_identifier TEXT DEFAULT '',coin_name TEXT DEFAULT '',speed_url TEXT DEFAULT '',share_url TEXT DEFAULT '')");
    }

    private void createMemberTable(SQLiteDatabase db) {
        // member_login_status is an integer flag column. The index below puts member_type before
        // member_login_status and member_id, so a query filtering on type and login status can use
        // it.
        db.execSQL("CREATE TABLE member(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0,member_gender INTEGER DEFAULT 0," +
                "member_birthday INTEGER DEFAULT 0,member_yue REAL DEFAULT 0,member_identifier TEXT DEFAULT ''," +
                "member_login_token TEXT DEFAULT '',member_nickname TEXT DEFAULT ''," +
                "member_account TEXT DEFAULT ''," +
                "member_mobile TEXT DEFAULT ''," +
                "member_mail TEXT DEFAULT ''," +
                "member_logo_url TEXT DEFAULT ''," +
                "member_province INTEGER DEFAULT 0," +
                "member_login_status INTEGER DEFAULT 0," +
                "member_login_time INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_member_t_ls_mi ON member(member_type,member_login_status,member_id)");
    }

    private void createBuyRecordTable(SQLiteDatabase db) {
        // Fresh form of buy_record. goods_type comes from the version 1 step, valid_period and
        // expiration_time from version 2, and buy_record_period_goods_id and start_time from
        // version 6.
        db.execSQL("CREATE TABLE buy_record(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT ''," +
                "member_id INTEGER DEFAULT 0,price REAL DEFAULT 0,name TEXT DEFAULT '',author TEXT DEFAULT ''," +
                "cover TEXT DEFAULT '',category_name TEXT DEFAULT ''" +
                ",buy_company_id INTEGER DEFAULT 0" +
                ",goods_type INTEGER DEFAULT 0" +
                ",valid_period INTEGER DEFAULT 0" +
                ",buy_record_period_goods_id INTEGER DEFAULT 0" +
                ",time INTEGER DEFAULT 0,expiration_time INTEGER DEFAULT 0,start_time INTEGER DEFAULT 0)");

        // Leading id and type suit checks of whether one item of one type was bought; member_id
        // and buy_company_id narrow further within that.
        db.execSQL("CREATE INDEX tbl_buy_record_i_t_mi_bci ON buy_record(id,type,member_id,buy_company_id)");
    }

    private void createAlipayTable(SQLiteDatabase db) {
        // pay_order_period_goods_id and pay_method are the columns the version 6 step appends on
        // upgraded files.
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',identifier TEXT DEFAULT ''," +
                "member_id INTEGER DEFAULT 0,pay_status INTEGER DEFAULT 0," +
                "price REAL DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0" +
                ",pay_order_period_goods_id INTEGER DEFAULT 0" +
                ",pay_method INTEGER DEFAULT 0" +
                ",name TEXT DEFAULT ''" +
                ")");

        // pay_status comes first, so the index suits finding orders by status and then by
        // order_no.
        db.execSQL("CREATE INDEX tbl_alipay_status_order_type_mem_id ON alipay(pay_status,order_no,type,member_id)");
    }


    private void createServiceTable(SQLiteDatabase db) {
        // service_type is the column the version 1 step appends on upgraded files.
        db.execSQL("CREATE TABLE service(service_id INTEGER DEFAULT 0,service_member_id INTEGER DEFAULT 0,service_title TEXT DEFAULT '',service_date INTEGER DEFAULT 0," +
                "service_content TEXT DEFAULT '',service_url TEXT DEFAULT '',service_read_type INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");

        db.execSQL("CREATE INDEX tbl_service_id_mi ON service(service_id,service_member_id)");
    }


    /**
     * Base web_url form, used only by the version 4 step. The version 5 step then appends twelve
     * columns and swaps the tbl_web_url index for tbl_web_url_id_ty_or_st_si, which yields what
     * createWebUrlTableWithExtras builds in one go.
     */
    private void createWebUrlTable(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE web_url(id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0,up_count INTEGER DEFAULT 0,url TEXT DEFAULT '',web_from TEXT DEFAULT '',image_url TEXT DEFAULT '')");

        // Covers the same five columns as createWebUrlIndex but under the older name, which the
        // version 5 step drops by name.
        db.execSQL("CREATE INDEX tbl_web_url ON web_url(id,web_order,series_id,service_id,service_type)");
    }

    private void createWebUrlTableWithExtras(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE web_url(id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0,type INTEGER DEFAULT 0,item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0,up_count INTEGER DEFAULT 0,url TEXT DEFAULT '',web_from TEXT DEFAULT '',image_url TEXT DEFAULT ''" +
                ",start_time INTEGER DEFAULT 0" +
                ",start_time_str TEXT DEFAULT ''" +
                ",end_time INTEGER DEFAULT 0" +
                ",end_time_str TEXT DEFAULT ''" +
                ",show_title INTEGER DEFAULT 0" +
                ",show_praise INTEGER DEFAULT 0" +
                ",show_comment INTEGER DEFAULT 0" +
                ",show_share INTEGER DEFAULT 0" +
                ",image_position INTEGER DEFAULT 0" +
                ",comment_count INTEGER DEFAULT 0" +
                ",share_count INTEGER DEFAULT 0" +
                ",journal_img_url TEXT DEFAULT ''" +
                ")");

        // Kept as a separate helper because the version 5 step calls it after dropping the older
        // index.
        createWebUrlIndex(db);
    }

    private void createWebUrlIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_web_url_id_ty_or_st_si ON web_url(id,web_order,series_id,service_id,service_type)");
    }

    private void createNewsPraiseTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news_praise(user_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");
        // Uses the shared index helper so fresh files get the same index name that upgraded files
        // have after the version 5 step.
        createNewsPraiseIndex(db);
    }

    /**
     * Used only by the version 4 step. Its index name tbl_news_praise is dropped and replaced one
     * step later.
     */
    private void createNewsPraiseTableWithIndex(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news_praise(user_id INTEGER DEFAULT 0,service_id INTEGER DEFAULT 0,service_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX tbl_news_praise ON news_praise(service_id,service_type,user_id)");
    }

    private void createNewsPraiseIndex(SQLiteDatabase db) {
        // service_id and service_type lead and user_id comes last, so one index answers both "all
        // praises of one item" and "did this user praise it".
        db.execSQL("CREATE INDEX tbl_news_praise_si_st_ui ON news_praise(service_id,service_type,user_id)");
    }

    private void createSeriesChannelApiTimeTable(SQLiteDatabase db) {
        // No key or index. addCompanyColumns also calls this, so fresh and upgraded files each
        // create the table exactly once.
        db.execSQL("CREATE TABLE series_channel_api_time_new(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0)");
    }

    private void createPeriodGoodsTable(SQLiteDatabase db) {
        // period_goods is created with no data; on upgraded files the version 6 step creates it
        // with the same statement.
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0" +
                ",period_goods_item_id INTEGER DEFAULT 0" +
                ",period_goods_item_type INTEGER DEFAULT 0" +
                ",period_goods_status INTEGER DEFAULT 0" +
                ",period_goods_days INTEGER DEFAULT 0" +
                ",period_goods_start INTEGER DEFAULT 0" +
                ",period_goods_end INTEGER DEFAULT 0" +
                ",period_goods_is_active INTEGER DEFAULT 0" +
                ",period_goods_enable INTEGER DEFAULT 0" +
                ",period_goods_discount_start INTEGER DEFAULT 0" +
                ",period_goods_discount_end INTEGER DEFAULT 0" +
                ",period_goods_discount_price REAL DEFAULT 0" +
                ",period_goods_cur_price REAL DEFAULT 0" +
                ",period_goods_ori_price REAL DEFAULT 0" +
                ")");

        // Index on goods id, then active flag, then item id and type, for finding one goods row's
        // active entries.
        db.execSQL("CREATE INDEX tbl_period_goods_gi_ii_it ON period_goods(period_goods_id,period_goods_is_active,period_goods_item_id,period_goods_item_type)");
    }


    private void createCategoryNewTable(SQLiteDatabase db) {
        // Fresh form of category_new. The company and app columns here are the ones the version 8
        // step appends to the narrower table from createCategoryTablesBeforeCompanyColumns.
        db.execSQL("CREATE TABLE category_new(category_id INTEGER DEFAULT 0,category_company_id INTEGER DEFAULT 0," +
                "category_company_identifier TEXT DEFAULT '',category_app_id INTEGER DEFAULT 0,category_app_identifier TEXT DEFAULT '',category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");

        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }

    private void createCategoryChildNewTable(SQLiteDatabase db) {
        // Fresh form of category_child_new, which also receives its company and app columns
        // through the version 8 step on upgraded files.
        db.execSQL("CREATE TABLE category_child_new(category_child_id INTEGER DEFAULT 0,category_child_app_id INTEGER DEFAULT 0,category_child_app_identifier TEXT DEFAULT '',category_child_company_id INTEGER DEFAULT 0," +
                "category_child_company_identifier TEXT DEFAULT '',category_channel_id INTEGER DEFAULT 0,category_parent_id INTEGER DEFAULT 0,category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");

        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }


    private void insertApiRequest(SQLiteDatabase db, int apiId, int apiInterval) {
        // Only api_id and api_interval_time are set; local_time takes its column default 0.
        ContentValues values = new ContentValues();
        values.put("api_id", apiId);
        values.put("api_interval_time", apiInterval);
        // SQLiteDatabase.insert reports a failure, such as a repeated api_id, by returning -1
        // instead of throwing. The result is not checked, so a duplicate id leaves the first row
        // in place and creation continues.
        db.insert("api_request", null, values);
    }

    /**
     * Version 5 step, moving a file from version 5 to 6. It needs web_url and news_praise as the
     * version 4 step made them and the old category tables, and it leaves web_url and channel with
     * the same columns as a fresh install.
     */
    private void addWebUrlAndChannelColumns(SQLiteDatabase db) {
        //增加链接列表API请求后存储的列
        db.execSQL("ALTER TABLE web_url ADD start_time INTEGER DEFAULT 0");
        // ALTER TABLE ADD appends at the end of the table, and existing rows read the DEFAULT, so
        // web_url rows stored before this step get 0 or '' in each new column.
        db.execSQL("ALTER TABLE web_url ADD start_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD end_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD end_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD show_title INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_praise INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_comment INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_share INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD image_position INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD comment_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD share_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD journal_img_url TEXT DEFAULT ''");

        //频道列表增加显示类型字段
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_phone INTEGER DEFAULT 0");
        // These channel columns come after the version 3 split columns and before the version 8
        // company columns, which is why upgraded channel column positions differ from the fresh
        // schema.
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split_pad_land INTEGER DEFAULT 0");
        //频道列表增加浏览量计算方式和类型
        db.execSQL("ALTER TABLE channel ADD view_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD view_count_status INTEGER DEFAULT 0");
        //频道列表增加新样式显示
        db.execSQL("ALTER TABLE channel ADD channel_show_style INTEGER DEFAULT 0");
        // series_channel_api_time_new is created by the version 8 step, which every upgrade reaches.

        //删除分类一和分类二表
        db.execSQL(" DROP TABLE category");
        // Together with the drop of category above, this needs both old tables to exist, because
        // DROP TABLE without IF EXISTS throws otherwise. Their rows are discarded and not copied
        // into category_new or category_child_new, which start empty.
        db.execSQL(" DROP TABLE category_child");

        //创建全新的分类一和分类表
        createCategoryTablesBeforeCompanyColumns(db);

        //重新建立链接列表索引
        db.execSQL(" DROP INDEX tbl_web_url");
        // The older tbl_web_url index is dropped first, so the upgraded file ends with only the
        // index name fresh installs use; both names cover the same five columns.
        createWebUrlIndex(db);

        //重新建立新闻点赞表索引
        db.execSQL(" DROP INDEX tbl_news_praise");
        // Same swap for news_praise: tbl_news_praise is replaced by tbl_news_praise_si_st_ui over
        // identical columns.
        createNewsPraiseIndex(db);

        //重新建立书本id索引
        createBookIdIndex(db);
    }

    /**
     * category_new and category_child_new as the version 5 step creates them: without the company
     * and app columns, which addCompanyColumns adds.
     */
    private void createCategoryTablesBeforeCompanyColumns(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_new(category_id INTEGER DEFAULT 0,category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT '',category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        // Index names match the fresh-install helpers, so after the version 8 ALTERs upgraded and
        // fresh category tables carry the same indexes.
        db.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
        db.execSQL("CREATE TABLE category_child_new(category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0,category_parent_id INTEGER DEFAULT 0,category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0,category_open_book_count INTEGER DEFAULT 0,category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    private void createBookIdIndex(SQLiteDatabase db) {
        // Plain CREATE INDEX without IF NOT EXISTS throws if the name already exists, so each file
        // must reach this once: through createBookTable on fresh installs, or through the version
        // 5 step on upgrades.
        db.execSQL("CREATE INDEX tbl_book_book_id ON book(book_id)");
    }

    /**
     * Version 6 step. The tbl_series_pi index needs series_page_id, which the version 3 step adds;
     * any file at version 6 or lower has already passed that step or passes it earlier in the same
     * fall-through.
     */
    private void addPeriodGoodsColumns(SQLiteDatabase db) {
        //创建期限购包表
        createPeriodGoodsTable(db);

        //添加系列id索引
        createSeriesTableIndex(db);

        //支付表添加期限购字段
        db.execSQL("ALTER TABLE alipay ADD pay_order_period_goods_id INTEGER DEFAULT 0");
        // alipay rows stored before this step read 0 for both new columns.
        db.execSQL("ALTER TABLE alipay ADD pay_method INTEGER DEFAULT 0");

        //购买记录表添加期限购字段
        db.execSQL("ALTER TABLE buy_record ADD buy_record_period_goods_id INTEGER DEFAULT 0");
        // Existing purchase rows read 0 for the period goods id and start_time. The fresh
        // buy_record declares the same columns.
        db.execSQL("ALTER TABLE buy_record ADD start_time INTEGER DEFAULT 0");

        //消息表添加期限购字段
        db.execSQL("ALTER TABLE message ADD message_period_goods_id INTEGER DEFAULT 0");
    }

    private void addBookShortNameColumns(SQLiteDatabase db) {
        // Version 7 step. Existing books and series read '' as their short name until new values
        // are written.
        db.execSQL("ALTER TABLE book ADD book_short_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    /**
     * Version 4 step. It creates web_url and news_praise in their older shapes, which the version
     * 5 step then extends and re-indexes.
     */
    private void upgradeWebUrlAndPraiseTables(SQLiteDatabase db) {
        //创建链接表
        createWebUrlTable(db);
        //创建点赞表和索引
        createNewsPraiseTableWithIndex(db);
    }

    /**
     * Version 3 step, touching channel, book, series and the old category table.
     */
    private void addChannelSplitColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_view_type INTEGER DEFAULT 0");
        //新增分区搜索字段
        db.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
        // This column goes to the old category table, which the version 5 step later drops whole.
        db.execSQL("ALTER TABLE category ADD category_cover_url TEXT DEFAULT ''");
    }

    /**
     * Version 2 step. Book, series and purchase rows stored before it read 0 for the period and
     * expiration columns.
     */
    private void addValidPeriodColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD expiration_time INTEGER DEFAULT 0");
    }

    /**
     * Version 1 step, and the first one a version 1 file runs, so every later case assumes these
     * columns exist.
     */
    private void addTrialPageColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_trial_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_type INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD goods_type INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE service ADD service_type INTEGER DEFAULT 0");
    }

    /**
     * Version 8 step, the last case in onUpgrade. It fills company and app columns from cached
     * company info, creates the api time table and then seeds default data.
     */
    private void addCompanyColumns(SQLiteDatabase db) {
        // Passes the database being upgraded to CacheStore. first[0] feeds the app identifier
        // defaults, first[1] the company identifier defaults, and second the company id defaults.
        Pair<String[], Integer> companyInfo = CacheStore.getInstance().getCompanyInfo(db);
        // Wrapping the value in single quotes turns it into a SQL text literal inside the DEFAULT
        // clauses; for example, first[1] = abc gives DEFAULT 'abc'.
        String appIdentifier = "'" + companyInfo.first[0] + "'";
        String companyIdentifier = "'" + companyInfo.first[1] + "'";
        // The company id is concatenated as a bare number. Because SQLite gives existing rows the
        // DEFAULT of an added column, every channel, category_new and category_child_new row
        // present before this step reads this id.
        int companyId = companyInfo.second;

        //频道表
        db.execSQL("ALTER TABLE channel ADD channel_company INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE channel ADD channel_company_identifier TEXT  DEFAULT " + companyIdentifier);
        // The same app id literal is used for all four app id columns, in channel, both category
        // tables and series.
        db.execSQL("ALTER TABLE channel ADD channel_app_id INTEGER  DEFAULT 1492132021");
        db.execSQL("ALTER TABLE channel ADD channel_app_identifier TEXT  DEFAULT " + appIdentifier);
        //分类一表
        db.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT  DEFAULT " + companyIdentifier);
        db.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER  DEFAULT 1492132021");
        db.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT  DEFAULT " + appIdentifier);
        //分类二表
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + companyId);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT " + companyIdentifier);
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1492132021");
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT " + appIdentifier);
        //series表
        db.execSQL("ALTER TABLE series ADD series_app_id INTEGER  DEFAULT 1492132021");
        //创建series列表api时间表
        createSeriesChannelApiTimeTable(db);

        // Seeding runs only after every column added above exists, the same order createAllTables
        // uses on fresh installs.
        DefaultDataInitializer.initDefaultData(db);

        // Reached only on upgrades; onCreate calls initDefaultData but not this.
        DefaultDataInitializer.onUpgradeFinished();
    }

    private void createMessageTable(SQLiteDatabase db) {
        // Fresh form of message, including message_period_goods_id, which the version 6 step
        // appends on upgraded files.
        db.execSQL("CREATE TABLE message(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0,message_read_status INTEGER DEFAULT 0,message_content TEXT DEFAULT ''," +
                "message_title TEXT DEFAULT '',message_id INTEGER DEFAULT 0,message_time INTEGER DEFAULT 0,accessory_type INTEGER DEFAULT 0" +
                ",message_period_goods_id INTEGER DEFAULT 0" +
                ",accessory_content TEXT DEFAULT ''" +
                ",accessory_accessory TEXT DEFAULT ''" +
                ")");

        // message_id and read status lead the index and member_id comes last, so the index suits
        // lookups of one message's read state.
        db.execSQL("CREATE INDEX tbl_msg_mem_id_msg_status_msg_id ON message(message_id,message_read_status,member_id)");
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction and records version 9 only after it
     * returns, so an exception anywhere leaves the file without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建所有表
        createAllTables(db);
        // Must follow createAllTables because the rows go into api_request, which it creates.
        insertDefaultApiRequests(db);
    }

    /**
     * Presets ten rows, ids 0 through 9, each with interval 3600000. Since every id is distinct,
     * the order of the inserts does not change the result.
     */
    private void insertDefaultApiRequests(SQLiteDatabase db) {
        //预置apiRequest数据
        insertApiRequest(db, 8, 3600000);
        insertApiRequest(db, 0, 3600000);
        insertApiRequest(db, 1, 3600000);
        insertApiRequest(db, 2, 3600000);
        insertApiRequest(db, 3, 3600000);
        insertApiRequest(db, 4, 3600000);
        insertApiRequest(db, 5, 3600000);
        insertApiRequest(db, 6, 3600000);
        insertApiRequest(db, 7, 3600000);
        insertApiRequest(db, 9, 3600000);
    }

    /**
     * The framework runs this inside one transaction and stores the new version only when it
     * returns, so an exception in any step rolls the whole upgrade back and leaves oldVersion in
     * place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through on purpose: each case applies the change from its version to the next
        // and drops into the following one. A file at version 3 runs the version 3, 4, 5, 6, 7 and
        // 8 steps in order and stops at the break; versions outside 1 to 8, including 9, hit
        // default and change nothing.
        switch (oldVersion) {
            case 1:
                addTrialPageColumns(db);
            case 2:
                addValidPeriodColumns(db);
            case 3:
                addChannelSplitColumns(db);
            case 4:
                upgradeWebUrlAndPraiseTables(db);
            case 5:
                addWebUrlAndChannelColumns(db);
            case 6:
                addPeriodGoodsColumns(db);
            case 7:
                addBookShortNameColumns(db);
            case 8:
                addCompanyColumns(db);
                // The only break besides default. A new version step would go in a new case placed
                // before this break so that older files still reach it.
                break;
            default:
                break;
        }

    }
}
