// Plain stand-in for the ad network's manager factory: one manager per application.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TTAdManagerFactory {
    private static final Map<Context, TTAdManager> sManagers = new HashMap<>();

    public static synchronized TTAdManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        TTAdManager manager = sManagers.get(app);
        if (manager == null) {
            manager = new TTAdManager();
            sManagers.put(app, manager);
        }
        return manager;
    }
}
