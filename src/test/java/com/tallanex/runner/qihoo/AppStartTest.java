/*
 * Checks app start under Robolectric. The application built from the manifest is MyApplication and
 * has registered with Matrix and AppContext. The launch intent opens UnityPlayerActivity, which
 * after setup puts its player first in the content view, registers with Matrix and its static app
 * field, and has both ad loaders ready.
 */
package com.tallanex.runner.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ak.base.app.AppContext;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android creates MyApplication from the manifest, then the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsApplicationThenLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals("com.tallanex.runner.qihoo", app.getPackageName());
        assertSame(app, Matrix.getApplication());
        assertSame(app, AppContext.get());

        // The intent is resolved from the manifest's launcher entry, so this checks the manifest
        // and not only the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, Matrix.getActivity());
        assertSame(activity, UnityPlayerActivity.app);
        // The stub loaders become ready only when their posted load runs on the main looper, so
        // this shows those posts ran during setup.
        assertTrue(activity.mLoader.isReady());
        assertTrue(activity.mAwardLoader.isReady());
    }
}
