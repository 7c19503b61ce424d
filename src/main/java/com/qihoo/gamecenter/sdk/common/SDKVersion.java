package com.qihoo.gamecenter.sdk.common;

/** Version of this SDK, as shown in diagnosis reports. */
public class SDKVersion {
    /**
     * The diagnosis report prints these as name(code), e.g. 1.0.0(1000).
     */
    public static final String SDK_NEW_VERSION_NAME = "1.0.0";
    public static final int SDK_NEW_VERSION_CODE = 1000;
}
