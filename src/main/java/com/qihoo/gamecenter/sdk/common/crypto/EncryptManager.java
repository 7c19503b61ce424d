package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;

/** Encrypts under the transport key that the SDK shares with its server. */
public class EncryptManager {
    public static final String TRANSPORT_KEY = "gc-transport-key";

    private static final EncryptManager INSTANCE = new EncryptManager();

    public static EncryptManager getInstance() {
        return INSTANCE;
    }

    public String encrypt(String text) {
        // Returns null when encryption fails; the 16-character key selects AES-128.
        return CryptoUtils.encrypt(text, TRANSPORT_KEY);
    }
}
