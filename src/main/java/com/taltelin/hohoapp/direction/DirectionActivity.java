/*
 * Lets the user choose a start and an end point for a route, fetches that route from a directions
 * URL and hands it back by saving marker and polyline data as JSON in DirectionPreferences before
 * finishing with RESULT_OK. Each point can come from a prefix search over local stops and
 * attractions, from a remote nearby-place search, from saved location history, or from the device
 * location. Both text fields share one set of fields: a title and a coordinate for each end, the
 * array_sort list and alNearByEntity. Every edit clears the title and coordinate, and a list pick
 * sets them again. Pressing apply runs routeSetUp, then DownloadTask, then ParserTask, and ends in
 * closeActivity, which persists the result.
 */
package com.taltelin.hohoapp.direction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltelin.hohoapp.R;
import com.taltelin.hohoapp.analytics.Analytics;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.LocationAddressDB;
import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.exploremap.generic.GenericMarkerOption;
import com.taltelin.hohoapp.exploremap.generic.GenericPolylineOption;
import com.taltelin.hohoapp.model.AttractionEntity;
import com.taltelin.hohoapp.model.LocationHistoryEntity;
import com.taltelin.hohoapp.model.NearByEntity;
import com.taltelin.hohoapp.model.StopsEntity;
import com.taltelin.hohoapp.parser.NearByParser;
import com.taltelin.hohoapp.preferences.DirectionPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.DialogUtil;
import com.taltelin.hohoapp.utility.DirectionsJSONParser;
import com.taltelin.hohoapp.utility.GoogleAnalyticsTags;
import com.taltelin.hohoapp.utility.SearchDialog;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds this instance so that it can be used as a Context in listeners and inner tasks.
     */
    Activity activity;
    /**
     * Created on demand by showProgress. isDialogVisible tracks it so that a second show or a
     * stray dismiss does nothing.
     */
    private SearchDialog progressdialog;
    AttractionDB attractionDBDb;
    StopsOperationsDB stopsOperationsDb;
    LocationAddressDB locationAddaressDb;
    public ImageView ivDriving,ivTransportation,ivWalkingDirection;
    ImageView ivSwipe;
    EditText etMyLocation,etDestination;
    ListView lvSearch,lvLocationHistory;
    Button btnMyLocation,btnCancelDirection,btnApplyDirection;
    LinearLayout tvMoreHistory;


    private boolean isDialogVisible = false;
    /**
     * Filled by ParserTask once a route is parsed. closeActivity serializes it, or stores null
     * when it is null or empty.
     */
    List<GenericPolylineOption> polylineOptions;
    /**
     * Sent as the mode parameter of the directions URL. The mode icons in onClick change it, and
     * it starts as walking.
     */
    String drivingType = "walking";
    /**
     * A "more history" footer, inflated once in mappingWidgets. It is attached to the history list
     * only while part of the history is hidden.
     */
    View footerView;
    public   static final String EXTRA_ATTRACTION_TITLE = "extra.attraction.title";
    public   static final String EXTRA_ATTRACTION_ID = "extra.attraction.id";
    public static final String EXTRA_ATTRACTION_LOCATION = "extra.attraction.position";


    /**
     * Replaced by each non-null Location event. Wherever the "my location" choice is turned into
     * coordinates, this value is read at that moment.
     */
    Location currentLocation;

    FrameLayout flSearch;
    LinearLayout llHistory;

    /**
     * The history entries currently shown. History click positions index straight into this list,
     * so it must always match the adapter.
     */
    ArrayList<LocationHistoryEntity> alLocationHistory;
    /**
     * Loaded from the stops table each time a swipeArray method runs. Used for prefix search and
     * to resolve clicked titles into coordinates.
     */
    ArrayList<StopsEntity> alStops = new ArrayList<>();
    ArrayList<AttractionEntity> alAttractions = new ArrayList<>();
    /**
     * Shared result list. getStopsNAttractionByText clears and refills it on each edit, and a
     * finished nearby search appends its titles after the local matches.
     */
    ArrayList<String> array_sort = new ArrayList<>();

    /**
     * Replaced wholesale by each nearby search. It is matched by title on list clicks before stops
     * and attractions.
     */
    ArrayList<NearByEntity> alNearByEntity = new ArrayList<>();
    List<GenericMarkerOption> markerOptions;
    /**
     * A destination counts as chosen only when both its title and its coordinate are set; the text
     * watcher resets both on every edit.
     */
    GenericLatLng destinationLatlng = null;
    String destinationTitle = null;

    /**
     * Defaults to the current location in onCreate and getIntentData. It is reset by source edits
     * and set again by picks or the "my location" button.
     */
    GenericLatLng sourceLatlng = null;
    String sourceTitle = null;
    /**
     * True while only the first four history entries are shown. It turns false for good once the
     * footer is tapped.
     */
    boolean footerMoreDisplay = true;
    /**
     * Set by the focus listeners. The source-side click listeners read it to decide which endpoint
     * a picked item fills.
     */
    boolean isSourceFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the databases must exist before mappingWidgets, whose swipeArray
        // calls query them, and the widgets must exist before getIntentData and
        // setUpInitialHistory use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);
        activity=this;
        // Starts from a fixed coordinate with an empty provider name, so currentLocation is
        // non-null before the first EventBus location arrives.
        currentLocation = new Location("");
        currentLocation.setLatitude(51.5052302);
        currentLocation.setLongitude(-0.1429247);
        sourceLatlng = new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        initialization();
        mappingWidgets();
        getIntentData();
        setUpInitialHistory();
        etDestination.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a directions screen view on every resume, not just the first.
        Analytics.screenTracking(activity, GoogleAnalyticsTags.Tracking.DIRECTIONS,"","");
    }
    /**
     * Takes the source title from whatever text etMyLocation holds at this point. The destination
     * comes from the launching Intent's title and its Serializable GenericLatLng.
     */
    private void getIntentData(){
        sourceLatlng = new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        sourceTitle=etMyLocation.getText().toString();
        Intent intent=getIntent();
        // Setting the text fires the destination watcher, which clears destinationTitle and
        // destinationLatlng and may show the search frame. That is why the fields are assigned
        // afterwards and flSearch is hidden last.
        etDestination.setText(intent.getStringExtra(EXTRA_ATTRACTION_TITLE));
        destinationTitle = intent.getStringExtra(EXTRA_ATTRACTION_TITLE);
        destinationLatlng =(GenericLatLng) intent.getSerializableExtra(EXTRA_ATTRACTION_LOCATION);
        flSearch.setVisibility(View.GONE);
    }

    /**
     * Sticky, so the last posted Location is delivered as soon as onStart registers. Null events
     * are ignored so the previous location stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky=true)
    public void getLocation(Location location) {
        if(location != null){
            currentLocation = location;
            Log.i("currentLocation",  "onReceive: "+ currentLocation.getLatitude());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so location updates arrive only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void mappingWidgets(){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        ivDriving=(ImageView)findViewById(R.id.ivDriving);
        ivTransportation=(ImageView)findViewById(R.id.ivTransportation);
        ivWalkingDirection=(ImageView)findViewById(R.id.ivWalkingDirection);
        etMyLocation=(EditText)findViewById(R.id.etMyLocation);
        etDestination=(EditText)findViewById(R.id.etDestination);
        btnCancelDirection=(Button)findViewById(R.id.ivCancelDirection);
        btnApplyDirection=(Button)findViewById(R.id.ivApplyDirection);
        ivSwipe=(ImageView)findViewById(R.id.ivSwipe);
        lvLocationHistory=(ListView)findViewById(R.id.lvLocationHistory);
        llHistory=(LinearLayout) findViewById(R.id.llHistory);
        flSearch=(FrameLayout)findViewById(R.id.flSearch);
        btnMyLocation=(Button)findViewById(R.id.btnMyLocation);
        lvSearch=(ListView)findViewById(R.id.lvSearch);
        footerView = inflater.inflate(R.layout.history_direction_footer, null);
        tvMoreHistory=(LinearLayout)footerView.findViewById(R.id.tvMoreHistory);

        ivDriving.setOnClickListener(this);
        ivTransportation.setOnClickListener(this);
        ivWalkingDirection.setOnClickListener(this);
        etMyLocation.setOnClickListener(this);
        etDestination.setOnClickListener(this);
        btnCancelDirection.setOnClickListener(this);
        btnApplyDirection.setOnClickListener(this);
        tvMoreHistory.setOnClickListener(this);
        btnMyLocation.setOnClickListener(this);


        // When the source field gains focus, clears a "my location" text so the user can type. It
        // then reruns swipeArraySource, so the shared list click listeners fill the source end.
        etMyLocation.setOnFocusChangeListener((view, b) -> {
            if (b) {
                isSourceFocus = true;
                if (etMyLocation.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location))) {
                    etMyLocation.setText("");
                }
                swipeArraySource();
            }
        });

        // Mirrors the source focus listener. Rerunning swipeArrayDestination makes the search and
        // history list clicks target the destination again.
        etDestination.setOnFocusChangeListener((view, b) -> {
            if (b) {
                isSourceFocus = false;
                if (etDestination.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location))) {
                    etDestination.setText("");
                }
                swipeArrayDestination();
            }
        });

        // Both setups run once at start. setOnItemClickListener replaces any earlier listener, so
        // the destination version set last is the one active until a field gains focus.
        swipeArraySource();
        swipeArrayDestination();


        // Swaps the two endpoints. All four values are captured first, because each setText fires
        // a watcher that clears that side's title and coordinate; they are written back after both
        // texts change.
        ivSwipe.setOnClickListener(view -> {

            String string1=destinationTitle;
            String string2=sourceTitle;
            GenericLatLng latlng1=sourceLatlng;
            GenericLatLng latlng2=destinationLatlng;

            Animation startRotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.swipe_anim);
            ivSwipe.startAnimation(startRotateAnimation);

            Animation upAnimation = AnimationUtils.loadAnimation(activity, R.anim.swipe_up_anim);
            etMyLocation.startAnimation(upAnimation);

            Animation downAnimation = AnimationUtils.loadAnimation(activity, R.anim.swipe_down_anim);
            etDestination.startAnimation(downAnimation);

            etMyLocation.setText(string1);
            etDestination.setText(string2);

            destinationTitle=string2;
            destinationLatlng=latlng1;

            sourceTitle=string1;
            sourceLatlng=latlng2;

            // Focus goes to the field that does not read "my location". The focus listener of that
            // field then finds no "my location" text to clear, so the swapped "my location" text
            // stays in place.
            if(getResources().getString(R.string.my_location).equalsIgnoreCase(destinationTitle)){
                etMyLocation.requestFocus();
            }
            if(getResources().getString(R.string.my_location).equalsIgnoreCase(sourceTitle)){
                etDestination.requestFocus();
            }
        });
    }

    /**
     * All three database helpers open the same database, whose name comes from CommonParamsUtil.
     */
    public void initialization(){
        stopsOperationsDb = new StopsOperationsDB(activity, CommonParamsUtil.getDatabaseName(activity));
        attractionDBDb = new AttractionDB(activity, CommonParamsUtil.getDatabaseName(activity));
        locationAddaressDb = new LocationAddressDB(activity, CommonParamsUtil.getDatabaseName(activity));
    }

    /**
     * With footerMoreDisplay true, loads four entries and adds the footer only if none is attached
     * and more than four exist. For example, six saved entries give four rows plus the footer, and
     * three give three rows with no footer.
     */
    private void setUpInitialHistory(){

        if (footerMoreDisplay)
        {
            alLocationHistory =locationAddaressDb.selectData(4);

            if (lvLocationHistory.getFooterViewsCount() == 0 && locationAddaressDb.selectAllData().size()>4)
            {
                footerMoreDisplay = true;
                lvLocationHistory.addFooterView(footerView);
            }
        } else {
            alLocationHistory = locationAddaressDb.selectAllData();

            if (lvLocationHistory.getFooterViewsCount() == 1)
            {
                footerMoreDisplay = false;
                lvLocationHistory.removeFooterView(footerView);
            }
        }
        setUpHistory();
    }

    /**
     * Rebinds alLocationHistory as it is, without querying the database again. An empty list hides
     * the whole history section.
     */
    public void setUpHistory(){

        if(alLocationHistory.size()>0)
            setHistoryAdapter(alLocationHistory);
        else {
            llHistory.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        // Fills the source with "my location" only when neither field already reads it, so both
        // ends cannot be the device location. The text change also fires the source watcher before
        // the explicit assignments.
        if(view==btnMyLocation){
            if(!etMyLocation.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location))
                    && !etDestination.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location)) ){
                etMyLocation.setText(getResources().getString(R.string.my_location));
                sourceTitle = getResources().getString(R.string.my_location);
                sourceLatlng =new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }else if(view==btnCancelDirection){
            closeActivity();
        }else if(view==btnApplyDirection){
            // Both ends need a title and a coordinate. Text typed but not picked from a list
            // leaves the coordinate null, because the watchers clear it on each edit, so the error
            // dialog is shown instead.
            if(TextUtils.isEmpty(sourceTitle) || sourceLatlng == null
                    || TextUtils.isEmpty(destinationTitle)||destinationLatlng == null){
                DialogUtil.getErrorDialog(activity,activity.getResources().getString(R.string.select_valide_destination)).show();
            }else {
                // A "my location" end is refreshed to the latest currentLocation just before
                // routing. Only one side is checked, and the source is checked first.
                if(sourceTitle.equalsIgnoreCase(activity.getResources().getString(R.string.my_location))){
                    sourceLatlng =new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                }else if(destinationTitle.equalsIgnoreCase(activity.getResources().getString(R.string.my_location))){
                    destinationLatlng =new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
                routeSetUp();
            }
        }else if(view==ivTransportation){
            // Each mode icon sets its own drawable to the active one, resets the other two, and
            // stores the mode string used in the URL.
            ivTransportation.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bus_direction_active));
            ivDriving.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.car_direction));
            ivWalkingDirection.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.walk_direction));
            drivingType = "driving";
        }else if(view==ivDriving){
            ivTransportation.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bus_direction));
            ivDriving.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.car_direction_active));
            ivWalkingDirection.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.walk_direction));
            drivingType = "driving";
        }else if(view==ivWalkingDirection){
            ivTransportation.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bus_direction));
            ivDriving.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.car_direction));
            ivWalkingDirection.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.walk_direction_active));
            drivingType = "walking";
        } else if (view==tvMoreHistory && footerMoreDisplay)
        {
            alLocationHistory = new ArrayList<LocationHistoryEntity>();
            alLocationHistory = locationAddaressDb.selectAllData();
            footerMoreDisplay = false;
            lvLocationHistory.removeFooterView(footerView);
            setHistoryAdapter(alLocationHistory);
        }
    }

    /**
     * Hands the route back through DirectionPreferences, not the result Intent, which carries no
     * extras. Empty or absent markers and polylines are stored as null, so a cancel before any
     * route clears both values.
     */
    private void closeActivity()
    {
        dismissProgress();
        Intent intent = new Intent();

        if(markerOptions!=null && markerOptions.size() > 0)
            DirectionPreferences.setMarkerOptionString(new Gson().toJson(markerOptions), activity);
        else
            DirectionPreferences.setMarkerOptionString(null, activity);

        if(polylineOptions!=null && polylineOptions.size() > 0)
            DirectionPreferences.setPolylineOptionsString(new Gson().toJson(polylineOptions), activity);
        else
            DirectionPreferences.setPolylineOptionsString(null,activity);

        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Wires the destination field. It reloads stops and collects every stop and attraction title,
     * installs the text watcher and the search action, and replaces the click listeners of both
     * lists.
     */
    public void swipeArrayDestination(){

        etDestination.setHint(activity.getResources().getString(R.string.choose_destination));

        // alStops must be loaded before getAllSearchData, which reads it. That call also reloads
        // alAttractions.
        alStops = stopsOperationsDb.selectData();
        final ArrayList<String> array_temp = getAllSearchData();
        etDestination.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            // Any edit first drops the chosen destination. Other text runs the prefix search and
            // shows its matches. Text equal to "my location", ignoring case, sets the destination
            // to the current coordinates and switches back to the history view.
            @Override
            public void afterTextChanged(Editable arg0) {
                destinationTitle="";
                destinationLatlng=null;
                if (!etDestination.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location)))
                {
                    array_sort = getStopsNAttractionByText(etDestination.getText().toString().trim());
                    setSearchListAdapter(arg0.toString(), array_sort);
                }

                else
                {

                    if(TextUtils.isEmpty(etDestination.getText().toString().trim())){
                        destinationTitle="";
                        destinationLatlng=null;
                        flSearch.setVisibility(View.GONE);
                        setUpHistory();
                    }else {
                        destinationTitle=getResources().getString(R.string.my_location);
                        destinationLatlng=new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                        flSearch.setVisibility(View.GONE);
                        setUpHistory();
                    }
                }
            }
        });

        // The search action is installed only when array_sort is empty at setup time. On IME
        // search it queries nearby places for the typed keyword around currentLocation.
        if(array_sort.size() <= 0) {
            etDestination.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        final Location location = currentLocation ;
                        if (location != null && etDestination.getText().toString().trim() != null) {
                            new AsyncTask<Void, Void, Void>() {
                                String destination = "";

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The keyword is read here on the UI thread, before
                                    // doInBackground runs on a pool thread.
                                    destination = etDestination.getText().toString();
                                }

                                @Override
                                protected Void doInBackground(Void... arg0) {
                                    try {
                                        // The keyword is URL-encoded. Coordinates and language are
                                        // appended as they are. The result replaces
                                        // alNearByEntity, which list clicks then match by
                                        // title.
                                        alNearByEntity = NearByParser.nearByParser(URLs.nearbyPlaceUrl+"?language="+CommonParamsUtil.getLanguage(activity)+"&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&keyword=" + URLEncoder.encode(destination, "UTF-8"), activity);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // Nearby titles are appended after the local prefix matches
                                    // already in array_sort, and the list is rebound. With no
                                    // results the list is emptied, history is shown again and a
                                    // toast is displayed.
                                    if(alNearByEntity!=null&&alNearByEntity.size()>0){
                                        for (int i = 0; i < alNearByEntity.size(); i++) {
                                            array_sort.add(alNearByEntity.get(i).getTitle());
                                        }

                                        lvSearch.setAdapter(new ArrayAdapter<String>(activity, R.layout.search_place_raw,array_sort));
                                    }else{
                                        lvSearch.setAdapter(null);
                                        setUpHistory();
                                        Toast.makeText(activity, R.string.location_not_fatched,Toast.LENGTH_SHORT).show();
                                    }
                                    super.onPostExecute(result);
                                }


                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Returning true consumes the search action once the task has started.
                            // Other actions return false and keep their default handling.
                            return true;
                        }else{
                            Toast.makeText(activity, R.string.location_not_fatched,Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
        }
                lvSearch.setOnItemClickListener((parent, view, position, id) -> {

                    try {
                        destinationLatlng = null;
                        destinationTitle = null;
                        // A nearby result with the clicked title takes precedence. The position
                        // cannot index alNearByEntity: the rows list stop and attraction matches
                        // first, and alNearByEntity keeps its results while the user types again.
                        for (int i = 0; i < alNearByEntity.size(); i++) {
                            if (alNearByEntity.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                                destinationLatlng = new GenericLatLng(Double.parseDouble(alNearByEntity.get(i).getLat()), Double.parseDouble(alNearByEntity.get(i).getLongi()));
                                destinationTitle = alNearByEntity.get(i).getTitle();
                            }
                        }
                        // Without a nearby match, the clicked title is looked up in stops, then in
                        // attractions. The loops do not stop at a match, so when titles repeat the
                        // last one wins.
                        if (destinationLatlng == null) {
                            destinationLatlng = null;
                            String data = array_temp.get(position);
                            for (int i = 0; i < alStops.size(); i++) {
                                if (alStops.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                                    destinationLatlng = new GenericLatLng(Double.parseDouble(alStops.get(i).getLattitude()), Double.parseDouble(alStops.get(i).getLongitude()));
                                    destinationTitle = alStops.get(i).getTitle();
                                }
                            }
                            if(destinationLatlng == null){
                                for (int i = 0; i<  alAttractions.size(); i++) {
                                    if (alAttractions.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                                        destinationLatlng = new GenericLatLng(Double.parseDouble(alAttractions.get(i).getLattitude()), Double.parseDouble(alAttractions.get(i).getLongitude()));
                                        destinationTitle = alAttractions.get(i).getTitle();
                                    }
                                }

                            }
                        }

                        // setText fires the destination watcher, which clears both fields. The
                        // picked title and coordinate are saved beforehand and restored
                        // afterwards.
                        String title = destinationTitle;
                        GenericLatLng latlng = destinationLatlng;
                        etDestination.setText(destinationTitle);
                        destinationTitle = title;
                        destinationLatlng = latlng;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Picks a history entry by its position in alLocationHistory. The same
                // save-and-restore around setText keeps the values that the watcher would clear.
                lvLocationHistory.setOnItemClickListener((parent, view, position, id) -> {
                    destinationTitle = alLocationHistory.get(position).getLocAddress();
                    destinationLatlng = new GenericLatLng(alLocationHistory.get(position).getLatitude(), alLocationHistory.get(position).getLongitude());
                    String title = destinationTitle;
                    GenericLatLng latlng = destinationLatlng;
                    etDestination.setText(destinationTitle);
                    flSearch.setVisibility(View.GONE);
                    destinationTitle = title;
                    destinationLatlng = latlng;
                    setUpHistory();
                });
    }

    /**
     * Mirror of swipeArrayDestination for the source field. Its list click listeners differ: they
     * write into whichever end isSourceFocus names.
     */
    public void swipeArraySource(){

        etMyLocation.setHint(activity.getResources().getString(R.string.choose_your_location));

        alStops = stopsOperationsDb.selectData();
        final ArrayList<String> array_temp = getAllSearchData();
        etMyLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                sourceTitle="";
                sourceLatlng=null;
                if (!etMyLocation.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.my_location)))
                {
                    array_sort = getStopsNAttractionByText(etMyLocation.getText().toString().trim());
                    setSearchListAdapter(arg0.toString(), array_sort);
                }

                else
                {
                    if(TextUtils.isEmpty(etMyLocation.getText().toString().trim())){
                        sourceTitle="";
                        sourceLatlng=null;
                        flSearch.setVisibility(View.GONE);
                        setUpHistory();
                    }else {
                        sourceTitle=getResources().getString(R.string.my_location);
                        sourceLatlng=new GenericLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        flSearch.setVisibility(View.GONE);
                        setUpHistory();
                    }
                }
            }
        });

        if(array_sort.size() <= 0) {
            etMyLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        final Location location = currentLocation ;
                        if (location != null && etMyLocation.getText().toString().trim() != null) {
                            new AsyncTask<Void, Void, Void>() {
                                String source = "";

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The keyword is captured on the UI thread for the background
                                    // query below, which builds the same URL as the destination
                                    // search.
                                    source = etMyLocation.getText().toString();
                                }

                                @Override
                                protected Void doInBackground(Void... arg0) {
                                    try {
                                        alNearByEntity  = NearByParser.nearByParser(URLs.nearbyPlaceUrl+"?language="+CommonParamsUtil.getLanguage(activity)+"&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&keyword=" + URLEncoder.encode(source, "UTF-8"), activity);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if(alNearByEntity!=null&&alNearByEntity.size()>0){
                                        for (int i = 0; i < alNearByEntity.size(); i++) {
                                            array_sort.add(alNearByEntity.get(i).getTitle());
                                        }

                                        lvSearch.setAdapter(new ArrayAdapter<String>(activity, R.layout.search_place_raw,array_sort));
                                    }else{
                                        lvSearch.setAdapter(null);
                                        setUpHistory();
                                        Toast.makeText(activity, R.string.location_not_fatched,Toast.LENGTH_SHORT).show();                                       }
                                    super.onPostExecute(result);
                                }

                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            return true;
                        }else{
                            Toast.makeText(activity, R.string.location_not_fatched,Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
        }

        // Resolves the clicked title to a coordinate with the same precedence as the destination
        // list. The text is set before the fields, so the watcher's clearing is overwritten.
        lvSearch.setOnItemClickListener((parent, view, position, id) -> {

            try {
                String title = "";
                GenericLatLng latlng = null;
                // The clicked title is matched against nearby results, then stops, then
                // attractions, as in the destination list.
                for (int i = 0; i < alNearByEntity.size(); i++) {
                    if (alNearByEntity.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                        latlng = new GenericLatLng(Double.parseDouble(alNearByEntity.get(i).getLat()), Double.parseDouble(alNearByEntity.get(i).getLongi()));
                        title = alNearByEntity.get(i).getTitle();
                    }
                }
                if(latlng == null) {

                    String data = array_temp.get(position);
                    for (int i = 0; i < alStops.size(); i++) {
                        if (alStops.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                            latlng  = new GenericLatLng(Double.parseDouble(alStops.get(i).getLattitude()), Double.parseDouble(alStops.get(i).getLongitude()));
                            title = alStops.get(i).getTitle();
                        }
                    }

                    if(latlng == null) {

                        for (int i = 0; i < alAttractions.size(); i++) {
                            if (alAttractions.get(i).getTitle().equals(lvSearch.getItemAtPosition(position))) {
                                latlng  = new GenericLatLng(Double.parseDouble(alAttractions.get(i).getLattitude()), Double.parseDouble(alAttractions.get(i).getLongitude()));
                                title = alAttractions.get(i).getTitle();
                            }
                        }
                    }
                }


                // isSourceFocus decides which end is filled. When nothing matched, title stays
                // empty and the coordinate stays null, so apply rejects the choice.
                if(isSourceFocus){
                    etMyLocation.setText(title);
                    sourceTitle = title;
                    sourceLatlng = latlng;

                }else {
                    etDestination.setText(title);
                    destinationTitle = title;
                    destinationLatlng = latlng;
                }

            }catch (Exception e){
                e.printStackTrace();
            }



        });

        // History picks go to the focused end, using the same save-and-restore around setText as
        // the other click handlers.
        lvLocationHistory.setOnItemClickListener((parent, view, position, id) -> {

            if(isSourceFocus){
                sourceTitle = alLocationHistory.get(position).getLocAddress();
                sourceLatlng = new GenericLatLng(alLocationHistory.get(position).getLatitude(), alLocationHistory.get(position).getLongitude());

                String title = sourceTitle;
                GenericLatLng latlng = sourceLatlng;
                etMyLocation.setText(sourceTitle);
                flSearch.setVisibility(View.GONE);
                sourceTitle = title;
                sourceLatlng = latlng;

            }else {
                destinationTitle = alLocationHistory.get(position).getLocAddress();
                destinationLatlng = new GenericLatLng(alLocationHistory.get(position).getLatitude(), alLocationHistory.get(position).getLongitude());

                String title = destinationTitle;
                GenericLatLng latlng = destinationLatlng;
                etDestination.setText(destinationTitle);
                flSearch.setVisibility(View.GONE);
                destinationTitle = title;
                destinationLatlng = latlng;
            }

            setUpHistory();
        });
    }

    /**
     * Blank text hides the search frame and shows history. Any other text shows the frame, even
     * when the match list is empty.
     */
    public void setSearchListAdapter(String arg0,ArrayList<String> array_temp){

        if (arg0.trim().length() > 0)
        {
            flSearch.setVisibility(View.VISIBLE);
            lvSearch.setAdapter(new ArrayAdapter<String>(activity, R.layout.search_place_raw,array_temp));
        }
        else
        {
            lvSearch.setAdapter(null);
            flSearch.setVisibility(View.GONE);

            setUpHistory();
        }
    }

    /**
     * Keeps titles that begin with text, ignoring case, with stops first and then attractions. For
     * example, "br" has length 2, so "Bridge" matches through its first two characters, while the
     * one-letter title "B" is skipped. Empty text matches every title.
     */
    public ArrayList<String> getStopsNAttractionByText(String text){

        array_sort.clear();

        int textlength = text.length();
        for (int i = 0; i < alStops.size(); i++)
        {
            if (textlength <= alStops.get(i).getTitle().length())
            {
                if (text.equalsIgnoreCase((String) alStops.get(i).getTitle().subSequence(0, textlength)))
                {
                    array_sort.add(alStops.get(i).getTitle().toString());
                }
            }
        }

        for (int i = 0; i < alAttractions.size(); i++)
        {
            if (textlength <= alAttractions.get(i).getTitle().length())
            {
                if (text.equalsIgnoreCase((String) alAttractions.get(i).getTitle().subSequence(0, textlength)))
                {
                    array_sort.add(alAttractions.get(i).getTitle().toString());
                }
            }
        }

        // Returns the array_sort field itself, not a copy, so callers that assign the result to
        // array_sort still share one list.
        return array_sort;
    }

    /**
     * Collects every stop title, then every attraction title, in that order. It also reloads
     * alAttractions from the database, which later searches and clicks depend on.
     */
    public ArrayList<String> getAllSearchData(){
        ArrayList<String> array_temp = new ArrayList<>();
        for (int i = 0; i < alStops.size(); i++) {
            array_temp.add(alStops.get(i).getTitle());
        }
        alAttractions = new ArrayList<>();
        alAttractions = attractionDBDb.selectData();
        for (int i = 0; i < alAttractions.size(); i++) {
            array_temp.add(alAttractions.get(i).getTitle());
        }
        return array_temp;
    }

    /**
     * Builds a source marker without a title and a destination marker with one, both at alpha
     * 0.91. A null destination skips the download and closes at once, storing no route.
     */
    public void routeSetUp(){
        List<GenericLatLng> latlngList = new ArrayList<>();
        latlngList.add(sourceLatlng);
        markerOptions = new ArrayList<>();

        GenericMarkerOption sourceMarkerOption=new GenericMarkerOption();
        sourceMarkerOption.position(sourceLatlng);
        sourceMarkerOption.alpha(0.91f);
        if(destinationLatlng!=null)
        {
            markerOptions.add(sourceMarkerOption);
            latlngList.add(destinationLatlng);

            GenericMarkerOption destinationMarkerOption=new GenericMarkerOption();
            destinationMarkerOption.position(destinationLatlng);
            destinationMarkerOption.title(destinationTitle);
            destinationMarkerOption.alpha(0.91f);
            markerOptions.add(destinationMarkerOption);



            if (latlngList.size() >= 2) {
                String url = getDirectionsUrl(latlngList.get(0), latlngList.get(1));
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(url);
                // Saves only one end into history: the source when it is not "my location",
                // otherwise the destination. For example, source "A" with destination "B" stores
                // only "A".
                if (!sourceTitle.equalsIgnoreCase(getResources().getString(R.string.my_location)))
                {
                    locationAddaressDb.insert(sourceLatlng.latitude, sourceLatlng.longitude, sourceTitle);
                }
                else if (!destinationTitle.equalsIgnoreCase(getResources().getString(R.string.my_location)))
                {
                    locationAddaressDb.insert(destinationLatlng.latitude, destinationLatlng.longitude, destinationTitle);
                }

            }
        }else {
            closeActivity();
        }
    }

    /**
     * For origin (1.5, 2.5), destination (3.0, 4.0) and walking mode, this gives
     * googleDirectionUrl followed by
     * "json?origin=1.5,2.5&destination=3.0,4.0&sensor=false&mode=walking".
     */
    private String getDirectionsUrl(GenericLatLng origin,GenericLatLng dest){
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String mode = "mode="+drivingType;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false&";
        String parameters = str_origin+"&"+str_dest+"&"+sensor+mode;
        String output = "json?";
        return URLs.googleDirectionUrl + output + parameters;
    }

    /**
     * Joins the response lines without line breaks. Any error while connecting or reading is
     * swallowed and "" is returned, though closing the stream in finally can still throw
     * IOException.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream in = null;
        HttpURLConnection url = null;
        try{
            URL urlObj = new URL(strUrl);
            url = (HttpURLConnection) urlObj.openConnection();
            url.connect();
            in = url.getInputStream();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sBuffer = new StringBuffer();
            String line = "";
            while( ( line = bReader.readLine()) != null){
                sBuffer.append(line);
            }

            data = sBuffer.toString();
            bReader.close();
        }catch(Exception e){
        }finally{
            if(in != null)
                in.close();
            if(url != null)
                url.disconnect();
        }
        return data;
    }

    /**
     * Creates a new adapter on each call and makes the history section visible, whatever was
     * hidden before.
     */
    public void setHistoryAdapter(ArrayList<LocationHistoryEntity> array_temp)
    {
        llHistory.setVisibility(View.VISIBLE);
        DirectionHistoryListAdapter simpleAdapter =new DirectionHistoryListAdapter(array_temp,activity);
        lvLocationHistory.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * Shows at most one blocking, non-cancelable loading dialog, and only while the activity is
     * not finishing.
     */
    public void showProgress() {

        if(!activity.isFinishing()&&!isDialogVisible) {
            progressdialog = new SearchDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressdialog.setContentView(R.layout.loading);
            progressdialog.setCancelable(false);
            progressdialog.show();
            progressdialog.findViewById(R.id.loading_icon).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.flip_anim));
            isDialogVisible=true;
        }
    }

    /**
     * Clears the flag only after a showing dialog is dismissed, so showProgress can later create a
     * new one.
     */
    public void dismissProgress() {
        if(!activity.isFinishing()&&isDialogVisible) {
            if (progressdialog != null && progressdialog.isShowing()) {
                progressdialog.dismiss();
                isDialogVisible=false;
            }
        }
    }

    /**
     * Second stage of the route fetch. It parses the directions JSON off the UI thread, then
     * builds the polyline on the UI thread and closes the activity.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                // An empty body from a failed download makes this constructor throw. routes then
                // stays null, and onPostExecute shows the error dialog.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                dismissProgress();
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result != null && result.size() > 0 ) {
                GenericPolylineOption lineOptions = null;
                polylineOptions= new ArrayList<>();

                if(UDF.isOnline(activity)){
                    // Each route is a list of maps: index 0 carries distance, index 1 carries
                    // duration, and the rest carry lat and lng. For example, a path of five maps
                    // yields three points.
                    for (int i = 0; i < result.size(); i++) {
                        ArrayList<GenericLatLng> points = new ArrayList<>();
                        lineOptions = new GenericPolylineOption();
                        List<HashMap<String, String>> path = result.get(i);
                        String distance = "";
                        String duration = "";
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            if(j==0){    // Get distance from the list
                                distance = point.get("distance");
                                continue;
                            }else if(j==1){ // Get duration from the list
                                duration = point.get("duration");
                                continue;
                            }
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            GenericLatLng position = new GenericLatLng(lat, lng);
                            points.add(position);
                        }
                        lineOptions.addAll(points);
                        lineOptions.width(8);
                        lineOptions.color(Color.GREEN);
                    }

                    // lineOptions holds the polyline built last, and that one is stored before
                    // closeActivity persists it and finishes.
                    if(lineOptions != null) {
                        polylineOptions.add(lineOptions);
                        closeActivity();
                    }
                }else{
                    dismissProgress();
                    DialogUtil.getErrorDialog(activity,R.string.internet_not_available).show();
                }
            }else{
                dismissProgress();
                if(activity!=null&&!activity.isFinishing())
                    DialogUtil.getErrorDialog(activity,activity.getResources().getString(R.string.error)).show();
            }
        }
    }

    /**
     * First stage of the route fetch. It shows the progress dialog, downloads the directions body,
     * and always passes it, possibly empty, to a new ParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                dismissProgress();
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
}
