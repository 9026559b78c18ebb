/*
 * Collects a first and last name and forwards them together with the extras this screen was
 * started with. One TextWatcher is shared by both fields and reads both trimmed values on each
 * change, so Next is enabled only while neither is blank. firstName and lastName are the single
 * place the fields are read, both for the enable check and for the extras.
 */
package com.ralvovo.topup.ui.auth.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.aynal.UniversalButton;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.ralvovo.topup.R;
import unnamed.BaseActivity;

/**
 * Registration step that takes the first and last name and passes them, with every extra from
 * RegStepTwo, on to RegStepFive.
 */
public class RegStepThree extends BaseActivity {
    private EditText etFirstName, etLastName;
    private UniversalButton nextBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reg_step_three);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        nextBtn = findViewById(R.id.nextBtn);

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        nextBtn.setEnabled(false);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are checked whichever one changed. For example, "Ann" with "  "
                // keeps Next disabled because the last name trims to empty.
                nextBtn.setEnabled(!firstName().isEmpty() && !lastName().isEmpty());
            }
        };
        etFirstName.addTextChangedListener(watcher);
        etLastName.addTextChangedListener(watcher);

        // putExtras first copies every extra of the incoming intent, so data from earlier steps
        // travels on. first_name and last_name are added afterwards and override any extra with
        // the same name.
        nextBtn.setOnClickListener(v -> startActivity(new Intent(this, RegStepFive.class)
                .putExtras(getIntent())
                .putExtra("first_name", firstName())
                .putExtra("last_name", lastName())));
    }

    private String firstName() {
        return etFirstName.getText().toString().trim();
    }

    private String lastName() {
        return etLastName.getText().toString().trim();
    }
}
