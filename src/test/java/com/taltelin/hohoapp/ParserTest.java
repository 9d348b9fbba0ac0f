/*
 * Exercises the parsers and the shared async tasks end to end against the in-process Backend
 * store, passing the same query strings and JSON bodies the app's callers build. setUp launches a
 * bare Activity to use as a Context and builds the device suffix that feed() appends to feed URLs.
 * Results come back three ways: as return values from blocking parsers, through get() on
 * AsyncTasks capped at 20 seconds, or through answer() for parsers that report to a callback. Two
 * tests change shared Backend records and undo those changes in finally blocks, so later tests see
 * the store unchanged.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.os.AsyncTask;

import com.taltelin.hohoapp.commonasync.AddToWishListAsyncTask;
import com.taltelin.hohoapp.commonasync.AddToWishListTask;
import com.taltelin.hohoapp.commonasync.CartCountAsync;
import com.taltelin.hohoapp.commonasync.GetNextBusDetailTask;
import com.taltelin.hohoapp.commonasync.ParseProduct;
import com.taltelin.hohoapp.commonasync.ParseWishList;
import com.taltelin.hohoapp.commonasync.RemoveFromWishListTask;
import com.taltelin.hohoapp.database.AllAudioDB;
import com.taltelin.hohoapp.database.AllRoutesDB;
import com.taltelin.hohoapp.database.AttractionDB;
import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.StopsOperationsDB;
import com.taltelin.hohoapp.database.TourAttractionsDB;
import com.taltelin.hohoapp.database.UpgradeDB;
import com.taltelin.hohoapp.database.WalkingRoutesDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.model.AllAttractionEntity;
import com.taltelin.hohoapp.model.BuiltMyTripResponse;
import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.model.FeedbackEntity;
import com.taltelin.hohoapp.model.NearByEntity;
import com.taltelin.hohoapp.model.NextBusDetailsEntity;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.RegisterResponse;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.WishListEntity;
import com.taltelin.hohoapp.model.WishListProductEntity;
import com.taltelin.hohoapp.model.appapgrade.AppUpgradeResponseEntity;
import com.taltelin.hohoapp.model.appconfigdata.AppConfigResponseEntity;
import com.taltelin.hohoapp.model.appconfigdata.Data;
import com.taltelin.hohoapp.model.checkregistration.CheckRegistrationResponseEntity;
import com.taltelin.hohoapp.model.dataconsent.DataConsentResponseEntity;
import com.taltelin.hohoapp.model.homeguide.HomeGuideResponseEntity;
import com.taltelin.hohoapp.model.login.LoginResponseEntity;
import com.taltelin.hohoapp.model.updateconsent.UpdateConsentResponseEntity;
import com.taltelin.hohoapp.parser.AddYourBookingParser;
import com.taltelin.hohoapp.parser.AllAttractionsParser;
import com.taltelin.hohoapp.parser.AllAudioParser;
import com.taltelin.hohoapp.parser.AllRoutesParser;
import com.taltelin.hohoapp.parser.AppConfigDataParser;
import com.taltelin.hohoapp.parser.AppUpgradeParser;
import com.taltelin.hohoapp.parser.ChangePasswordParser;
import com.taltelin.hohoapp.parser.CheckRegistrationParser;
import com.taltelin.hohoapp.parser.DataConsentParser;
import com.taltelin.hohoapp.parser.FeedBackParser;
import com.taltelin.hohoapp.parser.ForgotPassParser;
import com.taltelin.hohoapp.parser.HomeGuideParser;
import com.taltelin.hohoapp.parser.LoginParser;
import com.taltelin.hohoapp.parser.NearByParser;
import com.taltelin.hohoapp.parser.NotificationListParser;
import com.taltelin.hohoapp.parser.RegisterDeviceParser;
import com.taltelin.hohoapp.parser.RegistrationParser;
import com.taltelin.hohoapp.parser.StopsParser;
import com.taltelin.hohoapp.parser.TourAttractionParser;
import com.taltelin.hohoapp.parser.UpdateConsentParser;
import com.taltelin.hohoapp.parser.WalkingRoutesParser;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.RequestUtil;
import com.taltelin.hohoapp.utility.UDF;
import com.taltelin.hohoapp.utility.URLs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The parsers and the shared tasks against the backend stand-in, called with the URLs and bodies
 * their callers build: feeds synced since a date, the start-up calls, buses and nearby places,
 * account and ticket calls with their error answers, and the wishlist and cart tasks.
 */
