/*
 * Builds the header maps, and for some calls a RequestParams form, that accompany the app's HTTP
 * requests. Each builder assembles a JSON body from the shared VVPApplication instance using
 * buildBaseParams, buildUserBaseParams, buildUserIdParams or buildDeviceParams. It adds its own
 * fields and hands the JSON text with a request code to putEncryptedHeaders or putPlainHeaders.
 * Both funnel into putAllHeaders, which writes sixteen X- entries: identity, timestamp, a
 * persisted sequence number, optional signatures and the body as X-DT. Pair-returning builders
 * copy the same entries into a RequestParams through copyHeaders. Each pass through putAllHeaders
 * advances the application's requestSeq, so the order in which builders run sets the sequence
 * numbers sent.
 */
package com.bravano.vvportal.api;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.device.DeviceInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.PrefUtils;
import com.bravano.vvportal.storage.CacheFiles;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the only field is zoneFormat. Every builder reads
 * VVPApplication.instance, so that instance and its appInfo must be set before any call.
 */
public class ApiRequestBuilder {

    /**
     * The "z" pattern yields only the default time zone's name. This single instance is shared by
     * every call to putAllHeaders.
     */
    private static SimpleDateFormat zoneFormat = new SimpleDateFormat("z", Locale.CHINA);

    /**
     * The tag picks the profile field through buildProfileJson: 0 birthday text, 1 province, 2
     * sex, 3 nickname, 4 logo file. The request code is always "72918" and the headers always go
     * through putEncryptedHeaders. When headers are built, both returned objects carry the same X-
     * entries.
     */
    public static Pair<HashMap<String, String>, RequestParams> buildUserInfoParams(int tag, Object value)
            throws UnsupportedEncodingException, JSONException {

        // This is null for an unknown tag or an empty date or nickname. The method then returns an
        // empty header map and empty RequestParams with no X- headers.
        JSONObject jsonObject = buildProfileJson(tag, value);
        RequestParams params = new RequestParams();
        HashMap<String, String> headers = new HashMap<>();

        if (jsonObject != null) {
            // For tag 4 the JSON holds only the base user fields, so the change itself travels as
            // the cached logo file. That file is attached only when it exists.
            if (tag == 4) {
                File file = CacheFiles.getLogoFile();
                if (file.exists()) {
                    // A FileNotFoundException here is printed and the request still goes on, just
                    // without a "logo" entry.
                    try {
                        params.put("logo", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Headers are built after the file is attached. copyHeaders then adds the X- entries,
            // so params ends up holding both the file and the signed fields.
            putEncryptedHeaders(headers, jsonObject.toString(), "72918");
            copyHeaders(headers, params);
        }
        return new Pair<>(headers, params);
    }

    /**
     * The body starts from buildBaseParams, so no stored user fields are sent. The identity comes
     * from the token and userType arguments. The url argument becomes the X-F header, and the
     * headers go through putEncryptedHeaders, which reads the stored user for X-UID and X-UT.
     */
    public static Pair<HashMap<String, String>, RequestParams> buildProfileUpdateParams(String token, int userType, int provinceId, int genderId, String nickname, Bitmap logo, String email, String phone, String url)
            throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();

        jsonObject.put("thirdUserToken", token);
        jsonObject.put("userType", userType);
        jsonObject.put("province", provinceId);
        jsonObject.put("sex", genderId);
        jsonObject.put("nickname", nickname);
        // The phone goes under "code" and the email under "pn". Each key is added only when its
        // value is non-empty, and TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(phone)) {
            jsonObject.put("code", phone);
        }
        if (!TextUtils.isEmpty(email)) {
            jsonObject.put("pn", email);
        }

        RequestParams params = new RequestParams();
        // A null logo leaves params without a "logo" entry. Encoding failures are logged inside
        // attachLogoBitmap and do not stop the request.
        attachLogoBitmap(logo, params);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), url);
        copyHeaders(headers, params);
        return new Pair<>(headers, params);

    }

    /**
     * The result is the plain decimal millisecond count, so 1700000000123 becomes "1700000000123".
     * The same string feeds X-TS and every signature in putAllHeaders, so they all agree on one
     * instant.
     */
    private static String formatTime(long time) {
        return String.valueOf(time);
    }

