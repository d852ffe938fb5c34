/*
 * Performs one blocking HTTP request described by a RequestConfig and delivers the outcome to an
 * HttpCallback on the main thread. run() does the network work on whatever thread executes it. It
 * stores the body or error text in this instance's fields, then posts the instance itself to a
 * single static Handler bound to the main looper. ResultHandler reads those fields back and calls
 * onSuccess or onError. Each field is written before its message is sent, so the handler sees the
 * value meant for that message.
 */
package com.calsator.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsator.libs.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpThread implements Runnable {

    /**
     * One handler is shared by every HttpThread and created when the class loads.
     */
    static final ResultHandler handler = new ResultHandler();
    private RequestConfig config;

    /**
     * Written on the worker thread by notifySuccess or notifyError and read on the main thread by
     * ResultHandler. Sending the message hands the value over.
     */
    private String responseBody;
    private String errorMessage;
    private HttpCallback listener;

    public HttpThread(RequestConfig config, HttpCallback listener) {
        this.config = config;
        this.listener = listener;
    }

    /**
     * Reads until read returns -1, so an empty body yields an empty string; the whole body is
     * decoded at once with the platform default charset, so no character is split between chunks.
     */
    private String readStream(BufferedInputStream is) throws IOException {
        byte[] bytes = new byte[1024];
        int length;
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        while ((length = is.read(bytes)) > 0) {
            builder.write(bytes, 0, length);
        }
        return builder.toString();
    }


    /**
     * Returns false for a null config or an empty url, so run() fails without opening a
     * connection.
     */
    private boolean hasUrl() {
        if (null == config) return false;
        return !StringUtils.isEmpty(config.url);
    }

    /**
     * message may be null when a caught exception has none, and onError then receives null.
     */
    public void notifyError(String message) {
        errorMessage = message;
        // 10102: 请求失败
        handler.obtainMessage(10102, this).sendToTarget();
    }

    public void notifySuccess(String body) {
        responseBody = body;
        // 10101: 请求成功
        handler.obtainMessage(10101, this).sendToTarget();
    }

    @Override
    public void run() {
        if (!hasUrl()) {
            notifyError("验证失败");
            return;
        }
        HttpURLConnection httpUrlConnection = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedInputStream bufferedInputStream = null;
        try {

            URL url = new URL(config.url);
            // Case-sensitive prefix check. Both branches use the connection the same way; the cast
            // only asserts that an https URL gives an HttpsURLConnection.
            if (config.url.startsWith("https")) {
                httpUrlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }
            httpUrlConnection.setConnectTimeout(500);//连接超时500ms
            httpUrlConnection.setReadTimeout(500);//读取超时500ms
            httpUrlConnection.setRequestMethod(config.method);
            // Headers are added first. A non-empty contentType is then applied with
            // setRequestProperty, which replaces any Content-Type that came from headers.
            Map<String, String> headMap = config.headers;
            if (null != headMap && !headMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headMap.entrySet()) {
                    httpUrlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (!StringUtils.isEmpty(config.contentType)) {
                httpUrlConnection.setRequestProperty("Content-Type", config.contentType);
            }

            // Compares against the method actually set. setRequestMethod throws ProtocolException,
            // an IOException, for an unknown method, and that path ends in notifyError.
            if (httpUrlConnection.getRequestMethod().equals("POST")) {
                // 发送POST请求必须设置如下两行
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                // 获取HttpURLConnection对象对应的输出流
                if (!StringUtils.isEmpty(config.body)) {
                    // The body is encoded with the platform default charset. A POST with an empty
                    // body opens no output stream and sends nothing.
                    outputStreamWriter = new OutputStreamWriter(httpUrlConnection.getOutputStream());
                    // 发送请求参数
                    outputStreamWriter.write(config.body);
                    // flush输出流的缓冲
                    outputStreamWriter.flush();
                    // The second close in finally has no effect on an already closed writer.
                    outputStreamWriter.close();
                }
            }
            // 开始获取数据
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only status 200 counts as success. Any other status, including other 2xx codes,
                // takes the error branch.
                bufferedInputStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                // readStream finishes before notifySuccess is called, so a read failure is caught
                // below and reported only as an error, never as both.
                notifySuccess(readStream(bufferedInputStream));
            } else {
                // 错误
                // An error status's body comes from the error stream, which is null when there is none.
                InputStream errorStream = httpUrlConnection.getErrorStream();
                String errorBody = "";
                if (errorStream != null) {
                    bufferedInputStream = new BufferedInputStream(errorStream);
                    errorBody = readStream(bufferedInputStream);
                }
                // Falls back to the status code when there is no error body. For example, a 204
                // with no error stream reports "错误代码:204".
                notifyError(StringUtils.isEmpty(errorBody) ? "错误代码:" + httpUrlConnection.getResponseCode() : errorBody);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyError(e.getMessage());
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            notifyError("timeout");
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e.getMessage());
        } finally {
            // Cleanup only; finally never sends a notification, so each run reports once.
            if (null != outputStreamWriter) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
            if (null != bufferedInputStream) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so callbacks always run on the main thread whatever thread ran
     * run(). The constructor is private, and the only instance is the static field.
     */
    static final class ResultHandler extends Handler {

        private ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without an HttpThread as obj throw on the main thread rather than being
            // dropped.
            if (msg.obj == null) {
                throw new IllegalArgumentException("msg must not be null");
            }

            HttpThread result = null;
            if (msg.obj instanceof HttpThread) {
                result = (HttpThread) msg.obj;
            }

            if (result == null) {
                throw new RuntimeException("msg.obj not instanceof HttpThread");
            }

            // Any other what code is ignored, and a null listener drops the result silently.
            switch (msg.what) {
                case 10101:
                    if (null != result.listener) {
                        result.listener.onSuccess(result.responseBody);
                    }
                    break;
                case 10102:
                    if (null != result.listener) {
                        result.listener.onError(result.errorMessage);
                    }
                    break;

            }
        }
    }
}
