/*
 * Drives the tour, attraction and restaurant lists, the wishlist, search and the web checkout
 * through the app's own screens, checking the results both on screen and in the shared Backend
 * store or the local tables. Each test reaches the home screen through home(), opens a list with
 * tile(), taps rows found with row() and creates each screen the app starts with follow(), or only
 * checks it with started(). The checkout pages are replayed by load(), which calls the WebView
 * client's callbacks in a real WebView's order and fetches each page over HTTP; href() and form()
 * pull the next URL out of the returned page. Dialogs are read and tapped through the topmost
 * dialog that is showing. Anything a test changes in Backend.store is put back in a finally block,
 * because the store lives for the whole JVM.
 */
package com.taltelin.hohoapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltelin.hohoapp.Attraction.AttractionActivity;
import com.taltelin.hohoapp.Attraction.MyWishlistActivity;
import com.taltelin.hohoapp.Attraction.RestaurantActivity;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.database.WishListOperationsDB;
import com.taltelin.hohoapp.exploremap.online.OnlineMapActivity;
import com.taltelin.hohoapp.preferences.LocalizationPreferences;
import com.taltelin.hohoapp.purchase.PdfViewerActivity;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.TourDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import standin.backend.Backend;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tour, attraction and restaurant lists, the wishlist, search and the tour-details checkout, from
 * the app's start against the backend stand-in. The stand-in is shared by the JVM's tests: each test puts
 * back what it changes there.
 */
public class BrowseAndBookTest extends AppTest {

    /**
     * The file name given to WishListOperationsDB and PurchasedDB here, so the tests read the
     * local tables by this name.
     */
    private static final String DB = "hoho.sqlite";
    /**
     * Account "1001" from the shared store; its wishlist set is what the tests compare the app's
     * adds and removes against, and what they restore afterwards.
     */
    private final Store.Account anna = Backend.store.account("1001");
    private String device;

