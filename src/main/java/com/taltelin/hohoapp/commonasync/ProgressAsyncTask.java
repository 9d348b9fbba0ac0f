/*
 * Base for background tasks that cover the screen with a loading dialog while they run.
 * onPreExecute shows the dialog on the UI thread, and onPostExecute hides it.
 */
package com.taltelin.hohoapp.commonasync;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.utility.SearchDialog;

public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Shared with subclasses, which use it for their own requests as well as for the dialog.
     */
    protected Context context;
    private Dialog progressdialog;

    public ProgressAsyncTask(@NonNull Context context) {
        this.context = context;
    }

    @CallSuper
    @Override
    protected void onPreExecute() {
        showProgress();
    }

    @CallSuper
    @Override
    protected void onPostExecute(Result result) {
        // Any exception from dismissing is logged and swallowed, so a subclass's own onPostExecute
        // work after super still runs.
        try {
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress() {
        // Each call builds a new non-cancelable translucent dialog with the loading layout and
        // flip animation; dismissProgress closes only the most recent one.
        progressdialog = new SearchDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        progressdialog.setContentView(R.layout.loading);
        progressdialog.setCancelable(false);
        progressdialog.show();
        View loading = progressdialog.findViewById(R.id.loading_icon);
        Animation startTo = AnimationUtils.loadAnimation(context, R.anim.flip_anim);
        loading.startAnimation(startTo);
    }

    public void dismissProgress() {
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
    }
}
