/*
 * Runs a location-triggered audio and video guide for one launched tour. A single shared instance
 * first loads the tour's audio points from the database, then subscribes to location events on the
 * main thread. For each fix it picks the nearest point within a radius set in preferences whose
 * bearing matches, and asks the user through PlayDialogActivity or a notification. The dialog's
 * answer returns through handleBundle, which fills a FIFO queue of media items; play works on the
 * head of that queue, and the players call back through PlayerEventListener to move it along.
 * close undoes launch, and launch calls it first.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.exploremap.generic.model.MediaItem;
import com.taltelin.hohoapp.exploremap.generic.model.SearchResult;
import com.taltelin.hohoapp.model.AllAudioEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player callbacks so AudioPlayer and VideoPlayer can advance or clear the shared
 * queue when an item finishes or is dismissed.
 */
public class LaunchTourHelper implements PlayerEventListener {
    private static final String TAG = LaunchTourHelper.class.getSimpleName();
    /**
     * Bundle flag that makes handleBundle resume the current queue head instead of adding a new
     * list; play sets it when a queued video meets a hidden player.
     */
    private static final String EXTRA_PLAY_NOW_ACTION = "extra.play.now.action";
    @NonNull
    private Context context;
    /**
     * Process-wide singleton, built on the first getInstance call and kept afterwards.
     */
    private static LaunchTourHelper launchTourHelper;
    @NonNull
    private AudioPlayer audioPlayer;
    private VideoPlayer videoPlayer;
    private TourAttraction launchedTour;
    /**
     * Search radius in kilometres, loaded in initData from a preference stored in metres; it stays
     * 0 until then, which shrinks the search box to a single point.
     */
    private double RADIUS = 0;
    /**
     * FIFO of pending media; the head is the item that is playing or waiting to play.
     */
    private Queue<MediaItem> mediaPlayList;
    /**
     * True between launch and close; handleBundle, close and removePlayerView check it.
     */
    private boolean launched = false;
    /**
     * Whether a player holder is on screen; play uses it to choose between showing a video inline
     * and asking through a dialog.
     */
    private boolean visible = false;
    private String language;
    private Location currentLocation;
    private List<AllAudioEntity> tourAudioEntityList;
    /**
     * Result of the last nearest-point search, set by getMediaPath(Location) and read afterwards
     * by getCurrentLocation.
     */
    private SearchResult searchResult;
    /**
     * Id of the last point the user was prompted about, so the same point does not prompt again
     * until close resets it.
     */
    private String lastAudioDetectedId = "";

    private LaunchTourHelper(@NonNull Context context, @Nullable ViewGroup playerHolder) {
        // Stores the application context because the singleton outlives any activity passed in.
        this.context = context.getApplicationContext();
        audioPlayer = AudioPlayer.newInstance(this.context, this, playerHolder);
        videoPlayer = VideoPlayer.newInstance(this.context, this, playerHolder);
        mediaPlayList = new LinkedList<>();
    }

    @NonNull
    public static LaunchTourHelper getInstance(@NonNull Context context, @Nullable ViewGroup playerHolder) {
        if (launchTourHelper == null) {
            launchTourHelper = new LaunchTourHelper(context, playerHolder);
        } else if (playerHolder != null) {
            launchTourHelper.changePlayerHolder(playerHolder);
            launchTourHelper.visible = true;
        }
        return launchTourHelper;
    }

    /**
     * Applies the dialog's answer, but only while launched. A list with type "extra.play.after" is
     * appended, any other non-null type replaces the queue and plays at once, and an empty or
     * missing list is dropped.
     */
    public void handleBundle(@Nullable Bundle extras) {
        if (isLaunched() && extras != null) {
            if (extras.getBoolean(EXTRA_PLAY_NOW_ACTION)) {
                play();
            } else {
                List<MediaItem> pathList = extras.getParcelableArrayList("extra.media.path.list");
                String playType = extras.getString("extra.play.type");
                if (pathList != null && pathList.size() > 0 && playType != null) {
                    if (playType.equalsIgnoreCase("extra.play.after")) {
                        playAfter(pathList);
                    } else {
                        playNow(pathList);
                    }
                }
            }
        }
    }

    private void changePlayerHolder(@NonNull ViewGroup playerHolder) {
        audioPlayer.changePlayerHolder(playerHolder);
        videoPlayer.changePlayerHolder(playerHolder);
    }

