/*
 * Serializable record for an audio or tour item, mostly string fields with plain getters and
 * setters. The exception is setAudioUrl, which also rebuilds the downloadableAudioEntities list
 * from the value it is given: either a JSON object mapping language keys to URLs, or a single bare
 * URL treated as English. That list has no setter of its own, so it changes only when audioUrl is
 * set, and getDownloadableAudioEntities hands out the list itself for callers to track
 * per-language download state.
 */
package com.taltelin.hohoapp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEntity implements Serializable{

    String audioFile,audioUrl,audioSize,audioText,videoUrl,image,title,date,tourId,ticketRef,attractionIds,walkingIds,audioTitle,audioType,tourType;
    /**
     * Derived from audioUrl by setAudioUrl; null until it is called with a non-empty value, and
     * null again after a null or zero-length one.
     */
    private List<DownloadableAudioEntity> downloadableAudioEntities;
    String buyNow,squareImage,tourDate,type;

    String cartId,localFile;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getTicketRef() {
        return ticketRef;
    }

    public void setTicketRef(String ticketRef) {
        this.ticketRef = ticketRef;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getAttractionIds() {
        return attractionIds;
    }

    public void setAttractionIds(String attractionIds) {
        this.attractionIds = attractionIds;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getTourType() {
        return tourType;
    }

    public void setTourType(String tourType) {
        this.tourType = tourType;
    }

    public String getWalkingIds() {
        return walkingIds;
    }

    public void setWalkingIds(String walkingIds) {
        this.walkingIds = walkingIds;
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

    /**
     * Stores the raw value first, then derives the download list from it; each call replaces the
     * previous list, so status and percentages held in its entries are lost.
     */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
        if (!TextUtils.isEmpty(audioUrl)){
            downloadableAudioEntities=new ArrayList<>();
            // Any value containing a brace anywhere is parsed as JSON. For example,
            // {"EN":"a.mp3","DE":""} yields one entry (a.mp3, EN), while a plain a.mp3 takes the
            // else branch.
            if (audioUrl.contains("{")){
                try {
                    JSONObject jsonObject=new JSONObject(audioUrl);
                    Iterator<String> keys=jsonObject.keys();
                    while (keys.hasNext()){
                        String key=keys.next();
                        // Keys whose value is empty are skipped, so a language with no URL gets no
                        // entry; entries follow the order jsonObject.keys() yields.
                        if (!TextUtils.isEmpty(jsonObject.getString(key)))
                            downloadableAudioEntities.add(new DownloadableAudioEntity(jsonObject.getString(key),key));
                    }
                } catch (JSONException e) {
                    // On malformed JSON the error is only printed: the list keeps the entries
                    // added before the failure, possibly none, and audioUrl stays set.
                    e.printStackTrace();
                }
            }else {
                // A bare URL is given the fixed language key EN.
                downloadableAudioEntities.add(new DownloadableAudioEntity(audioUrl,"EN"));
            }
        }else {
            downloadableAudioEntities=null;
        }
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, not a copy, so status changes made through its entries
     * persist in this entity.
     */
    public List<DownloadableAudioEntity> getDownloadableAudioEntities() {
        return downloadableAudioEntities;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public void setBuyNow(String buyNow) {
        this.buyNow = buyNow;
    }

    public String getSquareImage() {
        return squareImage;
    }

    public void setSquareImage(String squareImage) {
        this.squareImage = squareImage;
    }

    public String getTourDate() {
        return tourDate;
    }

    public void setTourDate(String tourDate) {
        this.tourDate = tourDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
