/*
 * Shows banks as rows of name and logo with single selection, marking the chosen row by its
 * background. selectedPosition is the shared state: a tap or selectItem moves it and refreshes
 * only the old and new rows, and onBindViewHolder reads it to pick the selected or unselected
 * drawable. Taps also pass the bank to the optional listener, but selectItem does not.
 */
package com.ralvovo.topup.ui.banking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvovo.topup.ui.banking.model.BankModel;

import java.util.List;

import androidx.core.content.ContextCompat;
import com.ralvovo.topup.R;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.ViewHolder> {

    private final Context context;
    private final List<BankModel> bankList;
    private final OnItemClickListener listener;

    /**
     * -1 means nothing is selected; any other value is an index into bankList.
     */
    private int selectedPosition = -1; // Track the selected bank position

    public BankAdapter(Context context, List<BankModel> bankList, OnItemClickListener listener) {
        this.context = context;
        // The list is stored by reference, not copied, and is read live for the count, binding and
        // selection lookups.
        this.bankList = bankList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    /**
     * Programmatically select a bank by BankModel.
     */
    public void selectItem(BankModel bank) {
        // Banks are matched by getId() with ==. If none matches, the selection stays as it was and
        // no row is refreshed.
        int oldPos = selectedPosition;
        for (int i = 0; i < bankList.size(); i++) {
            if (bankList.get(i).getId() == bank.getId()) {
                selectedPosition = i;
                // The old row is refreshed to clear its highlight, and the check skips the -1 case
                // where nothing was selected.
                if (oldPos >= 0) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(selectedPosition);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BankModel bank = bankList.get(position);

        holder.tvName.setText(bank.getName());

        Glide.with(context)
                .load(bank.getLogo())
                .into(holder.ivLogo);

        // Determine if this is the selected item
        boolean isSelected = (position == selectedPosition);

        // Set background based on selection state
        holder.itemView.setBackground(ContextCompat.getDrawable(
                context,
                isSelected ? R.drawable.bg_method_selected : R.drawable.bg_method_unselected
        ));
        // The check mark is always hidden, so selection shows only through the background.
        holder.ivCheck.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows can move after binding, and -1 is
            // returned while the row is being removed or the layout is pending.
            int currentPos = holder.getBindingAdapterPosition();
            // -1 means no adapter position
            if (currentPos != -1) {
                int previousPosition = selectedPosition;
                selectedPosition = currentPos;

                // Refresh UI for both previous and current selected positions
                if (previousPosition >= 0) {
                    notifyItemChanged(previousPosition);
                }
                notifyItemChanged(selectedPosition);

                // Notify the listener
                if (listener != null) {
                    // The listener receives the bank at the clicked position, and a null listener
                    // is simply skipped.
                    listener.onItemClick(bankList.get(currentPos));
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_bank, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(BankModel bank);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivLogo,ivCheck;
        final TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.ivBankLogo);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            tvName = itemView.findViewById(R.id.tvBankName);
        }
    }
}
