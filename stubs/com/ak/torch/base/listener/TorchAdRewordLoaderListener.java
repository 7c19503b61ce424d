// Plain stand-in for the ad SDK's reward video listener.
package com.ak.torch.base.listener;

public interface TorchAdRewordLoaderListener {
    void onAdLoadSuccess(String adSpaceId);

    void onAdLoadFailed(int code, String message);

    void onAdShow();

    void onAdVideoPlay();

    void onAdVideoStop();

    void onAdClick();

    void onAdClose(boolean rewarded);
}
