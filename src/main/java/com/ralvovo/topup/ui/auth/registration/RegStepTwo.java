/*
 * Collects a phone number for the country chosen on the previous screen, checks it locally as the
 * user types, and after a one-second pause asks the backend whether the number is available. The
 * country ISO code and name arrive as intent extras, and the picker is bound to the number field
 * so it can build the full international number. Each edit cancels any pending check and enables
 * or disables the next button from local validity. It then schedules either an inline error or
 * checkAvailability, and a rejected availability answer disables the button again. Pressing next
 * passes the full and raw number plus the country to RegStepThree and closes this screen.
 */
package com.ralvovo.topup.ui.auth.registration;

import android.content.Intent;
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

public class RegStepTwo extends BaseActivity {

    private CountryCodePicker ccp;
    private UniversalButton nextBtn;
    private RequestQueue requestQueue;
    private EditText etNumber;
    private AppHelper helper;
    private TextView errorTv, tvSelectedCountry;
    /**
     * These come from the previous step's intent extras; countryIso drives both the picker's
     * country and the local fallback validation.
     */
    private String countryIso;
    private String countryName;

    /**
     * The main-thread handler debounces the availability check, and typingRunnable holds the
     * single pending task so the next keystroke can cancel it.
     */
    private Handler typingHandler = new Handler(Looper.getMainLooper());
    private Runnable typingRunnable;




