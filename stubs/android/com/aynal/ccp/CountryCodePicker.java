// Stand-in for the com.aynal CountryCodePicker: shows the selected country's code, a tap picks another from a list (libphonenumber).
package com.aynal.ccp;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends LinearLayout {

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private TextView label;
    private String iso = "BD";
    private EditText numberField;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        label = new TextView(getContext());
        label.setTextColor(0xFF212121);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        addView(label);
        setOnClickListener(v -> showPicker());
        updateLabel();
    }

    public void setCountryForNameCode(String iso) {
        if (iso == null) return;
        String code = iso.toUpperCase(Locale.ROOT);
        if (!util.getSupportedRegions().contains(code)) return;
        this.iso = code;
        updateLabel();
    }

    public void registerCarrierNumberEditText(EditText numberField) {
        this.numberField = numberField;
    }

    public boolean isValidFullNumber() {
        try {
            Phonenumber.PhoneNumber number = util.parse(numberField.getText().toString(), iso);
            return util.isValidNumberForRegion(number, iso);
        } catch (NumberParseException e) {
            return false;
        }
    }

    public String getFullNumberWithPlus() {
        String text = numberField.getText().toString();
        try {
            return util.format(util.parse(text, iso), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return "+" + util.getCountryCodeForRegion(iso) + text.replaceAll("\\D", "").replaceFirst("^0", "");
        }
    }

    public String getSelectedCountryNameCode() {
        return iso;
    }

    public String getSelectedCountryName() {
        return nameOf(iso);
    }

    private void showPicker() {
        List<String> regions = new ArrayList<>(util.getSupportedRegions());
        regions.sort(Comparator.comparing(CountryCodePicker::nameOf));
        String[] items = new String[regions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = display(regions.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, (dialog, which) -> setCountryForNameCode(regions.get(which)))
                .show();
    }

    private void updateLabel() {
        label.setText(iso + " +" + util.getCountryCodeForRegion(iso));
    }

    private String display(String region) {
        return nameOf(region) + " (+" + util.getCountryCodeForRegion(region) + ")";
    }

    private static String nameOf(String region) {
        return new Locale("", region).getDisplayCountry(Locale.ENGLISH);
    }
}
