/*
 * Loads next-bus details for one stop in the background under the base class's loading dialog. It
 * builds a URL with query parameters and passes it to BusDetailParser.
 */
package com.taltelin.hohoapp.commonasync;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taltelin.hohoapp.model.NextBusDetailsEntity;
import com.taltelin.hohoapp.parser.BusDetailParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.URLs;

import java.lang.ref.WeakReference;

public class GetNextBusDetailTask extends ProgressAsyncTask<Void, Void, NextBusDetailsEntity> {

    private String language;
    private String stopId;
    private WeakReference<Context> contextWeakReference;
    private NextBusDetailsEntity nextBusDetailsEntity;

    /**
     * Protected, so it is created only from this package or a subclass.
     */
    protected GetNextBusDetailTask(String language, String stopId, @NonNull Context context) {
        super(context);
        this.language = language;
        this.stopId = stopId;
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    protected NextBusDetailsEntity doInBackground(Void... params) {
        // Example: language en and stop 12 give
        // busdetailUrl?language=en&stopid=12&devicetype=android&appversion= followed by the
        // version; values are appended as given.
        String urlPost = URLs.busdetailUrl + "?language=" + language +
                "&stopid=" + stopId +
                "&devicetype=android" + "&appversion=" + CommonParamsUtil.getVersion(context);

        try {
            // Read through the weak reference. If the context has been collected, no request is
            // made and null is returned. Any exception from parsing is logged and also leaves the
            // result null.
            Context context = contextWeakReference.get();
            if (context != null) {
                nextBusDetailsEntity = BusDetailParser.busDetailParser(urlPost, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nextBusDetailsEntity;
    }
}