    /**
     * Sends a phone number availability check request to the backend verification API.
     *
     * @param input The phone number to check.
     */
    private void checkAvailability(final String input) {
        // method 1 = POST
        StringRequest request = new StringRequest(1, helper.getBaseUrl()+ "/api/check-number",
                response -> {
                    // An answer for a number that has since been edited is dropped.
                    if (!input.equals(ccp.getFullNumberWithPlus())) return;
                    try {
                        JSONObject obj = new JSONObject(response);
                        boolean success = obj.optBoolean("success");
                        String message = obj.optString("message");

                        // optBoolean returns false when the flag is missing, so a missing flag is
                        // handled like a rejection: the server message shows and next is blocked.
                        // Success only hides the error and leaves the button as the text watcher
                        // set it.
                        if (!success) {
                            errorTv.setText(message);
                            errorTv.setVisibility(View.VISIBLE);
                            nextBtn.setEnabled(false);
                        } else {
                            errorTv.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // A body that is not JSON is only logged, and the error view and button
                        // stay unchanged.
                        Log.e("@@@", "CheckParseError", e);
                    }
                },
                error -> {
                    // These defaults remain when Volley gives no networkResponse, as with a
                    // timeout or no connection.
                    int statusCode = -1;
                    String networkMessage = "Unknown error";

                    if (error.networkResponse != null) {
                        statusCode = error.networkResponse.statusCode;
                        byte[] data = error.networkResponse.data;
                        if (data != null) {
                            try {
                                // The body is decoded with the platform default charset, and any
                                // body that is not JSON falls back to a fixed message.
                                String jsonStr = new String(data);
                                JSONObject obj = new JSONObject(jsonStr);
                                networkMessage = obj.optString("message", "Unknown error");
                            } catch (Exception e) {
                                networkMessage = "Invalid server response";
                            }
                        }
                    }

                    // Both branches only log, so the user sees no message and the next button
                    // keeps its current state.
                    if (statusCode == 401) {
                        Log.e("@@@", "401 Unauthorized: " + networkMessage);
                    } else {
                        Log.e("@@@", "Error: " + networkMessage);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders () {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("code-key", RegStepTwo.this.getPackageName());
                headers.put("version", "6.0.0");
                headers.put("Accept-Language", LocaleHelper.getLanguage(RegStepTwo.this));
                return headers;
            }

            @Override
            public Map<String, String> getParams () {
                Map<String, String> params = new HashMap<>();
                params.put("number", input);
                return params;
            }
        };
        // The request runs asynchronously on this activity's queue, and its callbacks come back on
        // the main thread.
        requestQueue.add(request);
    }
    /**
     * This fallback is used when the picker rejects the number, and only AE has rules, so every
     * other country, or a null argument, gives false. For example, "050 123 4567" strips to
     * 0501234567, which is 10 digits with 0 then 5, so it passes. "+971 50 123 4567" strips to
     * 971501234567, which is 12 digits starting with 971, so it also passes.
     */
    private boolean isValidNumberForCountry(String number, String countryIso) {
        if (number == null || countryIso == null) return false;
        // Remove non-digit characters (spaces, +, -, etc.)
        String digitsOnly = number.replaceAll("\\D", "");

        // United Arab Emirates (+971)
        if (countryIso.equalsIgnoreCase("AE")) {
            // Allowed formats: 9 digits (local), 12 digits starting with 971 (with +)
            if (digitsOnly.startsWith("971") && digitsOnly.length() == 12) {
                return true; // +971 prefix included
            } else if (digitsOnly.length() == 9 && digitsOnly.startsWith("5")) {
                return true; // local mobile
            } else if (digitsOnly.length() == 10 && digitsOnly.startsWith("0") && digitsOnly.substring(1).startsWith("5")) {
                return true; // local mobile starting with 0
            } else {
                return false;
            }
        }
        return false;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reg_step_two);

        // Edge-to-edge drawing lets content sit under the status and navigation bars, so the root
        // is padded by the system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets ex = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(ex.left, ex.top, ex.right, ex.bottom);
            return insets;
        });

        countryIso = getIntent().getStringExtra("country_iso");
        countryName = getIntent().getStringExtra("country_name");
        ccp = findViewById(R.id.ccp);
        etNumber = findViewById(R.id.etNumber);
        nextBtn = findViewById(R.id.nextBtn);
        errorTv = findViewById(R.id.errorTv);
        tvSelectedCountry = findViewById(R.id.tvSelectedCountry);

        tvSelectedCountry.setText(String.format("%s", getString(R.string.selected_country_name, countryName)));
        helper = new AppHelper(this);
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        // The picker is set to the received country and then bound to etNumber; isValidFullNumber
        // and getFullNumberWithPlus later read the number through this binding.
        ccp.setCountryForNameCode(countryIso);
        ccp.registerCarrierNumberEditText(etNumber);

        // The button stays disabled until the text watcher sees a valid number.
        nextBtn.setEnabled(false);

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // Validity is decided at this edit and captured by the delayed task, so the task
                // acts on the text as it was when it was scheduled.
                boolean isValid = ccp.isValidFullNumber() || isValidNumberForCountry(input, countryIso);
                nextBtn.setEnabled(isValid);
                // hide any old error
                errorTv.setVisibility(View.GONE);
                // debounce backend check
                if (typingRunnable != null) typingHandler.removeCallbacks(typingRunnable);
                // Clearing the field cancels the pending task and schedules nothing, so empty
                // input never shows an error.
                if (!input.isEmpty()) {
                    // The task runs 1000 ms after the last edit: an invalid number gets the fixed
                    // inline error, and a valid one goes to the server as the picker's full number
                    // with a leading plus sign.
                    typingRunnable = () -> {
                        if (!isValid) {
                            errorTv.setText("আপনি ভুল নম্বর লিখেছেন");
                            errorTv.setVisibility(View.VISIBLE);
                        } else {
                            checkAvailability(ccp.getFullNumberWithPlus());
                        }
                    };
                    typingHandler.postDelayed(typingRunnable, 1000);
                }
            }
        });

        nextBtn.setOnClickListener(v -> {
            // The next screen receives the picker's full number, the raw trimmed text and both
            // country extras. This activity is then finished, so going back skips it.
            nextBtn.executeWithLoading(2000, () -> {
                String number = etNumber.getText().toString().trim();
                startActivity(new Intent(RegStepTwo.this, RegStepThree.class)
                        .putExtra("full_number",ccp.getFullNumberWithPlus())
                        .putExtra("number",number)
                        .putExtra("country_iso",countryIso)
                        .putExtra("country_name",countryName));
                finish();
            });
        });
    }

}
