/*
 * Robolectric tests for the network diagnosis tasks, run against the application context with a
 * fresh report builder for each test. BasicInfoTask is expected to succeed and write a set of
 * labelled lines, including the SDK version as name(code). HttpTestTask is run against a one-shot
 * local server on port 80, with an empty host, with no active network, and with nothing listening.
 * Each case checks the success flag, the message and what the task wrote to the report.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetTask.Result;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder report = new StringBuilder();

    @Test
    public void basicInfoWritesEachLine() {
        assertTrue(new BasicInfoTask().exec(context, report).success);
        // The expected "1.0.0(1000)" combines SDKVersion's name and code.
        for (String label : new String[] {"当前系统时间：", "运行时长：", "SDK版本: 1.0.0(1000)", "型号: ", "CPU: ",
                "系统版本: ", "MID: ", "总内存: ", "可用内存: "}) {
            assertTrue(label, report.toString().contains(label));
        }
    }

    @Test
    public void httpTestReportsTimingAndResponse() throws Exception {
        try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Like any HTTP/1.1 server, keeps the connection after answering unless asked to close.
                    boolean close = false;
                    // Reads request headers up to the blank line. If the client closes early,
                    // readLine returns null and the resulting exception is swallowed below.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        close |= line.equalsIgnoreCase("Connection: close");
                    }
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes());
                    out.flush();
                    // Without "Connection: close" the server keeps the socket open until the
                    // client sends more or closes it. The task therefore has to finish without
                    // waiting for end of stream.
                    if (!close) {
                        in.read();
                    }
                } catch (Exception ignored) {
                }
            });
            serve.start();
            Result result = new HttpTestTask("127.0.0.1").exec(context, report);
            // Joins after exec; the server thread ends once the client closes or the read fails.
            serve.join();
            assertTrue(report.toString(), result.success);
            assertTrue(report.toString().contains("发送HTTP GET请求到: 127.0.0.1"));
            assertTrue(report.toString().contains("HTTP服务器响应（耗时："));
            assertTrue(report.toString().contains("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello"));
        }
    }

    @Test
    public void httpTestStopsWithoutHostOrNetwork() {
        Result noHost = new HttpTestTask("").exec(context, report);
        // The empty-host message ends with a newline, unlike the no-network message.
        assertEquals("未指定host\n", noHost.message);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes isNetworkAvailable return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result noNetwork = new HttpTestTask("127.0.0.1").exec(context, report);
        assertEquals("没有可用的网络链接", noNetwork.message);
        assertFalse(noHost.success || noNetwork.success);
        // Neither early stop writes anything to the report.
        assertEquals("", report.toString());
    }

    @Test
    public void httpTestReportsRefusedConnection() {
        // With no server started here, the connection to port 80 is refused and the task writes
        // the exception into the report.
        Result result = new HttpTestTask("127.0.0.1").exec(context, report);
        assertFalse(result.success);
        assertTrue(report.toString().contains("ERROR_HttpTestTaskexec error: java.net.ConnectException"));
    }
}
