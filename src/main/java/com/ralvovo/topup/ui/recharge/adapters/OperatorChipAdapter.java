/*
 * Binds each operator into a chip showing its name and bundled logo, and picks the chip background
 * by comparing the operator id with selectedId. A tap only reports the operator to the listener.
 * The marking changes when the caller then passes that operator to selectItem, which redraws every
 * chip.
 */
package com.ralvovo.topup.ui.recharge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovo.topup.ui.recharge.model.OperatorModel;

import java.util.List;

import androidx.core.content.ContextCompat;
import com.ralvovo.topup.R;

/**
 * Horizontal operator chips. The chip whose operator id was last passed to selectItem is marked.
 */
public class OperatorChipAdapter extends RecyclerView.Adapter<OperatorChipAdapter.ViewHolder> {

    public interface OnOperatorClickListener {
        void onOperatorClick(OperatorModel operator);
    }

    private final Context context;
    private final List<OperatorModel> operatorList;
    private final OnOperatorClickListener listener;
    /**
     * -1 before any selection, so no chip is marked unless an operator actually has -1 as its id.
     */
    private int selectedId = -1;

    public OperatorChipAdapter(Context context, List<OperatorModel> operatorList, OnOperatorClickListener listener) {
        this.context = context;
        this.operatorList = operatorList;
        this.listener = listener;
    }

    /**
     * Selection is kept by id, not position, so it survives a reordered or refilled list.
     * notifyDataSetChanged rebinds all chips because the position of the previously marked chip is
     * not tracked.
     */
    public void selectItem(OperatorModel operator) {
        selectedId = operator.getId();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_operator_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OperatorModel operator = operatorList.get(position);
        holder.tvName.setText(operator.getName());
        holder.ivLogo.setImageResource(operator.getLogoResId());
        // Both backgrounds are set explicitly, so a recycled chip drops the selected look of its
        // previous operator.
        holder.itemView.setBackground(ContextCompat.getDrawable(context,
                operator.getId() == selectedId ? R.drawable.bg_method_selected : R.drawable.bg_method_unselected));
        holder.itemView.setOnClickListener(v -> listener.onOperatorClick(operator));
    }

    @Override
    public int getItemCount() {
        return operatorList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivLogo;
        final TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.ivOperatorLogo);
            tvName = itemView.findViewById(R.id.tvOperatorName);
        }
    }
}
