/*
 * Takes the PIN and posts the number and PIN to the login endpoint. On success it turns the
 * reply's encrypted config into a base URL before saving the session. Next stays disabled until
 * the trimmed PIN is exactly six characters, and each edit hides the previous error. A false
 * success flag, a malformed reply, a null decrypted URL or a network error each end in showError
 * and keep the user on this screen.
 */
package com.ralvovo.topup.ui.auth.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aynal.UniversalButton;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.ralvovo.topup.R;
import unnamed.ApiSession;
import unnamed.AppHelper;
import unnamed.BaseActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.LocaleHelper;
import unnamed.UrlDecryptor;
import com.android.volley.toolbox.StringRequest;

/**
 * Last login step. It takes the 6-digit PIN, logs in with /api/login, stores the session and opens
 * MainActivity as a fresh task.
 */
public class LoginStepThree extends BaseActivity {
    private EditText pinEt;
    private TextView errorTv;
    private UniversalButton nextBtn;
    private String number;
    private AppHelper helper;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_step_three);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Either extra may carry the phone number; "full_number" wins when both are present.
        number = getIntent().getStringExtra("full_number");
        if (number == null) {
            number = getIntent().getStringExtra("number");
        }
        pinEt = findViewById(R.id.pinEt);
        errorTv = findViewById(R.id.errorTv);
        nextBtn = findViewById(R.id.nextBtn);
        helper = new AppHelper(this);
        // One request queue per screen instance; login adds a new request to it on every Next tap.
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        // Starts disabled because the PIN field begins empty; afterTextChanged enables it only
        // when the trimmed length is 6.
        nextBtn.setEnabled(false);
        pinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a shown error, so a stale server message does not linger while
                // the user retypes.
                errorTv.setVisibility(View.GONE);
                // Length is checked after trimming. For example, " 123456 " trims to "123456"
                // (length 6) and enables Next, while "1234567" (length 7) disables it.
                nextBtn.setEnabled(s.toString().trim().length() == 6);
            }
        });
        nextBtn.setOnClickListener(v -> {
            // The PIN is read and trimmed once at tap time and captured by the lambda, so later
            // edits do not change what is sent.
            String pin = pinEt.getText().toString().trim();
            nextBtn.executeWithLoading(2000, () -> login(pin));
        });
    }

    private void login(String pin) {
        // The request URL uses the base URL AppHelper holds right now; a new base URL derived from
        // the reply is what gets passed to saveLogin.
        String url = helper.getBaseUrl() + "/api/login";
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
        StringRequest request = new StringRequest(1, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // optBoolean yields false when "success" is missing or not a boolean, so a reply
                // without the flag counts as a failure. The server's "message" is shown if
                // present, otherwise the generic login-failed text.
                if (!json.optBoolean("success")) {
                    showError(json.optString("message", getString(R.string.auth_login_failed)));
                    return;
                }
                // getJSONObject and getString throw JSONException when a key is missing; the catch
                // below turns that into the invalid-response message.
                JSONObject configData = json.getJSONObject("config_data");
                String baseUrl = UrlDecryptor.decrypt(
                        configData.getString("key_part_b"),
                        configData.getString("url_nonce"),
                        configData.getString("url_ciphertext"),
                        configData.getString("url_tag"),
                        configData.getString("package_name"));
                // A null base URL stops the login before the session is created or anything is
                // saved.
                if (baseUrl == null) {
                    showError(getString(R.string.configuration_error));
                    return;
                }

                ApiSession session = new ApiSession(this);
                // Both arguments are evaluated before saveLogin is called, so a missing token or
                // endpoints object aborts with nothing saved. The endpoints object is stored as
                // its JSON text.
                session.saveLogin(json.getString("access_token"), baseUrl, json.getJSONObject("endpoints").toString());
                session.saveNumber(number);
                session.savePin(pin);

                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole login stack, so Back from
                // MainActivity does not return to the PIN screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                showError(getString(R.string.invalid_server_response_please_try_again));
            }
        }, error -> {
            // Starts from the generic message. A parseable error body with "message" replaces it,
            // an unparseable body switches to the invalid-response text, and no body keeps the
            // generic text.
            String message = getString(R.string.auth_login_failed);
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // The body bytes are decoded with the platform default charset.
                    JSONObject json = new JSONObject(new String(error.networkResponse.data));
                    message = json.optString("message", message);
                } catch (JSONException e) {
                    message = getString(R.string.invalid_server_response_please_try_again);
                }
            }
            showError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh map on each call. code-key carries this app's package name, and
                // Accept-Language carries the language LocaleHelper reports for this screen.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("code-key", LoginStepThree.this.getPackageName());
                headers.put("version", "6.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(LoginStepThree.this));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // number and pin are the values captured when login was called; the PIN is the
                // trimmed one read at the tap.
                params.put("number", number);
                params.put("pin", pin);
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Only makes errorTv visible; the next edit of the PIN field hides it again.
     */
    private void showError(String message) {
        errorTv.setText(message);
        errorTv.setVisibility(View.VISIBLE);
    }
}
