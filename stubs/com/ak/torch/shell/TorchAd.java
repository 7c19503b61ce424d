// Plain stand-in for the ad SDK's entry point: it keeps the application context and hands out
// the stand-in loaders. It fetches no ads.
package com.ak.torch.shell;

import android.app.Activity;
import android.content.Context;

import com.ak.base.app.AppContext;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.base.TorchAdSpace;

public class TorchAd {
    public static void initSdk(Context context, String appId, boolean debug, boolean test) {
        AppContext.set(context.getApplicationContext());
    }

    public static TorchRenderInterstitialAdLoader getRenderInterstitialAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdViewLoaderListener listener) {
        return new TorchRenderInterstitialAdLoader(activity, adSpace, listener);
    }

    public static TorchRenderRewardAdLoader getRenderRewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener listener) {
        return new TorchRenderRewardAdLoader(activity, adSpace, listener);
    }
}
