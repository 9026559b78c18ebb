// Stand-in for Glide: loads an image URL into an ImageView, downloading on a background thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static class RequestManager {

        public RequestBuilder load(String url) {
            return new RequestBuilder(url);
        }
    }

    public static class RequestBuilder {
        private final String url;
        private int placeholderId;

        RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder placeholder(int resId) {
            placeholderId = resId;
            return this;
        }

        public void into(ImageView view) {
            view.setTag(url);
            if (placeholderId != 0) {
                view.setImageResource(placeholderId);
            }
            if (url == null || url.isEmpty()) {
                return;
            }
            // Each call downloads again with no memory or disk cache and decodes at full size,
            // unlike Glide, which caches and downsamples to the view's size. Failures are dropped
            // silently and leave the placeholder.
            EXECUTOR.execute(() -> {
                Bitmap bitmap;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                MAIN.post(() -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            });
        }
    }
}
