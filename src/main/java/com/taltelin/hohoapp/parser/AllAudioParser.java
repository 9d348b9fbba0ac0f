/*
 * Downloads the audio-guide feed for one language and applies each "audioguide" entry to
 * AllAudioDB: status A inserts, U updates and D deletes by audioguideid, and every written row
 * gets the feed-level "lastupdateddate". The data reaches callers only through AllAudioDB, since
 * the method returns null both when the reply is null and after a full pass.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;

import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.model.AllAudioEntity;
import com.taltelin.hohoapp.utility.RequestUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAudioParser {
    public static ArrayList<AllAudioEntity> allAudioParse(String sURL, Context mContext,
                                                          String sLanguage)
            throws IOException, JSONException {
        AllAudioDB mAllAudioDB = new AllAudioDB(mContext, sLanguage);
        // null is sent as the request body, and a reply that is not a JSON object throws
        // JSONException before any row is touched.
        String response = RequestUtil.getResponseStringFromURL(sURL, null);
        if (response == null) {
            return null;
        }

        JSONObject responseObj = new JSONObject(response);
        // The date stays null when the feed omits it, and that null is then written with every
        // row.
        String sLastUpdatedDate = null;
        if (responseObj.has("lastupdateddate")) {
            sLastUpdatedDate = responseObj.getString("lastupdateddate");
        }

        if (responseObj.has("audioguide")) {
            JSONArray audioGuideArray = responseObj.getJSONArray("audioguide");
            for (int i = 0; i < audioGuideArray.length(); i++) {
                AllAudioEntity mAllAudioEntity = new AllAudioEntity();
                // Each element must be a JSON object; a cast failure throws ClassCastException
                // after earlier entries have already been written.
                JSONObject audioObj = (JSONObject) audioGuideArray.get(i);

                if (audioObj.has("status")) {
                    mAllAudioEntity.setStatus(audioObj.getString("status"));
                }

                if (audioObj.has("audioguideid")) {
                    mAllAudioEntity.setAudioId(audioObj.getString("audioguideid"));
                }

                if (audioObj.has("latitude")) {
                    mAllAudioEntity.setLatitude(audioObj.getString("latitude"));
                }

                if (audioObj.has("longitude")) {
                    mAllAudioEntity.setLongitude(audioObj.getString("longitude"));
                }

                if (audioObj.has("audiofile")) {
                    mAllAudioEntity.setAudioFile(audioObj.getString("audiofile"));
                }

                if (audioObj.has("audiotext")) {
                    mAllAudioEntity.setAudioText(audioObj.getString("audiotext"));
                }

                if (audioObj.has("audiotriggergroup")) {
                    mAllAudioEntity.setAudioTriggerGroup(audioObj.getString("audiotriggergroup"));
                }

                // The feed key "directiondegree" is stored through setDegree and "audioguideid"
                // through setAudioId, so those names differ between feed and entity.
                if (audioObj.has("directiondegree")) {
                    mAllAudioEntity.setDegree(audioObj.getString("directiondegree"));
                }

                if (audioObj.has("videourl")) {
                    mAllAudioEntity.setVideoUrl(audioObj.getString("videourl"));
                }

                if (audioObj.has("route")) {
                    mAllAudioEntity.setRoute(audioObj.getString("route"));
                }

                // The status checks are separate case-insensitive ifs; any status other than A, U
                // or D leaves the database unchanged for that entry.
                if (mAllAudioEntity.getStatus().equalsIgnoreCase("A")) {
                    // insert and update take the same argument order, with route before the video
                    // URL, and their return values are ignored, so a failed write is not reported
                    // here.
                    mAllAudioDB.insert(mAllAudioEntity.getAudioId(), mAllAudioEntity.getLatitude(),
                            mAllAudioEntity.getLongitude(), mAllAudioEntity.getAudioFile(),
                            mAllAudioEntity.getAudioText(), mAllAudioEntity.getAudioTriggerGroup(),
                            mAllAudioEntity.getDegree(), mAllAudioEntity.getRoute(),
                            mAllAudioEntity.getVideoUrl(), sLastUpdatedDate);
                }

                if (mAllAudioEntity.getStatus().equalsIgnoreCase("U")) {
                    mAllAudioDB.update(mAllAudioEntity.getAudioId(), mAllAudioEntity.getLatitude(),
                            mAllAudioEntity.getLongitude(), mAllAudioEntity.getAudioFile(),
                            mAllAudioEntity.getAudioText(), mAllAudioEntity.getAudioTriggerGroup(),
                            mAllAudioEntity.getDegree(),mAllAudioEntity.getRoute()
                            , mAllAudioEntity.getVideoUrl(), sLastUpdatedDate);
                }

                if (mAllAudioEntity.getStatus().equalsIgnoreCase("D")) {
                    mAllAudioDB.delete(mAllAudioEntity.getAudioId());
                }

            }
        }
        return null;
    }

}
