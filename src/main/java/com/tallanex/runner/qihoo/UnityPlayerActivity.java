/*
 * An activity that shows a Unity player as its whole content and passes lifecycle, focus,
 * configuration, memory and input events on to it. onCreate stores the instance in the static app
 * field, where AdUtil reaches it, and registers it with Matrix. It then creates two Torch loaders,
 * one for interstitial ads and one for reward ads. Each starts loading at once and loads again
 * whenever its ad closes. showInterstitial and showVideoAd either show a ready ad or start another
 * load. The reward listener records in videoStatus whether the last video earned its reward.
 * Releasing the back key opens the SDK's quit dialog rather than passing the key to Unity.
 */
package com.tallanex.runner.qihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.loader.view.interstitial.TorchRenderInterstitialAdLoader;
import com.ak.torch.core.loader.view.reward.TorchRenderRewardAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate; every method that passes events on dereferences it without a null
     * check.
     */
    protected UnityPlayer mUnityPlayer;
    //Torch请求广告加载器
    TorchRenderInterstitialAdLoader mLoader;
    //广告的广告加载器
    TorchRenderRewardAdLoader mAwardLoader;
    /**
     * Set in onCreate to the latest created instance and cleared when that instance is destroyed.
     */
    public static Activity app;
    /**
     * Set when a reward ad closes to whether it was watched to its end, and false when one starts
     * showing; read by AdUtil.getAdStatus.
     */
    boolean videoStatus = false;

    public static final String TAG = "360";

    /**
     * Passed to Matrix.setActivity; it ignores every result the SDK reports.
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context pContext, int pFunctionCode, String pResultString) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        app = this;
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        /*如果应用需要适配360平台，请务必进行下面的初始化*/
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //360平台初始化
                Matrix.setActivity(UnityPlayerActivity.this, mSDKCallback, false);
            }
        });

        // Both loaders are created here. showInterstitial, showVideoAd and onDestroy all
        // dereference them.
        initInterstitialAd();
        initVideoAd();
    }
    //初始化插屏广告
    public void initInterstitialAd(){
        //创建广告位：广告位代码 和广告监听回调
        mLoader = TorchAd.getRenderInterstitialAdLoader(this,new TorchAdSpace("YOUR_INTERSTITIAL_AD_SPACE_ID"),new TorchAdViewLoaderListener() {
            @Override
            public void onAdLoadSuccess(String adSpaceId) {
                Log.e(TAG, "onAdLoadSuccess: " );
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                Log.e(TAG, "onAdLoadFailed: "+code+" : "+message );
            }

            @Override
            public void onAdShow() {
                Log.e(TAG, "onAdShow: " );
            }

            @Override
            public void onAdClose() {
                Log.e(TAG, "onAdClose: " );
                // Loads the next interstitial as soon as one closes, so a later showInterstitial
                // call is likely to find one ready.
                mLoader.loadAds();
            }

            @Override
            public void onAdClick() {
                Log.e(TAG, "onAdClick: " );
            }
        });

        //调用加载广告接口
        mLoader.loadAds();
    }

    //展示插屏广告，type 为 3 时展示激励视频
    public void showInterstitial(int type){
        // Type 3 goes to the reward video. Any other number, such as 1 parsed by AdUtil from "1",
        // goes to the interstitial.
        if (type == 3){
            showVideoAd();
        }else {
            if (mLoader.isReady()) {
                mLoader.show();
            } else {
                // When no ad is ready, this call shows nothing; it only starts a load, and a later
                // call can then show the ad.
                mLoader.loadAds();
            }
        }

    }




    /**
     * 获取360广告状态
     */
    public boolean getVideoStatus(){
        // True only between a reward ad closing after being watched to its end and the next one
        // showing; false before any ad has closed.
        return videoStatus;
    }

    /**
     * Shows the reward ad if it is loaded. Otherwise it starts a load and tells the user, so the
     * game must call again once loading finishes.
     */
    public void showVideoAd(){
        //判断激励广告是否已经加载好了 已经加载好会回调ready
        if(mAwardLoader.isReady()){
            mAwardLoader.show(); //已经准备好 show一下
        }else {
            mAwardLoader.loadAds();//广告都没加载出来 再调用加载一下次
            Toast.makeText(this,"广告加载失败",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化广告
     */
    public void initVideoAd(){
        // This listener is the only writer of videoStatus, which getVideoStatus and
        // AdUtil.getAdStatus read.
        mAwardLoader = TorchAd.getRenderRewardAdLoader(this,new TorchAdSpace("YOUR_REWARD_AD_SPACE_ID"), new TorchAdRewordLoaderListener() {
            @Override
            public void onAdVideoPlay() {
                Log.d(TAG, "onAdVideoPlay: " );
            }

            @Override
            public void onAdVideoStop() {
                Log.d(TAG, "onAdVideoStop: " );
            }

            @Override
            public void onAdClick() {
                Log.d(TAG, "onAdLoadSuccess: " );
            }

            @Override
            public void onAdClose(boolean rewarded) {
                Log.d(TAG, "onAdClose: " );
                // Marks the reward as earned only when the close reports the video watched to its end.
                videoStatus = rewarded;
                //广告关闭 用户看结束了。这时候在调用加载一下次
                mAwardLoader.loadAds();
            }

            //激励广告加载成功
            @Override
            public void onAdLoadSuccess(String adSpaceId) {
                Log.d(TAG, "onAdLoadSuccess: "+adSpaceId+ " ready:"+mAwardLoader.isReady());
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                Log.d(TAG, "onAdLoadFailed: "+message );
            }

            @Override
            public void onAdShow() {
                // Cleared when a video starts, so the previous video's reward cannot be reported
                // while a new one plays or after it is skipped.
                videoStatus = false;
                Log.d(TAG, "onAdShow: " );
            }
        });
        //调用请求激励广告
        mAwardLoader.loadAds();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        // The ad loaders, Matrix and the Unity player are released before super.onDestroy.
        mLoader.destroy();//销毁插屏广告
        mAwardLoader.destroy();
        // Cleared only if this instance is still the published one, so a newer activity set in its
        // own onCreate is not wiped out.
        if (app == this) {
            app = null;
        }
        Matrix.destroy(this);
        mUnityPlayer.quit();
        super.onDestroy();
    }


    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }


    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }


    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is passed to Unity as a low-memory signal; other levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) { mUnityPlayer.lowMemory(); }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }


    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }


    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to Unity. Other key events take the normal path
        // and reach onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }


    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The back key's up event opens the quit dialog and is consumed. Its down event still
        // reaches Unity through onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            doSdkQuit(true);
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }


    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }


    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Reads the SDK's JSON result. Any "which" value other than 0, including a missing field read
     * as -1, finishes the activity. A result that is not valid JSON leaves the activity open.
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String pMsg) {
            try {
                JSONObject jsonRes = new JSONObject(pMsg);
                int which = jsonRes.optInt("which", -1);
                if (which != 0) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 360sdk 执行退出
     * @param landscape 是否横版显示
     */
    protected void doSdkQuit(boolean landscape) {
        // Builds the extras that ContainerActivity reads to decide what to show: orientation,
        // function code and background picture.
        Bundle bundle = new Bundle();
        //是否横版显示
        bundle.putBoolean("screen_orientation", landscape);
        //功能码：退出
        bundle.putInt("function_code", 2050);
        // An empty string is put under the background picture key.
        bundle.putString("ui_background_pictrue", "");
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        // Starts ContainerActivity through Matrix, which later reports the result to
        // mQuitCallback.
        Matrix.invokeActivity(this, intent, mQuitCallback);
    }
}
