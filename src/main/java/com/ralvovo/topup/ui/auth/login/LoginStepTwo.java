/*
 * Collects a mobile number for login, asks the server whether it is registered, and passes it to
 * the next login step. The country preset comes from intent extras. Each edit of the number field
 * resets the state and checks the pattern with the picker or a local AE rule. A valid pattern
 * schedules a server check for one second after typing pauses. The check's reply sets
 * isNumberRegistered and the Next button's enabled state, which together gate the move to
 * LoginStepThree, and replies for a number no longer in the field are ignored.
 */
package com.ralvovo.topup.ui.auth.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aynal.UniversalButton;
import com.aynal.ccp.CountryCodePicker;
import com.ralvovo.topup.ui.auth.registration.RegStepOne;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.RequestQueue;
import androidx.core.graphics.Insets;
import com.ralvovo.topup.R;
import unnamed.BaseActivity;
import androidx.core.view.ViewCompat;
import com.android.volley.toolbox.Volley;
import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowInsetsCompat;
import unnamed.LocaleHelper;
import unnamed.AppHelper;
import com.android.volley.toolbox.StringRequest;

public class LoginStepTwo extends BaseActivity {
    private UniversalButton nextBtn;
    private CountryCodePicker ccp;
    private EditText etNumber;
    private TextView tvCreateAccount, tvError;
    private AppHelper helper;
    private RequestQueue requestQueue;
    private String countryIso, countryName;
    /**
     * The pending debounce task; each edit cancels it before a new one is posted, so at most one
     * check is waiting.
     */
    private Runnable typingRunnable;
    private Handler typingHandler = new Handler(Looper.getMainLooper());
    /**
     * True only after the server confirmed the number now in the field; each edit and each error
     * response reset it, and the Next handler reads it.
     */
    private boolean isNumberRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_step_two);
        // With edge-to-edge drawing the content runs under the system bars, so the root view is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initViews();
        clickViews();
    }

    private void initViews() {
        // Either extra may be null; isValidNumberForCountry then returns false and only the
        // picker's own check applies.
        countryIso = getIntent().getStringExtra("country_iso");
        countryName = getIntent().getStringExtra("country_name");

        nextBtn = findViewById(R.id.nextBtn);
        ccp = findViewById(R.id.countryCodePicker);
        etNumber = findViewById(R.id.etNumber);
        tvCreateAccount = findViewById(R.id.tvCreateAccount);
        tvError = findViewById(R.id.errorTv);

        helper = new AppHelper(this);
        requestQueue = Volley.newRequestQueue(this);
        // Linking the field to the picker lets isValidFullNumber and getFullNumberWithPlus read
        // the typed digits under the preset country.
        ccp.setCountryForNameCode(countryIso);
        ccp.registerCarrierNumberEditText(etNumber);

        // Stays disabled until a server check for the current number succeeds.
        nextBtn.setEnabled(false);
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String rawNumber = s.toString().trim();
                // Cancels the check scheduled by the previous keystroke, so only the last pause in
                // typing sends a request.
                if (typingRunnable != null) {
                    typingHandler.removeCallbacks(typingRunnable);
                }
                // Resets before validating so Next cannot stay enabled for an edited number whose
                // check has not come back yet.
                isNumberRegistered = false;
                nextBtn.setEnabled(false);
                tvError.setVisibility(View.GONE);

                // Either test is enough; for any country other than AE the fallback returns false,
                // so only the picker decides.
                boolean isValidPattern = ccp.isValidFullNumber() || isValidNumberForCountry(rawNumber, countryIso);

                if (!rawNumber.isEmpty() && isValidPattern) {
                    // Debounce: check the number once typing pauses
                    typingRunnable = () -> {
                        // Reads the field when the task runs rather than using the captured text,
                        // so the request carries what is shown after the pause.
                        String finalNumber = etNumber.getText().toString().trim();
                        checkNumberAvailability(finalNumber);
                    };
                    // Typing "0501234567" quickly cancels and reposts this task on each digit, so
                    // one request goes out about 1000 ms after the last digit.
                    typingHandler.postDelayed(typingRunnable, 1000);
                } else if (!rawNumber.isEmpty()) {
                    tvError.setText(R.string.please_enter_a_valid_mobile_number);
                    tvError.setTextColor(Color.RED);
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    tvError.setText(R.string.mobile_number_is_required);
                    tvError.setTextColor(Color.RED);
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Accepts AE mobile numbers in three forms after stripping every non-digit. "+971 50 123 4567"
     * becomes "971501234567": it has 12 digits and starts with 971, so the result is true.
     * "501234567" has 9 digits and starts with 5, so it is true. "0501234567" has 10 digits with 0
     * then 5, so it is true.
     */
    private boolean isValidNumberForCountry(String number, String countryCode) {
        if (number == null || countryCode == null) return false;
        String digitsOnly = number.replaceAll("\\D", "");
        if (countryCode.equalsIgnoreCase("AE")) {
            if (digitsOnly.startsWith("971") && digitsOnly.length() == 12) return true;
            if (digitsOnly.length() == 9 && digitsOnly.startsWith("5")) return true;
            // For example "0401234567" fails because the digit after the leading 0 is 4, not 5.
            return digitsOnly.length() == 10 && digitsOnly.startsWith("0") && digitsOnly.substring(1).startsWith("5");
        }
        return false;
    }
    /**
     * POSTs the number to the check endpoint under the helper's base URL. Both callbacks first
     * compare the number with the current field text and drop the reply if they differ. Only a
     * success reply enables Next.
     */
    private void checkNumberAvailability(String number) {
        String url = helper.getBaseUrl() + "/api/check-login-number";
        // The value 1 is Volley's POST method, so getParams below is sent as a form body.
        StringRequest request = new StringRequest(
                1,
                url,
                response -> {
                    // An answer for a number that has since been edited is dropped.
                    if (!number.equals(etNumber.getText().toString().trim())) return;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // optBoolean gives false when the field is missing, so a reply without
                        // success is treated as not registered.
                        boolean success = jsonResponse.optBoolean("success");
                        String message = jsonResponse.optString("message");

                        if (success) {
                            isNumberRegistered = true;
                            tvError.setText(message);
                            tvError.setTextColor(Color.parseColor("#008000"));
                            tvError.setVisibility(View.GONE);
                        } else {
                            isNumberRegistered = false;
                            tvError.setText(message);
                            tvError.setTextColor(Color.RED);
                            tvError.setVisibility(View.VISIBLE);
                        }
                        // Next follows the outcome: it is enabled only in the success branch.
                        nextBtn.setEnabled(isNumberRegistered);

                    } catch (Exception e) {
                        // A body that is not JSON is only logged; Next stays disabled from the
                        // reset made on the last edit.
                        Log.e("@@@", "CheckParseError", e);
                    }
                },
                error -> {
                    if (!number.equals(etNumber.getText().toString().trim())) return;
                    isNumberRegistered = false;
                    nextBtn.setEnabled(false);
                    // Used when the error has no body, for example when no network response
                    // arrived.
                    String errorMessage = getString(R.string.this_number_is_not_registered);

                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject errorJson = new JSONObject(responseBody);
                            // The server's message is preferred; a body that is not JSON gives the
                            // generic invalid-response text instead.
                            errorMessage = errorJson.optString("message", errorMessage);
                        } catch (Exception e) {
                            errorMessage = getString(R.string.invalid_server_response_please_try_again);
                        }
                    }
                    tvError.setText(errorMessage);
                    tvError.setTextColor(Color.RED);
                    tvError.setVisibility(View.VISIBLE);
                    Log.e("@@@", "Error: " + errorMessage);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("code-key", LoginStepTwo.this.getPackageName());
                headers.put("version", "6.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(LoginStepTwo.this));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", number);
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void clickViews() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        tvCreateAccount.setOnClickListener(v -> startActivity(new Intent(this, RegStepOne.class)));
        nextBtn.setOnClickListener(v -> {
            // The flag is checked again inside the action, so a click that lands after an edit has
            // reset it opens nothing.
            nextBtn.executeWithLoading(2000, () -> {
                if (isNumberRegistered) {
                    String finalNumber = etNumber.getText().toString().trim();

                    Intent intent = new Intent(this, LoginStepThree.class);
                    // The picker's full number with a plus and the raw typed text go to the next
                    // step as separate extras.
                    intent.putExtra("full_number", ccp.getFullNumberWithPlus());
                    intent.putExtra("number", finalNumber);
                    intent.putExtra("country_iso", countryIso);
                    intent.putExtra("country_name", countryName);
                    startActivity(intent);
                    // Finishing removes this screen, so back from LoginStepThree does not return
                    // here.
                    finish();
                }
            });
        });
    }
}
