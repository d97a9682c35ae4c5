/*
 * Stand-in for the request-signing SDK, which the shipped app carries as native code and no
 * registry serves. It signs with MD5 and encrypts with AES under its own values; they are not
 * the shipped SDK's, so a real server does not accept its requests.
 */
package com.android.awsomedemo;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DemoTool {

    /** A signature over the parts in their order: MD5 hex of the joined parts, null as empty. */
    public static String socialESona(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part == null ? "" : part);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(joined.toString())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Encrypts data with AES under the MD5 of key, as Base64 text. */
    public static String socialECaitlyn(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(key), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's id. */
    public static String socialECassiopeia(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app secret. */
    public static String socialEQuinn() {
        return "stand-in-app-secret";
    }

    /** The device secret. */
    public static String socialEVayne() {
        return "stand-in-device-secret";
    }

    /** The SDK's client version. */
    public static String socialETeemo() {
        return "1.0.0";
    }

    /** The plain auth type. */
    public static String socialESivir() {
        return "0";
    }

    /** The plain crypt type. */
    public static String socialELux() {
        return "0";
    }

    /** The signed auth type. */
    public static String socialEMissFortune() {
        return "1";
    }

    /** The encrypting crypt type. */
    public static String socialEAshe() {
        return "1";
    }

    /** The SDK's own bookkeeping, whose result the app never uses: the stand-in does nothing. */
    public static void socialEDee(Context context, String appKey, String token, boolean flag) {
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
