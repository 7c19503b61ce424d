// Plain stand-in for the game-center SDK's callback holder.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String result);
    }
}
