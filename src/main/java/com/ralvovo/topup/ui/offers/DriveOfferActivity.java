/*
 * Runs a three-step purchase flow for a mobile data offer: pick an operator and an offer, enter a
 * target number, review, then authorise with a fingerprint or a PIN and post the purchase.
 * onCreate reads the user's currency, requests exchange rates, builds views and the step flow,
 * then loads a fixed operator list, and that load starts the first offer request. Offer responses
 * arrive through this activity's own NetworkService callbacks and fill a full list, which is then
 * copied into the list the adapter shows. The selected offer, operator and currency-to-BDT rate
 * are shared fields read by validation, the review screen and the purchase request.
 */
package com.ralvovo.topup.ui.offers;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aynal.AnimatedStepBar;
import com.aynal.AnimatedStepFlipper;
import com.aynal.UniversalButton;
import com.ralvovo.topup.ui.dialogs.GlobalPinDialog;
import com.ralvovo.topup.ui.dialogs.SuccessDialog;
import com.ralvovo.topup.ui.offers.adapter.DriveOfferAdapter;
import com.ralvovo.topup.ui.offers.models.Offer;
import com.ralvovo.topup.ui.recharge.adapters.OperatorChipAdapter;
import com.ralvovo.topup.ui.recharge.model.OperatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import com.ralvovo.topup.R;
import unnamed.ApiSession;
import androidx.core.graphics.Insets;
import unnamed.BaseActivity;
import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowInsetsCompat;
import unnamed.BiometricHelper;
import unnamed.AppHelper;

/**
 * Acts as its own offer-click listener and as the network callback for offer requests.
 * Exchange-rate and purchase requests use separate anonymous callbacks.
 */