    public void launch(@NonNull Activity activity, @NonNull TourAttraction tourAttraction, @NonNull String language) {
        // Clears any earlier tour first, so a second launch starts from an empty state and is not
        // registered with EventBus twice.
        close();
        visible = true;
        launchedTour = tourAttraction;
        // Upper-cased to match the JSON keys of the audio text in getMediaPath; MediaFileHelper
        // lower-cases it again for folder names.
        this.language = language.toUpperCase().trim();
        initData();
        // Failing to create the debug file only shows a dialog; the launch goes on.
        if (!DebugLogger.init(context)) {
            DialogUtil.getdialog(activity.getResources().getString(R.string.unable_to_create_debug_file), activity).show();
        }
        EventBus.getDefault().register(this);
        launched = true;
        // The channel has to exist before sendNotification posts to it on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel();
    }

    private void initData() {
        try {
            double distance = Double.parseDouble(ApplicationPreferences.getValue(ConstantUtil.Prefrences.RADIOUSDATA, "25", context));
            // The preference holds metres with default "25", so 25 becomes 0.025 km; a parse
            // failure keeps the previous RADIUS.
            this.RADIUS = distance / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AllAudioDB obj = new AllAudioDB(context,
                CommonParamsUtil.getDatabaseName(context));
        // Only the audio points of this tour's trigger group are searched later.
        tourAudioEntityList = obj.selectDataByTriggerIdAndDegree(launchedTour.getAudioTriggerGroup());
        mediaPlayList = new LinkedList<>();
    }

    public boolean close() {
        // Does nothing and returns false when not launched, so repeated calls have no effect.
        if (!launched) return false;
        EventBus.getDefault().unregister(this);
        audioPlayer.close();
        videoPlayer.close();
        launchedTour = null;
        launched = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) deleteNotificationChannel();
        visible = false;
        // Reset so that the next tour can prompt for a point even if its id matches the last one.
        lastAudioDetectedId = "";
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCurrentLocation(Location location) {
        if (location != null) {
            this.currentLocation = location;
            Log.i(TAG, "onReceive: " + location.getLatitude());
            ArrayList<MediaItem> pathList = getMediaPath(location);
            debugLog(pathList);
            if (pathList.size() > 0) {
                boolean containsVideo = false;
                boolean isAlreadyExists = false;
                // containsVideo becomes true once any item's path lacks ".mp3"; the scan stops as
                // soon as any found path is already in the queue (compared case-insensitively).
                for (MediaItem path : pathList) {
                    if (!containsVideo)
                        containsVideo = !path.getPath().contains(".mp3");
                    if (!isAlreadyExists) {
                        for (MediaItem tempPath : mediaPlayList) {
                            if ((isAlreadyExists =
                                    tempPath.getPath().equalsIgnoreCase(path.getPath()))) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Only media that is not yet queued leads to a prompt.
                if (!isAlreadyExists) {
                    // Also skips a point already prompted for, for example when the user stands
                    // near the same point across many fixes.
                    if (searchResult != null && lastAudioDetectedId != null
                            && lastAudioDetectedId.equalsIgnoreCase(searchResult.getId())) {
                        return;
                    }
                    Intent intent = new Intent(context, PlayDialogActivity.class)
                            .putParcelableArrayListExtra("extra.media.path.list", pathList)
                            .putExtra("extra.play.type",
                                    mediaPlayList.size() > 0 ? "extra.play.after" : "extra.play.now");
                    // In the background the prompt becomes a notification; only the foreground
                    // path adds the containsVideo extra.
                    if (isAppIsInBackground(context)) {
                        Log.d(TAG, "showPlayDialog: App is in background");
                        sendNotification(intent);
                    } else {
                        // NEW_TASK is needed to start an activity from the application context;
                        // SINGLE_TOP sends repeat prompts to the open dialog's onNewIntent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_CONTAINS_VIDEO", containsVideo);
                        context.startActivity(intent);
                    }
                    if (searchResult != null) lastAudioDetectedId = searchResult.getId();
                }
            }
        }
    }

    /**
     * Writes one JSON-like record per fix through DebugLogger, holding the time, position,
     * bearing, the items found and the queue contents; it reads currentLocation, so it must run
     * after that field is set.
     */
    private void debugLog(@NonNull List<MediaItem> pathList) {
        StringBuilder data = new StringBuilder(String.format(Locale.US, "{time:%d," +
                        "location:{lat:%f,lng:%f},currentBearing:%f,",
                new Date().getTime(), currentLocation.getLatitude(), currentLocation.getLongitude(),
                currentLocation.getBearing()));
        data.append("audioFilesInRange:[");
        for (int i = 0; i < pathList.size(); i++) {
            MediaItem path = pathList.get(i);
            data.append(String.format("\"%s=%s\"", path.getTitle(), path.getAudioText()));
            if (i < pathList.size() - 1) data.append(",");
        }
        data.append("],");
        data.append(String.format(Locale.US, "recordsInPlayList:%d,", mediaPlayList.size()));
        data.append("audioPlaylistData:[");
        int i = 0;
        for (MediaItem path : mediaPlayList) {
            data.append(String.format("\"%s=%s\"", path.getTitle(), path.getAudioText()));
            if (i < mediaPlayList.size() - 1) data.append(",");
            i++;
        }
        data.append("]").append("},\n\n");
        DebugLogger.log(data.toString());
    }

    /**
     * Play the audio_media file immediate.
     *
     * @param pathList the {@link List} of the media file path.
     */
    private void playNow(@NonNull List<MediaItem> pathList) {
        // closePlayer also empties the queue, so the new list starts from its first item.
        closePlayer();
        mediaPlayList.addAll(pathList);
        play();
    }

    /**
     * Play the audio_media file at the end of the queue.
     *
     * @param pathList the {@link List} of the media file path.
     */
    private void playAfter(@NonNull List<MediaItem> pathList) {
        // Playback starts only if the queue was empty; otherwise the items wait behind the current
        // head.
        if (mediaPlayList.size() == 0) {
            mediaPlayList.addAll(pathList);
            play();
        } else {
            mediaPlayList.addAll(pathList);
        }
    }

    @Override
    public void playNext() {
        mediaPlayList.poll();
        play();
    }

    /**
     * Dispatches the head by extension: ".mp3" goes to the audio player, and anything else is
     * treated as video. In the background a video is skipped, when visible it plays inline, and
     * otherwise a dialog asks the user, with the play-now flag in its extras.
     */
    private void play() {
        MediaItem path = mediaPlayList.peek();
        if (path != null) {
            if (path.getPath().toLowerCase().endsWith(".mp3")) {
                videoPlayer.close();
                audioPlayer.play(path);
            } else {
                audioPlayer.close();
                if (isAppIsInBackground(context)) {
                    // Video is not played in the background; the recursion goes on until an audio
                    // item leads or the queue is empty.
                    playNext();
                } else if (visible) {
                    videoPlayer.play(path);
                } else {
                    Intent intent = new Intent(context, PlayDialogActivity.class)
                            .putExtra(EXTRA_PLAY_NOW_ACTION, true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(PlayDialogActivity.EXTRA_DIALOG_TYPE,
                            PlayDialogActivity.DIALOG_TYPE_VIDEO_IN_QUEUE);
                    context.startActivity(intent);
                }
            }
        } else {
            // With a null head and a size above zero, the head can only be a null element, which
            // is dropped; an empty queue stops both players.
            if (mediaPlayList.size() > 0) {
                playNext();
            } else {
                closePlayer();
            }
        }
    }

    @Override
    public void playComplete() {
        // Finishing an item moves the queue on the same way as a skip.
        playNext();
    }

    @Override
    public void closePlayer() {
        audioPlayer.close();
        videoPlayer.close();
        mediaPlayList.clear();
    }

    @VisibleForTesting
    @NonNull
    public ArrayList<MediaItem> getMediaPath(@NonNull Location location) {
        // Saves the result in searchResult, which getCurrentLocation then reads to avoid prompting
        // twice.
        searchResult = getNearestMedia(location);
        return getMediaPath(searchResult);
    }

    @VisibleForTesting
    @NonNull
    public ArrayList<MediaItem> getMediaPath(@Nullable SearchResult searchResult) {
        if (searchResult == null) return new ArrayList<>();
        ArrayList<MediaItem> pathList = new ArrayList<>();
        // offline audio
        String audioFilePath = MediaFileHelper
                .generateMediaFilePath(context, launchedTour.getId(), language,
                        searchResult.getAudioFile());
        String videoUrl = searchResult.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            pathList.add(new MediaItem(searchResult.getTitle(), videoUrl, null));
        }
        if (!TextUtils.isEmpty(audioFilePath)) {
            String audioText = null;
            try {
                // The text is the entry for the launch language in the point's JSON; a missing key
                // or bad JSON leaves it null.
                JSONObject audioTextObj = new JSONObject(searchResult.getAudioText());
                if (audioTextObj.has(language)) audioText = audioTextObj.getString(language);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pathList.add(new MediaItem(searchResult.getTitle(), audioFilePath, audioText));
        }
        return pathList;
    }

    @VisibleForTesting
    private SearchResult getNearestMedia(@NonNull Location tLocation) {
        double X0 = tLocation.getLongitude();
        double Y0 = tLocation.getLatitude();
        // Kilometres per degree of longitude at this latitude; at 60° it is 55.66, so a 0.025 km
        // radius spans about 0.00045° of longitude and 0.000225° of latitude.
        double C = 111.320 * Math.cos(Y0 / 180.0 * Math.PI);
        double deltaLatitude = RADIUS / 111.1;
        double deltaLongitude = RADIUS / C;
        double minLatitude = Y0 - deltaLatitude;
        double maxLatitude = Y0 + deltaLatitude;
        double minLongitude = X0 - deltaLongitude;
        double maxLongitude = X0 + deltaLongitude;
        ArrayList<AllAudioEntity> list = new ArrayList<>();
        // A point whose coordinates fail to parse is skipped by the catch.
        for (AllAudioEntity audioEntity : tourAudioEntityList) {
            try {
                if (minLatitude <= Double.parseDouble(audioEntity.getLatitude())
                        && maxLatitude >= Double.parseDouble(audioEntity.getLatitude())) {
                    if (minLongitude <= Double.parseDouble(audioEntity.getLongitude())
                            && maxLongitude >= Double.parseDouble(audioEntity.getLongitude())) {
                        list.add(audioEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No point in range gives null, which getMediaPath turns into an empty list.
        if (list.size() == 0) return null;
        AllAudioEntity point = list.get(0);
        Location nearestPoint = new Location(tLocation);
        nearestPoint.setLatitude(Double.parseDouble(point.getLatitude()));
        nearestPoint.setLongitude(Double.parseDouble(point.getLongitude()));
        for (int i = 1; i < list.size(); i++) {
            AllAudioEntity audio = list.get(i);
            Location audioPlace = new Location(tLocation);
            audioPlace.setLatitude(Double.parseDouble(audio.getLatitude()));
            audioPlace.setLongitude(Double.parseDouble(audio.getLongitude()));
            // The strict comparison keeps the earlier point when two are equally close.
            if (tLocation.distanceTo(nearestPoint)
                    > tLocation.distanceTo(audioPlace)) {
                point = audio;
                nearestPoint = audioPlace;
            }
        }
        // For degree 90, bearings above 80 and below 100 pass, so 85 plays and 100 does not; a
        // point with no degree ignores the bearing.
        if (!TextUtils.isEmpty(point.getDegree())
                && (!(tLocation.getBearing() + 10 > Float.parseFloat(point.getDegree()))
                || !(tLocation.getBearing() - 10 < Float.parseFloat(point.getDegree())))) {
            return null;
        }
        // The audio id fills both of the first two constructor arguments.
        return new SearchResult(point.getAudioId(), point.getAudioId(), point.getAudioFile(), point.getAudioText(), point.getVideoUrl());
    }

    public boolean isLaunched() {
        return launched;
    }

    @Nullable
    public TourAttraction getLaunchedTour() {
        return launchedTour;
    }

    /**
     * Detaches the audio view, and when closing the video player returns true, drops the queued
     * videos and goes on with audio; visible is cleared in every case.
     */
    public void removePlayerView() {
        if (isLaunched()) {
            audioPlayer.removeView();
            if (videoPlayer.close()) playNextAudio();
        }
        visible = false;
    }

    private void playNextAudio() {
        // Removes items from the head until an ".mp3" item leads, so playback can go on without a
        // view.
        while (mediaPlayList.size() > 0) {
            MediaItem peek = mediaPlayList.peek();
            if (peek != null && peek.getPath().toLowerCase().endsWith(".mp3")) {
                break;
            } else {
                mediaPlayList.poll();
            }
        }
        play();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        CharSequence name = "Hoho Map";
        String description = "Hoho Notification Channel";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel =
                new NotificationChannel("hoho_launched_notification_channel", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(context.getColor(R.color.colorAccent));
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationManager.createNotificationChannel(mChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteNotificationChannel() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Removed on close, so the channel exists only while a tour is launched.
        notificationManager.deleteNotificationChannel("hoho_launched_notification_channel");
    }

    /**
     * Posts one notification that opens PlayDialogActivity with the prompt's extras; the fixed id
     * 1 and FLAG_UPDATE_CURRENT make a newer prompt replace the older one.
     */
    private void sendNotification(@NonNull Intent intent) {
        // Get an instance of the Notification manager
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,
                        "hoho_launched_notification_channel")
                        .setSmallIcon(R.drawable.ic_close) // notification icon
                        .setContentTitle(context.getResources()
                                .getString(R.string.tour_guide)) // title for notification
                        .setAutoCancel(true) // dismiss when tapped
                        .setContentText(context.getResources()
                                .getString(R.string.tour_guide_available_this_location));
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // Deliver the notification
        notificationManager.notify(1, notification);
    }

    /**
     * The app counts as foreground if any foreground process lists this package (API 21 and
     * later), or if the top task's top activity belongs to it on older APIs; a null
     * ActivityManager also counts as foreground.
     */
    private boolean isAppIsInBackground(@NonNull Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                    activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo =
                    activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}
