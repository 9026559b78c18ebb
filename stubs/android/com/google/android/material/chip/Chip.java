// Stand-in for Material Chip: a RadioButton without its circle, drawn as a rounded label that is tinted when checked.
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * Extends RadioButton, so tapping a checked chip never unchecks it, unlike Material's Chip, a
 * CheckBox subclass whose checkable state toggles.
 */
public class Chip extends RadioButton {

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            float density = getResources().getDisplayMetrics().density;
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_checked}, shape(0xFFD6E4FF, 0xFF3F6FD8, density));
            states.addState(new int[0], shape(0xFFEEEEEE, 0xFFCCCCCC, density));
            setBackground(states);
            setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        }
    }

    private static GradientDrawable shape(int fill, int stroke, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke((int) density, stroke);
        drawable.setCornerRadius(16 * density);
        return drawable;
    }
}