public class DriveOfferActivity extends BaseActivity
        implements DriveOfferAdapter.OnOfferClickListener, AppHelper.NetworkService {

    private static final String TAG = "DriveOfferActivity";
    /**
     * Page indices double as step indices, so validateStep compares the index it receives against
     * these constants.
     */
    private static final int PAGE_OFFER = 0;
    private static final int PAGE_NUMBER = 1;
    private static final int PAGE_CONFIRM = 2;
    /**
     * Route handed to StepFlowManager.start; its order must match the order of the entries in
     * stepData.
     */
    private static final int[] RECHARGE_ROUTE = { PAGE_OFFER, PAGE_NUMBER, PAGE_CONFIRM };

    private RecyclerView recyclerViewOffers, rvOperator;
    private UniversalButton btnNext;
    private EditText etWalletNumber;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmptyOffers;

    /**
     * offerList is the list the adapter holds and displays, while allOffersList holds every parsed
     * offer from the last response; applyFilter copies the second into the first.
     */
    private final List<Offer> offerList = new ArrayList<>();
    private final List<Offer> allOffersList = new ArrayList<>();
    private DriveOfferAdapter adapter;

    private AppHelper appHelper;
    private ApiSession sessionManager;
    private Offer selectedOffer;
    private OperatorModel selectedOperator;
    private String userCurrency      = "SAR";
    /**
     * 0.0 means no rate is known yet. Review and success amounts then show the BDT price itself
     * instead of a converted value.
     */
    private double userCurrencyToBdtRate = 0.0;

    private com.aynal.StepFlowManager stepFlowManager;
    private List<com.aynal.StepFlowManager.StepData> stepData;

    private final List<OperatorModel> operatorList = new ArrayList<>();
    private OperatorChipAdapter operatorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_drive_offer);

        // With edge-to-edge enabled, the root view is padded by the system bar insets so content
        // is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top,
                    systemBars.right, systemBars.bottom);
            return insets;
        });

        appHelper      = new AppHelper(this);
        sessionManager = new ApiSession(this);

        loadUserCurrency();
        fetchExchangeRates();

        // Order matters. initViews assigns btnNext, rvOperator and swipeRefreshLayout, which
        // initStepManager and fetchOperators use. initStepData fills stepData before
        // initStepManager hands it to the step flow manager.
        initViews();
        initStepData();
        initStepManager();
        fetchOperators();
    }

    /**
     * Uses getCurrency() first and treats a null, blank or "USD" value as unset. It then tries
     * getDeviceCurrency(), and "SAR" is the last default. The result is never null, which the
     * equalsIgnoreCase call in fetchExchangeRates relies on.
     */
    private void loadUserCurrency() {
        userCurrency = sessionManager.getCurrency();
        if (userCurrency == null || userCurrency.trim().isEmpty()
                || "USD".equalsIgnoreCase(userCurrency)) {
            userCurrency = sessionManager.getDeviceCurrency();
        }
        if (userCurrency == null || userCurrency.trim().isEmpty()) {
            userCurrency = "SAR";
        }
    }

    /**
     * Runs asynchronously, so the rate can still be 0.0 when the review screen is first built. It
     * scans the data array for the first entry whose base equals userCurrency, ignoring case, and
     * reads its BDT rate. For example, base matching and rates {"BDT": 32.5} sets the rate to
     * 32.5. A missing BDT key gives 0.0.
     */
    private void fetchExchangeRates() {
        String url = "currencyList";
        appHelper.get(url, new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray data = response.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                if (userCurrency.equalsIgnoreCase(item.optString("base", ""))) {
                                    JSONObject ratesObj = item.optJSONObject("rates");
                                    if (ratesObj != null) {
                                        userCurrencyToBdtRate = ratesObj.optDouble("BDT", 0.0);
                                    }
                                    // The scan stops at the first matching base even when that
                                    // entry has no rates object, so later entries with the same
                                    // base are never read.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse exchange rates", e);
                }
            }
            @Override
            public void onError(String errorMessage, int statusCode, String responseBody) {
                Log.e(TAG, "Failed to load exchange rates: " + errorMessage);
            }
        });
    }

    /**
     * The back gesture and the back button behave the same: finish only when there is no step
     * manager or back() returns false.
     */
    private void initViews() {
        // Registered enabled, so it always intercepts back. Finishing happens only when the step
        // manager cannot step back.
        getOnBackPressedDispatcher().addCallback(this,
                new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (stepFlowManager == null || !stepFlowManager.back())
                            finish();
                    }
                });

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            if (stepFlowManager == null || !stepFlowManager.back())
                finish();
        });

        btnNext = findViewById(R.id.nextBtn);
        // Close always finishes, whatever step is showing.
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewOffers = findViewById(R.id.ivSpecialOffers);
        tvEmptyOffers      = findViewById(R.id.tvEmptyOffers);
        adapter            = new DriveOfferAdapter(this, offerList, this);

        recyclerViewOffers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewOffers.setAdapter(adapter);

        if (swipeRefreshLayout != null) {
            // Pull-to-refresh re-requests offers for whichever operator is currently selected.
            swipeRefreshLayout.setOnRefreshListener(() -> fetchOffers());
        }

        rvOperator = findViewById(R.id.rvOperator);
        // Horizontal layout so operators appear as a single scrolling row of chips.
        rvOperator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        etWalletNumber = findViewById(R.id.etWalletNumber);
    }

    /**
     * Builds a fixed local list of four operators instead of requesting one. The first operator is
     * preselected and its offers are requested at once.
     */
    private void fetchOperators() {
        operatorList.clear();
        operatorList.add(new OperatorModel(1, "Grameenphone", R.drawable.ic_operator_gp));
        operatorList.add(new OperatorModel(2, "Robi", R.drawable.ic_operator_robi));
        operatorList.add(new OperatorModel(3, "Banglalink", R.drawable.ic_operator_banglalink));
        operatorList.add(new OperatorModel(4, "Airtel", R.drawable.ic_operator_airtel));

        selectedOperator = operatorList.get(0);
        // The lambda parameter shadows the field, so this.selectedOperator is needed to store the
        // tapped operator. The highlight is then moved and offers are refetched for it.
        operatorAdapter  = new OperatorChipAdapter(this, operatorList, selectedOperator -> {
            this.selectedOperator = selectedOperator;
            if (operatorAdapter != null) operatorAdapter.selectItem(selectedOperator);
            fetchOffers();
        });
        rvOperator.setAdapter(operatorAdapter);
        operatorAdapter.selectItem(selectedOperator);
        fetchOffers();
    }

    /**
     * Shows the refresh spinner before the request, and onSuccess or onError hides it. The
     * operator name is lowercased with the default locale and used as the operator query value,
     * falling back to a fixed name when nothing is selected.
     */
    private void fetchOffers() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
        String operatorName = selectedOperator != null ? selectedOperator.getName().toLowerCase() : "grameenphone";
        String url = "/api/packages?operator=" + operatorName;
        appHelper.get(url, this);
    }

    /**
     * Refills the displayed list with every offer in allOffersList, then notifies the adapter and
     * updates the empty-state view.
     */
    private void applyFilter(String filter) {
        offerList.clear();
        offerList.addAll(allOffersList);
        adapter.notifyDataSetChanged();
        checkEmptyState();
    }

    /**
     * A missing adapter counts as empty, so the empty text shows and the list hides.
     */
    private void checkEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            tvEmptyOffers.setVisibility(View.VISIBLE);
            recyclerViewOffers.setVisibility(View.GONE);
        } else {
            tvEmptyOffers.setVisibility(View.GONE);
            recyclerViewOffers.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            JSONArray data = response.optJSONArray("data");
            allOffersList.clear();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    allOffersList.add(jsonToOffer(item));
                }
            }
            applyFilter("All");
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse offers response", e);
        } finally {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            checkEmptyState();
        }
    }

    @Override
    public void onError(String errorMessage, int statusCode, String responseBody) {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        checkEmptyState();
        android.widget.Toast.makeText(this, "Failed to load offers", android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps one package object to an Offer. Price and discount are read as strings and parsed, and
     * an unparsable value becomes 0.0. The pay price is price minus discount: price "299" and
     * discount "20" give 279.
     */
    private Offer jsonToOffer(JSONObject item) {
        String id = item.optString("id", "0");
        String title = item.optString("name", "Unknown Offer");

        String priceStr = item.optString("price", "0");
        String discountStr = item.optString("discount", "0");

        double originalPriceValue = 0.0;
        try { originalPriceValue = Double.parseDouble(priceStr); } catch (Exception e) {}

        double discountValue = 0.0;
        try { discountValue = Double.parseDouble(discountStr); } catch (Exception e) {}

        double payPrice = originalPriceValue - discountValue;
        // The description is HTML markup, rendered later by Html.fromHtml on the review screen.
        // %.0f rounds each amount to whole units, for example 279.6 shows as 280.
        String description = String.format(Locale.US,
                "Regular: <s>%.0f \u09f3</s> &nbsp;&nbsp;|&nbsp;&nbsp; <font color='#2E7D32'>Save: %.0f \u09f3</font> &nbsp;&nbsp;|&nbsp;&nbsp; <b>Pay: %.0f \u09f3</b>",
                originalPriceValue, discountValue, payPrice);

        String iconUrl = "";
        String category = item.optString("operator", "");
        // Validity stays null when the key is absent, since the fallback passed is null.
        String validity = item.optString("validity", null);

        Offer offer = new Offer(id, title, description, iconUrl, category, validity);
        // The stored price is the post-discount amount, and the review and purchase steps use it.
        offer.setPrice(payPrice);
        return offer;
    }

    @Override
    public void onOfferClick(Offer offer) {
        selectedOffer = offer;
        stepFlowManager.next();
    }

    @Override
    public void onViewDetailsClick(Offer offer) {
        selectedOffer = offer;
        stepFlowManager.next();
    }

    /**
     * Three entries supply the title and subtitle shown for each page, in RECHARGE_ROUTE order.
     */
    private void initStepData() {
        stepData = new ArrayList<>();
        stepData.add(new com.aynal.StepFlowManager.StepData("Select Offer",
                "Choose an operator and select an offer."));
        stepData.add(new com.aynal.StepFlowManager.StepData("Enter Number",
                "Enter the target phone number."));
        stepData.add(new com.aynal.StepFlowManager.StepData("Confirm",
                "Review details and confirm."));
    }

    private void initStepManager() {
        AnimatedStepFlipper stepFlipper = findViewById(R.id.stepFlipper);
        AnimatedStepBar stepBar         = findViewById(R.id.stepBar);
        TextView tvTitle                = findViewById(R.id.tvStepTitle);
        TextView tvSubtitle             = findViewById(R.id.tvStepSubtitle);
        TextView tvStepCount            = findViewById(R.id.tvStepCount);

        // Step validation and flow completion are delegated to validateStep and
        // onRechargeCompleted through the callback.
        stepFlowManager = new com.aynal.StepFlowManager.Builder(stepFlipper, stepBar)
                .setTitleView(tvTitle)
                .setSubtitleView(tvSubtitle)
                .setStepCountView(tvStepCount)
                .setShowProgress(true)
                .setAnimationType(AnimatedStepFlipper.AnimType.SLIDE)
                .setAnimationDuration(450)
                .setCallback(new com.aynal.StepFlowManager.Callback() {
                    @Override
                    public boolean onValidateStep(int stepIndex) { return validateStep(stepIndex); }
                    @Override
                    public void onFlowCompleted() { onRechargeCompleted(); }
                })
                .build();

        // Advancing from the next button goes through the same manager as tapping an offer.
        btnNext.setOnClickListener(v -> stepFlowManager.next());
        stepFlowManager.start(RECHARGE_ROUTE, stepData, true);
        // The button is hidden after start, so the offer page is advanced by tapping an offer. It
        // becomes visible once the offer step validates.
        btnNext.setVisibility(View.GONE);
    }

    /**
     * Returns false to block advancing and true to allow it. The offer step needs a selection and
     * reveals the next button. The number step needs exactly 11 characters starting with "01", for
     * example "01712345678", and it fills the review views as a side effect. Every other index
     * passes.
     */
    private boolean validateStep(int stepIndex) {
        if (stepIndex == PAGE_OFFER) {
            if (selectedOffer == null) {
                android.widget.Toast.makeText(this, "Please select an offer.", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            }
            btnNext.setVisibility(View.VISIBLE);
            return true;
        }
        if (stepIndex == PAGE_NUMBER) {
            String num = etWalletNumber.getText().toString().trim();
            if (num.isEmpty() || num.length() != 11 || !num.startsWith("01")) {
                android.widget.Toast.makeText(this, "Enter a valid 11-digit number", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            }

            // Review views are looked up and null-checked each time, so a layout without one of
            // them is tolerated.
            ImageView ivLogo = findViewById(R.id.ivLogo);
            TextView tvOperatorNameReview = findViewById(R.id.tvOperatorNameReview);
            TextView tvHolderNumberReview = findViewById(R.id.tvHolderNumberReview);
            TextView tvAmountReview = findViewById(R.id.tvAmountReview);
            TextView tvDeductedBalanceReview = findViewById(R.id.tvDeductedBalanceReview);

            String htmlDesc = "<b>" + selectedOffer.getTitle() + "</b><br/>" + selectedOffer.getDescription();
            if (tvOperatorNameReview != null) {
                tvOperatorNameReview.setText(Html.fromHtml(htmlDesc, Html.FROM_HTML_MODE_LEGACY));
            }
            if (tvHolderNumberReview != null) {
                tvHolderNumberReview.setText(num);
            }
            double amount = selectedOffer.getPrice();
            if (tvAmountReview != null) {
                tvAmountReview.setText(String.format(Locale.US, "%.2f BDT", amount));
            }
            if (tvDeductedBalanceReview != null) {
                // Converts the BDT price into the user's currency by dividing by the rate: 279 at
                // a rate of 30 shows 9.30. With no rate it shows the BDT amount under the user's
                // currency code.
                double deductedAmount = amount;
                if (userCurrencyToBdtRate > 0.0) {
                    deductedAmount = amount / userCurrencyToBdtRate;
                }
                tvDeductedBalanceReview.setText(String.format(Locale.US, "%s %.2f", userCurrency, deductedAmount));
            }

            if (selectedOperator != null && ivLogo != null) {
                ivLogo.setImageResource(selectedOperator.getLogoResId());
            }
            return true;
        }
        return true;
    }

    /**
     * The biometric path is taken only when BiometricHelper.isBiometricAvailable(this) holds and
     * BiometricHelper.getSavedPin(this) is non-empty. Otherwise the PIN dialog collects the value.
     */
    private void onRechargeCompleted() {
        // Runs when the flow completes. The biometric path needs both available hardware and a
        // saved PIN, because a successful scan submits that saved PIN.
        if (BiometricHelper.isBiometricAvailable(this) && !BiometricHelper.getSavedPin(this).isEmpty()) {
            triggerBiometricAuthentication();
        } else {
            new GlobalPinDialog(this, pin -> {
                submitDriveOfferWithLoading(pin);
            }).show();
        }
    }

    /**
     * Starts the button spinner before the request. Every path in submitDriveOffer stops it again.
     */
    private void submitDriveOfferWithLoading(String pin) {
        btnNext.startLoading();
        submitDriveOffer(pin);
    }

    /**
     * Posts the package id, the trimmed number and the PIN under the "password" key. An exception
     * while building the body only stops the spinner, and no request is sent.
     */
    private void submitDriveOffer(String pin) {
        try {
            JSONObject body = new JSONObject();
            body.put("package_id", selectedOffer.getId());
            body.put("number", etWalletNumber.getText().toString().trim());
            body.put("password", pin);
            appHelper.post("/api/drive-purchase", body, new AppHelper.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    btnNext.stopLoading();
                    // The message defaults to "Pending", and the transaction id is left empty when
                    // data or trx_id is missing.
                    String message = response.optString("message", "Pending");
                    String trxId = "";
                    try {
                        JSONObject data = response.optJSONObject("data");
                        trxId = data != null ? data.optString("trx_id", "") : "";
                    } catch (Exception e) {}
                    double price = selectedOffer.getPrice();
                    // Recomputed the same way as on the review screen, so the success dialog shows
                    // the amount the user saw.
                    double deductedAmount = userCurrencyToBdtRate > 0.0 ? price / userCurrencyToBdtRate : price;
                    // Builds an android.resource URI from the package name and the drawable id, so
                    // the dialog can load the operator logo.
                    String logoUri = selectedOperator != null
                            ? "android.resource://" + DriveOfferActivity.this.getPackageName() + "/"
                            + selectedOperator.getLogoResId() : "";
                    String operatorName = selectedOperator != null ? selectedOperator.getName() : "";
                    new SuccessDialog(DriveOfferActivity.this, trxId, logoUri, operatorName,
                            etWalletNumber.getText().toString().trim(),
                            userCurrencyToBdtRate, price, deductedAmount, userCurrency, message,
                            DriveOfferActivity.this::finish).show();
                }

                @Override
                public void onError(String errorMessage, int statusCode, String responseBody) {
                    btnNext.stopLoading();
                    // Falls back to the client error text. It takes the first entry of an "errors"
                    // object (the first array item, or the value if it is a string), an "errors"
                    // string, or else a top-level "message". For example
                    // {"errors":{"number":["Invalid"]}} shows "Invalid". Body parse failures keep
                    // the fallback.
                    String message = errorMessage;
                    // Prefer a server-provided error text from the response body when available
                    if (responseBody != null && !responseBody.isEmpty()) {
                        try {
                            JSONObject errorJson = new JSONObject(responseBody);
                            if (errorJson.has("errors")) {
                                Object errors = errorJson.get("errors");
                                if (errors instanceof JSONObject) {
                                    JSONObject errorsObj = (JSONObject) errors;
                                    if (errorsObj.keys().hasNext()) {
                                        Object firstError = errorsObj.get(errorsObj.keys().next());
                                        if (firstError instanceof JSONArray && ((JSONArray) firstError).length() > 0) {
                                            message = ((JSONArray) firstError).getString(0);
                                        } else if (firstError instanceof String) {
                                            message = (String) firstError;
                                        }
                                    }
                                } else if (errors instanceof String) {
                                    message = (String) errors;
                                }
                            } else if (errorJson.has("message")) {
                                message = errorJson.getString("message");
                            }
                        } catch (Exception e) {}
                    }
                    Toast.makeText(DriveOfferActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            btnNext.stopLoading();
        }
    }

    /**
     * On success, BiometricHelper.getSavedPin is read again and submitted. If it is empty by then, a toast is
     * shown and the PIN dialog takes over, so the purchase can still complete.
     */
    private void triggerBiometricAuthentication() {
        // The main executor delivers the prompt callbacks on the UI thread, so toasts and views
        // can be touched directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(DriveOfferActivity.this,
                        "\u09ab\u09bf\u0999\u09cd\u0997\u09be\u09b0\u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f \u09ae\u09c7\u09b2\u09c7\u09a8\u09bf: " + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                String storedPin = BiometricHelper.getSavedPin(DriveOfferActivity.this);
                if (!storedPin.isEmpty()) {
                    submitWithLoading(DriveOfferActivity.this, storedPin);
                } else {
                    Toast.makeText(DriveOfferActivity.this,
                            "\u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09bf\u09a4 \u09aa\u09bf\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964 \u09aa\u09bf\u09a8\u09c7\u09b0 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u09aa\u09cd\u09b0\u09ac\u09c7\u09b6 \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_SHORT).show();
                    new GlobalPinDialog(DriveOfferActivity.this, pin -> {
                        submitWithLoading(DriveOfferActivity.this, pin);
                    }).show();
                }
            }
        });

        // BiometricPrompt requires negative button text when device-credential fallback is not
        // allowed, and this builder does not allow it.
        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("\u09b2\u09c7\u09a8\u09a6\u09c7\u09a8 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09c1\u09a8")
                        .setSubtitle("\u09ac\u09be\u09af\u09bc\u09cb\u09ae\u09c7\u099f\u09cd\u09b0\u09bf\u0995 \u09ad\u09c7\u09b0\u09bf\u09ab\u09bf\u0995\u09c7\u09b6\u09a8\u09c7\u09b0 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u09b2\u09c7\u09a8\u09a6\u09c7\u09a8 \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u0995\u09b0\u09c1\u09a8")
                        .setNegativeButtonText("\u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c1\u09a8")
                        .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * These static accessors take the instance explicitly and expose private fields and methods to
     * any code holding it. Changing the rate here changes later review and success amounts.
     */
    public static void setUserCurrencyToBdtRate(DriveOfferActivity driveOfferActivity, double rate) {
        driveOfferActivity.userCurrencyToBdtRate = rate;
    }

    public static com.aynal.StepFlowManager getStepFlowManager(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.stepFlowManager;
    }

    public static OperatorModel getSelectedOperator(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.selectedOperator;
    }

    public static void submitWithLoading(DriveOfferActivity driveOfferActivity, String pin) {
        driveOfferActivity.submitDriveOfferWithLoading(pin);
    }

    /**
     * Starts the same fingerprint-or-PIN authorisation that flow completion starts.
     */
    public static void completeRecharge(DriveOfferActivity driveOfferActivity) {
        driveOfferActivity.onRechargeCompleted();
    }

    public static EditText getEtWalletNumber(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.etWalletNumber;
    }

    /**
     * Runs full step validation, including the toasts, the next-button reveal and the review-view
     * updates.
     */
    public static boolean checkStep(DriveOfferActivity driveOfferActivity, int stepIndex) {
        return driveOfferActivity.validateStep(stepIndex);
    }

    public static UniversalButton getBtnNext(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.btnNext;
    }

    public static Offer getSelectedOffer(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.selectedOffer;
    }

    public static double getUserCurrencyToBdtRate(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.userCurrencyToBdtRate;
    }

    public static String getUserCurrency(DriveOfferActivity driveOfferActivity) {
        return driveOfferActivity.userCurrency;
    }
}
