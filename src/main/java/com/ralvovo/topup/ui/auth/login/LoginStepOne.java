/*
 * Shows a country picker. On Next it starts whatever activity nextStep returns, passing the picked
 * country's ISO code and name as extras. Subclasses such as RegStepOne reuse the whole screen and
 * change only that target.
 */
package com.ralvovo.topup.ui.auth.login;

import android.content.Intent;
import android.os.Bundle;

import com.aynal.UniversalButton;
import com.aynal.ccp.CountryCodePicker;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.ralvovo.topup.R;
import unnamed.BaseActivity;

/**
 * Launcher: the user picks a country, and Next opens LoginStepTwo for that country.
 */
public class LoginStepOne extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_step_one);
        // Pads the root view by the system-bar insets so that content drawn edge to edge is not
        // hidden under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        CountryCodePicker ccp = findViewById(R.id.countryCodePicker);
        UniversalButton nextBtn = findViewById(R.id.nextBtn);
        // The picker is read when Next is tapped, not at creation, so the extras carry whatever
        // country is selected at that moment.
        nextBtn.setOnClickListener(v -> startActivity(new Intent(this, nextStep())
                .putExtra("country_iso", ccp.getSelectedCountryNameCode())
                .putExtra("country_name", ccp.getSelectedCountryName())));
    }

    /** The screen that Next opens with the picked country. */
    protected Class<?> nextStep() {
        return LoginStepTwo.class;
    }
}
