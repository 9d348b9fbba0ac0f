/*
 * Serializable response holder pairing a RequestStatus with a list of WishListProductEntity items;
 * BuiltMyTripResponse holds the same two fields and adds a Product list.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WishListResponse implements Serializable{

    private static final long serialVersionUID = 1L;
    RequestStatus requestStatus;
    /**
     * Stored and returned by reference with no default, so it reads as null until set.
     */
    ArrayList<WishListProductEntity> wishListProductEntity;

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public ArrayList<WishListProductEntity> getWishListProductEntity() {
        return wishListProductEntity;
    }

    public void setWishListProductEntity(
            ArrayList<WishListProductEntity> wishListProductEntity) {
        this.wishListProductEntity = wishListProductEntity;
    }
}
