package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A wishlist add that waits for sign-in: the product id and its type. Kept as Gson text in
 * AddToWishListPrefrences.
 */
public class AddToWishListEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
