/*
 * Reports the SDK type and version for this ad SDK config, and adds static helpers that get the
 * TTAdManager for the application context, configure it with an app id, and queue event reports
 * unless the shared disabled flag is set.
 */
package com.ak.torch.plcsjsdk;

import com.ak.base.app.AppContext;
import com.ak.core.task.TaskRunner;
import com.ak.torch.base.config.SdkConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;

public class CSJConfig extends SdkConfig {

    /**
     * When true, reportEvent returns without scheduling anything; being static, it affects every
     * caller.
     */
    public static boolean disabled;

    public static void reportEvent(String event) {
        if (disabled) {
            return;
        }
        // The event is wrapped in a ReportTask and handed to TaskRunner rather than reported
        // inline.
        TaskRunner.run(new ReportTask(event));
    }

    @Override
    public final int getSdkType() {
        return 512;
    }

    @Override
    public final String getSdkVersion() {
        return "1.4.1036";
    }

    public static TTAdManager getAdManager() {
        // Each call asks the factory again, using the context from AppContext.
        return TTAdManagerFactory.getInstance(AppContext.get());
    }

    /**
     * Registers the given app id and uses the host package name as the app name.
     */
    public static void initAdManager(TTAdManager manager, String appId) {
        manager.requestPermissionIfNecessary(AppContext.get());
        manager.setAppId(appId);
        manager.setName(AppContext.get().getPackageName());
    }
}
