/*
 * Models one tour or attraction as a Serializable bean. Every field except the sort order is a
 * String that is stored and returned unchanged. Identity is split across id, recId and the
 * separate attraction and walking ids. The audio group of fields describes the clip and its text.
 * The only value that is not text is the int sort order, so a missing order reads as 0 rather than
 * null. The review flag can be set but has no getter here.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A tour or attraction of the tourattractions feed or the tours_attractions table.
 */
public class TourAttraction implements Serializable {

    /**
     * Explicit serialization id. Java compares it on deserialization and rejects a mismatched
     * stream with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private String id;
    private String recId;
    private String type;
    private String title;
    private String image;
    /**
     * The rating is kept as text. Any numeric use, such as drawing stars, needs parsing and a
     * fallback for empty or null values.
     */
    private String rating;
    private String review;
    /**
     * Both prices are text, so comparing price with discountedprice as strings can mislead: "9"
     * ranks above "10". Parse them before comparing or doing arithmetic.
     */
    private String price;
    private String discountedprice;
    private String tourType;
    private String buyNow;
    /**
     * Coordinates are text. Double.parseDouble throws NumberFormatException on "" and
     * NullPointerException on null, so check the value before parsing.
     */
    private String latitude;
    private String longitude;
    private String attractionId;
    private String walkingId;
    private String audioFile;
    private String audioUrl;
    private String audioSize;
    private String audioText;
    /**
     * The group is kept as text and is not interpreted in this class.
     */
    private String audioTriggerGroup;
    private String localUrl;
    private String lastUpdatedDate;
    /**
     * The only primitive field. An int that is never set reads as 0, so entries without an
     * explicit order tie at 0 and place before any entry with a positive order in an ascending
     * sort.
     */
    private int sortOrder;
    /**
     * Only a setter is declared, so the value can be stored but not read back through this class.
     */
    private String flagReview;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountedprice() {
        return discountedprice;
    }

    public void setDiscountedprice(String discountedprice) {
        this.discountedprice = discountedprice;
    }

    public String getTourType() {
        return tourType;
    }

    public void setTourType(String tourType) {
        this.tourType = tourType;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public void setBuyNow(String buyNow) {
        this.buyNow = buyNow;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(String attractionId) {
        this.attractionId = attractionId;
    }

    public String getWalkingId() {
        return walkingId;
    }

    public void setWalkingId(String walkingId) {
        this.walkingId = walkingId;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public String getAudioTriggerGroup() {
        return audioTriggerGroup;
    }

    public void setAudioTriggerGroup(String audioTriggerGroup) {
        this.audioTriggerGroup = audioTriggerGroup;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setFlagReview(String flagReview) {
        this.flagReview = flagReview;
    }
}
