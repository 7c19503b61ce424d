package com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * One step of a network diagnosis; it writes its findings to the shared report.
 */
public abstract class NetTask {
    private Context context;

    /** The diagnosis report that the task appends to. */
    protected StringBuilder report;

    /** Keeps the context and report for the task, then runs it. */
    public Result exec(Context context, StringBuilder report) {
        // Each exec replaces the stored context and report, so one instance should not run two
        // diagnoses at once.
        this.context = context;
        this.report = report;
        return doExec();
    }

    protected abstract Result doExec();

    protected Context getContext() {
        return context;
    }

    /** True when the active network is connected. */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network this may be null, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Writes the tag, then each part in order. */
    protected static void append(StringBuilder report, String tag, Object... parts) {
        // Null parts append "null".
        report.append(tag);
        for (Object part : parts) {
            report.append(part);
        }
    }

    public static class Result {
        public boolean success;
        public String message;
    }
}
