/*
 * Binds offers from a list owned by the caller into item_drive_offer_card rows. Each holder looks
 * up its views once. bind shows a field only when it has a usable value and hides it otherwise,
 * loading the image through Glide and rendering the description as HTML. A tap on the card or on
 * its optional buy button is reported to the listener's onOfferClick.
 */
package com.ralvovo.topup.ui.offers.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.ralvovo.topup.ui.offers.models.Offer;

import java.util.List;

import com.ralvovo.topup.R;

public class DriveOfferAdapter extends RecyclerView.Adapter<DriveOfferAdapter.OfferViewHolder> {
    private final OnOfferClickListener clickListener;
    private final Context context;
    /**
     * This is the caller's list, stored by reference, so the owner must notify this adapter after
     * changing it.
     */
    private final List<Offer> offerList;

    public interface OnOfferClickListener {
        void onOfferClick(Offer offer);

        void onViewDetailsClick(Offer offer);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        MaterialButton btnBuy;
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
            // bind checks only btnBuy for null, so the layout may leave the button out, but the
            // other five views must exist.
            this.btnBuy = view.findViewById(R.id.btnBuy);
        }

        /**
         * Null, empty, and the word null in any letter case (for example NULL) all count as
         * missing.
         */
        private boolean isStringValid(String str) {
            return (str == null || str.isEmpty() || str.equalsIgnoreCase("null")) ? false : true;
        }

        public void bind(final Offer offer) {
            // Each branch sets visibility explicitly because holders are recycled. Otherwise a
            // view hidden for one offer would stay hidden after the holder is rebound to an offer
            // that has that field.
            if (isStringValid(offer.getTitle())) {
                this.tvOfferTitle.setVisibility(View.VISIBLE);
                this.tvOfferTitle.setText(offer.getTitle());
            } else {
                this.tvOfferTitle.setVisibility(View.GONE);
            }
            if (isStringValid(offer.getDescription())) {
                this.tvOfferDescription.setVisibility(View.VISIBLE);
                // In the legacy HTML mode the description is parsed as markup rather than
                // shown as literal text.
                this.tvOfferDescription.setText(Html.fromHtml(offer.getDescription(), Html.FROM_HTML_MODE_LEGACY));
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
                // The placeholder drawable shows while the image loads.
                Glide.with(DriveOfferAdapter.this.context).load(offer.getImageUrl()).placeholder(R.drawable.ic_placeholder).into(this.ivOfferImage);
            } else {
                this.ivOfferImage.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind and capture this offer, so a recycled holder
            // reports the offer it currently shows.
            this.itemView.setOnClickListener(view -> DriveOfferAdapter.this.clickListener.onOfferClick(offer));
            MaterialButton materialButton = this.btnBuy;
            if (materialButton != null) {
                materialButton.setOnClickListener(view -> DriveOfferAdapter.this.clickListener.onOfferClick(offer));
            }
        }
    }

    public DriveOfferAdapter(Context context, List<Offer> list, OnOfferClickListener onOfferClickListener) {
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
        // The parent is passed so the row gets its layout parameters, but the row is not attached,
        // because RecyclerView adds the view itself.
        return new OfferViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_drive_offer_card, viewGroup, false));
    }
}
