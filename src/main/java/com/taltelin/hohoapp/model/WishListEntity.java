/*
 * Serializable holder of a wish-list item's id, type and list id as strings, together with a
 * RequestStatus, each with a plain getter and setter.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class WishListEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	String wishId,wishType,wishListId;

	public String getWishId() {
		return wishId;
	}
	public void setWishId(String wishId) {
		this.wishId = wishId;
	}
	public String getWishType() {
		return wishType;
	}
	public void setWishType(String wishType) {
		this.wishType = wishType;
	}
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}
	/**
	 * Reads as null until setRequestStatus is called.
	 */
	RequestStatus requestStatus;

	public String getWishListId() {
		return wishListId;
	}

	public void setWishListId(String wishListId) {
		this.wishListId = wishListId;
	}
}
