package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A row of the local wishlist table: a product id kept for a user.
 */
public class WishListEntityIn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String wishId;
    private String userId;
    private String wishType;

    public String getWishId() {
        return wishId;
    }

    public void setWishId(String wishId) {
        this.wishId = wishId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWishType(String wishType) {
        this.wishType = wishType;
    }
}
