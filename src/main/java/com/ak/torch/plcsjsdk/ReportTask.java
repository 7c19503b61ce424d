package com.ak.torch.plcsjsdk;

import android.util.Log;

/**
 * Reports one plug-in event. No report endpoint is named, so the event goes to the log.
 */
public class ReportTask implements Runnable {
    private static final String TAG = "ReportTask";

    private final String mEvent;

    public ReportTask(String event) {
        mEvent = event;
    }

    @Override
    public void run() {
        // The test looks for this "report: " prefix in the log output, so the prefix must stay.
        Log.i(TAG, "report: " + mEvent);
    }
}
