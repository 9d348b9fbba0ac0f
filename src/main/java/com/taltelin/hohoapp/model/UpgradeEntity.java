/*
 * Serializable holder for an upgrade's identifiers: a product id, purchased and upgrade product
 * ids, a purchase product URL and a ticket reference, all strings with getters and setters that
 * store values as given.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class UpgradeEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Declared in one statement, so all five fields share package-private access and read as null
	 * until set.
	 */
	String productId,purchaseProductId,upgradeProductId,purchaseProductUrl,ticketRef;

	public String getTicketRef() {
		return ticketRef;
	}

	public void setTicketRef(String ticketRef) {
		this.ticketRef = ticketRef;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPurchaseProductId() {
		return purchaseProductId;
	}

	public void setPurchaseProductId(String purchaseProductId) {
		this.purchaseProductId = purchaseProductId;
	}

	public String getUpgradeProductId() {
		return upgradeProductId;
	}

	public void setUpgradeProductId(String upgradeProductId) {
		this.upgradeProductId = upgradeProductId;
	}

	public String getPurchaseProductUrl() {
		return purchaseProductUrl;
	}

	public void setPurchaseProductUrl(String purchaseProductUrl) {
		this.purchaseProductUrl = purchaseProductUrl;
	}
}