public class ParserTest extends AppTest {

    /**
     * Every helper and parser here opens the same database name, so rows a parser writes can be
     * read back through a separately constructed helper.
     */
    private static final String DB = "hoho.sqlite";
    private Activity activity;
    /**
     * Starts with '&' so it can follow any earlier parameter. It is built per test because the
     * Android ID and the version are read through the activity.
     */
    private String common;

    @Before
    public void setUp() {
        // The activity serves only as a Context for the databases, preferences and requests.
        activity = launch(Activity.class);
        common = "&devicetype=android&devicetoken=" + CommonParamsUtil.getAndroidId(activity) + "&appversion="
                + CommonParamsUtil.getVersion(activity);
    }

    @Test
    public void aLaterSyncAppliesWhatChangedSinceTheDateItSends() throws Exception {
        // The device last synced on 2025-08-15: it holds tour 102 under an older title, and tour 103.
        TourAttractionsDB tours = new TourAttractionsDB(activity, DB);
        // Seeds tours 102 and 103 as if stored by the last sync. The assertions below show the
        // parser overwriting 102's title and deleting 103, while returning only one changed entry.
        tour(tours, "102", "Old 48 Hour Ticket");
        tour(tours, "103", "Night Lights Bus Tour");
        // feed() turns the base plus "?" into
        // "...?language=EN&date=<date>&devicetype=android&devicetoken=<id>&appversion=<version>".
        List<TourAttraction> changed = TourAttractionParser.tourAttractionParser(feed(URLs.tourAttractionUrl + "?", "2025-08-15"), activity, DB);
        assertEquals(1, changed.size());
        assertEquals("48 Hour Hop-On Hop-Off Ticket", tours.selectDataById("102").getTitle());
        assertNull(tours.selectDataById("103"));

        // The other feeds send only what was added after the date.
        List<AllAttractionEntity> places = AllAttractionsParser.allAttractionParsing(feed(URLs.allAttractionUrl + "?", "2025-06-15"), activity, DB);
        assertEquals("Covent Garden Bistro", places.get(0).getTitle());
        assertEquals(1, new AttractionDB(activity, DB).getCount());
        // The stops URL is built by hand rather than through feed(), because it also carries
        // currency=GBP ahead of the date.
        StopsParser.stopParsing(URLs.stopsUrl + "?currency=GBP&language=EN&date=2025-03-15" + common, activity, DB);
        assertEquals(4, new StopsOperationsDB(activity, DB).selectDataByType("walking").size());
        // The audio and route feeds pass "?&", which gives "?&language=EN..."; the empty pair
        // before language is simply ignored by query parsing.
        AllAudioParser.allAudioParse(feed(URLs.allAudioGuides + "?&", "2025-07-15"), activity, DB);
        assertEquals(1, new AllAudioDB(activity, DB).getCount());
        WalkingRoutesParser.walkingRoutesParse(feed(URLs.walkingRoutes + "?&", "2025-03-15"), activity, DB);
        assertEquals("302", new WalkingRoutesDB(activity, DB).selectData().get(0).getId());
        // It saves the route images through Picasso, which refuses the main thread.
        offMainThread(() -> AllRoutesParser.allRoutesParse(feed(URLs.allRoutes + "?&", "2015-01-01"), activity, DB));
        assertEquals(5, new AllRoutesDB(activity, DB).getCount());
    }

