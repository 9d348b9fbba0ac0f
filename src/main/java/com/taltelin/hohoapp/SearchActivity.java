/*
 * Lets the user search local attractions and either hand a chosen one back to the calling screen
 * or open a tour's purchase page. Typed text goes through setDataToAdapter, which queries
 * AttractionDB and either fills the RecyclerView through SearchListAdapter or shows a "no record"
 * card. Tapping a result comes back through onItemClick: non-tour entries are returned with
 * setResult, while tours open TourDetails with a buy-now URL. The cart badge and cartCount are fed
 * by sticky EventBus Integer events, which arrive only between onStart and onStop. onCreate must
 * bind widgets and open the database before any search runs, because setDataToAdapter uses both.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltelin.hohoapp.adapter.SearchListAdapter;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type Search activity.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, SearchListAdapter.OnItemClickListener {

    /**
     * The constant EXTRA_SEARCH_QUERY.
     */
    public static final String EXTRA_SEARCH_QUERY = "extra.search.query";
    /**
     * Holds this activity and is used as the Context for database, dialog, analytics and
     * preference calls.
     */
    Activity activity;
    SearchListAdapter searchListAdapter;
    /**
     * The Rv serach list.
     */
    RecyclerView rvSerachList;
    /**
     * The close button.
     */
    ImageView ivClose;
    /**
     * The Et search text.
     */
    EditText etSearchText;
    /**
     * Changed only by setCartCount from EventBus events, so a cart tap before any event arrives
     * shows the empty-cart dialog.
     */
    private int cartCount = 0;
    /**
     * The Rl cart.
     */
    RelativeLayout rlCart;
    /**
     * The Tv cart item count.
     */
    TextView tvCartItemCount;
    private AttractionDB attractionDB;
    /**
     * This default is replaced in setupDatabase by the name CommonParamsUtil returns.
     */
    String dbName = "hoho.sqlite";
    TextView tvNoRecord;
    CardView cvNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        activity = this;
        // Views are looked up first because setupPreSearchedData and the listeners use them.
        mappingWidgets();
        setupDatabase();
        // Runs before setupListener, so setText here does not fire the TextWatcher and the
        // incoming query is searched once, directly.
        setupPreSearchedData();
        setupListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.SEARCH, "", "");
    }


    private void mappingWidgets() {
        rvSerachList = (RecyclerView) findViewById(R.id.rvSerachList);
        ivClose = (ImageView) findViewById(R.id.ivAudioClose);
        etSearchText = (EditText) findViewById(R.id.etSearchText);
        tvNoRecord = (TextView) findViewById(R.id.tvNoRecord);
        cvNoRecord = (CardView) findViewById(R.id.cvNoRecord);
        tvCartItemCount = (TextView) findViewById(R.id.tvCartItemCount);
        rlCart = (RelativeLayout) findViewById(R.id.rlCart);
        // A LinearLayoutManager with no further arguments lays the results out as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rvSerachList.setLayoutManager(layoutManager);
    }

    private void setupDatabase() {
        dbName = CommonParamsUtil.getDatabaseName(activity);
        attractionDB = new AttractionDB(activity, dbName);
    }

    private void setupPreSearchedData() {
        Intent intent = getIntent();
        String queryText = intent.getStringExtra(EXTRA_SEARCH_QUERY);
        if (!TextUtils.isEmpty(queryText)) {
            etSearchText.setText(queryText);
            // Puts the cursor after the prefilled text so typing continues the query.
            etSearchText.setSelection(etSearchText.getText().length());
            setDataToAdapter(queryText);
        }
    }


    private void setupListener() {
        ivClose.setOnClickListener(this);
        rlCart.setOnClickListener(this);
        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length test uses the raw text but the query is trimmed, so typing only
                // spaces (length 2 for "  ") searches with an empty string.
                if (s.length() > 0) {
                    setDataToAdapter(s.toString().trim());
                } else {
                    // Detaching the adapter makes the next non-empty search build a new
                    // SearchListAdapter (see the check in setDataToAdapter).
                    rvSerachList.setAdapter(null);
                    cvNoRecord.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // "&&" binds tighter than "||", so the Enter-key test applies only when a key event is
        // present; SEARCH or DONE match without one.
        etSearchText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || keyEvent != null
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Blank text closes the screen; otherwise the action is still consumed and nothing
                // else happens, since results already update per keystroke.
                if (etSearchText.getText().toString().trim().length() <= 0) {
                    finish();
                }
                return true;
            }
            return false;
        });
    }


    private void setDataToAdapter(String queryText) {
        List<AttractionEntity> attractionEntities = attractionDB.getSearchResultExceptTour(queryText);
        if (attractionEntities.size() > 0) {
            cvNoRecord.setVisibility(View.GONE);
            // The existing adapter is reused only while it is still attached; after a no-result or
            // cleared search the adapter was set to null, so a new one is created.
            if (searchListAdapter != null && rvSerachList.getAdapter() != null) {
                searchListAdapter.setNotifyDataChange(attractionEntities);
            } else {
                searchListAdapter = new SearchListAdapter(this, attractionEntities, this);
                rvSerachList.setAdapter(searchListAdapter);
            }
        } else {
            rvSerachList.setAdapter(null);
            cvNoRecord.setVisibility(View.VISIBLE);
            // Produces the no_record string, a space, then the query in double quotes, e.g. for
            // query abc: <no_record text> "abc".
            tvNoRecord.setText(String.format("%s \"%s\"", activity.getResources().getString(R.string.no_record), queryText));
        }
    }


    @Override
    public void onClick(View view) {
        // Views are compared by reference against the fields bound in mappingWidgets.
        if (view == rlCart) {
            if (UDF.isOnline(activity)) {
                if (cartCount > 0) {
                    Intent intent = new Intent(activity, TourDetails.class);
                    // The review URL carries the user id and device id as query parameters, e.g.
                    // reviewOrderUrl?userid=U&deviceid=D.
                    intent.putExtra("reviewOrder", URLs.reviewOrderUrl + "?userid=" + CommonParamsUtil.getUserId(activity) + "&deviceid=" + CommonParamsUtil.getAndroidId(activity));
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    DialogUtil.getErrorDialog(activity, R.string.shopping_cart_empty).show();
                }
            } else {
                DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
            }
        } else if (view == ivClose) {
            closeActivity(null);
        }
    }

    @Override
    public void onItemClick(@NonNull View icon, int position, AttractionEntity attractionEntity) {
        // The type check ignores case, and a null type is not "tour", so such entries are returned
        // to the caller.
        if (!"tour".equalsIgnoreCase(attractionEntity.getType())) {
            closeActivity(attractionEntity);
        } else if (UDF.isOnline(activity)) {
            Intent intent = new Intent(activity, TourDetails.class);
            // Parameters are appended with "&", so the stored buy-now URL is expected to already
            // have its own query part.
            String buyNowSelectedTourUrl = attractionEntity.getBuyNow() + "&userid=" + CommonParamsUtil.getUserId(this) + "&currency=" + CommonParamsUtil.getCurrency(activity) + "&language=" + CommonParamsUtil.getLanguage(activity) + "&deviceid=" + CommonParamsUtil.getAndroidId(activity);
            intent.putExtra(ConstantUtil.INTENT.BUYNOW, buyNowSelectedTourUrl);
            activity.startActivity(intent);
            // The search screen finishes without setting a result, so the caller sees the default
            // result.
            activity.finish();
        } else {
            DialogUtil.getErrorDialog(activity, R.string.internet_not_available).show();
        }
    }

    /**
     * With null (close button) the result is still RESULT_OK but carries no extras, which is how
     * the caller can tell nothing was picked.
     */
    private void closeActivity(AttractionEntity attractionEntity) {
        Intent intent = new Intent();
        if (attractionEntity != null) {
            // This setText fires the TextWatcher and runs one more search before the screen
            // closes; the title is then read back as the returned query.
            etSearchText.setText(attractionEntity.getTitle());
            intent.putExtra("selected_tour_attraction", attractionEntity);
            // The key is the same string as EXTRA_SEARCH_QUERY, so a caller can pass the returned
            // query back in on the next launch.
            intent.putExtra("extra.search.query", etSearchText.getText().toString());
        }
        setResult(RESULT_OK, intent);
        close();
    }

    private void close() {
        finish();
        // Zero animation ids suppress the exit transition; the call has to come right after finish
        // to apply.
        overridePendingTransition(0, 0);
    }

    /**
     * Overriden method for hardware backbutton.
     */

    @Override
    public void onBackPressed() {
        // The default back handling finishes without a result of its own; the zero transition only
        // removes the exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the last sticky Integer at once, so the badge shows the current
        // cart count each time the screen starts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop pairs with onStart, so events are received only while the
        // activity is visible.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event bus cart count.
     *
     * @param count the count
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusCartCount(Integer count){
        // Runs on the main thread as the annotation requires, so it can touch the badge views
        // directly.
        setCartCount(count);
    }

    private void setCartCount(int count) {
        cartCount = count;
        if (count > 0) {
            tvCartItemCount.setVisibility(View.VISIBLE);
            // Concatenating with "" passes text; setText(int) would instead treat the count as a
            // string resource id.
            tvCartItemCount.setText("" + count);
        } else {
            tvCartItemCount.setVisibility(View.GONE);
        }
    }

}
