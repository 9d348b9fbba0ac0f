/*
 * Holds one booked product as a plain Serializable bean that stores each value exactly as the
 * String it was given, counts, amounts and dates included. No setter checks, trims or converts its
 * input. Callers fill it through the setters and read it back through the getters. The upgrades
 * list is kept as the reference passed in. Java serialization of an instance succeeds only if that
 * list's elements can be serialized too.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A booked product of the build-my-trip answer, with its upgrades.
 */
public class Product implements Serializable {

    /**
     * Java serialization compares this id when reading an object back. Keeping it fixed lets
     * objects written before a compatible field change still load, while a mismatch fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String productId;
    private String ticketRef;
    private String cartId;
    private String tourDate;
    private String validTillDate;
    private String cartMasterId;
    private String code;
    private String name;
    /**
     * The passenger count is kept as text, so a reader that needs a number must parse it and deal
     * with empty or non-numeric values.
     */
    private String paxCount;
    private String customerName;
    private String transactionId;
    private String bookingDate;
    /**
     * The price is kept as text and is meant to be read with currencyCode. No arithmetic or
     * rounding happens in this class.
     */
    private String amount;
    private String currencyCode;
    private String bookingRefNo;
    /**
     * Stored exactly as passed in. This class only sets the value and has no accessor that reads
     * it back.
     */
    private String flagAddedToWishlist;
    /**
     * The setter keeps the caller's list object rather than a copy, so later changes to that list
     * show up here. The field stays null until it is set.
     */
    private ArrayList<UpgradeEntity> alUpgradeEntity;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTicketRef() {
        return ticketRef;
    }

    public void setTicketRef(String ticketRef) {
        this.ticketRef = ticketRef;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getTourDate() {
        return tourDate;
    }

    public void setTourDate(String tourDate) {
        this.tourDate = tourDate;
    }

    public String getValidTillDate() {
        return validTillDate;
    }

    public void setValidTillDate(String validTillDate) {
        this.validTillDate = validTillDate;
    }

    public String getCartMasterId() {
        return cartMasterId;
    }

    public void setCartMasterId(String cartMasterId) {
        this.cartMasterId = cartMasterId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaxCount() {
        return paxCount;
    }

    public void setPaxCount(String paxCount) {
        this.paxCount = paxCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getBookingRefNo() {
        return bookingRefNo;
    }

    public void setBookingRefNo(String bookingRefNo) {
        this.bookingRefNo = bookingRefNo;
    }

    public void setFlagAddedToWishlist(String flagAddedToWishlist) {
        this.flagAddedToWishlist = flagAddedToWishlist;
    }

    public void setAlUpgradeEntity(ArrayList<UpgradeEntity> alUpgradeEntity) {
        this.alUpgradeEntity = alUpgradeEntity;
    }
}
