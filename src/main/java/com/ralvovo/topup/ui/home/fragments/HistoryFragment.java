/*
 * Shows the signed-in user's transaction history as a filterable list, with a detail sheet for
 * each row and actions to download or share a PDF receipt. When the view is created,
 * fetchLiveTransactions loads the history from the API into masterList, keeping only the supported
 * type tags and rewriting each row's category, target text and debit/credit type. The chip
 * listener and filterData rebuild filteredList from masterList, and that list backs the adapter.
 * Tapping a row opens showTransactionBottomSheet. Its buttons call downloadReceiptPdf, which hands
 * the request to DownloadManager, or shareReceiptPdf, which fetches the file on a worker thread
 * and opens the share sheet.
 */
package com.ralvovo.topup.ui.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.mywallet.adapters.RecentActivityAdapter;
import com.ralvovo.topup.ui.mywallet.model.RecentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.ApiSession;
import unnamed.ColorResolver;

/**
 * The adapter, masterList and filteredList are only used from the main thread. The one background
 * thread, in shareReceiptPdf, touches none of them.
 */
public class HistoryFragment extends Fragment {
    private RecyclerView itemRecycler;
    private TextView noDataTv;
    private ProgressBar progressBar;

    /**
     * Holds every mapped row from the last successful load, whatever chip is selected. It is the
     * only source that filterData and the "no chip checked" path copy from.
     */
    private final List<RecentTransaction> masterList = new ArrayList<>();
    /**
     * The adapter is built with this same list object. Every update clears and refills it in
     * place, then calls notifyDataSetChanged, instead of giving the adapter a new list.
     */
    private final List<RecentTransaction> filteredList = new ArrayList<>();

    /**
     * Shows the list or the no-data text based on filteredList, not masterList. A chip that
     * matches nothing therefore shows the no-data text even when rows were loaded. Call it after
     * each change to filteredList, because fetchLiveTransactions hides both views while loading.
     */
    private void checkEmptyState() {
        if (filteredList.isEmpty()) {
            itemRecycler.setVisibility(View.GONE);
            noDataTv.setVisibility(View.VISIBLE);
        } else {
            itemRecycler.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onViewCreated, so it is null before the view exists. Every path that calls
     * notifyDataSetChanged runs only after that point.
     */
    private RecentActivityAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Returns the inflated layout only. Views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view lookups below assume the history layout has these ids. findViewById returns
        // null for a missing id, and the calls that follow would then throw.
        super.onViewCreated(view, savedInstanceState);

        itemRecycler = view.findViewById(R.id.itemRecycler);
        noDataTv = view.findViewById(R.id.noDataTv);
        progressBar = view.findViewById(R.id.progressBar);

        itemRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Fields outlive the view when the fragment is kept on the back stack. The shown list is
        // emptied before a new adapter is bound to it, so stale rows are not drawn before the
        // reload finishes.
        filteredList.clear();
        // A row tap opens the details sheet for that transaction object.
        adapter = new RecentActivityAdapter(requireContext(), filteredList, transaction -> {
            showTransactionBottomSheet(transaction);
        });
        itemRecycler.setAdapter(adapter);

        ChipGroup chipGroup = view.findViewById(R.id.chipGroupFilters);
        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // An empty selection means no chip is checked, so the full masterList is shown. It
            // takes the same path as the "all" chip without calling filterData.
            if (checkedIds.isEmpty()) {
                filteredList.clear();
                filteredList.addAll(masterList);
                adapter.notifyDataSetChanged();
                checkEmptyState();
            } else {
                // Only the first checked id is used. The group is treated as single-selection, and
                // any extra ids are ignored.
                int checkedId = checkedIds.get(0);
                filterData(checkedId);
            }
        });

