/*
 * Fetches next-bus information and turns it into a NextBusDetailsEntity. The stopCode argument is
 * used directly as the request URL. The JSON reply's "results" may be one bus object or an array
 * of them, and both shapes become a list of BusDetail objects set on the entity. When "results" is
 * absent but "message" is present, the entity carries only that message. Null is returned when the
 * request yields nothing, when neither key exists, or when "results" is some other JSON type;
 * parse and I/O errors propagate.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.BusDetail;
import com.taltelin.hohoapp.model.NextBusDetailsEntity;
import com.taltelin.hohoapp.utility.RequestUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusDetailParser {

    public static NextBusDetailsEntity busDetailParser(String stopCode, @NonNull Context mContext) throws IOException, JSONException {
        // This list and the single BusDetail below serve only the one-object branch; the array
        // branch builds its own.
        ArrayList<BusDetail> alBusDetails = new ArrayList<BusDetail>();
        BusDetail busDetail = new BusDetail();
        String allTourRoutesResponse = RequestUtil.getResponseStringFromURL(stopCode, null);

        if (allTourRoutesResponse == null)
            return null;
        else {

            NextBusDetailsEntity nextBusDetailsEntity = new NextBusDetailsEntity();
            JSONObject jsonObject = new JSONObject(allTourRoutesResponse);
            // "results" is checked first, so a reply holding both keys ignores "message".
            if (jsonObject.has("results"))
            {
                // "results" is either a single bus object or an array of buses
                Object results = jsonObject.get("results");
                // Example: {"results":{"id":"7"}} gives an entity whose list holds one BusDetail
                // with only the id set.
                if (results instanceof JSONObject) {
                    JSONObject busDetailJsonObject;
                    busDetailJsonObject = new JSONObject();

                    busDetailJsonObject =(JSONObject) results;

                    // getString returns numbers and booleans in their string form, so numeric
                    // latitude and longitude arrive here as text; absent keys leave fields unset.
                    if (busDetailJsonObject.has("id")) {
                        busDetail.setId(busDetailJsonObject.getString("id"));
                    }
                    if (busDetailJsonObject.has("type")) {
                        busDetail.setType(busDetailJsonObject.getString("type"));
                    }
                    if (busDetailJsonObject.has("time")) {
                        busDetail.setTime(busDetailJsonObject.getString("time"));
                    }
                    if (busDetailJsonObject.has("status")) {
                        busDetail.setStatus(busDetailJsonObject.getString("status"));
                    }
                    if (busDetailJsonObject.has("message")) {
                        busDetail.setMessage(busDetailJsonObject.getString("message"));
                    }
                    if (busDetailJsonObject.has("vehicleNumber")) {
                        busDetail.setVehicleNumber(busDetailJsonObject.getString("vehicleNumber"));
                    }
                    if (busDetailJsonObject.has("label")) {
                        busDetail.setLabel(busDetailJsonObject.getString("label"));
                    }
                    if (busDetailJsonObject.has("busType")) {
                        busDetail.setBusType(busDetailJsonObject.getString("busType"));
                    }
                    if (busDetailJsonObject.has("displayMsg")) {
                        busDetail.setDisplayMsg(busDetailJsonObject.getString("displayMsg"));
                    }
                    if (busDetailJsonObject.has("latitude")) {
                        busDetail.setLatitude(busDetailJsonObject.getString("latitude"));
                    }
                    if (busDetailJsonObject.has("longitude")) {
                        busDetail.setLongitude(busDetailJsonObject.getString("longitude"));
                    }

                    alBusDetails.add(busDetail);

                    nextBusDetailsEntity.setAlBusDetails(alBusDetails);

                    return nextBusDetailsEntity;
                }
                else if (results instanceof JSONArray) {

                    NextBusDetailsEntity nextBusDetailsEntityObject = new NextBusDetailsEntity();
                    JSONArray busDetailJsonArray = new JSONArray();

                    busDetailJsonArray =(JSONArray) results;
                    ArrayList<BusDetail> alBusDetailsArray = new ArrayList<BusDetail>();

                    for (int i = 0; i < busDetailJsonArray.length(); i++) {
                        BusDetail busDetailArray = new BusDetail();
                        JSONObject busDetailObject = new JSONObject();
                        // Each array element must be a JSON object; any other element type makes
                        // this cast throw ClassCastException.
                        busDetailObject = (JSONObject) busDetailJsonArray.get(i);

                        if (busDetailObject.has("id")) {
                            busDetailArray.setId(busDetailObject.getString("id"));
                        }
                        if (busDetailObject.has("type")) {
                            busDetailArray.setType(busDetailObject.getString("type"));
                        }
                        if (busDetailObject.has("time")) {
                            busDetailArray.setTime(busDetailObject.getString("time"));
                        }
                        if (busDetailObject.has("status")) {
                            busDetailArray.setStatus(busDetailObject.getString("status"));
                        }
                        if (busDetailObject.has("message")) {
                            busDetailArray.setMessage(busDetailObject.getString("message"));
                        }
                        if (busDetailObject.has("vehicleNumber")) {
                            busDetailArray.setVehicleNumber(busDetailObject.getString("vehicleNumber"));
                        }
                        if (busDetailObject.has("label")) {
                            busDetailArray.setLabel(busDetailObject.getString("label"));
                        }
                        if (busDetailObject.has("busType")) {
                            busDetailArray.setBusType(busDetailObject.getString("busType"));
                        }
                        if (busDetailObject.has("displayMsg")) {
                            busDetailArray.setDisplayMsg(busDetailObject.getString("displayMsg"));
                        }
                        if (busDetailObject.has("latitude")) {
                            busDetailArray.setLatitude(busDetailObject.getString("latitude"));
                        }
                        if (busDetailObject.has("longitude")) {
                            busDetailArray.setLongitude(busDetailObject.getString("longitude"));
                        }

                        alBusDetailsArray.add(busDetailArray);

                    }

                    nextBusDetailsEntityObject.setAlBusDetails(alBusDetailsArray);

                    return nextBusDetailsEntityObject;
                }
            }
            else if (jsonObject.has("message")) {
                // This entity gets no bus list, only the message.
                NextBusDetailsEntity nextBusDetailsEntityObject=new NextBusDetailsEntity();

                nextBusDetailsEntityObject.setMessage(jsonObject.getString("message"));

                return nextBusDetailsEntityObject;
            }

        }

        // Reached when neither key is present, or when "results" is neither an object nor an
        // array, such as a string or JSON null.
        return null;
    }

}
