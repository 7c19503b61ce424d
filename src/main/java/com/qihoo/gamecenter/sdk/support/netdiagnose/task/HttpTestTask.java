/*
 * Measures how long a host's web server takes to answer a plain HTTP GET. doExec first checks the
 * host and the network. It then opens a socket on port 80, writes a minimal request by hand and
 * reads until the server ends the stream. Finally it appends the elapsed time and the full raw
 * response to the report.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base.NetTask;
import com.qihoo.gamecenter.sdk.support.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** 发送http请求，查看响应速度 */
public class HttpTestTask extends NetTask {
	private static final String TAG = "HttpTestTask";

	private String host;

	public HttpTestTask(String host) {
		this.host = host;
	}

	/**
	 * 用Socket发送http请求
	 * */
	@Override
	protected Result doExec() {
		LogUtils.debug(TAG, "doExec entry!");
		Result result = new Result();

		if (TextUtils.isEmpty(host)) {
			result.message = "未指定host\n";
			return result;
		}

		if (!isNetworkAvailable()) {
			result.message = "没有可用的网络链接";
			return result;
		}

		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			socket = new Socket(host, 80);
			// A read that blocks for 15 seconds throws, which lands in the catch and leaves the
			// task unsuccessful.
			socket.setSoTimeout(15000);
			out = socket.getOutputStream();
			in = socket.getInputStream();

			/*
			* 构造http报文请求头
			* GET / HTTP/1.1
			* Host: host
			*/
			append(report, "", "发送HTTP GET请求到: ", host, "\n");
			StringBuilder sb = new StringBuilder();
			// "Connection: close" asks the server to end the stream after its response, so the read
			// loop ends there and not by timeout.
			sb.append("GET / HTTP/1.1").append("\r\n");// HTTP/0.9/1.x
			sb.append("Host: ").append(host).append("\r\n");
			sb.append("Connection: close").append("\r\n");
			sb.append("\r\n");

			// Timing starts just before the request is written. The figure covers sending, server
			// work and reading the whole reply, but not the connect above.
			long start = System.currentTimeMillis();
			out.write(sb.toString().getBytes());
			out.flush();

			int count;
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// With a non-empty buffer, read returns -1 only at end of stream and never returns 0.
			// The loop therefore stops at end of stream or on timeout.
			while ((count = in.read(buffer)) > 0) {
				baos.write(buffer, 0, count);
			}
			// The reply is decoded with the platform default charset, headers and body together.
			String response = new String(baos.toByteArray());
			long end = System.currentTimeMillis();
			append(report, "", "HTTP服务器响应（耗时：", (end - start), "ms）:\n");
			append(report, "", response, "\n");

			result.success = true;
		} catch (Throwable t) {
			t.printStackTrace();
			LogUtils.debug(TAG, "exec error: ", t);
			append(report, "ERROR_HttpTestTask", "exec error: ", t, "\n");
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (Throwable ignored) {
				}
			}
			if (null != in) {
				try {
					in.close();
				} catch (Throwable ignored) {
				}
			}
			if (null != socket) {
				try {
					socket.close();
				} catch (Throwable ignored) {
				}
			}
		}

		return result;
	}
}