        // Load the transactions from the API as soon as the view is created
        fetchLiveTransactions();
    }

    /**
     * The progress bar is null-checked and the other two views are not, so the layout must always
     * supply the list and the no-data text.
     */
    private void fetchLiveTransactions() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        noDataTv.setVisibility(View.GONE);
        itemRecycler.setVisibility(View.GONE);

        // The request runs through the helper's callback. onSuccess and onError both return early
        // when the fragment is no longer added, because requireContext and getString would throw
        // on a detached fragment.
        AppHelper apiClient = new AppHelper(requireContext());
        apiClient.get("/api/history", new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded())
                    return;
                Log.e("@@@History", response.toString());
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                // Cleared before parsing so a reload replaces rows instead of appending. If
                // parsing throws partway, the rows mapped so far are still shown.
                masterList.clear();
                try {
                    // The list is looked up under several keys in turn: "data", then
                    // "transactions", then "history". "list" is tried only if the response also
                    // has a true "success" flag. If none is found, the result is an empty history.
                    JSONArray dataArray = response.optJSONArray("data");
                    if (dataArray == null)
                        dataArray = response.optJSONArray("transactions");
                    if (dataArray == null)
                        dataArray = response.optJSONArray("history");
                    if (dataArray == null && response.has("success") && response.optBoolean("success")) {
                        dataArray = response.optJSONArray("list");
                    }

                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Entries that are not JSON objects, such as nulls or plain values,
                            // are skipped without stopping the loop.
                            JSONObject obj = dataArray.optJSONObject(i);
                            if (obj == null)
                                continue;

                            // Lowercased with Locale.ROOT, so the tag comparisons below do not
                            // depend on the device language.
                            String typeTag = obj.optString("type_tag", "").toLowerCase(java.util.Locale.ROOT);
                            String backendType = obj.optString("type", "debit");
                            String category = obj.optString("category", "");
                            String targetInfo = obj.optString("account_number", "-");
                            String providerName = obj.optString("provider_name", "-");
                            String refId = obj.optString("id", "-");
                            String dateTime = obj.optString("created_at", "-");

                            // Each amount falls back to a second key when the first is missing or
                            // not numeric. For example, with no "payment_amount" and "amount_sar":
                            // 10, amountSar becomes 10.0. With neither key, it is 0.0.
                            double amountSar = obj.optDouble("payment_amount", obj.optDouble("amount_sar", 0.0));
                            double amountBdt = obj.optDouble("amount", obj.optDouble("amount_bdt", 0.0));
                            double serviceFee = obj.optDouble("commission_fee", 0.0);
                            String status = obj.optString("status", "Pending");
                            String feeDisplayType = obj.optString("fee_display_type", "");
                            // The currency is the first key found among five in a fixed order,
                            // defaulting to "SAR". Every nested optString is evaluated, but only
                            // the outermost present value is used.
                            String currency = obj.optString("payment_currency",
                                    obj.optString("source_currency_code",
                                            obj.optString("currency",
                                                    obj.optString("currency_code", obj.optString("to_currency", "SAR")))));

                            // Only show the supported transaction types
                            if (!"remittance".equalsIgnoreCase(typeTag) && !"bank_transfer".equalsIgnoreCase(typeTag)
                                    && !"mobile_banking".equalsIgnoreCase(typeTag)
                                    && !"add_balance".equalsIgnoreCase(typeTag)
                                    && !"recharge".equalsIgnoreCase(typeTag)
                                    && !"drive_offer".equalsIgnoreCase(typeTag)
                                    && !"pay_bill".equalsIgnoreCase(typeTag)) {
                                // Rows whose tag is not one of the seven handled types are dropped
                                // entirely. They never enter masterList, so no chip can show them.
                                continue;
                            }

                            // Each accepted tag replaces the server category with a localized
                            // title and sets the type. add_balance becomes credit and every other
                            // tag becomes debit, so the server's "type" value never survives for
                            // kept rows.
                            if ("remittance".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.remittance_hisotry);
                                targetInfo = getString(R.string.account_number_prefix) + " " + targetInfo;
                                backendType = "debit";
                            } else if ("bank_transfer".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.bank_transfer_history);
                                // For example, a provider "X" and account "123" give "X", then the
                                // suffix string, then "123", with single spaces between them.
                                targetInfo = providerName + " "
                                        + getString(R.string.bank_account_suffix) + " " + targetInfo;
                                backendType = "debit";
                            } else if ("mobile_banking".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.mobile_banking_history);
                                targetInfo = providerName + ": " + targetInfo;
                                backendType = "debit";
                            } else if ("add_balance".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.add_balance_history);
                                backendType = "credit";
                                // Prepend a descriptive prefix so the source is instantly visible
                                targetInfo = getString(R.string.deposit_source_prefix) + " " + providerName;
                            } else if ("recharge".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.mobile_recharge_history);
                                targetInfo = getString(R.string.recharge_number_prefix) + " " + targetInfo;
                                backendType = "debit";
                            } else if ("drive_offer".equalsIgnoreCase(typeTag)) {
                                category = getString(R.string.drive_offer_history);
                                targetInfo = getString(R.string.drive_offer_target_prefix) + " " + targetInfo;
                                backendType = "debit";
                            } else if ("pay_bill".equalsIgnoreCase(typeTag)) {
                                // pay_bill keeps the raw account_number as its target text, with
                                // no prefix added.
                                category = getString(R.string.pay_bill_title);
                                backendType = "debit";
                            }

                            // Derive a missing BDT amount and fee from the paid amount
                            if ("debit".equalsIgnoreCase(backendType)) {
                                // Applies to debit rows only, and only fills values that are zero
                                // or negative. With amountSar 10.0 and no amount, amountBdt
                                // becomes 32.5 × 10 = 325.0. With no commission it becomes 10 ×
                                // 0.025 = 0.25. Credit rows keep whatever the response gave, which
                                // may be 0.0.
                                amountBdt = amountBdt <= 0.0 ? 32.5 * amountSar : amountBdt;
                                if (serviceFee <= 0.0) {
                                    serviceFee = amountSar * 0.025;
                                }
                            }

                            RecentTransaction tx = new RecentTransaction(backendType, category, targetInfo, dateTime,
                                    status, amountSar, amountBdt, serviceFee, providerName, refId, currency);
                            // The type tag is what filterData, the details sheet and the receipt
                            // URL use to recognise the row's kind, so it must be set on every
                            // mapped row.
                            tx.setTypeTag(typeTag);
                            tx.setFeeDisplayType(feeDisplayType);
                            masterList.add(tx);
                        }
                    }
                } catch (Exception e) {
                    // A mapping failure is only reported with a toast. The block below still runs,
                    // so the UI shows whatever was mapped before the exception.
                    Toast.makeText(requireContext(), "Error mapping transactions: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Populate UI
                filteredList.clear();
                filteredList.addAll(masterList);
                adapter.notifyDataSetChanged();
                checkEmptyState();
            }

            @Override
            public void onError(String message, int statusCode, String body) {
                // Runs after the progress bar is gone. masterList and filteredList keep their
                // previous contents, so checkEmptyState restores either the old rows or, on the
                // first load, the no-data text.
                if (!isAdded())
                    return;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                Log.e("@@@History", message + " error: " + body);
                Toast.makeText(requireContext(), "Failed to load live transactions: " + message, Toast.LENGTH_LONG).show();
                checkEmptyState();
            }
        });
    }

    /**
     * Rebuilds filteredList from masterList for the given chip id. A row matches when its tag
     * equals the chip's type or its category contains a fixed text for that type. An unknown id
     * shows every row, the same as the "all" chip.
     */
    private void filterData(int checkedId) {
        filteredList.clear();
        if (checkedId == R.id.chipAll) {
            filteredList.addAll(masterList);
        } else if (checkedId == R.id.chipAddMoney) {
            // Filter: add_balance transactions
            for (RecentTransaction tx : masterList) {
                // The category check is a plain case-sensitive substring match on a fixed literal,
                // alongside the case-insensitive tag comparison.
                if ("add_balance".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains("অ্যাড বালেন্স")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipMobileBanking) {
            // Filter: mobile_banking transactions
            for (RecentTransaction tx : masterList) {
                if ("mobile_banking".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains("মোবাইল ব্যাংকিং")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipRecharge) {
            // Filter: recharge transactions
            for (RecentTransaction tx : masterList) {
                if ("recharge".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains("রিচার্জ")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipBankTransfer) {
            // Filter: bank_transfer transactions
            for (RecentTransaction tx : masterList) {
                if ("bank_transfer".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains("ব্যাংক ট্রান্সফার")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipRemittance) {
            // Filter: remittance transactions
            for (RecentTransaction tx : masterList) {
                if ("remittance".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains("রেমিটেন্স")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipDriveOffer) {
            // Filter: drive_offer transactions
            for (RecentTransaction tx : masterList) {
                if ("drive_offer".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains(getString(R.string.filter_drive_offer))
                        || tx.getCategory().contains("ড্রাইভ অফার")) {
                    filteredList.add(tx);
                }
            }
        } else if (checkedId == R.id.chipPayBill) {
            // Filter: pay_bill transactions
            for (RecentTransaction tx : masterList) {
                if ("pay_bill".equalsIgnoreCase(tx.getTypeTag())
                        || tx.getCategory().contains(getString(R.string.pay_bill_title))
                        || tx.getCategory().contains("পে বিল")) {
                    filteredList.add(tx);
                }
            }
        } else {
            filteredList.addAll(masterList);
        }
        // Runs for every branch, including the fallback, so the list and the empty-state view
        // always agree with the new filteredList.
        adapter.notifyDataSetChanged();
        checkEmptyState();
    }

    /**
     * Downloads the PDF receipt from
     * GET /api/v1/transactions/{id}/receipt?type=xxx&code-key=pkg&version=3.0.0
     * and saves it to the public Downloads directory using DownloadManager.
     */
    private void downloadReceiptPdf(RecentTransaction tx) {
        // Any exception from building the request or enqueuing it is turned into a failure toast.
        // Nothing is rethrown.
        try {
            ApiSession session = new ApiSession(requireContext());
            String apiBase = session.getBaseUrl();
            String token = session.getAuthToken();
            String typeTag = tx.getTypeTag();
            // An empty or missing tag falls back to "add_balance" as the receipt type, so the
            // query always carries a type value.
            if (typeTag == null || typeTag.isEmpty()) {
                typeTag = "add_balance";
            }
            // Build PDF URL
            String pdfUrl = apiBase + "/api/v1/transactions/" + tx.getTxnReferenceId()
                    + "/receipt?type=" + typeTag
                    + "&code-key=" + requireContext().getPackageName()
                    + "&version=3.0.0";

            // DownloadManager fetches the file itself. The app's own HTTP client and session are
            // not involved, which is why the token and the fixed headers are attached to this
            // request below.
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(pdfUrl));
            request.setDescription(getString(R.string.pdf_downloading));
            request.setTitle("Receipt_" + tx.getTxnReferenceId() + ".pdf");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is named after the reference id. Downloading the same transaction twice
            // therefore targets the same file name in the public Downloads folder.
            request.setDestinationInExternalPublicDir(
                    android.os.Environment.DIRECTORY_DOWNLOADS,
                    "Receipt_" + tx.getTxnReferenceId() + ".pdf");

            // Auth headers required by the API
            if (token != null && !token.isEmpty()) {
                // The Authorization header is added only when a non-empty token is stored. The two
                // fixed headers below are sent on every request.
                request.addRequestHeader("Authorization", "Bearer " + token);
            }
            request.addRequestHeader("code-key", requireContext().getPackageName());
            request.addRequestHeader("version", "3.0.0");

            android.app.DownloadManager dm = (android.app.DownloadManager) requireContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // If no DownloadManager service is available, the same URL is opened with ACTION_VIEW
            // instead. That request carries no auth headers, only the query parameters in the URL.
            if (dm != null) {
                dm.enqueue(request);
                Toast.makeText(requireContext(), getString(R.string.pdf_download_started),
                        Toast.LENGTH_LONG).show();
            } else {
                // Open URL in browser as fallback
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                startActivity(browserIntent);
            }
        } catch (Exception e) {
            Toast.makeText(requireContext(), getString(R.string.pdf_download_failed) + " " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the PDF receipt from the API into the app's internal cache,
     * then triggers the Android share sheet with that local file URI.
     */
    private void shareReceiptPdf(RecentTransaction tx) {
        // Without a reference id the receipt URL cannot be built, so the call returns silently
        // after no toast.
        String referenceId = tx.getTxnReferenceId();
        if (referenceId == null)
            return;

        Toast.makeText(requireContext(), getString(R.string.pdf_preparing), Toast.LENGTH_SHORT).show();
        // The network read and file write run on a new plain thread because Android forbids
        // network I/O on the main thread. Each UI step is posted back with runOnUiThread.
        new Thread(() -> {
            try {
                // requireContext is called from the worker thread. If the fragment detaches
                // meanwhile, it throws IllegalStateException, which lands in the catch block, and
                // the isAdded check there suppresses the toast.
                ApiSession session = new ApiSession(requireContext());
                String apiBase = session.getBaseUrl();
                String token = session.getAuthToken();

                String typeTag = tx.getTypeTag();
                if (typeTag == null || typeTag.isEmpty())
                    typeTag = "add_balance";

                String pdfUrl = apiBase + "/api/v1/transactions/" + referenceId
                        + "/receipt?type=" + typeTag
                        + "&code-key=" + requireContext().getPackageName()
                        + "&version=3.0.0";

                // Download file to cache
                java.net.URL url = new java.net.URL(pdfUrl);
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                if (token != null && !token.isEmpty()) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                connection.setRequestProperty("code-key", requireContext().getPackageName());
                connection.setRequestProperty("version", "3.0.0");
                // Connect and read each wait at most 15 000 ms. A timeout surfaces as an exception
                // and ends in the error toast.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Only status 200 counts as success. Every other code, including other 2xx codes,
                // is shown as a server error with the numeric code appended.
                if (responseCode == 200) {
                    java.io.InputStream input = connection.getInputStream();
                    java.io.File cacheDir = requireContext().getCacheDir();
                    // The file goes in the app's cache directory. FileOutputStream truncates an
                    // existing file, so sharing the same receipt again overwrites it.
                    java.io.File file = new java.io.File(cacheDir, "Receipt_" + referenceId + ".pdf");
                    java.io.FileOutputStream output = new java.io.FileOutputStream(file);
                    // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    // The authority must match a FileProvider declared for the app, and the cache
                    // path must be one it exposes. Otherwise getUriForFile throws
                    // IllegalArgumentException, which lands in the catch block.
                    Uri contentUri = androidx.core.content.FileProvider.getUriForFile(
                            requireContext(), "com.ralvovo.topup.fileprovider", file);

                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("application/pdf");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            // Grants the receiving app temporary read access to the content URI.
                            // Without it, the target app could not open the cached file.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_review)));
                        });
                    }
                } else {
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(() -> Toast.makeText(requireContext(),
                                getString(R.string.err_download_receipt_server) + " " + responseCode,
                                Toast.LENGTH_LONG).show());
                    }
                }
            } catch (Exception e) {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(requireContext(),
                            getString(R.string.err_sharing_receipt) + " " + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }

    private void showTransactionBottomSheet(RecentTransaction tx) {
        // The content view is inflated with a null parent, so layout parameters come from the
        // dialog rather than from a container.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme);
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_transaction_details, null);
        bottomSheetDialog.setContentView(dialogView);

        // Initialize views
        TextView tvType = dialogView.findViewById(R.id.tvSheetType);
        TextView tvRefId = dialogView.findViewById(R.id.tvSheetRefId);
        TextView tvStatus = dialogView.findViewById(R.id.tvSheetStatus);
        TextView tvDate = dialogView.findViewById(R.id.tvSheetDate);
        TextView tvProvider = dialogView.findViewById(R.id.tvSheetProvider);
        TextView tvTarget = dialogView.findViewById(R.id.tvSheetTarget);
        TextView tvAmount = dialogView.findViewById(R.id.tvSheetAmount);
        TextView tvFee = dialogView.findViewById(R.id.tvSheetFee);
        TextView tvFeeLabel = dialogView.findViewById(R.id.tvSheetFeeLabel);
        TextView tvConversion = dialogView.findViewById(R.id.tvSheetConversion);
        TextView tvTargetLabel = dialogView.findViewById(R.id.tvSheetTargetLabel);

        RelativeLayout rlFee = dialogView.findViewById(R.id.rlSheetFee);
        RelativeLayout rlConversion = dialogView.findViewById(R.id.rlSheetConversion);
        RelativeLayout rlTarget = dialogView.findViewById(R.id.rlSheetTarget);
        LinearLayout llPdfActions = dialogView.findViewById(R.id.llPdfActions);
        MaterialButton btnDownloadPdf = dialogView.findViewById(R.id.btnDownloadPdf);
        MaterialButton btnSharePdf = dialogView.findViewById(R.id.btnSharePdf);

        // Set data
        tvType.setText(tx.getCategory());
        tvRefId.setText(tx.getTxnReferenceId());
        // Localize status logic
        String statusLower = tx.getStatus().toLowerCase(java.util.Locale.ROOT);
        boolean isSuccessState = statusLower.contains("success") || statusLower.contains("completed")
                || statusLower.contains("paid") || statusLower.contains("delivered")
                || statusLower.contains("approved") || statusLower.contains("accepted");

        if (isSuccessState) {
            tvStatus.setText(getString(R.string.status_success));
            tvStatus.setTextColor(ColorResolver.getColor(requireContext(), R.color.completed_green_text));
        } else if (statusLower.contains("rejected") || statusLower.contains("cancelled")
                || statusLower.contains("failed")) {
            tvStatus.setText(getString(R.string.status_cancelled));
            tvStatus.setTextColor(ColorResolver.getColor(requireContext(), R.color.error_red));
        } else {
            tvStatus.setText(getString(R.string.status_pending));
            tvStatus.setTextColor(ColorResolver.getColor(requireContext(), R.color.dark_yellow));
        }
        tvDate.setText(tx.getDateTime());
        tvProvider.setText(tx.getProviderName());
        tvTarget.setText(tx.getTargetInfo());

        // Target row only for types that carry a target number
        if ("mobile_banking".equalsIgnoreCase(tx.getTypeTag())
                || "remittance".equalsIgnoreCase(tx.getTypeTag())
                || "bank_transfer".equalsIgnoreCase(tx.getTypeTag())
                || "recharge".equalsIgnoreCase(tx.getTypeTag())
                || "drive_offer".equalsIgnoreCase(tx.getTypeTag())
                || "pay_bill".equalsIgnoreCase(tx.getTypeTag())) {
            rlTarget.setVisibility(View.VISIBLE);
            if ("mobile_banking".equalsIgnoreCase(tx.getTypeTag())) {
                tvTargetLabel.setText(getString(R.string.wallet_number));
            } else if ("remittance".equalsIgnoreCase(tx.getTypeTag())
                || "bank_transfer".equalsIgnoreCase(tx.getTypeTag())) {
                tvTargetLabel.setText(getString(R.string.account_number));
            } else if ("recharge".equalsIgnoreCase(tx.getTypeTag())
                || "drive_offer".equalsIgnoreCase(tx.getTypeTag())) {
                tvTargetLabel.setText(getString(R.string.mobile_number));
            } else if ("pay_bill".equalsIgnoreCase(tx.getTypeTag())) {
                tvTargetLabel.setText(getString(R.string.customer_number));
            } else {
                tvTargetLabel.setText(getString(R.string.str_account_wallet_number));
            }
        } else {
            rlTarget.setVisibility(View.GONE);
        }

        // The paid amount is formatted with Locale.US so the decimal separator is always a dot.
        // For example, currency "SAR" and 10.0 give "SAR 10.00".
        tvAmount.setText(String.format(java.util.Locale.US, "%s %.2f", tx.getCurrency(), tx.getAmountSar()));

        // Hide Charges/Conversion if it is 'credit' type
        if ("credit".equalsIgnoreCase(tx.getType())) {
            rlFee.setVisibility(View.GONE);
            rlConversion.setVisibility(View.GONE);
        } else {
            rlFee.setVisibility(View.VISIBLE);
            rlConversion.setVisibility(View.VISIBLE);
            tvFee.setText(
                    String.format(java.util.Locale.US, "%s %.2f", tx.getCurrency(), tx.getCommissionFee()));
            // The conversion line shows the BDT amount, which for debit rows may be the 32.5 ×
            // amount estimate filled in during mapping.
            tvConversion.setText(
                    String.format(java.util.Locale.US, "%.2f BDT", tx.getConversionBdt()));

            // Show "Commission" or "Service Fee" label based on fee_display_type
            if (tvFeeLabel != null) {
                if ("commission".equalsIgnoreCase(tx.getFeeDisplayType())) {
                    tvFeeLabel.setText(getString(R.string.txn_history_commission_label));
                } else {
                    tvFeeLabel.setText(getString(R.string.txn_history_service_fee_label));
                }
            }
        }

        // Handle PDF action buttons
        if (isSuccessState) {
            llPdfActions.setVisibility(View.VISIBLE);
            btnDownloadPdf.setOnClickListener(v -> {
                bottomSheetDialog.dismiss();
                downloadReceiptPdf(tx);
            });
            btnSharePdf.setOnClickListener(v -> {
                bottomSheetDialog.dismiss();
                shareReceiptPdf(tx);
            });
        } else {
            llPdfActions.setVisibility(View.GONE);
        }

        bottomSheetDialog.show();
    }
}
