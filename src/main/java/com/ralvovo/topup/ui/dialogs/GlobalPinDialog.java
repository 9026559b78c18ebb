/*
 * A title-less, full-width dialog with one PIN field. Its confirm button checks the trimmed input
 * before calling the listener.
 */
package com.ralvovo.topup.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.ralvovo.topup.R;

/**
 * Asks for the account PIN and hands a non-empty one to the listener.
 */
public class GlobalPinDialog extends Dialog {

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    private final OnPinEnteredListener listener;

    public GlobalPinDialog(Context context, OnPinEnteredListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_global_pin);
        // Set after setContentView so the window spans the screen width and sizes to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText etPin = findViewById(R.id.etPin);
        findViewById(R.id.btnConfirmPin).setOnClickListener(v -> {
            String pin = etPin.getText().toString().trim();
            // A blank or whitespace-only PIN keeps the dialog open with a field error, and the
            // listener is not called.
            if (pin.isEmpty()) {
                etPin.setError("Enter your PIN");
                return;
            }
            // Dismissed before the callback, so the dialog is already gone when the listener runs.
            dismiss();
            listener.onPinEntered(pin);
        });
    }
}