    @Test
    public void startUpCallsAnswerWhatTheSplashReads() {
        // done::accept is handed over as the parser's callback, so the first entity it delivers
        // becomes guide.
        HomeGuideResponseEntity guide = answer("home guide", done -> HomeGuideParser.getHomeGuide("2025-10-15", activity, done::accept));
        assertEquals(1, guide.getGuidelist().size());
        assertEquals("U", guide.getGuidelist().get(0).getStatus());

        AppConfigResponseEntity config = answer("config", done -> AppConfigDataParser.getAppConfigData(activity, done::accept));
        List<String> types = new ArrayList<>();
        for (Data data : config.getData()) types.add(data.getType());
        assertTrue(types.containsAll(Arrays.asList("zippassword", "radious", "passwordpolicy", "allroutes", "audio-language")));
        AppUpgradeResponseEntity upgrade = answer("upgrade", done -> AppUpgradeParser.getAppApgrade(activity, done::accept));
        assertEquals("android", upgrade.getApp().get(0).getDevicetype());
        // An empty JSON body is enough here; only the arrival of a non-null answer is checked.
        assertTrue(answer("register device", done -> RegisterDeviceParser.registerDevice(activity, new JSONObject(), done::accept)) != null);

        NotificationDB notifications = new NotificationDB(activity, DB);
        // This listener takes no arguments, so the lambda pushes true only to signal that the list
        // has been stored.
        answer("notifications", done -> NotificationListParser.getNotificationList(activity, () -> done.accept(true)));
        int count = notifications.getNotificationList().size();
        assertTrue(count > 0);
        // The first listed entry's datetime must equal the stored last-updated value, which ties
        // the newest-first order to what the DB records as its latest sync.
        assertEquals(notifications.getNotificationList().get(0).getDatetime(), notifications.getLastUpdatedDateTime());
        // Repeating the call must leave the count unchanged, so notifications already stored are
        // not inserted twice.
        answer("notifications again", done -> NotificationListParser.getNotificationList(activity, () -> done.accept(true)));
        assertEquals(count, notifications.getNotificationList().size());
    }

    @Test
    public void nextBusesAndNearbyPlacesComeForTheStopAndPosition() throws Exception {
        // The empty braces create an anonymous subclass with no overrides. execute().get() blocks
        // until the task's result is ready, or throws after 20 seconds.
        NextBusDetailsEntity buses = new GetNextBusDetailTask("EN", "S01", activity) {
        }.execute().get(20, TimeUnit.SECONDS);
        // Accepts either a status message or a first bus entry naming the stop, since the answer
        // for a known stop may carry no bus times.
        assertTrue(buses.getMessage() != null || buses.getAlBusDetails().get(0).getDisplayMsg().contains("Westminster Bridge"));
        NextBusDetailsEntity unknown = new GetNextBusDetailTask("EN", "X99", activity) {
        }.execute().get(20, TimeUnit.SECONDS);
        // An unknown stop must give an empty bus list together with a non-empty explanatory
        // message.
        assertTrue(unknown.getAlBusDetails().isEmpty());
        assertFalse(unknown.getMessage().isEmpty());

        List<String> titles = new ArrayList<>();
        // The position and the keyword are sent as query parameters, and the expected list is
        // exactly two titles in this order.
        for (NearByEntity place : NearByParser.nearByParser(URLs.nearbyPlaceUrl + "?language=EN&latitude=51.5117&longitude=-0.1225&keyword=coffee", activity)) {
            titles.add(place.getTitle());
        }
        assertEquals(Arrays.asList("Piazza Coffee House", "Riverside Cafe"), titles);
    }

