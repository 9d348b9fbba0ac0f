/*
 * Splash screen that prepares local data, refreshes it from the server and then opens the next
 * screen. After a 500 ms delay it builds the database helpers, copies bundled data until the first
 * pass has finished, counts app opens and, when online, starts a chain of callbacks: app-upgrade
 * info, then the home guide, then app config. The config decides which datasets to download again;
 * after that comes a daily attraction refresh. Progress flags and per-language version and date
 * fields are shared across the chain. Every path ends in closeDialogAnnMoveNext, which picks the
 * main or sign-in screen.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.database.AllRoutesDB;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.DatabaseHelper;
import com.taltelin.hohoapp.database.HomeGuideDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.WalkingRoutesDB;
import com.taltelin.hohoapp.helper.DownloadImageHelper;
import com.taltelin.hohoapp.model.AllAttractionEntity;
import com.taltelin.hohoapp.model.AllRouteEntity;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WalkingRouteEntity;
import com.taltelin.hohoapp.model.appapgrade.App;
import com.taltelin.hohoapp.model.appapgrade.AppUpgradeResponseEntity;
import com.taltelin.hohoapp.model.appapgrade.Upgrade;
import com.taltelin.hohoapp.model.appconfigdata.AppConfigResponseEntity;
import com.taltelin.hohoapp.model.appconfigdata.Data;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;
import com.taltelin.hohoapp.parser.AllAttractionsParser;
import com.taltelin.hohoapp.parser.AllAudioParser;
import com.taltelin.hohoapp.parser.AllRoutesParser;
import com.taltelin.hohoapp.parser.AppConfigDataParser;
import com.taltelin.hohoapp.parser.AppUpgradeParser;
import com.taltelin.hohoapp.parser.HomeGuideParser;
import com.taltelin.hohoapp.parser.NotificationListParser;
import com.taltelin.hohoapp.parser.ProductParser;
import com.taltelin.hohoapp.parser.StopsParser;
import com.taltelin.hohoapp.parser.TourAttractionParser;
import com.taltelin.hohoapp.parser.WalkingRoutesParser;
import com.taltelin.hohoapp.preferences.AllAttractionPrefrences;
import com.taltelin.hohoapp.preferences.DirectionPreferences;
import com.taltelin.hohoapp.preferences.LanguagePreferences;
import com.taltelin.hohoapp.preferences.TourAttractionPrefrences;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DatabaseUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work runs in callbacks and AsyncTasks that read and write these fields, so a step's inputs
 * are often set by an earlier step in the chain, not passed in.
 */
public class SplashScreenActivity extends AppCompatActivity {

	/**
	 * dbName starts as "hoho.sqlite" but onCreate replaces it before any database helper is built.
	 * The config-related strings hold the version last saved in preferences for each config type.
	 */
	String versionName, androidId, dbName = "hoho.sqlite", currency, language, zipPassword, radious, debugMode, passwordPolicy, timeInterVal;
	Activity activity;

	RelativeLayout container;
	LinearLayout llLoder;
	TourAttractionsDB tourAttractionsDatabase;
	AttractionDB attractionDB;
	StopsOperationsDB stopsOperations;
	PurchasedDB purchasedDB;
	TourAttractionsDB tourAttractions;
	AllRoutesDB allRoutesDB;
	WalkingRoutesDB walkingRoutesDBDb;
	AllAudioDB allAudioDBDb;
	HomeGuideDB homeGuideDB;
	/**
	 * All the database helpers below open the same database, named by dbName; they are built in
	 * initialization and are null until then.
	 */
	DatabaseHelper database;
	ArrayList<PurchasedEntity> alPurchased = new ArrayList<PurchasedEntity>();
	//---------------------------- UPGRADE PREFERENCE KEYS-----------------------------------

	String PREFTOURATTRACTIONLASTUPGRADE = "prefTourAttractionLastUpgrade";
	/**
	 * Each LASTUPGRADE key stores the date sent as the "date" parameter on the next download of
	 * that dataset. Every key is suffixed with the current language, so each language keeps its
	 * own dates.
	 */
	String PREFHOMEGUIDELASTUPGRADE = "prefHomeGuideLastUpgrade";

	String PREFALLSTOPLASTUPGRADE = "prefAllStopLastUpgrade";
	String PREFALLATTRACTIONLASTUPGRADE = "prefAllAttractionLastUpgrade";
	String PREFALLAUDIOLASTUPGRADE = "prefAllAudioLastUpgrade";
	String PREFALLROUTESLASTUPGRADE = "prefAllRoutesLastUpgrade";
	String PREFALLWALKINGLASTUPGRADE = "prefAllWalkingLastUpgrade";

	/**
	 * Each VERSION key holds the config version last applied for a dataset in one language. For
	 * language "en", for example, the key becomes "prefAllAudioVersionen". A dataset is fetched
	 * again when this differs from the version the server sends.
	 */
	String PREFTOURATTRACTIONVERSION = "prefTourAttractionVersion";
	String PREFALLATTRACTIONVERSION = "prefAllAttractionVersion";
	String PREFALLSTOPVERSION = "preffAllStopVersion";
	String PREFALLAUDIOVERSION = "prefAllAudioVersion";
	String PREFALLROUTESVERSION = "prefAllRoutesVersion";
	String PREFALLWALKINGVERSION = "prefAllWalkingVersion";

	ArrayList<AllAttractionEntity> alAllAttraction = new ArrayList<AllAttractionEntity>();
	ArrayList<TourAttraction> alTourAttraction = new ArrayList<TourAttraction>();
	ArrayList<Data> alConfigData = new ArrayList<Data>();
	/**
	 * alConfigDataUpdate and alStr are filled in parallel: entry i of alStr names the dataset
	 * ("allstop", "allroutes" and so on) whose config entry is at index i of alConfigDataUpdate.
	 * UpgradeData relies on this pairing.
	 */
	ArrayList<Data> alConfigDataUpdate = new ArrayList<Data>();
	ArrayList<String> alStr = new ArrayList<String>();

	/**
	 * These hold, per dataset, the locally stored version and the date sent to the server;
	 * configDataSetting fills them and the upgrade methods read them.
	 */
	String upgradeTourAttraction, upgradeTourAttractionDate, upgradeAllAttraction,
			upgradeAllAttractionDate, upgradeAllAudio, upgradeAllAudioDate,
			upgradeAllStop, upgradeAllStopDate, upgradeAllRoutes, upgradeAllRoutesDate,
			upgradeWalking, upgradeWalkingDate, upgradeRoute, upgradeRouteDate;

