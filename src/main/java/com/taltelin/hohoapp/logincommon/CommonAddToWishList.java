/*
 * Sends an add-to-wishlist request as soon as it is constructed, and mirrors a successful result
 * into the local wishlist table. If the reply is SUCCESS, it stores the ids the server returned.
 * If the error code is WL204, it stores the id and type it sent. In both of those cases it clears
 * the pending add-to-wishlist preferences. The callback reads the database and user id fields,
 * which the constructor assigns only after starting the task, so it relies on the reply arriving
 * after construction.
 */
package com.taltelin.hohoapp.logincommon;

import android.app.Activity;

import com.taltelin.hohoapp.commonasync.AddToWishListTask;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.interfaces.CommonInterface;
import com.taltelin.hohoapp.model.AddToWishListEntity;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.preferences.AddToWishListPrefrences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;

import io.reactivex.annotations.Nullable;

public class CommonAddToWishList {
    private WishListEntity wishListEntity;
    private Activity activity;
    private WishListOperationsDB wishListOperationsDB;
    private String userId;

    /**
     * The request goes out before the database helper and user id are set; swapping these steps
     * would not change what is sent.
     */
    public CommonAddToWishList(AddToWishListEntity addToWishListEntity, Activity activity){
        this.activity = activity;
        addToWishList(addToWishListEntity.getId(), addToWishListEntity.getType());
        wishListOperationsDB = new WishListOperationsDB(activity, CommonParamsUtil.getDatabaseName(activity));
        userId = CommonParamsUtil.getUserId(activity);
    }

    private void addToWishList(String tourattractionid, String type) {
        new AddToWishListTask(activity, tourattractionid, type, new CommonInterface() {
            @Override
            public void response(@Nullable Object object) {
                wishListEntity = (WishListEntity) object;
                // A null entity or missing status leaves the table and preferences untouched.
                if (wishListEntity != null && wishListEntity.getRequestStatus() != null
                        && wishListEntity.getRequestStatus().getStatus() != null) {

                    if (wishListEntity.getRequestStatus().getStatus().equals("SUCCESS")) {
                        wishListOperationsDB.insert(wishListEntity.getWishId(), userId, wishListEntity.getWishType());
                        AddToWishListPrefrences.clearPrefrences(activity);
                    } else if ("WL204".equalsIgnoreCase(wishListEntity.getRequestStatus().getErrorCode())) {
                        // Uses the original request arguments, not the reply's wish fields.
                        wishListOperationsDB.insert(tourattractionid, userId, type);
                        AddToWishListPrefrences.clearPrefrences(activity);
                    }
                }
            }
        }).execute();
    }
}
