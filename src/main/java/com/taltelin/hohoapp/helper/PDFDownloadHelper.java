/*
 * Downloads PDF files from URLs into the Download folder on external storage, running several
 * downloads at once on AsyncTask's thread pool. `init` stores the context and the notification
 * manager, resets the counters and, on Android O and later, creates the channel the builders post
 * to; it must run before `addToDownload`. Each `PdfDownloadTask` takes a notification id at
 * construction and posts progress under that id. `doInBackground` sets error flags that
 * `onPostExecute` reads on the UI thread to pick between an error dialog and a completed
 * notification. A completed notification opens `PdfViewerActivity` when tapped.
 */
package com.taltelin.hohoapp.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.purchase.PdfViewerActivity;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This helper uses an asynctask that will download pdf from url and store it on the storage
 * It can display a download progress bar in the notification area.
 */
public class PDFDownloadHelper {

    private static final String TAG = "PDFDownloadHelper";
    /**
     * Shared by every task for posting and updating its notification; set only in init.
     */
    private static NotificationManager mNotifyManager;
    private static Context context = null;
    /**
     * Source of notification ids; each constructed task takes the current value, so concurrent
     * downloads keep separate notifications. init resets it to 0.
     */
    private static int currentDownloadCount;
    /**
     * Incremented once for each task that reaches onPostExecute.
     */
    private static int completedDownloadCount;

    /**
     * Initialises the helper. Must be called before starting a download
     */
    public static void init(@NonNull Context con) {
        context = con;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        currentDownloadCount = 0;
        completedDownloadCount = 0;
        // Notification channels exist only from API 26, and the channel id created there must
        // match the one the builders use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel();
    }

    /**
     * Starts downloading a file
     */
    public static void addToDownload(@NonNull String fileUrl, @NonNull String fileName) {
        // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of queuing on AsyncTask's
        // serial executor. No params are passed, because the task reads its own fields.
        new PdfDownloadTask(fileUrl, fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asynctask that actually downloads the pdf and saves it on the device
     */
    public static class PdfDownloadTask extends AsyncTask<String, Integer, String> {

        private String fileUrl;
        private String fileName;
        /**
         * Resolved in doInBackground after name collisions are handled, then read in onPostExecute
         * to build the content URI.
         */
        private File outputFile;
        private int notificationId;

        // Error flags checked on the UI thread in onPostExecute
        boolean IS_ONLINE_ERROR = false;
        boolean IS_NETWORK_ERROR = false;

        // Builder for the download progress notification
        private NotificationCompat.Builder mBuilder;

        PdfDownloadTask(String url, String name) {
            this.fileUrl = url;
            this.fileName = name;
            // Post-increment: after init, the first task gets id 0, the next gets 1, and so on.
            this.notificationId = currentDownloadCount++;
        }

        /**
         * Shows the initial progress notification
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The channel id string must equal the one in createNotificationChannel. The later
            // setSmallIcon call replaces the earlier icon. Progress starts at 0 of 100.
            mBuilder = new NotificationCompat.Builder(context,"notification_channel_id_pdf_download")
                            .setSmallIcon(R.drawable.ic_close)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setAutoCancel(false)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentText("Download in progress")
                            .setProgress(100, 0, false);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }

        /**
         * Takes care of downloading
         */
        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // When offline, no connection is attempted; the task returns null with the
            // online-error flag set.
            if(UDF.isOnline(context)) {
                try {
                    URL url = new URL(fileUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        IS_ONLINE_ERROR = true;
                        // The returned text reaches onPostExecute but is not shown; only the flag
                        // decides the outcome.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    // this will be used to display download percentage
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/Download/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    outputFile = new File(file, fileName + ".pdf");
                    // Avoids overwriting files: if "name.pdf" exists it tries "name(1).pdf", then
                    // "name(2).pdf", until a free name is found.
                    int i=1;
                    while(outputFile.exists())
                    {
                        outputFile = new File(file,fileName+"("+i+")" +".pdf");
                        i++;
                    }
                    // The new text appears only on the next notify, which is the first progress
                    // update.
                    mBuilder.setContentText(outputFile.getName());
                    output = new FileOutputStream(outputFile);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            // On cancellation AsyncTask calls onCancelled instead of
                            // onPostExecute, so no final notification is posted; the finally block
                            // still closes the streams.
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0)
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    IS_ONLINE_ERROR = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    IS_ONLINE_ERROR = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    IS_ONLINE_ERROR = true;
                    // A partly written file is deleted in the IOException branch.
                    if (outputFile != null)
                        outputFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception sets the network flag rather than the online one.
                    IS_NETWORK_ERROR = true;
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                        // A failure while closing the streams also marks the download as failed.
                        IS_ONLINE_ERROR = true;
                    }
                    if (connection != null)
                        connection.disconnect();
                }
            }else{
                IS_ONLINE_ERROR = true;
            }
            return null;
        }

        /**
         * Progressbar
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The bar uses the determinate 0–100 scale set in onPreExecute.
            mBuilder.setProgress(100, progress[0], false);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }

        /**
         * Download has completed
         */
        @Override
        protected void onPostExecute(String result) {
            // Counted before the outcome is checked, so failed downloads are counted too.
            completedDownloadCount++;
            super.onPostExecute(result);
            // A zero max removes the progress bar, and auto-cancel lets a tap dismiss the finished
            // notification.
            mBuilder.setProgress(0, 0, false)
                .setAutoCancel(true);
            if (IS_ONLINE_ERROR || IS_NETWORK_ERROR) {
                mBuilder.setContentText("Download failed");
                // Both flags lead to the same internet_not_available dialog; only the flag check
                // differs.
                if (IS_NETWORK_ERROR)
                    DialogUtil.getErrorDialog(context, R.string.internet_not_available).show();
                else if (IS_ONLINE_ERROR)
                    DialogUtil.getErrorDialog(context, R.string.internet_not_available).show();
            } else {
                mBuilder.setContentText("Download completed");
                try {
                    // Gives the viewer a content URI instead of a raw file path. The authority
                    // string must match a FileProvider the app declares.
                    Uri uri = FileProvider.getUriForFile(
                            context,
                            "com.taltelin.gtlondonapp",
                            outputFile);
                    Intent intent = new Intent(UDF.getRunningActivity(), PdfViewerActivity.class);
                    intent.putExtra("pdfpath", uri);
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later download's pending
                    // intent for the same activity replaces the extras of an earlier one.
                    PendingIntent pIntent = PendingIntent.getActivity(UDF.getRunningActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pIntent);
                } catch (ActivityNotFoundException e) {
                    DialogUtil.getErrorDialog(context, context.getResources().getString(R.string.do_not_pdf)).show();
                }
            }
            // Posting under the same id replaces the progress notification with the final state.
            mNotifyManager.notify(notificationId, mBuilder.build());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        CharSequence name = "Hoho Map";// The user-visible name of the channel.
        // High importance allows the notification to appear as a heads-up alert.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String NOTIFICATION_CHANNEL_ID = "notification_channel_id_pdf_download";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID ,name , importance);
        notificationChannel.setDescription("Hoho Notification Channel");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(context.getColor(R.color.colorAccent));
        notificationChannel.enableVibration(true);
        // The values are alternating off and on durations in milliseconds, starting with the delay
        // before the first vibration.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void deleteNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // Removes the channel by the same id string that createNotificationChannel registers.
        notificationManager.deleteNotificationChannel("notification_channel_id_pdf_download");
    }
}
