/*
 * Shows one purchased tour's name and image and lets the user download its audio guide, remove it,
 * open the cart, or launch the tour map. onCreate fills fields from Intent extras, binds the
 * views, then decides whether the download row or the play-guide row is visible from each audio
 * entity's status and from folders on disk. While the activity is started it is registered on
 * EventBus, where sticky DownloadData events update the same rows and sticky Integer events set
 * the cart count. onStart also pulls the current status of the first entity from DownloadHelper.
 * The field code carries the language handed to the map screen.
 */
package com.taltelin.hohoapp.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.MainActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.exploremap.offline.OfflineMapActivity;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.model.AudioEntity;
import com.taltelin.hohoapp.model.DownloadData;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseLaunchTourActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key; when true, pressing back also starts MainActivity after this screen
     * finishes.
     */
    public static final String EXTRA_MOVE_TO_HOME_SCREEN = "extra.move.to.home.screen";

    private Activity activity;
    private RelativeLayout layDownload, rlLaunch;
    private LinearLayout layPlayGuide;
    private TextView tvTourName, tvPlayGuide, tvDownload;
    private ImageView ivCancel, ivBack, ivTourImage;
    TextView tvCartItemCount;
    private TextView tvToolbarTitle;
    RelativeLayout rlCart;
    private ProgressBar pgDownload;
    /**
     * Must arrive through the DOWNLOAD_ENTITY extra, because mappingData and onDownloadProgress
     * read it without a null check; an event's position indexes into it.
     */
    private List<DownloadableAudioEntity> aldownloadableAudioEntityList;
    /**
     * Holds whichever entity a loop visited last; deleteDirectory resets this one, so after the
     * cancel loop it is the last list element.
     */
    private DownloadableAudioEntity downloadableAudioEntity;
    private ArrayList<Language> alLanguageEntity = new ArrayList<>();
    private int positionAudio = 0, position = 0;
    /**
     * code is the language sent to the map; it stays empty until a guide folder is found, a
     * download completes, or a removal loop overwrites it.
     */
    private String audioFile = "", code = "";
    private ArrayList<AudioEntity> alAudio = new ArrayList<>();
    /**
     * tourDate must use the pattern yyyy-MM-dd HH:mm:ss for checkForTourLaunchAvailability to
     * parse it.
     */
    private String tourId = "", title = "", image = "", tourDate = "";
    private int cartCount = 0;
    /**
     * Once a language folder without a zip is found, later languages that have no folder do not
     * switch the screen back to the download row.
     */
    private boolean isDownload = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: extras first, then views, then mappingData, which needs both the
        // entity list and the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_launch);
        activity = PurchaseLaunchTourActivity.this;
        getIntentData();
        mappingWidget();
        mappingData();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen hit on every resume, including a return from the map or the language
        // screen.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.MYPURCHASEDETAILS, "", "");
    }
    /**
     * Each extra is read only when present, so a missing one keeps the field's default (an empty
     * string, 0, or a null list).
     */
    private void getIntentData() {
        if (getIntent().hasExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY)) {
            aldownloadableAudioEntityList = (List<DownloadableAudioEntity>) getIntent().getSerializableExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY);

        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY)) {
            alLanguageEntity = (ArrayList<Language>) getIntent().getSerializableExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_FILE)) {
            audioFile = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_FILE);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.POSITION_AUDIO)) {
            positionAudio = getIntent().getIntExtra(ConstantUtil.INTENT.POSITION_AUDIO, 0);
        }

        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID)) {
            tourId = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TITLE)) {
            title = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TITLE);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.AUDIO_ENTITY_IMAGE)) {
            image = getIntent().getStringExtra(ConstantUtil.INTENT.AUDIO_ENTITY_IMAGE);
        }
        if (getIntent().hasExtra(ConstantUtil.INTENT.TOUR_DATE)) {
            tourDate = getIntent().getStringExtra(ConstantUtil.INTENT.TOUR_DATE);
        }
    }

    private void mappingData() {
        // For each entity the status-based layout comes first and the disk check second, so the
        // disk result wins for that entity and later entities override earlier ones.
        if (aldownloadableAudioEntityList.size() > 0) {
            for (int i = 0; i < aldownloadableAudioEntityList.size(); i++) {
                downloadableAudioEntity = aldownloadableAudioEntityList.get(i);
                setDownloadStatus(downloadableAudioEntity);
                setDefaultDownloadOption(downloadableAudioEntity);
            }
        }

        // The launch button is made visible only when the play-guide row shows the play-guide
        // text; otherwise its visibility stays as the layout sets it.
        if (layPlayGuide.getVisibility() == View.VISIBLE) {
            if (tvPlayGuide.getText().equals(activity.getResources().getString(R.string.play_guide))) {
                rlLaunch.setVisibility(View.VISIBLE);
            }
        }
        tvToolbarTitle.setText(activity.getResources().getString(R.string.launch_tour));
        tvTourName.setText(title);
        // The image is loaded only when both the image and the tourId are known.
        if (!TextUtils.isEmpty(image) && !TextUtils.isEmpty(tourId)) {
            UDF.loadWithPiccasoJpg(activity, image, tourId, ivTourImage);
        }

        layDownload.setOnClickListener(this);
        layPlayGuide.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        rlLaunch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlCart.setOnClickListener(this);


    }

    /**
     * Returns true only when tourDate parses and the current time is after it, using the device's
     * default time zone. For example, "2030-01-01 09:00:00" gives false until that moment. An
     * empty or unparsable date always gives false, so launching then only shows the "available
     * from" dialog.
     */
    private boolean checkForTourLaunchAvailability() {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            if (!TextUtils.isEmpty(tourDate))
                date = originalFormat.parse(tourDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(tourDate) && date != null && new Date().after(date);
    }

    /**
     * Looks for the folder hoho/<language, lowercased and trimmed>/<tourId> and for <tourId>.zip
     * inside it. If the zip is present, the download row shows. If the folder exists without the
     * zip, play guide shows and the language is kept in code. With no folder, the result depends
     * on whether an earlier language already set isDownload.
     */
    private void setDefaultDownloadOption(DownloadableAudioEntity downloadableAudioEntity) {
        File folder = UDF.getDownloadFolder("hoho/" + (downloadableAudioEntity.getLanguage().toLowerCase().trim()) + "/" + tourId, activity);
        File destFile = new File(folder, tourId + ".zip");
        if (folder.exists()) {
            if (destFile.exists()) {
                layDownload.setVisibility(View.VISIBLE);
                layPlayGuide.setVisibility(View.GONE);
                pgDownload.setVisibility(View.GONE);

            } else {
                layPlayGuide.setVisibility(View.VISIBLE);
                tvPlayGuide.setText(activity.getResources().getString(R.string.play_guide));
                layDownload.setVisibility(View.GONE);
                pgDownload.setVisibility(View.GONE);
                isDownload = true;
                code = downloadableAudioEntity.getLanguage();
            }

        } else {
            // Example: with English then French, an English folder without a zip sets isDownload,
            // so French having no folder still leaves play guide showing.
            if (isDownload) {
                layPlayGuide.setVisibility(View.VISIBLE);
                tvPlayGuide.setText(activity.getResources().getString(R.string.play_guide));
                layDownload.setVisibility(View.GONE);
                pgDownload.setVisibility(View.GONE);
            } else {
                layDownload.setVisibility(View.VISIBLE);
                layPlayGuide.setVisibility(View.GONE);
                pgDownload.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds every view field; any method that touches these views must run after this.
     */
    private void mappingWidget() {
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvTourName = (TextView) findViewById(R.id.tvTourName);
        tvDownload = (TextView) findViewById(R.id.tvDownload);
        tvCartItemCount = (TextView) findViewById(R.id.tvCartItemCount);
        layDownload = (RelativeLayout) findViewById(R.id.layDownload);
        layPlayGuide = (LinearLayout) findViewById(R.id.layPlayGuide);
        tvPlayGuide = (TextView) findViewById(R.id.tvPlayGuide);
        pgDownload = (ProgressBar) findViewById(R.id.pgDownload);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        ivTourImage = (ImageView) findViewById(R.id.ivTourImage);
        rlLaunch = (RelativeLayout) findViewById(R.id.rlLaunch);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlCart = (RelativeLayout) findViewById(R.id.rlCart);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCancel:
                // After confirmation, cancels this tour's download and deletes each language's
                // folder under getFilesDir()/hoho/<language>/<tourId>. Each deleteDirectory call
                // also resets the rows and posts an idle event, and code ends up holding the last
                // language in the list.
                DialogUtil.getDialogForCancelAudio(PurchaseLaunchTourActivity.this, getResources().getString(R.string.remove_audio), (SweetAlertDialog sweetAlertDialog) -> {
                    sweetAlertDialog.dismiss();
                    DownloadHelper.cancelDownload(tourId);
                    if (aldownloadableAudioEntityList.size() > 0) {
                        for (int j = 0; j < aldownloadableAudioEntityList.size(); j++) {
                            downloadableAudioEntity = aldownloadableAudioEntityList.get(j);
                            code = downloadableAudioEntity.getLanguage();
                            String path = activity.getFilesDir() + "/hoho/" + code.toLowerCase().trim() + "/" + tourId;
                            deleteDirectory(path);
                        }
                    }
                }, Dialog::dismiss).show();
                break;
            case R.id.layDownload:
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.DOWNLOADACTION);
                // Hands the same entity list, languages, audio position, file and tourId to the
                // language picker. An empty or null list only shows a dialog.
                if (aldownloadableAudioEntityList != null && aldownloadableAudioEntityList.size() > 0) {
                    Intent intentMap = new Intent(PurchaseLaunchTourActivity.this, AudioLanguageActivity.class);
                    intentMap.putExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY, (Serializable) aldownloadableAudioEntityList);
                    intentMap.putExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY, alLanguageEntity);
                    intentMap.putExtra(ConstantUtil.INTENT.POSITION_AUDIO, positionAudio);
                    intentMap.putExtra(ConstantUtil.INTENT.AUDIO_FILE, audioFile);
                    intentMap.putExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID, tourId);
                    startActivity(intentMap);
                } else {
                    DialogUtil.getDialog(activity, R.string.no_audio_guide_for_purchase).show();
                }
                break;
            case R.id.layPlayGuide:
                // Opens the map only when the row reads play guide; while it reads downloading, an
                // alert is shown instead.
                if (tvPlayGuide.getText().equals(activity.getResources().getString(R.string.play_guide))) {
                    moveToMap();
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.audio_downalod_alert).show();
                }
                break;
            case R.id.rlCart:
                // Needs a connection and a positive cartCount. cartCount changes only through
                // eventBusCartCount, so it stays 0 until an Integer event arrives. The review page
                // URL carries the user id and the Android id as query parameters.
                if (UDF.isOnline(activity)) {
                    if (cartCount > 0) {
                        Intent orderHistory = new Intent(activity, TourDetails.class);
                        orderHistory.putExtra("reviewOrder", URLs.reviewOrderUrl + "?userid=" + CommonParamsUtil.getUserId(activity) + "&deviceid=" + CommonParamsUtil.getAndroidId(activity));
                        startActivity(orderHistory);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.shopping_cart_empty).show();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
                break;
            case R.id.rlLaunch:
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.LAUNCHTOURACTION);
                // The date gate runs first. If the guide is not ready yet (its row hidden, or
                // showing downloading) and audio entities exist, a yes/no warning asks before
                // opening the map; in every other case the map opens directly.
                if (!checkForTourLaunchAvailability()) {
                    DialogUtil.getdialog(activity.getString(R.string.tour_available_from) + " " + UDF.formatDate(tourDate), activity).show();
                } else {
                    if (layPlayGuide.getVisibility() == View.GONE || (layPlayGuide.getVisibility() == View.VISIBLE && tvPlayGuide.getText().equals(activity.getResources().getString(R.string.downloading)))) {
                        if (aldownloadableAudioEntityList != null && aldownloadableAudioEntityList.size() > 0) {
                            new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(getResources().getString(R.string.app_name))
                                    .setContentText(getString(R.string.audio_guide_availability_warning))
                                    .setCancelText(getResources().getString(R.string.no).toUpperCase())
                                    .setConfirmText(getResources().getString(R.string.yes))
                                    .setConfirmClickListener(sDialog -> {
                                        sDialog.dismiss();
                                        moveToMap();
                                    })
                                    .showCancelButton(true)
                                    .setCancelClickListener(sDialog -> {
                                        sDialog.dismiss();
                                    }).show();
                        } else {
                            moveToMap();
                        }
                    } else {
                        moveToMap();
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Picks the online or the offline map by current connectivity and passes the tour id and the
     * language. The language may be an empty string if none was recorded.
     */
    private void moveToMap() {
        Intent intent;
        if (UDF.isOnline(this)) {
            intent = new Intent(this, OnlineMapActivity.class);
        } else {
            intent = new Intent(this, OfflineMapActivity.class);
        }
        intent.putExtra("launched.tour.id", tourId);
        // The language whose guide was downloaded (found on disk, or the download finished here).
        intent.putExtra("launched.tour.language", code);
        startActivity(intent);
    }

    //delete files of a particular folder
    private void deleteDirectory(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
            file.delete();
        }
        // The UI and state reset runs even when the path is not a directory, so the screen always
        // returns to offering a re-download.
        isDownload = false;
        layDownload.setVisibility(View.VISIBLE);
        tvDownload.setText(activity.getResources().getString(R.string.re_download));
        tvDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh, 0, 0, 0);
        layPlayGuide.setVisibility(View.GONE);
        downloadableAudioEntity.setDownloadedPercentage(0);
        downloadableAudioEntity.setCurrentStatus(DownloadStatus.IDEAL);
        // The posted event is sticky, so EventBus keeps it and hands it to this activity now and
        // again to any subscriber that registers later, for example on the next onStart.
        EventBus.getDefault().postSticky(new DownloadData(tourId, 0, 0, DownloadStatus.IDEAL, downloadableAudioEntity));
    }

    // eventbus for handling downloads
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadProgress(@NonNull DownloadData downloadData) {
        // Events for other tours are ignored. The event's position must be a valid index into the
        // entity list.
        if (tourId.equalsIgnoreCase(downloadData.getTourId())) {
            DownloadableAudioEntity item = aldownloadableAudioEntityList.get(downloadData.getPosition());
            // An entity with no URL is forced back to idle at 0%, whatever status the event
            // reports.
            if (TextUtils.isEmpty(item.getUrl())) {
                item.setCurrentStatus(DownloadStatus.IDEAL);
                item.setDownloadedPercentage(0);
                setDownloadStatus(item);
            } else {
                item.setCurrentStatus(downloadData.getStatus());
                item.setDownloadedPercentage(downloadData.getValues());
                // Recording the language on completion is what lets moveToMap pass the finished
                // guide's language.
                if (downloadData.getStatus() == DownloadStatus.COMPLETED) code = item.getLanguage();
                setDownloadStatus(item);
            }
        }
    }

    /**
     * Maps an entity to one of three layouts: the download row (any status other than downloading
     * or completed), the downloading row with a progress bar, or the play-guide row. Because every
     * caller writes the same views, the last call decides what is shown.
     */
    private void setDownloadStatus(DownloadableAudioEntity audioEntity) {
        DownloadStatus status = DownloadStatus.IDEAL;
        if (audioEntity.getCurrentStatus() == DownloadStatus.DOWNLOADING) {
            status = DownloadStatus.DOWNLOADING;
        } else if (audioEntity.getCurrentStatus() == DownloadStatus.COMPLETED) {
            status = DownloadStatus.COMPLETED;
        }

        if (status == DownloadStatus.IDEAL || status == DownloadStatus.CANCELED) {
            layDownload.setVisibility(View.VISIBLE);
            layPlayGuide.setVisibility(View.GONE);
            pgDownload.setVisibility(View.GONE);
        } else if (status == DownloadStatus.DOWNLOADING) {
            layPlayGuide.setVisibility(View.VISIBLE);
            layDownload.setVisibility(View.GONE);
            tvPlayGuide.setText(activity.getResources().getString(R.string.downloading));
            tvPlayGuide.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_white, 0, 0, 0);
            // The downloaded percentage is used directly as the progress value, so the bar's
            // maximum must match the percentage scale for it to fill correctly.
            pgDownload.setProgress(audioEntity.getDownloadedPercentage());
            pgDownload.setVisibility(View.VISIBLE);

        } else {
            layPlayGuide.setVisibility(View.VISIBLE);
            tvPlayGuide.setText(activity.getResources().getString(R.string.play_guide));
            layDownload.setVisibility(View.GONE);
            pgDownload.setVisibility(View.GONE);
        }
    }

    private void setCartCount(int cartCount) {
        this.cartCount = cartCount;
        // A count of zero or less hides the badge instead of showing "0".
        if (cartCount > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            tvCartItemCount.setText(cartCount + "");
        } else {
            tvCartItemCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh runs before registering; register then delivers any sticky DownloadData and
        // Integer events at once, and these can override the refreshed state.
        refreshData();
        EventBus.getDefault().register(this);
    }

    /**
     * Only the entity at position 0 is checked with DownloadHelper. A reported value of 100 marks
     * it completed even when the stored status says something else.
     */
    private void refreshData() {
        if (aldownloadableAudioEntityList != null && aldownloadableAudioEntityList.size() != 0) {
            DownloadableAudioEntity item = aldownloadableAudioEntityList.get(0);
            DownloadData data = DownloadHelper.getDownloadStatus(tourId, 0);
            if (data != null) {
                item.setCurrentStatus(data.getStatus());
                item.setDownloadedPercentage(data.getValues());
                if (data.getValues() == 100) {
                    item.setCurrentStatus(DownloadStatus.COMPLETED);
                }
                setDownloadStatus(item);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the register in onStart, so no UI updates run while the
        // screen is stopped; sticky events posted meanwhile are delivered on the next start.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When the extra is set, MainActivity is started after super has already begun finishing
        // this screen, so the user lands on the home screen.
        if (getIntent().getBooleanExtra(EXTRA_MOVE_TO_HOME_SCREEN, false)) {
            startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
        // Replaces the default exit animation with the push-to-right transition.
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }

    /**
     * Applies the most recent sticky cart count whenever the activity registers, as well as each
     * new count that is posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer integer) {
        setCartCount(integer);
    }

}
