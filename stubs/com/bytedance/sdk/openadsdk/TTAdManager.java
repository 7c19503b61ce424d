// Plain stand-in for the ad network's manager: it keeps what the app sets on it and asks for no
// permission. It serves no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private Context mPermissionContext;
    private String mAppId;
    private String mName;

    public void requestPermissionIfNecessary(Context context) {
        mPermissionContext = context;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setName(String name) {
        mName = name;
    }

    public Context getPermissionContext() {
        return mPermissionContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getName() {
        return mName;
    }
}
