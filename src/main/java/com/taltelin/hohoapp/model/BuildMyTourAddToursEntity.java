/*
 * Serializable holder of display values for a tour: rating, price text, review and title as
 * strings, plus an int imgPath, all with plain accessors.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

public class BuildMyTourAddToursEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	String rating,ratefromPrice,review,tourTitle;

	/**
	 * An int rather than a string like the other fields; it defaults to 0 when never set.
	 */
	int imgPath;

	public String getTourTitle() {
		return tourTitle;
	}

	public void setTourTitle(String tourTitle) {
		this.tourTitle = tourTitle;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getRatefromPrice() {
		return ratefromPrice;
	}

	public void setRatefromPrice(String ratefromPrice) {
		this.ratefromPrice = ratefromPrice;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public int getImgPath() {
		return imgPath;
	}

	public void setImgPath(int imgPath) {
		this.imgPath = imgPath;
	}
}
