/*
 * An Application subclass that, when the process starts, initialises the Matrix game-center SDK
 * and then the TorchAd SDK, before any activity is created.
 */
package com.tallanex.runner.qihoo;

import android.app.Application;

import com.ak.torch.shell.TorchAd;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(this);
        //360sdk初始化
        TorchAd.initSdk(this, "YOUR_APP_ID",false,false);
    }
}
