/*
 * Downloads a tour-location feed, turns each feature into a TourAttraction and applies it to the
 * local TourAttractionsDB according to its status code. The feed's top-level flagreview and
 * lastupdateddate are read once and written with every insert or update from that response. The
 * features value may be a single object or an array. Both branches parse the same keys and apply
 * the same status rules, so a change to one must be mirrored in the other. Only added and updated
 * attractions are returned; deletions change the database and the image store but leave no entry
 * in the list.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourAttractionParser {

    /**
     * Returns null when no response string comes back, an empty list when the body has no features
     * key, and otherwise the added and updated attractions in feed order. Database writes happen
     * as each feature is read. A JSONException or NumberFormatException partway through therefore
     * leaves the earlier features already written, while the caller gets only the exception.
     * activity is passed to the TourAttractionsDB constructor and to every UDF.deleteImage call.
     */
    public static ArrayList<TourAttraction> tourAttractionParser(String tourLocationDetailsurl,
            Activity activity, String databaseName)
            throws IOException, JSONException{
        ArrayList<TourAttraction> list = new ArrayList<>();
        TourAttraction tourAttraction = new TourAttraction();
        TourAttractionsDB tourAttractionsDB = new TourAttractionsDB(activity,databaseName);

        // No second argument is sent with this request. A null result returns before any database
        // change, so callers can tell a failed fetch (null) from an empty feed (empty list).
        String responseString = RequestUtil.getResponseStringFromURL(tourLocationDetailsurl, null);
        if (responseString == null) {
            return null;
        }

	    // The body must be a JSON object; a top-level array or unparsable text throws
	    // JSONException before anything is written.
	    JSONObject object = new JSONObject(responseString);
	    // Defaults apply when the header keys are absent: the review flag falls back to "0" and
	    // the last-updated date to null. The same pair is passed with every feature in this
	    // response.
	    String jsonFlagRewiew = "0";
	    String jsonLastUpdatedDate = null;
	    if (!object.has("flagreview")) {

	    } else {
		    jsonFlagRewiew = object.getString("flagreview");
	    }

	    if (!object.has("lastupdateddate")) {

	    } else {
		    jsonLastUpdatedDate = object.getString("lastupdateddate");
	    }

        // A response without features is not treated as an error: nothing is written and the
        // returned list is empty.
        if (!object.has("features")) {
            return list;
        } else {
            // features is read untyped so both shapes can be tested below. Any other type, such as
            // a plain string, matches neither branch, and an empty list is returned.
            Object features = object.get("features");
            // A lone feature object is handled exactly like a one-element array; the code here
            // duplicates the loop body further down.
            if (features instanceof JSONObject) {
	            tourAttraction = new TourAttraction();
	            JSONObject jsonObject = new JSONObject();
	            jsonObject = (JSONObject) features;
	            // Every key is optional. A missing key leaves the matching TourAttraction field as
	            // the constructor set it.
	            if (!jsonObject.has("status")) {

	            } else {
		            tourAttraction.setStatus(jsonObject.getString("status"));
	            }
	            if (!jsonObject.has("id")) {

	            } else {
		            tourAttraction.setId(jsonObject.getString("id"));
	            }

	            if (!jsonObject.has("recid")) {

	            } else {
		            tourAttraction.setRecId(jsonObject.getString("recid"));
	            }

	            if (!jsonObject.has("type")) {

	            } else {
		            tourAttraction.setType(jsonObject.getString("type"));
	            }

	            if (!jsonObject.has("title")) {

	            } else {
		            tourAttraction.setTitle(jsonObject.getString("title"));
	            }

	            if (!jsonObject.has("image")) {

	            } else {
		            String image = jsonObject.getString("image");
		            if (image != null) {
			            tourAttraction.setImage(image);
		            }
	            }

	            if (!jsonObject.has("rating")) {

	            } else {
		            tourAttraction.setRating(jsonObject.getString("rating"));
	            }

	            if (!jsonObject.has("review")) {

	            } else {
		            tourAttraction.setReview(jsonObject.getString("review"));
	            }

	            if (!jsonObject.has("price")) {

	            } else {
		            tourAttraction.setPrice(jsonObject.getString("price"));
	            }

	            if (!jsonObject.has("discountedprice")) {

	            } else {
		            tourAttraction.setDiscountedprice(jsonObject.getString("discountedprice"));
	            }
	            if (!jsonObject.has("tourtype")) {

	            } else {
		            tourAttraction.setTourType(jsonObject.getString("tourtype"));
	            }

	            if (!jsonObject.has("buynowurl")) {

	            } else {
		            tourAttraction.setBuyNow(jsonObject.getString("buynowurl"));
	            }

	            if (!jsonObject.has("coordinates")) {

	            } else {
		            // coordinates must be a JSON array when present, since getJSONArray throws
		            // otherwise. Element 0 becomes the latitude and element 1 the longitude, both
		            // through toString, so [59.43, 24.75] gives "59.43" and "24.75". A one-element
		            // array sets only the latitude.
		            JSONArray jsonArrayCoordinates = jsonObject.getJSONArray("coordinates");
		            if (jsonArrayCoordinates.length() > 0) {
			            tourAttraction.setLatitude(jsonArrayCoordinates.get(0).toString());
		            }
		            if (jsonArrayCoordinates.length() > 1) {
			            tourAttraction.setLongitude(jsonArrayCoordinates.get(1).toString());
		            }
	            }

	            if (!jsonObject.has("attractionid")) {

	            } else {
		            tourAttraction.setAttractionId(jsonObject.getString("attractionid"));
	            }
	            if (!jsonObject.has("walkingtourid")) {

	            } else {
		            tourAttraction.setWalkingId(jsonObject.getString("walkingtourid"));
	            }
	            if (!jsonObject.has("audiofile")) {

	            } else {
		            tourAttraction.setAudioFile(jsonObject.getString("audiofile"));
	            }
	            if (!jsonObject.has("audiourl")) {

	            } else {
		            tourAttraction.setAudioUrl(jsonObject.getString("audiourl"));
	            }
	            if (!jsonObject.has("audiosize")) {

	            } else {
		            tourAttraction.setAudioSize(jsonObject.getString("audiosize"));
	            }
	            if (!jsonObject.has("audiotext")) {

	            } else {
		            tourAttraction.setAudioText(jsonObject.getString("audiotext"));
	            }
	            if (!jsonObject.has("audiotriggergroup")) {

	            } else {
		            tourAttraction.setAudioTriggerGroup(jsonObject.getString("audiotriggergroup"));
	            }
	            if (!jsonObject.has("sortorder")) {

	            } else {
		            // sortorder is read as text and then parsed, so both 3 and "3" become 3. A
		            // value such as 3.5 or "" throws NumberFormatException out of the whole
		            // method.
		            tourAttraction.setSortOrder(Integer.parseInt(jsonObject.getString("sortorder")));
	            }

	            // Status codes are compared case-insensitively, so "a" counts as "A". A inserts a
	            // row and returns the attraction, U updates the row and returns it, and D deletes
	            // it without returning it. Any other code is parsed but neither stored nor
	            // returned.
	            if (tourAttraction.getStatus().equalsIgnoreCase("A")) {
		            // The null argument and the three trailing values (review flag, header date,
		            // sort order) follow the twenty attraction fields; updateData below takes the
		            // same order.
		            tourAttractionsDB.insert(tourAttraction.getId(),
			            tourAttraction.getRecId(),
			            tourAttraction.getType(),
			            tourAttraction.getTitle(),
			            tourAttraction.getImage(),
			            tourAttraction.getRating(),
			            tourAttraction.getReview(),
			            tourAttraction.getPrice(),
			            tourAttraction.getDiscountedprice(),
			            tourAttraction.getTourType(),
			            tourAttraction.getBuyNow(),
			            tourAttraction.getLatitude(),
			            tourAttraction.getLongitude(),
			            tourAttraction.getAttractionId(),
			            tourAttraction.getWalkingId(),
			            tourAttraction.getAudioFile(),
			            tourAttraction.getAudioUrl(),
			            tourAttraction.getAudioSize(),
			            tourAttraction.getAudioText(),
			            tourAttraction.getAudioTriggerGroup(), null, jsonFlagRewiew, jsonLastUpdatedDate,tourAttraction.getSortOrder());
		            // The header date is set on the object after the database call, so the
		            // returned attraction carries the same lastupdateddate that was stored.
		            tourAttraction.setLastUpdatedDate(jsonLastUpdatedDate);
		            list.add(tourAttraction);
	            }

	            if (tourAttraction.getStatus().equalsIgnoreCase("U")) {
		            tourAttractionsDB.updateData(tourAttraction.getId(),
			            tourAttraction.getRecId(),
			            tourAttraction.getType(),
			            tourAttraction.getTitle(),
			            tourAttraction.getImage(),
			            tourAttraction.getRating(),
			            tourAttraction.getReview(),
			            tourAttraction.getPrice(),
			            tourAttraction.getDiscountedprice(),
			            tourAttraction.getTourType(),
			            tourAttraction.getBuyNow(),
			            tourAttraction.getLatitude(),
			            tourAttraction.getLongitude(),
			            tourAttraction.getAttractionId(),
			            tourAttraction.getWalkingId(),
			            tourAttraction.getAudioFile(),
			            tourAttraction.getAudioUrl(),
			            tourAttraction.getAudioSize(),
			            tourAttraction.getAudioText(),
			            tourAttraction.getAudioTriggerGroup(), null, jsonFlagRewiew, jsonLastUpdatedDate,tourAttraction.getSortOrder());
		            // Unlike an insert, an update also calls UDF.deleteImage for this id, so
		            // whatever image it keeps for that id is dropped.
		            UDF.deleteImage(tourAttraction.getId(),activity);
		            tourAttraction.setLastUpdatedDate(jsonLastUpdatedDate);
		            list.add(tourAttraction);
	            }
	            // A deletion removes the image first and then the database row, and the attraction
	            // is not added to the returned list.
	            if (tourAttraction.getStatus().equalsIgnoreCase("D")) {
		            UDF.deleteImage(tourAttraction.getId(),activity);
		            tourAttractionsDB.deleteTourAttraction(tourAttraction.getId());
	            }
            } else if (features instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) features;

                // Elements are processed and written in index order, which is also the order of
                // the returned list.
                for (int i = 0; i < jsonArray.length(); i++) {
	                // A fresh TourAttraction is built for every element, so no field carries over
	                // from the previous feature.
	                tourAttraction = new TourAttraction();
	                // Each element is cast directly, so a non-object entry in features throws
	                // ClassCastException rather than JSONException.
	                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (!jsonObject.has("status")) {

                    } else {
                        tourAttraction.setStatus(jsonObject.getString("status"));
                    }
                    if (!jsonObject.has("id")) {

                    } else {
                        tourAttraction.setId(jsonObject.getString("id"));
                    }

                    if (!jsonObject.has("recid")) {

                    } else {
                        tourAttraction.setRecId(jsonObject.getString("recid"));
                    }

                    if (!jsonObject.has("type")) {

                    } else {
                        tourAttraction.setType(jsonObject.getString("type"));
                    }

                    if (!jsonObject.has("title")) {

                    } else {
                        tourAttraction.setTitle(jsonObject.getString("title"));
                    }

                    if (!jsonObject.has("image")) {

                    } else {
                        String image = jsonObject.getString("image");
                        if (image != null) {
                            tourAttraction.setImage(image);
                        }

                    }

                    if (!jsonObject.has("rating")) {

                    } else {
                        tourAttraction.setRating(jsonObject.getString("rating"));
                    }

                    if (!jsonObject.has("review")) {

                    } else {
                        tourAttraction.setReview(jsonObject.getString("review"));
                    }

                    if (!jsonObject.has("price")) {

                    } else {
                        tourAttraction.setPrice(jsonObject.getString("price"));
                    }

                    if (!jsonObject.has("discountedprice")) {

                    } else {
                        tourAttraction.setDiscountedprice(jsonObject.getString("discountedprice"));
                    }
                    if (!jsonObject.has("tourtype")) {

                    } else {
                        tourAttraction.setTourType(jsonObject.getString("tourtype"));
                    }

                    if (!jsonObject.has("buynowurl")) {

                    } else {
                        tourAttraction.setBuyNow(jsonObject.getString("buynowurl"));
                    }

                    if (!jsonObject.has("coordinates")) {

                    } else {
                        JSONArray jsonArrayCoordinates = jsonObject.getJSONArray("coordinates");
                        if (jsonArrayCoordinates.length() > 0) {
                            tourAttraction.setLatitude(jsonArrayCoordinates.get(0).toString());
                        }
                        if (jsonArrayCoordinates.length() > 1) {
                            tourAttraction.setLongitude(jsonArrayCoordinates.get(1).toString());
                        }
                    }

                    if (!jsonObject.has("attractionid")) {

                    } else {
                        tourAttraction.setAttractionId(jsonObject.getString("attractionid"));
                    }
                    if (!jsonObject.has("walkingtourid")) {

                    } else {
                        tourAttraction.setWalkingId(jsonObject.getString("walkingtourid"));
                    }
                    if (!jsonObject.has("audiofile")) {

                    } else {
                        tourAttraction.setAudioFile(jsonObject.getString("audiofile"));
                    }
                    if (!jsonObject.has("audiourl")) {

                    } else {
                        tourAttraction.setAudioUrl(jsonObject.getString("audiourl"));
                    }
                    if (!jsonObject.has("audiosize")) {

                    } else {
                        tourAttraction.setAudioSize(jsonObject.getString("audiosize"));
                    }
                    if (!jsonObject.has("audiotext")) {

                    } else {
                        tourAttraction.setAudioText(jsonObject.getString("audiotext"));
                    }
                    if (!jsonObject.has("audiotriggergroup")) {

                    } else {
                        tourAttraction.setAudioTriggerGroup(jsonObject.getString("audiotriggergroup"));
                    }
                    if (!jsonObject.has("sortorder")) {

                    } else {
                        // As in the single-object branch, a non-integer sortorder stops the whole
                        // loop, and the earlier elements are already written.
                        tourAttraction.setSortOrder(Integer.parseInt(jsonObject.getString("sortorder")));
                    }

                    // Same dispatch as the single-object branch; keep both copies in step when a
                    // status code is added or changed.
                    if (tourAttraction.getStatus().equalsIgnoreCase("A")) {
                        tourAttractionsDB.insert(tourAttraction.getId(),
                                tourAttraction.getRecId(),
                                tourAttraction.getType(),
                                tourAttraction.getTitle(),
                                tourAttraction.getImage(),
                                tourAttraction.getRating(),
                                tourAttraction.getReview(),
                                tourAttraction.getPrice(),
                                tourAttraction.getDiscountedprice(),
                                tourAttraction.getTourType(),
                                tourAttraction.getBuyNow(),
                                tourAttraction.getLatitude(),
                                tourAttraction.getLongitude(),
                                tourAttraction.getAttractionId(),
                                tourAttraction.getWalkingId(),
                                tourAttraction.getAudioFile(),
                                tourAttraction.getAudioUrl(),
                                tourAttraction.getAudioSize(),
                                tourAttraction.getAudioText(),
                                tourAttraction.getAudioTriggerGroup(), null, jsonFlagRewiew, jsonLastUpdatedDate,tourAttraction.getSortOrder());
	                    tourAttraction.setLastUpdatedDate(jsonLastUpdatedDate);
	                    list.add(tourAttraction);
                    }

                    if (tourAttraction.getStatus().equalsIgnoreCase("U")) {
                        tourAttractionsDB.updateData(tourAttraction.getId(),
                                tourAttraction.getRecId(),
                                tourAttraction.getType(),
                                tourAttraction.getTitle(),
                                tourAttraction.getImage(),
                                tourAttraction.getRating(),
                                tourAttraction.getReview(),
                                tourAttraction.getPrice(),
                                tourAttraction.getDiscountedprice(),
                                tourAttraction.getTourType(),
                                tourAttraction.getBuyNow(),
                                tourAttraction.getLatitude(),
                                tourAttraction.getLongitude(),
                                tourAttraction.getAttractionId(),
                                tourAttraction.getWalkingId(),
                                tourAttraction.getAudioFile(),
                                tourAttraction.getAudioUrl(),
                                tourAttraction.getAudioSize(),
                                tourAttraction.getAudioText(),
                                tourAttraction.getAudioTriggerGroup(), null, jsonFlagRewiew, jsonLastUpdatedDate,tourAttraction.getSortOrder());
                        // On the update path the row is written first, then the image is removed,
                        // and only then is the date stamped and the entry listed.
                        UDF.deleteImage(tourAttraction.getId(),activity);
	                    tourAttraction.setLastUpdatedDate(jsonLastUpdatedDate);
	                    list.add(tourAttraction);
                    }
                    // D entries never reach the list, so callers see removals only through the
                    // database.
                    if (tourAttraction.getStatus().equalsIgnoreCase("D")) {
                        UDF.deleteImage(tourAttraction.getId(),activity);
                        tourAttractionsDB.deleteTourAttraction(tourAttraction.getId());
                    }
                }
            }
        }


        // Both feature shapes end here. The list holds only A and U entries, and it stays empty
        // when features had neither shape.
        return list;
    }
}
