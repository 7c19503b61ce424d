// Plain stand-in for the ad SDK's interstitial listener.
package com.ak.torch.base.listener;

public interface TorchAdViewLoaderListener {
    void onAdLoadSuccess(String adSpaceId);

    void onAdLoadFailed(int code, String message);

    void onAdShow();

    void onAdClose();

    void onAdClick();
}
