package com.ak.torch.base.config;

/**
 * Describes one ad network plug-in: its type code and its version.
 */
public abstract class SdkConfig {
    public abstract int getSdkType();

    public abstract String getSdkVersion();
}
