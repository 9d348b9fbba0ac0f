package com.taltelin.hohoapp.utility;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Google Directions JSON response into point lists, each led by the leg's distance and
 * duration, whose lat and lng values are stored as decimal strings.
 */
public class DirectionsJSONParser {

    /**
     * Receives a JSONObject and returns a list of lists containing latitude and longitude
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {

            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List path = new ArrayList<HashMap<String, String>>();

                /** Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {
                    // Entries 0 and 1 carry the leg's distance and duration, as DirectionActivity
                    // reads them; the points follow.
                    HashMap<String, String> hmDistance = new HashMap<String, String>();
                    hmDistance.put("distance", ((JSONObject) jLegs.get(j)).getJSONObject("distance").getString("text"));
                    path.add(hmDistance);
                    HashMap<String, String> hmDuration = new HashMap<String, String>();
                    hmDuration.put("duration", ((JSONObject) jLegs.get(j)).getJSONObject("duration").getString("text"));
                    path.add(hmDuration);
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";
                        // Each step must hold a "polyline" object with a string "points"; any
                        // other shape throws, and the generic catch below swallows it.
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        /** Traversing all points */
                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            // Double.toString keeps full precision, and readers must parse the
                            // text back into a double.
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                    routes.add(path);
                }
            }

        } catch (JSONException e) {
            // On any failure the routes gathered so far are still returned. A response without
            // "routes" yields an empty list, never null.
            e.printStackTrace();
        } catch (Exception e) {
        }

        return routes;
    }


    /**
     * Decodes an encoded polyline string into a list of coordinates
     */
    private List<LatLng> decodePoly(String encoded) {

    List<LatLng> poly = new ArrayList<LatLng>();
    int index = 0, len = encoded.length();
    int lat = 0, lng = 0;

    while (index < len) {
        // Each value is made of 5-bit chunks, lowest chunk first. A character minus 63 gives the
        // chunk, and 0x20 set means more chunks follow.
        int b, shift = 0, result = 0;
        do {
            // Truncated input makes charAt throw, and parse swallows that exception.
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // The low bit carries the sign: result 4 gives +2, and result 3 gives ~1, which is -2.
        int dlat = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
        // Values are deltas from the previous point, so lat and lng accumulate across the whole
        // string.
        lat += dlat;

        shift = 0;
        result = 0;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int dlng = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
        lng += dlng;
        // Coordinates are stored times 100000, so an accumulated 3850000 becomes 38.5.
        double x = ((((double)lat)/100000));
        double y = ((((double)lng)/100000));
        LatLng p = new LatLng(x,y);
        poly.add(p);
    }
    return poly;
}

}
