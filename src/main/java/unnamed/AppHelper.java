/*
 * Sends JSON requests through a Volley queue that each instance owns and reports every outcome to
 * a single NetworkService callback. get and post both go through send. send looks the given name
 * up in the session's endpoint map and falls back to using it as a path. It then picks the base
 * URL: the one saved at login when a token exists, otherwise the bundled base_url resource.
 * Success means the body parses as a JSON object. Every other outcome goes to onError with a
 * message, a status code and the raw body when there is one.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvovo.topup.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppHelper {
    public interface NetworkService {
        void onSuccess(JSONObject response);

        void onError(String message, int statusCode, String body);
    }

    private final Context context;
    private final RequestQueue requestQueue;

    public AppHelper(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public String getBaseUrl() {
        return context.getString(R.string.base_url);
    }

    /**
     * Volley's method codes are 0 for GET and 1 for POST.
     */
    public void get(String nameOrPath, NetworkService callback) {
        send(0, nameOrPath, null, callback);
    }

    public void post(String path, JSONObject body, NetworkService callback) {
        send(1, path, body, callback);
    }

    private void send(int method, String nameOrPath, JSONObject body, NetworkService callback) {
        ApiSession session = new ApiSession(context);
        String token = session.getAuthToken();
        String endpoint = session.getEndpoint(nameOrPath);
        // For example, with {"getDashboard":"/api/dashboard"} saved, get("getDashboard") requests
        // base + "/api/dashboard", while a name that is not in the map is sent as given.
        String path = endpoint != null ? endpoint : nameOrPath;
        String base = token != null ? session.getBaseUrl() : getBaseUrl();

        StringRequest request = new StringRequest(method, base + path, null, error -> {
            // When no HTTP response arrived, for example because no connection was made, the
            // callback gets status -1 and a null body.
            if (error.networkResponse == null) {
                callback.onError(error.getMessage(), -1, null);
            } else {
                callback.onError(error.getMessage(), error.networkResponse.statusCode,
                        new String(error.networkResponse.data, StandardCharsets.UTF_8));
            }
        }) {
            // Replaces the listener so that a body that is not a JSON object reports its status code.
            @Override
            public void deliverResponse(int statusCode, String response) {
                JSONObject json;
                try {
                    // A body such as [] or plain text throws here, so it is reported as an error
                    // that carries the real status, for example 200.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    callback.onError(e.getMessage(), statusCode, response);
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("code-key", context.getPackageName());
                headers.put("version", "6.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(context));
                // The token was read when send ran, so a login that finishes later does not change
                // this request's header.
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            public byte[] getBody() {
                // GET passes a null body, so it falls back to Volley's default body and content
                // type.
                return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }
        };
        requestQueue.add(request);
    }
}
