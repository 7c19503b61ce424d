// Plain stand-in for the ad SDK's interstitial loader: a ready ad plays through at once when
// shown. It shows no real ad.
package com.ak.torch.core.loader.view.interstitial;

import android.app.Activity;

import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.TorchAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchRenderInterstitialAdLoader extends TorchAdLoader {
    private final TorchAdViewLoaderListener mListener;

    public TorchRenderInterstitialAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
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
        mListener.onAdClose();
    }
}
