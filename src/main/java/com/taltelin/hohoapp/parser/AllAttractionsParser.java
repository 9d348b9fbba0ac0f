/*
 * Downloads the attraction feed for one language and applies it to the local AttractionDB as a set
 * of changes, returning the attractions that were added or changed. Each element of the "features"
 * array becomes an AllAttractionEntity whose "status" picks the action: A inserts, U updates and
 * passes the id to the UDF image-deletion calls, D passes the id to those calls and deletes the
 * row. The feed-level "flagreview" and "lastupdateddate" values are stored with every row. A null
 * reply returns null, and a reply without "features" returns an empty list.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.model.AllAttractionEntity;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAttractionsParser {
    public static ArrayList<AllAttractionEntity> allAttractionParsing(String sURL, Activity mContext,
                                                                      String sLanguage)
            throws IOException, JSONException {
        // The helper receives sLanguage alongside the context, and every insert, update and delete
        // below goes through this one instance.
        AttractionDB mAttractionDB = new AttractionDB(mContext, sLanguage);
        ArrayList<AllAttractionEntity> mAllAttractionEntityArrayList = new ArrayList<>();

        // null is passed as the request body; only a null reply short-circuits, while malformed
        // text throws JSONException from the JSONObject constructor.
        String response = RequestUtil.getResponseStringFromURL(sURL, null);
        if (response == null) {
            return null;
        }

        JSONObject responseObj = new JSONObject(response);
        // flagreview defaults to "0" and the date to null when the feed omits them, and these
        // single values go into every row written below.
        String sFlagreview = "0";
        if (responseObj.has("flagreview")) {
            sFlagreview = responseObj.getString("flagreview");
        }

        String sLastUpdatedDate = null;
        if (responseObj.has("lastupdateddate")) {
            sLastUpdatedDate = responseObj.getString("lastupdateddate");
        }

        if (responseObj.has("features")) {
            JSONArray featuresArray = responseObj.optJSONArray("features");
            for (int i = 0; i < featuresArray.length(); i++) {
                AllAttractionEntity mAllAttractionEntity = new AllAttractionEntity();
                JSONObject stationObj = new JSONObject();
                // Each element must be a JSON object; any other value makes the cast throw
                // ClassCastException and ends the parse after earlier elements have already been
                // written to the database.
                stationObj = (JSONObject) featuresArray.get(i);

                if (stationObj.has("id")) {
                    mAllAttractionEntity.setId(stationObj.getString("id"));
                }

                if (stationObj.has("recid")) {
                    mAllAttractionEntity.setRecId(stationObj.getString("recid"));
                }

                if (stationObj.has("status")) {
                    mAllAttractionEntity.setStatus(stationObj.getString("status"));
                }

                if (stationObj.has("title")) {
                    mAllAttractionEntity.setTitle(stationObj.getString("title"));
                }

                if (stationObj.has("rating")) {
                    mAllAttractionEntity.setRating(stationObj.getString("rating"));
                }

                if (stationObj.has("review")) {
                    mAllAttractionEntity.setReview(stationObj.getString("review"));
                }

                if (stationObj.has("price")) {
                    mAllAttractionEntity.setPrice(stationObj.getString("price"));
                }

                if (stationObj.has("description")) {
                    mAllAttractionEntity.setDescription(stationObj.getString("description"));
                }

                if (stationObj.has("longdesc")) {
                    mAllAttractionEntity.setLongdesc(stationObj.getString("longdesc"));
                }

                if (stationObj.has("image")) {
                    mAllAttractionEntity.setImgPath(stationObj.getString("image"));
                }

                if (stationObj.has("squareimage")) {
                    mAllAttractionEntity.setSquareImgPath(stationObj.getString("squareimage"));
                }

                if (stationObj.has("type")) {
                    mAllAttractionEntity.setType(stationObj.getString("type"));
                }

                if (stationObj.has("restauranturl")) {
                    mAllAttractionEntity.setRestaurantUrl(stationObj.getString("restauranturl"));
                }

                if (stationObj.has("buynowurl")) {
                    mAllAttractionEntity.setBuyNow(stationObj.getString("buynowurl"));
                }

                if (stationObj.has("audiofile")) {
                    mAllAttractionEntity.setAudioFile(stationObj.getString("audiofile"));
                }

                if (stationObj.has("audiosize")) {
                    mAllAttractionEntity.setAudioSize(stationObj.getString("audiosize"));
                }

                if (stationObj.has("audiourl")) {
                    mAllAttractionEntity.setAudioUrl(stationObj.getString("audiourl"));
                }

                if (stationObj.has("audiotext")) {
                    mAllAttractionEntity.setAudioText(stationObj.getString("audiotext"));
                }

                if (stationObj.has("sortorder")) {
                    // sortorder arrives as a string and is parsed as an int, so "12" becomes 12
                    // while a non-numeric value throws NumberFormatException.
                    mAllAttractionEntity.setSortOrder(Integer.parseInt(stationObj.getString("sortorder")));
                }

                if (stationObj.has("coordinates")) {
                    JSONArray mCoordinatesArray = stationObj.getJSONArray("coordinates");
                    // Coordinates are positional: for [a, b], a is stored through setLat and b
                    // through setLonngt; a one-element array leaves the second unset and an empty
                    // one sets neither.
                    if (mCoordinatesArray.length() > 0) {
                        mAllAttractionEntity.setLat(mCoordinatesArray.get(0).toString());
                    }

                    if (mCoordinatesArray.length() > 1) {
                        mAllAttractionEntity.setLonngt(mCoordinatesArray.get(1).toString());
                    }
                }

                // The three status checks are separate ifs compared case-insensitively, so "a" and
                // "A" both insert, and a status outside A, U and D writes nothing and is left out
                // of the returned list.
                if (mAllAttractionEntity.getStatus().equalsIgnoreCase("A")) {
                    // The call passes getLonngt() before getLat(), then the fixed null, the review
                    // flag and the date in this exact order, so the argument list must stay
                    // aligned with AttractionDB's parameters.
                    long itemId = mAttractionDB.insert(mAllAttractionEntity.getId(), mAllAttractionEntity.getRecId(),
                            mAllAttractionEntity.getLonngt(), mAllAttractionEntity.getLat(),
                            mAllAttractionEntity.getTitle(), mAllAttractionEntity.getDescription(),
                            mAllAttractionEntity.getLongdesc(), mAllAttractionEntity.getType(),
                            mAllAttractionEntity.getRestaurantUrl(), mAllAttractionEntity.getBuyNow(),
                            mAllAttractionEntity.getRating(), mAllAttractionEntity.getReview(),
                            mAllAttractionEntity.getPrice(),
                            mAllAttractionEntity.getImgPath(), mAllAttractionEntity.getSquareImgPath(),
                            mAllAttractionEntity.getAudioFile(),
                            mAllAttractionEntity.getAudioUrl(), mAllAttractionEntity.getAudioSize(),
                            mAllAttractionEntity.getAudioText(), null, sFlagreview, sLastUpdatedDate,
                            mAllAttractionEntity.getSortOrder());
                    // Only a positive result counts as written; the entity then gets the feed date
                    // and joins the returned list, otherwise it is dropped without notice.
                    if (itemId > 0) {
                        mAllAttractionEntity.setLastUpdatedDate(sLastUpdatedDate);
                        mAllAttractionEntityArrayList.add(mAllAttractionEntity);
                    }
                }

                if (mAllAttractionEntity.getStatus().equalsIgnoreCase("U")) {
                    long itemId = mAttractionDB.update(mAllAttractionEntity.getId(), mAllAttractionEntity.getRecId(),
                            mAllAttractionEntity.getLonngt(), mAllAttractionEntity.getLat(),
                            mAllAttractionEntity.getTitle(), mAllAttractionEntity.getDescription(),
                            mAllAttractionEntity.getLongdesc(), mAllAttractionEntity.getType(),
                            mAllAttractionEntity.getRestaurantUrl(), mAllAttractionEntity.getBuyNow(),
                            mAllAttractionEntity.getRating(), mAllAttractionEntity.getReview(),
                            mAllAttractionEntity.getPrice(),
                            mAllAttractionEntity.getImgPath(), mAllAttractionEntity.getSquareImgPath(),
                            mAllAttractionEntity.getAudioFile(),
                            mAllAttractionEntity.getAudioUrl(), mAllAttractionEntity.getAudioSize(),
                            mAllAttractionEntity.getAudioText(), null, sFlagreview, sLastUpdatedDate,
                            mAllAttractionEntity.getSortOrder());
                    // The id goes to both UDF image-deletion calls only when update returns a
                    // positive value, and before the entity is added to the list.
                    if (itemId > 0) {
                        UDF.deleteImage(mAllAttractionEntity.getId(), mContext);
                        UDF.deleteSquareImage(mAllAttractionEntity.getId(), mContext);
                        mAllAttractionEntity.setLastUpdatedDate(sLastUpdatedDate);
                        mAllAttractionEntityArrayList.add(mAllAttractionEntity);
                    }
                }

                // Deletions go to both image calls and the database but never into the returned
                // list, so a feed of one A, one U and one D entry that all succeed returns two
                // entities.
                if (mAllAttractionEntity.getStatus().equalsIgnoreCase("D")) {
                    UDF.deleteImage(mAllAttractionEntity.getId(), mContext);
                    UDF.deleteSquareImage(mAllAttractionEntity.getId(), mContext);
                    mAttractionDB.delete(mAllAttractionEntity.getId());
                }
            }

        }
        return mAllAttractionEntityArrayList;
    }
}
