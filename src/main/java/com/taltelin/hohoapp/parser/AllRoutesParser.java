/*
 * Downloads the route list from the given URL and syncs it into local storage instead of returning
 * it. The JSON text from RequestUtil is parsed, and each element of its "routes" array becomes an
 * AllRouteEntity. For the route image and the key image, the variant matching the device density
 * from UDF.getDeviceResolution is chosen and handed to UDF's save helpers along with the route id.
 * Each entity is then inserted, updated or deleted in the AllRoutesDB built from the context and
 * key, according to its status. Every path returns null, so the method's effects are the database
 * writes and saved images; JSON and I/O errors propagate to the caller.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;
import android.util.Log;

import com.taltelin.hohoapp.database.AllRoutesDB;
import com.taltelin.hohoapp.model.AllRouteEntity;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRoutesParser {
    public static ArrayList<AllRouteEntity> allRoutesParse(String getAllroutes, Activity context, String key)
            throws IOException, JSONException {
        // One AllRoutesDB instance serves every route in the loop below.
        AllRoutesDB db = new AllRoutesDB(context, key);
        String allTourRoutesResponse = RequestUtil.getResponseStringFromURL(getAllroutes, null);
        // A null response ends the method before any parsing or database change.
        if (allTourRoutesResponse == null) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject(allTourRoutesResponse);
            // The density label is read once and reused for both image blocks of every route; the
            // comparisons below ignore case, so "xhdpi" and "XHDPI" match alike.
            String type = UDF.getDeviceResolution(context);
            // Without a "routes" key nothing is stored, and null is still returned.
            if (jsonObject.has("routes")) {
                JSONArray routes = jsonObject.getJSONArray("routes");
                // Routes are handled in array order, so if one id appears twice, the later entry's
                // database action runs last.
                for (int i = 0; i < routes.length(); i++) {
                    AllRouteEntity allRouteEntity = new AllRouteEntity();
                    JSONObject object = routes.getJSONObject(i);
                    // Fields missing from a route stay unset on the entity. The id must be read
                    // here, before the image blocks, because the save helpers receive getId().
                    if (object.has("id")) {
                        allRouteEntity.setId(object.getString("id"));
                    }
                    if (object.has("name")) {
                        allRouteEntity.setName(object.getString("name"));
                    }
                    if (object.has("file")) {
                        allRouteEntity.setFile(object.getString("file"));
                    }
                    if (object.has("color")) {
                        allRouteEntity.setColor(object.getString("color"));
                    }
                    // Each density branch needs both a matching device type and a key for that
                    // density; if either is missing, control moves to the next branch and finally
                    // to the xhdpi fallback. Example: an XXHDPI device whose imageAndroid holds
                    // only "xhdpi" fails the first test, fails the next three on type, and ends in
                    // the else branch using "xhdpi".
                    if (object.has("imageAndroid")) {
                        JSONObject imageandroid = object.getJSONObject("imageAndroid");
                        if (type.equalsIgnoreCase("XXHDPI") && imageandroid.has("xxhdpi")) {
                            // An empty string skips both the save and setImage, leaving the
                            // entity's image unset.
                            if (!imageandroid.getString("xxhdpi").equals("") && imageandroid.getString("xxhdpi") != null) {
                                String image = imageandroid.getString("xxhdpi");
                                UDF.saveToInternalSoragePNG(image, context, allRouteEntity.getId());
                                // The entity keeps the image value from the JSON, not anything
                                // produced by the save helper.
                                allRouteEntity.setImage(imageandroid.getString("xxhdpi"));
                            }


                        } else if (type.equalsIgnoreCase("XHDPI") && imageandroid.has("xhdpi")) {

                            if (!imageandroid.getString("xhdpi").equals("") && imageandroid.getString("xhdpi") != null) {
                                String image = imageandroid.getString("xhdpi");
                                // The path returned by the save helper is only logged; the entity
                                // still stores the JSON value below.
                                String imagePath = UDF.saveToInternalSoragePNG(image, context, allRouteEntity.getId());
                                Log.d("imagePath", ":" + imagePath);

                                allRouteEntity.setImage(imageandroid.getString("xhdpi"));
                            }

                        } else if (type.equalsIgnoreCase("HDPI") && imageandroid.has("hdpi")) {

                            if (!imageandroid.getString("hdpi").equals("") && imageandroid.getString("hdpi") != null) {
                                String image = imageandroid.getString("hdpi");

                                UDF.saveToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setImage(imageandroid.getString("hdpi"));
                            }

                        } else if (type.equalsIgnoreCase("MDPI") && imageandroid.has("mdpi")) {

                            if (!imageandroid.getString("mdpi").equals("") && imageandroid.getString("mdpi") != null) {
                                String image = imageandroid.getString("mdpi");
                                UDF.saveToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setImage(imageandroid.getString("mdpi"));
                            }

                        } else {

                            // optString yields "" for an absent key, so the getString calls in
                            // this fallback run only when "xhdpi" exists; a missing key leaves the
                            // image unset without throwing.
                            if (!imageandroid.optString("xhdpi").equals("") && imageandroid.getString("xhdpi") != null) {
                                String image = imageandroid.getString("xhdpi");
                                String imagePath = UDF.saveToInternalSoragePNG(image, context, allRouteEntity.getId());
                                Log.d("imagePath", ":" + imagePath);

                                allRouteEntity.setImage(imageandroid.getString("xhdpi"));
                            }
                            // The density label is logged here whether or not an image was found.
                            Log.d("DeviceType", "" + type);
                        }

                    }
                    if (object.has("busimage")) {
                        // The bus image needs no density choice. A non-empty value is stored on
                        // the entity and passed to its own save helper with the route id.
                        if (!object.getString("busimage").equals("") && object.getString("busimage") != null) {
                            allRouteEntity.setBusimage(object.getString("busimage"));
                            UDF.saveToInternalSorageBusImagePNG(object.getString("busimage"), context, allRouteEntity.getId());

                        }
                    }
                    if (object.has("bustype")) {
                        allRouteEntity.setBusType(object.getString("bustype"));
                    }
                    if (object.has("visible")) {
                        allRouteEntity.setVisible(object.getString("visible"));
                    }

                    // Key images use the same density choice as route images but have no XXHDPI
                    // branch, so an XXHDPI device always lands in the xhdpi fallback here.
                    if (object.has("keyimageAndroid")) {
                        JSONObject imageandroid = object.getJSONObject("keyimageAndroid");
                        if (type.equalsIgnoreCase("XHDPI") && imageandroid.has("xhdpi")) {
                            if (!imageandroid.getString("xhdpi").equals("") && imageandroid.getString("xhdpi") != null) {
                                String image = imageandroid.getString("xhdpi");
                                UDF.saveKeyToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setKeyImage(imageandroid.getString("xhdpi"));
                            }
                        } else if (type.equalsIgnoreCase("HDPI") && imageandroid.has("hdpi")) {
                            if (!imageandroid.getString("hdpi").equals("") && imageandroid.getString("hdpi") != null) {
                                String image = imageandroid.getString("hdpi");
                                UDF.saveKeyToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setKeyImage(imageandroid.getString("hdpi"));
                            }

                        } else if (type.equalsIgnoreCase("MDPI") && imageandroid.has("mdpi")) {
                            if (!imageandroid.getString("mdpi").equals("") && imageandroid.getString("mdpi") != null) {
                                String image = imageandroid.getString("mdpi");
                                UDF.saveKeyToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setKeyImage(imageandroid.getString("mdpi"));
                            }
                        } else {
                            // As above, optString keeps a missing "xhdpi" key from throwing, and
                            // the key image then stays unset.
                            if (!imageandroid.optString("xhdpi").equals("") && imageandroid.getString("xhdpi") != null) {
                                String image = imageandroid.getString("xhdpi");
                                UDF.saveKeyToInternalSoragePNG(image, context, allRouteEntity.getId());
                                allRouteEntity.setKeyImage(imageandroid.getString("xhdpi"));
                            }
                        }
                    }
                    if (object.has("keytitle")) {
                        allRouteEntity.setKeyTitle(object.getString("keytitle"));
                    }
                    if (object.has("url")) {
                        allRouteEntity.setUrl(object.getString("url"));
                    }
                    if (object.has("status")) {
                        allRouteEntity.setStatus(object.getString("status"));
                    }
                    // Status A = add, U = update, D = delete the stored route
                    if (allRouteEntity.getStatus().equalsIgnoreCase("A")) {
                        // Insert and update receive the same eleven values in the same order, so a
                        // new column has to be added to both calls.
                        db.insert(allRouteEntity.getId(), allRouteEntity.getName(), allRouteEntity.getFile(), allRouteEntity.getColor(), allRouteEntity.getImage(), allRouteEntity.getBusType(), allRouteEntity.getVisible(), allRouteEntity.getKeyImage(), allRouteEntity.getKeyTitle(), allRouteEntity.getUrl(), allRouteEntity.getBusimage());
                    }
                    // The three status checks are separate ifs, but a single status value can
                    // match only one of them; any other value leaves the database untouched.
                    if (allRouteEntity.getStatus().equalsIgnoreCase("U")) {
                        db.update(allRouteEntity.getId(), allRouteEntity.getName(), allRouteEntity.getFile(), allRouteEntity.getColor(), allRouteEntity.getImage(), allRouteEntity.getBusType(), allRouteEntity.getVisible(), allRouteEntity.getKeyImage(), allRouteEntity.getKeyTitle(), allRouteEntity.getUrl(), allRouteEntity.getBusimage());
                    }
                    if (allRouteEntity.getStatus().equalsIgnoreCase("D")) {
                        db.delete(allRouteEntity.getId());
                    }

                }

            }


        }

        // This is also reached after a successful sync, so the return value cannot tell success
        // apart from an empty or absent route list.
        return null;
    }
}
