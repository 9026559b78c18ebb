/*
 * Runs a four-page utility bill payment: choose a category, choose a biller, fill in a form built
 * from that biller's schema plus an amount in BDT, then confirm and pay. Categories and billers
 * arrive as JSON from GET requests and fill lists that the two RecyclerView adapters display.
 * Choosing a biller rebuilds the input views and two maps keyed by field id, which validation, the
 * confirm page and the payment request all read. A step flow manager moves between pages, asks
 * validateStep before each advance and calls handleBillPayment when the last page completes.
 * Payment is signed off by a biometric prompt or a PIN dialog before it is posted, and an exchange
 * rate fetched at start converts the BDT amount into the user's currency.
 */
package com.ralvovo.topup.ui.bill;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import androidx.biometric.BiometricPrompt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aynal.AnimatedStepBar;
import com.aynal.AnimatedStepFlipper;
import com.aynal.UniversalButton;
import com.google.android.material.card.MaterialCardView;
import com.ralvovo.topup.ui.dialogs.GlobalPinDialog;
import com.ralvovo.topup.ui.dialogs.SuccessDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import unnamed.SdpDimens;
import androidx.core.content.res.ResourcesCompat;
import unnamed.AppHelper;

/**
 * Most state lives in fields that the step callbacks, network replies and click handlers write and
 * read in turn, so the order in which they run decides what the confirm page and the payment
 * request see.
 */
public class UtilityBillActivity extends BaseActivity {

    /**
     * Immutable row from the categories endpoint. The id decides which card is highlighted, and
     * the key is sent both as the biller query parameter and as the payment "type".
     */
    public static class CategoryModel {
        private final int id;
        private final String key;
        private final String name;
        private final String logo;

        public CategoryModel(int id, String key, String name, String logo) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.logo = logo;
        }