    /**
     * It passes four strings to socialESona: the app token, the socialEQuinn value, the timestamp
     * and "2".
     */
    public static String signBasic(String timestamp) {
        return DemoTool.socialESona(new String[]{VVPApplication.instance.appInfo.token, DemoTool.socialEQuinn(), timestamp, "2"});
    }

    /**
     * A fresh random UUID goes into the input on every call. Two requests built in the same
     * millisecond therefore still get different nonces.
     */
    private static String signWithNonce(String timestamp, String appId, String uid) {
        return DemoTool.socialESona(new String[]{VVPApplication.instance.appInfo.token, UUID.randomUUID().toString(), timestamp, appId, uid, DemoTool.socialETeemo(), "2", VVPApplication.instance.marketId});
    }

    /**
     * The nonce argument is the X-NO value that putAllHeaders computed earlier, so the X-DT
     * encryption depends on it. The array matches signWithNonce's layout, except that the nonce
     * takes the UUID's place and socialEQuinn is inserted after it.
     */
    static String signWithSession(String nonce, String timestamp, String appId, String uid) {
        return DemoTool.socialESona(new String[]{VVPApplication.instance.appInfo.token, nonce, DemoTool.socialEQuinn(), timestamp, appId, uid, DemoTool.socialETeemo(), "2", VVPApplication.instance.marketId});
    }

