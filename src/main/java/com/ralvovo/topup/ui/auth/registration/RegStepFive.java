/*
 * Final registration step: it collects a six-digit PIN twice, then posts the name, number, country
 * and PIN to the register endpoint. The registration data from earlier steps arrives as intent
 * extras. Each change to either PIN field reruns validateForm, which enables Next only when the
 * two PINs match and have six characters. A success reply carrying a token has a base URL derived
 * from its config_data. The token, URL, endpoints, number and PIN are then stored through
 * ApiSession before MainActivity opens in a fresh task, and every other outcome shows a message in
 * tvPinError.
 */
package com.ralvovo.topup.ui.auth.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aynal.UniversalButton;
import com.ralvovo.topup.ui.home.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralvovo.topup.R;
import unnamed.ApiSession;
import com.android.volley.RequestQueue;
import androidx.core.graphics.Insets;
import unnamed.BaseActivity;
import androidx.core.view.ViewCompat;
import com.android.volley.toolbox.Volley;
import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowInsetsCompat;
import unnamed.LocaleHelper;
import unnamed.UrlDecryptor;
import unnamed.AppHelper;
import com.android.volley.toolbox.StringRequest;

public class RegStepFive extends BaseActivity {
    private UniversalButton nextBtn;
    private EditText pinEt, conPinEt;
    private ImageView btnTogglePin, btnToggleConPin;
    private boolean isPinVisible = false;
    private boolean isConPinVisible = false;
    private TextView nameTv, tvPinError;
    private String firstName, lastName, number, countryIso, fullNumber, countryName;
    private AppHelper helper;
    private RequestQueue requestQueue;
    private Handler typingHandler = new Handler(Looper.getMainLooper());
    /**
     * Declared for a typing delay but posted nowhere in this class.
     */
    private Runnable typingRunnable;
    /**
     * The only gate on Next; validateForm recomputes it on every change to either field.
     */
    private boolean isPinValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reg_step_five);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initViews();
        clickViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        firstName = getIntent().getStringExtra("first_name");
        lastName = getIntent().getStringExtra("last_name");
        number = getIntent().getStringExtra("number");
        countryIso = getIntent().getStringExtra("country_iso");
        fullNumber = getIntent().getStringExtra("full_number");
        countryName = getIntent().getStringExtra("country_name");

        pinEt = findViewById(R.id.pinEt);
        conPinEt = findViewById(R.id.conPinEt);
        btnTogglePin = findViewById(R.id.btnTogglePin);
        btnToggleConPin = findViewById(R.id.btnToggleConPin);
        nameTv = findViewById(R.id.nameTv);
        nextBtn = findViewById(R.id.nextBtn);
        tvPinError = findViewById(R.id.tvPinError);
        helper = new AppHelper(this);
        requestQueue = Volley.newRequestQueue(this);
        // A missing extra is concatenated as the text "null".
        nameTv.setText(firstName + " " + lastName);
    }

    private void clickViews() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        // Disabled before the watchers are attached, so the empty form cannot be submitted.
        nextBtn.setEnabled(false);
        setupFormValidationListeners();
        nextBtn.setOnClickListener(v -> {
            nextBtn.executeWithLoading(2000, () -> {
                // The confirm field is read, but Next is enabled only when it equals the first, so
                // either field gives the same PIN.
                String finalPin = conPinEt.getText().toString().trim();
                // First and last name are joined with one space into the single name parameter.
                connectToServerAndRegister(firstName + " " + lastName, number, countryIso, finalPin);
            });
        });
        setupToggle();
    }

    private void setupFormValidationListeners() {
        // One watcher serves both fields and validates in onTextChanged, so validity is recomputed
        // on every keystroke in either.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateForm();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        pinEt.addTextChangedListener(watcher);
        conPinEt.addTextChangedListener(watcher);
    }

    private void setupToggle() {
        btnTogglePin.setOnClickListener(v -> {
            if (isPinVisible) {
                // The password variation hides the digits; the icon switches to show the state the
                // next tap will give.
                pinEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                btnTogglePin.setImageResource(R.drawable.ic_eye);
                isPinVisible = false;
            } else {
                pinEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                btnTogglePin.setImageResource(R.drawable.ic_eye_off);
                isPinVisible = true;
            }
            // Setting the input type can move the caret, so it is put back at the end of the text.
            pinEt.setSelection(pinEt.getText().length());
        });
        btnToggleConPin.setOnClickListener(v -> {
            if (isConPinVisible) {
                conPinEt.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                btnToggleConPin.setImageResource(R.drawable.ic_eye);
                isConPinVisible = false;
            } else {
                conPinEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
                btnToggleConPin.setImageResource(R.drawable.ic_eye_off);
                isConPinVisible = true;
            }
            conPinEt.setSelection(conPinEt.getText().length());
        });
    }

    /**
     * isPinValid needs exactly six characters and equal fields. The error shows only when the
     * confirm text cannot still become the PIN. With pin "123456", a confirm value of "123" is a
     * prefix, so no error shows but Next stays off; "124" shows the error at once.
     */
    private void validateForm() {
        String pin = pinEt.getText().toString().trim();
        String conPin = conPinEt.getText().toString().trim();
        isPinValid = pin.length() == 6 && pin.equals(conPin);

        if (!conPin.isEmpty()) {
            // A confirm value longer than the PIN, such as "1234567" against "123456", also shows
            // the error; an empty confirm field never does.
            if (!pin.startsWith(conPin) || conPin.length() > pin.length()) {
                tvPinError.setVisibility(View.VISIBLE);
                tvPinError.setText("\u09aa\u09bf\u09a8 \u09ae\u09cd\u09af\u09be\u099a \u0995\u09b0\u09c7\u09a8\u09bf");
            } else {
                tvPinError.setVisibility(View.GONE);
            }
        } else {
            tvPinError.setVisibility(View.GONE);
        }

        checkButtonEnable();
    }

    private void checkButtonEnable() {
        nextBtn.setEnabled(isPinValid);
    }

    /**
     * POSTs the registration form. The success path stores the session and leaves for
     * MainActivity. Failure replies and error responses write a red message into tvPinError and
     * leave the form as it is.
     */
    private void connectToServerAndRegister(String name, String number, String country, String pin) {
        String url = helper.getBaseUrl() + "/api/register";

        // The value 1 is Volley's POST method, so getParams is sent as a form body.
        StringRequest request = new StringRequest(1, url, response -> {
            try {
                Log.e("@@@", "Response received");
                JSONObject jsonResponse = new JSONObject(response);
                boolean success = jsonResponse.optBoolean("success");
                String message = jsonResponse.optString("message");

                if (success) {
                    // A success reply without access_token does not log the user in and shows an
                    // error instead.
                    if (jsonResponse.has("access_token")) {
                        String accessToken = jsonResponse.getString("access_token");
                        // A missing config_data, package_name or any of the four URL fields makes
                        // getJSONObject or getString throw JSONException, which the catch below
                        // turns into a parse-error message.
                        JSONObject configData = jsonResponse.getJSONObject("config_data");
                        String packageName = configData.getString("package_name");
                        // The base URL is built from four config_data fields together with
                        // package_name.
                        String baseUrl = UrlDecryptor.decrypt(
                                configData.getString("key_part_b"),
                                configData.getString("url_nonce"),
                                configData.getString("url_ciphertext"),
                                configData.getString("url_tag"),
                                packageName
                        );

                        // A null base URL stops the flow before anything is stored or opened.
                        if (baseUrl == null) {
                            tvPinError.setText(R.string.configuration_error);
                            tvPinError.setVisibility(View.VISIBLE);
                            return;
                        }

                        // The endpoints object is stored as its JSON text; a missing key throws
                        // here, before anything is saved.
                        String endpointsJson = jsonResponse.getJSONObject("endpoints").toString();

                        // The session is saved in full before MainActivity starts, so the next
                        // screen finds the token, base URL and endpoints.
                        ApiSession prefManager = new ApiSession(RegStepFive.this);
                        prefManager.saveLogin(accessToken, baseUrl, endpointsJson);
                        prefManager.saveNumber(number);
                        prefManager.savePin(pin);

                        Toast.makeText(RegStepFive.this, message, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(RegStepFive.this, MainActivity.class);
                        // Clearing the task removes the registration screens, so back from
                        // MainActivity does not return to them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        tvPinError.setText("\u0985\u099f\u09cb-\u09b2\u0997\u0987\u09a8 \u09a1\u09c7\u099f\u09be \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964");
                        tvPinError.setTextColor(Color.RED);
                        tvPinError.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvPinError.setText(message);
                    tvPinError.setTextColor(Color.RED);
                    tvPinError.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                Log.e("@@@", "RegisterParseError", e);
                tvPinError.setText("\u09aa\u09be\u09b0\u09cd\u09b8\u09bf\u0982 \u098f \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964");
                tvPinError.setVisibility(View.VISIBLE);
            }
        }, error -> {
            String errorMessage = "\u09b0\u09c7\u099c\u09bf\u09b8\u09cd\u099f\u09cd\u09b0\u09c7\u09b6\u09a8 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995 \u099a\u09c7\u0995 \u0995\u09b0\u09c1\u09a8\u0964";
            // Stays -1 when no network response exists, for example on a timeout, and then the
            // default message is shown.
            int statusCode = -1;
            if (error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
                if (error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data);
                        JSONObject errorJson = new JSONObject(responseBody);
                        // A 422 body whose message is an object of field arrays shows the first
                        // entry of the first field: {"message":{"phone":["taken"]}} gives "taken".
                        // An empty object keeps the default message.
                        if (statusCode == 422) {
                            // Validation errors: show the first message of the first field
                            JSONObject messageObj = errorJson.optJSONObject("message");
                            if (messageObj != null) {
                                Iterator<String> keys = messageObj.keys();
                                if (keys.hasNext()) {
                                    String firstKey = keys.next();
                                    errorMessage = messageObj.getJSONArray(firstKey).getString(0);
                                }
                            } else {
                                errorMessage = errorJson.optString("message", "\u09ad\u09cd\u09af\u09be\u09b2\u09bf\u09a1\u09c7\u09b6\u09a8 \u098f\u09b0\u09b0");
                            }
                        } else {
                            // Any other status uses the body's message when present, else the
                            // default.
                            errorMessage = errorJson.optString("message", errorMessage);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or a 422 field whose value is not an array,
                        // ends here.
                        errorMessage = "Invalid server response";
                    }
                }
            }

            tvPinError.setText(errorMessage);
            tvPinError.setTextColor(Color.RED);
            tvPinError.setVisibility(View.VISIBLE);
            Log.e("@@@", "Error: " + errorMessage + " Code: " + statusCode);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Same header set as the other auth requests: JSON accept type, package name as
                // code-key, a fixed version value and the current language.
                headers.put("Accept", "application/json");
                headers.put("code-key", RegStepFive.this.getPackageName());
                headers.put("version", "6.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(RegStepFive.this));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These form field names are the ones the register endpoint reads; the PIN is sent
                // as typed.
                params.put("name", name);
                params.put("phone", number);
                params.put("country", country);
                params.put("pin", pin);
                return params;
            }
        };

        requestQueue.add(request);
    }
}
