/*
 * Lists the tours the current user has bought, each with its download state per audio language,
 * and lets the user download a language, launch a tour, open a ticket PDF or add a ticket.
 * onCreate opens the databases and views, builds the rows from purchase, tour, attraction and
 * audio tables, then may jump straight to one tour's launch screen when an extra names it.
 * Download state comes from two sources that are merged into the same row objects: the files on
 * disk and DownloadHelper, plus live EventBus progress events while the screen is started. Viewing
 * a ticket keeps its URL in a field so the storage-permission flow can resume the download after
 * the user grants access.
 */
package com.taltelin.hohoapp.purchase;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.adapter.PurchaseAdapter;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.model.AllAudioEntity;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.model.AudioEntity;
import com.taltelin.hohoapp.model.AudioLanguageEntity;
import com.taltelin.hohoapp.model.DownloadData;
import com.taltelin.hohoapp.model.DownloadableAudioEntity;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.preferences.LanguagePreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.PermissionUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPurchaseActivity extends AppCompatActivity implements PurchaseAdapter.OnDownloadClickListener,
        PurchaseAdapter.onLaunchClickListener, View.OnClickListener, PurchaseAdapter.OnTicketViewClickListener {

    /**
     * Request code for the storage permission request; onRequestPermissionsResult compares against
     * it before retrying the ticket download.
     */
    public static final int EXTERNAL_STORAGE = 53;
    /**
     * Both storage permissions are requested together; checkForStoragePermission needs both
     * granted before it downloads.
     */
    private static String[] PERMISSIONS_STORAGE_GROUP = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };


    private RecyclerView rvMyPurchase;
    private PurchaseAdapter myParchesAdapter;
    private TextView tvToolbarTitle, tvAddTicketRef;
    private RelativeLayout layNoPurchase;
    private Activity activity;
    private Button btnAddTicket;
    private PurchasedDB purchasedDB;
    private AttractionEntity attractionEntity;
    private TourAttraction tourAttraction;
    /**
     * A null userId makes setUpAudioDownloadList build an empty list, which mappingData shows as
     * the no-purchase layout.
     */
    private String userId = null, language, currency;
    private String dbName;
    private static TourAttractionsDB tourAttractionsDb;
    private static AttractionDB attractionDB;
    private AllAudioDB allAudioDBDb;
    private ImageView ivMenu;
    /**
     * One row per purchased tour that has an audio URL; the adapter, the launch intents and the
     * progress handlers all address rows by their index in this list.
     */
    private ArrayList<AudioEntity> alAudio = new ArrayList<>();
    /**
     * Languages chosen in preferences; passed whole to the download and launch screens.
     */
    private ArrayList<Language> alLanguageEntity = new ArrayList<>();
    private String tourId = "", tourDate = "";
    private List<DownloadableAudioEntity> downloadableAudioEntityList;
    /**
     * Used for both add-ticket entry points; onActivityResult does not check it and rebuilds on
     * any OK result.
     */
    public static final int ADD_TICKET_REQUEST_CODE = 589;
    private DownloadableAudioEntity en = null;
    /**
     * When this extra holds a tour id that matches a row, the activity opens that tour's launch
     * screen at once and finishes.
     */
    public static final String EXTRA_PURCHASE_LAUNCH_TOUR_ID = "extra.purchase.launch.tour.id";
    SearchDialog progressdialogPdf;
    /**
     * Kept so that checkForStoragePermission can run again from onRequestPermissionsResult with
     * the same URL.
     */
    private String ticketUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and databases must be set up before the rows are built, and the rows must exist
        // before the launch extra is looked up, so this order matters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase);
        activity = this;
        setupStatusbar();
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        mappingWidget();
        mappingData();
        handlePurchaseLaunchTourActivity(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen tracking is only sent while a network is available; offline visits are not
        // recorded.
        if (UDF.isOnline(activity))
            Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.MYPURCHASE,
                    "", "");

    }

    private void setupStatusbar() {
        Window window = activity.getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar backgrounds
        // are both needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    private void mappingData() {

        // Rebuilds alAudio and the language list on every call, so a repeat call from
        // onActivityResult picks up tickets just added.
        setUpAudioDownloadList();
        getPreferenceLanguage();
        // A non-empty list gets a new adapter; an empty one hides the add-ticket link and shows
        // the no-purchase layout instead.
        if (alAudio.size() > 0 && alAudio != null) {
            layNoPurchase.setVisibility(View.GONE);
            tvAddTicketRef.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            rvMyPurchase.setLayoutManager(linearLayoutManager);
            ((SimpleItemAnimator) rvMyPurchase.getItemAnimator()).setSupportsChangeAnimations(false);
            myParchesAdapter = new PurchaseAdapter(alAudio, activity, this, this, this);
            rvMyPurchase.setAdapter(myParchesAdapter);
            myParchesAdapter.notifyDataSetChanged();
        } else {
            tvAddTicketRef.setVisibility(View.GONE);
            layNoPurchase.setVisibility(View.VISIBLE);
        }

        tvAddTicketRef.setOnClickListener(this);
        btnAddTicket.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        progressdialogPdf = new SearchDialog(activity);
    }

    private void mappingWidget() {
        // All four database helpers share the database name read from the common settings.
        dbName = CommonParamsUtil.getDatabaseName(activity);
        userId = CommonParamsUtil.getUserId(activity);
        purchasedDB = new PurchasedDB(activity, dbName);
        tourAttractionsDb = new TourAttractionsDB(activity, dbName);
        attractionDB = new AttractionDB(activity, dbName);
        allAudioDBDb = new AllAudioDB(activity, dbName);
        rvMyPurchase = findViewById(R.id.rvMyPurchase);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvAddTicketRef = findViewById(R.id.tvAddTicketRef);
        ivMenu = findViewById(R.id.ivMenu);
        layNoPurchase = findViewById(R.id.layNoPurchase);
        btnAddTicket = findViewById(R.id.btnAddTicket);
        tvToolbarTitle.setText(activity.getResources().getString(R.string.header_launch_tour));
    }


    /**
     * Joins each purchased product id with the tour-attraction and attraction tables by that same
     * id, adds a video URL from the all-audio table, then attaches one ticket record and sets the
     * initial download state for every language.
     */
    public void setUpAudioDownloadList() {
        alAudio = new ArrayList<AudioEntity>();
        AudioEntity audioEntity;

        if (userId != null) {
            ArrayList<String> productId = new ArrayList<>();
            productId = purchasedDB.getPurchaseId();
            ArrayList<PurchasedEntity> ticketInfo = purchasedDB.selectDataByUser(userId, "no");
            if (productId.size() > 0) {
                for (int i = 0; i < productId.size(); i++) {
                    // These lookups overwrite the shared fields on each pass, so after the loop
                    // they hold the last product's records.
                    tourAttraction = tourAttractionsDb.selectDataById(productId.get(i));
                    attractionEntity = attractionDB.selectDataById(productId.get(i));

                    // Products with no tour-attraction record or an empty audio URL produce no
                    // row.
                    if (tourAttraction != null && tourAttraction.getAudioUrl().toString().trim() != null && !tourAttraction.getAudioUrl().equals("")) {
                        audioEntity = new AudioEntity();
                        audioEntity.setAudioFile(tourAttraction.getAudioFile());
                        audioEntity.setAudioUrl(tourAttraction.getAudioUrl());
                        audioEntity.setAudioSize(tourAttraction.getAudioSize());
                        audioEntity.setAudioText(tourAttraction.getAudioText());
                        // The attraction record can be missing; then the exception is caught and
                        // the row keeps no audio title or square image.
                        try {
                            audioEntity.setAudioTitle(attractionEntity.getTitle());
                            audioEntity.setSquareImage(attractionEntity.getSquareImage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        audioEntity.setTourId(tourAttraction.getId());
                        audioEntity.setLocalFile(tourAttraction.getLocalUrl());
                        audioEntity.setImage(tourAttraction.getImage());
                        audioEntity.setTitle(tourAttraction.getTitle());
                        audioEntity.setBuyNow(tourAttraction.getBuyNow());
                        audioEntity.setType(tourAttraction.getType());

                        // Attraction ids take precedence; walking ids are stored only when no
                        // attraction id is set.
                        if (tourAttraction.getAttractionId() != null && !tourAttraction.getAttractionId().trim().equals("")) {
                            audioEntity.setAttractionIds(tourAttraction.getAttractionId());
                        } else if (tourAttraction.getWalkingId() != null && !tourAttraction.getWalkingId().trim().equals("")) {
                            audioEntity.setWalkingIds(tourAttraction.getWalkingId());
                        }

                        AllAudioEntity allAudioEntity = new AllAudioEntity();
                        // Matched by the audio file name; a missing record or empty video URL
                        // leaves the row without a video.
                        allAudioEntity = allAudioDBDb.selectDataByTitle(audioEntity.getAudioFile());
                        if (allAudioEntity != null) {
                            if (allAudioEntity.getVideoUrl() != null && !allAudioEntity.getVideoUrl().equals("")) {
                                audioEntity.setVideoUrl(allAudioEntity.getVideoUrl());
                            }
                        }

                        // Scans tickets from the end and removes the one it takes, so a product id
                        // that appears twice gets two different tickets: with ids [A, A] and
                        // tickets [t1, t2] both for A, the first row gets t2 and the second t1.
                        for (int j = ticketInfo.size() - 1; j >= 0; j--) {
                            PurchasedEntity purchased = ticketInfo.get(j);
                            if (purchased.getProductid().equalsIgnoreCase(productId.get(i))) {
                                audioEntity.setDate(purchased.getValidTillDate());
                                audioEntity.setTourDate(purchased.getTourdate());
                                audioEntity.setCartId(purchased.getCartId());
                                audioEntity.setTicketRef(purchased.getTicketref());
                                ticketInfo.remove(j);
                                break;
                            }
                        }

                        alAudio.add(audioEntity);

                    }
                }
            }
        }


        // A status from DownloadHelper overrides the disk check for the row, and is copied to
        // every language of that tour.
        DownloadData downloadStatus;
        for (int i = 0; i < alAudio.size(); i++) {
            // Queried by row index here, while refreshList queries by language index within the
            // row.
            downloadStatus = DownloadHelper.getDownloadStatus(alAudio.get(i).getTourId(), i);
            if (downloadStatus != null) {
                List<DownloadableAudioEntity> downloadableAudioEntities = alAudio.get(i).getDownloadableAudioEntities();
                for (DownloadableAudioEntity entity : downloadableAudioEntities) {
                    entity.setCurrentStatus(downloadStatus.getStatus());
                    entity.setDownloadedPercentage(downloadStatus.getValues());
                }
            } else {
                AudioEntity audioEntity1 = alAudio.get(i);
                List<DownloadableAudioEntity> downloadableAudioEntities = audioEntity1.getDownloadableAudioEntities();
                for (DownloadableAudioEntity entity : downloadableAudioEntities) {
                    checkForFileExist(audioEntity1, entity);
                }
            }
        }
    }

    private void checkForFileExist(AudioEntity audioEntity, DownloadableAudioEntity downloadableAudioEntity) {
        // Folder path is built from the lowercased, trimmed language and the tour id, so language
        // " EN " with tour 42 gives "hoho/en/42".
        File mediaStorageDir = UDF.getDownloadFolder("hoho/" + downloadableAudioEntity.getLanguage().toLowerCase().trim() + "/" + audioEntity.getTourId(), activity);
        // stays true unless a file other than a zip archive is found
        boolean hasPendingDownloads = true;
        File[] files = mediaStorageDir.listFiles();
        // A null listing means the folder could not be read, and the flag stays true.
        if (files != null) {
            hasPendingDownloads = true;
            for (File file : files) {
                if (!file.getName().endsWith(".zip")) {
                    hasPendingDownloads = false;
                }
            }
        }
        // Folder with "a.zip" and "intro.mp3" gives COMPLETED; a folder holding only "a.zip", an
        // empty folder or a missing folder gives IDEAL. The percentage is reset to 0 in every
        // case.
        if (mediaStorageDir.exists()) {
            if (hasPendingDownloads) {
                downloadableAudioEntity.setCurrentStatus(DownloadStatus.IDEAL);
                downloadableAudioEntity.setDownloadedPercentage(0);
            } else {
                downloadableAudioEntity.setCurrentStatus(DownloadStatus.COMPLETED);
                downloadableAudioEntity.setDownloadedPercentage(0);
            }
        } else {
            downloadableAudioEntity.setCurrentStatus(DownloadStatus.IDEAL);
            downloadableAudioEntity.setDownloadedPercentage(0);
        }
    }


    /**
     * Builds one Language per stored code, with its display name, in the iteration order of the
     * preference set.
     */
    public void getPreferenceLanguage() {
        Set<String> languageCodeSet = LanguagePreferences.getLanguageCodeSet(activity);


        alLanguageEntity = new ArrayList<Language>();
        for (String codeSet : languageCodeSet) {
            String languageName = LanguagePreferences.getLanguageName(codeSet, this);
            alLanguageEntity.add(new Language(codeSet, languageName));
        }
    }


    @Override
    public void onItemClick(DownloadStatus downloadStatus, int parentPosition, @NonNull AudioLanguageEntity audioLanguageEntity) {
        AudioEntity audioEntity = audioLanguageEntity.getAudioEntity();

        // A completed row launches the map directly; any other state goes to the language download
        // screen.
        if (downloadStatus == DownloadStatus.COMPLETED) {
            // The tour plays in the language whose folder holds the downloaded guide.
            String downloadedLanguage = null;
            // Files are checked again first so a stale status cannot launch a tour whose files are
            // gone; if several languages are complete the last one in the list is used, and if
            // none is, the map receives a null language.
            for (DownloadableAudioEntity entity : audioEntity.getDownloadableAudioEntities()) {
                checkForFileExist(audioEntity, entity);
                if (entity.getCurrentStatus() == DownloadStatus.COMPLETED) downloadedLanguage = entity.getLanguage();
            }
            moveToMap(audioEntity.getTourId(), downloadedLanguage);
        } else {
            // Stored in the field as well as used here; a row with no downloadable languages shows
            // the not-available dialog.
            downloadableAudioEntityList = audioEntity.getDownloadableAudioEntities();
            if (downloadableAudioEntityList != null && downloadableAudioEntityList.size() > 0) {
                // Downloads need a network, so offline taps only show a dialog.
                if (UDF.isOnline(activity)) {
                    downloadClick(parentPosition, audioEntity, audioLanguageEntity.getPositionAudio(),
                            audioLanguageEntity.getPositionLanguage(), audioEntity.getAudioFile());
                } else {
                    DialogUtil.getdialog(activity.getResources().getString(R.string.internet_not_available), activity);
                }
            } else {
                DialogUtil.getdialog(activity.getResources().getString(R.string.audio_file_not_avail), activity);
            }
        }
    }

    private void moveToMap(String tourId, String language) {
        Intent intent = new Intent(MyPurchaseActivity.this, OnlineMapActivity.class);
        intent.putExtra("launched.tour.id", tourId);
        intent.putExtra("launched.tour.language", language);
        startActivity(intent);
    }

    /**
     * Depends on alAudio already being built; the tour id matches case-insensitively and only the
     * first matching row is used, with language position 0.
     */
    private void handlePurchaseLaunchTourActivity(@NonNull Intent intent) {
        String tourId = intent.getStringExtra(EXTRA_PURCHASE_LAUNCH_TOUR_ID);
        if (!TextUtils.isEmpty(tourId)) {
            for (int i = 0; i < alAudio.size(); i++) {
                if (tourId.equalsIgnoreCase(alAudio.get(i).getTourId())) {
                    AudioLanguageEntity audioLanguageEntity = new AudioLanguageEntity();
                    audioLanguageEntity.setAudioEntity(alAudio.get(i));
                    audioLanguageEntity.setPositionAudio(i);
                    audioLanguageEntity.setPositionLanguage(0);
                    startActivity(preparePurchaseLaunchTourActivityIntent(i, audioLanguageEntity)
                            .putExtra("extra.move.to.home.screen", intent.getBooleanExtra("extra.move.to.home.screen", false)));
                    // Finishing removes this list from the back stack, so back from the launch
                    // screen does not return here.
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Tour id and date come from the row at parentPosition, while the language list comes from the
     * audioEntity argument; callers pass the same row for both.
     */
    public void downloadClick(int parentPosition, AudioEntity audioEntity, int positionAudio, int positionLanguage, String audioName) {
        tourId = alAudio.get(parentPosition).getTourId();
        tourDate = alAudio.get(parentPosition).getTourDate();
        // This local list shadows the field of the same name.
        List<DownloadableAudioEntity> downloadableAudioEntityList = audioEntity.getDownloadableAudioEntities();
        Intent intent = new Intent(MyPurchaseActivity.this, AudioLanguageActivity.class);
        intent.putExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY, (Serializable) downloadableAudioEntityList);
        intent.putExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY, alLanguageEntity);
        intent.putExtra(ConstantUtil.INTENT.POSITION_AUDIO, positionAudio);
        intent.putExtra(ConstantUtil.INTENT.AUDIO_FILE, audioName);
        intent.putExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID, tourId);
        intent.putExtra(ConstantUtil.INTENT.TOUR_DATE, tourDate);
        startActivity(intent);
    }

    @Override
    public void onItemClickLaunchTour(int parentPosition, @NonNull AudioLanguageEntity audioLanguageEntity) {

        startActivity(preparePurchaseLaunchTourActivityIntent(parentPosition, audioLanguageEntity));

    }

    /**
     * parentPosition must be a valid index into alAudio, since the tour id, title, image and date
     * are read from that row.
     */
    @NonNull
    private Intent preparePurchaseLaunchTourActivityIntent(int parentPosition, @NonNull AudioLanguageEntity audioLanguageEntity) {
        AudioEntity audioEntity = audioLanguageEntity.getAudioEntity();
        List<DownloadableAudioEntity> entityList = audioEntity.getDownloadableAudioEntities();
        Intent intent = new Intent(MyPurchaseActivity.this, PurchaseLaunchTourActivity.class);
        intent.putExtra(ConstantUtil.INTENT.DOWNLOAD_ENTITY, (Serializable) entityList);
        intent.putExtra(ConstantUtil.INTENT.LANGUAGE_ENTITY, alLanguageEntity);
        intent.putExtra(ConstantUtil.INTENT.POSITION_AUDIO, audioLanguageEntity.getPositionAudio());
        intent.putExtra(ConstantUtil.INTENT.AUDIO_FILE, audioEntity.getAudioFile());
        intent.putExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TOURID, alAudio.get(parentPosition).getTourId());
        intent.putExtra(ConstantUtil.INTENT.AUDIO_ENTITY_TITLE, alAudio.get(parentPosition).getTitle());
        intent.putExtra(ConstantUtil.INTENT.AUDIO_ENTITY_IMAGE, alAudio.get(parentPosition).getImage());
        intent.putExtra(ConstantUtil.INTENT.TOUR_DATE, alAudio.get(parentPosition).getTourDate());
        return intent;
    }

    /**
     * Sticky delivery means the last posted progress arrives as soon as onStart registers, so a
     * download that moved on while the screen was stopped is shown at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadProgress(@NonNull DownloadData downloadData) {
        AudioEntity audioEntity;
        for (int i = 0; i < alAudio.size(); i++) {
            audioEntity = alAudio.get(i);
            // Every row of the matching tour gets the same status and percentage for all its
            // languages.
            if (audioEntity.getTourId().equalsIgnoreCase(downloadData.getTourId())) {
                List<DownloadableAudioEntity> downloadableAudioEntities = audioEntity.getDownloadableAudioEntities();
                for (DownloadableAudioEntity entity : downloadableAudioEntities) {
                    entity.setCurrentStatus(downloadData.getStatus());
                    entity.setDownloadedPercentage(downloadData.getValues());
                    // A value of 100 forces COMPLETED whatever status the event carried.
                    if (downloadData.getValues() == 100) {
                        entity.setCurrentStatus(DownloadStatus.COMPLETED);
                    }

                }
                // Runs only when a row matched, and a matched row implies alAudio was non-empty,
                // so mappingData has created the adapter.
                myParchesAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing before registering lets the sticky progress event, delivered on registration,
        // override the disk-based state.
        refreshList();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the register in onStart; EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        Intent pushIntent;
        switch (view.getId()) {
            // Both the link above the list and the button in the empty layout open the add-ticket
            // screen for a result.
            case R.id.tvAddTicketRef:
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.ADDTICKETACTION);
                pushIntent = new Intent(activity, AddTicketActivity.class);
                startActivityForResult(pushIntent, ADD_TICKET_REQUEST_CODE);
                break;
            case R.id.btnAddTicket:
                Analytics.eventTracking(activity, GoogleAnalyticsTags.Action.ADDTICKETACTION);
                pushIntent = new Intent(activity, AddTicketActivity.class);
                startActivityForResult(pushIntent, ADD_TICKET_REQUEST_CODE);
                break;
            case R.id.ivMenu:
                // The toolbar menu icon acts as back, which also plays the slide-out animation.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the user id before rebuilding, so a user set on the add-ticket
        // screen is used.
        if (resultCode == RESULT_OK) {
            userId = CommonParamsUtil.getUserId(activity);
            mappingData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the transition applies to the finishing activity.
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }

    /**
     * For each row and language, the disk check runs first; only languages not complete on disk
     * then take DownloadHelper's status, with 100 forcing COMPLETED.
     */
    private void refreshList() {
        AudioEntity audioEntity;
        DownloadData downloadData;
        for (int i = 0; i < alAudio.size(); i++) {
            audioEntity = alAudio.get(i);
            List<DownloadableAudioEntity> downloadableAudioEntities = audioEntity.getDownloadableAudioEntities();
            for (int j = 0; j < downloadableAudioEntities.size(); j++) {
                DownloadableAudioEntity entity = downloadableAudioEntities.get(j);
                checkForFileExist(audioEntity, entity);
                if (entity.getCurrentStatus() != DownloadStatus.COMPLETED) {
                    downloadData = DownloadHelper.getDownloadStatus(audioEntity.getTourId(), j);
                    if (downloadData != null) {
                        entity.setCurrentStatus(downloadData.getStatus());
                        entity.setDownloadedPercentage(downloadData.getValues());
                        if (downloadData.getValues() == 100) {
                            entity.setCurrentStatus(DownloadStatus.COMPLETED);
                        }
                    }
                }

            }
            // Called for every row, which relies on the adapter existing; with an empty list the
            // loop does not run.
            myParchesAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onTicketView(@NonNull String url) {
        ticketUrl = url;
        checkForStoragePermission();
    }

    /**
     * With both permissions granted the ticket is downloaded; otherwise permission is requested,
     * after a rationale dialog when the system says one should be shown.
     */
    private void checkForStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                ) {
            if (!TextUtils.isEmpty(ticketUrl)) {
                // The saved file is named after the text following "ticketref=", so a URL ending
                // "ticketref=AB12" saves as "AB12"; a URL without that marker makes index 1 throw.
                new PdfDownloaderTask(this, ticketUrl, ticketUrl.split("ticketref=")[1]) {
                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        if (file.exists()) {
                            File pdfFile = new File(file.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                            // NO_HISTORY keeps the external viewer out of the back stack once the
                            // user leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // If no installed app can view PDFs, the in-app viewer opens the file
                            // by path instead.
                            if (resolveInfos.size() > 0) {
                                startActivity(intent);
                            } else {
                                activity.startActivity(new Intent(activity, PdfViewerActivity.class).
                                        putExtra("extra.pdf.file.path", file.getAbsolutePath()));
                            }
                        } else {
                            // A missing file shows the internet message only when offline; other
                            // failures show nothing.
                            if (!UDF.isOnline(activity))
                                Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The request only starts after the user taps the rationale dialog.
                        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE_GROUP, EXTERNAL_STORAGE);

                    }
                };
                UDF.showAlertDialog(activity.getResources().getString(R.string.EXTERNAL_STORAGE_WARNING), listener, activity);

            } else {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE_GROUP, EXTERNAL_STORAGE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE) {
            // On grant the download is retried with the stored ticketUrl; a denial does nothing.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                checkForStoragePermission();
            }
        }
    }
}
