/*
 * Fetches the user's wish list from the server, rebuilds the local wish-list table from it and
 * returns the request status together with the products received. Currency, language, app version,
 * database name and device id all come from CommonParamsUtil for the given context. The local
 * table is emptied as soon as a response string arrives, before the body is parsed, and rows are
 * then re-inserted product by product.
 */
package com.taltelin.hohoapp.parser;

import android.content.Context;

import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.model.WishListProductEntity;
import com.taltelin.hohoapp.model.WishListResponse;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListParser {

    /**
     * Returns null if no response comes back or the body lacks requeststatus. Otherwise it returns
     * a WishListResponse whose product list is empty when products or product is missing. A
     * JSONException after the delete leaves the table partly rebuilt.
     */
    public static WishListResponse wishListParser(String userId, JSONObject jsonObject, Context context) throws IOException, JSONException {
        String databaseName = CommonParamsUtil.getDatabaseName(context);
        String currency = CommonParamsUtil.getCurrency(context);
        String language = CommonParamsUtil.getLanguage(context);
        String version = CommonParamsUtil.getVersion(context);
        WishListOperationsDB wishListOperationsDB = new WishListOperationsDB(context,databaseName);
        WishListResponse wishListResponse = new WishListResponse();
        RequestStatus requestStatus = new RequestStatus();
        WishListProductEntity product = new WishListProductEntity();
        ArrayList<WishListProductEntity> wlProducts = new ArrayList<>();

        // jsonObject's text is passed as the second argument alongside the query string. userId is
        // not placed in the URL; it is used only for the local rows.
        String wishListProduct = RequestUtil.getResponseStringFromURL(URLs.wishList +
                "?currency="+currency+"&language="+language+"&devicetype=android&devicetoken="+
                CommonParamsUtil.getAndroidId(context)+"&appversion="+version, jsonObject.toString());

        if (wishListProduct == null){
            return null;
        }
        else {
            // The table is cleared before the requeststatus check, so a reply without that key
            // still leaves the local wish list empty.
            wishListOperationsDB.deleteWishlist();

            JSONObject result = new JSONObject(wishListProduct);
            if (!result.has("requeststatus")){
                return null;
            }
            else {

                // Status, message, error details and products all sit inside requeststatus. Absent
                // keys leave the matching RequestStatus fields unset.
                JSONObject requestStatus1  = result.getJSONObject("requeststatus");
                if (!requestStatus1.has("status")){

                }
                else {
                    requestStatus.setStatus(requestStatus1.getString("status"));
                }
                if (!requestStatus1.has("response")){

                }
                else {
                    JSONObject response = requestStatus1.getJSONObject("response");
                    if (!response.has("message")){

                    }
                    else {
                        requestStatus.setMessage(response.getString("message"));
                    }
                }
                if (!requestStatus1.has("error")){

                }
                else {
                    JSONObject error = requestStatus1.getJSONObject("error");
                    if (!error.has("errorcode")){

                    }
                    else {
                        requestStatus.setErrorCode(error.getString("errorcode"));
                    }
                    if (!error.has("errormessage")){

                    }
                    else {
                        requestStatus.setErrorMessage(error.getString("errormessage"));
                    }
                }
                if (!requestStatus1.has("products"))
                {

                }
                else {

	                // Products are read from requeststatus.products.product, which must be an
	                // array of objects.
	                JSONObject products = requestStatus1.getJSONObject("products");
	                if (!products.has("product")){

	                }
	                else {
		                JSONArray jsonArray = products.getJSONArray("product");

		                for (int i=0; i<jsonArray.length(); i++){
			                product = new WishListProductEntity();
			                JSONObject jsonObject1 = new JSONObject();
			                jsonObject1 = (JSONObject) jsonArray.get(i);
			                if (!jsonObject1.has("productid")){

			                }
			                else {
				                product.setProductId(jsonObject1.getString("productid"));
			                }

			                if (!jsonObject1.has("code")){

			                }
			                else {
				                product.setCode(jsonObject1.getString("code"));
			                }

			                if (!jsonObject1.has("name")){

			                }
			                else {
				                product.setName(jsonObject1.getString("name"));
			                }

			                // A row is inserted only when getType finds a type for the product id.
			                // Products without a type are still returned but not stored.
			                String type = wishListOperationsDB.getType(product.getProductId());
			                if (type != null){
				                wishListOperationsDB.insert(product.getProductId(),userId, type);
			                }


			                wlProducts.add(product);

		                }
	                }
                }
            }

            wishListResponse.setRequestStatus(requestStatus);
            wishListResponse.setWishListProductEntity(wlProducts);
        }

        return wishListResponse;
    }

}
