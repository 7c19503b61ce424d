/*
 * Drives UnityPlayerActivity under Robolectric and reads what it did from the log. The UnityPlayer
 * stub logs each forwarded call under its tag, and ad callbacks are logged under the activity's
 * TAG. Each test gets a freshly set-up activity with the log cleared. The tests cover lifecycle
 * and input forwarding, interstitial and reward-video paths through AdUtil, calls made with no
 * activity set, and the back-key quit screen.
 */
package com.tallanex.runner.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tallanex.util.AdUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Drops the setup-time entries, such as the player's create, so each test sees only its
        // own calls.
        ShadowLog.clear();
    }

    private static List<String> logged(String tag, int type) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A negative type takes every log level. Only the first word is kept, so
            // "windowFocusChanged true" becomes "windowFocusChanged".
            if (type < 0 || item.type == type) {
                messages.add(item.msg.split(" ")[0]);
            }
        }
        return messages;
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forwardsLifecycleAndInputToPlayer() {
        controller.pause().resume();
        // Three memory calls produce two expected lowMemory entries, so one of them is not
        // forwarded to the player.
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onWindowFocusChanged(true);
        // Six input events are dispatched in this run, but five injectEvent entries are expected,
        // so one of them does not reach the player.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(hover);
        assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent"),
                logged(UnityPlayer.TAG, -1));

        Intent newest = new Intent("newest");
        // The activity must adopt the new intent, so getIntent returns it.
        controller.newIntent(newest);
        assertSame(newest, activity.getIntent());

        ShadowLog.clear();
        // Tearing down quits the player, leaves the interstitial loader not ready and clears the
        // activity Matrix holds.
        controller.pause().stop().destroy();
        assertTrue(logged(UnityPlayer.TAG, -1).contains("quit"));
        assertFalse(activity.mLoader.isReady());
        assertNull(Matrix.getActivity());
    }

    @Test
    public void interstitialShowsWhenLoadedElseLoads() {
        // Id 1 shows the interstitial that setup loaded. The stub plays it at once, show then
        // close, and a shown ad is no longer ready.
        AdUtil.showGameInterstitialAd("1");
        assertEquals(List.of("onAdShow:", "onAdClose:"), logged(UnityPlayerActivity.TAG, Log.ERROR));
        assertFalse(activity.mLoader.isReady());

        // With no ad ready, this call leads to loading. After idling, two load successes are
        // logged and the loader is ready again.
        AdUtil.showGameInterstitialAd("2");
        idleMainLooper();
        assertEquals(List.of("onAdShow:", "onAdClose:", "onAdLoadSuccess:", "onAdLoadSuccess:"),
                logged(UnityPlayerActivity.TAG, Log.ERROR));
        assertTrue(activity.mLoader.isReady());

        // The id is parsed as an integer, so a non-numeric id throws.
        assertThrows(NumberFormatException.class, () -> AdUtil.showGameInterstitialAd("one"));
    }

    @Test
    public void rewardVideoSetsStatusOnlyWhenWatchedAndReloads() {
        assertFalse(AdUtil.getAdStatus());
        // Id 3 plays the reward video. A close after the full video sets the status, and no toast
        // is shown.
        AdUtil.showGameInterstitialAd("3");
        assertTrue(AdUtil.getAdStatus());
        assertEquals(List.of("onAdShow:", "onAdVideoPlay:", "onAdVideoStop:", "onAdClose:"),
                logged(UnityPlayerActivity.TAG, Log.DEBUG));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The video just shown left the loader not ready, so this call shows the load-failure
        // toast instead. Idling then makes the loader ready.
        AdUtil.showGameInterstitialAd("3");
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        idleMainLooper();
        assertTrue(activity.mAwardLoader.isReady());

        // The early close sends onAdClose(false), after which the status reads false.
        activity.mAwardLoader.closeNextEarly();
        AdUtil.showGameInterstitialAd("3");
        assertFalse(AdUtil.getAdStatus());
    }

    @Test
    public void callsWithoutActivityAreDropped() {
        // With the static activity cleared, AdUtil does nothing: the status reads false, neither
        // loader is used and no toast appears.
        UnityPlayerActivity.app = null;
        assertFalse(AdUtil.getAdStatus());
        AdUtil.showGameInterstitialAd("3");
        AdUtil.showGameInterstitialAd("1");
        assertTrue(activity.mLoader.isReady());
        assertTrue(activity.mAwardLoader.isReady());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private ViewGroup quitScreenButtons(ActivityController<ContainerActivity> quit) {
        return (ViewGroup) ((ViewGroup) quit.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private ActivityController<ContainerActivity> releaseBack() {
        // Back must go down and then up. The release starts ContainerActivity with function code
        // 2050, a landscape flag and an empty background extra.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2050, intent.getIntExtra("function_code", 0));
        assertTrue(intent.getBooleanExtra("screen_orientation", false));
        assertEquals("", intent.getStringExtra("ui_background_pictrue"));
        // Robolectric records the start but creates nothing, so the test builds the quit screen
        // from the captured intent.
        ActivityController<ContainerActivity> quit = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, quit.get().getRequestedOrientation());
        return quit;
    }

    @Test
    public void backOpensQuitScreenWhoseAnswerDecides() {
        ActivityController<ContainerActivity> quit = releaseBack();
        // Button 0 closes only the quit screen, and the game keeps running.
        quitScreenButtons(quit).getChildAt(0).performClick();
        assertTrue(quit.get().isFinishing());
        assertFalse(activity.isFinishing());

        // A callback result that is not JSON leaves the game running and throws nothing.
        Matrix.getDispatcherCallback().onFinished("not json");
        assertFalse(activity.isFinishing());

        quit = releaseBack();
        // Button 1 finishes the game activity.
        quitScreenButtons(quit).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
