/*
 * Serializable holder for a customer's tour date, ticket reference, name, email address, password
 * and two boolean flags, with one getter and setter per field and no validation.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class Customer implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String tourDate;
	private String ticketRefno;
	
	private String Name;
	private String emailAddress;
	private String password;

	/**
	 * Both flags default to false; their getters prefix is to the field name, giving
	 * isIsconsentgiven and isIsnewslettersubscribed.
	 */
	boolean isconsentgiven,isnewslettersubscribed;
	
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		// The field is Name, capitalised, so no this qualifier is needed to tell it apart from the
		// parameter name.
		Name = name;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getTicketRefno() {
		return ticketRefno;
	}
	public void setTicketRefno(String ticketRefno) {
		this.ticketRefno = ticketRefno;
	}
	public String getTourDate() {
		return tourDate;
	}
	public void setTourDate(String tourDate) {
		this.tourDate = tourDate;
	}
	public boolean isIsconsentgiven() {
		return isconsentgiven;
	}
	public void setIsconsentgiven(boolean isconsentgiven) {
		this.isconsentgiven = isconsentgiven;
	}
	public boolean isIsnewslettersubscribed() {
		return isnewslettersubscribed;
	}
	public void setIsnewslettersubscribed(boolean isnewslettersubscribed) {
		this.isnewslettersubscribed = isnewslettersubscribed;
	}
}
