/*
 * Checks the header maps and upload params that ApiRequestBuilder builds, on the application
 * Robolectric starts, with a user signed in before each test. Plain requests carry their JSON body
 * in X-DT, with X-NO -1 and an empty X-AS. Signed requests carry the body AES-encrypted, in Base64
 * and URL-encoded. signedBody reverses this by deriving the session key again from the X-NO, X-TS,
 * X-APPID and X-UID headers.
 */
package com.bravano.vvportal.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.init.DefaultDataInitializer;
import com.bravano.vvportal.model.ThirdUser;
import com.bravano.vvportal.model.User;
import com.bravano.vvportal.storage.CacheFiles;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests built on the app as it starts; the test signs a user in as the login code would. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestBuilderTest {

    private final VVPApplication app = VVPApplication.instance;

    @Before
    public void signIn() {
        // Fills only what the builder reads here: userId for X-UID and for signed bodies,
        // userIdentifier for plain bodies, and userType.
        app.user = new User();
        app.user.userId = 7;
        app.user.userIdentifier = "user-7";
        app.user.userType = 1;
    }

    /** The body of a signed request, read back with the session key that the request was signed with. */
    private static JSONObject signedBody(HashMap<String, String> headers) throws Exception {
        // The AES key is the MD5 of this session string, the same derivation
        // DemoTool.socialECaitlyn uses. The headers are therefore enough to decrypt the body.
        String session = ApiRequestBuilder.signWithSession(headers.get("X-NO"), headers.get("X-TS"), headers.get("X-APPID"), headers.get("X-UID"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(session.getBytes(UTF_8)), "AES"));
        // X-DT is URL-decoded before Base64 decoding, because the header carries the Base64 text
        // URL-encoded.
        byte[] encrypted = Base64.getDecoder().decode(URLDecoder.decode(headers.get("X-DT"), "UTF-8"));
        return new JSONObject(new String(cipher.doFinal(encrypted), UTF_8));
    }

    @Test
    public void plainAndSignedHeadersCarryTheSequence() throws Exception {
        // Starting at 41, the plain request takes 41 and the signed one takes 42, so each build
        // uses up one number.
        app.requestSeq = 41;

        HashMap<String, String> plain = ApiRequestBuilder.buildSearchParams("cats", 3);
        // Plain and signed requests carry the same sixteen headers; only their values differ.
        assertEquals(new TreeSet<>(Arrays.asList("X-APPID", "X-UID", "X-UT", "X-VER", "X-OS", "X-MK", "X-TS", "X-TZ",
                "X-TK", "X-AT", "X-CT", "X-SEQ", "X-F", "X-NO", "X-AS", "X-DT")), new TreeSet<>(plain.keySet()));
        // -1 in X-NO and an empty X-AS mark an unsigned, unencrypted request, which is why X-DT
        // parses straight as JSON below.
        assertEquals("-1", plain.get("X-NO"));
        assertEquals("", plain.get("X-AS"));
        assertEquals("41", plain.get("X-SEQ"));
        assertEquals("7", plain.get("X-UID"));
        assertEquals(app.appInfo.token, plain.get("X-TK"));
        JSONObject body = new JSONObject(plain.get("X-DT"));
        assertEquals("cats", body.getString("keyword"));
        assertEquals("user-7", body.getString("userIdentifier"));

        HashMap<String, String> signed = ApiRequestBuilder.buildConfigParams();
        assertEquals(16, signed.size());
        // A signed request has a real X-NO and a non-empty X-AS, and its X-DT has to go through
        // signedBody.
        assertNotEquals("-1", signed.get("X-NO"));
        assertFalse(signed.get("X-AS").isEmpty());
        assertEquals("42", signed.get("X-SEQ"));
        assertEquals("7", signedBody(signed).getString("userId"));

        // The next value is saved and restored at the next start.
        app.onCreate();
        assertEquals(43, app.requestSeq);
    }

    @Test
    public void deviceAndGuestRequestsGoOutWithoutUser() throws Exception {
        // With no user signed in, X-UID and X-UT fall back to -1, and the guest body carries the
        // app token instead.
        app.user = null;
        HashMap<String, String> guest = ApiRequestBuilder.buildGuestParams();
        assertEquals("-1", guest.get("X-UID"));
        assertEquals("-1", guest.get("X-UT"));
        assertEquals(app.appInfo.token, signedBody(guest).getString("token"));

        // On a phone-sized screen deviceType is 1, and the old token passed in is sent as given.
        HashMap<String, String> phone = ApiRequestBuilder.buildTokenParams("device-token", "old-token");
        assertEquals("-1", phone.get("X-UID"));
        assertEquals("-1", phone.get("X-UT"));
        JSONObject body = signedBody(phone);
        assertEquals("device-token", body.getString("token"));
        assertEquals("1", body.getString("deviceType"));
        assertEquals("old-token", body.getString("oldToken"));

        // A large screen plus the reset flag that an upgrade sets changes the next body:
        // deviceType becomes 2 through DeviceInfo.isTablet, and oldToken goes out empty instead of
        // the value passed.
        RuntimeEnvironment.setQualifiers("+large");
        DefaultDataInitializer.onUpgradeFinished();
        body = signedBody(ApiRequestBuilder.buildTokenParams("device-token", "old-token"));
        assertEquals("2", body.getString("deviceType"));
        assertEquals("", body.getString("oldToken"));
    }

    @Test
    public void profileUpdatesAttachUploads() throws Exception {
        // Field 0 carries a yyyy-MM-dd birthday, sent as whole seconds. So 2000-01-01 becomes
        // midnight of that day in the default time zone, in epoch milliseconds divided by 1000.
        Pair<HashMap<String, String>, RequestParams> birthday = ApiRequestBuilder.buildUserInfoParams(0, "2000-01-01");
        long millis = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse("2000-01-01").getTime();
        assertEquals(String.valueOf(millis / 1000), signedBody(birthday.first).getString("birthday"));

        // An empty value for field 3 gives an empty header map and no X-DT upload part, so nothing
        // is sent.
        Pair<HashMap<String, String>, RequestParams> noNickname = ApiRequestBuilder.buildUserInfoParams(3, "");
        assertTrue(noNickname.first.isEmpty());
        assertFalse(noNickname.second.has("X-DT"));

        // Field 4 attaches the logo only once CacheFiles.getLogoFile exists. The upload then holds
        // it as a FILE part and repeats the X-DT header as a part.
        assertFalse(ApiRequestBuilder.buildUserInfoParams(4, null).second.has("logo"));
        File logo = CacheFiles.getLogoFile();
        assertTrue(logo.createNewFile());
        Pair<HashMap<String, String>, RequestParams> withLogo = ApiRequestBuilder.buildUserInfoParams(4, null);
        assertTrue(withLogo.second.toString().contains("logo=FILE"));
        assertTrue(withLogo.second.toString().contains("X-DT=" + withLogo.first.get("X-DT")));

        // With no thirdUser the builder returns null. Once a third user and an avatar bitmap are
        // set, the avatar goes up as a STREAM part and the third user's token goes into the signed
        // body.
        assertNull(ApiRequestBuilder.buildThirdUserProfileParams("mail@example.com", "555"));
        app.thirdUser = new ThirdUser();
        app.thirdUser.token = "third-token";
        app.thirdUserAvatar = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Pair<HashMap<String, String>, RequestParams> third = ApiRequestBuilder.buildThirdUserProfileParams("mail@example.com", "555");
        assertTrue(third.second.toString().contains("logo=STREAM"));
        assertEquals("third-token", signedBody(third.first).getString("thirdUserToken"));
        assertEquals("72922", third.first.get("X-F"));
    }

    @Test
    public void signBasicSignsTheTimestamp() {
        // The signature has to change with both the timestamp and appInfo.token, so signBasic
        // reads the current token on every call.
        String signature = ApiRequestBuilder.signBasic("1700000000000");
        assertNotEquals(signature, ApiRequestBuilder.signBasic("1700000000001"));
        app.appInfo.token = "other-token";
        assertNotEquals(signature, ApiRequestBuilder.signBasic("1700000000000"));
    }

    @Test
    public void bodiesFollowTheirFlags() throws Exception {
        // With isService true the body carries serviceId and no itemId. With false it carries the
        // item fields and no serviceId.
        JSONObject service = new JSONObject(ApiRequestBuilder.buildServiceOrItemParams(true, 11, 2, 3, 4, "idf", "title").get("X-DT"));
        assertEquals(1, service.getInt("isService"));
        assertEquals("11", service.getString("serviceId"));
        assertFalse(service.has("itemId"));
        JSONObject item = new JSONObject(ApiRequestBuilder.buildServiceOrItemParams(false, 11, 2, 3, 4, "idf", null).get("X-DT"));
        assertEquals(0, item.getInt("isService"));
        assertEquals("4", item.getString("itemId"));
        // A null title still leaves an itemTitle key, which reads back as null text.
        assertEquals("null", item.getString("itemTitle"));
        assertFalse(item.has("serviceId"));

        // With the last argument true the body is a change for the signed-in user and carries the
        // old password and userId. With false neither is sent, only the account and the new
        // password.
        JSONObject change = signedBody(ApiRequestBuilder.buildPasswordParams("acc", "old-pw", "new-pw", true));
        assertEquals("old-pw", change.getString("old"));
        assertEquals("new-pw", change.getString("password"));
        assertEquals("7", change.getString("userId"));
        JSONObject reset = signedBody(ApiRequestBuilder.buildPasswordParams("acc", "old-pw", "new-pw", false));
        assertFalse(reset.has("old"));
        assertFalse(reset.has("userId"));
        assertEquals("pw", signedBody(ApiRequestBuilder.buildLoginParams("acc", "pw", 1, "login-token")).getString("password"));

        HashMap<String, String> ids = new HashMap<>();
        ids.put("9", "book-9");
        HashMap<String, String> companies = new HashMap<>();
        companies.put("9", "company-9");
        // book_key_str holds a JSON array as text, with one object per book id. Each object joins
        // the id with that id's entries in the identifier map and the company map.
        JSONObject keys = new JSONObject(ApiRequestBuilder.buildBookKeyParams(ids, companies).get("X-DT"));
        JSONObject book = new JSONArray(keys.getString("book_key_str")).getJSONObject(0);
        assertEquals("9", book.getString("b_id"));
        assertEquals("book-9", book.getString("b_idf"));
        assertEquals("company-9", book.getString("c_idf"));
    }
}
