// Stand-in for com.aynal UniversalButton: a Button that shows a loading text while busy.
package com.aynal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

public class UniversalButton extends Button {

    private boolean loading;
    private CharSequence label;
    private boolean wasEnabled;

    public UniversalButton(Context context) {
        super(context);
    }

    public UniversalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void executeWithLoading(long ms, Runnable action) {
        startLoading();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            stopLoading();
            action.run();
        }, ms);
    }

    public void startLoading() {
        if (loading) return;
        loading = true;
        label = getText();
        wasEnabled = isEnabled();
        setEnabled(false);
        setText("Loading...");
    }

    public void stopLoading() {
        if (!loading) return;
        loading = false;
        setText(label);
        setEnabled(wasEnabled);
    }
}