	/**
	 * A progress flag is true while its dataset is queued or downloading. closeDialogAnnMoveNext
	 * only leaves the splash once every flag and isDialogVisible are false.
	 */
	boolean progressInfo = false, progressSoft = false, progressForce = false,
			progressTourAttraction = false, progressAllAttraction = false,
			progressAllAudio = false, progressAllStop = false,
			progressAllRoutes = false, progressAllWalking = false;
	/**
	 * isDialogVisible is true while queued dataset upgrades are pending. fromDaily marks that the
	 * tour-attraction task was started by the daily refresh, so its completion should end the
	 * splash.
	 */
	boolean waitNotify = false, isDialogVisible = false, upgradeDialogVisible = false, fromDaily = false;

	TourAttraction tourAttraction;
	PurchasedEntity purchasedEntity;

	BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();

	ImageView ivLoadingIcon;
	/**
	 * loginStatus keeps "WithRegistration" unless a purchase check changes it; that value is saved
	 * as the login status when the product check fails.
	 */
	String userId, loginStatus = "WithRegistration";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = SplashScreenActivity.this;
		// The locale has to be applied before setContentView so the layout is inflated with
		// strings in the chosen language.
		language = CommonParamsUtil.getLanguage(activity);
		setUpLanguage(language);
		setContentView(R.layout.activity_splash_screen);
		llLoder = (LinearLayout) findViewById(R.id.llLoder);
		ivLoadingIcon = (ImageView) findViewById(R.id.loading_icon);
		ivLoadingIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
		container = (RelativeLayout) findViewById(R.id.container);
		versionName = CommonParamsUtil.getVersion(activity);
		androidId = CommonParamsUtil.getAndroidId(activity);

		// These two preferences are reset on every launch, so the scroll position and the
		// add-attractions flag never carry over from an earlier session.
		ApplicationPreferences.setIntValue(ConstantUtil.Prefrences.SCROLLTOPOSITIONM, 0, activity);
		ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.ADDTOURATTRACTIONS, false, activity);

		currency = CommonParamsUtil.getCurrency(activity);
		// The database name comes from CommonParamsUtil and replaces the default before
		// DatabaseHelper and every table helper are created with it.
		dbName = CommonParamsUtil.getDatabaseName(activity);
//      ------------------CREATING DATABASE TABLE ---------------------------------
		database = new DatabaseHelper(activity, dbName);
		// The Handler is created on the main thread, so the block runs there 500 ms later, after
		// the splash layout and its animation are already set up.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
//          ------------------INITIALIZEING CLASS VARIABLE-----------------------------
				initialization();
