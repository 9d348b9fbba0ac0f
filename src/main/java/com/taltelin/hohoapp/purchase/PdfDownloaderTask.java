/*
 * Downloads a PDF from a URL into a "hoho" folder on external storage, named after the title, on a
 * background thread while a non-cancelable loading dialog with a spinning logo is shown.
 * onPreExecute shows the dialog on the UI thread, doInBackground streams the response to disk, and
 * onPostExecute dismisses it, so the dialog field is shared between those callbacks. A file
 * already present at the target path is returned without any network request.
 */
package com.taltelin.hohoapp.purchase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.utility.SearchDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The result is the target File, or null when the server does not answer 200 or the task is
 * cancelled mid-copy.
 */
public class PdfDownloaderTask extends AsyncTask<Void, Void, File> {
    private Context context;
    private String pdfUrl;
    private String title;

    public PdfDownloaderTask(Context context, String pdfUrl, String title) {
        this.context = context;
        this.pdfUrl = pdfUrl;
        this.title = title;
    }

    @Override
    protected void onPreExecute() {
        showProgressPdf();
    }

    @Override
    protected File doInBackground(Void... arg0) {

        // The same path is built again for the output stream, so the two must stay in step; for
        // example, title "Map" gives <external storage>/hoho/Map.pdf.
        File file = new File(Environment.getExternalStorageDirectory()+"/hoho/"+title+".pdf");

        // Existence alone counts as already downloaded, so any file at this path is returned as it
        // is.
        if (!file.exists()) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(pdfUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Give up unless the server answers 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                connection.getContentLength();
                input = connection.getInputStream();
                // The folder is created before the output stream is opened, because
                // FileOutputStream fails when the parent folder is absent.
                File externalStoragePublicDirectory = new File(Environment.getExternalStorageDirectory()+"/hoho/");
                if (!externalStoragePublicDirectory.exists()) {
                    externalStoragePublicDirectory.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStorageDirectory()+"/hoho/"+title+".pdf");

                // Copies in 4096-byte chunks. read returns -1 at end of stream, and the last chunk
                // may be shorter, hence write(data, 0, count).
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checking per chunk lets cancel() stop a long download, and the finally block
                    // still closes both streams and disconnects.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Callers read file.exists() without a null check, so the missing file itself
                // reports the failure.
                file.delete();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }

        }

        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // Runs on the UI thread for both a file and a null result. After cancel(), AsyncTask calls
        // onCancelled instead, so this dismissal is skipped then.
        dismissProgressPdf();
    }

    private SearchDialog progressdialogPdf;

    /**
     * Must run on the UI thread with a context that can host a dialog. The reference is kept so
     * that dismissProgressPdf can close the same dialog later.
     */
    private void showProgressPdf() {
        progressdialogPdf = new SearchDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        progressdialogPdf.setContentView(R.layout.loading);
        progressdialogPdf.setCancelable(false);
        progressdialogPdf.show();
        View animatingLogo = progressdialogPdf.findViewById(R.id.loading_icon);
        Animation rotationAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_anim);
        animatingLogo.startAnimation(rotationAnimation);
    }

    private void dismissProgressPdf() {
        // The null and isShowing checks make dismissal harmless if the dialog was never created or
        // is already closed.
        if (progressdialogPdf != null) {
            if (progressdialogPdf.isShowing()) {
                progressdialogPdf.dismiss();

            }
        }
    }
}
