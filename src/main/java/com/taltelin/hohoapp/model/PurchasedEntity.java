/*
 * Carries one stored purchase as String fields with plain setters. Getters exist only for the cart
 * id, ticket reference, tour date, end of validity and product id. Nothing is parsed or validated,
 * so dates stay in whatever text form the caller supplies. The user id, product code and name,
 * amounts and other booking details can be written but are not exposed for reading by this class.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A row of the purchased table: a booking of a user, valid until validTillDate
 * ("yyyy-MM-dd HH:mm:ss"); inPackage is "yes" for products bought inside a package.
 */
public class PurchasedEntity implements Serializable {

    /**
     * Fixed serialization id. Java compares it on deserialization, and a mismatch throws
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String cartId;
    private String ticketref;
    private String tourdate;
    /**
     * Kept as text. Because the year-first, zero-padded layout sorts in the same order as time,
     * two such strings can be compared directly with compareTo without parsing.
     */
    private String validTillDate;
    private String cartmasterid;
    private String productid;
    private String code;
    private String name;
    private String paxcount;
    private String customername;
    private String transactionid;
    private String bookingdate;
    private String amount;
    private String currencycode;
    private String bookingrefno;
    /**
     * A plain text flag. Nothing here normalises case or fills a default, so a null value, "YES"
     * and "yes" all stay distinct.
     */
    private String inPackage;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getTicketref() {
        return ticketref;
    }

    public void setTicketref(String ticketref) {
        this.ticketref = ticketref;
    }

    public String getTourdate() {
        return tourdate;
    }

    public void setTourdate(String tourdate) {
        this.tourdate = tourdate;
    }

    public String getValidTillDate() {
        return validTillDate;
    }

    public void setValidTillDate(String validTillDate) {
        this.validTillDate = validTillDate;
    }

    public void setCartmasterid(String cartmasterid) {
        this.cartmasterid = cartmasterid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaxcount(String paxcount) {
        this.paxcount = paxcount;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public void setBookingdate(String bookingdate) {
        this.bookingdate = bookingdate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencycode(String currencycode) {
        this.currencycode = currencycode;
    }

    public void setBookingrefno(String bookingrefno) {
        this.bookingrefno = bookingrefno;
    }

    public void setInPackage(String inPackage) {
        this.inPackage = inPackage;
    }
}