    @Test
    public void anAccountRegistersThenSignsInWithItsConsentAndPassword() throws Exception {
        // A rejected sign-in still returns an entity, with status ERROR and a non-empty message,
        // rather than failing the call.
        LoginResponseEntity wrong = login("anna@example.com", "Walker2024");
        assertEquals("ERROR", wrong.getRequeststatus().getStatus());
        assertFalse(wrong.getRequeststatus().getError().getErrormessage().isEmpty());
        DataConsentResponseEntity consent = answer("data consent", done -> DataConsentParser.getDataConsent(UDF.generateCommonJsonRequest(activity), done::accept));
        assertFalse(consent.getRequeststatus().getResponse().getDataconsent().isEmpty());

        Customer eve = new Customer();
        eve.setName("Eve Parser");
        eve.setEmailAddress("eve.parser@example.com");
        eve.setPassword("Harbour2025");
        // Check-registration answers flagprocess "Y" for an email with no account, and "N" once
        // registration has succeeded.
        assertEquals("Y", checkRegistration(eve).getRequeststatus().getResponse().getFlagprocess());
        // Consent is set before the request is built from the customer, and the sign-in below must
        // then report it as given.
        eve.setIsconsentgiven(true);
        RegisterResponse registered = RegistrationParser.registerParser(activity, URLs.signUpUrl, RequestUtil.generateRegisterJsonRequest(eve), "EN", "GBP", "device");
        assertEquals("SUCCESS", registered.getRequestStatus().getStatus());
        assertEquals("N", checkRegistration(eve).getRequeststatus().getResponse().getFlagprocess());
        LoginResponseEntity signedIn = login(eve.getEmailAddress(), "Harbour2025");
        assertEquals(registered.getRegisterUserId(), signedIn.getRequeststatus().getRegisteruserid());
        assertTrue(signedIn.getRequeststatus().getIsconsentgiven());

        // Both consent and the newsletter are withdrawn in one update, and the next sign-in must
        // report consent as not given.
        JSONObject withdraw = UDF.generateCommonJsonRequest(activity).put("registeruserid", registered.getRegisterUserId())
                .put("isconsentgiven", false).put("isnewslettersubscribed", false);
        UpdateConsentResponseEntity updated = answer("update consent", done -> UpdateConsentParser.getUpdateConsent(withdraw, done::accept));
        assertEquals("SUCCESS", updated.getRequeststatus().getStatus());
        assertFalse(login(eve.getEmailAddress(), "Harbour2025").getRequeststatus().getIsconsentgiven());

        // After the password change, only the new password is used to sign in, and that sign-in
        // must succeed.
        String change = UDF.generateCommonJsonRequest(activity).put("registeruserid", registered.getRegisterUserId())
                .put("emailaddress", eve.getEmailAddress()).put("oldpassword", "Harbour2025").put("newpassword", "Lighthouse2026").toString();
        assertEquals("SUCCESS", ChangePasswordParser.changePasswordParser(activity, URLs.changePassUrl, change).getRequestStatus().getStatus());
        assertEquals("SUCCESS", login(eve.getEmailAddress(), "Lighthouse2026").getRequeststatus().getStatus());
        // Forgot-password answers ERROR for an email with no account and SUCCESS for the account
        // registered above.
        assertEquals("ERROR", ForgotPassParser.forgotPassParser(new JSONObject().put("emailaddress", "nobody@example.com"), activity).getStatus());
        assertEquals("SUCCESS", ForgotPassParser.forgotPassParser(new JSONObject().put("emailaddress", eve.getEmailAddress()), activity).getStatus());

        FeedbackEntity feedback = new FeedbackEntity();
        feedback.setName("Eve Parser");
        feedback.setEmailAddress(eve.getEmailAddress());
        feedback.setCategory("Tours");
        feedback.setMessage("Lovely guides.");
        // The feedback answer must echo the sender's name that was submitted.
        assertEquals("Eve Parser", FeedBackParser.feedbackparser(activity, URLs.feedBackUrl, UDF.generateFeedbackJsonRequest(feedback)).getName());
    }

    @Test
    public void aNameBeyondLatin1ReachesTheServerAsTyped() throws Exception {
        Customer customer = new Customer();
        // The escapes give letters outside ISO-8859-1, so any step that encodes the request body
        // in that charset would alter the stored name.
        customer.setName("\u0141ucja \u015awi\u0105tek");
        customer.setEmailAddress("lucja.parser@example.com");
        customer.setPassword("Harbour2025");
        customer.setIsconsentgiven(true);
        RegisterResponse registered = RegistrationParser.registerParser(activity, URLs.signUpUrl, RequestUtil.generateRegisterJsonRequest(customer), "EN", "GBP", "device");
        assertEquals("SUCCESS", registered.getRequestStatus().getStatus());
        // The name is compared with the account record in the Backend store itself, not with
        // anything the app echoes back.
        assertEquals(customer.getName(), Backend.store.accountByEmail(customer.getEmailAddress()).name);
    }