//			-------------------COPY BUNDLED DATA AND IMAGES UNTIL AN UPDATE HAS COMPLETED----------
				if (!ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.ISUPDATED, activity)) {
					// ISUPDATED is set by closeDialogAnnMoveNext, so once a launch has reached it,
					// later launches skip copying the bundled database and images.
					DatabaseUtil.copyAssets(activity);
					DatabaseUtil.copyImages(activity);
				}
				// initialization must have run first because the upgrade path reads the table
				// helpers it creates.
				setUpRating();
				setUpUpgrade();
				// The notification list is requested only while no "pushId" value is stored.
				if (TextUtils.isEmpty(ApplicationPreferences.getValue("pushId", activity))) {
					NotificationListParser.getNotificationList(activity, null);
				}
			}
		}, 500);

	}

	/**
	 * Both the base context and the application context get the new configuration, so resources
	 * looked up through either one resolve in the chosen language. Locale.setDefault also affects
	 * locale-sensitive formatting for the whole process.
	 */
	private void setUpLanguage(@NonNull String language) {
		Locale myLocale = new Locale(language);
		Locale.setDefault(myLocale);
		Configuration configuration = new Configuration();
		configuration.locale = myLocale;
		activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
		activity.getApplicationContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Screen tracking runs on each resume, not only on first creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.SPLASHSCREEN, "", "");
	}


	/**
	 * Syncs the home guide rows and then always continues to dataConfigParsing, whether the
	 * request is skipped, returns nothing or succeeds.
	 */
	private void setHomeGuide() {
		String oldUpgradeHomeGuide = null;
		try {
			oldUpgradeHomeGuide = homeGuideDB.getLastUpdatedDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing table date, or a failed read, falls back to a fixed early date, so the server
		// returns the full guide list.
		if (oldUpgradeHomeGuide == null) {
			oldUpgradeHomeGuide = "2015-01-01";
		}
		String upgradeHomeGuideDate = ApplicationPreferences.getValue(PREFHOMEGUIDELASTUPGRADE + language, oldUpgradeHomeGuide, activity);
		// today is only the day of the month, from 1 to 31, as text.
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
		if (upgradeHomeGuideDate != null && upgradeHomeGuideDate.equals(today)) {
			dataConfigParsing();
		} else {
			// The server answers asynchronously; the guide rows are applied and the next step
			// starts in this callback.
			HomeGuideParser.getHomeGuide(upgradeHomeGuideDate, activity, new HomeGuideParser.getHomeGuideResponse() {
				@Override
				public void HomeGuideResponse(HomeGuideResponseEntity homeGuideEntity) {
					if (homeGuideEntity != null) {
						if (homeGuideEntity.getGuidelist() != null && homeGuideEntity.getGuidelist().size() > 0) {
							ArrayList<Guidelist> alGuide = homeGuideEntity.getGuidelist();
							if (alGuide.size() > 0) {
								for (int j = 0; j < homeGuideEntity.getGuidelist().size(); j++) {
									// Each row has its own try block, so one bad row is skipped
									// without stopping the rest of the list.
									try {
										// Status "A" inserts a row, "U" updates the row keyed by
										// screen code, and "D" or an empty status deletes it; any
										// other status leaves the table unchanged.
										if (homeGuideEntity.getGuidelist().get(j).getStatus().equalsIgnoreCase("A")) {
											homeGuideDB.insert(alGuide.get(j).getScreencode(), alGuide.get(j).getSortorder(), alGuide.get(j).getImageurl(), alGuide.get(j).getTitle(), homeGuideEntity.getLastupdateddate());

										}
										//Update the record
										else if (homeGuideEntity.getGuidelist().get(j).getStatus().equalsIgnoreCase("U")) {
											homeGuideDB.updateData(alGuide.get(j).getScreencode(), alGuide.get(j).getSortorder(), alGuide.get(j).getImageurl(), alGuide.get(j).getTitle(), homeGuideEntity.getLastupdateddate());

										}
//								     Delete the records
										else if (homeGuideEntity.getGuidelist().get(j).getStatus().equalsIgnoreCase("D") || homeGuideEntity.getGuidelist().get(j).getStatus().equalsIgnoreCase("")) {
											homeGuideDB.deleteData(alGuide.get(j).getScreencode(), alGuide.get(j).getImageurl(), alGuide.get(j).getTitle());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Images are requested for the whole received list, deleted rows
								// included, tagged with the response's last-updated date.
								DownloadImageHelper.alHomeGuideDownload(alGuide, homeGuideEntity.getLastupdateddate());
							}
						}
						dataConfigParsing();
					} else {
						dataConfigParsing();
					}
				}
			});
			// This write happens as soon as the request is started, before the callback has run.
			ApplicationPreferences.setValue(ConstantUtil.Prefrences.UPGRADEHOMEGUIDEDAILY, today, activity);
		}
	}

	/**
	 * Reads the last attraction dates from the tables, falling back to preferences and then to a
	 * fixed early date, and then starts the network chain or moves straight on when offline.
	 */
	public void setUpUpgrade() {
		String oldUpgradeAllAttraction = null, oldUpgradeTourAttraction = null;

		try {
			oldUpgradeAllAttraction = attractionDB.getLastUpdatedDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oldUpgradeAllAttraction == null) {
			oldUpgradeAllAttraction = "2015-01-01";
		}
		// The preference wins when set; the table date is only the default for a missing
		// preference.
		upgradeAllAttractionDate = ApplicationPreferences.getValue(PREFALLATTRACTIONLASTUPGRADE + language, oldUpgradeAllAttraction, activity);
		try {
			oldUpgradeTourAttraction = tourAttractionsDatabase.getLastUpdatedDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oldUpgradeTourAttraction == null) {
			oldUpgradeTourAttraction = "2015-01-01";
		}
		upgradeTourAttractionDate = ApplicationPreferences.getValue(PREFTOURATTRACTIONLASTUPGRADE + language, oldUpgradeTourAttraction, activity);
		//----------------------- UPGRADING THE DATA BY WEB SERVICE CALL--------------------------------------
		if (UDF.isOnline(activity)) {
			// Offline launches skip every download and go straight to choosing the next screen.
			appUpgradeParsing();
		} else {
			closeDialogAnnMoveNext();
		}
	}

	/**
	 * Fetches app config, queues the datasets that need downloading, and then either runs those
	 * upgrades or goes on to the daily refresh.
	 */
	private void dataConfigParsing() {
		showProgress();
		AppConfigDataParser.getAppConfigData(activity, new AppConfigDataParser.getAppConfigDataResponse() {
			@Override
			public void appAppConfigDataResponse(AppConfigResponseEntity appConfigResponse) {
				if (appConfigResponse != null) {
					if (appConfigResponse.getData() != null && appConfigResponse.getData().size() > 0) {
						configDataSetting(appConfigResponse.getData());
					}
					// upgradeDialogVisible is never set true in this class, so any queued dataset
					// starts UpgradeData here.
					if (!upgradeDialogVisible && alConfigDataUpdate.size() > 0) {
						showUpgradeDataDialog(activity, alConfigDataUpdate, alStr);
					}
				} else {
					// A null config response skips the dataset upgrades and the daily refresh.
					closeDialogAnnMoveNext();
					return;
				}
				// isDialogVisible stays true when something was queued; UpgradeData then calls
				// upgradeDaily from its onPostExecute instead, so the daily step runs once.
				if (!isDialogVisible) {
					upgradeDaily();
				}

			}
		});
	}

	/**
	 * Keeps the upgrade record for this exact app version on Android and then continues to the
	 * home guide.
	 */
	private void appUpgradeParsing() {
		AppUpgradeParser.getAppApgrade(activity, new AppUpgradeParser.getAppUpgradeResponse() {
			@Override
			public void appUpgradeResponse(AppUpgradeResponseEntity appUpgradeResponse) {
				if (appUpgradeResponse != null) {
					for (int i = 0; i < appUpgradeResponse.getApp().size(); i++) {
						App app = appUpgradeResponse.getApp().get(i);
						// Entries match only when the device type is "android" (case-insensitive)
						// and the app version equals the installed version string exactly.
						if (app.getDevicetype().toLowerCase().equalsIgnoreCase("android")
								&& app.getAppversion().equalsIgnoreCase(CommonParamsUtil.getVersion(activity))) {
							if (app != null && app.getUpgrade() != null && app.getUpgrade().size() > 0) {
								Upgrade upgrade = app.getUpgrade().get(0);
								// Only the first upgrade entry of a matching app is stored, as
								// JSON under "app_upgrade"; a later matching entry would overwrite
								// it.
								ApplicationPreferences.setValue("app_upgrade", new Gson().toJson(upgrade), activity);
							}
						}
					}
					// A null upgrade response ends the chain at closeDialogAnnMoveNext, skipping
					// the home guide and the config.
					setHomeGuide();
				} else {
					closeDialogAnnMoveNext();
				}
			}
		});
	}

	/**
	 * Walks the config list once. For simple settings it stores message and version when the
	 * stored version differs. For datasets it queues an update when the version differs or the
	 * table is empty. Version checks are case-insensitive string equality, not ordering: a stored
	 * "1.0" against a server "1.1" queues a download, and so would "1.1" against "1.0". The stored
	 * default is "0.0" for settings and "1.0" for datasets, so a first run queues a dataset whose
	 * server version is anything but "1.0".
	 */
	public void configDataSetting(ArrayList<Data> alData) {
//	Comparing the version and saving the value into the respected variables
		this.alConfigData = alData;
		if (alConfigData.size() > 0) {

			for (int i = 0; i < alConfigData.size(); i++) {
				if (alConfigData.get(i).getType().equalsIgnoreCase("debugmode")) {
					// The setting-type blocks do not touch the queue or progress flags; they only
					// refresh the stored message and version.
					debugMode = ApplicationPreferences.getValue(ConstantUtil.Prefrences.DEBUGMODE, "0.0", activity);
					if (!debugMode.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.DEBUGDATA, alConfigData.get(i).getMessage(), activity);
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.DEBUGMODE, alConfigData.get(i).getVersion(), activity);
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("radious")) {
					radious = ApplicationPreferences.getValue(ConstantUtil.Prefrences.RADIOUS, "0.0", activity);
					if (!radious.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.RADIOUSDATA, alConfigData.get(i).getMessage(), activity);
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.RADIOUS, alConfigData.get(i).getVersion(), activity);
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("zippassword")) {
					zipPassword = ApplicationPreferences.getValue(ConstantUtil.Prefrences.ZIPPASSWORD, "0.0", activity);
					if (!zipPassword.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						// The zip password and time-interval messages are trimmed before storing;
						// the other messages are stored as received.
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.ZIPPASSWORDDATA, alConfigData.get(i).getMessage().trim(), activity);
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.ZIPPASSWORD, alConfigData.get(i).getVersion(), activity);
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("timeinterval")) {
					timeInterVal = ApplicationPreferences.getValue(ConstantUtil.Prefrences.TIMEINTERVAL, "0.0", activity);
					if (!timeInterVal.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.TIMEINTERVALDATA, alConfigData.get(i).getMessage().trim(), activity);
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.TIMEINTERVAL, alConfigData.get(i).getVersion(), activity);
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("passwordpolicy")) {
					passwordPolicy = ApplicationPreferences.getValue(ConstantUtil.Prefrences.PASSWORDPOLICY, "0.0", activity);
					if (!passwordPolicy.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.PASSWORDPOLICYDATA, alConfigData.get(i).getMessage(), activity);
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.PASSWORDPOLICY, alConfigData.get(i).getVersion(), activity);
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("tourattraction")) {

					// The dataset version is read per language, so switching language can queue a
					// download even when another language is current.
					upgradeTourAttraction = ApplicationPreferences.getValue(PREFTOURATTRACTIONVERSION + language, "1.0", activity);

					String oldAttractionUpdateDate = null;
					try {
						oldAttractionUpdateDate = tourAttractionsDatabase.getLastUpdatedDate();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (oldAttractionUpdateDate == null) {
						oldAttractionUpdateDate = "2015-01-01";
					}

					upgradeTourAttractionDate = ApplicationPreferences.getValue(PREFTOURATTRACTIONLASTUPGRADE + language, oldAttractionUpdateDate, activity);
					// An up-to-date version still queues the download when the table has no rows,
					// so an empty table is filled on the next launch with config data.
					if (!upgradeTourAttraction.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("tourattraction");
						progressTourAttraction = true;
						isDialogVisible = true;
					} else if (tourAttractionsDatabase.getCount() <= 0) {
						// Both branches do the same thing; only the reason for queuing differs.
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("tourattraction");
						progressTourAttraction = true;
						isDialogVisible = true;
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("allattraction")) {
					upgradeAllAttraction = ApplicationPreferences.getValue(PREFALLATTRACTIONVERSION + language, "1.0", activity);
					String oldAttractionUpdateDate = attractionDB.getLastUpdatedDate();
					if (oldAttractionUpdateDate == null) {
						oldAttractionUpdateDate = "2015-01-01";
					}
					upgradeAllAttractionDate = ApplicationPreferences.getValue(PREFALLATTRACTIONLASTUPGRADE + language, oldAttractionUpdateDate, activity);
					if (!upgradeAllAttraction.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allattraction");
						progressAllAttraction = true;
						isDialogVisible = true;
					} else if (attractionDB.getCount() <= 0) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allattraction");
						progressAllAttraction = true;
						isDialogVisible = true;
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("allstop")) {
					upgradeAllStop = ApplicationPreferences.getValue(PREFALLSTOPVERSION + language, "1.0", activity);
					String oldStopUpdate = stopsOperations.getLastUpdatedDate();
					if (oldStopUpdate == null) {
						oldStopUpdate = "2015-01-01";
					}
					upgradeAllStopDate = ApplicationPreferences.getValue(PREFALLSTOPLASTUPGRADE + language, oldStopUpdate, activity);
					if (!upgradeAllStop.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allstop");
						isDialogVisible = true;
						progressAllStop = true;
					} else if (stopsOperations.getCount() <= 0) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allstop");
						isDialogVisible = true;
						progressAllStop = true;
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("allaudios")) {
					upgradeAllAudio = ApplicationPreferences.getValue(PREFALLAUDIOVERSION + language, "1.0", activity);
					String oldStopUpdate = allAudioDBDb.getLastUpdatedDate();
					if (oldStopUpdate == null) {
						oldStopUpdate = "2015-01-01";
					}
					upgradeAllAudioDate = ApplicationPreferences.getValue(PREFALLAUDIOLASTUPGRADE + language, oldStopUpdate, activity);
					if (!upgradeAllAudio.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allaudios");
						isDialogVisible = true;
						progressAllAudio = true;
					} else if (allAudioDBDb.getCount() <= 0) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allaudios");
						isDialogVisible = true;
						progressAllAudio = true;
					}
				}
				if (alConfigData.get(i).getType().equalsIgnoreCase("allroutes")) {
					upgradeAllRoutes = ApplicationPreferences.getValue(PREFALLROUTESVERSION + language, "1.0", activity);
					// Routes and walking routes take their date only from preferences, with no
					// table fallback, unlike the other datasets.
					upgradeAllRoutesDate = ApplicationPreferences.getValue(PREFALLROUTESLASTUPGRADE + language, "2015-01-01", activity);
					if (!upgradeAllRoutes.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allroutes");
						isDialogVisible = true;
						progressAllRoutes = true;
					} else if (allRoutesDB.getCount() <= 0) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("allroutes");
						isDialogVisible = true;
						progressAllRoutes = true;
					}
				}

				if (alConfigData.get(i).getType().equalsIgnoreCase("walkingroutes")) {
					upgradeWalking = ApplicationPreferences.getValue(PREFALLWALKINGVERSION + language, "1.0", activity);
					upgradeWalkingDate = ApplicationPreferences.getValue(PREFALLWALKINGLASTUPGRADE + language, "2015-01-01", activity);
					if (!upgradeWalking.equalsIgnoreCase(alConfigData.get(i).getVersion())) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("walkingroutes");
						isDialogVisible = true;
						progressAllWalking = true;
					} else if (walkingRoutesDBDb.getCount() <= 0) {
						alConfigDataUpdate.add(alConfigData.get(i));
						alStr.add("walkingroutes");
						isDialogVisible = true;
						progressAllWalking = true;
					}
				}
				// Audio-language entries are stored one by one in LanguagePreferences; an entry
				// with a null language list would throw here.
				if (alConfigData.get(i).getType().equalsIgnoreCase(ConstantUtil.CONSTANT.AUDIOLANGUAGE)) {
					ArrayList<Language> alLanguage = new ArrayList<>();
					alLanguage = alConfigData.get(i).getLanguage();
					for (int j = 0; j < alLanguage.size(); j++) {
						LanguagePreferences.setLanguageEntity(alLanguage.get(j), activity);
					}
				}
			}
		}
	}

	/**
	 * Clears upgradeDialogVisible and either runs the queued dataset upgrades or moves on when
	 * nothing is queued.
	 */
	public void checkForAPIUpdate() {
		upgradeDialogVisible = false;
		if (alConfigDataUpdate.size() > 0) {
			showUpgradeDataDialog(activity, alConfigDataUpdate, alStr);
		} else {
			closeDialogAnnMoveNext();
		}
	}

	/**
	 * The activity parameter is not used; the task reads the activity field instead.
	 */
	public void showUpgradeDataDialog(Activity activity, ArrayList<Data> alData, ArrayList<String> alStr) {
		new UpgradeData(alStr).execute(alData);
	}

	/**
	 * Runs each queued dataset upgrade one after another on a background thread, then starts the
	 * daily refresh. The upgrade methods it calls clear their progress flags when done, which
	 * closeDialogAnnMoveNext depends on.
	 */
	public class UpgradeData extends AsyncTask<ArrayList<Data>, Void, Void> {
		ArrayList<Data> alConfigUpdateData = new ArrayList<Data>();
		ArrayList<String> alStrData = new ArrayList<String>();

		public UpgradeData(ArrayList<String> alStr) {
			this.alStrData = alStr;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(ArrayList<Data>... params) {
			// Only the first argument is used; alStrData is expected to have at least as many
			// entries, matched by index.
			alConfigUpdateData = params[0];
			if (alConfigUpdateData.size() > 0) {
				for (int i = 0; i < alConfigUpdateData.size(); i++) {
					// For both attraction types the server's config entry is saved as JSON first,
					// because the image-download check later compares its version with the local
					// one.
					if (alStrData.get(i).equalsIgnoreCase("tourattraction")) {
						String strData = new Gson().toJson(alConfigUpdateData.get(i));
						TourAttractionPrefrences.setTourAtractionString(ConstantUtil.Prefrences.PREFTOURATTRACTION, strData, activity);
						// This starts another AsyncTask and returns at once, so the tour
						// attraction fetch is not finished when this loop moves on.
						upgradeTourAttractionAPI();
					} else if (alStrData.get(i).equalsIgnoreCase("allattraction")) {
						String strData = new Gson().toJson(alConfigUpdateData.get(i));
						AllAttractionPrefrences.setAllAtractionString(ConstantUtil.Prefrences.PREFALLATTRACTION, strData, activity);
						upgradeAllAttractionAPI();
					} else if (alStrData.get(i).equalsIgnoreCase("allstop")) {
						upgradeAllStopAPI(alConfigUpdateData.get(i));
					} else if (alStrData.get(i).equalsIgnoreCase("allaudios")) {
						upgradeAllAudioAPI(alConfigUpdateData.get(i));
					} else if (alStrData.get(i).equalsIgnoreCase("allroutes")) {
						upgradeAllRoutesAPI(alConfigUpdateData.get(i));
					} else if (alStrData.get(i).equalsIgnoreCase("walkingroutes")) {
						upgradeAllWalkingAPI(alConfigUpdateData.get(i));
					} else {
						// A name that matches no dataset only marks the data as updated.
						ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.ISUPDATED, true, activity);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isDialogVisible = false;
			// Starts the daily refresh whether or not each upgrade succeeded.
			upgradeDaily();
		}
	}

	/**
	 * Builds every table helper on the same database, then clears the stored direction preferences
	 * for this launch.
	 */
	public void initialization() {
		tourAttraction = new TourAttraction();
		tourAttractionsDatabase = new TourAttractionsDB(activity, dbName);
		attractionDB = new AttractionDB(activity, dbName);
		stopsOperations = new StopsOperationsDB(activity, dbName);
		purchasedDB = new PurchasedDB(activity, dbName);
		// tourAttractions is a second helper on the same table as tourAttractionsDatabase.
		tourAttractions = new TourAttractionsDB(activity, dbName);
		allRoutesDB = new AllRoutesDB(activity, dbName);
		walkingRoutesDBDb = new WalkingRoutesDB(activity, dbName);
		allAudioDBDb = new AllAudioDB(activity, dbName);
		homeGuideDB = new HomeGuideDB(activity, dbName);
		DirectionPreferences.clear(this);
	}

	/**
	 * Runs the daily attraction refresh at most once per day-of-month value; if it already ran on
	 * that day number it moves straight on. The day number is stored before the tasks finish, so
	 * an interrupted refresh is not retried on that day.
	 */
	public void upgradeDaily() {
		isDialogVisible = false;
		String upgradeDate = ApplicationPreferences.getValue(ConstantUtil.Prefrences.UPGRADETOURATTRACTIONDAILY, activity);
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
		// Comparing only the day of the month means the same day number in a later month also
		// counts as done.
		if (upgradeDate != null && upgradeDate.equals(today)) {
			closeDialogAnnMoveNext();
		} else {
			// fromDaily makes getTourAttractionTask's onPostExecute end the splash once the
			// refresh chain completes.
			fromDaily = true;
			new DailyAllAttraction().execute();
			ApplicationPreferences.setValue(ConstantUtil.Prefrences.UPGRADETOURATTRACTIONDAILY, today, activity);
		}
	}

	/**
	 * The flag is cleared right after execute returns, while the task may still be running.
	 */
	public void upgradeTourAttractionAPI() {
		new getTourAttractionTask().execute();
		progressTourAttraction = false;
	}

	/**
	 * Downloads tour attractions for the current language and date, then fetches images when the
	 * config version moved. When started from the daily refresh it also ends the splash.
	 */
	class getTourAttractionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			alTourAttraction = new ArrayList<TourAttraction>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				try {
					// Used when configDataSetting did not set the date, for example when the
					// config had no tour-attraction entry.
					if (upgradeTourAttractionDate == null) {
						upgradeTourAttractionDate = ApplicationPreferences.getValue(PREFTOURATTRACTIONLASTUPGRADE + language, "2015-01-01", activity);
					}
					// The parser receives the activity and the database name as well as the URL;
					// the query carries language, last date, device id and app version.
					alTourAttraction = TourAttractionParser.tourAttractionParser(URLs.tourAttractionUrl + "?language=" + language + "&date=" + upgradeTourAttractionDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				showInternetMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Images are fetched only when rows came back, the device is online and the saved
			// config version differs from the local one.
			if (alTourAttraction != null && alTourAttraction.size() > 0) {
				if (UDF.isOnline(activity)) {
					try {
						Data data = new Data();
						Gson gson = new Gson();
						String jsonText = TourAttractionPrefrences.getTourAtractionString(ConstantUtil.Prefrences.PREFTOURATTRACTION, null, activity);
						data = gson.fromJson(jsonText, Data.class);
						if (data != null) {
							// If upgradeTourAttraction was never set, this check throws, and the
							// exception is caught so no images are downloaded.
							if (!data.getVersion().equalsIgnoreCase(upgradeTourAttraction)) {
								DownloadImageHelper.tourAtractionDownload(alTourAttraction, data);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			// Only the daily path moves on; a run started by UpgradeData leaves navigation to the
			// daily chain.
			if (fromDaily) {
				hideProgress();
				fromDaily = false;
				isDialogVisible = false;
				closeDialogAnnMoveNext();
			}
		}
	}

	/**
	 * Daily refresh: downloads all attractions, then chains getTourAttractionTask, whose
	 * onPostExecute ends the splash because fromDaily is set.
	 */
	class DailyAllAttraction extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				try {
					// The date comes from preferences only, replacing any value set by
					// configDataSetting.
					upgradeAllAttractionDate = ApplicationPreferences.getValue(PREFALLATTRACTIONLASTUPGRADE + language, "2015-01-01", activity);
					AllAttractionsParser.allAttractionParsing(URLs.allAttractionUrl + "?language=" + language + "&date=" + upgradeAllAttractionDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				showInternetMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The tour attraction task runs even when this download failed.
			new getTourAttractionTask().execute();
		}
	}

	/**
	 * Ends the splash once no download is pending: marks the data as updated, then routes a known
	 * user through the purchase check and others to the main or sign-in screen.
	 */
	public void closeDialogAnnMoveNext() {
		ApplicationPreferences.setBooleanValue(ConstantUtil.Prefrences.ISUPDATED, true, activity);
		// The steps below run only when every progress flag and isDialogVisible are false;
		// otherwise this call leaves the splash screen open.
		if (progressInfo || progressSoft || progressForce || progressTourAttraction || progressAllAttraction || progressAllAudio || progressAllStop || progressAllRoutes || progressAllWalking || isDialogVisible) {
			while (!progressInfo && !progressSoft && !progressForce && !progressTourAttraction && !progressAllAttraction
					&& !progressAllAudio && !progressAllStop
					&& !progressAllWalking && !progressAllRoutes && !isDialogVisible) {
				try {
					waitNotify = true;
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!progressInfo && !progressSoft && !progressForce && !progressTourAttraction && !progressAllAttraction && !progressAllAudio && !progressAllStop && !progressAllRoutes && !progressAllWalking && !isDialogVisible) {
			if (waitNotify) {
				notifyAll();
			}
			hideProgress();
			// A non-null user id leads to the purchase check; without one the sign-in choice is
			// made from a stored preference.
			userId = CommonParamsUtil.getUserId(activity);
			if (userId != null) {
				if (UDF.isOnline(activity)) {
					// Online, parseProduct decides the login status and opens MainActivity when it
					// finishes.
					new parseProduct().execute();
				} else {
					// Offline, any stored purchase row gives "WithLogin"; none gives
					// "WithRegistration".
					alPurchased = purchasedDB.selectData();
					if (alPurchased.size() > 0) {
						loginStatus = "WithLogin";
					} else {
						loginStatus = "WithRegistration";
					}
					UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
					Intent intent = new Intent(activity, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// ISSIGNINALLDISPLAY true skips the sign-in screen for users without an id.
				if (ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.ISSIGNINALLDISPLAY, activity)) {
					Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(SplashScreenActivity.this, SignInAllActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Runs on UpgradeData's background thread and blocks until the parser returns. It then
	 * downloads images when the saved config version differs from the local one. When the download
	 * was queued only because the table was empty, the versions are equal and no images are
	 * fetched here.
	 */
	public void upgradeAllAttractionAPI() {
		alAllAttraction = new ArrayList<AllAttractionEntity>();
		try {
			alAllAttraction = AllAttractionsParser.allAttractionParsing(URLs.allAttractionUrl + "?language=" + language + "&date=" + upgradeAllAttractionDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);
		} catch (Exception e) {
			showInternetMessage();
			e.printStackTrace();
		}
		// Cleared before the image step, whether the fetch succeeded or not.
		progressAllAttraction = false;
		if (UDF.isOnline(activity)) {

			if (alAllAttraction != null && alAllAttraction.size() > 0) {
				try {
					Data data = new Data();
					Gson gson = new Gson();
					String jsonText = AllAttractionPrefrences.getAllAtractionString(ConstantUtil.Prefrences.PREFALLATTRACTION, null, activity);
					data = gson.fromJson(jsonText, Data.class);
					if (data != null) {
						if (!data.getVersion().equalsIgnoreCase(upgradeAllAttraction)) {
							DownloadImageHelper.allAtractionDownload(alAllAttraction, data);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches all audio for the language, then stores today's date and the new version. Both
	 * values are saved only when the parser returned normally, so a failed fetch is retried next
	 * launch with the old date.
	 */
	public void upgradeAllAudioAPI(Data data) {
		boolean fetched = false;
		try {
			try {
				AllAudioParser.allAudioParse(URLs.allAudioGuides + "?&language=" + language + "&date=" + upgradeAllAudioDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);
				fetched = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			showInternetMessage();
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. Values are not zero-padded: day 5 of month 3
		// gives year-3-5.
		String filteredDate = (String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf((c.get(Calendar.MONTH) + 1)) + "-" + String.valueOf(c.get(Calendar.DATE)));
		if (language != null && fetched) {
			ApplicationPreferences.setValue(PREFALLAUDIOLASTUPGRADE + language, filteredDate, activity);
			ApplicationPreferences.setValue(PREFALLAUDIOVERSION + language, data.getVersion(), activity);
		}
		progressAllAudio = false;
	}

	/**
	 * Downloads the route table and then each route's data file into the "hoho/route" folder. The
	 * date and version are saved only when the table has rows, even if some file downloads failed.
	 */
	public void upgradeAllRoutesAPI(Data data) {
		try {
			try {
				AllRoutesParser.allRoutesParse(URLs.allRoutes + "?&language=" + language + "&date=" + upgradeAllRoutesDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			showInternetMessage();
			e.printStackTrace();
		}
		// Rows are read back from the table after parsing, so files are fetched for every stored
		// route, not only the ones just changed.
		ArrayList<AllRouteEntity> alAllRoutes = allRoutesDB.selectData();
		if (alAllRoutes.size() > 0) {
			for (int i = 0; i < alAllRoutes.size(); i++) {
				// A comma in the file field marks a route with several files; its URL field is a
				// comma list whose first entry is a full URL and whose later entries are file
				// names.
				if (!TextUtils.isEmpty(alAllRoutes.get(i).getUrl()) && alAllRoutes.get(i).getFile().contains(",")) {
					String[] fileArray = alAllRoutes.get(i).getFile().split(",");
					String[] baseArray = alAllRoutes.get(i).getUrl().split(",");
					String baseFilePath = baseArray[0];
					// fileName is the last path segment of the first URL. For url
					// "a/x.json,y.json" it is "x.json", and file j=1 is fetched from "a/y.json".
					String fileName = baseFilePath.split("/")[baseFilePath.split("/").length - 1];
					if (fileArray.length > 0) {
						for (int j = 0; j < fileArray.length; j++) {
							if (alAllRoutes.get(i).getUrl().contains(fileArray[j])) {
								try {
									String jsonResponse = null;
									try {
										// Index j of the file list is paired with index j of the
										// URL list, so both lists must line up.
										if (j == 0) {
											jsonResponse = RequestUtil.getResponseStringFromURL(baseArray[0], null);
										} else {
											jsonResponse = RequestUtil.getResponseStringFromURL(baseArray[0].replace(fileName, baseArray[j]), null);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (jsonResponse != null) {
										try {
											File folder = UDF.getChildrenFolder("hoho/route", activity);
											if (!folder.exists()) {
												folder.mkdirs();
											}
											// Any existing file is deleted and rewritten with the
											// whole response. A name that routeFile rejects
											// throws, and the catch skips only that file.
											File myFile = routeFile(folder, fileArray[j]);

											if (myFile.exists()) {
												myFile.delete();
											}

											myFile.createNewFile();

											FileOutputStream fOut = new FileOutputStream(myFile);
											OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
											myOutWriter.append(jsonResponse);
											myOutWriter.close();
											fOut.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					// Rows with an empty URL or file name are skipped; otherwise the single file
					// is fetched only when its name appears in the URL.
					if (TextUtils.isEmpty(alAllRoutes.get(i).getUrl()) || alAllRoutes.get(i).getFile().equalsIgnoreCase("")) {
						continue;
					} else if (alAllRoutes.get(i).getUrl().contains(alAllRoutes.get(i).getFile())) {
						try {
							String faultyfileData = null;
							try {
								faultyfileData = RequestUtil.getResponseStringFromURL(alAllRoutes.get(i).getUrl(), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (faultyfileData != null) {
								try {
									File folder = UDF.getChildrenFolder("hoho/route", activity);
									if (!folder.exists()) {
										folder.mkdirs();
									}
									File myFile = routeFile(folder, alAllRoutes.get(i).getFile());

									if (myFile.exists()) {
										myFile.delete();
									}
									File parentFolder = myFile.getParentFile();
									parentFolder.mkdirs();
									myFile.createNewFile();

									FileOutputStream fOut = new FileOutputStream(myFile);
									OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
									myOutWriter.append(faultyfileData);
									myOutWriter.close();
									fOut.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The date uses the same unpadded year-month-day format as the audio upgrade.
			Calendar c = Calendar.getInstance();
			String filteredDate = (String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf((c.get(Calendar.MONTH) + 1)) + "-" + String.valueOf(c.get(Calendar.DATE)));
			if (language != null) {
				ApplicationPreferences.setValue(PREFALLROUTESLASTUPGRADE + language, filteredDate, activity);
				ApplicationPreferences.setValue(PREFALLROUTESVERSION + language, data.getVersion(), activity);
			}
		}
		// Cleared even when the table was empty or every download failed.
		progressAllRoutes = false;
	}

	/**
	 * Same flow as upgradeAllRoutesAPI for walking routes, with one difference in the multi-file
	 * case described at the loop.
	 */
	public void upgradeAllWalkingAPI(Data data) {
		try {
			try {
				WalkingRoutesParser.walkingRoutesParse(URLs.walkingRoutes + "?&language=" + language + "&date=" + upgradeWalkingDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			showInternetMessage();
			e.printStackTrace();
		}
		ArrayList<WalkingRouteEntity> alWalkingRoutes = walkingRoutesDBDb.selectData();
		if (alWalkingRoutes.size() > 0) {
			for (int i = 0; i < alWalkingRoutes.size(); i++) {
				// In the multi-file case the whole URL field is fetched once and saved under the
				// first file name it contains. The loop ends then, so later walking routes get no
				// files on this run.
				if (!TextUtils.isEmpty(alWalkingRoutes.get(i).getUrl()) && alWalkingRoutes.get(i).getFile().contains(",")) {
					String[] fileArray = alWalkingRoutes.get(i).getFile().split(",");
					if (fileArray.length > 0) {
						for (int j = 0; j < fileArray.length; j++) {
							if (alWalkingRoutes.get(i).getUrl().contains(fileArray[j])) {
								try {
									String jsonResponse = null;
									try {
										// Unlike the routes method, the URL field is used as-is,
										// not split on commas.
										jsonResponse = RequestUtil.getResponseStringFromURL(alWalkingRoutes.get(i).getUrl(), null);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (jsonResponse != null) {
										try {
											File folder = UDF.getChildrenFolder("hoho/route", activity);
											if (!folder.exists()) {
												folder.mkdirs();
											}
											File myFile = routeFile(folder, fileArray[j]);

											if (myFile.exists()) {
												myFile.delete();
											}
											File parentFolder = myFile.getParentFile();
											parentFolder.mkdirs();
											myFile.createNewFile();

											FileOutputStream fOut = new FileOutputStream(myFile);
											OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
											myOutWriter.append(jsonResponse);
											myOutWriter.close();
											fOut.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Stop both loops after the first matching file
								i = alWalkingRoutes.size();
								j = fileArray.length;
							}
						}
					}
				} else {
					// Single-file rows need both fields set and the file name contained in the
					// URL.
					if (!TextUtils.isEmpty(alWalkingRoutes.get(i).getFile()) && !TextUtils.isEmpty(alWalkingRoutes.get(i).getUrl())) {
						if (alWalkingRoutes.get(i).getUrl().contains(alWalkingRoutes.get(i).getFile())) {
							try {
								String faultyfileData = null;
								try {
									faultyfileData = RequestUtil.getResponseStringFromURL(alWalkingRoutes.get(i).getUrl(), null);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (faultyfileData != null) {
									try {
										File folder = UDF.getChildrenFolder("hoho/route", activity);
										if (!folder.exists()) {
											folder.mkdirs();
										}
										File myFile = routeFile(folder, alWalkingRoutes.get(i).getFile());
										if (myFile.exists()) {
											myFile.delete();
										}
										myFile.createNewFile();

										FileOutputStream fOut = new FileOutputStream(myFile);
										OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
										myOutWriter.append(faultyfileData);
										myOutWriter.close();
										fOut.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// Date and version are saved when the table has rows, including after the loop stopped
			// early.
			Calendar c = Calendar.getInstance();
			String filteredDate = (String.valueOf(c.get(Calendar.YEAR)) + "-" + String.valueOf((c.get(Calendar.MONTH) + 1)) + "-" + String.valueOf(c.get(Calendar.DATE)));
			if (language != null) {
				ApplicationPreferences.setValue(PREFALLWALKINGLASTUPGRADE + language, filteredDate, activity);
				ApplicationPreferences.setValue(PREFALLWALKINGVERSION + language, data.getVersion(), activity);
			}
		}
		progressAllWalking = false;
	}

	/**
	 * Fetches stops with the user's currency as well as language. On success it stores the table's
	 * own last-updated date rather than today's.
	 */
	public void upgradeAllStopAPI(Data data) {
		boolean fetched = false;
		try {
			try {
				StopsParser.stopParsing(URLs.stopsUrl + "?currency=" + currency + "&language=" + language + "&date=" + upgradeAllStopDate + "&devicetype=android&devicetoken=" + androidId + "&appversion=" + versionName, activity, dbName);
				fetched = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			showInternetMessage();
			e.printStackTrace();
		}
		// Read after the fetch, so a successful fetch saves the newest date written by the parser.
		String oldStopUpdate = stopsOperations.getLastUpdatedDate();
		if (oldStopUpdate == null) {
			oldStopUpdate = "2015-01-01";
		}
		if (language != null && fetched) {
			// Nothing is saved when the fetch threw, so the old version stays and the stops are
			// queued again next launch.
			ApplicationPreferences.setValue(PREFALLSTOPLASTUPGRADE + language, oldStopUpdate, activity);
			ApplicationPreferences.setValue(PREFALLSTOPVERSION + language, data.getVersion(), activity);
		}
		progressAllStop = false;

	}

	/**
	 * Resolves name inside folder and rejects it when its canonical path does not start with the
	 * folder's path plus a separator. For example "../x.json" throws IOException, while
	 * "sub/x.json" is allowed and the callers create its parent folder.
	 */
	private File routeFile(File folder, String name) throws IOException {
		File file = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Route file outside route folder: " + name);
		}
		return file;
	}

	/**
	 * Called from background threads, so the dialog is posted to the UI thread. It shows only when
	 * the device is offline; errors while online only print a stack trace.
	 */
	public void showInternetMessage() {
		if (!UDF.isOnline(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
				}
			});
		}
	}


	/**
	 * Increments the stored open count on each launch until a prompt condition is met, then leaves
	 * it frozen. With no flags set, a count of 4 becomes 5 and then stays at 5. With "rate later"
	 * set, the count stops at 3. Once rated or "never" is set, neither condition can hold and the
	 * count keeps growing.
	 */
	public void setUpRating() {
		int count = ApplicationPreferences.getIntValue(ConstantUtil.Prefrences.APPOPEN, activity);
		boolean rated = ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.RATED, activity);
		boolean rateLater = ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.RATELATER, activity);
		boolean rateNever = ApplicationPreferences.getBooleanValue(ConstantUtil.Prefrences.RATENEVER, activity);
		// Count app opens until the rating prompt is due
		if (!((count >= 5 && !rateLater && !rateNever && !rated) || count >= 3 && rateLater && !rateNever && !rated)) {
			ApplicationPreferences.setIntValue(ConstantUtil.Prefrences.APPOPEN, (count + 1), activity);
		}
	}

	/**
	 * Checks the user's purchases with the server, removes downloaded content that no longer
	 * matches a known tour attraction, sets the login status and always opens MainActivity.
	 */
	public class parseProduct extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request body holds only the user id; a JSONException there still lets the
			// request go out.
			JSONObject jObjRequest = new JSONObject();
			try {
				jObjRequest.put(ConstantUtil.Prefrences.REGISTERUSERID, userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// On an exception builtMyTripResponse keeps its earlier value, which is a new
				// empty response when nothing ran before.
				builtMyTripResponse = ProductParser.productParser(userId, jObjRequest, activity, language, currency, androidId);
			} catch (Exception e) {
				showInternetMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			Intent intent = new Intent(activity, MainActivity.class);
			// Only a "SUCCESS" status changes loginStatus; null responses or other statuses save
			// the current value, "WithRegistration" by default.
			if (builtMyTripResponse != null && builtMyTripResponse.getRequestStatus() != null) {
				if (builtMyTripResponse.getRequestStatus().getStatus() != null && builtMyTripResponse.getRequestStatus().getStatus().equals("SUCCESS")) {
					alPurchased = new ArrayList<PurchasedEntity>();
					// The "no" argument is passed to the purchase lookup as given; the rows it
					// returns are checked against the tour attraction table.
					alPurchased = purchasedDB.selectDataByUser(userId, "no");
					// Downloaded content lives in one folder per product id under "hoho/" plus the
					// lowercased language.
					File itemFolder = UDF.getChildrenFolder("hoho/" + language.toLowerCase(), activity);
					if (alPurchased.size() > 0) {
						int totalpurchase = 0;
						for (int i = 0; i < alPurchased.size(); i++) {
							purchasedEntity = new PurchasedEntity();
							purchasedEntity = alPurchased.get(i);
							if (purchasedEntity != null) {
								tourAttraction = new TourAttraction();
								// A product with no tour attraction row has its folder removed:
								// first its direct children, then the folder itself.
								tourAttraction = tourAttractionsDatabase.selectDataById(purchasedEntity.getProductid());
								if (tourAttraction != null) {
									totalpurchase++;
								} else {
									if (itemFolder.isDirectory()) {
										File[] files = itemFolder.listFiles();
										for (int j = 0; j < files.length; j++) {
											if (files[j].isDirectory() && files[j].getName().toString().equalsIgnoreCase(purchasedEntity.getProductid())) {
												String[] children = files[j].list();
												for (String child : children) {
													new File(files[j], child).delete();
												}
												files[j].delete();
											}
										}
									}
								}
							}
						}
						// With purchases but none matching a known attraction, every product
						// folder is removed and the user counts as registered only.
						if (totalpurchase <= 0) {
							if (itemFolder.isDirectory()) {
								File[] files = itemFolder.listFiles();
								for (int i = 0; i < files.length; i++) {
									if (files[i].isDirectory()) {
										String[] children = files[i].list();
										for (String child : children) {
											new File(files[i], child).delete();
										}
										files[i].delete();
									}
								}
							}
							loginStatus = "WithRegistration";
						} else {
							loginStatus = "WithLogin";
						}
					} else {
						// With no purchases at all, the LAUNCH preference is cleared and every
						// product folder is removed.
						ApplicationPreferences.setValue(ConstantUtil.Prefrences.LAUNCH, null, activity);
						if (itemFolder.isDirectory()) {
							File[] files = itemFolder.listFiles();
							for (int i = 0; i < files.length; i++) {
								if (files[i].isDirectory()) {
									String[] children = files[i].list();
									for (String child : children) {
										new File(files[i], child).delete();
									}
									files[i].delete();
								}
							}
						}
						loginStatus = "WithRegistration";
					}
					UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
					startActivity(intent);
					finish();
				} else {
					// Non-success status: the current loginStatus is saved without touching files.
					UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
					startActivity(intent);
					finish();
				}
			} else {
				UserPrefernces.setUserValue(ConstantUtil.Prefrences.LOGINSTATUS, loginStatus, activity);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * The animation restarts only when the loader was hidden, so repeated calls while visible do
	 * not restart it.
	 */
	public void showProgress() {
		if (llLoder.getVisibility() != View.VISIBLE) {
			llLoder.setVisibility(View.VISIBLE);
			ivLoadingIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));

		}
	}

	/**
	 * Hides the loader without stopping its animation.
	 */
	public void hideProgress() {
		llLoder.setVisibility(View.GONE);
	}
}
