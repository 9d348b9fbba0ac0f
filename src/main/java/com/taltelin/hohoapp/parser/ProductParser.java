/*
 * Fetches the user's trip products for a currency and language, stores them in that language's
 * local purchased and upgrade databases, and returns them as a BuiltMyTripResponse. After a reply
 * arrives, both tables are cleared and then refilled while the requeststatus JSON is walked. Each
 * product yields one purchased row plus one row per package item, and each of its upgrade entries
 * is written to the upgrade table. Status, message and error fields go into a RequestStatus, and
 * wishlist entries are only returned, not stored.
 */
package com.taltelin.hohoapp.parser;

import android.app.Activity;

import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.UpgradeDB;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.PackageProduct;
import com.taltelin.hohoapp.model.Product;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.model.UpgradeEntity;
import com.taltelin.hohoapp.model.WishListProductEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.URLs;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {


    /**
     * Throws IOException from the request, and JSONException when the reply or an expected nested
     * value does not have the JSON type being read.
     */
    public static BuiltMyTripResponse productParser(String trip_id, JSONObject jsonObject, Activity activity, String language, String currency,String userId) throws IOException, JSONException {
        // The language code picks the database file: IT, FR and ES each have their own, and every
        // other value, including lower-case codes, falls back to hoho.sqlite. The language must
        // not be null because equals is called on it.
        String dbName="";
        if (language.equals("IT")) {
            dbName = "hohoit.sqlite";
        } else if (language.equals("FR")) {
            dbName = "hohofr.sqlite";

        } else if (language.equals("ES")) {

            dbName = "hohoes.sqlite";
        }else {
            dbName = "hoho.sqlite";
        }
        BuiltMyTripResponse response = new BuiltMyTripResponse();
        RequestStatus requestStatus = new RequestStatus();
        Product product = new Product();
        ArrayList<Product> productList = new ArrayList<>();
        WishListProductEntity wishListProductEntity = new WishListProductEntity();
        ArrayList<WishListProductEntity> wishListProductEntityArrayList = new ArrayList<>();
        // A single PackageProduct is reused for every package item of every product, so a key
        // missing from one item leaves the value from the item parsed before it.
        PackageProduct packageProduct = new PackageProduct();
        // This list is created once and never cleared, so it collects the upgrades of all products
        // parsed so far.
        ArrayList<UpgradeEntity> alUpgradeEntity = new ArrayList<>();
        UpgradeDB upgradeDB = new UpgradeDB(activity, dbName);
        PurchasedDB purchasedDB = new PurchasedDB(activity, dbName);
        String versionName = CommonParamsUtil.getVersion(activity);

        String url = URLs.buildMyTrip
                + "?" + "currency=" + currency + "&language=" + language + "&" + "devicetype=android" + "&" + "devicetoken=" + CommonParamsUtil.getAndroidId(activity) + "&"
                + "appversion=" + versionName;

        // The JSON object passed in is sent as the request body, while currency and language
        // travel in the query.
        String responseString = RequestUtil.getResponseStringFromURL(url, jsonObject.toString());

        // A null reply returns before the tables are touched, so the previously stored purchases
        // and upgrades survive a request that got no reply.
        if(responseString==null)
        {
            return null;
        }
        // Both tables are emptied before refilling so the stored rows mirror only this reply, and
        // a failure while deleting is logged while parsing continues. The clearing happens before
        // requeststatus is checked, so a reply without it still leaves both tables empty while
        // null is returned.
        try {
            purchasedDB.deletePurchased();
            upgradeDB.deleteUpgrade();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        JSONObject rootObj = new JSONObject(responseString);
        // A reply that is not valid JSON throws JSONException from the line above, after the
        // tables have already been cleared.
        if (rootObj.has("requeststatus")) {

            JSONObject requestObj = rootObj.getJSONObject("requeststatus");
            if (requestObj.has("status"))
                requestStatus.setStatus(requestObj.getString("status"));

            if (requestObj.has("response")) {
                JSONObject reponseObj = requestObj.getJSONObject("response");
                if (reponseObj.has("message"))
                    requestStatus.setMessage(reponseObj.getString("message"));
            }
            if (requestObj.has("error")) {
                JSONObject errorObj = requestObj.getJSONObject("error");
                if (errorObj.has("errorcode"))
                    requestStatus.setErrorCode(errorObj.getString("errorcode"));
                if (errorObj.has("errormessage"))
                    requestStatus.setErrorMessage(errorObj.getString("errormessage"));
            }

            // Products are read only under requeststatus.buildmytripproducts.product; if any level
            // is missing, the product list stays empty.
            if (requestObj.has("buildmytripproducts")) {

                JSONObject buildProductObj = requestObj.getJSONObject("buildmytripproducts");
                if (buildProductObj.has("product")) {
                    JSONArray productArray = buildProductObj.getJSONArray("product");

                    for (int i = 0; i < productArray.length(); i++) {
                        // A fresh Product is made for each element; every field is stored as a
                        // string and set only when its key is present.
                        product = new Product();
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1 = (JSONObject) productArray.get(i);
                        if (jsonObject1.has("cartid"))
                            product.setCartId(jsonObject1.getString("cartid"));
                        if (jsonObject1.has("ticketref"))
                            product.setTicketRef(jsonObject1.getString("ticketref"));
                        if (jsonObject1.has("tourdate"))
                            product.setTourDate(jsonObject1.getString("tourdate"));
                        if (jsonObject1.has("validtilldate"))
                            product.setValidTillDate(jsonObject1.getString("validtilldate"));
                        if (jsonObject1.has("cartmasterid"))
                            product.setCartMasterId(jsonObject1.getString("cartmasterid"));
                        if (jsonObject1.has("productid"))
                            product.setProductId(jsonObject1.getString("productid"));
                        if (jsonObject1.has("code"))
                            product.setCode(jsonObject1.getString("code"));
                        if (jsonObject1.has("name"))
                            product.setName(jsonObject1.getString("name"));
                        if (jsonObject1.has("paxcount"))
                            product.setPaxCount(jsonObject1.getString("paxcount"));
                        if (jsonObject1.has("customername"))
                            product.setCustomerName(jsonObject1.getString("customername"));
                        if (jsonObject1.has("transactionid"))
                            product.setTransactionId(jsonObject1.getString("transactionid"));
                        if (jsonObject1.has("bookingdate"))
                            product.setBookingDate(jsonObject1.getString("bookingdate"));
                        if (jsonObject1.has("amount"))
                            product.setAmount(jsonObject1.getString("amount"));
                        if (jsonObject1.has("currencycode"))
                            product.setCurrencyCode(jsonObject1.getString("currencycode"));
                        if (jsonObject1.has("bookingrefno"))
                            product.setBookingRefNo(jsonObject1.getString("bookingrefno"));
                        if (jsonObject1.has("flagaddedtowishlist"))
                            product.setFlagAddedToWishlist(jsonObject1.getString("flagaddedtowishlist"));

                        // Each upgrade entry carries the parent product's productid and ticketref,
                        // which are already set from the fields above; if the parent lacks them,
                        // the entry's values stay unset.
                        if (jsonObject1.has("upgradeproducts")) {
                            JSONObject upgradeObj = jsonObject1.getJSONObject("upgradeproducts");

                            if (upgradeObj.has("product")) {
                                JSONArray upgradeArray = upgradeObj.getJSONArray("product");
                                for (int k = 0; k < upgradeArray.length(); k++) {
                                    UpgradeEntity upgradeEntity = new UpgradeEntity();
                                    JSONObject upgradeObj1 = (JSONObject) upgradeArray.get(k);
                                    if (upgradeObj1.has("purchaseproductid"))
                                        upgradeEntity.setPurchaseProductId(upgradeObj1.getString("purchaseproductid"));
                                    if (upgradeObj1.has("upgradeproductid"))
                                        upgradeEntity.setUpgradeProductId(upgradeObj1.getString("upgradeproductid"));
                                    if (upgradeObj1.has("purchaseproducturl"))
                                        upgradeEntity.setPurchaseProductUrl(upgradeObj1.getString("purchaseproducturl"));

                                    if (product.getProductId() != null)
                                        upgradeEntity.setProductId(product.getProductId());
                                    if (product.getTicketRef() != null)
                                        upgradeEntity.setTicketRef(product.getTicketRef());

                                    alUpgradeEntity.add(upgradeEntity);
                                    // Each upgrade is written to the upgrade table as soon as it
                                    // is parsed, in array order.
                                    upgradeDB.insert(upgradeEntity.getPurchaseProductId(), upgradeEntity.getUpgradeProductId(), upgradeEntity.getPurchaseProductUrl(), upgradeEntity.getProductId(), upgradeEntity.getTicketRef());
                                }

                            }
                        }

                        // For a product with two package items, this loop writes two rows flagged
                        // yes. Each row uses the package product id in place of the product id but
                        // keeps the parent's cart, ticket, booking and amount fields, and the
                        // parent's own row follows below.
                        if (jsonObject1.has("packageproducts")) {
                            JSONObject packageObj = jsonObject1.getJSONObject("packageproducts");
                            if (packageObj.has("product")) {
                                JSONArray packageArray = packageObj.getJSONArray("product");
                                for (int p = 0; p < packageArray.length(); p++) {
                                    JSONObject packageObj1 = (JSONObject) packageArray.get(p);
                                    if (packageObj1.has("packageproductid"))
                                        packageProduct.setPackagePraductId(packageObj1.getString("packageproductid"));

                                    if (packageObj1.has("packageproductname"))
                                        packageProduct.setPackageProductName(packageObj1.getString("packageproductname"));

                                    if (packageObj1.has("flagaddedtowishlist"))
                                        packageProduct.setFlagWishList(packageObj1.getString("flagaddedtowishlist"));

                                    // Package items are stored as purchased rows flagged "yes"
                                    purchasedDB.insert(trip_id, product.getCartId(), product.getTicketRef(), product.getTourDate(), product.getValidTillDate(), product.getCartMasterId(), packageProduct.getPackagePraductId(), product.getCode(), product.getName(), product.getPaxCount(), product.getCustomerName(), product.getTransactionId(), product.getBookingDate(), product.getAmount(), product.getCurrencyCode(), product.getBookingRefNo(), "yes");
                                }
                            }
                        }


                        // Every product receives the same upgrade list, which at this point holds
                        // the upgrades of this product and of all earlier ones.
                        product.setAlUpgradeEntity(alUpgradeEntity);

                        // The product's own purchased row, flagged no and carrying its own
                        // productid, is written after its package rows, and the caller's trip_id
                        // ties all rows to one trip.
                        purchasedDB.insert(trip_id, product.getCartId(), product.getTicketRef(), product.getTourDate(), product.getValidTillDate(), product.getCartMasterId(), product.getProductId(), product.getCode(), product.getName(), product.getPaxCount(), product.getCustomerName(), product.getTransactionId(), product.getBookingDate(), product.getAmount(), product.getCurrencyCode(), product.getBookingRefNo(), "no");

                        productList.add(product);

                    }
                }
            }
            // Wishlist entries are parsed into the returned list only; nothing from them is
            // written to either table.
            if (requestObj.has("wishlistproducts")) {
                JSONObject wishObj = requestObj.getJSONObject("wishlistproducts");

                if (wishObj.has("product")) {
                    JSONArray wishArray = wishObj.getJSONArray("product");

                    for (int j = 0; j < wishArray.length(); j++) {
                        wishListProductEntity = new WishListProductEntity();
                        // Each entry must be a JSON object, and only productid, code and name are
                        // read from it.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1 = (JSONObject) wishArray.get(j);
                        if (jsonObject1.has("productid"))
                            wishListProductEntity.setProductId(jsonObject1.getString("productid"));
                        if (jsonObject1.has("code"))
                            wishListProductEntity.setCode(jsonObject1.getString("code"));
                        if (jsonObject1.has("name"))
                            wishListProductEntity.setName(jsonObject1.getString("name"));

                        wishListProductEntityArrayList.add(wishListProductEntity);
                    }
                }
            }


            // The three results are attached only when requeststatus exists, and lists that had no
            // matching keys are returned empty rather than null.
            response.setProducts(productList);
            response.setRequestStatus(requestStatus);
            response.setWishListProductEntity(wishListProductEntityArrayList);
        } else {
            return null;
        }
        return response;
    }


}