    /** The device's id, as a device has one; the web shop keeps a cart per device. */
    @Before
    public void device() {
        // nanoTime gives each test its own id, so a cart kept per device id cannot carry over from
        // an earlier test in the same JVM.
        device = "dev" + System.nanoTime();
        // Stored as ANDROID_ID in the secure settings; the URL checks below expect it as the
        // deviceid parameter.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    /**
     * A guest's heart tap leaves the box unchecked and asks for a sign-in; after OK and a login,
     * the pending add of product 102 must reach the store.
     */
    @Test
    public void guestHeartAsksToSignInAndTheAddWaitsForTheLogin() {
        AttractionActivity tours = tile(home(null), "Hop-On Hop-Off Tours", AttractionActivity.class);
        assertTrue(texts(tours).containsAll(Arrays.asList("Open Top Bus Tours", "48 Hour Hop-On Hop-Off Ticket", "£", "42.00", "37.80")));
        // Row 1 of the list; the wait below expects this row's add to arrive as id 102.
        CheckBox heart = row(tours, R.id.rvAttraction, 1).findViewById(R.id.cbFavorite);
        heart.performClick();
        assertFalse(heart.isChecked());
        assertTrue(onDialog(tours.getString(R.string.first_sign_in_before_wishlist)));
        tapDialog(tours.getString(R.string.ok));
        assertTrue(tours.isFinishing());
        // The removal sits in finally so a failed login or a timeout still leaves the shared
        // wishlist as it was.
        try {
            logIn(follow(LoginActivity.class), "anna@example.com", "Walker2025");
            // runUntil keeps the main looper running, so the add that the app makes after the
            // login can finish.
            runUntil("the add that waited for the login", () -> anna.wishlist.contains("102"));
        } finally {
            anna.wishlist.remove("102");
        }
    }

    /**
     * An add must reach both the store and the local table, and a second tap must remove it from
     * both; the cart is empty for a fresh device, and Book Now opens the product page.
     */
    @Test
    public void signedInHeartAddsAndRemovesThenBookNowOpensTheProductPage() {
        AttractionActivity tours = tile(home("anna@example.com"), "Hop-On Hop-Off Tours", AttractionActivity.class);
        WishListOperationsDB table = new WishListOperationsDB(tours, DB);
        CheckBox heart = row(tours, R.id.rvAttraction, 0).findViewById(R.id.cbFavorite);
        heart.performClick();
        runUntil("the add", () -> anna.wishlist.contains("101") && table.selectDataFromData("101", "1001", "tour"));
        settle(300); // the list records the favourite after the add, and removes only recorded ones
        heart.performClick();
        // The same box toggled back; both sides must lose id 101 before the test goes on.
        runUntil("the remove", () -> !anna.wishlist.contains("101") && !table.selectDataFromData("101", "1001", "tour"));

        click(tours, R.id.rlCart);
        // The cart is empty only because the device id set in device() is new for this test.
        assertTrue(onDialog(tours.getString(R.string.shopping_cart_empty)));
        row(tours, R.id.rvAttraction, 0).findViewById(R.id.btnBookNow).performClick();
        String url = shadowOf(web(follow(TourDetails.class))).getLastLoadedUrl();
        // Only the URL's start is checked: anything after the trailing "&" is left free.
        assertTrue(url, url.startsWith(URLs.LiveUrlDomain + "productdetails.aspx?productid=101&userid=1001&currency=GBP&language=EN&deviceid=" + device + "&"));
    }

    /**
     * Each tour tile lists its own rows with prices in the chosen currency; without a network, the
     * heart and View Details are refused with a dialog.
     */
    @Test
    public void eachTourTileListsItsToursPricedInTheCurrencyAndOfflineActionsAreRefused() {
        MainActivity main = home(null);
        // Set before any list is opened, so every list below reads EUR from the preferences.
        LocalizationPreferences.setCurrancy(ConstantUtil.Prefrences.CURRENCY, "EUR", main);
        AttractionActivity walks = tile(main, "Free Walking Tours", AttractionActivity.class);
        assertTrue(texts(walks).containsAll(Arrays.asList("Westminster Walking Tour", walks.getString(R.string.free))));
        AttractionActivity tours = tile(main, "Hop-On Hop-Off Tours", AttractionActivity.class);
        assertTrue(texts(tours).containsAll(Arrays.asList("€", "37.44", "33.70")));
        // Each pair is a tile's title and one row it must list; containsAll over the pair checks
        // the screen shows both.
        for (String[] tile : new String[][]{{"Coach Tours", "Windsor Castle Coach Day Trip"},
                {"Rail Tours", "Oxford by Rail Day Trip"}, {"Attractions", "Tower of London Entry"}}) {
            assertTrue(tile[0], texts(tile(main, tile[0], AttractionActivity.class)).containsAll(Arrays.asList(tile)));
        }

        // The tours screen opened earlier stays in use, so its row actions now run with no active
        // network.
        offline();
        CheckBox heart = row(tours, R.id.rvAttraction, 0).findViewById(R.id.cbFavorite);
        heart.performClick();
        assertFalse(heart.isChecked());
        // Closes the dialog the heart tap raised, so the next dialog check sees the one from View
        // Details.
        tapDialog(tours.getString(R.string.ok));
        row(tours, R.id.rvAttraction, 0).findViewById(R.id.btnViewDetails).performClick();
        assertTrue(onDialog(tours.getString(R.string.internet_not_available)));
    }

    @Test
    public void restaurantsListAndReserveOpensTheRestaurantPage() throws IOException {
        // Reserve opens the restaurant's page in TourDetails, with the guest's user id written as
        // null in the URL.
        RestaurantActivity places = tile(home(null), "Restaurants", RestaurantActivity.class);
        assertTrue(texts(places).containsAll(Arrays.asList("Restaurants", "Thameside Grill", "Borough Kitchen")));
        row(places, R.id.rvRestaurant, 0).findViewById(R.id.btnReserve).performClick();
        TourDetails details = follow(TourDetails.class);
        String url = shadowOf(web(details)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(URLs.LiveUrlDomain + "restaurant/R01?userid=null&deviceid=" + device + "&language=EN&currency=GBP"));
        // link is false: a first load is not a link, so shouldOverrideUrlLoading is skipped.
        load(details, url, false);
        assertEquals("Thameside Grill", title(details));
    }

    /**
     * Only the signed-in user's rows are listed, grouped under headers; removing one needs a
     * confirmation and then clears it from the store and the local table.
     */
    @Test
    public void wishlistShowsTheUsersRowsUnderGroupHeadersAndRemovesAfterConfirm() {
        MainActivity main = home("anna@example.com");
        // A row for user 1002; the count of 2 below shows it is left out of user 1001's list.
        new WishListOperationsDB(main, DB).insert("A01", "1002", "attraction");
        click(main, R.id.ivDrawerMenu);
        click(main, R.id.tvMyWishList);
        MyWishlistActivity wishes = follow(MyWishlistActivity.class);
        RecyclerView list = wishes.findViewById(R.id.rvWhishList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(wishes).containsAll(Arrays.asList("London Eye Standard Ticket", "Windsor Castle Coach Day Trip")));
        // Headers are read by row position: the attraction row is first, then the coach tour.
        assertEquals("ATTRACTION", header(list, 0));
        assertEquals("COACH TOURS", header(list, 1));

        row(wishes, R.id.rvWhishList, 0).findViewById(R.id.cbFavorite).performClick();
        assertTrue(onDialog(wishes.getString(R.string.remove_from_item)));
        // A02 is put back in finally so the store keeps its seed wishlist for the tests that
        // follow.
        try {
            tapDialog(wishes.getString(R.string.remove_item));
            runUntil("the remove", () -> list.getAdapter().getItemCount() == 1 && !anna.wishlist.contains("A02"));
            assertFalse(new WishListOperationsDB(wishes, DB).selectDataFromData("A02", "1001", "attraction"));
            assertEquals("COACH TOURS", header(list, 0));
        } finally {
            anna.wishlist.add("A02");
        }
    }

    @Test
    public void wishlistEmptiedElsewhereShowsTheRowAddedAgainOnReturn() {
        MainActivity main = home("anna@example.com");
        // Built directly instead of through follow(), so the test keeps the controller and can
        // take the screen away and back.
        ActivityController<MyWishlistActivity> screen = Robolectric.buildActivity(MyWishlistActivity.class,
                new Intent(main, MyWishlistActivity.class)).setup();
        RecyclerView list = screen.get().findViewById(R.id.rvWhishList);
        assertEquals(2, list.getAdapter().getItemCount());
        WishListOperationsDB table = new WishListOperationsDB(main, DB);
        table.deleteData("A02", "1001", "attraction");
        table.deleteData("401", "1001", "tour");
        // The first return finds both rows gone; after the insert, the second return must show the
        // list visible again with exactly one row.
        screen.pause().stop().restart().resume();
        table.insert("401", "1001", "tour");
        screen.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Search starts from the map's search bar; a query with no match shows the no-record text, a
     * match lists attractions, and a pick sends its name back to the map.
     */
    @Test
    public void searchFiltersAttractionsAndAPickReturnsToTheMap() {
        MainActivity main = home(null);
        click(main, R.id.ivDrawerMenu);
        click(main, R.id.tvExploreMap);
        OnlineMapActivity map = follow(OnlineMapActivity.class);
        // Consumes the walkthrough's start without creating it, so the next started() call sees
        // the search screen's start.
        started(WalkThroughActivity.class);
        click(map, R.id.search_bar_text);
        Intent intent = started(SearchActivity.class);
        // Created from the captured intent so the result can be sent back to the map under that
        // same intent.
        SearchActivity search = launch(SearchActivity.class, intent);
        type(search, R.id.etSearchText, "zzz");
        // The expected text is the no_record string, a space, then the query in double quotes.
        assertTrue(texts(search).contains(search.getString(R.string.no_record) + " \"zzz\""));
        type(search, R.id.etSearchText, "Tower");
        // Gives the looper time to run the filtering before the texts are read.
        settle(300);
        assertTrue(texts(search).containsAll(Arrays.asList("Tower of London", "Tower Pier River Cruise")));
        row(search, R.id.rvSerachList, 0).performClick();
        assertTrue(search.isFinishing());
        ShadowActivity result = shadowOf(search);
        // Robolectric does not pass a result between activities on its own, so the search's result
        // code and intent are handed to the map here.
        shadowOf(map).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        assertEquals("Tower of London", ((TextView) map.findViewById(R.id.search_bar_text)).getText().toString());
    }

    /**
     * Submitting the product form puts one item in the cart, opening the payment page empties the
     * badge, and an unpaid pay step ends on the error dialog.
     */
    @Test
    public void checkoutCountsTheCartAfterEachPageAndTheUnpaidOrderEndsOnTheErrorPage() throws IOException {
        AttractionActivity tours = tile(home("anna@example.com"), "Hop-On Hop-Off Tours", AttractionActivity.class);
        row(tours, R.id.rvAttraction, 1).findViewById(R.id.btnBookNow).performClick();
        TourDetails details = follow(TourDetails.class);
        String product = load(details, shadowOf(web(details)).getLastLoadedUrl(), false);
        assertEquals("48 Hour Hop-On Hop-Off Ticket", title(details));
        // form() turns the product page into the URL its form would submit; link is true, so the
        // client sees it first.
        String review = load(details, form(product), true);
        TextView badge = details.findViewById(R.id.tvCartItemCount);
        runUntil("the cart count", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        String payment = load(details, href(review, "securepayment.aspx"), true);
        try {
            runUntil("the emptied cart", () -> badge.getVisibility() == View.GONE);
            load(details, href(payment, "pay.aspx"), true);
            assertTrue(onDialog(details.getString(R.string.error)));
            tapDialog(details.getString(R.string.ok));
            assertTrue(details.isFinishing());
            // The order stays in the store, unpaid, for user 1001 and product 102.
            assertTrue(Backend.store.bookings.stream().anyMatch(b -> b.userId.equals("1001") && b.productId.equals("102") && !b.paid));
        } finally {
            // The order number is taken from the payment page: for a page containing "Order M42",
            // the replacement gives "M42"; (?s) lets .* run across lines. With no match the whole
            // page is returned and no booking is removed.
            Backend.store.bookings.removeIf(b -> b.cartMasterId.equals(payment.replaceAll("(?s).*Order (M\\d+).*", "$1")));
        }
    }

    /**
     * With the booking already paid, the thank-you page shows its title and a plan-next-trip
     * button, the ticket download saves a PDF and opens it, and the button leads home, where the
     * purchase is recorded.
     */
    @Test
    public void aPaidOrderThanksDownloadsTheTicketAndResyncsThePurchases() throws Exception {
        AttractionActivity tours = tile(home("anna@example.com"), "Hop-On Hop-Off Tours", AttractionActivity.class);
        row(tours, R.id.rvAttraction, 0).findViewById(R.id.btnBookNow).performClick();
        TourDetails details = follow(TourDetails.class);
        PurchasedDB purchases = new PurchasedDB(details, DB);
        // Checked first, so the later true can only come from the resync on the way home.
        assertFalse(purchases.isPurchased("101", "1001"));
        Store.Booking booking = Backend.store.booking("TK-7001");
        booking.paid = true;
        try {
            String thanks = load(details, URLs.LiveUrlDomain + "thankyou.aspx?order=M7001", true);
            assertEquals(details.getString(R.string.thankyou), title(details));
            TextView next = details.findViewById(R.id.btnBuy);
            assertTrue(next.getVisibility() == View.VISIBLE && next.getText().equals(details.getString(R.string.plan_next_trip)));

            // The download link yields no page from load(): either the client took it over or the
            // answer is not HTML.
            assertNull(load(details, href(thanks, "downloadticket.aspx"), true));
            runUntil("the storage permission request", () -> shadowOf(details).getLastRequestedPermission() != null);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant alone does not call the activity back, so the result is delivered by hand;
            // 0 is PackageManager.PERMISSION_GRANTED for both permissions.
            details.onRequestPermissionsResult(TourDetails.EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
            File ticket = new File(started(PdfViewerActivity.class).getStringExtra("extra.pdf.file.path"));
            // ISO-8859-1 maps each byte to one char, so the binary file can be read as text for
            // the header and the reference line.
            String pdf = new String(Files.readAllBytes(ticket.toPath()), "ISO-8859-1");
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("Ticket reference: TK-7001"));

            next.performClick();
            follow(MainActivity.class);
            // Purchases are read from the local table, filled as the home screen starts again.
            assertTrue(purchases.isPurchased("101", "1001"));
        } finally {
            booking.paid = false;
        }
    }

    /**
     * The sign-in page opens the forgot-password and registration screens from its links, its form
     * signs the user in, and Continue Shopping on an empty cart closes the screen.
     */
    @Test
    public void checkoutPagesSignInOpenForgotAndRegisterAndContinueShopping() throws IOException {
        AttractionActivity tours = tile(home(null), "Hop-On Hop-Off Tours", AttractionActivity.class);
        row(tours, R.id.rvAttraction, 0).findViewById(R.id.btnBookNow).performClick();
        TourDetails details = follow(TourDetails.class);
        // Two loads in a row: the product page (not a link), then its form submitted as a link.
        String review = load(details, form(load(details, shadowOf(web(details)).getLastLoadedUrl(), false)), true);
        String signIn = load(details, href(review, "securepayment.aspx"), true);
        assertEquals("Sign in to pay", title(details));
        // The client takes this link over; the app starts ForgotPasswordActivity with the
        // forgotPassword flag set.
        load(details, href(signIn, "openinapp=forgotpassword"), true);
        assertTrue(started(ForgotPasswordActivity.class).getBooleanExtra("forgotPassword", false));
        // Unlike the forgot link, this one returns a page, so the sign-in form is read from it
        // next.
        String reloaded = load(details, href(signIn, "openinapp=registeruser"), true);
        assertTrue(started(RegisterActivity.class).getBooleanExtra(ConstantUtil.INTENT.REGISTERUSER, false));

        // The seed credentials are appended to the form's query; the submit must sign the app in
        // as user 1001.
        String payment = load(details, form(reloaded) + "&emailid=anna@example.com&password=Walker2025", true);
        try {
            assertEquals("1001", CommonParamsUtil.getUserId(details));
            assertTrue(payment, payment.contains("Anna Walker is waiting for payment"));
            // The review page for this device after the order, with an empty cart, offers the
            // continue-shopping link.
            String empty = load(details, URLs.reviewOrderUrl + "?userid=1001&deviceid=" + device, true);
            load(details, href(empty, "openinapp=contishopping"), true);
            assertTrue(details.isFinishing());
        } finally {
            Backend.store.bookings.removeIf(b -> b.cartMasterId.equals(payment.replaceAll("(?s).*Order (M\\d+).*", "$1")));
        }
    }

    /** The home screen, for a guest (null) or after signing in with the seed account's password. */
    private MainActivity home(String email) {
        // A null email takes the guest path; otherwise the password comes from the store's account
        // for that email.
        if (email == null) return guestHome();
        SignInAllActivity signIn = startApp(SignInAllActivity.class);
        click(signIn, R.id.btnLoginSignUp);
        MainActivity main = logIn(follow(LoginActivity.class), email, Backend.store.accountByEmail(email).password);
        // Main syncs the wishlist into the local table as it starts.
        runUntil("the wishlist sync", () -> new WishListOperationsDB(main, DB).selectDataFromUid("1001").size() == anna.wishlist.size());
        return main;
    }

    /**
     * Fills and submits a given login screen, so it serves both home() and a login the app opened
     * itself.
     */
    private static MainActivity logIn(LoginActivity login, String email, String password) {
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnSignIn);
        return follow(MainActivity.class);
    }

    private static <T extends Activity> T tile(MainActivity main, String title, Class<T> screen) {
        // Waits until the tile's title is on screen; find() only sees views that are visible.
        runUntil("the tile " + title, () -> find(main.getWindow().getDecorView(), title) != null);
        tap(main.getWindow().getDecorView(), title);
        T next = follow(screen);
        // Lets the new list finish binding its rows before row() asks for them.
        settle(200);
        return next;
    }

    /** A tap on a text reaches the nearest view that takes clicks, as a finger's does. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the text to its first clickable parent; for example, a title inside a tile's
        // layout reaches the tile.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The topmost dialog on screen (the progress dialogs of the pages come and go above the others). */
    private static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog down, skipping the ones already closed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("no dialog on screen");
    }

    private static boolean onDialog(String text) {
        return find(dialog(), text) != null;
    }

    private static void tapDialog(String text) {
        tap(dialog(), text);
    }

    /**
     * Depth-first; a hidden view hides its whole subtree, and the match must equal the full text.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(Activity activity, int list, int position) {
        // Only rows the RecyclerView has laid out have a view holder.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the sticky header the decoration draws above the given row's group. */
    @SuppressWarnings("unchecked")
    private static String header(RecyclerView list, int position) {
        // Creates and binds a fresh header holder for the position, in the same way the decoration
        // draws it.
        StickyHeaderAdapter<RecyclerView.ViewHolder> adapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tvHeader)).getText().toString();
    }

    /** The next activity of the app that it starts (checked, not created); the host's own screens are passed over. */
    private static Intent started(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        runUntil("start of " + expected.getSimpleName(), () -> {
            // Starts with no component set (not one of the app's classes) are drawn and dropped;
            // do-while draws at least one each poll.
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the app's connectivity check reports that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static WebView web(TourDetails details) {
        return details.findViewById(R.id.wvTourDetail);
    }

    private static String title(TourDetails details) {
        return ((TextView) details.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    /**
     * A page load in TourDetails' WebView, made as a real one makes it (Robolectric's WebView only records
     * the URL): a link first asks the client (shouldOverrideUrlLoading), a redirect asks it again, the page
     * comes from the web host, then onPageFinished and the page script the app injects (HTMLOUT.showHTML).
     * Returns the page, or null when the app took the URL over or the answer is no page (the ticket PDF).
     */
    private static String load(TourDetails details, String url, boolean link) throws IOException {
        WebView web = web(details);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link asks the client first; true means the app handled the URL itself, so no page is
        // loaded.
        if (link && client.shouldOverrideUrlLoading(web, url)) return null;
        client.onPageStarted(web, url, null);
        // The result is not used; the call lets the app's hook see the request as a real WebView
        // would.
        client.shouldInterceptRequest(web, url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed by the connection, so a 302 goes through load() again as a
        // link and the client sees its Location.
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() == 302) return load(details, connection.getHeaderField("Location"), true);
        // A non-HTML answer returns before onPageFinished, so no page script runs for it.
        if (!connection.getContentType().startsWith("text/html")) return null;
        // The delimiter \A matches only at the start, so next() reads the whole body as one token.
        String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        client.onPageFinished(web, url);
        ((TourDetails.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML(page);
        return page;
    }

    private static String href(String page, String target) {
        // For the target "pay.aspx" and href="/x/pay.aspx?a=1&amp;b=2", this gives
        // "/x/pay.aspx?a=1&b=2".
        Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(target) + "[^\"]*)\"").matcher(page);
        assertTrue(target, link.find());
        return link.group(1).replace("&amp;", "&");
    }

    /** The URL a page's form sends when submitted as it stands (its given values). */
    private static String form(String page) {
        // Only the first form on the page is used.
        Matcher form = Pattern.compile("<form action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        StringBuilder url = new StringBuilder(form.group(1));
        Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        // The first pair follows '?' and later ones '&'; action "review.aspx" with the inputs
        // qty=1 and id=101 gives "review.aspx?qty=1&id=101", values unencoded.
        for (char separator = '?'; input.find(); separator = '&') {
            url.append(separator).append(input.group(1)).append('=').append(input.group(2));
        }
        return url.toString();
    }
}
