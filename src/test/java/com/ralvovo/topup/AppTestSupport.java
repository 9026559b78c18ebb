package com.ralvovo.topup;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvovo.topup.ui.auth.login.LoginStepThree;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.ApiSession;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on base_url's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;
    protected BackendServer server;
    protected HttpServer replacement;
    /** The paths that the replacement has answered, in order. */
    protected final List<String> answered = new CopyOnWriteArrayList<>();

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(8085);
    }

    @After
    public void stopBackend() {
        server.stop();
        if (replacement != null) replacement.stop(0);
    }

    /** Stops the backend stand-in and answers every request on its port with this status and JSON body. */
    protected void replaceBackend(int status, String json) throws IOException {
        server.stop();
        replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
        replacement.createContext("/", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            answered.add(ex.getRequestURI().getPath());
        });
        replacement.start();
    }

    /** Moves the main looper's clock on until the condition holds (answers come from real HTTP). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the seeded user in through LoginStepThree, the way a login ends. */
    protected void login() {
        Intent intent = new Intent(app, LoginStepThree.class).putExtra("number", "501234567")
                .putExtra("full_number", "+971501234567").putExtra("country_iso", "AE");
        LoginStepThree activity = Robolectric.buildActivity(LoginStepThree.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.pinEt)).setText("123456");
        activity.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> new ApiSession(app).getAuthToken() != null);
    }

    /** The views with this id under root, in layout order (list rows are real views here). */
    protected static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** Whether every image with this id under root shows a downloaded bitmap (the server's PNGs are 64 px wide). */
    protected static boolean imagesLoaded(View root, int imageId) {
        for (View v : views(root, imageId)) {
            if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() != 64) return false;
        }
        return true;
    }
}
