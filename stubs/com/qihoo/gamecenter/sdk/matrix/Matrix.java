// Plain stand-in for the game-center SDK's entry point: it keeps the application, the game's
// activity and the callback of the screen it opened. It talks to no server.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

public class Matrix {
    private static Context sApplication;
    private static Activity sActivity;
    private static CPCallBackMgr.MatrixCallBack sMatrixCallBack;
    private static IDispatcherCallback sDispatcherCallback;

    public static void initInApplication(Context application) {
        sApplication = application;
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean test) {
        sActivity = activity;
        sMatrixCallBack = callBack;
    }

    public static void destroy(Context context) {
        sActivity = null;
        sMatrixCallBack = null;
        sDispatcherCallback = null;
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        sDispatcherCallback = callback;
        context.startActivity(intent);
    }

    public static Context getApplication() {
        return sApplication;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static IDispatcherCallback getDispatcherCallback() {
        return sDispatcherCallback;
    }
}
