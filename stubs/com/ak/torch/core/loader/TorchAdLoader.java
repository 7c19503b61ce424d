// Plain stand-in for the ad SDK's loader base: a load completes on the main looper, as a network
// load would, and leaves one ad ready to be shown. It fetches no real ad.
package com.ak.torch.core.loader;

import android.os.Handler;
import android.os.Looper;

public abstract class TorchAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdSpaceId;
    private boolean mReady;

    protected TorchAdLoader(String adSpaceId) {
        mAdSpaceId = adSpaceId;
    }

    protected abstract void onLoaded(String adSpaceId);

    /** Plays the ready ad through, from its start to its close. */
    protected abstract void play();

    public void loadAds() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                onLoaded(mAdSpaceId);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (mReady) {
            mReady = false;
            play();
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mReady = false;
    }
}
