/*
 * A plain holder whose fields are all Strings that read null until set; the setters do no checks.
 * Being Serializable, a whole row can be passed in an Intent extra.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * A row of the attractions table (or a walking tour read as one) for lists, search and the map.
 * Coordinates are kept as the text the database returns.
 */
public class AttractionEntity implements Serializable {

    /**
     * Fixed at 1; a stream written under a different value fails to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * attractionId and recId are separate fields; neither is derived from the other.
     */
    private String attractionId;
    private String image;
    private String title;
    /**
     * Text, not a boolean; callers compare the string to decide anything from it.
     */
    private String buyNow;
    private String type;
    private String squareImage;
    /**
     * longitude and lattitude are raw text; a caller converting them must handle null and
     * unparsable values.
     */
    private String longitude;
    private String lattitude;
    private String description;
    private String recId;
    private String longDescription;
    private String restaurantUrl;
    /**
     * rating, review and price are text too; an empty string is not turned into zero.
     */
    private String rating;
    private String review;
    private String price;
    /**
     * audioFile, audioSize, audioUrl, audioText and localUrl are independent; setting one fills no
     * other.
     */
    private String audioFile;
    private String audioSize;
    private String audioUrl;
    private String audioText;
    private String localUrl;
    /**
     * Kept as text; nothing here turns it into a flag.
     */
    private String flagReview;
    /**
     * Stored as text; no date parsing happens in this class.
     */
    private String lastUpdateDate;

    public String getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(String attractionId) {
        this.attractionId = attractionId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public void setBuyNow(String buyNow) {
        this.buyNow = buyNow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSquareImage() {
        return squareImage;
    }

    public void setSquareImage(String squareImage) {
        this.squareImage = squareImage;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLattitude() {
        return lattitude;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setRestaurantUrl(String restaurantUrl) {
        this.restaurantUrl = restaurantUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public void setAudioSize(String audioSize) {
        this.audioSize = audioSize;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setFlagReview(String flagReview) {
        this.flagReview = flagReview;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
