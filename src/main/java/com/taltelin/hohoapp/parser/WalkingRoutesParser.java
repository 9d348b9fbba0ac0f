/*
 * Fetches the walking-routes JSON from the given URL and applies each route entry to the local
 * route table. Status A inserts, U updates and D deletes by id, and any other status is skipped.
 * The work runs synchronously inside the call. A malformed body or a non-object array element
 * throws JSONException to the caller, and any entries applied before the failure stay applied.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.database.WalkingRoutesDB;
import com.taltelin.hohoapp.model.WalkingRouteEntity;
import com.taltelin.hohoapp.utility.RequestUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkingRoutesParser {
    public static void walkingRoutesParse(String getWalkingRoutes, Activity context, String key)
            throws JSONException {
        // The database helper is created with the caller's key before the download, so it exists
        // even on the early return below.
        WalkingRoutesDB db = new WalkingRoutesDB(context, key);
        String walkingRoutesResponse = RequestUtil.getResponseStringFromURL(getWalkingRoutes, null);
        // A null body means nothing was obtained. The method returns at this point without
        // changing the table.
        if (walkingRoutesResponse == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject(walkingRoutesResponse);
        // An answer without a "routes" key is ignored and the table is left untouched.
        if (jsonObject.has("routes")) {
            JSONArray routes = jsonObject.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject object = routes.getJSONObject(i);
                WalkingRouteEntity walkingRouteEntity = new WalkingRouteEntity();
                walkingRouteEntity.setId(object.optString("id"));
                walkingRouteEntity.setName(object.optString("name"));
                walkingRouteEntity.setFile(object.optString("file"));
                walkingRouteEntity.setColor(object.optString("color"));
                walkingRouteEntity.setType(object.optString("type"));
                walkingRouteEntity.setVisible(object.optString("visible"));
                walkingRouteEntity.setUrl(object.optString("url"));
                // optString returns "" for a missing key, so status is never null. An entry with
                // no status matches none of A, U or D and is skipped. The comparison ignores case,
                // so "a" also inserts.
                String status = object.optString("status");
                // Status A = add, U = update, D = delete the stored route
                if (status.equalsIgnoreCase("A")) {
                    // The type is read from the JSON again instead of from the entity, which gives
                    // the same optString value because the entity has no getter for it.
                    db.insert(walkingRouteEntity.getId(), walkingRouteEntity.getName(), walkingRouteEntity.getFile(), walkingRouteEntity.getColor(), object.optString("type"), walkingRouteEntity.getVisible(), walkingRouteEntity.getUrl());
                } else if (status.equalsIgnoreCase("U")) {
                    db.update(walkingRouteEntity.getId(), walkingRouteEntity.getName(), walkingRouteEntity.getFile(), walkingRouteEntity.getColor(), object.optString("type"), walkingRouteEntity.getVisible(), walkingRouteEntity.getUrl());
                } else if (status.equalsIgnoreCase("D")) {
                    // Deletion needs only the route id. The other values read above are not used
                    // on this path.
                    db.delete(walkingRouteEntity.getId());
                }
            }
        }
    }
}
