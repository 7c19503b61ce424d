package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a built parameter set to getUrl() and hands the parsed reply, or null, to the callback.
 */
public abstract class BaseConfigTask {
    private static final String TAG = "BaseConfigTask";

    private final Context context;
    private final TaskCallback callback;
    private final boolean background;

    /** Key the reply is encrypted under; buildParams sets it for each request. */
    protected String encryptKey;

    /**
     * @param background true runs the request on a new thread and calls back on the main looper;
     *                   false runs it inline
     */
    public BaseConfigTask(Context context, TaskCallback callback, boolean background) {
        this.context = context;
        this.callback = callback;
        this.background = background;
    }

    protected abstract String getUrl();

    protected abstract boolean isEncrypted();

    /** Form-encoded text appended as given to the request body, or null. */
    protected abstract String getExtraParams(Context context, String... params);

    protected abstract Object parseResponse(JSONObject jsonObject);

    /** The form fields to post, or null to send no request. */
    protected abstract Map buildParams(Context context, String... params);

    /** The param at index, or null when out of range. */
    protected String getParam(int index, String... params) {
        if (params == null || index < 0 || index >= params.length) {
            return null;
        }
        return params[index];
    }

    public void exec(final String... params) {
        // Inline mode calls back on the caller's thread, before exec returns.
        if (!background) {
            callback.onResult(request(params));
            return;
        }
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread called exec.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // buildParams, the network call and parseResponse all run on this worker thread.
            final Object result = request(params);
            handler.post(() -> callback.onResult(result));
        }).start();
    }

    private Object request(String... params) {
        Map<?, ?> form = buildParams(context, params);
        if (form == null) {
            return null;
        }
        // Captured now, as a later build replaces the field.
        String key = encryptKey;
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<?, ?> entry : form.entrySet()) {
                // Fields are joined with '&', but the extra text is appended with no separator, so
                // it must begin with '&' when fields precede it.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are URL-encoded; keys go in as given. A null value becomes the text
                // "null".
                body.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            String extra = getExtraParams(context, params);
            if (extra != null) {
                body.append(extra);
            }

            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, count);
                }
            }
            String text = reply.toString("UTF-8");
            if (isEncrypted()) {
                text = CryptoUtils.decrypt(text, key);
            }
            // A failed decryption leaves null, which JSONObject rejects like any bad reply.
            return parseResponse(new JSONObject(text));
        } catch (Exception e) {
            // Any failure, including an error status thrown by getInputStream, ends with a null
            // result.
            LogUtils.error(TAG, "request error: ", e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, so the connection is released even after an error.
                conn.disconnect();
            }
        }
    }

    public interface TaskCallback {
        void onResult(Object result);
    }
}
