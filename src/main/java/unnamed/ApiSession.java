/*
 * Keeps the login session in a private SharedPreferences file named api_session: token, base URL,
 * the endpoint map as JSON text, phone number, PIN, user id and currency. Every instance wraps the
 * same file, so helpers that build a fresh ApiSession see what login saved. Writes use apply(), so
 * later reads in the same process see the new values at once while the disk write finishes in the
 * background. A missing value reads as null, except the PIN, which reads as empty.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Currency;
import java.util.Locale;

public class ApiSession {
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_ENDPOINTS = "endpoints";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_PIN = "pin";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CURRENCY = "currency";

    private final SharedPreferences prefs;

    public ApiSession(Context context) {
        prefs = context.getSharedPreferences("api_session", Context.MODE_PRIVATE);
    }

    /**
     * All three values are written in one edit so they are committed together; once a token
     * exists, AppHelper switches to the saved base URL.
     */
    public void saveLogin(String token, String baseUrl, String endpointsJson) {
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_BASE_URL, baseUrl)
                .putString(KEY_ENDPOINTS, endpointsJson)
                .apply();
    }

    public void saveNumber(String number) {
        prefs.edit().putString(KEY_NUMBER, number).apply();
    }

    public void savePin(String pin) {
        prefs.edit().putString(KEY_PIN, pin).apply();
    }

    public void saveUserId(int userId) {
        prefs.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public void saveCurrency(String currencyCode) {
        prefs.edit().putString(KEY_CURRENCY, currencyCode).apply();
    }

    public String getCurrency() {
        return prefs.getString(KEY_CURRENCY, null);
    }

    /**
     * Currency.getInstance throws for a locale without a supported country and returns null for a
     * region with no currency; both cases give null here.
     */
    public String getDeviceCurrency() {
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            return currency == null ? null : currency.getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getBaseUrl() {
        return prefs.getString(KEY_BASE_URL, null);
    }

    public String getAuthToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    /**
     * Parses the stored JSON on every call. An absent name or unparsable JSON gives null, which
     * AppHelper then treats as a literal path.
     */
    public String getEndpoint(String name) {
        String endpoints = prefs.getString(KEY_ENDPOINTS, null);
        if (endpoints == null) return null;
        try {
            return new JSONObject(endpoints).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPin() {
        return prefs.getString(KEY_PIN, "");
    }
}
