/*
 * A plain holder with a getter and setter for each field and no other logic. Every field except
 * sortOrder is a String that reads null until set.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * One record of the all-attractions feed (attractions, restaurants, river boats) as
 * AllAttractionsParser reads it. Coordinates stay text until the database stores them.
 */
public class AllAttractionEntity implements Serializable {

    /**
     * Fixed at 1; a serialized instance written under a different value fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Setters store the value as given, with no trimming, checks or conversion.
     */
    private String status;
    private String id;
    /**
     * id and recId are separate fields; neither is derived from the other here.
     */
    private String recId;
    /**
     * Raw text, so a caller converting lonngt or lat to numbers must handle null and unparsable
     * values; nothing here checks them.
     */
    private String lonngt;
    private String lat;
    private String title;
    private String description;
    private String longdesc;
    private String type;
    private String restaurantUrl;
    /**
     * buyNow, rating, review and price are text as well; numeric use needs parsing by the caller,
     * and an empty string is not turned into zero.
     */
    private String buyNow;
    private String rating;
    private String review;
    private String price;
    /**
     * Two image paths kept side by side; neither falls back to the other when one is null.
     */
    private String imgPath;
    private String squareImgPath;
    /**
     * The four audio fields are independent: setting audioUrl fills none of the others.
     */
    private String audioFile;
    private String audioUrl;
    private String audioSize;
    private String audioText;
    /**
     * Kept as text; no date parsing happens in this class.
     */
    private String lastUpdatedDate;
    /**
     * The only primitive field: it reads 0 until setSortOrder is called, where the String fields
     * read null.
     */
    private int sortOrder;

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

    public String getLonngt() {
        return lonngt;
    }

    public void setLonngt(String lonngt) {
        this.lonngt = lonngt;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongdesc() {
        return longdesc;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRestaurantUrl() {
        return restaurantUrl;
    }

    public void setRestaurantUrl(String restaurantUrl) {
        this.restaurantUrl = restaurantUrl;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public void setBuyNow(String buyNow) {
        this.buyNow = buyNow;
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

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getSquareImgPath() {
        return squareImgPath;
    }

    public void setSquareImgPath(String squareImgPath) {
        this.squareImgPath = squareImgPath;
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
}
