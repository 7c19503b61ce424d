/*
 * Robolectric tests for CSJConfig. One test checks that getAdManager returns the same manager each
 * time, and that initAdManager gives it the running application, the app id and the package name.
 * The other test checks that reportEvent drops events while disabled is set. It also checks that
 * events are otherwise logged from a thread other than the test's.
 */
package com.ak.torch.plcsjsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSJConfigTest {
    @Test
    public void initAdManagerSetsUpTheAppsManager() {
        Application app = RuntimeEnvironment.getApplication();
        TTAdManager manager = CSJConfig.getAdManager();
        assertSame(manager, CSJConfig.getAdManager());
        CSJConfig.initAdManager(manager, "app-id");
        assertSame(app, manager.getPermissionContext());
        assertEquals("app-id", manager.getAppId());
        assertEquals(app.getPackageName(), manager.getName());
    }

    @Test
    public void reportsEventsOffTheCallersThreadUnlessDisabled() throws Exception {
        final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
        // Routes Robolectric's captured log output into a stream that records each "report: " line
        // with the name of the writing thread. PrintStream hands text over through the array
        // write, so single-byte writes are ignored.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                String text = new String(b, off, len);
                if (text.contains("report: ")) {
                    threads.add(Thread.currentThread().getName() + " " + text.trim());
                }
            }
        }, true);
        // The disabled event is sent first, so that if it were queued anyway it would be recorded
        // alongside the kept one.
        CSJConfig.disabled = true;
        CSJConfig.reportEvent("dropped");
        CSJConfig.disabled = false;
        CSJConfig.reportEvent("kept");
        // Waits up to about 2 seconds for the first report, then 200 ms more so that a late second
        // report is still counted before the size check.
        for (int i = 0; i < 100 && threads.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // Resets ShadowLog.stream so that later tests do not write into this stream.
        ShadowLog.stream = null;
        assertEquals(1, threads.size());
        assertTrue(threads.get(0).endsWith("report: kept"));
        // Each recorded line starts with the name of the thread that logged it, so a different
        // prefix shows that the report ran off the test thread.
        assertFalse(threads.get(0).startsWith(Thread.currentThread().getName() + " "));
    }
}
