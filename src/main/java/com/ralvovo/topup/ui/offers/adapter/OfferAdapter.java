/*
 * Binds offers from a list owned by the caller into item_offer_card rows for a RecyclerView. bind
 * shows each of title, description, validity, tag and image only when its value is usable, and
 * hides it otherwise. The description is set as plain text. A tap anywhere on the card calls the
 * listener's onOfferClick with that row's offer.
 */
package com.ralvovo.topup.ui.offers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.ralvovo.topup.ui.offers.models.Offer;

import java.util.List;

import com.ralvovo.topup.R;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {
    private final OnOfferClickListener clickListener;
    private final Context context;
    /**
     * This is the same list object the caller passes in. getItemCount and onBindViewHolder read it
     * directly, so the owner's changes appear only after a notify call.
     */
    private final List<Offer> offerList;

    public interface OnOfferClickListener {
        void onOfferClick(Offer offer);

        void onViewDetailsClick(Offer offer);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        Chip chipOfferTag;
        ImageView ivOfferImage;
        TextView tvOfferDescription;
        TextView tvOfferTitle;
        TextView tvOfferValidity;

        public OfferViewHolder(View view) {
            super(view);
            this.ivOfferImage = view.findViewById(R.id.ivOfferImage);
            this.chipOfferTag = view.findViewById(R.id.chipOfferTag);
            this.tvOfferTitle = view.findViewById(R.id.tvOfferTitle);
            this.tvOfferDescription = view.findViewById(R.id.tvOfferDescription);
            this.tvOfferValidity = view.findViewById(R.id.tvOfferValidity);
        }

        /**
         * Null, empty, and the word null in any letter case all count as missing.
         */
        private boolean isStringValid(String str) {
            return (str == null || str.isEmpty() || str.equalsIgnoreCase("null")) ? false : true;
        }

        public void bind(final Offer offer) {
            // Visibility is set in both branches because a recycled holder keeps the state left by
            // the previous offer it showed.
            if (isStringValid(offer.getTitle())) {
                this.tvOfferTitle.setVisibility(View.VISIBLE);
                this.tvOfferTitle.setText(offer.getTitle());
            } else {
                this.tvOfferTitle.setVisibility(View.GONE);
            }
            if (isStringValid(offer.getDescription())) {
                this.tvOfferDescription.setVisibility(View.VISIBLE);
                this.tvOfferDescription.setText(offer.getDescription());
            } else {
                this.tvOfferDescription.setVisibility(View.GONE);
            }
            if (isStringValid(offer.getValidity())) {
                this.tvOfferValidity.setVisibility(View.VISIBLE);
                this.tvOfferValidity.setText(offer.getValidity());
            } else {
                this.tvOfferValidity.setVisibility(View.GONE);
            }
            if (isStringValid(offer.getTag())) {
                this.chipOfferTag.setVisibility(View.VISIBLE);
                this.chipOfferTag.setText(offer.getTag());
            } else {
                this.chipOfferTag.setVisibility(View.GONE);
            }
            if (isStringValid(offer.getImageUrl())) {
                this.ivOfferImage.setVisibility(View.VISIBLE);
                // Glide is tied to the adapter's context and shows the placeholder drawable until
                // the image arrives.
                Glide.with(OfferAdapter.this.context).load(offer.getImageUrl()).placeholder(R.drawable.ic_placeholder).into(this.ivOfferImage);
            } else {
                this.ivOfferImage.setVisibility(View.GONE);
            }
            // The lambda captures the offer from this bind, so a reused holder reports the offer
            // it now shows.
            this.itemView.setOnClickListener(view -> OfferAdapter.this.clickListener.onOfferClick(offer));
        }
    }

    public OfferAdapter(Context context, List<Offer> list, OnOfferClickListener onOfferClickListener) {
        this.context = context;
        this.offerList = list;
        this.clickListener = onOfferClickListener;
    }

    @Override
    public int getItemCount() {
        return this.offerList.size();
    }

    @Override
    public void onBindViewHolder(OfferViewHolder offerViewHolder, int i) {
        offerViewHolder.bind(this.offerList.get(i));
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's parameters apply.
        return new OfferViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_offer_card, viewGroup, false));
    }
}
