/*
 * Shows a vertical list of banks fetched once on creation. bankList is passed to the adapter,
 * refilled in place by fetchBanks, and the adapter is then notified. A failed load leaves the list
 * as it was and shows a short toast.
 */
package com.ralvovo.topup.ui.banking;

import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.ui.banking.adapters.BankAdapter;
import com.ralvovo.topup.ui.banking.model.BankModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.BaseActivity;
import com.ralvovo.topup.R;

/**
 * Lists the banks from "/api/banks"; tapping one selects it.
 */
public class BankingActivity extends BaseActivity {
    /**
     * Final, so only its contents change; fetchBanks replaces them on each successful load.
     */
    private final List<BankModel> bankList = new ArrayList<>();
    private BankAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_banking);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        RecyclerView rvBanks = findViewById(R.id.rvBanks);
        rvBanks.setLayoutManager(new LinearLayoutManager(this));
        // The adapter marks the tapped row itself; nothing else reacts to a pick yet.
        adapter = new BankAdapter(this, bankList, null);
        rvBanks.setAdapter(adapter);

        fetchBanks();
    }

    private void fetchBanks() {
        new AppHelper(this).get("/api/banks", new AppHelper.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                // optJSONArray returns null when "data" is missing or not an array. The list is
                // cleared first either way, so such a reply shows an empty list.
                JSONArray data = response.optJSONArray("data");
                bankList.clear();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        // Missing fields fall back to optInt's 0 and optString's empty string, so
                        // a bank without a logo still gets a row.
                        bankList.add(new BankModel(obj.optInt("id"), obj.optString("name"), obj.optString("logo")));
                    }
                }
                // Called once after the whole loop, so the list redraws a single time.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int statusCode, String body) {
                // The server message, status and body are ignored. The user sees only a fixed
                // text, and any earlier rows stay on screen.
                Toast.makeText(BankingActivity.this, "Failed to load banks", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
