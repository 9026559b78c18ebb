/*
 * Holds one notification's fields, fixed at construction. Only title, body, image URL and sent
 * time have getters, and these are what NotificationAdapter reads.
 */
package com.ralvovo.topup.ui.home.model;

/**
 * One notification as InboxFragment parses it from the notifications response.
 */
public class NotificationModel {
    private final int id;
    private final int userId;
    private final String title;
    private final String body;
    private final String imageUrl;
    private final String type;
    private final boolean isRead;
    private final boolean isPinned;
    private final String sentAt;

    public NotificationModel(int id, int userId, String title, String body, String imageUrl, String type,
            boolean isRead, boolean isPinned, String sentAt) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
        this.type = type;
        this.isRead = isRead;
        this.isPinned = isPinned;
        this.sentAt = sentAt;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * A plain string that the adapter shows without reformatting.
     */
    public String getSentAt() {
        return sentAt;
    }
}
