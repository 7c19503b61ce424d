// Plain stand-in for the ad SDK's reward video loader: a ready video plays through at once when
// shown, unless its viewer closes it early. It plays no real video.
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.loader.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderRewardAdLoader extends TorchAdLoader {
    private final TorchAdRewordLoaderListener mListener;
    private boolean mClosedEarly;

    public TorchRenderRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener) {
        super(adSpace.getAdSpaceId());
        mListener = listener;
    }

    @Override
    protected void onLoaded(String adSpaceId) {
        mListener.onAdLoadSuccess(adSpaceId);
    }

    /** The viewer closes the next video before it ends, so that video earns no reward. */
    public void closeNextEarly() {
        mClosedEarly = true;
    }

    @Override
    protected void play() {
        mListener.onAdShow();
        mListener.onAdVideoPlay();
        if (mClosedEarly) {
            mClosedEarly = false;
            mListener.onAdClose(false);
            return;
        }
        mListener.onAdVideoStop();
        mListener.onAdClose(true);
    }
}
