/*
 * Downloads stop features from a URL and applies each one to the local stops table named by
 * tableName. It returns the entities that were written. "features" may be a single JSON object or
 * an array; each feature is parsed into a StopsEntity the same way in both cases. The feature's
 * status selects the database action: "A" inserts, "U" updates and "D" deletes, with letter case
 * ignored. The returned list holds only inserted or updated stops whose database call reported a
 * positive result. The result is null when there is no response or no "features" key.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.model.StopsEntity;
import com.taltelin.hohoapp.utility.RequestUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopsParser {

    public static ArrayList<StopsEntity> stopParsing(String url, Activity activity, String tableName)
            throws IOException, JSONException {
        // An empty list means the reply had features but none were written; null means there were
        // no features at all.
        ArrayList<StopsEntity> entityArrayList = new ArrayList<>();
        StopsEntity stopsEntity = new StopsEntity();
        StopsOperationsDB stopsOperationsDB = new StopsOperationsDB(activity, tableName);
        String stringResponse = RequestUtil.getResponseStringFromURL(url, null);
        if (stringResponse == null)
            return null;
        JSONObject mainObjectJSONObject = new JSONObject(stringResponse);
        // The top-level date is passed to every insert and update as the last argument.
        String lastUpdatedDate = null;
        if (mainObjectJSONObject.has("lastupdateddate"))
            lastUpdatedDate = mainObjectJSONObject.getString("lastupdateddate");
        if (mainObjectJSONObject.has("features")) {
            Object object = mainObjectJSONObject.get("features");
            // Only one of the two branches can run, because features is either an object or an
            // array. Any other type leaves the list empty.
            if (object instanceof JSONObject) {
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject = (JSONObject) object;
                if (dataJsonObject.has("status"))
                    stopsEntity.setStatus(dataJsonObject.getString("status"));
                if (dataJsonObject.has("id"))
                    stopsEntity.setId(dataJsonObject.getString("id"));
                if (dataJsonObject.has("title"))
                    stopsEntity.setTitle(dataJsonObject.getString("title"));
                // Type is stored in lower case, so "Stop" and "STOP" are both saved as "stop".
                if (dataJsonObject.has("type"))
                    stopsEntity.setType(dataJsonObject.getString("type").toLowerCase());
                if (dataJsonObject.has("stop"))
                    stopsEntity.setStopNumber(dataJsonObject.getString("stop"));
                if (dataJsonObject.has("coordinates")) {
                    // Index 0 is read as latitude and index 1 as longitude, so [59.4, 24.7] sets
                    // latitude "59.4" and longitude "24.7". A shorter array leaves the missing
                    // values unset.
                    JSONArray coordinatJsonArray = dataJsonObject.getJSONArray("coordinates");
                    if (coordinatJsonArray.length() > 0) {
                        stopsEntity.setLattitude(coordinatJsonArray.get(0).toString());
                    }
                    if (coordinatJsonArray.length() > 1) {
                        stopsEntity.setLongitude(coordinatJsonArray.get(1).toString());
                    }
                }
                if (dataJsonObject.has("audiofile")) {
                    stopsEntity.setAudioFile(dataJsonObject.getString("audiofile"));
                }
                if (dataJsonObject.has("audiosize"))
                    stopsEntity.setAudioSize(dataJsonObject.getString("audiosize"));
                if (dataJsonObject.has("audiotext"))
                    stopsEntity.setAudioText(dataJsonObject.getString("audiotext"));
                // Status A = add, U = update, D = delete
                if (stopsEntity.getStatus().equalsIgnoreCase("A") && stopsOperationsDB.insert(stopsEntity.getId(),
                        stopsEntity.getLongitude(), stopsEntity.getLattitude(), stopsEntity.getTitle(),
                        stopsEntity.getType(), stopsEntity.getStopNumber(), stopsEntity.getAudioFile(),
                        stopsEntity.getAudioSize(), stopsEntity.getAudioText(), null, lastUpdatedDate) > 0) {
                    // The stop enters the list only when insert returns a value greater than zero.
                    entityArrayList.add(stopsEntity);
                }
                // These checks are separate ifs rather than else-ifs, but one status string can
                // match at most one letter, so at most one action runs.
                if (stopsEntity.getStatus().equalsIgnoreCase("U") && stopsOperationsDB.update(stopsEntity.getId(),
                        stopsEntity.getLongitude(), stopsEntity.getLattitude(), stopsEntity.getTitle(),
                        stopsEntity.getType(), stopsEntity.getStopNumber(), stopsEntity.getAudioFile(),
                        stopsEntity.getAudioSize(), stopsEntity.getAudioText(), null, lastUpdatedDate) > 0) {
                    entityArrayList.add(stopsEntity);
                }
                if (stopsEntity.getStatus().equalsIgnoreCase("D")) {
                    // The delete result is ignored, and deleted stops never appear in the returned
                    // list.
                    stopsOperationsDB.delete(stopsEntity.getId());
                }
            }
            if (object instanceof JSONArray) {
                JSONArray jsonFeaturesArray = (JSONArray) object;
                for (int i = 0; i < jsonFeaturesArray.length(); i++) {
                    // A fresh entity for each element keeps the list entries from sharing a single
                    // object.
                    stopsEntity = new StopsEntity();
                    JSONObject dataJsonObject = new JSONObject();
                    // The cast expects every array element to be a JSON object; any other element
                    // throws ClassCastException.
                    dataJsonObject = (JSONObject) jsonFeaturesArray.get(i);
                    if (dataJsonObject.has("status"))
                        stopsEntity.setStatus(dataJsonObject.getString("status"));
                    if (dataJsonObject.has("id"))
                        stopsEntity.setId(dataJsonObject.getString("id"));
                    if (dataJsonObject.has("title"))
                        stopsEntity.setTitle(dataJsonObject.getString("title"));
                    if (dataJsonObject.has("type"))
                        stopsEntity.setType(dataJsonObject.getString("type").toLowerCase());
                    if (dataJsonObject.has("stop"))
                        stopsEntity.setStopNumber(dataJsonObject.getString("stop"));
                    if (dataJsonObject.has("coordinates")) {
                        JSONArray coordinatJsonArray = dataJsonObject.getJSONArray("coordinates");
                        if (coordinatJsonArray.length() > 0) {
                            stopsEntity.setLattitude(coordinatJsonArray.get(0).toString());
                        }
                        if (coordinatJsonArray.length() > 1) {
                            stopsEntity.setLongitude(coordinatJsonArray.get(1).toString());
                        }
                    }
                    if (dataJsonObject.has("audiofile")) {
                        stopsEntity.setAudioFile(dataJsonObject.getString("audiofile"));
                    }
                    if (dataJsonObject.has("audiosize"))
                        stopsEntity.setAudioSize(dataJsonObject.getString("audiosize"));
                    if (dataJsonObject.has("audiotext"))
                        stopsEntity.setAudioText(dataJsonObject.getString("audiotext"));
                    // This per-feature date is stored only on the entity, while the insert and
                    // update below still pass the top-level lastUpdatedDate.
                    if (dataJsonObject.has("lastupdateddate"))
                        stopsEntity.setLastUpdatedDate(dataJsonObject.getString("lastupdateddate"));

                    // The comparison ignores case, so "a" and "A" both insert. The entity is added
                    // only when insert reports a positive result.
                    if (stopsEntity.getStatus().equalsIgnoreCase("A") && stopsOperationsDB.insert(stopsEntity.getId(),
                            stopsEntity.getLongitude(), stopsEntity.getLattitude(), stopsEntity.getTitle(),
                            stopsEntity.getType(), stopsEntity.getStopNumber(), stopsEntity.getAudioFile(),
                            stopsEntity.getAudioSize(), stopsEntity.getAudioText(), null, lastUpdatedDate) > 0) {
                        entityArrayList.add(stopsEntity);
                    }
                    if (stopsEntity.getStatus().equalsIgnoreCase("U") && stopsOperationsDB.update(stopsEntity.getId(),
                            stopsEntity.getLongitude(), stopsEntity.getLattitude(), stopsEntity.getTitle(),
                            stopsEntity.getType(), stopsEntity.getStopNumber(), stopsEntity.getAudioFile(),
                            stopsEntity.getAudioSize(), stopsEntity.getAudioText(), null, lastUpdatedDate) > 0) {
                        // The entity is added only when update reports a positive result; an
                        // update that matched no row leaves it out.
                        entityArrayList.add(stopsEntity);
                    }
                    if (stopsEntity.getStatus().equalsIgnoreCase("D")) {
                        // As in the single-object branch, deletions are applied but not returned.
                        stopsOperationsDB.delete(stopsEntity.getId());
                    }
                }
            }

        } else {
            // With no "features" key the result is null, not an empty list.
            entityArrayList=null;
        }
        return entityArrayList;



    }
}
