package com.ak.base.app;

import android.content.Context;

/**
 * Holds the application context that the ad SDK keeps when it is initialised.
 */
public class AppContext {
    private static Context sContext;

    /**
     * A later call replaces the stored context; get returns null until set has been called.
     */
    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }
}
