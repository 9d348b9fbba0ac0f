/*
 * Runs audio downloads for tours one at a time on a background AsyncTask: it fetches each zip over
 * HTTP, unpacks it under a language and tour folder, deletes the zip, and reports state as sticky
 * DownloadData events on EventBus. All state is static. init stores the context and an empty
 * queue, and addToDownload appends a DownloadTask and starts a worker if none is running. The
 * worker walks the queue by currentDownloadTaskIndex, and cancelling only flips a task's status,
 * which the worker checks. Once the queue is drained, the worker clears it and resets the index.
 */
package com.taltelin.hohoapp.purchase;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taltelin.hohoapp.model.DownloadData;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.greenrobot.eventbus.EventBus;

/*
* Class to hold functions relating to download
*/
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * The worker passes this to UDF when building download folders and uses it to read the zip
     * password preference; only init sets it.
     */
    private static Context context;
    /**
     * Non-null while a worker exists. addToDownload uses it to choose between starting a worker
     * and only announcing the queued task.
     */
    private static DownloadAsync downloadAsync;
    /**
     * Holds every task since the last drain, finished ones included. Entries up to
     * currentDownloadTaskIndex have already been taken by the worker.
     */
    private static List<DownloadTask> downloadTaskList;
    /**
     * Index of the task the worker took last, or -1 when none. It is volatile because the worker
     * thread advances it while onPostExecute reads it on the main thread.
     */
    private static volatile int currentDownloadTaskIndex;

    /**
     * Method to Initialize DownloadHelper class
     *
     * @param context activity Context
     */
    public static void init(@NonNull Context context) {
        DownloadHelper.context = context;
        downloadTaskList = Collections.synchronizedList(new LinkedList<DownloadTask>());
        // Set to -1 so that the worker's first increment lands on index 0.
        currentDownloadTaskIndex = -1;
    }

    /**
     * Method to get download status for any particular tour
     *
     * @param tourId every tour has unique tourId
     * @return DownloadData
     */
    public static DownloadData getDownloadStatus(String tourId, int position) {
        //searching for tourId in download task list in Reverse manner since current task has largest index
        for (int searchIndex = downloadTaskList.size() - 1; searchIndex >= 0; searchIndex--) {
            DownloadTask task = downloadTaskList.get(searchIndex);
            // Walking backwards returns the most recently queued task for the tour, whose entity
            // carries the latest status, and the match ignores case. The position argument is
            // copied into the result unchanged. Null means the tour has no task in the queue.
            if (task != null && task.getTourId().equalsIgnoreCase(tourId)) {
                return new DownloadData(tourId, position, task.getDownloadableAudioEntity().getDownloadedPercentage(), task.getDownloadableAudioEntity().getCurrentStatus(), task.getDownloadableAudioEntity()
                );
            }
        }
        return null;
    }

    /**
     * Method to add DownloadTask for download
     *
     * @param downloadTask download task
     */
    public static void addToDownload(@NonNull DownloadTask downloadTask) {
        // Creates the queue when init has not run.
        if (downloadTaskList == null) {
            downloadTaskList = Collections.synchronizedList(new LinkedList<DownloadTask>());
        }

        // Resets the shared entity to DOWNLOADING at 0 before the worker sees it, replacing any
        // status left from an earlier attempt.
        downloadTask.getDownloadableAudioEntity().setDownloadedPercentage(0);
        downloadTask.getDownloadableAudioEntity().setCurrentStatus(DownloadStatus.DOWNLOADING);
        //add task in download task list
        downloadTaskList.add(downloadTask);
        //To start download as async task
        if (downloadAsync == null) {
            // With no worker running, a new one takes this task. Otherwise the task is only
            // appended, a sticky DOWNLOADING event at 0 announces it, and it is picked up when the
            // loop or onPostExecute re-reads the queue size.
            downloadAsync = new DownloadAsync();
            downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            //Posting last item download details in sticky if previous download task is incomplete
            EventBus.getDefault().postSticky(
                    new DownloadData(downloadTask.getTourId(), downloadTask.getPositionAudio(), 0,
                            DownloadStatus.DOWNLOADING, downloadTask.getDownloadableAudioEntity()));
        }
    }

    /**
     * Method to cancel download for any particular tour
     *
     * @param tourId eac tour has unique tourId
     */
    public static void cancelDownload(String tourId) {
        // With no worker running, the queue has already been cleared, so there is nothing to
        // cancel.
        if (downloadAsync != null) {
            //Just changing download status in DownloadTask
            //Download will be canceled in async task based on download status
            for (int searchIndex = downloadTaskList.size() - 1; searchIndex >= 0; searchIndex--) {
                DownloadTask task = downloadTaskList.get(searchIndex);
                // Every queued task for the tour is marked, matched with equals, so the case must
                // agree. A waiting task is then skipped by the worker, and the running one stops
                // at its next chunk. Listeners get IDEAL rather than CANCELED.
                if (task.getTourId().equals(tourId)) {
                    DownloadableAudioEntity downloadableAudioEntity = task.getDownloadableAudioEntity();
                    downloadableAudioEntity.setDownloadedPercentage(0);
                    downloadableAudioEntity.setCurrentStatus(DownloadStatus.CANCELED);
                    EventBus.getDefault().postSticky(
                            new DownloadData(tourId, task.getPositionAudio(), 0, DownloadStatus.IDEAL,
                                    task.getDownloadableAudioEntity()));
                }
            }
        }
    }

    /**
     * Class to perform download as async task
     *
     */
    private static class DownloadAsync extends AsyncTask<String, Integer, DownloadStatus> {

        /**
         * These fields copy the current task so that publishProgress, unZipFolder and the later
         * helpers can reach it without parameters.
         */
        DownloadableAudioEntity downloadableAudioEntity;
        private int positionTour;
        private String tourId;
        private String audioFile;

        @Override
        protected DownloadStatus doInBackground(String... params) {
            // The size is re-read on each pass, so tasks appended during a download are taken in
            // the same loop. For example, with two queued tasks and the index at -1, the loop runs
            // for index 0 and then 1.
            while (currentDownloadTaskIndex < downloadTaskList.size() - 1) {
                //increment download task list index on every run
                DownloadHelper.currentDownloadTaskIndex++;
                DownloadTask downloadTask = downloadTaskList.get(currentDownloadTaskIndex);
                this.downloadableAudioEntity = downloadTask.getDownloadableAudioEntity();
                this.positionTour = downloadTask.getPositionAudio();
                this.tourId = downloadTask.getTourId();
                this.audioFile = downloadTask.getAudioFile();


                // A task cancelled while waiting is skipped without posting, since cancelDownload
                // already posted for it.
                if (downloadableAudioEntity.getCurrentStatus() == DownloadStatus.CANCELED) {
                    //Don't perform any further action since download is canceled by User
                    continue;
                }

                //all download process goes here

                String language = null;
                language = downloadableAudioEntity.getLanguage();
                String urlString = downloadableAudioEntity.getUrl();
                HttpURLConnection urlConnection = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    // Any response code other than 200 goes to the catch below, like any other
                    // failure.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the server sends no length, and in that
                        // case no progress is published.
                        long fileLength = urlConnection.getContentLength();
                        inputStream = urlConnection.getInputStream();
                        // The folder is hoho/<language lowercased and trimmed>/<tourId>. For
                        // example, language " English " and tour 12 give hoho/english/12, and the
                        // zip is written into it as 12.zip.
                        File imageStorageDir = UDF.getChildrenFolderDownloadAsync("hoho/" + language.toLowerCase().trim() + "/" + tourId, context);
                        if (!imageStorageDir.exists()) {
                            imageStorageDir.mkdirs();
                        }

                        // downloading zip get here
                        String zipFileName = tourId + ".zip";
                        File file = new File(imageStorageDir, zipFileName);
                        outputStream = new FileOutputStream(file);
                        String zipPath = file.getAbsolutePath();
                        byte[] data = new byte[4096];
                        long total = 0;
                        int count;
                        // Reads chunks of up to 4096 bytes until the end of the stream, checking
                        // for cancellation before each write, so a cancelled download stops within
                        // one chunk.
                        while ((count = inputStream.read(data)) != -1) {



                            if (downloadableAudioEntity.getCurrentStatus() == DownloadStatus.CANCELED) {
                                throw new Exception("Download Cancelled");
                            }

                            total += count;
                            if (fileLength > 0) {
                                // Percentage of bytes received so far; for example, 2048 of 8192
                                // gives 25. total is a long, so total * 100 does not overflow on
                                // large files.
                                publishProgress((int) (total * 100 / fileLength));
                            }

                            outputStream.write(data, 0, count);
                        }
                        //unzipping the file here
                        unZipFolder(language, zipPath);
                    } else {
                        // a failed response is handled like any other failed task
                        throw new IOException("Unexpected response code " + urlConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    // Every failure, whether a cancellation, a bad response or an IO error, sets
                    // the entity to IDEAL and posts IDEAL at 0. The loop then moves on to the next
                    // task.
                    downloadableAudioEntity.setCurrentStatus(DownloadStatus.IDEAL);
                    EventBus.getDefault().postSticky(
                            new DownloadData(downloadTask.getTourId(), downloadTask.getPositionAudio(), 0,
                                    DownloadStatus.IDEAL, downloadTask.getDownloadableAudioEntity()));
                    Log.e(TAG, "doInBackground: " + e.getMessage());

                } finally {
                    // Streams are closed and close errors are ignored. The connection is
                    // disconnected whether the task succeeded or failed.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

            }
            // The result is COMPLETED whatever happened to each task; each task's outcome goes out
            // only as events.
            return DownloadStatus.COMPLETED;
        }

        /**
         * Posts straight to EventBus from the worker thread instead of going through AsyncTask's
         * onProgressUpdate. Main-thread subscribers still receive it on the main thread, and as a
         * sticky event it replaces the previous DownloadData.
         */
        protected final void publishProgress(int progress) {

            EventBus.getDefault().postSticky(
                    new DownloadData(tourId, positionTour, progress, DownloadStatus.DOWNLOADING,
                            downloadableAudioEntity));

        }

        @Override
        protected void onPostExecute(DownloadStatus downloadStatus) {
            // Tasks queued after the loop ended are taken up by a new worker.
            if (currentDownloadTaskIndex < downloadTaskList.size() - 1) {
                // A task added after the loop's last size check, but before this runs on the main
                // thread, would otherwise wait unserved. A fresh worker continues from the current
                // index.
                downloadAsync = new DownloadAsync();
                downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            // Clearing the worker, the queue and the index lets the next addToDownload start a new
            // worker at index 0.
            downloadAsync = null;
            //clearing download task list
            downloadTaskList = Collections.synchronizedList(new LinkedList<DownloadTask>());
            //resetting download task list index
            currentDownloadTaskIndex = -1;
        }

        private void unZipFolder(String language, String zipPath) {
            // This is the same folder the zip was downloaded into, so the entries are extracted
            // beside it.
            String path = UDF.getChildrenFolderDownloadAsync("hoho/" + language.toLowerCase().trim() + "/" + tourId, context).getAbsolutePath();
            File zipFile = new File(zipPath);
            ZipFile archive = null;
            try {
                archive = new ZipFile(zipFile);
                // An encrypted archive is given the password read from the ZIPPASSWORDDATA
                // preference.
                if(archive.isEncrypted()) {
                    String newPassword = ApplicationPreferences.getValue(ConstantUtil.Prefrences.ZIPPASSWORDDATA,"password123",DownloadHelper.context);
                    if(newPassword!=null)
                    archive.setPassword(newPassword);
                }
                // Checked before extractAll, so no file is written if any entry would land outside
                // the folder.
                checkEntriesInside(archive, path);
                archive.extractAll(path);
                updateProgress(language, zipPath);

            } catch (ZipException e) {
                e.printStackTrace();
                // A bad archive, a wrong password or an escaping entry resets the entity to IDEAL
                // and posts it. The zip stays on disk, because checkFileExistance is not reached.
                downloadableAudioEntity.setCurrentStatus(DownloadStatus.IDEAL);
                EventBus.getDefault().postSticky(
                        new DownloadData(tourId, positionTour, 0, DownloadStatus.IDEAL,
                                downloadableAudioEntity));
            }

        }

        private static void checkEntriesInside(ZipFile archive, String path) throws ZipException {
            try {
                // Canonical paths resolve .. and symbolic links. The prefix ends in a separator,
                // so a sibling such as /base2 is not taken as inside /base. For example, an entry
                // ../x under /base resolves to /x and is rejected.
                String basePath = new File(path).getCanonicalPath();
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                for (Object header : archive.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    String targetPath = new File(basePath, entryName).getCanonicalPath();
                    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                        throw new ZipException("Entry is outside of the target folder: " + entryName);
                    }
                }
            } catch (IOException e) {
                // IO failures while resolving paths are rethrown as ZipException, so the single
                // catch in unZipFolder handles them.
                throw new ZipException(e);
            }
        }

        private void updateProgress(String language, String zipPath) {
            File file = UDF.getChildrenFolderDownloadAsync("hoho/" + language.toLowerCase().trim() + "/" + positionTour, context);
            if (file != null && file.isDirectory()) {
                File[] dirFiles = file.listFiles();
                for (int i = 0; i < dirFiles.length; i++) {

                    if (audioFile.equalsIgnoreCase(dirFiles[i].getName())) {
                    }
                }
            }


            // Reached only after a successful extract; this step finishes the task.
            checkFileExistance(zipPath);
        }

        private void checkFileExistance(String zipPath) {
            //delete the zip from the path
            File zip = new File(zipPath);
            if (zip.exists()) {
                // Only the zip is deleted; the extracted files stay.
                zip.delete();
            }

            // The entity shows 100 while the event carries 0 progress, so completion is read from
            // the COMPLETED status.
            downloadableAudioEntity.setDownloadedPercentage(100);
            downloadableAudioEntity.setCurrentStatus(DownloadStatus.COMPLETED);
            EventBus.getDefault().postSticky(
                    new DownloadData(tourId, positionTour, 0, DownloadStatus.COMPLETED,
                            downloadableAudioEntity));


        }
    }
}
