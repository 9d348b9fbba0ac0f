/*
 * Shows the notifications read from the local NotificationDB, under a toolbar with back navigation
 * and a cart shortcut. On creation, and again when a new intent carries the "pushNotification"
 * extra, init shows a blocking progress dialog and calls
 * NotificationListParser.getNotificationList. Its callback reads the rows back from the database,
 * fills the RecyclerView and hides the dialog. While the activity is started, the cart badge count
 * arrives as a sticky Integer on EventBus. The cart button uses that count to choose between
 * opening the review order page and showing an error.
 */
package com.taltelin.hohoapp.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.taltelin.hohoapp.MainActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.adapter.NotificationListAdapter;
import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.model.notification.Notification;
import com.taltelin.hohoapp.parser.NotificationListParser;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationListActivity extends AppCompatActivity implements View.OnClickListener {

	/* Labels */
	private TextView cartItemCount;
	private TextView tvNotification;

	/* Widgets */
	private View cartView, backButton;
	private RecyclerView notificationListView;

	/* Variables */
	Activity activity;
	/**
	 * Guards showProgress and dismissProgress so that at most one loading dialog is created, and
	 * only a dialog that is showing is dismissed.
	 */
	private boolean isDialogVisible = false;
	private SearchDialog progressdialog;
	/**
	 * Holds the last value delivered by eventBusCartCount and stays 0 until an event arrives.
	 */
	private int cartCount;

	// stores data
	private NotificationDB notificationDB;
	private List<Notification> notificationList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		activity = this;
		mappingWidget();
		init();
		setupListeners();
	}
	// Comes here if push notification clicked while this activity is already open
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents built by the push notification path carry this extra; any other intent
		// leaves the current list as it is.
		if (intent.hasExtra("pushNotification")) {
			init();
		}
	}

	private void mappingWidget() {
		notificationListView = (RecyclerView) findViewById(R.id.notification_list);
		cartView = findViewById(R.id.rlCart);
		backButton = findViewById(R.id.ivBack);
		cartItemCount = (TextView) findViewById(R.id.tvCartItemCount);
		tvNotification=(TextView) findViewById(R.id.tvNotification);
	}

	private void init() {
		setupToolbar();
		showProgress();
		NotificationListParser.getNotificationList(this, () -> {
			refreshNotificationList();
			dismissProgress();
		});
	}

	/**
	 * A new NotificationDB and a new adapter are built on every call, so each reload shows the
	 * current database contents. With no rows, the empty-state label is shown instead.
	 */
	private void refreshNotificationList() {
		notificationDB = new NotificationDB(this, CommonParamsUtil.getDatabaseName(this));
		notificationList = notificationDB.getNotificationList();
		if (notificationList.size() > 0) {
			tvNotification.setVisibility(View.GONE);
			notificationListView.setLayoutManager(new LinearLayoutManager(this));
			notificationListView.setAdapter(new NotificationListAdapter(this, notificationList, null));
		} else {
			tvNotification.setVisibility(View.VISIBLE);
		}
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
		cartView.setOnClickListener(this);
	}

	private void setupToolbar() {
		TextView title = (TextView) findViewById(R.id.tvToolbarTitle);
		title.setText(getResources().getString(R.string.whats_on_now));
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == cartView) {
			if (UDF.isOnline(this)) {
				// cartCount comes from the latest EventBus event. The review order URL passes the
				// user id and the Android id as query parameters.
				if (cartCount > 0) {
					Intent reviewOrder = new Intent(NotificationListActivity.this, TourDetails.class);
					reviewOrder.putExtra("reviewOrder", URLs.reviewOrderUrl + "?userid=" + CommonParamsUtil.getUserId(this) + "&deviceid=" + CommonParamsUtil.getAndroidId(this));
					startActivity(reviewOrder);
					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				} else {
					DialogUtil.getErrorDialog(NotificationListActivity.this, R.string.shopping_cart_empty).show();
				}
			} else {
				DialogUtil.getErrorDialog(NotificationListActivity.this, R.string.internet_not_available).show();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	// This method will be called when a EventBus is posted
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void eventBusCartCount(Integer cartCount) {
		// Because the subscription is sticky, the last posted count is delivered as soon as
		// onStart registers. The badge is therefore correct even if the count was posted before
		// this activity opened.
		this.cartCount = cartCount;
		if (cartCount > 0) {
			cartItemCount.setVisibility(View.VISIBLE);
			cartItemCount.setText(String.valueOf(cartCount));
		} else {
			cartItemCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// When this activity is the only one in its task, going back would leave the app, so
		// MainActivity is started first and this activity is finished.
		if (activity.isTaskRoot()) {
			startActivity(new Intent(activity, MainActivity.class));
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_to_right);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.stay, R.anim.push_to_right);
		}
	}

	public void showProgress() {
		// Skips creating the dialog while the activity is finishing, since showing a dialog on a
		// finishing activity can fail.
		if (!activity.isFinishing() && !isDialogVisible) {
			progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			progressdialog.setContentView(R.layout.loading);
			progressdialog.setCancelable(false);
			progressdialog.show();
			View img = progressdialog.findViewById(R.id.loading_icon);
			img.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
			isDialogVisible = true;
		}
	}

	public void dismissProgress() {
		// isDialogVisible is cleared only when the dialog was actually showing and has been
		// dismissed.
		if (!activity.isFinishing() && isDialogVisible) {
			if (progressdialog != null && progressdialog.isShowing()) {
				progressdialog.dismiss();
				isDialogVisible = false;
			}
		}
	}
}