    /**
     * Passing "-1" for uid and user type means the stored user is never read. The body has only
     * base app fields, so this works before anyone logs in.
     */
    static HashMap<String, String> buildGuestParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, "-1", "-1", jsonObject.toString(), "72902");
        return headers;
    }

    /**
     * The body's user fields and the X-UID and X-UT headers all come from the stored user, not
     * from the argument.
     */
    static HashMap<String, String> buildUserParams(int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72909");
        return headers;
    }

    /**
     * The body's userId is the argument, but X-UID still comes from the stored user. The two can
     * differ when a caller passes another id.
     */
    static HashMap<String, String> buildServiceParams(int userId, int serviceId, int serviceType) throws UnsupportedEncodingException, JSONException {
        // userId is sent only when a user is set.
        JSONObject jsonObject = buildUserIdParams(userId);
        jsonObject.put("serviceId", String.valueOf(serviceId));
        jsonObject.put("serviceType", String.valueOf(serviceType));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72930");
        return headers;
    }

    /**
     * Every id is sent as a string. The item kind travels as itemType, and "ip_id" uses snake case
     * unlike the other keys.
     */
    static HashMap<String, String> buildPayParams(int payMethod, int itemId, int itemType, int ipId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("payMethod", String.valueOf(payMethod));
        jsonObject.put("itemId", String.valueOf(itemId));
        jsonObject.put("itemType", String.valueOf(itemType));
        jsonObject.put("ip_id", String.valueOf(ipId));
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72942");
        return headers;
    }

    static HashMap<String, String> buildCategoryPageParams(int channelId, int categoryId, int companyId, String companyIdentifier,
                                                           int page, boolean onlyNode) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("categoryId", String.valueOf(categoryId));
        jsonObject.put("channelId", String.valueOf(channelId));
        jsonObject.put("companyId", String.valueOf(companyId));
        jsonObject.put("companyIdentifier", companyIdentifier);
        jsonObject.put("page", String.valueOf(page));
        // Here true maps to "1" and false to "2". The nerf builders use the opposite mapping, with
        // true mapping to "2".
        if (onlyNode) {
            jsonObject.put("onlyNode", "1");
        } else {
            jsonObject.put("onlyNode", "2");
        }
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72908");
        return headers;
    }

    static HashMap<String, String> buildSeriesPageParams(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int page) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("seriesId", String.valueOf(seriesId));
        jsonObject.put("seriesIdentifier", seriesIdentifier);
        jsonObject.put("companyId", String.valueOf(companyId));
        jsonObject.put("companyIdentifier", companyIdentifier);
        jsonObject.put("page", String.valueOf(page));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72906");
        return headers;
    }

    /**
     * The single item keeps its ids and time as JSON numbers, unlike the string ids used at top
     * level. For example bookId 5 is written as 5, not "5".
     */
    static HashMap<String, String> buildBookTimeParams(int bookId, String bookIdentifier, int companyId, String companyIdentifier, long time) throws UnsupportedEncodingException, JSONException {
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("bookId", bookId);
        item.put("bookIdentifier", bookIdentifier);
        item.put("companyId", companyId);
        item.put("companyIdentifier", companyIdentifier);
        item.put("time", time);
        items.put(item);
        JSONObject jsonObject = buildUserBaseParams();
        // The array is stored as its text, so the body holds an escaped string such as
        // "[{\"bookId\":5,...}]" rather than a nested array.
        jsonObject.put("list", items.toString());
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72934");
        return headers;
    }

    static HashMap<String, String> buildBookIdParams(int bookId, String bookIdentifier, String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("companyIdentifier", companyIdentifier);
        jsonObject.put("bookIdentifier", bookIdentifier);
        jsonObject.put("bookId", String.valueOf(bookId));
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72935");
        return headers;
    }

    /**
     * The time is sent as a decimal string. The user fields follow the same rule as
     * buildServiceParams.
     */
    static HashMap<String, String> buildTimeParams(long time, int userId) throws UnsupportedEncodingException, JSONException {
        // userId is sent only when a user is set.
        JSONObject jsonObject = buildUserIdParams(userId);
        jsonObject.put("time", String.valueOf(time));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72926");
        return headers;
    }

    static HashMap<String, String> buildPageParams(String pageId, int relOtherAppId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        // This "time" value is fixed at "0" and no caller value replaces it.
        jsonObject.put("time", "0");
        jsonObject.put("pageId", pageId);
        jsonObject.put("relOtherAppId", String.valueOf(relOtherAppId));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72903");
        return headers;
    }

    /**
     * The body comes from buildDeviceParams, not buildBaseParams, so it lacks companyId and
     * appIdentifier. The "-1" uid and type mean no stored user is needed.
     */
    static HashMap<String, String> buildTokenParams(String token, String oldToken) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildDeviceParams(token, oldToken);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, "-1", "-1", jsonObject.toString(), "72901");
        return headers;
    }

    /**
     * Built from buildBaseParams, so the body has no stored user fields. The user type is sent as
     * "user_type", not "userType".
     */
    static HashMap<String, String> buildLoginParams(String account, String password, int userType, String loginToken) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        jsonObject.put("user_login_token", loginToken);
        jsonObject.put("user_type", String.valueOf(userType));
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72920");
        return headers;
    }

    /**
     * When withUser is true, user fields are included and oldPassword is sent as "old".
     */
    static HashMap<String, String> buildPasswordParams(String account, String oldPassword, String password, boolean withUser) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject;
        if (withUser) {
            jsonObject = buildUserBaseParams();
        } else {
            jsonObject = buildBaseParams();
        }
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        if (withUser) {
            jsonObject.put("old", oldPassword);
        }
        HashMap<String, String> headers = new HashMap<>();
        // Both variants share the request code "72917", so only the body shows which one was sent.
        putEncryptedHeaders(headers, jsonObject.toString(), "72917");
        return headers;
    }

    /**
     * Book ids are the map keys and are sent as given, without conversion. The result travels as
     * escaped text under "book_key_str", like "list" in buildBookTimeParams.
     */
    static HashMap<String, String> buildBookKeyParams(HashMap<String, String> bookIdentifiers, HashMap<String, String> companyIdentifiers) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        JSONArray items = new JSONArray();
        // Items follow HashMap iteration order, not insertion order. A key missing from
        // companyIdentifiers gives a null "c_idf", which JSONObject.put drops from that item. An
        // empty map sends "[]".
        for (String bookId : bookIdentifiers.keySet()) {
            String bookIdentifier = bookIdentifiers.get(bookId);
            String companyIdentifier = companyIdentifiers.get(bookId);
            JSONObject item = new JSONObject();
            item.put("b_id", bookId);
            item.put("b_idf", bookIdentifier);
            item.put("c_idf", companyIdentifier);
            items.put(item);
        }
        jsonObject.put("book_key_str", items.toString());
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72940");
        return headers;
    }

    static HashMap<String, String> buildServiceOrItemParams(boolean isService, int serviceId, int serviceType, int itemType, int itemId, String itemIdentifier, String itemTitle) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        // isService is sent as a number, 1 or 0, and picks which id fields follow. A null
        // itemIdentifier or itemTitle is sent as the text "null" by String.valueOf.
        if (isService) {
            jsonObject.put("isService", 1);
            jsonObject.put("serviceId", String.valueOf(serviceId));
            jsonObject.put("serviceType", String.valueOf(serviceType));
        } else {
            jsonObject.put("isService", 0);
            jsonObject.put("itemType", String.valueOf(itemType));
            jsonObject.put("itemId", String.valueOf(itemId));
            jsonObject.put("itemIdentifier", String.valueOf(itemIdentifier));
            jsonObject.put("itemTitle", String.valueOf(itemTitle));
        }
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72943");
        return headers;
    }

    /**
     * Two company ids are sent: companyId from the argument and appCompanyId from the app's own
     * appInfo.
     */
    static HashMap<String, String> buildSeriesNerfParams(boolean nerf, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("seriesId", String.valueOf(seriesId));
        jsonObject.put("seriesIdentifier", seriesIdentifier);
        jsonObject.put("companyId", String.valueOf(companyId));
        jsonObject.put("appCompanyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        jsonObject.put("companyIdentifier", companyIdentifier);
        // "2" is sent when nerf is true and "1" otherwise. buildBookNerfParams uses the same
        // mapping.
        if (nerf) {
            jsonObject.put("nerf", "2");
        } else {
            jsonObject.put("nerf", "1");
        }
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72905");
        return headers;
    }

    /**
     * This mirrors buildSeriesNerfParams with book fields in place of series fields, sent under
     * request code "72904".
     */
    static HashMap<String, String> buildBookNerfParams(boolean nerf, String companyIdentifier, String bookIdentifier, int bookId, int companyId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("companyId", String.valueOf(companyId));
        jsonObject.put("companyIdentifier", companyIdentifier);
        jsonObject.put("appCompanyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        jsonObject.put("bookId", String.valueOf(bookId));
        jsonObject.put("bookIdentifier", bookIdentifier);
        if (nerf) {
            jsonObject.put("nerf", "2");
        } else {
            jsonObject.put("nerf", "1");
        }
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72904");
        return headers;
    }

    /**
     * Only tags 0 to 4 produce a body. Any other tag, and an empty date or nickname, leaves the
     * result null.
     */
    private static JSONObject buildProfileJson(int tag, Object value) throws JSONException {
        JSONObject jsonObject = null;
        switch (tag) {
            case 0:
                // For tags 0 and 3 the value must be a String or null, since any other type throws
                // ClassCastException here. A null passes the cast and is then treated as empty.
                String dateStr = (String) value;
                if (!TextUtils.isEmpty(dateStr)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Date date = null;
                    try {
                        date = sdf.parse(dateStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A parse failure is printed and the birthday falls back to the current time
                    // instead of aborting the update.
                    long birth = date == null ? System.currentTimeMillis() : date.getTime();
                    jsonObject = buildUserBaseParams();
                    // Milliseconds become whole seconds by integer division, so 1000000000123
                    // becomes "1000000000".
                    jsonObject.put("birthday", String.valueOf(birth / 1000));
                }
                break;

            case 1:
                jsonObject = buildUserBaseParams();
                // String.valueOf turns an Integer 12 into "12" and a null value into "null".
                jsonObject.put("province", String.valueOf(value));
                break;

            case 2:
                jsonObject = buildUserBaseParams();
                jsonObject.put("sex", String.valueOf(value));
                break;

            case 3:
                String nickName = (String) value;
                if (!TextUtils.isEmpty(nickName)) {
                    jsonObject = buildUserBaseParams();
                    jsonObject.put("nickname", nickName);
                }
                break;

            case 4:
                jsonObject = buildUserBaseParams();
                break;

            // Unknown tags fall through with a null body, so the caller skips header building.
            default:
                break;
        }
        return jsonObject;
    }

    /**
     * The bitmap is encoded as PNG into memory. The resulting bytes are added to params as a
     * stream under "logo".
     */
    private static void attachLogoBitmap(Bitmap logo, RequestParams params) {
        ByteArrayOutputStream baos = null;
        try {
            if (logo != null) {
                baos = new ByteArrayOutputStream();
                logo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // toByteArray returns a copy, so closing baos in the finally block does not affect
                // the stream in params.
                params.put("logo", new ByteArrayInputStream(baos.toByteArray()));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The uid and user type are read from VVPApplication.instance.user, so a user must be set.
     * Builders that may run without one call the five-argument form with "-1".
     */
    private static void putEncryptedHeaders(Object target, String data, String url)
            throws UnsupportedEncodingException {
        putEncryptedHeaders(target,
                String.valueOf(VVPApplication.instance.user.userId),
                String.valueOf(VVPApplication.instance.user.userType),
                data, url);
    }

    /**
     * This overload goes through putPlainHeaders. That passes exactly the values putAllHeaders
     * compares against, so these requests get nonce "-1", an empty X-AS and a plain X-DT.
     */
    private static void putPlainHeaders(Object target, String data, String url)
            throws UnsupportedEncodingException {
        putPlainHeaders(target,
                String.valueOf(VVPApplication.instance.user.userId),
                String.valueOf(VVPApplication.instance.user.userType),
                data, url);
    }

    /**
     * This takes uid and user type explicitly and uses the auth and crypt pair from
     * socialEMissFortune and socialEAshe. Whether a nonce, signature and encrypted X-DT appear
     * depends on that pair differing from the pair in putPlainHeaders.
     */
    private static void putEncryptedHeaders(Object target, String uid, String userType, String data, String url)
            throws UnsupportedEncodingException {
        putAllHeaders(target, uid, userType, DemoTool.socialEMissFortune(), DemoTool.socialEAshe(), data, url);
    }

    private static void putPlainHeaders(Object target, String uid, String userType, String data, String url)
            throws UnsupportedEncodingException {
        // The socialESivir and socialELux values passed here are exactly those putAllHeaders
        // compares against.
        putAllHeaders(target, uid, userType, DemoTool.socialESivir(), DemoTool.socialELux(), data, url);
    }

    // Nonce, X-AS and encrypted X-DT are only produced when the auth/crypt types differ from the defaults.
    private static void putAllHeaders(Object target, String uid, String userType, String authType, String cryptType, String data, String url)
            throws UnsupportedEncodingException {

        // One timestamp serves X-TS, X-TZ and every signature, so they all describe the same
        // instant.
        long timestamp = System.currentTimeMillis();
        String timestampStr = formatTime(timestamp);
        // The same literal is sent as "appId" in the bodies built by buildBaseParams and
        // buildDeviceParams, and it is part of every signature.
        final String currentAppId = "1492132021";
        putHeader(target, "X-APPID", currentAppId);
        putHeader(target, "X-UID", uid);
        putHeader(target, "X-UT", userType);
        // X-VER and the bodies' "v" field both come from socialETeemo.
        putHeader(target, "X-VER", DemoTool.socialETeemo());
        putHeader(target, "X-OS", "2");
        putHeader(target, "X-MK", VVPApplication.instance.marketId);
        putHeader(target, "X-TS", timestampStr);
        putHeader(target, "X-TZ", zoneFormat.format(new Date(timestamp)));
        putHeader(target, "X-TK", VVPApplication.instance.appInfo.token);
        putHeader(target, "X-AT", authType);
        putHeader(target, "X-CT", cryptType);
        // X-SEQ carries the value before the increment, and the new value is saved right away. For
        // example requestSeq 7 sends "7" and stores 8, so the count survives a restart.
        putHeader(target, "X-SEQ", String.valueOf(VVPApplication.instance.requestSeq++));
        PrefUtils.saveRequestSeq(VVPApplication.instance.requestSeq);
        putHeader(target, "X-F", url);

        // "-1" stays only when both types equal the values that putPlainHeaders passes. X-NO is
        // always written, so a signature that reads the nonce sees "-1" in that case.
        String nonce = "-1";
        // Either type differing from the plain pair is enough to compute a nonce. That nonce then
        // feeds both signWithDevice and signWithSession.
        if (!authType.equals(DemoTool.socialESivir())
                || !cryptType.equals(DemoTool.socialELux())) {
            nonce = signWithNonce(timestampStr, currentAppId, uid);
        }
        putHeader(target, "X-NO", nonce);

        // X-AS is always present. It is an empty string when the auth type matches
        // putPlainHeaders, so copyHeaders never copies a null for it.
        if (!authType.equals(DemoTool.socialESivir())) {
            // This signature starts from socialECassiopeia for the application and includes the
            // nonce, timestamp, app id and uid.
            putHeader(target, "X-AS", signWithDevice(nonce, timestampStr, currentAppId, uid));
        } else {
            putHeader(target, "X-AS", "");
        }

        if (!cryptType.equals(DemoTool.socialELux())) {
            // The body is passed with the session signature to socialECaitlyn, and the result
            // replaces the plain JSON as X-DT.
            String sign = signWithSession(nonce, timestampStr, currentAppId, uid);
            String result = DemoTool.socialECaitlyn(sign, data);
            // The result is URL-encoded as UTF-8 before use, so X-DT holds only URL-safe
            // characters.
            result = URLEncoder.encode(result, "UTF-8");
            putHeader(target, "X-DT", result);
        } else {
            // socialEDee is called with the app key and token only on the plain branch, and its
            // return value is not used.
            DemoTool.socialEDee(VVPApplication.instance, VVPApplication.instance.appInfo.appKey, VVPApplication.instance.appInfo.token, false);
            // The JSON text is sent unchanged as X-DT.
            putHeader(target, "X-DT", data);
        }
    }

    /**
     * Only a HashMap or a RequestParams receives the pair. Any other target drops it without error.
     */
    @SuppressWarnings("unchecked")
    private static void putHeader(Object target, String key, String value) {
        // Raw types let one helper serve both targets. For a HashMap a repeated key overwrites the
        // earlier value.
        if (target instanceof HashMap) {
            ((HashMap) target).put(key, value);
        } else if (target instanceof RequestParams) {
            ((RequestParams) target).put(key, value);
        }
    }

    /**
     * The keys must match the set written by putAllHeaders. A header added there is lost on
     * RequestParams-based requests unless it is also copied here.
     */
    private static void copyHeaders(HashMap<String, String> headers, RequestParams params) {
        // Values are read from the finished map, so the params get the same timestamp, sequence
        // and signatures as the returned headers.
        params.put("X-APPID", headers.get("X-APPID"));
        params.put("X-UID", headers.get("X-UID"));
        params.put("X-UT", headers.get("X-UT"));
        params.put("X-VER", headers.get("X-VER"));
        params.put("X-OS", headers.get("X-OS"));
        params.put("X-MK", headers.get("X-MK"));
        params.put("X-TS", headers.get("X-TS"));
        params.put("X-TZ", headers.get("X-TZ"));
        params.put("X-TK", headers.get("X-TK"));
        params.put("X-AT", headers.get("X-AT"));
        params.put("X-CT", headers.get("X-CT"));
        params.put("X-SEQ", headers.get("X-SEQ"));
        params.put("X-F", headers.get("X-F"));
        params.put("X-NO", headers.get("X-NO"));
        params.put("X-AS", headers.get("X-AS"));
        params.put("X-DT", headers.get("X-DT"));
    }

    /**
     * Its inputs match signWithSession's layout, except that socialECassiopeia and socialEVayne
     * replace the token and socialEQuinn.
     */
    private static String signWithDevice(String nonce, String timestampStr, String currentAppId, String uid) {
        return DemoTool.socialESona(new String[]{DemoTool.socialECassiopeia(VVPApplication.instance),
                nonce, DemoTool.socialEVayne(), timestampStr, currentAppId, uid, DemoTool.socialETeemo(), "2", VVPApplication.instance.marketId});
    }

    /**
     * The body describes the device rather than the account. It carries no company or user fields
     * and sends deviceType "2" for tablets and "1" otherwise.
     */
    private static JSONObject buildDeviceParams(String token, String oldToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        jsonObject.put("os", "2");
        jsonObject.put("osEdition", Build.VERSION.RELEASE);
        jsonObject.put("deviceType", DeviceInfo.isTablet() ? "2" : "1");
        jsonObject.put("deviceModel", VVPApplication.instance.appInfo.deviceModel);
        jsonObject.put("screenSize", String.valueOf(DeviceInfo.getScreenSize()));
        jsonObject.put("market", VVPApplication.instance.marketId);
        jsonObject.put("appId", "1492132021");
        // When PrefUtils.shouldResetToken() is true, an empty oldToken is sent whatever the caller
        // passed.
        jsonObject.put("oldToken", PrefUtils.shouldResetToken() ? "" : oldToken);
        jsonObject.put("v", DemoTool.socialETeemo());
        return jsonObject;
    }

    /**
     * Every id is sent as a string. This is the common base that the user variants extend.
     */
    private static JSONObject buildBaseParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", VVPApplication.instance.appInfo.token);
        jsonObject.put("companyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        jsonObject.put("companyIdentifier", VVPApplication.instance.appInfo.companyIdentifier);
        jsonObject.put("appId", "1492132021");
        jsonObject.put("appIdentifier", VVPApplication.instance.appInfo.appIdentifier);
        jsonObject.put("marketId", VVPApplication.instance.marketId);
        jsonObject.put("v", DemoTool.socialETeemo());
        return jsonObject;
    }

    /**
     * With no stored user the user fields are simply left out, so the body falls back to base app
     * fields.
     */
    private static JSONObject buildUserBaseParams() throws JSONException {
        JSONObject jsonObject = buildBaseParams();
        if (VVPApplication.instance.user != null) {
            jsonObject.put("userId", String.valueOf(VVPApplication.instance.user.userId));
            jsonObject.put("userIdentifier", VVPApplication.instance.user.userIdentifier);
            jsonObject.put("userType", String.valueOf(VVPApplication.instance.user.userType));
        }
        return jsonObject;
    }

    /**
     * The fields are added only when a stored user exists. Even then userId is the argument, while
     * userIdentifier and userType come from the stored user.
     */
    private static JSONObject buildUserIdParams(int userId) throws JSONException {
        JSONObject jsonObject = buildBaseParams();
        if (VVPApplication.instance.user != null) {
            jsonObject.put("userId", String.valueOf(userId));
            jsonObject.put("userIdentifier", VVPApplication.instance.user.userIdentifier);
            jsonObject.put("userType", String.valueOf(VVPApplication.instance.user.userType));
        }
        return jsonObject;
    }

    /**
     * The method returns null when there is no third-party user, so callers must check for it.
     */
    public static Pair<HashMap<String, String>, RequestParams> buildThirdUserProfileParams(String email, String phone)
            throws UnsupportedEncodingException, JSONException {
        // Every profile field and the avatar come from the third-party user state. A null
        // thirdUserAvatar just sends no logo.
        if (VVPApplication.instance.thirdUser != null) {
            return buildProfileUpdateParams(VVPApplication.instance.thirdUser.token, VVPApplication.instance.thirdUser.userType, VVPApplication.instance.thirdUser.province, VVPApplication.instance.thirdUser.sex, VVPApplication.instance.thirdUser.nickname, VVPApplication.instance.thirdUserAvatar, email, phone, "72922");
        }
        return null;
    }

    /**
     * A request that sends the stored user fields under code "72916" through putEncryptedHeaders.
     */
    static HashMap<String, String> buildConfigParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72916");
        return headers;
    }

    /**
     * This matches buildConfigParams except for the request code "72919".
     */
    static HashMap<String, String> buildVersionParams() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72919");
        return headers;
    }

    /**
     * The same user body as buildConfigParams, sent through putPlainHeaders under code "72925".
     */
    static HashMap<String, String> buildUserRequest72925() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72925");
        return headers;
    }

    /**
     * The same user body, sent through putEncryptedHeaders under code "72931".
     */
    static HashMap<String, String> buildUserRequest72931() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72931");
        return headers;
    }

    /**
     * This matches buildUserRequest72931 except for the request code "72932".
     */
    static HashMap<String, String> buildUserRequest72932() throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72932");
        return headers;
    }

    /**
     * The body takes the userId argument as in buildServiceParams and adds nothing else.
     */
    static HashMap<String, String> buildUserIdHeaders(int userId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserIdParams(userId);
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72929");
        return headers;
    }

    /**
     * The ids and the action are sent as strings under snake-case keys "service_type" and
     * "action_type".
     */
    static HashMap<String, String> buildNewsActionParams(int newsId, int serviceType, int actionType) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("newsId", String.valueOf(newsId));
        jsonObject.put("service_type", String.valueOf(serviceType));
        jsonObject.put("action_type", String.valueOf(actionType));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72933");
        return headers;
    }

    /**
     * "u_idf" repeats the stored userIdentifier read directly from the user, alongside the
     * "userIdentifier" field from buildUserBaseParams.
     */
    public static HashMap<String, String> buildBookUserParams(int bookId, String bookIdentifier, String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("b_id", String.valueOf(bookId));
        jsonObject.put("b_idf", bookIdentifier);
        jsonObject.put("c_idf", companyIdentifier);
        jsonObject.put("u_idf", VVPApplication.instance.user.userIdentifier);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72936");
        return headers;
    }

    /**
     * The series argument is sent as given under "series".
     */
    static HashMap<String, String> buildSeriesParams(String series) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("series", series);
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72911");
        return headers;
    }

    /**
     * The companyId argument overrides the app's own companyId that buildBaseParams put under the
     * same key.
     */
    static HashMap<String, String> buildSearchParams(String keyword, int companyId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("keyword", keyword);
        jsonObject.put("companyId", String.valueOf(companyId));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72910");
        return headers;
    }

    static HashMap<String, String> buildVerifyCodeParams(String account, String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        jsonObject.put("account", account);
        jsonObject.put("code", code);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72913");
        return headers;
    }

    /**
     * This works like buildBookKeyParams: HashMap iteration order, a missing company key dropping
     * "c_idf", and the array sent as escaped text under "series_key_str".
     */
    static HashMap<String, String> buildSeriesKeyParams(HashMap<String, String> seriesIdentifiers, HashMap<String, String> companyIdentifiers) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        JSONArray items = new JSONArray();
        for (String seriesId : seriesIdentifiers.keySet()) {
            String seriesIdentifier = seriesIdentifiers.get(seriesId);
            String companyIdentifier = companyIdentifiers.get(seriesId);
            JSONObject item = new JSONObject();
            item.put("s_id", seriesId);
            item.put("s_idf", seriesIdentifier);
            item.put("c_idf", companyIdentifier);
            items.put(item);
        }
        jsonObject.put("series_key_str", items.toString());
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72941");
        return headers;
    }

    /**
     * This returns the same X- entries in both containers. The RequestParams holds no file, only
     * the copied headers.
     */
    static Pair<HashMap<String, String>, RequestParams> buildCodeParams(String code) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("code", code);
        HashMap<String, String> headers = new HashMap<>();
        RequestParams params = new RequestParams();
        putEncryptedHeaders(headers, jsonObject.toString(), "72928");
        copyHeaders(headers, params);
        return new Pair<>(headers, params);
    }

    /**
     * The message id is sent as a string under "message_id".
     */
    static HashMap<String, String> buildMessageParams(int messageId) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildUserBaseParams();
        jsonObject.put("message_id", String.valueOf(messageId));
        HashMap<String, String> headers = new HashMap<>();
        putPlainHeaders(headers, jsonObject.toString(), "72927");
        return headers;
    }

    /**
     * The body is built from base app fields, so no stored user fields are sent. The action is
     * sent as a decimal string.
     */
    static HashMap<String, String> buildAccountActionParams(String account, int action) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        jsonObject.put("account", account);
        jsonObject.put("action", String.valueOf(action));
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72912");
        return headers;
    }

    /**
     * This matches buildAccountPasswordParams72915 except for the request code.
     */
    static HashMap<String, String> buildAccountPasswordParams72914(String account, String password) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72914");
        return headers;
    }

    /**
     * This matches buildAccountPasswordParams72914 except for the request code "72915".
     */
    static HashMap<String, String> buildAccountPasswordParams72915(String account, String password) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = buildBaseParams();
        jsonObject.put("account", account);
        jsonObject.put("password", password);
        HashMap<String, String> headers = new HashMap<>();
        putEncryptedHeaders(headers, jsonObject.toString(), "72915");
        return headers;
    }

}
