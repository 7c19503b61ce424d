// Plain stand-in for the ad SDK's interstitial loader: a load completes on the main looper, as a
// network load would, and a ready ad plays through at once when shown. It shows no real ad.
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TorchAdSpace mAdSpace;
    private final TorchAdViewLoaderListener mListener;
    private boolean mReady;

    public TorchRenderInterstitialAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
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
        mListener.onAdClose();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mReady = false;
    }
}
