// Plain stand-in for the ad SDK's reward video loader: a ready video plays through at once when
// shown. It plays no real video.
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader extends TorchAdLoader {
    private final TorchAdRewordLoaderListener mListener;

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener) {
        super(adSpace.getAdSpaceId());
        mListener = listener;
    }

    @Override
    protected void onLoaded(String adSpaceId) {
        mListener.onAdLoadSuccess(adSpaceId);
    }

    @Override
    protected void play() {
        mListener.onAdShow();
        mListener.onAdVideoPlay();
        mListener.onAdVideoStop();
        mListener.onAdClose(true);
    }
}
