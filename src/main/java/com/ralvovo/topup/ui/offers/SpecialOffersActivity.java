/*
 * Shows a pull-to-refresh list of special offers fetched from the /api/special-offers endpoint.
 * onCreate finds the views, builds the adapter over the activity's own offerList, wires
 * pull-to-refresh and starts the first fetch. Each fetch turns the spinner on and passes the
 * activity to AppHelper as the callback, so results arrive in onSuccess or onError. onSuccess
 * rebuilds offerList in place and notifies the adapter, which reads that same list. Both callbacks
 * stop the spinner and choose between the list and the empty message.
 */
package com.ralvovo.topup.ui.offers;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvovo.topup.ui.offers.adapter.OfferAdapter;
import com.ralvovo.topup.ui.offers.models.Offer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.BaseActivity;
import com.ralvovo.topup.R;

public class SpecialOffersActivity extends BaseActivity implements OfferAdapter.OnOfferClickListener, AppHelper.NetworkService {
    private static final String TAG = "SpecialOffersActivity";
    /**
     * Null until setupRecyclerView runs, a case checkEmptyState treats as empty.
     */
    private OfferAdapter adapter;
    private AppHelper appHelper;
    private RecyclerView recyclerViewOffers;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmptyOffers;
    /**
     * The adapter holds this same list object, so it is only changed in place with clear and
     * addAll, followed by notify calls.
     */
    private final List<Offer> offerList = new ArrayList<>();

    /**
     * A missing adapter counts as empty. Exactly one of the two views shows.
     */
    private void checkEmptyState() {
        OfferAdapter offerAdapter = this.adapter;
        if (offerAdapter == null || offerAdapter.getItemCount() == 0) {
            this.tvEmptyOffers.setVisibility(View.VISIBLE);
            this.recyclerViewOffers.setVisibility(View.GONE);
        } else {
            this.tvEmptyOffers.setVisibility(View.GONE);
            this.recyclerViewOffers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply comes back through onSuccess or onError, which turn the spinner off. Needs
     * appHelper, so it must not run before onCreate builds it.
     */
    private void fetchOffers() {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        this.appHelper.get("/api/special-offers", this);
    }

    /**
     * Missing fields become empty strings and a missing id becomes "0". Validity becomes null when
     * it is absent, empty or the literal text null; otherwise it is rewritten as a label.
     */
    private Offer jsonToOffer(JSONObject json) {
        String id = json.optString("id", "0");
        String title = json.optString("title", "");
        String description = json.optString("description", "");
        String imageUrl = json.optString("image_url", "");
        String tag = json.optString("tag", "");
        String validity = json.optString("validity", "");
        if (!validity.isEmpty() && !validity.equalsIgnoreCase("null")) {
            try {
                // Keep only the date part of an ISO timestamp
                String[] parts = validity.split("T");
                // Only the text before the first T is parsed, so a value shaped like
                // yyyy-MM-ddThh:mm:ss and a bare yyyy-MM-dd give the same result.
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(parts[0]);
                DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                if (date != null) {
                    validity = "Valid until: " + dateFormat.format(date);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse offer validity", e);
            }
        } else {
            validity = null;
        }
        return new Offer(id, title, description, imageUrl, tag, validity);
    }

    private void setupRecyclerView() {
        OfferAdapter offerAdapter = new OfferAdapter(this, this.offerList, this);
        this.adapter = offerAdapter;
        this.recyclerViewOffers.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerViewOffers.setAdapter(offerAdapter);
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> fetchOffers());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_special_offers);
        // Edge-to-edge drawing lets content run under the system bars, so the root is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        this.swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        this.recyclerViewOffers = findViewById(R.id.ivSpecialOffers);
        this.tvEmptyOffers = findViewById(R.id.tvEmptyOffers);
        findViewById(R.id.btnBack).setOnClickListener(view -> finish());
        TextView textView = findViewById(R.id.tvToolbarTitle);
        if (textView != null) {
            textView.setText("স্পেশাল অফার");
        }
        // The order matters: views are looked up first, then the adapter and refresh listener are
        // attached to them, and appHelper is built before fetchOffers uses it.
        setupRecyclerView();
        setupSwipeRefresh();
        this.appHelper = new AppHelper(this);
        fetchOffers();
    }

    @Override
    public void onOfferClick(Offer offer) {
    }

    /**
     * offerList is left as it was, so offers from an earlier successful load stay on screen.
     */
    @Override
    public void onError(String message, int code, String details) {
        SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        checkEmptyState();
        Toast.makeText(this, "Failed to load offers", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // Offers are read from active_offers, or from data if the first key is missing. If
            // neither key holds an array, the list is cleared.
            JSONArray offersArray = response.optJSONArray("active_offers");
            if (offersArray == null) {
                offersArray = response.optJSONArray("data");
            }
            if (offersArray == null) {
                int oldSize = this.offerList.size();
                this.offerList.clear();
                if (oldSize > 0) {
                    this.adapter.notifyItemRangeRemoved(0, oldSize);
                }
                checkEmptyState();
                return;
            }
            int previousSize = this.offerList.size();
            // New items are built in a separate list, so a parse error partway through adds none
            // of this batch and the earlier offers stay.
            ArrayList<Offer> newOffers = new ArrayList<>();
            for (int i = 0; i < offersArray.length(); i++) {
                newOffers.add(jsonToOffer(offersArray.getJSONObject(i)));
            }
            // Old rows are reported as removed and new ones as inserted, both from position 0. For
            // example, 3 old and 5 new offers give notifyItemRangeRemoved(0, 3) and then
            // notifyItemRangeInserted(0, 5).
            this.offerList.clear();
            this.offerList.addAll(newOffers);
            if (previousSize > 0) {
                this.adapter.notifyItemRangeRemoved(0, previousSize);
            }
            if (!newOffers.isEmpty()) {
                this.adapter.notifyItemRangeInserted(0, newOffers.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse offers response", e);
        } finally {
            SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            checkEmptyState();
        }
    }

    @Override
    public void onViewDetailsClick(Offer offer) {
    }
}
