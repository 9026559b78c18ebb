// Stand-in for Volley's RequestQueue: sends each StringRequest with HttpURLConnection on a shared background executor.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    public RequestQueue() {
    }

    public void add(StringRequest request) {
        EXECUTOR.execute(() -> perform(request));
    }

    private static void perform(StringRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Timeouts are fixed at 15 seconds and nothing is retried, whereas Volley takes both
            // from the request's retry policy.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any method other than 1, which is Volley's POST, goes out as GET, so PUT, DELETE and
            // the rest are not sent as Volley would send them.
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == 1) {
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readAll(in);
            if (status >= 200 && status < 300) {
                String text = new String(data, StandardCharsets.UTF_8);
                postToMain(() -> request.deliverResponse(status, text));
            } else {
                VolleyError error = new VolleyError("HTTP " + status, new NetworkResponse(status, data));
                postToMain(() -> request.deliverError(error));
            }
        } catch (IOException e) {
            // Every I/O failure becomes a plain VolleyError with no response, where Volley raises
            // subclasses such as TimeoutError or NoConnectionError.
            VolleyError error = new VolleyError(e.toString(), null);
            postToMain(() -> request.deliverError(error));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void postToMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
