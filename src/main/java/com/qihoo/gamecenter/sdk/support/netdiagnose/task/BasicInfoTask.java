/*
 * Gathers a device and system snapshot for a network diagnosis report: clock time, uptime, SDK
 * version, hardware and OS build fields, a hashed device id, and total and free memory. doExec
 * writes each item into the inherited report through append, one labelled line at a time. The
 * three private helpers supply the CPU and memory text. Each helper catches its own errors and
 * returns fallback text, so one unreadable source costs one line, not the whole report.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.utils.HashUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetTask;
import com.qihoo.gamecenter.sdk.support.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicInfoTask extends NetTask {
    private static final String TAG = "GetBasicInfoTask";

    @Override
    protected Result doExec() {
        LogUtils.debug(TAG, "doExec entry!");
        // result.success is set only after every line has been appended. Any Throwable raised in
        // between skips the remaining lines and leaves success unset.
        Result result = new Result();

        try {
            DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM);
            long currentTimeMillis = System.currentTimeMillis();
            Date curDate = new Date(currentTimeMillis);
            String currentTime = dateFormat.format(curDate);
            append(report, "", "当前系统时间：", currentTime, "\n");
            // elapsedRealtime counts milliseconds since boot, deep sleep included, and is printed
            // raw.
            append(report, "", "运行时长：", SystemClock.elapsedRealtime(), " ms\n");
            append(report, "", "SDK版本: ", SDKVersion.SDK_NEW_VERSION_NAME, "(", SDKVersion.SDK_NEW_VERSION_CODE, ")\n");

            /**手机硬件信息*/
            append(report, "", "品牌: ", Build.BRAND, "\n");
            append(report, "", "型号: ", Build.MODEL, "\n");
            append(report, "", "制造商: ", Build.MANUFACTURER, "\n");
            append(report, "", "设备参数: ", Build.DEVICE, "\n");
            append(report, "", "CPU: ", getCpuInfo(), "\n");
            append(report, "", "CPU ABI: ", Build.CPU_ABI, "\n");
            append(report, "", "CPU ABI2: ", Build.CPU_ABI2, "\n");
            append(report, "", "主板: ", Build.BOARD, "\n");
            append(report, "", "显示屏: ", Build.DISPLAY, "\n");

            /**操作系统信息*/
            append(report, "", "Android SDK版本: ", Build.VERSION.SDK, "\n");
            append(report, "", "系统版本: ", Build.VERSION.RELEASE, "\n");
            // The device id goes through HashUtils before it is reported, and the M2 value follows
            // after a pipe separator.
            append(report, "", "MID: ",
                    HashUtils.hash(DeviceInfo.getDeviceId(getContext())), " | ", DeviceInfo.getM2(getContext()), "\n");

            /**内存信息*/
            append(report, "", "总内存: ", getTotalMemory(), "\n");
            append(report, "", "可用内存: ", getAvailMemory(), "\n");

            result.success = true;
        } catch (Throwable t) {
            LogUtils.error(TAG, "exec error: ", t);
            // The second argument is empty for ordinary lines and carries an error label here, so
            // the failure line can be told apart in the report.
            append(report, "ERROR_GetBasicInfoTask", "exec error: ", t, "\n");
        }
        return result;
    }

    /**
     * Reads only the first line of /proc/meminfo, which holds a key, a kilobyte count and a unit
     * separated by whitespace. For example, "MemTotal:  2048000 kB" gives fields[1] = 2048000, and
     * 2048000 * 1024 = 2097152000 bytes are then formatted. With fewer than two fields the total
     * stays 0 and a zero size is formatted. An unreadable or empty file makes split throw on the
     * null line, and the fallback text is returned.
     */
    private String getTotalMemory() {
        // system total memory,unit is KB
        String memInfoPath = "/proc/meminfo";// 系统the total memory文件
        String totalMemory = "获取失败";
        long total = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(memInfoPath);
            bufferedReader = new BufferedReader(fileReader, 8192);
            String firstLine = bufferedReader.readLine();// total memory第one line
            String[] fields = firstLine.split("\\s+");
            if ((null != fields) && (fields.length > 1)) {
                total = Long.parseLong(fields[1]) * 1024; // get
                // the size,unit is B
            }
            totalMemory = Formatter.formatFileSize(getContext(), total);
        } catch (Throwable t) {
            LogUtils.error(TAG, "getTotalMemory error: ", t);
        } finally {
            if (null != bufferedReader) {
                IoUtils.closeQuietly(bufferedReader);
            }
            if (null != fileReader) {
                IoUtils.closeQuietly(fileReader);
            }
        }
        return totalMemory;
    }

    /**
     * availMem is in bytes and is formatted the same way as the total. A missing service or any
     * other error leaves the fallback text.
     */
    private String getAvailMemory() {
        // get currentlly available memory,get it from ActivityManager
        String availMemory = "获取失败";
        try {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            availMemory = Formatter.formatFileSize(getContext(), mi.availMem);
        } catch (Throwable t) {
            LogUtils.error(TAG, "getAvailMemory error: ", t);
        }
        return availMemory;
    }

    /**
     * Keeps everything after the first colon-plus-whitespace of the first /proc/cpuinfo line. The
     * split limit of 2 leaves any later colons inside the value. A line without that separator
     * yields one field, and the fallback text stays.
     */
    private String getCpuInfo() {
        String cpuStr = "获取失败";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String cpuFirstLine = bufferedReader.readLine();
            String[] fields = cpuFirstLine.split(":\\s+", 2);
            if ((null != fields) && (fields.length > 1)) {
                cpuStr = fields[1];// "Processor	: ARMv7 Processor rev 1 (v7l)"
            }
        } catch (Throwable t) {
            LogUtils.error(TAG, "getCPUInfo error: ", t);
        } finally {
            if (null != bufferedReader) {
                IoUtils.closeQuietly(bufferedReader);
            }
            if (null != fileReader) {
                IoUtils.closeQuietly(fileReader);
            }
        }
        return cpuStr;
    }
}
