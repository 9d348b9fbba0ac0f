/*
 * Shows the signed-in user's wishlist by reading the user's wishlist rows from one local table,
 * looking up each tour or attraction in a second table, and listing the results in a RecyclerView
 * grouped into sections with sticky headers. In onCreate, setupDatabase must run before
 * mappingData, because reading the list needs userId and both database helpers; onResume reads the
 * tables again each time. Removing an item goes through a confirm dialog and then
 * RemoveFromWishListTask, which sends the request in the background; only on a "SUCCESS" status
 * does it delete the local row and the adapter entry. The cart badge count arrives as a sticky
 * EventBus Integer while the screen is started, and it decides whether tapping the cart opens the
 * review page.
 */
package com.taltelin.hohoapp.Attraction;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.taltelin.hohoapp.DrawerActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WishListEntityIn;
import com.taltelin.hohoapp.parser.RemoveWishListParser;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWishlistActivity extends DrawerActivity implements View.OnClickListener {
    TourAttractionsDB tourAttractions;
    /**
     * Replaced on every fetch with the rows read for the current userId; it may hold null when the
     * table returns nothing.
     */
    ArrayList<WishListEntityIn> wishListEntities = new ArrayList<>();
    WishlistAdapter wishlistAdapter;
    RecyclerView.LayoutManager layoutManager;
    String currency;
    String language;
    String androidId;
    String userId;
    String versionName;
    /**
     * Guards showProgress and dismissProgress so that at most one loading dialog is shown and
     * dismiss runs only after a show.
     */
    private boolean isDialogVisible = false;
    /**
     * Number of local rows deleted by the last removal; an adapter entry is removed only when this
     * is above 0.
     */
    long result = 0;
    /**
     * Starts at 0, so until a cart-count event arrives, tapping the cart shows the empty-cart
     * error.
     */
    private int cartCount = 0;
    private SearchDialog progressdialog;
    /**
     * Default value, overwritten in setupDatabase with the name from CommonParamsUtil before
     * either database helper is created.
     */
    String dbName = "hoho.sqlite";
    WishListOperationsDB wishListOperationsDB;

    ImageView ivWhishlistMenu, ivShoppingCart;
    TextView tvToolbarTitle;
    TextView tvCartItemCount;
    TextView tvNoWishhlistItem;
    RelativeLayout rlCart;
    RecyclerView rvWhishList;
    Button btnRemoveAll;
    /**
     * Set to this at the start of onCreate; the setup methods, the adapter and the async task all
     * use it as their Context.
     */
    MyWishlistActivity activity;

    private StickyHeaderDecoration decor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wishlist);

        // Must be assigned first, because every setup call below reads activity.
        activity=this;
        setupStatusbar();
        // Fills userId and the database helpers that mappingData reads through
        // fetchWishlistFromDatabase.
        setupDatabase();
        mappingWidget();
        mappingData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads both tables again on each resume, so the list matches the database whenever the
        // screen returns to the foreground.
        setWishListData();
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.WISHLIST,"","");
    }

    /**
     * Reuses the existing adapter when there is one; setData(sorted) regroups the rows, notifies
     * the list and clears cached sticky headers. On an empty result only the views are swapped,
     * and the adapter keeps its old data.
     */
    private void setWishListData() {
        ArrayList<TourAttraction> sorted = fetchWishlistFromDatabase();
        if (sorted.size() > 0) {
            tvNoWishhlistItem.setVisibility(View.GONE);
            rvWhishList.setVisibility(View.VISIBLE);
            if (wishlistAdapter == null) {
                setAdapter(sorted);
            } else {
                wishlistAdapter.setData(sorted);
            }
        } else {
            rvWhishList.setVisibility(View.GONE);
            tvNoWishhlistItem.setVisibility(View.VISIBLE);
        }
    }

    private void setupStatusbar() {
        // Hides the toolbar supplied by DrawerActivity; the layout brings its own title, menu and
        // cart views.
        super.hideDefaultToolbar();

        // The translucent flag is cleared and the system-bar flag added, so the colour set below
        // is drawn instead of a see-through bar.
        Window window = activity.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    /**
     * Never returns null: a missing or empty wishlist gives an empty list.
     */
    @NonNull
    private ArrayList<TourAttraction> fetchWishlistFromDatabase() {
        // Rows are matched by the userId read in setupDatabase, so a null userId reaches the query
        // unchanged.
        wishListEntities = wishListOperationsDB.selectDataFromUid(userId);

        ArrayList<TourAttraction> sorted = new ArrayList<>();
        if (wishListEntities != null && wishListEntities.size() > 0) {
            for (int i = 0; i < wishListEntities.size(); i++) {
                // Each wishlist id is turned into a string to look up the full tour record. Ids
                // with no matching record are skipped, so the result can be shorter than the
                // wishlist, and it keeps the wishlist table's order.
                TourAttraction fetch = tourAttractions.selectDataById(wishListEntities.get(i).getWishId().toString());
                if (fetch != null) {
                    sorted.add(fetch);
                }
            }
        }
        return sorted;
    }

    private void mappingWidget() {

        // Initial dialog instance; showProgress replaces it with a translucent, non-cancelable one
        // each time it shows.
        progressdialog = new SearchDialog(activity);
        ivWhishlistMenu = (ImageView) findViewById(R.id.ivWhishlistMenu);
        ivShoppingCart = (ImageView) findViewById(R.id.ivShoppingCart);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        tvCartItemCount = (TextView) findViewById(R.id.tvCartItemCount);
        tvNoWishhlistItem = (TextView) findViewById(R.id.tvNoWishhlistItem);
        rlCart = (RelativeLayout) findViewById(R.id.rlCart);
        rvWhishList = (RecyclerView) findViewById(R.id.rvWhishList);

        btnRemoveAll = (Button) findViewById(R.id.btnRemoveAll);
        // These registrations route taps to this activity's onClick.
        btnRemoveAll.setOnClickListener(this);
        ivWhishlistMenu.setOnClickListener(this);
        rlCart.setOnClickListener(this);

    }

    private void mappingData() {
        tvToolbarTitle.setText(activity.getResources().getString(R.string.wish_list));

        // Same read as setWishListData; here an adapter is always built when rows exist, because
        // none exists yet in onCreate.
        ArrayList<TourAttraction> sorted = fetchWishlistFromDatabase();

        if (sorted.size() > 0) {
            tvNoWishhlistItem.setVisibility(View.GONE);
            setAdapter(sorted);
        } else {
            rvWhishList.setVisibility(View.GONE);
            tvNoWishhlistItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // DrawerActivity's handler sees every click first; the switch below adds this screen's own
        // cases.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rlCart: {
                if (UDF.isOnline(activity)) {
                    // cartCount comes only from the sticky EventBus event, so an empty or
                    // not-yet-reported cart shows the empty-cart error instead of opening the
                    // page.
                    if (cartCount > 0) {
                        Intent intent = new Intent(activity, TourDetails.class);
                        // The review-order page is identified by the user id and device id passed
                        // as query parameters.
                        intent.putExtra("reviewOrder", URLs.reviewOrderUrl + "?userid=" + userId + "&deviceid=" + androidId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        DialogUtil.getErrorDialog(activity, R.string.shopping_cart_empty).show();
                    }
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                }
            }
            break;
            case R.id.ivWhishlistMenu: {
              super.toggleDrawer();
            }
            break;


        }

    }

    //====================================================================================//
    //**********************Set Adapter For Recyclerview **************************//
    //====================================================================================//
    private void setAdapter(ArrayList<TourAttraction> sorted) {

        // Builds a new layout manager, adapter and sticky-header decoration. The decoration reads
        // section boundaries from the adapter's getHeaderId and draws them through
        // onBindHeaderViewHolder.
        rvWhishList.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(activity);
        rvWhishList.setLayoutManager(layoutManager);
        wishlistAdapter = new WishlistAdapter(sorted);
        // decor is created only after the adapter exists, which is why the adapter constructor
        // calls setData with flag false: clearing the header cache now would hit a null decor.
        decor = new StickyHeaderDecoration(wishlistAdapter);
        rvWhishList.setAdapter(wishlistAdapter);
        rvWhishList.addItemDecoration(decor);
    }

    private void setupDatabase() {
        // Reads the device, user, currency and language values that later build request bodies and
        // page URLs and choose the price shown per row.
        androidId = CommonParamsUtil.getAndroidId(activity);
        versionName = CommonParamsUtil.getVersion(activity);
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        dbName = CommonParamsUtil.getDatabaseName(activity);

        // Both helpers open the same database file named by dbName.
        wishListOperationsDB = new WishListOperationsDB(activity, dbName);
        tourAttractions = new TourAttractionsDB(activity, dbName);
    }

    //====================================================================================//
    //*************************Show & Dismiss Loader methods ********************************//
    //====================================================================================//

    public void showProgress() {
        // Skips the dialog when the activity is finishing or a loader is already up, which avoids
        // stacking dialogs or attaching one to a closing window.
        if (!activity.isFinishing() && !isDialogVisible) {
            // Full-screen translucent theme with a custom layout; setCancelable(false) keeps the
            // user from dismissing it while the request runs.
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            View iv = progressdialog.findViewById(R.id.loading_icon);
            Animation flipAnim = AnimationUtils.loadAnimation(activity, R.anim.flip_anim);
            // The flip animation is started on the icon after show, once the dialog's views exist.
            iv.startAnimation(flipAnim);

            isDialogVisible = true;
        }
    }

    public void dismissProgress() {
        // The visibility flag is cleared only when the dialog was actually showing, so a dismissed
        // or never-shown dialog leaves the flag as it was.
        if (!activity.isFinishing() && isDialogVisible) {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }


        }

    }

    //====================================================================================//
    //*****************************Remove From WishList Async Task****************************//
    //====================================================================================//
    public class RemoveFromWishListTask extends AsyncTask<TourAttraction, Void, RequestStatus> {

        /**
         * Filled in doInBackground from the attraction passed to execute, and read by the
         * onPostExecute override in the adapter to delete the matching local row.
         */
        String attId, attType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the loader appears before the
            // request starts.
            showProgress();
        }

        @Override
        protected RequestStatus doInBackground(TourAttraction... wishListEntityInnerClass) {
            // Request body holds the user id under the preferences key and the attraction id as
            // "productid"; only the first vararg element is read.
            JSONObject params = new JSONObject();

            try {
                params.put(ConstantUtil.Prefrences.REGISTERUSERID, userId);
                params.put("productid", wishListEntityInnerClass[0].getId());
                attId = wishListEntityInnerClass[0].getId();
                attType = wishListEntityInnerClass[0].getType();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {

                // The parser sends the request and builds the status; any IO or JSON failure falls
                // through to null, so onPostExecute callers must handle a null status.
                return RemoveWishListParser.removeWishListParser(params, activity);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(RequestStatus requestStatus) {
            super.onPostExecute(requestStatus);
            // Callers that override onPostExecute call super first, so the loader is dismissed
            // whether or not removal succeeded.
            dismissProgress();


        }
    }

    //====================================================================================//
    //****************************Whishlist Adapter Class *********************************//
    //===   ============================================================================//
    public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.WishlistViewHolder>
            implements StickyHeaderAdapter<WishlistAdapter.HeaderHolder> {

        /**
         * Maps each section key to its attractions. headersList gives the section display order,
         * and a flat adapter position is resolved by walking headersList and subtracting each
         * section's size. Example: sections of sizes 2 and 3, position 3 gives 3 minus 2 equals 1,
         * so the second item of the second section.
         */
        private Map<String, ArrayList<TourAttraction>> attractionMap;
        private List<String> headersList;
        private LayoutInflater mInflater;

        public WishlistAdapter(ArrayList<TourAttraction> sorted) {
            // flag false: decor does not exist yet, so no notify or header-cache clear can run
            // here.
            setData(sorted, false);
            mInflater = LayoutInflater.from(activity);
        }

        /**
         * Groups rows by key: rows whose type equals "attraction" in any case go under
         * "attraction", and all others under their tour type. Example: keys found "Rail Tours",
         * "attraction" and "Other" leave headersList as "attraction" then "Rail Tours"; the
         * "Other" rows stay in the map but are never counted or shown.
         */
        void setData(ArrayList<TourAttraction> attractions, boolean flag) {
            attractionMap = new HashMap<>();
            headersList = new ArrayList<>();

            List<String> preDefinedList = new ArrayList<>();
            // Fixes both which sections can appear and their order; matching against the keys is
            // case-sensitive.
            preDefinedList.addAll(Arrays.asList("Open Top Bus Tours", "Free Walking Tours", "attraction", "Coach Tours", "Rail Tours"));


            for (TourAttraction attraction : attractions) {
                String key = attraction.getType().equalsIgnoreCase("attraction") ? "attraction" : attraction.getTourType();

                ArrayList<TourAttraction> values = attractionMap.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    // A header is recorded only on the first row of each key, so headersList holds
                    // each key once in first-seen order before filtering.
                    headersList.add(key);
                }
                values.add(attraction);
                // The put is needed for a new list; for an existing list it stores the same
                // reference again.
                attractionMap.put(key, values);
            }

            // keep only the predefined headers that occur, in predefined order
            for (int i = preDefinedList.size() - 1; i >= 0; i--) {
                // Walking from the end keeps the indices still to be checked valid while entries
                // are removed.
                if (!headersList.contains(preDefinedList.get(i))) {
                    preDefinedList.remove(i);
                }
            }

            headersList = preDefinedList;

            // The refresh path notifies the list and drops cached header views, so the headers are
            // rebuilt for the new sections.
            if (flag) {
                notifyDataSetChanged();
                decor.clearHeaderCache();
            }
        }

        /**
         * Refresh entry used after the adapter and decoration both exist.
         */
        void setData(ArrayList<TourAttraction> attractions) {
            setData(attractions, true);
        }

        @Override
        public MyWishlistActivity.WishlistAdapter.WishlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_wishlist, parent, false);
            return new WishlistViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final WishlistViewHolder h, final int position) {
            // Shared between the regular-price and discounted-price blocks, so each block must set
            // or reset it before use.
            String the_string = null;
            final TourAttraction tourAttraction = getAttraction(position);

            // Rows are recycled, so strike-through and visibility are restored on every bind; a
            // free price below may remove them again.
            h.tvPrice.setPaintFlags(h.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            h.tvPriceCurrency.setVisibility(View.VISIBLE);
            h.tvPrice.setVisibility(View.VISIBLE);
            h.tvDiscountedPriceCurrency.setVisibility(View.VISIBLE);

            try {
                // Placeholder first, so a recycled row never shows the previous image while the
                // new one loads; the remote load runs only when an id is present.
                h.ivMain.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder));

                if (tourAttraction.getId() != null) {
                    UDF.loadWithPiccasoJpg(activity, tourAttraction.getImage(), tourAttraction.getId(), h.ivMain);
                }

                if (tourAttraction.getTitle() != null) {
                    h.tvAddTourTitle.setText(tourAttraction.getTitle());
                }

                if (tourAttraction.getId() != null) {
                    h.tvProductCode.setText(tourAttraction.getId());
                } else {
                    h.tvProductCode.setVisibility(View.GONE);
                    h.tvlblProductCode.setVisibility(View.GONE);
                }

                // The price is either JSON text keyed by currency code, whose value for the
                // current currency is used, or plain text that is used only when the currency
                // equals the gbp string resource. Any other case leaves the_string null and hides
                // the regular price.
                if (tourAttraction.getPrice() != null) {

                    if (tourAttraction.getPrice().contains("{")) {
                        JSONObject rootObj = null;
                        try {
                            rootObj = new JSONObject(tourAttraction.getPrice());
                            if (rootObj.has(currency)) {
                                the_string = rootObj.getString(currency);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            the_string = null;
                        }
                    } else {
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            the_string = tourAttraction.getPrice();
                        }
                    }
                    // Picks the symbol for the current currency; hkd shows its code string instead
                    // of a symbol.
                    if (the_string != null) {

                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.pound));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.usd))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_usd));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.eur))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_eur));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.jpy))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_jpy));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.aud))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_aud));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.hkd))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.hkd));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.cad))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_cad));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.nzd))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_nzd));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.zar))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_zar));
                            h.tvPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.sgd))) {
                            h.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_sgd));
                            h.tvPrice.setText(the_string);
                        }
                        // An exact "0.00" shows the free label in place of the amount, hides both
                        // currency labels and clears the strike-through. The XOR clears the flag
                        // only when the check above finds it set.
                        if (the_string.equalsIgnoreCase("0.00")) {
                            h.tvPriceCurrency.setVisibility(View.GONE);
                            h.tvDiscountedPriceCurrency.setVisibility(View.GONE);
                            h.tvPrice.setText(activity.getResources().getString(R.string.free));
                            if ((h.tvPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG)
                                h.tvPrice.setPaintFlags(h.tvPrice.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        // No price for this currency: the label stays in the layout as INVISIBLE,
                        // while the amount is removed with GONE.
                        h.tvPriceCurrency.setVisibility(View.INVISIBLE);
                        h.tvPrice.setVisibility(View.GONE);
                    }
                }
                // Same parsing rules as the regular price, but each branch resets the_string, so a
                // regular price left in it is never shown as the discount.
                if (tourAttraction.getDiscountedprice() != null && !tourAttraction.getDiscountedprice().equalsIgnoreCase("")) {

                    if (tourAttraction.getDiscountedprice().contains("{")) {
                        JSONObject rootObj = null;
                        try {
                            rootObj = new JSONObject(tourAttraction.getDiscountedprice());
                            if (rootObj.has(currency)) {
                                the_string = rootObj.getString(currency);
                            } else {
                                the_string = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            the_string = null;
                        }
                    } else {
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            the_string = tourAttraction.getDiscountedprice();
                        } else {
                            the_string = null;
                        }
                    }
                    if (the_string != null) {
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.pound));
                            h.tvDiscountedPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.usd))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_usd));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.eur))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_eur));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.jpy))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_jpy));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.aud))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_aud));
                            h.tvDiscountedPrice.setText(the_string);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.hkd))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.hkd));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.cad))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_cad));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.nzd))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_nzd));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.zar))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_zar));
                            h.tvDiscountedPrice.setText(the_string);

                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.sgd))) {
                            h.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_sgd));
                            h.tvDiscountedPrice.setText(the_string);

                        }

                        // A free discount is shown as the free label in the discounted field, both
                        // currency labels are hidden, and the regular price loses its
                        // strike-through.
                        if (the_string.equalsIgnoreCase("0.00")) {
                            h.tvDiscountedPriceCurrency.setVisibility(View.GONE);
                            h.tvPriceCurrency.setVisibility(View.GONE);
                            h.tvDiscountedPrice.setText(activity.getResources().getString(R.string.free));
                            if ((h.tvPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG)
                                h.tvPrice.setPaintFlags(h.tvPrice.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);

                        }
                    } else {
                        // No discount for this currency: repeat the regular price rather than keep
                        // the recycled row's discounted price.
                        h.tvDiscountedPriceCurrency.setText(h.tvPriceCurrency.getText().toString());
                        h.tvDiscountedPrice.setText(h.tvPrice.getText().toString());
                    }
                } else {
                    // With no discounted price at all, the discounted views repeat whatever the
                    // regular-price views now show.
                    h.tvDiscountedPriceCurrency.setText(h.tvPriceCurrency.getText().toString());
                    h.tvDiscountedPrice.setText(h.tvPrice.getText().toString());
                }

                // Every listed row is on the wishlist, so the box is always checked at bind time.
                h.cbFavorite.setChecked(true);
                h.cbFavorite.setTag(position);
            } catch (Exception ex) {

            }


            // A new listener is set on every bind, capturing this row's attraction and holder. The
            // position passed to it comes from the holder at click time, not from the bind.
            h.setClickListener(new CustomItemClickListener() {
                @Override
                public void onClick(View view, final int position, boolean isLongClick) {
                    switch (view.getId()) {
                        case R.id.btnBookNow: {
                            if (UDF.isOnline(activity)) {
                                Intent i = new Intent(activity, TourDetails.class);
                                // The buy-now link is extended with "&" parameters, so it is
                                // expected to already carry a query string; both buttons open the
                                // same page.
                                String myUrl = tourAttraction.getBuyNow() + "&userid=" + userId + "&currency=" + currency + "&language=" + language + "&deviceid=" + androidId;
                                i.putExtra(ConstantUtil.INTENT.BUYNOW, myUrl);
                                startActivity(i);
                            } else {
                                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                            }
                        }
                        break;
                        case R.id.btnViewDetails: {
                            if (UDF.isOnline(activity)) {
                                Intent i = new Intent(activity, TourDetails.class);
                                String myUrl = tourAttraction.getBuyNow() + "&userid=" + userId + "&currency=" + currency + "&language=" + language + "&deviceid=" + androidId;
                                i.putExtra(ConstantUtil.INTENT.BUYNOW, myUrl);
                                startActivity(i);
                            } else {
                                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                            }
                        }
                        break;
                        case R.id.cbFavorite: {
                            if (UDF.isOnline(activity)) {

                                if (userId != null) {
                                    MyWishlistActivity.WishlistAdapter.WishlistViewHolder holder = h;
                                    // The click has just toggled the box off; it is forced back
                                    // on, and the row leaves only after a confirmed, successful
                                    // removal.
                                    holder.cbFavorite.setChecked(true);
                                    new SweetAlertDialog(activity).setTitleText(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.remove_from_item)).setCancelText(getResources().getString(R.string.cancel)).setConfirmText(getResources().getString(R.string.remove_item)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            new RemoveFromWishListTask() {
                                                @Override
                                                protected void onPostExecute(RequestStatus requestStatus) {
                                                    super.onPostExecute(requestStatus);
                                                    // The status must equal "SUCCESS" exactly. A null
                                                    // status from a failed request leaves both the local
                                                    // row and the list unchanged.
                                                    if (requestStatus != null && requestStatus.getStatus() != null && requestStatus.getStatus().equals("SUCCESS")) {
                                                        // attId and attType were set by this task's
                                                        // doInBackground from the same attraction.
                                                        result = wishListOperationsDB.deleteData(attId, userId, attType);
                                                        if (result > 0) {
                                                            // Uses the flat adapter position captured at click
                                                            // time.
                                                            removeAttraction(position);
                                                        }
                                                    }
                                                }
                                            }.execute(tourAttraction);
                                        }
                                    }).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                                }
                            } else {
                                // Offline: the toggle from the click is reverted so the box stays
                                // checked.
                                h.cbFavorite.setChecked(!h.cbFavorite.isChecked());
                                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                            }
                        }
                        break;
                    }
                }
            });
        }

        /**
         * Returns null when the position is past the last section.
         */
        private TourAttraction getAttraction(int position) {
            TourAttraction att = null;
            for (String heading : headersList) {
                ArrayList<TourAttraction> values = attractionMap.get(heading);
                if (position < values.size()) {
                    att = values.get(position);
                    break;
                } else {
                    position -= values.size();
                }
            }
            return att;
        }

         /**
          * Removes the item at a flat position. A section left empty is dropped from both the map
          * and headersList, and the header cache is cleared so its header is no longer drawn.
          */
         private void removeAttraction(int position) {
            for (String heading : headersList) {
                ArrayList<TourAttraction> values = attractionMap.get(heading);
                if (position < values.size()) {
                    values.remove(position);
                    notifyDataSetChanged();
                    if (values.size() == 0) {
                        attractionMap.remove(heading);
                        headersList.remove(heading);
                        decor.clearHeaderCache();
                    }
                    break;
                } else {
                    position -= values.size();
                }
            }
        }

        /**
         * Counts every entry in the sections listed in headersList, then shows the empty-state text
         * when the total is 0.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            for(String key : headersList){
                // headersList only holds keys that occurred during grouping, so each lookup finds
                // a list.
                count+=  attractionMap.get(key).size();
            }
            if(count == 0)
            {
                tvNoWishhlistItem.setVisibility(View.VISIBLE);
            }
            return count;
        }

        /**
         * Returns the index of the row's section, so rows with equal ids share one sticky header.
         * Example: sizes 2 and 3 give id 0 for positions 0 and 1 and id 1 for positions 2 to 4;
         * any position past the end gives -1.
         */
        @Override
        public long getHeaderId(int position) {
            int id = 0;
            for (int j = 0; j < headersList.size(); j++) {
                String heading = headersList.get(j);
                ArrayList<TourAttraction> values = attractionMap.get(heading);
                if (position < values.size()) {
                    return id;
                } else {
                    position -= values.size();
                }
                id++;
            }
            return -1;
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.header_test, parent, false);
            return new HeaderHolder(view);
        }

        /**
         * The same walk as getHeaderId, resolving the section name for the row at this position;
         * the name is upper-cased, so "attraction" displays as "ATTRACTION".
         */
        @Override
        public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
            String heading = "No Header";
            for (int i = 0; i < headersList.size(); i++) {
                ArrayList<TourAttraction> values = attractionMap.get(headersList.get(i));
                if (position < values.size()) {
                    heading = headersList.get(i);
                    break;
                } else {
                    position -= values.size();
                }
            }
            viewholder.header.setText(heading.toUpperCase());
        }

        class HeaderHolder extends RecyclerView.ViewHolder {

            public TextView header;

            public HeaderHolder(View itemView) {
                super(itemView);
                header = (TextView) itemView.findViewById(R.id.tvHeader);
            }
        }

        /**
         * Forwards taps on the book, details and favourite views to the listener installed in
         * onBindViewHolder, along with the holder's current position.
         */
        public class WishlistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private CustomItemClickListener clickListener;

            View rlMain;
            TextView tvPriceCurrency;
            TextView tvPrice;
            TextView tvDiscountedPriceCurrency;
            TextView tvDiscountedPrice;
            TextView tvAddTourTitle;
            TextView tvlblProductCode;
            TextView tvProductCode;
            Button btnViewDetails, btnBookNow;
            CheckBox cbFavorite;
            ImageView ivMain;

            public WishlistViewHolder(final View v) {
                super(v);
                rlMain = v;
                tvPriceCurrency = (TextView) v.findViewById(R.id.tvPriceCurrency);
                tvPrice = (TextView) v.findViewById(R.id.tvPrice);
                tvDiscountedPriceCurrency = (TextView) v.findViewById(R.id.tvDiscountedPriceCurrency);
                tvDiscountedPrice = (TextView) v.findViewById(R.id.tvDiscountedPrice);
                tvAddTourTitle = (TextView) v.findViewById(R.id.tvAddTourTitle);
                tvlblProductCode = (TextView) v.findViewById(R.id.tvlblProductCode);
                tvProductCode = (TextView) v.findViewById(R.id.tvProductCode);
                btnViewDetails = (Button) v.findViewById(R.id.btnViewDetails);
                btnBookNow = (Button) v.findViewById(R.id.btnBookNow);
                cbFavorite = (CheckBox) v.findViewById(R.id.cbFavorite);
                ivMain = (ImageView) v.findViewById(R.id.ivMain);


                // The row view is tagged with itself.
                v.setTag(rlMain);

                btnBookNow.setOnClickListener(this);
                btnViewDetails.setOnClickListener(this);
                cbFavorite.setOnClickListener(this);

            }

            public void setClickListener(CustomItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View view) {
                // The listener is set on every bind, so it is present before any of these views
                // can be tapped.
                clickListener.onClick(view, getPosition(), false);
            }

            @Override
            public boolean onLongClick(View view) {
                clickListener.onClick(view, getPosition(), true);
                return true;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing activity slides out to the right.
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }

    //====================================================================================//
    //*******************************EventBus Cart Count(Sticky Event)***************************//
    //====================================================================================//
    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. Because the subscription is sticky, the last posted
        // Integer is delivered right after registration, even if it was posted while this screen
        // was stopped.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any Integer posted to the default bus reaches this method on the main thread, where the
     * badge views can be touched.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer cartCount) {
        setCartCount(cartCount);
    }

    /**
     * Stores the count for the cart-click check; zero or a negative count hides the badge, and the
     * string concatenation turns the number into its text.
     */
    private void setCartCount(int cartCount) {
        this.cartCount = cartCount;
        if (cartCount > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            tvCartItemCount.setText("" + cartCount);
        } else {
            tvCartItemCount.setVisibility(View.GONE);
        }
    }

}
