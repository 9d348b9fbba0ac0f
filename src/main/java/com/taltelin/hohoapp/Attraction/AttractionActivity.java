/*
 * Shows a list of tours or attractions read from the local SQLite database, picked by the
 * attractionType intent extra, with each row priced in the user's currency and carrying a wishlist
 * checkbox. onCreate reads the common request parameters and opens the database helpers, then
 * loads the rows for that type and attaches the inner AttractionAdapter. onResume rebinds the list
 * and logs an analytics screen for the same type. While the activity is started, the cart count
 * arrives as sticky Integer events over EventBus and gates the cart button. Row buttons open a
 * TourDetails page, and the favourite checkbox adds items through AddToWishListAsyncTask and
 * removes them through RemoveFromWishListTask, with alFavourite tracking the ids the screen counts
 * as wishlisted.
 */
package com.taltelin.hohoapp.Attraction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.LoginActivity;
import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.commonasync.AddToWishListAsyncTask;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.RequestStatus;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.parser.RemoveWishListParser;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the activity, its adapter and RemoveFromWishListTask. alTourAttraction
 * feeds the rows, alFavourite and requestStatus carry wishlist results between the background
 * tasks and the UI, and cartCount gates the cart button. It is also the click listener for the
 * back arrow and the cart area.
 */
