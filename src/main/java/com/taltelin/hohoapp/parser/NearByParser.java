/*
 * Fetches nearby points from a caller-supplied URL and turns each element of the reply's results
 * array into a NearByEntity. Device type, Android id and app version are added to the query, and
 * the request is sent without a body. The list is built in array order.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.model.NearByEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByParser {


    public static ArrayList<NearByEntity> nearByParser(String url, Activity activity) throws IOException, JSONException {
        ArrayList<NearByEntity> arrayList = new ArrayList<>();
        String versionName = CommonParamsUtil.getVersion(activity);

        // Parameters are joined with '&', so the url passed in must already contain a '?'.
        url = url
                + "&" + "devicetype=android" + "&" + "devicetoken=" + CommonParamsUtil.getAndroidId(activity) + "&"
                + "appversion=" + versionName;

        String response = RequestUtil.getResponseStringFromURL(url, null);

        // A null reply gives null, while a reply without results gives an empty list, so callers
        // can tell a missing reply from no matches.
        if (response == null) {
            return null;
        }

        JSONObject rootObject = new JSONObject(response);
        if (rootObject.has("results")) {

            JSONArray jsonArray = rootObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                NearByEntity nearByEntity = new NearByEntity();
                JSONObject jsonObject = new JSONObject();
                // Each element must be a JSON object or the cast throws ClassCastException. Lat
                // and long are kept as strings, and long goes to setLongi.
                jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.has("index"))
                    nearByEntity.setIndex(jsonObject.getString("index"));
                if (jsonObject.has("title"))
                    nearByEntity.setTitle(jsonObject.getString("title"));
                if (jsonObject.has("lat"))
                    nearByEntity.setLat(jsonObject.getString("lat"));
                if (jsonObject.has("long"))
                    nearByEntity.setLongi(jsonObject.getString("long"));

                arrayList.add(nearByEntity);
            }
        }
        return arrayList;
    }

}
