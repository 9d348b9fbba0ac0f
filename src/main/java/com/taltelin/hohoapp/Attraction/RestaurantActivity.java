/*
 * Shows the restaurant attractions from the local SQLite database in a vertical list, with a back
 * button and a cart badge. onCreate reads device and user settings and opens the database. It
 * loads rows only when the launching intent's attractionType equals "restaurant", ignoring case.
 * It then wires the views and attaches the adapter if any rows came back. The cart count arrives
 * as a sticky Integer on EventBus while the activity is between onStart and onStop. Row buttons
 * and the cart both open TourDetails with a URL extra, but only when UDF.isOnline reports a
 * connection.
 */
package com.taltelin.hohoapp.Attraction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RestaurantActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Default name; setupDatabase replaces it with the value from CommonParamsUtil before the
     * database is opened.
     */
    String dbName = "hoho.sqlite";
    AttractionDB attractionDB;
    String androidId;
    String versionName;
    ArrayList<AttractionEntity> alAttractions;
    RecyclerView rvRestaurant;
    RelativeLayout rlCart;
    ImageView ivShoppingCart, ivBack;
    RestaurantAdapter restaurantAdapter;
    TextView tvCartItemCount, tvNoRecord;
    String userId, currency, language, attId, attType;
    /**
     * Last count received from EventBus; it stays 0 until an event arrives, and at 0 a cart tap
     * shows the empty-cart dialog.
     */
    private int cartCount = 0;
    RecyclerView.LayoutManager layoutManager;
    public TextView tvToolbarTitle;
    RestaurantActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupDatabase creates attractionDB, which getIntentData queries, and
        // getIntentData fills alAttractions, which mappingWidget checks before building the
        // adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        activity = this;
        setupStatusbar();
        setupDatabase();
        getIntentData();
        mappingWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so coming back from TourDetails counts as another view of the
        // listing screen.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.RESTAURANTSLISTING, "", "");
    }

    /**
     * Set app and status bar color
     */
    private void setupStatusbar() {
        //Turn off the status bar transparency and draw the status bar background color
        Window w = activity.getWindow();
        // Clearing translucency and letting the window draw system bar backgrounds makes the color
        // set below visible; setStatusBarColor exists only from Lollipop, hence the version check.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * Setup db
     */
    private void setupDatabase() {
        androidId = CommonParamsUtil.getAndroidId(activity);
        versionName = CommonParamsUtil.getVersion(activity);
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        dbName = CommonParamsUtil.getDatabaseName(activity);
        // The userId and androidId read above are later appended to the review-order URL when the
        // cart is opened.
        attractionDB = new AttractionDB(activity, dbName);
    }

    /**
     * Get intent data
     */
    public void getIntentData() {
        // Starts as an empty list, so a missing extra or any type other than restaurant leaves the
        // screen showing the no-record text.
        alAttractions = new ArrayList<>();
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("attractionType") != null) {
            if (bundle.getString("attractionType").equalsIgnoreCase("restaurant")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.restaurants_title));
                alAttractions = attractionDB.selectDataByType("restaurant");
            }
        }
    }

    /**
     * all widget mapping and action perform
     */
    private void mappingWidget() {
        rvRestaurant = findViewById(R.id.rvRestaurant);
        rlCart = findViewById(R.id.rlCart);
        ivShoppingCart = findViewById(R.id.ivShoppingCart);
        ivBack = findViewById(R.id.ivBack);
        tvCartItemCount = findViewById(R.id.tvCartItemCount);
        tvNoRecord = findViewById(R.id.tvNoRecord);

        ivBack.setOnClickListener(this);
        rlCart.setOnClickListener(this);

        // The null check also covers selectDataByType returning null; with no rows the adapter is
        // never created and the RecyclerView stays empty.
        if (alAttractions != null && alAttractions.size() > 0) {
            tvNoRecord.setVisibility(View.GONE);
            setAdapter();
        } else {
            tvNoRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set restaurant adapter
     */
    public void setAdapter() {
        // The adapter reads the activity's alAttractions directly instead of holding its own copy,
        // so the list must be filled before this runs.
        layoutManager = new LinearLayoutManager(activity);
        rvRestaurant.setLayoutManager(layoutManager);
        restaurantAdapter = new RestaurantAdapter(activity);
        rvRestaurant.setAdapter(restaurantAdapter);
    }

    /**
     * Handles back and cart clicks
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            onBackPressed();
        } else if (view == rlCart) {
            // Connectivity is checked before the cart count, so offline always shows the internet
            // error, even with an empty cart.
            if (UDF.isOnline(activity)) {
                if (cartCount > 0) {
                    Intent intent = new Intent(activity, TourDetails.class);
                    // The user and device ids go in as query parameters, e.g.
                    // reviewOrderUrl?userid=42&deviceid=abc.
                    intent.putExtra("reviewOrder",
                            URLs.reviewOrderUrl + "?userid=" + userId + "&deviceid=" + androidId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.shopping_cart_empty).show();
                }
            } else {
                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
            }
        }
    }

    /**
     * override method for back press
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-right exit animation replaces the default transition; the
        // back arrow in the toolbar goes through here too.
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }

    /**
     * Register with EventBus
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means count updates reach only a started
        // activity; because the subscription is sticky, the latest count posted earlier is
        // delivered at registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregister from EventBus
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode keeps the badge update in setCartCount on the UI thread, and onStart runs
     * after onCreate has mapped tvCartItemCount.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer cartCount) {
        setCartCount(cartCount);
    }

    /**
     * set cart count
     *
     * @param cartCount
     */
    private void setCartCount(int cartCount) {
        this.cartCount = cartCount;
        // Zero or negative counts hide the badge instead of showing a number.
        if (cartCount > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            tvCartItemCount.setText(cartCount + "");
        } else {
            tvCartItemCount.setVisibility(View.GONE);
        }
    }

    /**
     * restaurant recyclerview adapter
     */
    public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantAdapter.RestaurantViewHolder> {
        private final Activity activity;

        public RestaurantAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurant, parent, false);
            return new RestaurantViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RestaurantViewHolder holder, int position) {
            // Any exception while filling the row is caught and ignored, and the click listener
            // below is still attached.
            try {
                // The placeholder is set first so a recycled row does not keep the previous item's
                // image while the new one loads.
                holder.ivMain.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder));
                if (alAttractions.get(position).getAttractionId() != null) {
                    UDF.loadWithPiccasoJpg(activity, alAttractions.get(position).getImage(), alAttractions.get(position).getAttractionId(), holder.ivMain);

                }

                if (alAttractions.get(position).getTitle() != null) {
                    holder.tvAddTourTitle.setText(alAttractions.get(position).getTitle());
                }

                // Rows without an attraction id hide both the code and its label.
                if (alAttractions.get(position).getAttractionId() != null) {
                    holder.tvProductCode.setText(alAttractions.get(position).getAttractionId());
                } else {
                    holder.tvProductCode.setVisibility(View.GONE);
                    holder.tvlblProductCode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // A new listener is set on every bind; pos comes from the holder at click time, not
            // from the position bound here.
            holder.setClickListener((v, pos, isLongClick) -> {
                switch (v.getId()) {
                    // Both buttons do the same thing: open TourDetails with the row's buy-now link
                    // as prepared by RequestUtil.
                    case R.id.btnReserve:
                    case R.id.btnViewDetails:
                        if (UDF.isOnline(activity)) {
                            Intent intent = new Intent(activity, TourDetails.class);
                            String buyNowUrl = RequestUtil.prepareRestaurantUrl(alAttractions.get(pos).getBuyNow(), activity);
                            intent.putExtra(ConstantUtil.INTENT.BUYNOW, buyNowUrl);
                            startActivity(intent);
                        } else {
                            DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                        }
                        break;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the activity's list, which setAdapter is only called for once it has rows.
            return alAttractions.size();
        }

        public class RestaurantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            TextView tvAddTourTitle, tvProductCode, tvlblProductCode;
            RelativeLayout rlMain;
            Button btnViewDetails, btnReserve;
            ImageView ivMain;
            /**
             * Set in onBindViewHolder and replaced on each rebind of this holder.
             */
            private CustomItemClickListener clickListener;


            public RestaurantViewHolder(View itemView) {
                super(itemView);
                tvAddTourTitle = itemView.findViewById(R.id.tvAddTourTitle);
                tvlblProductCode = itemView.findViewById(R.id.tvlblProductCode);
                tvProductCode = itemView.findViewById(R.id.tvProductCode);
                btnViewDetails = itemView.findViewById(R.id.btnViewDetails);
                btnReserve = itemView.findViewById(R.id.btnReserve);
                ivMain = itemView.findViewById(R.id.ivMain);
                itemView.setTag(itemView);
                // Only the two buttons forward clicks here; the handler tells them apart by view
                // id.
                btnReserve.setOnClickListener(this);
                btnViewDetails.setOnClickListener(this);
            }

            /**
             * Set click listener
             *
             * @param clickListener
             */
            public void setClickListener(CustomItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            /**
             * Determine click action
             *
             * @param view
             */
            @Override
            public void onClick(View view) {
                // Passes the clicked button and the holder's current position, with isLongClick
                // false.
                clickListener.onClick(view, getPosition(), false);
            }

            /**
             * Determine long click action
             *
             * @param view
             */
            @Override
            public boolean onLongClick(View view) {
                clickListener.onClick(view, getPosition(), true);
                // Returning true marks the long press as consumed.
                return true;
            }
        }
    }
}
