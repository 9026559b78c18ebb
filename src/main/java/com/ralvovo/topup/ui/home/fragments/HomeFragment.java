/*
 * Home screen fragment that asks the server for the dashboard through AppHelper, with itself as
 * the callback. From the reply it fills the hero card (name, account number, masked balance,
 * country flag, currency) and the promotion slider. The fields set in onSuccess hold the last
 * known user values, and the balance toggle, the exchange-rate sheet and the static getters all
 * read them, so before the first reply they show the defaults. Tapping the hero card makes a
 * second request for currency rates and shows a bottom sheet, while the other tiles open
 * activities or switch MainActivity tabs. A main-looper Handler masks the balance again after it
 * is revealed, and onDestroyView cancels any pending mask task.
 */
package com.ralvovo.topup.ui.home.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aynal.ccp.CountryCodePicker;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvovo.topup.ui.about.AboutUsActivity;
import com.ralvovo.topup.ui.banking.BankingActivity;
import com.ralvovo.topup.ui.bill.UtilityBillActivity;
import com.ralvovo.topup.ui.customer_care.CustomerCareActivity;
import com.ralvovo.topup.ui.group_chat.GroupChatActivity;
import com.ralvovo.topup.ui.home.MainActivity;
import com.ralvovo.topup.ui.loan.LoanActivity;
import com.ralvovo.topup.ui.mobileBanking.MobileBankingActivity;
import com.ralvovo.topup.ui.mywallet.MyWalletActivity;
import com.ralvovo.topup.ui.offers.DriveOfferActivity;
import com.ralvovo.topup.ui.offers.SpecialOffersActivity;
import com.ralvovo.topup.ui.recharge.RechargeActivity;
import com.ralvovo.topup.ui.remittance.RemittanceRequestActivity;
import com.ralvovo.topup.ui.review.ReviewActivity;
import com.ralvovo.topup.ui.tutorial.TutorialListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralvovo.topup.R;
import unnamed.ApiSession;
import com.denzcoskun.imageslider.models.SlideModel;
import unnamed.GreetingHelper;
import unnamed.LocaleHelper;
import unnamed.AppHelper;

public class HomeFragment extends Fragment implements AppHelper.NetworkService {
    /**
     * Set from the dashboard's admin_id on each successful reply, and 0 until then or when the key
     * is absent; being static, it is shared by all instances and outlives the fragment.
     */
    public static int adminId = 0;
    private TextView tvGreeting, tvName, tvAccount, tvBalance, tvCurrencySymbol;
    private CountryCodePicker ccp;
    private ImageSlider imageSlider;
    private ArrayList<SlideModel> slideList;
    private AppHelper appHelper;
    private Context appCtx;
    private View heroCardLay;

    /**
     * Defaults shown until a dashboard reply replaces them; "-" also marks an unknown account
     * number, which onSuccess shows without grouping.
     */
    private String currentBalance = "0.00";
    private String userName = "-";
    private String userAccountNo = "-";
    private String userCurrencyCode = "BDT";
    private String userCountryIso = "BD";

    /**
     * True only while the real balance is on screen; the toggle flips it and the delayed mask task
     * sets it back to false.
     */
    private boolean isBalanceVisible = false;
    /**
     * Bound to the main looper, so the delayed mask task changes views on the UI thread.
     */
    private final Handler balanceHandler = new Handler(Looper.getMainLooper());
    /**
     * Last scheduled mask task, kept so a new tap or onDestroyView can cancel it.
     */
    private Runnable balanceRunnable;
    private ImageView blcToggleBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The application context outlives the fragment, so AppHelper and the ApiSession writes in
        // onSuccess do not hold on to the host activity.
        appCtx = requireContext().getApplicationContext();
        appHelper = new AppHelper(appCtx);

        imageSlider = view.findViewById(R.id.image_slider);
        tvGreeting = view.findViewById(R.id.tvGreeting);
        tvName = view.findViewById(R.id.tvName);
        ccp = view.findViewById(R.id.ccp);
        tvAccount = view.findViewById(R.id.tvAccount);
        tvCurrencySymbol = view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = view.findViewById(R.id.tvBalance);
        blcToggleBtn = view.findViewById(R.id.blcToggleBtn);
        heroCardLay = view.findViewById(R.id.heroCardLay);

        // GreetingHelper.getGreeting gets a fresh context here, so the greeting is built once per view
        // creation.
        String greeting = GreetingHelper.getGreeting(getContext());
        tvGreeting.setText(greeting);

