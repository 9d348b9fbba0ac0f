/*
 * Fetches and parses an audio guide JSON feed once on a background thread, passing the inherited
 * context and that context's database name to the parser; progress display comes from
 * ProgressAsyncTask.
 */
package com.taltelin.hohoapp.exploremap.generic.test;

import android.app.Activity;

import com.taltelin.hohoapp.commonasync.ProgressAsyncTask;
import com.taltelin.hohoapp.parser.AllAudioParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;

import java.io.IOException;

import org.json.JSONException;

public class TestAsyncTask extends ProgressAsyncTask<Void, Void, Void> {
    private static final String TAG = "TestAsyncTask";

    public TestAsyncTask(Activity context) {
        super(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Both parser exceptions are caught below and printed, and null is returned either
            // way, so the task's result carries no success or failure signal.
            AllAudioParser.allAudioParse("http://192.168.0.10/~devuser/tours/allaudioguides.json", context, CommonParamsUtil.getDatabaseName(context));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
