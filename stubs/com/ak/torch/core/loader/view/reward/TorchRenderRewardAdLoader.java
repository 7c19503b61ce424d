// Plain stand-in for the ad SDK's reward video loader: a load completes on the main looper, as a
// network load would, and a ready video plays through at once when shown. It plays no real video.
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TorchAdSpace mAdSpace;
    private final TorchAdRewordLoaderListener mListener;
    private boolean mReady;

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener) {
        mAdSpace = adSpace;
        mListener = listener;
    }

    public void loadAds() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                mListener.onAdLoadSuccess(mAdSpace.getAdSpaceId());
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) {
            return;
        }
        mReady = false;
        mListener.onAdShow();
        mListener.onAdVideoPlay();
        mListener.onAdVideoStop();
        mListener.onAdClose(true);
    }
}
