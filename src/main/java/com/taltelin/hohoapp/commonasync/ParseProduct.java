/*
 * Fetches the user's product data into a BuiltMyTripResponse in the background and hands it to a
 * CommonInterface callback on the UI thread. User id, language and currency are read from
 * CommonParamsUtil once at construction. They are passed, with the given Android id, to
 * ProductParser. The task never shows a dialog by itself. showProgress and dismissProgress are
 * public helpers the caller invokes around execution, and they share the isDialogVisible flag to
 * keep one dialog at a time.
 */
package com.taltelin.hohoapp.commonasync;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.interfaces.CommonInterface;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.parser.ProductParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.SearchDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseProduct extends AsyncTask<Void, Void, Void> {
    /**
     * Starts as an empty response, so if ProductParser throws, the callback receives this empty
     * object.
     */
    BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();
    String userId = "";
    String language = "";
    String currency = "";
    CommonInterface commonInterface;
    private SearchDialog progressdialog;
    Activity activity;
    private boolean isDialogVisible = false;

    String androidId = "";

    public ParseProduct(Activity activity, String androidId, CommonInterface commonInterface) {
        this.commonInterface = commonInterface;
        this.activity = activity;
        this.userId = CommonParamsUtil.getUserId(activity);
        this.language = CommonParamsUtil.getLanguage(activity);
        this.currency = CommonParamsUtil.getCurrency(activity);
        this.androidId = androidId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        JSONObject wishListInput = new JSONObject();
        try {
            wishListInput.put("registeruserid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The request body holds only registeruserid; the other values reach the parser as
            // separate arguments.
            builtMyTripResponse = ProductParser.productParser(userId, wishListInput, activity, language, currency, androidId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread; commonInterface must be non-null.
        commonInterface.response(builtMyTripResponse);
    }

    /**
     * Does nothing while the activity is finishing or a dialog is already marked visible, so
     * repeated calls create at most one dialog. The dialog is full-screen and translucent, cannot
     * be cancelled, and spins loading_icon with flip_anim.
     */
    public void showProgress() {
        if (!activity.isFinishing()) {
            if (!isDialogVisible) {
                progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                progressdialog.setContentView(R.layout.loading);
                progressdialog.setCancelable(false);
                progressdialog.show();
                View loading = progressdialog.findViewById(R.id.loading_icon);
                Animation startTo = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
                loading.startAnimation(startTo);
                isDialogVisible = true;
            }
        }
    }

    /**
     * Clears isDialogVisible only when the dialog is actually dismissed here. While the activity
     * is finishing, nothing is dismissed and the flag keeps its value.
     */
    public void dismissProgress() {
        if (!activity.isFinishing()) {
            if (isDialogVisible) {
                if (progressdialog != null && progressdialog.isShowing()) {
                    progressdialog.dismiss();
                    isDialogVisible = false;
                }
            }
        }
    }
}