        public int getId() { return id; }
        public String getKey() { return key; }
        public String getName() { return name; }
        public String getLogo() { return logo; }
    }

    /**
     * Immutable row from the billers endpoint. formFields is the "fields" array of the biller's
     * "formSchema", or null when either is absent, in which case the input page shows only the
     * amount box.
     */
    public static class BillerModel {
        private final int key;
        private final String name;
        private final String logo;
        private final String categoryKey;
        private final JSONArray formFields;

        public BillerModel(int key, String name, String logo, String categoryKey, JSONArray formFields) {
            this.key = key;
            this.name = name;
            this.logo = logo;
            this.categoryKey = categoryKey;
            this.formFields = formFields;
        }

        public int getKey() { return key; }
        public String getName() { return name; }
        public String getLogo() { return logo; }
        public String getCategoryKey() { return categoryKey; }
        public JSONArray getFormFields() { return formFields; }
    }

    // UI Components
    private RecyclerView rvCategories;
    private RecyclerView rvBillers;
    private TextView tvBillerName;
    private LinearLayout dynamicFieldsContainer;
    private View cardBillDetails;
    private EditText etAmount;
    private TextView tvEquivalentAmount;
    private UniversalButton btnNext;
    private View tvBillerLabel;

    // Review Screen Components
    private ImageView ivBankReview;
    private TextView tvBankNameReview;
    private LinearLayout reviewDynamicFields;
    private TextView tvYouSend;
    private TextView tvDeductedBalance;

    private AnimatedStepBar stepBar;
    private AnimatedStepFlipper stepFlipper;
    private com.aynal.StepFlowManager stepFlowManager;
    private List<com.aynal.StepFlowManager.StepData> stepData;

    private AppHelper helper;
    private ApiSession sessionManager;
    /**
     * These lists are the very objects handed to the adapters, so filling or clearing them here
     * and then calling notifyDataSetChanged is how the RecyclerViews refresh.
     */
    private final List<CategoryModel> categoryList = new ArrayList<>();
    private final List<BillerModel> billerList = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private BillerAdapter billerAdapter;

    /**
     * Set by the click handlers before they advance the flow; validateStep refuses the category
     * and biller pages while the matching field is null.
     */
    private CategoryModel selectedCategory = null;
    private BillerModel selectedBiller = null;

    /**
     * Replaced in onCreate by loadUserCurrency; this start value is what remains only if both
     * session sources are blank.
     */
    private String userCurrency = "SAR";
    /**
     * BDT per one unit of userCurrency, taken from the rates list. It stays 0 until that request
     * succeeds with a match, and any value of 0 or below hides the converted amount.
     */
    private double userCurrencyToBdtRate = 0;
    /**
     * Amount in userCurrency, recomputed on each parsable amount edit. It keeps its last value
     * when the box is cleared or holds text that will not parse.
     */
    private double deductedAmount = 0.0;
    /**
     * Holds the amount text only once the input page has validated; handleBillPayment does nothing
     * while it is empty.
     */
    private String selectedAmountStr = "";

    // Dynamic form fields tracking maps
    private final Map<String, EditText> dynamicInputMap = new LinkedHashMap<>();
    /**
     * Maps a field id to its label for the review rows; it is only used for lookups, so order does
     * not matter here.
     */
    private final Map<String, String> dynamicLabelMap = new HashMap<>();

    // Step constants
    private static final int PAGE_CATEGORY = 0;
    private static final int PAGE_BILLER = 1;
    private static final int PAGE_INPUT = 2;
    private static final int PAGE_CONFIRM = 3;
    private static final int[] BILL_ROUTE = {PAGE_CATEGORY, PAGE_BILLER, PAGE_INPUT, PAGE_CONFIRM};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of setup matters: sessionManager must exist before loadUserCurrency, btnNext
        // must be found before initStepManager sets its click handler, stepData must be built
        // before start, and fetchCategories runs last because its reply calls into
        // categoryAdapter.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_utility_bill);

        // Pads the root content by the system bar and display cutout insets, because edge-to-edge
        // drawing lets the layout extend under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        helper = new AppHelper(this);
        sessionManager = new ApiSession(this);

        loadUserCurrency();
        fetchExchangeRates();

        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first asks the step manager to return one page. Only when back() returns
                // false, or the manager is not built yet, is the activity closed.
                if (stepFlowManager != null && stepFlowManager.back()) {
                    return;
                }
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(v -> {
            if (stepFlowManager != null && stepFlowManager.back()) {
                return;
            }
            finish();
        });

        // Close leaves the whole flow at once instead of stepping back.
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());

        helper = new AppHelper(this);

        rvCategories = findViewById(R.id.rvCategories);
        rvBillers = findViewById(R.id.rvBillers);
        tvBillerName = findViewById(R.id.tvBillerName);
        dynamicFieldsContainer = findViewById(R.id.dynamicFieldsContainer);
        etAmount = findViewById(R.id.etAmount);
        tvEquivalentAmount = findViewById(R.id.tvEquivalentAmount);
        btnNext = findViewById(R.id.btnNext);

        // Review screen views
        ivBankReview = findViewById(R.id.ivBank);
        tvBankNameReview = findViewById(R.id.tvMfsName);
        reviewDynamicFields = findViewById(R.id.reviewDynamicFields);
        tvYouSend = findViewById(R.id.tvYouSend);
        tvDeductedBalance = findViewById(R.id.tvDeductedBalance);

        // Hide the commission row
        View tvCommissionLabel = findViewById(R.id.tvCommissionLabel);
        View tvCommission = findViewById(R.id.tvCommission);
        // The null checks let a layout without these views still load.
        if (tvCommissionLabel != null) tvCommissionLabel.setVisibility(View.GONE);
        if (tvCommission != null) tvCommission.setVisibility(View.GONE);

        stepBar = findViewById(R.id.stepBar);
        stepFlipper = findViewById(R.id.stepFlipper);

        // Each keystroke reconverts the amount, so the equivalent line follows the text as it is
        // typed.
        if (etAmount != null) {
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateAmountCalculation();
                }
                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvBillers.setLayoutManager(new LinearLayoutManager(this));

        // Clicks go to onCategorySelected and onBillerSelected, which record the choice and also
        // advance the flow themselves.
        categoryAdapter = new CategoryAdapter(this, categoryList, category -> {
            onCategorySelected(category);
        });
        rvCategories.setAdapter(categoryAdapter);

        billerAdapter = new BillerAdapter(this, billerList, biller -> {
            onBillerSelected(biller);
        });
        rvBillers.setAdapter(billerAdapter);

        initStepData();
        initStepManager();

        fetchCategories();
    }

    /**
     * Picks the display currency in three tiers: the session currency, unless it is null, blank or
     * "USD" in any letter case; then the device currency; then "SAR". For example, a session value
     * of "usd" falls through to the device currency, and if that is blank too the result is "SAR".
     */
    private void loadUserCurrency() {
        userCurrency = sessionManager.getCurrency();
        if (userCurrency == null || userCurrency.trim().isEmpty() || "USD".equalsIgnoreCase(userCurrency)) {
            userCurrency = sessionManager.getDeviceCurrency();
        }
        if (userCurrency == null || userCurrency.trim().isEmpty()) {
            userCurrency = "SAR";
        }
    }

    /**
     * Builds one title and subtitle pair for each page of BILL_ROUTE, in the same order, for the
     * header views the step manager updates.
     */
    private void initStepData() {
        stepData = new ArrayList<>();
        stepData.add(new com.aynal.StepFlowManager.StepData("ক্যাটাগরি নির্বাচন", "অনুগ্রহ করে একটি বিল ক্যাটাগরি বেছে নিন"));
        stepData.add(new com.aynal.StepFlowManager.StepData("বিলার নির্বাচন", "আপনি যে বিলারকে পে করতে চান তা নির্বাচন করুন"));
        stepData.add(new com.aynal.StepFlowManager.StepData("তথ্য প্রদান", "\u09aa\u09cd\u09b0\u09af\u09bc\u09cb\u099c\u09a8\u09c0\u09af\u09bc \u0997\u09cd\u09b0\u09be\u09b9\u0995\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af \u09aa\u09cd\u09b0\u09a6\u09be\u09a8 \u0995\u09b0\u09c1\u09a8"));
        stepData.add(new com.aynal.StepFlowManager.StepData("পেমেন্ট নিশ্চিত করুন", "বিস্তারিত পর্যালোচনা করুন এবং নিশ্চিত করুন"));
    }

    /**
     * Wires the step manager to the flipper, step bar and header views. Its validation callback
     * defers to validateStep, and completing the last page calls handleBillPayment. The Next
     * button only asks the manager to advance, so all gating lives in validateStep.
     */
    private void initStepManager() {
        TextView tvStepTitle = findViewById(R.id.tvStepTitle);
        TextView tvStepSubtitle = findViewById(R.id.tvStepSubtitle);
        TextView tvStepCount = findViewById(R.id.tvStepCount);

        stepFlowManager = new com.aynal.StepFlowManager.Builder(stepFlipper, stepBar)
                .setTitleView(tvStepTitle)
                .setSubtitleView(tvStepSubtitle)
                .setStepCountView(tvStepCount)
                .setShowProgress(true)
                .setCallback(new com.aynal.StepFlowManager.Callback() {
                    @Override
                    public boolean onValidateStep(int visualStep) {
                        return validateStep(visualStep);
                    }

                    @Override
                    public void onFlowCompleted() {
                        handleBillPayment();
                    }
                })
                .build();

        btnNext.setOnClickListener(v -> stepFlowManager.next());

        // Starts on the first entry of BILL_ROUTE with the matching step texts.
        stepFlowManager.start(BILL_ROUTE, stepData, true);
    }

    /**
     * Returns whether the given page may be left. The category and biller pages only need a
     * choice. The input page checks every form field and then the amount, and on success also
     * saves the amount and fills the confirm page so it is ready before it shows. Any other page,
     * including the confirm page, passes.
     */
    private boolean validateStep(int visualStep) {
        if (visualStep == PAGE_CATEGORY) {
            if (selectedCategory == null) {
                Toast.makeText(this, "Please select a category", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        if (visualStep == PAGE_BILLER) {
            if (selectedBiller == null) {
                Toast.makeText(this, "Please select a biller", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        if (visualStep == PAGE_INPUT) {
            // Validate all dynamic inputs
            for (Map.Entry<String, EditText> entry : dynamicInputMap.entrySet()) {
                String text = entry.getValue().getText().toString().trim();
                if (text.isEmpty()) {
                    entry.getValue().setError("This field is required");
                    return false;
                }
            }

            String amountStr = etAmount.getText().toString().trim();
            if (amountStr.isEmpty()) {
                etAmount.setError("Enter amount");
                return false;
            }
            // Traced cases: "" gives "Enter amount", "abc" throws and gives "Enter valid amount",
            // "0" or "-5" give the greater-than-zero error, and "150" passes.
            try {
                double val = Double.parseDouble(amountStr);
                if (val <= 0) {
                    etAmount.setError("Amount must be greater than zero");
                    return false;
                }
            } catch (Exception ex) {
                etAmount.setError("Enter valid amount");
                return false;
            }

            // These side effects run only after every check has passed, so the confirm page is
            // filled from accepted input.
            selectedAmountStr = amountStr;
            bindReviewScreen();
            // Switches the Next button to the same text as the confirm page title.
            btnNext.setText("পেমেন্ট নিশ্চিত করুন");
            return true;
        }

        return true;
    }

    /**
     * On a reply whose success flag is true, the list is replaced in full, even by an empty array,
     * while a false flag leaves the old list. A JSON error inside the loop is only printed, and
     * the adapter is not notified.
     */
    private void fetchCategories() {
        helper.get("/api/categories", new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.optJSONArray("data");
                        categoryList.clear();
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                CategoryModel cat = new CategoryModel(
                                        obj.optInt("id"),
                                        obj.optString("key"),
                                        obj.optString("name"),
                                        obj.optString("logo")
                                );
                                categoryList.add(cat);
                            }
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String serviceName, int code, String response) {
                Toast.makeText(UtilityBillActivity.this, "Failed to load categories", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles the reply the same way fetchCategories does, and also shows a toast when a
     * successful reply leaves no billers. The category key is appended to the query string as it
     * is.
     */
    private void fetchBillers(String categoryKey) {
        helper.get("/api/billers?category=" + categoryKey, new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.optJSONArray("data");
                        billerList.clear();
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);

                                JSONObject schemaObj = obj.optJSONObject("formSchema");
                                JSONArray fields = null;
                                if (schemaObj != null) {
                                    fields = schemaObj.optJSONArray("fields");
                                }

                                BillerModel b = new BillerModel(
                                        obj.optInt("key"),
                                        obj.optString("name"),
                                        obj.optString("logo"),
                                        obj.optString("categoryKey"),
                                        fields
                                );
                                billerList.add(b);
                            }
                        }
                        billerAdapter.notifyDataSetChanged();
                        if (billerList.isEmpty()) {
                            Toast.makeText(UtilityBillActivity.this, "No billers found for this category", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String serviceName, int code, String response) {
                Toast.makeText(UtilityBillActivity.this, "Failed to load billers", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records and highlights the category, and clears any biller selection and list from an
     * earlier category before fetching the new one. The flow then advances at once, so the biller
     * page may show an empty list until the reply arrives. Category validation passes because
     * selectedCategory is set first.
     */
    private void onCategorySelected(CategoryModel category) {
        this.selectedCategory = category;
        categoryAdapter.setSelected(category);

        // A new category makes any earlier biller invalid, so the list is emptied until the fetch
        // returns.
        selectedBiller = null;
        billerList.clear();
        billerAdapter.notifyDataSetChanged();
        fetchBillers(category.getKey());

        stepFlowManager.next();
    }

    /**
     * Records the biller, shows its name and rebuilds the input page from its form schema, then
     * advances the flow. Clearing the container and both maps first means that picking the same or
     * another biller starts from an empty form instead of appending to the previous one.
     */
    private void onBillerSelected(BillerModel biller) {
        this.selectedBiller = biller;
        billerAdapter.setSelected(biller);

        if (tvBillerName != null) {
            tvBillerName.setText(biller.getName());
        }

        // Build the dynamic form fields programmatically
        dynamicFieldsContainer.removeAllViews();
        dynamicInputMap.clear();
        dynamicLabelMap.clear();

        JSONArray fields = biller.getFormFields();
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (f == null) continue;

                // The label falls back to the id and the type falls back to "text". Type names are
                // matched exactly, so a type such as "Number" gets the plain text keyboard.
                final String id = f.optString("id");
                final String label = f.optString("label", id);
                final String type = f.optString("type", "text");

                // A repeated id overwrites the earlier label here and the earlier EditText in the
                // input map below, while both views stay on screen; only the last one is validated
                // and sent.
                dynamicLabelMap.put(id, label);

                // Add TextView Label
                TextView tvLabel = new TextView(this);
                tvLabel.setText(label);
                tvLabel.setTextColor(ContextCompat.getColor(this, R.color.black));
                // Dimension resources are already in pixels, hence COMPLEX_UNIT_PX.
                tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._10ssp));
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                labelParams.topMargin = getResources().getDimensionPixelSize(SdpDimens._10sdp);
                tvLabel.setLayoutParams(labelParams);
                tvLabel.setTypeface(ResourcesCompat.getFont(this, R.font.uni_bangla_semibold));
                dynamicFieldsContainer.addView(tvLabel);

                // Add EditText Field
                EditText et = new EditText(this);
                et.setHint("Enter " + label);
                et.setTextColor(ContextCompat.getColor(this, R.color.black));
                et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._11ssp));
                int pad = getResources().getDimensionPixelSize(SdpDimens._10sdp);
                et.setPadding(pad, 0, pad, 0);
                et.setBackgroundResource(R.drawable.edittext_outlined_bg);

                if (type.equals("number") || type.equals("numeric")) {
                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (type.equals("phone") || type.equals("tel")) {
                    et.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (type.equals("date")) {
                    et.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                    // Making the field non-focusable keeps the keyboard closed, so the picker
                    // opened on click is the only way to fill it.
                    et.setFocusable(false);
                    et.setClickable(true);
                    et.setOnClickListener(v -> showDatePicker(et));
                } else if (type.equals("datetime")) {
                    et.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);
                    et.setFocusable(false);
                    et.setClickable(true);
                    et.setOnClickListener(v -> showDateTimePicker(et));
                } else if (type.equals("spinner") || type.equals("dropdown") || type.equals("select")) {
                    // Disable keyboard input, turn into an interactive select option picker
                    et.setInputType(InputType.TYPE_NULL);
                    et.setFocusable(false);
                    et.setClickable(true);

                    // Extract options array from form field json object
                    JSONArray optionsArray = f.optJSONArray("options");
                    List<String> optionsList = new ArrayList<>();
                    if (optionsArray != null) {
                        for (int k = 0; k < optionsArray.length(); k++) {
                            String opt = optionsArray.optString(k).trim();
                            if (!opt.isEmpty()) {
                                optionsList.add(opt);
                            }
                        }
                    }

                    // Add click listener to display the selection picker dialog
                    et.setOnClickListener(v -> showSpinnerDialog(et, label, optionsList));
                } else {
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(SdpDimens._40sdp)
                );
                etParams.topMargin = getResources().getDimensionPixelSize(SdpDimens._5sdp);
                et.setLayoutParams(etParams);
                et.setTypeface(ResourcesCompat.getFont(this, R.font.uni_bangla_regular));
                dynamicFieldsContainer.addView(et);

                // The EditText is kept by id so that validation, the confirm page and the
                // submission can read its text later.
                dynamicInputMap.put(id, et);
            }
        }

        // Advancing here relies on selectedBiller already being set, which the biller page
        // validation checks.
        stepFlowManager.next();
    }

    /**
     * Shows the options as a list dialog titled with the field label; picking one writes it into
     * the field. Copying to an array lets the clicked index map straight to its text.
     */
    private void showSpinnerDialog(EditText targetEditText, String title, List<String> options) {
        if (options == null || options.isEmpty()) {
            Toast.makeText(this, "No options available", Toast.LENGTH_SHORT).show();
            return;
        }

        final String[] optArray = options.toArray(new String[0]);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(optArray, (dialog, which) -> {
            targetEditText.setText(optArray[which]);
        });
        builder.show();
    }

    /**
     * Opens on today's date and writes the choice as yyyy-MM-dd. The picker's month is zero-based,
     * so month index 2 with day 7 becomes "-03-07".
     */
    private void showDatePicker(EditText targetEditText) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    targetEditText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Chains a date picker into a 24-hour time picker, both starting at the current moment, and
     * writes "yyyy-MM-dd HH:mm:00" with the seconds always zero. Dismissing the time picker
     * without a choice leaves the field unchanged.
     */
    private void showDateTimePicker(EditText targetEditText) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    TimePickerDialog timePickerDialog = new TimePickerDialog(UtilityBillActivity.this,
                            (timeView, hour, minute) -> {
                                targetEditText.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
                                        year, month + 1, day, hour, minute));
                            },
                            c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE),
                            true);
                    timePickerDialog.show();
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Treats the typed amount as BDT and divides it by the rate to get the charge in the user's
     * currency. With a rate of 32.5 and an entry of 650, deductedAmount becomes 20.0 and the line
     * reads "Equivalent: SAR 20.00" when the currency is SAR. Blank text, no rate yet or
     * unparsable text hide the line.
     */
    private void updateAmountCalculation() {
        String str = etAmount.getText().toString().trim();
        if (str.isEmpty() || userCurrencyToBdtRate <= 0) {
            tvEquivalentAmount.setVisibility(View.GONE);
            return;
        }
        try {
            double amtBdt = Double.parseDouble(str);
            deductedAmount = amtBdt / userCurrencyToBdtRate;
            tvEquivalentAmount.setText(String.format(Locale.US, "Equivalent: %s %.2f", userCurrency, deductedAmount));
            tvEquivalentAmount.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            tvEquivalentAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on loadUserCurrency having run first. It finds the first entry whose "base" equals
     * userCurrency ignoring case and takes its "BDT" rate, or 0 when that rate is absent. The
     * search stops at the first match even if that match has no rates object. The amount line is
     * then recomputed on the UI thread, so an amount typed before the rates arrived gets
     * converted. Errors are dropped and the rate stays 0.
     */
    private void fetchExchangeRates() {
        helper.get("currencyList", new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject pair = dataArray.getJSONObject(i);
                                if (userCurrency.equalsIgnoreCase(pair.optString("base", ""))) {
                                    JSONObject rates = pair.optJSONObject("rates");
                                    if (rates != null) {
                                        userCurrencyToBdtRate = rates.optDouble("BDT", 0.0);
                                    }
                                    break;
                                }
                            }
                            runOnUiThread(() -> updateAmountCalculation());
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onError(String serviceName, int code, String response) {
            }
        });
    }

    /**
     * Fills the confirm page from the current state: the biller logo and name, a divider and a
     * label and value row for each form field, then the BDT amount and the converted charge. It
     * runs when the input page passes validation, so it shows the values typed at that moment.
     * removeAllViews keeps repeated passes from stacking rows.
     */
    private void bindReviewScreen() {
        if (selectedBiller != null) {
            Glide.with(this)
                    .load(selectedBiller.getLogo())
                    .into(ivBankReview);
            tvBankNameReview.setText(selectedBiller.getName());
        }

        if (reviewDynamicFields != null) {
            reviewDynamicFields.removeAllViews();
            for (Map.Entry<String, EditText> entry : dynamicInputMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().getText().toString().trim();
                // Falls back to the field id when no label was recorded.
                String label = dynamicLabelMap.containsKey(key) ? dynamicLabelMap.get(key) : key;

                // 1. Row Dynamic Divider
                View topDivider = new View(this);
                // The height of 1 is in raw pixels, so the divider is one physical pixel tall on
                // every screen density.
                LinearLayout.LayoutParams topDivParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                );
                topDivParams.topMargin = getResources().getDimensionPixelSize(SdpDimens._5sdp);
                topDivParams.bottomMargin = getResources().getDimensionPixelSize(SdpDimens._5sdp);
                topDivider.setLayoutParams(topDivParams);
                topDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.red_divider));
                reviewDynamicFields.addView(topDivider);

                // 2. Relative Layout dynamic row
                RelativeLayout row = new RelativeLayout(this);
                row.setPadding(0, getResources().getDimensionPixelSize(SdpDimens._5sdp), 0, getResources().getDimensionPixelSize(SdpDimens._5sdp));

                // Label
                TextView tvLabel = new TextView(this);
                tvLabel.setText(label);
                tvLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
                tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._12ssp));
                tvLabel.setTypeface(ResourcesCompat.getFont(this, R.font.uni_bangla_semibold));
                RelativeLayout.LayoutParams lblParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                lblParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                lblParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tvLabel.setLayoutParams(lblParams);
                row.addView(tvLabel);

                // Value
                TextView tvValue = new TextView(this);
                tvValue.setText(value);
                tvValue.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen._13ssp));
                tvValue.setTypeface(ResourcesCompat.getFont(this, R.font.uni_bangla_bold));
                RelativeLayout.LayoutParams valParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                valParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                valParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tvValue.setLayoutParams(valParams);
                row.addView(tvValue);

                reviewDynamicFields.addView(row);
            }
        }

        // 3. Populate Payable and Deducted sections
        try {
            // deductedAmount is whatever updateAmountCalculation last stored. If selectedAmountStr
            // will not parse, both lines keep their old text.
            double amt = Double.parseDouble(selectedAmountStr);
            tvYouSend.setText(String.format(Locale.US, "BDT %.2f", amt));
            tvDeductedBalance.setText(String.format(Locale.US, "%s %.2f", userCurrency, deductedAmount));
        } catch (Exception ignored) {}
    }

    /**
     * Runs when the flow completes. It rechecks the biller and the amount, then chooses how to
     * confirm: the biometric prompt when the device supports it and a PIN is saved, otherwise the
     * PIN dialog. Every confirming path ends in submitBillPay with the same parsed amount.
     */
    private void handleBillPayment() {
        if (selectedBiller == null || selectedAmountStr.isEmpty()) return;

        double amount;
        try {
            amount = Double.parseDouble(selectedAmountStr);
        } catch (Exception ex) {
            return;
        }

        if (BiometricHelper.isBiometricAvailable(this) && !BiometricHelper.getSavedPin(this).isEmpty()) {
            triggerBiometricAuthentication(amount);
        } else {
            new GlobalPinDialog(this, pinCode -> submitBillPay(amount, pinCode)).show();
        }
    }

    private void triggerBiometricAuthentication(double amount) {
        // The callbacks run on the main executor, so they can touch views and open dialogs
        // directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // "Use PIN" opens the PIN dialog. Any other error only shows a toast, and no
                // payment is sent.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    new GlobalPinDialog(UtilityBillActivity.this, pinCode -> submitBillPay(amount, pinCode)).show();
                    return;
                }
                Toast.makeText(UtilityBillActivity.this, "Biometric error: " + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Use the stored PIN, or ask for it when none is stored
                String savedPin = BiometricHelper.getSavedPin(UtilityBillActivity.this);
                if (!savedPin.isEmpty()) {
                    submitBillPay(amount, savedPin);
                } else {
                    new GlobalPinDialog(UtilityBillActivity.this, pinCode -> submitBillPay(amount, pinCode)).show();
                }
            }
        });

        // Setting a negative button text is what produces the ERROR_NEGATIVE_BUTTON code handled
        // above.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Confirm Transaction")
                .setSubtitle("Use your fingerprint to confirm")
                .setNegativeButtonText("Use PIN")
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Posts the biller key, the category key (an empty string if there is none), the amount and
     * the PIN, plus every form field under "dynamic", keyed by field id. The button shows loading
     * from the start, and each outcome stops it: success, a failure reply, an error, or an
     * exception while building the JSON. On success the receipt dialog's close callback finishes
     * the activity.
     */
    private void submitBillPay(double amount, String accountPin) {
        btnNext.startLoading();
        try {
            JSONObject params = new JSONObject();
            params.put("biller_key", selectedBiller.getKey());
            params.put("type", selectedCategory != null ? selectedCategory.getKey() : "");
            params.put("amount", amount);
            params.put("password", accountPin);

            // Collect dynamic fields as JSON object
            JSONObject dynamicJson = new JSONObject();
            // Example: fields "account" and "month" filled with "123" and "05" become
            // {"account":"123","month":"05"}.
            for (Map.Entry<String, EditText> entry : dynamicInputMap.entrySet()) {
                dynamicJson.put(entry.getKey(), entry.getValue().getText().toString().trim());
            }
            params.put("dynamic", dynamicJson);

            helper.post("/api/pay-bill", params, new AppHelper.NetworkService() {
                @Override
                public void onSuccess(JSONObject response) {
                    btnNext.stopLoading();
                    if (response.optBoolean("success", false)) {
                        JSONObject data = response.optJSONObject("data");
                        String txId = data != null ? data.optString("transaction_id", "") : "";
                        // Falls back to fixed text when the server sends no message; the
                        // transaction id is empty when "data" is missing.
                        String serverMsg = response.optString("message", "Bill payment successful");

                        // Value of the first dynamic field, if any
                        String displayPhone = "N/A";
                        if (!dynamicInputMap.isEmpty()) {
                            displayPhone = dynamicInputMap.values().iterator().next().getText().toString().trim();
                        }

                        // Show Success Receipt Dialog
                        new SuccessDialog(
                                UtilityBillActivity.this,
                                txId,
                                selectedBiller.getLogo(),
                                selectedBiller.getName(),
                                displayPhone,
                                userCurrencyToBdtRate,
                                amount,
                                deductedAmount,
                                userCurrency,
                                serverMsg,
                                () -> finish()
                        ).show();
                    } else {
                        // A reply with success false only shows its message, and the flow stays on
                        // the confirm page.
                        String errMsg = response.optString("message", "Payment failed");
                        Toast.makeText(UtilityBillActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(String serviceName, int code, String errorResponse) {
                    btnNext.stopLoading();
                    String errMsg = "Payment failed";
                    if (errorResponse != null) {
                        try {
                            JSONObject obj = new JSONObject(errorResponse);
                            if (obj.has("errors")) {
                                JSONObject errs = obj.optJSONObject("errors");
                                if (errs != null && errs.length() > 0) {
                                    String firstKey = errs.keys().next();
                                    errMsg = errs.optString(firstKey, "Payment failed");
                                }
                            } else {
                                errMsg = obj.optString("message", "Payment failed");
                            }
                        } catch (Exception ignored) {}
                    }
                    Toast.makeText(UtilityBillActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            btnNext.stopLoading();
            Toast.makeText(UtilityBillActivity.this, "Data parsing error", Toast.LENGTH_SHORT).show();
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Category Adapter
    // ──────────────────────────────────────────────────────────────────────────
    public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        public interface OnItemClickListener {
            void onItemClick(CategoryModel category);
        }

        private final Context context;
        private final List<CategoryModel> list;
        private final OnItemClickListener listener;
        private CategoryModel selectedItem = null;

        public CategoryAdapter(Context context, List<CategoryModel> list, OnItemClickListener listener) {
            this.context = context;
            this.list = list;
            this.listener = listener;
        }

        /**
         * Redraws every row, because both the previously highlighted row and the new one change.
         */
        public void setSelected(CategoryModel selectedItem) {
            this.selectedItem = selectedItem;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_bill, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CategoryModel item = list.get(position);
            holder.tvCatName.setText(item.getName());

            Glide.with(context)
                    .load(item.getLogo())
                    .placeholder(R.drawable.ic_recharge)
                    .into(holder.ivCatLogo);

            // Stroke widths convert dp to pixels with the screen density: at density 2.0 the
            // selected card gets 4 px and the others 2 px, and the cast truncates, so at 1.5 they
            // get 3 and 1.
            if (selectedItem != null && selectedItem.getId() == item.getId()) {
                holder.cardCategory.setStrokeColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.cardCategory.setStrokeWidth((int) (2 * context.getResources().getDisplayMetrics().density));
            } else {
                holder.cardCategory.setStrokeColor(ContextCompat.getColor(context, R.color.divider_light));
                holder.cardCategory.setStrokeWidth((int) (1 * context.getResources().getDisplayMetrics().density));
            }

            // The listener is set again on each bind, so it always carries the item currently
            // shown in this recycled holder.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView cardCategory;
            ImageView ivCatLogo;
            TextView tvCatName;

            /**
             * Looks up the card, logo and name views once per holder, so binding does not search
             * the view tree again.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                cardCategory = itemView.findViewById(R.id.cardCategory);
                ivCatLogo = itemView.findViewById(R.id.ivCatLogo);
                tvCatName = itemView.findViewById(R.id.tvCatName);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Biller Adapter
    // ──────────────────────────────────────────────────────────────────────────
    public static class BillerAdapter extends RecyclerView.Adapter<BillerAdapter.ViewHolder> {
        public interface OnItemClickListener {
            void onItemClick(BillerModel biller);
        }

        private final Context context;
        private final List<BillerModel> list;
        private final OnItemClickListener listener;
        private BillerModel selectedItem = null;

        public BillerAdapter(Context context, List<BillerModel> list, OnItemClickListener listener) {
            this.context = context;
            this.list = list;
            this.listener = listener;
        }

        public void setSelected(BillerModel selectedItem) {
            this.selectedItem = selectedItem;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_biller_bill, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The list is the activity's billerList, which is emptied and refilled on each
            // category change, so positions are only valid until the next notify.
            BillerModel item = list.get(position);
            holder.tvBillerName.setText(item.getName());

            Glide.with(context)
                    .load(item.getLogo())
                    .placeholder(R.drawable.ic_recharge)
                    .into(holder.ivBillerLogo);

            if (selectedItem != null && selectedItem.getKey() == item.getKey()) {
                holder.cardBiller.setStrokeColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.cardBiller.setStrokeWidth((int) (2 * context.getResources().getDisplayMetrics().density));
            } else {
                holder.cardBiller.setStrokeColor(ContextCompat.getColor(context, R.color.divider_light));
                holder.cardBiller.setStrokeWidth((int) (1 * context.getResources().getDisplayMetrics().density));
            }

            holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView cardBiller;
            ImageView ivBillerLogo;
            TextView tvBillerName;

            public ViewHolder(View itemView) {
                super(itemView);
                cardBiller = itemView.findViewById(R.id.cardBiller);
                ivBillerLogo = itemView.findViewById(R.id.ivBillerLogo);
                tvBillerName = itemView.findViewById(R.id.tvBillerName);
            }
        }
    }
}