        // Created before loadDashboard, so onSuccess always has a list to clear and refill.
        slideList = new ArrayList<>();

        // The reply arrives in this class's onSuccess or onError.
        loadDashboard();
        clickViews(view);
    }

    private void clickViews(View view) {

        // The hero card may be absent from the layout, so its listener is only set when the view
        // is found.
        if (heroCardLay != null) {
            heroCardLay.setOnClickListener(v -> {
                fetchExchangeRatesAndShowSheet();
            });
        }
        view.findViewById(R.id.walletLay).setOnClickListener(v -> startActivity(new Intent(getActivity(), MyWalletActivity.class)));
        view.findViewById(R.id.mBankingLay).setOnClickListener(v -> startActivity(new Intent(getActivity(), MobileBankingActivity.class)));
        view.findViewById(R.id.layBank).setOnClickListener(v -> startActivity(new Intent(getActivity(), BankingActivity.class)));
        view.findViewById(R.id.layRecharge).setOnClickListener(v -> startActivity(new Intent(getActivity(), RechargeActivity.class)));
        view.findViewById(R.id.laySpecialOffer).setOnClickListener(v -> startActivity(new Intent(getActivity(), SpecialOffersActivity.class)));
        view.findViewById(R.id.layDriveOffer).setOnClickListener(v -> startActivity(new Intent(getActivity(), DriveOfferActivity.class)));
        view.findViewById(R.id.layUtilityBill).setOnClickListener(v -> startActivity(new Intent(getActivity(), UtilityBillActivity.class)));
        view.findViewById(R.id.layLoan).setOnClickListener(v -> startActivity(new Intent(getActivity(), LoanActivity.class)));
        view.findViewById(R.id.layRemittance).setOnClickListener(v -> startActivity(new Intent(getActivity(), RemittanceRequestActivity.class)));
        view.findViewById(R.id.layCustomerCare).setOnClickListener(v -> startActivity(new Intent(getActivity(), CustomerCareActivity.class)));
        view.findViewById(R.id.layGroupChat).setOnClickListener(v -> startActivity(new Intent(getActivity(), GroupChatActivity.class)));
        view.findViewById(R.id.layTutorial).setOnClickListener(v -> startActivity(new Intent(getActivity(), TutorialListActivity.class)));
        view.findViewById(R.id.layReview).setOnClickListener(v -> startActivity(new Intent(getActivity(), ReviewActivity.class)));
        view.findViewById(R.id.layAbout).setOnClickListener(v -> startActivity(new Intent(getActivity(), AboutUsActivity.class)));
        view.findViewById(R.id.layHistory).setOnClickListener(v -> {
            // Tabs are switched only when the host is MainActivity; 3 here and 4 below are tab
            // positions passed to switchToTab.
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).switchToTab(3);
        });
        view.findViewById(R.id.layProfile).setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).switchToTab(4);
        });

        // Optional view as well, so it gets a listener only when present.
        View supportView = view.findViewById(R.id.supportLay);
        if (supportView != null) {
            supportView.setOnClickListener(v -> startActivity(new Intent(getActivity(), CustomerCareActivity.class)));
        }

        blcToggleBtn.setOnClickListener(v -> {
            // Each tap first cancels a pending mask task, so after a quick hide and show an old
            // timer cannot hide the new reveal early.
            if (balanceRunnable != null) {
                balanceHandler.removeCallbacks(balanceRunnable);
            }
            isBalanceVisible = !isBalanceVisible;

            if (isBalanceVisible) {
                tvBalance.setText(currentBalance);
                blcToggleBtn.setImageResource(R.drawable.ic_eye);

                // Mask the balance again after a short delay
                balanceRunnable = () -> {
                    isBalanceVisible = false;
                    tvBalance.setText(getMaskedBalance(currentBalance));
                    blcToggleBtn.setImageResource(R.drawable.ic_eye_off);
                };
                // A reveal at 0 ms is masked again at 3500 ms unless another tap cancels it first.
                balanceHandler.postDelayed(balanceRunnable, 3500);

            } else {
                tvBalance.setText(getMaskedBalance(currentBalance));
                blcToggleBtn.setImageResource(R.drawable.ic_eye_off);
            }
        });

    }

    /**
     * Fetches currencyList on each tap, takes the BDT rate from the first entry whose base matches
     * the user's currency (ignoring case), and shows a bottom sheet with the balance and its BDT
     * equivalent. If no entry matches, the rate stays 0.0 and the equivalent shows as BDT 0.00.
     * Nothing is shown when success is false, and parsing errors are only logged.
     */
    private void fetchExchangeRatesAndShowSheet() {
        appHelper.get("currencyList", new AppHelper.NetworkService() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONArray dataArray = response.getJSONArray("data");
                        double exchangeRate = 0.0;

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            if (obj.getString("base").equalsIgnoreCase(userCurrencyCode)) {
                                JSONObject rates = obj.getJSONObject("rates");
                                exchangeRate = rates.optDouble("BDT", 0.0);
                                break;
                            }
                        }

                        // Grouping commas are removed before parsing: "1,234.50" becomes 1234.5,
                        // and with a rate of 117.5 the equivalent is 145053.75.
                        String cleanBalance = currentBalance.replace(",", "");
                        // A balance that is not numeric throws NumberFormatException here; the
                        // catch below logs it and no sheet is shown.
                        double balanceValue = Double.parseDouble(cleanBalance);
                        double convertedBDT = balanceValue * exchangeRate;

                        BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
                        View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wallet_details, null);
                        bottomSheet.setContentView(sheetView);

                        TextView sName = sheetView.findViewById(R.id.tvSheetName);
                        TextView sAcc = sheetView.findViewById(R.id.tvSheetAccount);
                        TextView sBal = sheetView.findViewById(R.id.tvSheetBalance);
                        TextView sBdt = sheetView.findViewById(R.id.tvBdtEquivalent);
                        TextView sRate = sheetView.findViewById(R.id.tvCompanyRate);
                        CountryCodePicker sCcp = sheetView.findViewById(R.id.ccp);

                        // The title label is taken as the first child of the BDT text's parent, so
                        // this depends on the dialog_wallet_details layout keeping that order.
                        View parentLayout = (View) sBdt.getParent();
                        TextView titleText = (TextView) ((ViewGroup) parentLayout).getChildAt(0);

                        String currentLang = LocaleHelper.getLanguage(getContext());

                        // Only "bn" selects the alternate texts; any other language value falls
                        // back to the English ones.
                        if ("bn".equals(currentLang)) {
                            titleText.setText("\u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6\u09c7\u09b0 \u099f\u09be\u0995\u09be\u09b0 \u09b8\u09ae\u09a4\u09c1\u09b2\u09cd\u09af");
                            sRate.setText(String.format("\u098f\u0995\u09cd\u09b8\u09c7\u099a\u09c7\u099e\u09cd\u099c \u09b0\u09c7\u099f: %s \u09e7.\u09e6\u09e6 = BDT %.2f", userCurrencyCode, exchangeRate));
                        } else {
                            titleText.setText("Equivalent in BDT");
                            sRate.setText(String.format("Using company rate: %s 1.00 = BDT %.2f", userCurrencyCode, exchangeRate));
                        }


                        sName.setText(getUserName(HomeFragment.this));
                        // Inserts a space after every four characters that still have more after
                        // them: "123456789" becomes "1234 5678 9".
                        String formattedAcc = getUserAccountNo(HomeFragment.this).replaceAll("(.{4})(?=.)", "$1 ");
                        sAcc.setText(formattedAcc);
                        // %,.2f groups thousands and rounds to two places, so a balance of 1234.5
                        // shows as 1,234.50 after the currency code.
                        sBal.setText(String.format("%s %,.2f", userCurrencyCode, balanceValue));
                        sBdt.setText(String.format("BDT %,.2f", convertedBDT));

                        if (sCcp != null) sCcp.setCountryForNameCode(getUserCountryIso(HomeFragment.this));

                        bottomSheet.show();
                    }
                } catch (Exception e) {
                    Log.e("@@@WalletSheetError", "Error parsing conversion", e);
                }
            }

            @Override
            public void onError(String message, int statusCode, String errorBody) {
                // The answer can come after the user has left the screen, when there is no context
                // for the toast.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "\u0995\u09be\u09b0\u09c7\u09a8\u09cd\u09b8\u09bf \u098f\u0995\u09cd\u09b8\u099a\u09c7\u099e\u09cd\u099c \u09b0\u09c7\u099f \u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Masks the balance with one bullet per character, so "1,234.50" (8 characters) becomes eight
     * bullets; null, empty and "0.00" all give a fixed four bullets.
     */
    private String getMaskedBalance(String balance) {
        if (balance == null || balance.isEmpty() || balance.equals("0.00")) return "••••";
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < balance.length(); i++) {
            masked.append("•");
        }
        return masked.toString();
    }

    private void loadDashboard() {
        appHelper.get("getDashboard", this);
    }

    /**
     * Handles the getDashboard reply. When success is true and info is present, it stores the user
     * fields, updates the balance, country and account views, saves the user id and currency
     * through ApiSession, and then rebuilds the slider from promotions. Any other reply changes
     * nothing, and an exception is logged and skips the steps after it.
     */
    @Override
    public void onSuccess(JSONObject response) {
        Log.e("@@@DashboardResponse", response.toString());
        try {
            boolean success = response.optBoolean("success", false);
            if (success) {
                JSONObject info = response.optJSONObject("info");
                if (info != null) {

                    userName = info.optString("name", "-");
                    userAccountNo = info.optString("username", "-");
                    currentBalance = info.optString("balance", "0.00");

                    // admin_id and id fall back to 0 when absent, and the id is saved again on
                    // every successful reply.
                    adminId = info.optInt("admin_id", 0);
                    new ApiSession(appCtx).saveUserId(info.optInt("id", 0));

                    // The current visibility is kept, so a reply that arrives during a reveal
                    // shows the new balance unmasked.
                    if (isBalanceVisible) tvBalance.setText(currentBalance);
                    else tvBalance.setText(getMaskedBalance(currentBalance));

                    JSONArray countryArray = info.optJSONArray("country");

                    // Only the first country entry is used; a missing or empty array keeps the
                    // earlier ISO and currency (BD and BDT by default).
                    if (countryArray != null && countryArray.length() > 0) {
                        try {
                            JSONObject cObj = countryArray.getJSONObject(0);

                            userCountryIso = cObj.optString("code", "BD");
                            userCurrencyCode = cObj.optString("currency_code", "BDT");

                            if (ccp != null) ccp.setCountryForNameCode(userCountryIso);

                            tvCurrencySymbol.setText(userCurrencyCode);

                            new ApiSession(appCtx).saveCurrency(userCurrencyCode);

                        } catch (JSONException e) {
                            // The error is caught here so that a bad country entry still lets the
                            // account, name and slider update.
                            Log.e("@@@HomeFragment", "Country parsing error", e);
                        }
                    }


                    // Show the account number in groups of four digits
                    String displayAccountNo = userAccountNo;
                    if (!userAccountNo.equals("-")) {
                        displayAccountNo = userAccountNo.replaceAll("(.{4})(?=.)", "$1 ");
                    }
                    tvAccount.setText(displayAccountNo);

                    tvName.setText(userName);

                    // Cleared first, so repeated replies replace slides instead of appending them;
                    // the slider is only reset when promotions is present, so without it the
                    // earlier images stay on screen.
                    slideList.clear();
                    JSONArray promotions = response.optJSONArray("promotions");
                    if (promotions != null) {
                        for (int i = 0; i < promotions.length(); i++) {
                            JSONObject json = promotions.getJSONObject(i);
                            // A promotion without a banner throws JSONException, which skips the
                            // rest of the list and leaves the slider unchanged.
                            slideList.add(new SlideModel(json.getString("banner"), null, ScaleTypes.FIT));
                        }
                        imageSlider.setImageList(slideList, ScaleTypes.FIT);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("@@@DashboardError", "Parsing error", e);
        }
    }


    /**
     * The static accessors below read this instance's last stored values and return the defaults
     * until onSuccess has run.
     */
    public static String getCurrentBalance(HomeFragment homeFragment) {
        return homeFragment.currentBalance;
    }

    public static String getUserName(HomeFragment homeFragment) {
        return homeFragment.userName;
    }

    public static String getUserAccountNo(HomeFragment homeFragment) {
        return homeFragment.userAccountNo;
    }

    public static String getUserCurrencyCode(HomeFragment homeFragment) {
        return homeFragment.userCurrencyCode;
    }

    public static String getUserCountryIso(HomeFragment homeFragment) {
        return homeFragment.userCountryIso;
    }

    /**
     * Dashboard failures are only logged; the views keep their defaults or earlier values.
     */
    @Override
    public void onError(String message, int statusCode, String errorBody) {
        Log.e("@@@DashboardError", "Error: " + message + ", Status Code: " + statusCode + ", Error Body: " + errorBody);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending mask task so it does not run after the view is gone.
        if (balanceRunnable != null) {
            balanceHandler.removeCallbacks(balanceRunnable);
        }
    }
}
