/*
 * Serializable response holder combining a RequestStatus with two lists, one of Product and one of
 * WishListProductEntity, each with a plain getter and setter.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BuiltMyTripResponse implements Serializable{

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	private static final long serialVersionUID = 1L;
	RequestStatus requestStatus;
	/**
	 * The lists are stored and returned as given, with no copy and no default, so either reads as
	 * null until set.
	 */
	ArrayList<Product> products;
	ArrayList<WishListProductEntity> wishListProductEntity;

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public ArrayList<WishListProductEntity> getWishListProductEntity() {
		return wishListProductEntity;
	}

	public void setWishListProductEntity(
			ArrayList<WishListProductEntity> wishListProductEntity) {
		this.wishListProductEntity = wishListProductEntity;
	}
}
