/*
 * Describes one offer with fixed text fields and an image URL. price is the only mutable field;
 * the constructor does not take it, so it reads 0.0 until setPrice is called.
 */
package com.ralvovo.topup.ui.offers.models;

public class Offer {
    private final String id;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final String tag;
    private final String validity;
    private double price;

    public Offer(String id, String title, String description, String imageUrl, String tag, String validity) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.tag = tag;
        this.validity = validity;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
    public String getTag() { return tag; }
    public String getValidity() { return validity; }
    public double getPrice() { return price; }
    /**
     * Accepts any double; this class does no range check.
     */
    public void setPrice(double price) { this.price = price; }
}
