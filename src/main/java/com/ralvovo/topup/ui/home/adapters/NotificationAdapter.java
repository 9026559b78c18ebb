/*
 * Inflates one row per notification and binds its title, body and sent time. The image is shown
 * and loaded by Glide only when the model has a non-empty URL. The row count always follows the
 * list's current size.
 */
package com.ralvovo.topup.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvovo.topup.R;
import com.ralvovo.topup.ui.home.model.NotificationModel;

import java.util.List;

/**
 * Binds NotificationModel items into item_notification for InboxFragment. The list is the
 * caller's own instance, so the caller notifies after every change.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private final Context context;
    private final List<NotificationModel> list;

    public NotificationAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Holds the four row views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvBody;
        TextView tvTime;
        ImageView ivImage;

        public NotificationViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvNotificationTitle);
            tvBody = view.findViewById(R.id.tvNotificationBody);
            tvTime = view.findViewById(R.id.tvNotificationTime);
            ivImage = view.findViewById(R.id.ivNotificationImage);
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationModel model = list.get(position);
        holder.tvTitle.setText(model.getTitle());
        holder.tvBody.setText(model.getBody());
        holder.tvTime.setText(model.getSentAt());
        String imageUrl = model.getImageUrl();
        // Both branches set visibility, because a recycled row that showed an image would
        // otherwise keep it visible for an item that has none.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            holder.ivImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageUrl).into(holder.ivImage);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
