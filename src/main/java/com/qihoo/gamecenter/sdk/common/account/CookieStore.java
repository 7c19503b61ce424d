package com.qihoo.gamecenter.sdk.common.account;

/** The signed-in user's Q and T cookies. */
public class CookieStore {
    /**
     * Volatile so that a sign-in on one thread is seen by readers on others; set replaces the
     * array whole.
     */
    private static volatile String[] cookies;

    /** {"Q=...", "T=..."}, or null when nobody is signed in. */
    public static String[] getCookies() {
        return cookies;
    }

    /** Called on sign-in with the cookie values; a null q signs out. */
    public static void setCookies(String q, String t) {
        cookies = q == null ? null : new String[] {"Q=" + q, "T=" + t};
    }
}
