/*
 * Serializable holder of the values for one tour upgrade: URL, title, review, rating, price,
 * product id and ticket reference. Every value is a String, including rating and price, and each
 * has a plain getter and setter.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class UpgradeMyTourEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Price and rating are stored as text, so any sorting or arithmetic needs parsing by the
     * caller; all seven fields read as null until set.
     */
    String upgradeUrl,upgradeTitle,upgradeReview,upgradeRating,upgradePrice,productId,ticketRef;

    public String getTicketRef() {
        return ticketRef;
    }

    public void setTicketRef(String ticketRef) {
        this.ticketRef = ticketRef;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpgradeReview() {
        return upgradeReview;
    }

    public void setUpgradeReview(String upgradeReview) {
        this.upgradeReview = upgradeReview;
    }

    public String getUpgradeRating() {
        return upgradeRating;
    }

    public void setUpgradeRating(String upgradeRating) {
        this.upgradeRating = upgradeRating;
    }

    public String getUpgradePrice() {
        return upgradePrice;
    }

    public void setUpgradePrice(String upgradePrice) {
        this.upgradePrice = upgradePrice;
    }
}
