/*
 * Gathers device and app identifiers from Android system services and the manifest meta-data, and
 * signs request parameters. The telephony and Wi-Fi lookups turn a SecurityException or a null
 * value into an empty string, so they give text rather than null. getDeviceId, getAppKey and
 * getAppSecret can still return null. getM2 and buildSignedQuery both rely on HashUtils.hash for
 * lower-case MD5 hex.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/** Device identifiers, app credentials and request signing. */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from the secure settings; the result is passed through as is, and getM2
        // guards against it being null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Hash of the android id with the serial and model. */
    public static String getM2(Context context) {
        String id = getDeviceId(context);
        // A null id becomes empty before concatenation, so the text "null" never enters the hash.
        return HashUtils.hash((id == null ? "" : id) + Build.SERIAL + Build.MODEL);
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "app_key");
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context, "app_secret");
    }

    /** Rule: "k1=v1&k2=v2..." in key order, then "&sign=" + md5(that string + secret). */
    public static String buildSignedQuery(Map<String, ?> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys in natural String order, so the result does not depend
        // on the caller's map order. Example: {b=2, a=1} with secret s gives "a=1&b=2&sign=" +
        // md5("a=1&b=2s"). Values are appended unencoded, and a null value prints as "null".
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String query = sb.toString();
        return query + "&sign=" + HashUtils.hash(query + secret);
    }

    /** A fresh AES-128 key: 16 random hex characters. */
    public static String generateRandomKey() {
        // Eight random bytes, at two hex digits each, give 16 characters, which as UTF-8 are the
        // 16 key bytes that CryptoUtils' AES needs.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The formatter converts a negative byte by adding 256, so every byte yields exactly
            // two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission is caught below and, like a null id, gives an empty string.
            return orEmpty(tm.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wm.getConnectionInfo().getMacAddress());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMobileNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return orEmpty(tm.getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** A string from the application's manifest meta-data, or null. */
    private static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or key gives null, and getString also returns null when
            // the stored value is not a String.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
