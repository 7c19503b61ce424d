package com.tallanex.util;

import com.tallanex.runner.qihoo.UnityPlayerActivity;

public class AdUtil {
    /**
     * type must be a decimal integer string; Integer.parseInt throws NumberFormatException
     * otherwise. Calls with no activity yet are dropped.
     */
    public static void showGameInterstitialAd(String type) {

        if (UnityPlayerActivity.app != null) {
            ((UnityPlayerActivity) UnityPlayerActivity.app).showInterstitial(Integer.parseInt(type));
        }
    }

    /**
     * Returns false when no activity exists, otherwise whether the last reward video closed after
     * being watched to its end.
     */
    public static boolean getAdStatus(){
        if (UnityPlayerActivity.app == null) {
            return false;
        }
        return ((UnityPlayerActivity) UnityPlayerActivity.app).getVideoStatus();
    }
}
