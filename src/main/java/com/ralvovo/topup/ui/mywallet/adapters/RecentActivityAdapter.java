/*
 * Inflates one row per transaction, showing category, target, date, status, and the amount with
 * its currency. It sets a fresh click listener on each bind, so a recycled row reports the
 * transaction it currently shows. Only amountSar appears in the row, formatted with two decimals.
 */
package com.ralvovo.topup.ui.mywallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.mywallet.model.RecentTransaction;

import java.util.List;
import java.util.Locale;

/**
 * Binds RecentTransaction items into item_recent_activity. The list is the caller's own instance,
 * so the caller notifies after every change; a tap hands the row's transaction to the listener.
 */
public class RecentActivityAdapter extends RecyclerView.Adapter<RecentActivityAdapter.ViewHolder> {
    private final Context context;
    private final List<RecentTransaction> list;
    private final OnTransactionClickListener listener;

    public interface OnTransactionClickListener {
        void onTransactionClick(RecentTransaction transaction);
    }

    public RecentActivityAdapter(Context context, List<RecentTransaction> list, OnTransactionClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Holds the five row views, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategory;
        TextView tvTarget;
        TextView tvDate;
        TextView tvAmount;
        TextView tvStatus;

        public ViewHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvActivityCategory);
            tvTarget = view.findViewById(R.id.tvActivityTarget);
            tvDate = view.findViewById(R.id.tvActivityDate);
            tvAmount = view.findViewById(R.id.tvActivityAmount);
            tvStatus = view.findViewById(R.id.tvActivityStatus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentTransaction tx = list.get(position);
        holder.tvCategory.setText(tx.getCategory());
        holder.tvTarget.setText(tx.getTargetInfo());
        holder.tvDate.setText(tx.getDateTime());
        // Locale.US keeps a dot as the separator. For example, currency "SAR" with 12.5 shows as
        // "SAR 12.50".
        holder.tvAmount.setText(String.format(Locale.US, "%s %.2f", tx.getCurrency(), tx.getAmountSar()));
        holder.tvStatus.setText(tx.getStatus());
        // Captures tx rather than the position, so the listener gets the bound item even if
        // positions shift before the tap.
        holder.itemView.setOnClickListener(v -> listener.onTransactionClick(tx));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