public class AttractionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used as the Context by most calls; the inner adapter has its own
     * field of the same name that shadows it.
     */
    AttractionActivity activity;
    RecyclerView rvAttraction;
    AttractionAdapter attractionAdapter;
    RecyclerView.LayoutManager layoutManager;
    private SearchDialog progressdialog;
    /**
     * Request parameters read once in setupDatabase and appended to outgoing URLs or JSON bodies;
     * a null userId is treated by the favourite checkbox as no signed-in user.
     */
    String userId, currency, language, androidId, versionName;
    RelativeLayout rlCart;
    ImageView ivShoppingCart, ivBack;
    public TextView tvToolbarTitle;
    TextView tvCartItemCount, tvNoRecord;
    /**
     * Rows shown by the adapter, indexed by adapter position. getIntentData replaces it with the
     * database result, or leaves it as an empty list when the type extra is missing or unknown.
     */
    ArrayList<TourAttraction> alTourAttraction;
    /**
     * Overwritten in setupDatabase by CommonParamsUtil.getDatabaseName before either database
     * helper is built, so this value is only an initial default.
     */
    String dbName = "hoho.sqlite";
    TourAttractionsDB tourAttractionsDatabase;

    /**
     * Ids the screen counts as wishlisted: filled while binding from the local wishlist table and
     * after a successful add, and checked before a remove request is sent.
     */
    ArrayList<String> alFavourite = new ArrayList<>();
    WishListOperationsDB wishListOperationsDB;
    RequestStatus requestStatus;
    /**
     * Row count from the last local wishlist delete in RemoveFromWishListTask; a value above zero
     * means a row was deleted.
     */
    long result = 0;
    String attId, attType;
    BuiltMyTripResponse builtMyTripResponse = new BuiltMyTripResponse();
    private WishListEntity wishListEntity = new WishListEntity();
    private boolean isDialogVisible = false;
    /**
     * Last count received from EventBus; it stays zero until a cart event arrives, and zero makes
     * the cart button show the empty-cart error.
     */
    private int cartCount = 0;
    /**
     * Raw attractionType extra, kept so screenTrack can log the same screen on every resume; it
     * stays empty when the extra is absent, and tracking is then skipped.
     */
    String fromTypeScreenTrack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attraction);
        activity = this;
        // Order matters: setupDatabase creates tourAttractionsDatabase, which getIntentData
        // queries, and mappingWidgets chooses between the list and the no-record text based on the
        // list that getIntentData fills.
        setupStatusbar();
        setupDatabase();
        getIntentData();
        mappingWidgets();
    }

    /**
     * Clearing the translucent flag and asking the window to draw system bar backgrounds lets the
     * colour set below take effect; setStatusBarColor exists only from Lollipop, so older devices
     * keep their default bar.
     */
    private void setupStatusbar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * Reads the per-user and per-device parameters and opens both helpers on the same database
     * file name; this must run before any query or URL building.
     */
    private void setupDatabase() {
        androidId = CommonParamsUtil.getAndroidId(activity);
        versionName = CommonParamsUtil.getVersion(activity);
        userId = CommonParamsUtil.getUserId(activity);
        currency = CommonParamsUtil.getCurrency(activity);
        language = CommonParamsUtil.getLanguage(activity);
        dbName = CommonParamsUtil.getDatabaseName(activity);

        // initialize database
        tourAttractionsDatabase = new TourAttractionsDB(activity, dbName);
        wishListOperationsDB = new WishListOperationsDB(activity, dbName);
    }

    /**
     * Maps the attractionType extra, compared case-insensitively, to a toolbar title and a
     * database query. The value attraction selects rows by the attraction type string, and each of
     * the four tour keys selects tour rows with one tour-type key; for example,
     * WalkingToursFragment gives free_walking_tours.
     */
    public void getIntentData() {
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        alTourAttraction = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or missing extra leaves the title untouched and the list empty, so the
        // screen shows the no-record text.
        if (bundle != null && bundle.getString("attractionType") != null) {

            String attractionType = bundle.getString("attractionType");
            fromTypeScreenTrack = attractionType;

            if (attractionType.equalsIgnoreCase("attraction")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.attractions_title));
                alTourAttraction = tourAttractionsDatabase.selectDataByType(activity.getResources().getString(R.string.attraction));
            } else if (attractionType.equalsIgnoreCase("TopBusToursFragment")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.top_bus_tours));
                // Tour rows are filtered by the tour type string plus one tour-type key; the
                // branches below differ only in that key and the title.
                alTourAttraction = tourAttractionsDatabase.selectDataTypeByTourType(activity.getResources().getString(R.string.tour), "open_top_bus_tours");
            } else if (attractionType.equalsIgnoreCase("WalkingToursFragment")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.walking_tours_title));
                alTourAttraction = tourAttractionsDatabase.selectDataTypeByTourType(activity.getResources().getString(R.string.tour), "free_walking_tours");
            } else if (attractionType.equalsIgnoreCase("CouchToursFragment")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.coach_tours));
                alTourAttraction = tourAttractionsDatabase.selectDataTypeByTourType(activity.getResources().getString(R.string.tour), "coach_tours");
            } else if (attractionType.equalsIgnoreCase("RailToursFragment")) {
                tvToolbarTitle.setText(activity.getResources().getString(R.string.rail_tours));
                alTourAttraction = tourAttractionsDatabase.selectDataTypeByTourType(activity.getResources().getString(R.string.tour), "rail_tours");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mappingWidgets();
        screenTrack();
    }

    /**
     * Logs one of five analytics screen tags for the same keys that getIntentData accepts, and
     * logs nothing for any other value. It is called from onResume, so returning to the screen
     * logs it again.
     */
    private void screenTrack() {
        if (!TextUtils.isEmpty(fromTypeScreenTrack)) {
            if (fromTypeScreenTrack.equalsIgnoreCase("attraction")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.ATTRACTIONLISTING, "", "");
            } else if (fromTypeScreenTrack.equalsIgnoreCase("TopBusToursFragment")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.TOPBUSTOURS, "", "");
            } else if (fromTypeScreenTrack.equalsIgnoreCase("WalkingToursFragment")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.WALKINGTOURS, "", "");
            } else if (fromTypeScreenTrack.equalsIgnoreCase("CouchToursFragment")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.COACHTOURS, "", "");
            } else if (fromTypeScreenTrack.equalsIgnoreCase("RailToursFragment")) {
                Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.RAILTOURS, "", "");
            }
        }
    }

    /**
     * Looks up views, wires the back and cart listeners, and shows either the list or tvNoRecord.
     * It runs from onCreate and again from every onResume, so each resume builds a fresh adapter
     * and rebinds the visible rows, re-reading wishlist state from the local table.
     */
    private void mappingWidgets() {
        // A plain dialog is created here so that progressdialog is non-null when showProgress
        // first calls isShowing; showProgress then swaps in the styled one.
        progressdialog = new SearchDialog(activity);
        rvAttraction = (RecyclerView) findViewById(R.id.rvAttraction);
        rlCart = (RelativeLayout) findViewById(R.id.rlCart);
        ivShoppingCart = (ImageView) findViewById(R.id.ivShoppingCart);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvCartItemCount = (TextView) findViewById(R.id.tvCartItemCount);
        tvNoRecord = (TextView) findViewById(R.id.tvNoRecord);

        ivBack.setOnClickListener(this);
        rlCart.setOnClickListener(this);

        // An adapter is attached only when there are rows to show.
        if (alTourAttraction != null && alTourAttraction.size() > 0) {
            tvNoRecord.setVisibility(View.GONE);
            setAdapter();
        } else {
            tvNoRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new vertical layout manager and adapter each time, replacing the previous ones;
     * the adapter reads alTourAttraction directly.
     */
    public void setAdapter() {
        layoutManager = new LinearLayoutManager(activity);
        rvAttraction.setLayoutManager(layoutManager);
        attractionAdapter = new AttractionAdapter(activity);
        rvAttraction.setAdapter(attractionAdapter);
    }


    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in mappingWidgets.
        if (view == ivBack) {
            onBackPressed();
        } else if (view == rlCart) {
            if (UDF.isOnline(activity)) {
                // cartCount comes from the EventBus handler; with no event yet it is zero, and the
                // empty-cart error is shown.
                if (cartCount > 0) {
                    Intent intent = new Intent(activity, TourDetails.class);
                    // The review page URL carries only the user id and the device id as query
                    // parameters, e.g. reviewOrderUrl?userid=42&deviceid=abc.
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
    }

    /**
     * Shows the blocking loading dialog at most once. isDialogVisible stays true until
     * dismissProgress hides the dialog, so a second call while it is showing does nothing.
     * Requires mappingWidgets to have run first, so that progressdialog is set.
     */
    public void showProgress() {
        // No dialog is shown on an activity that is already finishing.
        if (!activity.isFinishing() && !isDialogVisible) {
            if (!progressdialog.isShowing()) {
                // A new dialog with a translucent, title-less theme replaces the current one;
                // setCancelable(false) keeps the back key from closing it while a request runs.
                progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                progressdialog.setContentView(R.layout.loading);
                progressdialog.setCancelable(false);
                progressdialog.show();

                View loadingIcon = progressdialog.findViewById(R.id.loading_icon);
                loadingIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
                // Set only after show, so that dismissProgress knows there is something to hide.
                isDialogVisible = true;
            }
        }
    }

    /**
     * Hides the dialog and clears isDialogVisible only when both the flag and isShowing agree; on
     * a finishing activity it does nothing and the flag stays set.
     */
    public void dismissProgress() {
        if (!activity.isFinishing() && isDialogVisible) {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible = false;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The slide-out animation is set after super so that it applies to the finish that super
        // starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.push_to_right);
    }


    /**
     * Registration is paired with the unregister in onStop, so the count handler only updates
     * views while the activity is started. Because the subscription is sticky, registering
     * delivers the latest posted Integer right away.
     */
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

    /**
     * Receives, on the main thread, any Integer posted to the default bus and treats it as the
     * cart item count. Being sticky, the last such event is replayed on each registration in
     * onStart, so the badge is restored when the screen returns.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer cartCount) {
        setCartCount(cartCount);
    }

    /**
     * Stores the count for the cart click check and shows the badge only for positive values: for
     * example, 3 shows the text 3, while 0 or a negative count hides the badge.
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

    /**
     * Binds alTourAttraction rows to item_attraction views and handles their button and checkbox
     * clicks. It reads the outer activity's list, currency, userId and database helpers, so these
     * must be set before the adapter is attached.
     */
    public class AttractionAdapter extends RecyclerView.Adapter<AttractionAdapter.AttractionViewHolder> {

        /**
         * The same object as the outer activity, used for resources and for starting intents.
         */
        private final Activity activity;

        public AttractionAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Forwards button and checkbox clicks to the listener that onBindViewHolder sets, together
         * with the holder's position at click time.
         */
        public class AttractionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            RelativeLayout rlMain;
            TextView tvDiscountedPriceCurrency, tvDiscountedPrice, tvPriceCurrency, tvPrice, tvAddTourTitle, tvlblProductCode, tvProductCode;
            Button btnViewDetails, btnBookNow;
            CheckBox cbFavorite;
            ImageView ivMain;
            private CustomItemClickListener clickListener;


            public AttractionViewHolder(View view) {
                super(view);
                tvDiscountedPriceCurrency = (TextView) view.findViewById(R.id.tvDiscountedPriceCurrency);
                tvDiscountedPrice = (TextView) view.findViewById(R.id.tvDiscountedPrice);
                tvPriceCurrency = (TextView) view.findViewById(R.id.tvPriceCurrency);
                tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                tvAddTourTitle = (TextView) view.findViewById(R.id.tvAddTourTitle);
                tvlblProductCode = (TextView) view.findViewById(R.id.tvlblProductCode);
                tvProductCode = (TextView) view.findViewById(R.id.tvProductCode);
                btnViewDetails = (Button) view.findViewById(R.id.btnViewDetails);
                btnBookNow = (Button) view.findViewById(R.id.btnBookNow);
                cbFavorite = (CheckBox) view.findViewById(R.id.cbFavorite);
                ivMain = (ImageView) view.findViewById(R.id.ivMain);

                view.setTag(view);

                btnBookNow.setOnClickListener(this);
                btnViewDetails.setOnClickListener(this);
                cbFavorite.setOnClickListener(this);
            }

            public void setClickListener(CustomItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View view) {
                clickListener.onClick(view, getPosition(), false);
            }

            @Override
            public boolean onLongClick(View view) {
                clickListener.onClick(view, getPosition(), true);
                return true;
            }

        }

        /**
         * Inflates without attaching to the parent; RecyclerView adds the view itself.
         */
        @Override
        public AttractionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_attraction, parent, false);

            return new AttractionViewHolder(itemView);


        }

        /**
         * Fills one row from alTourAttraction.get(position): image, title, product code,
         * struck-through original price, discounted price, and the favourite state from the local
         * wishlist table. Because holders are recycled, the views a previous row may have changed
         * are reset first. Each price is resolved for the selected currency, either from a JSON
         * object keyed by currency or from a plain value that is used only for the pound currency.
         */
        @Override
        public void onBindViewHolder(final AttractionViewHolder holder, final int position) {

            try {

                // The placeholder is set before the remote image load, so a recycled row does not
                // show the previous row's picture while loading.
                holder.ivMain.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder));
                holder.tvPriceCurrency.setVisibility(View.VISIBLE);
                holder.tvDiscountedPriceCurrency.setVisibility(View.VISIBLE);
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvProductCode.setVisibility(View.VISIBLE);
                holder.tvlblProductCode.setVisibility(View.VISIBLE);
                holder.tvDiscountedPriceCurrency.setText("");
                holder.tvDiscountedPrice.setText("");
                // The original price starts struck through because it sits next to the discounted
                // one; the free cases below clear the flag again.
                holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // The image load needs the id as well as the image path, so rows without an id
                // keep the placeholder.
                if (alTourAttraction.get(position).getId() != null) {
                    UDF.loadWithPiccasoJpg(activity, alTourAttraction.get(position).getImage(), alTourAttraction.get(position).getId(), holder.ivMain);
                }

                if (alTourAttraction.get(position).getTitle() != null)
                    holder.tvAddTourTitle.setText(alTourAttraction.get(position).getTitle());

                // Rows without an id hide both the code and its label.
                if (alTourAttraction.get(position).getId() != null) {
                    holder.tvProductCode.setText(alTourAttraction.get(position).getId());
                } else {
                    holder.tvProductCode.setVisibility(View.GONE);
                    holder.tvlblProductCode.setVisibility(View.GONE);
                }
                String strPrice = null;

                if (alTourAttraction.get(position).getPrice() != null) {
                    // A price containing a brace is parsed as a JSON object keyed by currency
                    // code; for example, {"USD":"12.50"} with currency USD gives 12.50. A missing
                    // key leaves strPrice null, and a parse failure is only logged.
                    if (alTourAttraction.get(position).getPrice().contains("{")) {
                        try {
                            JSONObject jsonObject = new JSONObject(alTourAttraction.get(position).getPrice());
                            if (jsonObject.has(currency)) {
                                strPrice = jsonObject.getString(currency);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A plain price string is taken to be in the currency named by the gbp
                        // resource, so for any other currency strPrice stays null and the price is
                        // hidden.
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            strPrice = alTourAttraction.get(position).getPrice();
                        }
                    }

                    if (strPrice != null) {

                        // Picks the symbol for the selected currency, and hkd shows its code
                        // string instead of a symbol. A currency matching none of these branches
                        // leaves the price text and the symbol unset.
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.pound));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.usd))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_usd));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.eur))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_eur));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.jpy))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_jpy));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.aud))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_aud));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.hkd))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.hkd));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.cad))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_cad));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.nzd))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_nzd));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.zar))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_zar));
                            holder.tvPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.sgd))) {
                            holder.tvPriceCurrency.setText(activity.getResources().getString(R.string.symbol_sgd));
                            holder.tvPrice.setText(strPrice);
                        }

                        // A price of exactly 0.00 is shown as the free text with no symbol. The
                        // XOR removes the strike-through only when the flag is set, because XOR on
                        // an unset flag would add it.
                        if (strPrice.equalsIgnoreCase("0.00")) {
                            holder.tvPriceCurrency.setVisibility(View.GONE);
                            holder.tvDiscountedPriceCurrency.setVisibility(View.GONE);
                            holder.tvPrice.setText(activity.getResources().getString(R.string.free));
                            if ((holder.tvPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                                holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }
                    } else {
                        // INVISIBLE keeps the symbol's space in the layout, while GONE removes the
                        // price entirely.
                        holder.tvPriceCurrency.setVisibility(View.INVISIBLE);
                        holder.tvPrice.setVisibility(View.GONE);
                    }
                }

                // A null or empty discounted price takes the else branch below. Otherwise strPrice
                // is reset first, so the original price result cannot carry over, and the same
                // JSON or pound-only rule resolves it.
                if (alTourAttraction.get(position).getDiscountedprice() != null && !alTourAttraction.get(position).getDiscountedprice().equalsIgnoreCase("")) {
                    strPrice = null;
                    if (alTourAttraction.get(position).getDiscountedprice().contains("{")) {
                        try {
                            JSONObject jsonObject = new JSONObject(alTourAttraction.get(position).getDiscountedprice());
                            if (jsonObject.has(currency)) {
                                strPrice = jsonObject.getString(currency);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            strPrice = alTourAttraction.get(position).getDiscountedprice();
                        }
                    }
                    if (strPrice != null) {

                        if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.gbp))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.pound));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.usd))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_usd));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.eur))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_eur));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.jpy))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_jpy));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.aud))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_aud));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.hkd))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.hkd));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.cad))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_cad));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.nzd))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_nzd));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.zar))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_zar));
                            holder.tvDiscountedPrice.setText(strPrice);
                        } else if (currency.equalsIgnoreCase(activity.getResources().getString(R.string.sgd))) {
                            holder.tvDiscountedPriceCurrency.setText(activity.getResources().getString(R.string.symbol_sgd));
                            holder.tvDiscountedPrice.setText(strPrice);
                        }
                        // A free discounted price hides both symbols and removes the
                        // strike-through, so the original amount stays readable next to the free
                        // label.
                        if (strPrice.equalsIgnoreCase("0.00")) {
                            holder.tvDiscountedPriceCurrency.setVisibility(View.GONE);
                            holder.tvPriceCurrency.setVisibility(View.GONE);

                            holder.tvDiscountedPrice.setText(activity.getResources().getString(R.string.free));
                            if ((holder.tvPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                                holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }
                    }
                } else {
                    // Without a discount, the discounted fields mirror the original price, so the
                    // row shows the same text twice, the original one struck through.
                    holder.tvDiscountedPriceCurrency.setText(holder.tvPriceCurrency.getText().toString());
                    holder.tvDiscountedPrice.setText(holder.tvPrice.getText().toString());

                }

                // Covers a discount that did not resolve, such as a JSON object without the
                // selected currency or a plain value for a non-pound currency: the discounted
                // fields fall back to the original price text and symbol, which may themselves be
                // empty.
                if (TextUtils.isEmpty(holder.tvDiscountedPriceCurrency.getText())) {
                    holder.tvDiscountedPriceCurrency.setText(holder.tvPriceCurrency.getText().toString());
                }

                if (TextUtils.isEmpty(holder.tvDiscountedPrice.getText())) {
                    holder.tvDiscountedPrice.setText(holder.tvPrice.getText().toString());
                }

                // Favourite state is read from the local wishlist table by id, user and type on
                // every bind, and a favourited id is added to alFavourite so that the checkbox
                // handler will allow a remove.
                if (wishListOperationsDB.selectDataFromData(alTourAttraction.get(position).getId(), userId, alTourAttraction.get(position).getType())) {
                    holder.cbFavorite.setChecked(true);
                    alFavourite.add(alTourAttraction.get(position).getId());
                } else {
                    holder.cbFavorite.setChecked(false);
                }

                // The checkbox handler uses this position tag to find the row's item.
                holder.cbFavorite.setTag(position);

            } catch (Exception ex) {
            }

            // Attached after the try block, so a row whose filling threw still gets working
            // buttons. Each bind sets a new listener that closes over the current holder,
            // replacing the old listener.
            holder.setClickListener(new CustomItemClickListener() {
                @Override
                public void onClick(View v, int position, boolean isLongClick) {
                    // Dispatches on the clicked view's id; isLongClick is not consulted.
                    switch (v.getId()) {
                        case R.id.btnViewDetails:
                            if (UDF.isOnline(activity)) {
                                Intent intent = new Intent(activity, TourDetails.class);
                                // The buyNow link is assumed to already carry a query string,
                                // since parameters are appended with "&", e.g. buyNow +
                                // "&userid=42&currency=...". View details and book now open the
                                // same page.
                                String navigationUrl = alTourAttraction.get(position).getBuyNow() + "&userid=" + userId + "&currency=" + currency + "&language=" + language + "&deviceid=" + androidId + "&devicetype=android&appversion=" + versionName;
                                intent.putExtra(ConstantUtil.INTENT.BUYNOW, navigationUrl);
                                startActivity(intent);
                            } else {
                                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                            }

                            break;
                        case R.id.btnBookNow:
                            if (UDF.isOnline(activity)) {
                                Intent intent = new Intent(activity, TourDetails.class);
                                String navigationUrl = alTourAttraction.get(position).getBuyNow() + "&userid=" + userId + "&currency=" + currency + "&language=" + language + "&deviceid=" + androidId + "&devicetype=android&appversion=" + versionName;
                                intent.putExtra(ConstantUtil.INTENT.BUYNOW, navigationUrl);
                                startActivity(intent);
                            } else {
                                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
                            }

                            break;
                        // The CheckBox has already toggled itself when this click arrives, so
                        // isChecked gives the state the user asked for: checked means add,
                        // unchecked means remove.
                        case R.id.cbFavorite:
                            if (UDF.isOnline(activity)) {
                                if (userId != null) {
                                    if (holder.cbFavorite.isChecked()) {
                                        // The add runs on the thread pool executor rather than the
                                        // default serial one, so it does not wait behind other
                                        // AsyncTasks such as a pending remove. The id joins
                                        // alFavourite only when the task reports a positive
                                        // result.
                                        new AddToWishListAsyncTask(AttractionAdapter.this.activity, alTourAttraction.get((int) v.getTag()).getId(), alTourAttraction.get((int) v.getTag()).getType()) {
                                            @Override
                                            protected void onPostExecute(Long result) {
                                                super.onPostExecute(result);
                                                if (result > 0) {
                                                    alFavourite.add(alTourAttraction.get((int) v.getTag()).getId());
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {

                                        // A remove request is sent only for ids this screen
                                        // recorded as favourites; otherwise unchecking changes
                                        // only the checkbox. The id leaves alFavourite at once,
                                        // before the server answers, and RemoveFromWishListTask
                                        // rebinds the list on failure.
                                        if (alFavourite.size() > 0 && alFavourite.contains(alTourAttraction.get((int) v.getTag()).getId())) {
                                            new RemoveFromWishListTask().execute(alTourAttraction.get((int) v.getTag()));
                                            alFavourite.remove(alTourAttraction.get((int) v.getTag()).getId());
                                        }
                                    }
                                } else {
                                    // A null userId means no signed-in user, so the checkbox is
                                    // reverted and a dialog offers sign-in.
                                    holder.cbFavorite.setChecked(false);
                                    new SweetAlertDialog(AttractionAdapter.this.activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getResources().getString(R.string.app_name))
                                            .setContentText(getResources().getString(R.string.first_sign_in_before_wishlist))
                                            .setCancelText(getResources().getString(R.string.cancel))
                                            .setConfirmText(getResources().getString(R.string.ok))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                    // Confirming stores current as 0, passes the tapped
                                                    // attraction and its type to LoginActivity, and
                                                    // finishes this screen, so it is not resumed after
                                                    // login.
                                                    ApplicationPreferences.setValue("current", "0", AttractionAdapter.this.activity);
                                                    final Intent intent = new Intent(AttractionAdapter.this.activity, LoginActivity.class);
                                                    intent.putExtra("tourAttraction", alTourAttraction.get((int) v.getTag()));
                                                    intent.putExtra("type", alTourAttraction.get((int) v.getTag()).getType());

                                                    AttractionAdapter.this.activity.startActivity(intent);
                                                    AttractionAdapter.this.activity.finish();
                                                    holder.cbFavorite.setChecked(false);
                                                }
                                            })
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }

                            } else {
                                // When offline, the toggle the user just made is undone, so the
                                // checkbox keeps its previous state.
                                holder.cbFavorite.setChecked(!holder.cbFavorite.isChecked());
                                DialogUtil.getErrorDialog(AttractionAdapter.this.activity, R.string.internet_not_available).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * alTourAttraction is non-null whenever this adapter is attached, since setAdapter runs
         * only after mappingWidgets has checked it.
         */
        @Override
        public int getItemCount() {
            return alTourAttraction.size();
        }
    }

    /**
     * Removes one attraction from the server wishlist and then from the local table, while the
     * loading dialog blocks the screen. Results pass through the outer requestStatus and result
     * fields.
     */
    public class RemoveFromWishListTask extends AsyncTask<TourAttraction, Void, Void> {

        /**
         * Captured in doInBackground for use in onPostExecute; they shadow the outer fields of the
         * same names, which this task leaves unchanged.
         */
        String attId, attType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(TourAttraction... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(ConstantUtil.Prefrences.REGISTERUSERID, userId);
                jsonObject.put("productid", params[0].getId());
                attId = params[0].getId();
                attType = params[0].getType();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // If the parser throws, requestStatus keeps this fresh instance, and onPostExecute
                // decides from its status.
                requestStatus = new RequestStatus();
                requestStatus = RemoveWishListParser.removeWishListParser(jsonObject, activity);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread once the request has finished.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            // Only an exact, case-sensitive SUCCESS status deletes the local row; a null status or
            // any other value takes the error path.
            if (requestStatus != null && requestStatus.getStatus() != null && requestStatus.getStatus().equals("SUCCESS")) {
                // The local delete matches on id, user and type, the same keys as the lookup made
                // while binding.
                result = wishListOperationsDB.deleteData(attId, userId, attType);
                if (result > 0) {
                    alFavourite.remove(attId);
                }
            } else {
                // This second dismiss does nothing once the first one has run. Rebinding every row
                // re-reads the local wishlist table, so a checkbox whose remove failed turns
                // checked again and its id is re-added to alFavourite, since the local row was
                // never deleted.
                dismissProgress();
                if (attractionAdapter != null) {
                    attractionAdapter.notifyDataSetChanged();
                }
                // The error dialog is skipped if the activity is finishing.
                if (!activity.isFinishing()) {
                    DialogUtil.getErrorDialog(activity, R.string.error).show();
                }
            }
        }
    }
}