    @Test
    public void aRestaurantLinkCarriesTheCustomersEmailAndNameIntact() throws Exception {
        // A '+' and an '&' are chosen because, if left unescaped in a query, they would decode as
        // a space and split the value into two parameters.
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.EMAIL, "anna+tours@example.com", activity);
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERFNAME, "Anna & Ben", activity);
        String url = RequestUtil.prepareRestaurantUrl("https://restaurant.example/book", activity);
        Map<String, String> query = new HashMap<>();
        // The query after the first '?' is split on '&', and split("=", 2) keeps any '=' inside a
        // value; a key with no '=' maps to "". URLDecoder turns '+' into a space, so the email
        // survives only if it was sent as %2B.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        assertEquals("anna+tours@example.com", query.get("email"));
        assertEquals("Anna & Ben", query.get("firstname"));
    }

    @Test
    public void onlyAPaidTicketIsAddedAndThenListedAmongThePurchases() throws Exception {
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID, "1001", activity);
        // Locale.US keeps the digits ASCII, matching the dd-MM-yyyy travel date format the booking
        // call is sent.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // TK-9999 has no booking and fails with a message; TK-7001 exists but is unpaid, and it
        // also fails until it is marked paid below.
        RegisterResponse unknown = addTicket("TK-9999", today);
        assertEquals("ERROR", unknown.getRequestStatus().getStatus());
        assertFalse(unknown.getRequestStatus().getErrorMessage().isEmpty());
        assertEquals("ERROR", addTicket("TK-7001", today).getRequestStatus().getStatus());

        // Marks the booking paid only for this block; the finally clause resets it so other tests
        // still see it unpaid.
        Backend.store.booking("TK-7001").paid = true;
        try {
            RegisterResponse added = addTicket("TK-7001", today);
            assertEquals("SUCCESS", added.getRequestStatus().getStatus());
            // On success the register-user-id field carries the ticket reference back, not a user
            // id.
            assertEquals("TK-7001", added.getRegisterUserId());
            // ParseProduct reports an untyped object, so the callback casts it before handing it
            // to answer().
            BuiltMyTripResponse trip = answer("purchases", done -> new ParseProduct(activity, "device", o -> done.accept((BuiltMyTripResponse) o)).execute());
            assertEquals(2, trip.getWishListProductEntity().size());
        } finally {
            Backend.store.booking("TK-7001").paid = false;
        }
        List<String> bought = new ArrayList<>();
        // The server trip lists two entries, but the local purchases for user 1001 hold only
        // product 101, and 101's upgrade row points at 102.
        for (PurchasedEntity entity : new PurchasedDB(activity, DB).selectDataByUser("1001", "no")) bought.add(entity.getProductid());
        assertEquals(Arrays.asList("101"), bought);
        assertEquals("102", new UpgradeDB(activity, DB).selectByProuctId("101").get(0).getUpgradeProductId());
    }

    @Test
    public void wishlistAndCartTasksKeepTheServerAndTheDeviceInStep() throws Exception {
        // The local wishlist keeps only items whose type the synced tours give.
        TourAttractionParser.tourAttractionParser(feed(URLs.tourAttractionUrl + "?", "2015-01-01"), activity, DB);
        UserPrefernces.setUserValue(ConstantUtil.Prefrences.USERID, "1001", activity);
        WishListOperationsDB wishList = new WishListOperationsDB(activity, DB);
        try {
            WishListEntity added = answer("add", done -> new AddToWishListTask(activity, "A01", "attraction", o -> done.accept((WishListEntity) o)).execute());
            assertEquals("SUCCESS", added.getRequestStatus().getStatus());
            assertEquals("A01", added.getWishId());
            // A02 is already in the list: WL204 still writes the local row.
            assertTrue(new AddToWishListAsyncTask(activity, "A02", "attraction").execute().get(20, TimeUnit.SECONDS) > 0);
            assertTrue(wishList.selectDataFromData("A02", "1001", "attraction"));

            // ParseWishList pulls the server list into the device, after which user 1001 has three
            // local rows.
            new ParseWishList(activity).execute().get(20, TimeUnit.SECONDS);
            assertEquals(3, wishList.selectDataFromUid("1001").size());
            // The first removal returns 1; repeating it returns -1 because A01 is no longer in the
            // list.
            assertEquals(Long.valueOf(1), new RemoveFromWishListTask(activity, "A01", "attraction").execute().get(20, TimeUnit.SECONDS));
            assertEquals(Long.valueOf(-1), new RemoveFromWishListTask(activity, "A01", "attraction").execute().get(20, TimeUnit.SECONDS));
        } finally {
            // Removing A01 from the server account puts the store back as it was before this test;
            // A02 is left untouched.
            Backend.store.account("1001").wishlist.remove("A01");
        }

        // The cart is filled by opening the URL directly, without app code; the stream is closed
        // at once because only the server-side effect matters.
        new URL(URLs.LiveUrlDomain + "addtocart.aspx?deviceid=parser-device&productid=101&pax=2").openStream().close();
        // The body's device id matches the one added to the cart above. The task returns the count
        // as the string "1" and also posts a sticky Integer event carrying 1.
        RegisterResponse cart = new CartCountAsync(activity, "{\"deviceid\":\"parser-device\"}").execute().get(20, TimeUnit.SECONDS);
        assertEquals("1", cart.getCartCount());
        assertEquals(Integer.valueOf(1), EventBus.getDefault().getStickyEvent(Integer.class));
    }

    /**
     * For example, feed(base + "?", d) gives base?language=EN&date=d followed by the device suffix
     * from setUp.
     */
    private String feed(String url, String date) {
        return url + "language=EN&date=" + date + common;
    }

    /**
     * The arguments are positional. Only the id, the type, the title and the last-sync date matter
     * to the tests; the other fields are filler.
     */
    private static void tour(TourAttractionsDB tours, String id, String title) {
        tours.insert(id, "r" + id, "tour", title, "", "4", "10", "20", "", "open_top_bus_tours", "", "51.5", "-0.12",
                "", "", "", "", "", "", "", null, "1", "2025-08-15", 1);
    }

    private LoginResponseEntity login(String email, String password) throws Exception {
        // The shared device fields come first, and the credentials are added to the same JSON
        // object.
        JSONObject body = UDF.generateCommonJsonRequest(activity).put("emailaddress", email).put("password", password);
        return answer("login", done -> LoginParser.loginDetails(body, done::accept));
    }

    private CheckRegistrationResponseEntity checkRegistration(Customer customer) throws Exception {
        JSONObject body = UDF.generateCommonJsonRequest(activity).put("name", customer.getName())
                .put("emailaddress", customer.getEmailAddress()).put("password", customer.getPassword());
        return answer("check registration", done -> CheckRegistrationParser.checkRegistration(body, done::accept));
    }

    private RegisterResponse addTicket(String ticketRef, String day) throws Exception {
        // The user id is fixed at 1001, so callers set the USERID preference to the same value
        // first.
        String body = new JSONObject().put("ticketref", ticketRef).put("traveldate", day).put("registeruserid", "1001").toString();
        return AddYourBookingParser.addMyProductParser(activity, URLs.addPurchasedProduct, body, "EN", "GBP", "device");
    }

    /** Runs a blocking call on the pool of the app's AsyncTasks, as the app does. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        // Any exception thrown by the call comes out of get() wrapped in an ExecutionException; a
        // call still running after 20 seconds makes get() throw a TimeoutException.
        FutureTask<T> task = new FutureTask<>(call);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Starts a call that answers through a callback and runs the main looper until it has. */
    private static <T> T answer(String what, Consumer<Consumer<T>> call) {
        // Only the first answer is returned and any later ones are ignored. A callback that fires
        // before call.accept returns still counts, because the list is checked only afterwards.
        List<T> answers = new ArrayList<>();
        call.accept(answers::add);
        runUntil(what, () -> !answers.isEmpty());
        return answers.get(0);
    }
}
