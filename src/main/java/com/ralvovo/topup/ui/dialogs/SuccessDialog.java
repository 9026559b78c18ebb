/*
 * Builds a non-cancelable receipt from the constructor's values and fills its views once in
 * onCreate. Glide loads the logo for web URLs, and resource URIs are set directly; any other
 * string leaves the image as the layout defines it. Amounts are formatted with Locale.US and two
 * decimals, so the decimal separator is always a dot.
 */
package com.ralvovo.topup.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import com.ralvovo.topup.R;

/**
 * The receipt shown after a payment. Done closes it and runs onDone.
 */
public class SuccessDialog extends Dialog {
    private final String trxId;
    private final String logo;
    private final String name;
    private final String number;
    private final double rate;
    private final double amount;
    private final double deductedAmount;
    private final String currency;
    private final String message;
    private final Runnable onDone;

    public SuccessDialog(Context context, String trxId, String logo, String name, String number,
                         double rate, double amount, double deductedAmount, String currency,
                         String message, Runnable onDone) {
        super(context);
        this.trxId = trxId;
        this.logo = logo;
        this.name = name;
        this.number = number;
        this.rate = rate;
        this.amount = amount;
        this.deductedAmount = deductedAmount;
        this.currency = currency;
        this.message = message;
        this.onDone = onDone;
        // Back and outside taps cannot close it, so the user can leave only through Done, which
        // runs onDone.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView, because window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView ivLogo = findViewById(R.id.ivSuccessLogo);
        // Billers send an http(s) URL; operators an android.resource URI of a bundled drawable.
        if (logo.startsWith("http")) {
            Glide.with(getContext()).load(logo).into(ivLogo);
        } else if (logo.startsWith("android.resource")) {
            ivLogo.setImageURI(Uri.parse(logo));
        }

        ((TextView) findViewById(R.id.tvSuccessTrxId)).setText(trxId);
        ((TextView) findViewById(R.id.tvSuccessName)).setText(name);
        ((TextView) findViewById(R.id.tvSuccessNumber)).setText(number);
        ((TextView) findViewById(R.id.tvSuccessRate)).setText(String.format(Locale.US, "1 %s = %.2f BDT", currency, rate));
        ((TextView) findViewById(R.id.tvSuccessAmount)).setText(String.format(Locale.US, "BDT %.2f", amount));
        ((TextView) findViewById(R.id.tvSuccessDeducted)).setText(String.format(Locale.US, "%s %.2f", currency, deductedAmount));
        ((TextView) findViewById(R.id.tvSuccessMessage)).setText(message);

        findViewById(R.id.btnDone).setOnClickListener(v -> {
            // Dismiss runs before onDone, so the callback sees the dialog already closed.
            dismiss();
            onDone.run();
        });
    }
}
