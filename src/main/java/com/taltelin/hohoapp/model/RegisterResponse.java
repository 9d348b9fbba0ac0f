/*
 * Serializable response holder grouping a RequestStatus with a registered user id, a cart count, a
 * name and two boolean flags, each with a plain getter and setter.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class RegisterResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * cartCount is a String, so callers must parse it before using it as a number.
	 */
	String registerUserId,cartCount;

	public String getCartCount() {
		return cartCount;
	}

	public void setCartCount(String cartCount) {
		this.cartCount = cartCount;
	}

	RequestStatus requestStatus;
	
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}
	
	public String getRegisterUserId() {
		return registerUserId;
	}
	public void setRegisterUserId(String registerUserId) {
		this.registerUserId = registerUserId;
	}

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both flags read false until set.
	 */
	boolean isconsentgiven,passwordchangerequired;

	public boolean isIsconsentgiven() {
		return isconsentgiven;
	}

	public void setIsconsentgiven(boolean isconsentgiven) {
		this.isconsentgiven = isconsentgiven;
	}

	public boolean isPasswordchangerequired() {
		return passwordchangerequired;
	}

	public void setPasswordchangerequired(boolean passwordchangerequired) {
		this.passwordchangerequired = passwordchangerequired;
	}
}
