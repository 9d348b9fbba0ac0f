/*
 * Drives the purchase screens through Robolectric against a backend store the tests edit directly.
 * Its bookings are read as unpaid unless a test sets paid, and unpay clears that again after every
 * test. Tests reach My Purchases through the drawer and then follow each screen as it is started.
 * Add-ticket submissions answer in a SweetAlertDialog. The language list starts the download,
 * whose progress events arrive over EventBus in progress. What a row or the launch screen offers
 * depends on the files under files/hoho/<lang>/<tourId>, which guide() creates directly to set up
 * each case.
 */
package com.taltelin.hohoapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.taltelin.hohoapp.model.DownloadData;
import com.taltelin.hohoapp.purchase.AddTicketActivity;
import com.taltelin.hohoapp.purchase.AudioLanguageActivity;
import com.taltelin.hohoapp.purchase.DownloadHelper;
import com.taltelin.hohoapp.purchase.DownloadStatus;
import com.taltelin.hohoapp.purchase.MyPurchaseActivity;
import com.taltelin.hohoapp.purchase.PdfViewerActivity;
import com.taltelin.hohoapp.purchase.PurchaseLaunchTourActivity;
import com.taltelin.hohoapp.sweetalertdialog.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Backend;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My purchases, add ticket, audio guide download and the launch screen. They sit behind the
 * purchase check: the backend answers unpaid, so each job begins with a booking this test marks paid.
 */
public class PurchaseTest extends AppTest {

    /**
     * Filled on the main thread by onDownloadProgress with one "STATUS value" string per event,
     * such as "DOWNLOADING 100". Only the download test registers this object with EventBus, so
     * the list stays empty in every other test.
     */
    private final List<String> progress = new ArrayList<>();

    @After
    public void unpay() throws Exception {
        // Clears the paid flag on every booking, whichever test set it, so paid state cannot carry
        // over to the next test.
        for (Store.Booking booking : Backend.store.bookings) booking.paid = false;
        // TK-7005 is the booking the add-ticket test attaches to the signed-in user, so its user
        // link is reset as well.
        Backend.store.booking("TK-7005").userId = "";
        // The download worker is process state: the next test's app must find none running.
        Field worker = DownloadHelper.class.getDeclaredField("downloadAsync");
        // The field is private and static: reflection needs setAccessible, and get(null) reads the
        // static value without an instance.
        worker.setAccessible(true);
        // Waits until the worker field has gone back to null, which it does once the download task
        // has ended.
        runUntil("download worker ends", () -> {
            try {
                return worker.get(null) == null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked IllegalAccessException, so it is wrapped in
                // an unchecked one.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void theCheckRefusesUnpaidBookings() {
        // No booking is paid at this point, so the list shows its empty-list text.
        MyPurchaseActivity purchases = openPurchases(signIn("anna@example.com", "Walker2025"));
        assertTrue(texts(purchases).contains("You have no purchases yet."));

        click(purchases, R.id.btnAddTicket);
        AddTicketActivity addTicket = follow(AddTicketActivity.class);
        // TK-7001 is in the store but unpaid, so the check refuses it with the not-paid message.
        // TK-9999 is not in the store at all.
        submitTicket(addTicket, "TK-7001");
        assertTrue(dialogTexts().contains("This booking has not been paid, so it has no ticket yet."));
        // Closes the first answer before resubmitting. submitTicket waits for the latest dialog to
        // be showing, so a dialog still left open would end that wait before the second answer
        // comes back.
        tapInDialog("OK");
        submitTicket(addTicket, "TK-9999");
        assertTrue(dialogTexts().contains("We could not find this ticket reference."));
    }

    @Test
    public void myPurchasesListsValidPurchasesAndShowsTheTicket() {
        // Two bookings are paid, but the count below expects a single row, so TK-7003 is not among
        // the purchases listed here.
        Backend.store.booking("TK-7001").paid = true;
        Backend.store.booking("TK-7003").paid = true;
        MyPurchaseActivity purchases = openPurchases(signIn("anna@example.com", "Walker2025"));
        RecyclerView list = purchases.findViewById(R.id.rvMyPurchase);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(purchases).contains("24 Hour Hop-On Hop-Off Ticket"));
        // The row image loads asynchronously, so the test waits for a drawable before going on.
        runUntil("square image", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.ivPurchasedImage)).getDrawable() != null);

        list.getChildAt(0).findViewById(R.id.btnViewTicket).performClick();
        // Viewing the ticket first asks for permissions. The test grants whatever was requested
        // and feeds the grant back by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(purchases).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the two zeros grant both of the
        // two permissions this request is expected to carry.
        purchases.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        PdfViewerActivity viewer = follow(PdfViewerActivity.class);
        // The ticket PDF is saved under the booking reference as its file name.
        assertTrue(viewer.getIntent().getStringExtra(PdfViewerActivity.EXTRA_PDF_FILE_PATH).endsWith("/TK-7001.pdf"));
        // A page count of 1 shows that the saved file was read as a PDF.
        assertEquals(1, ((PDFView) viewer.findViewById(R.id.pdfview)).getPageCount());
    }

    @Test
    public void signedInUserAddsATicketToMyPurchases() {
        Backend.store.booking("TK-7005").paid = true;
        MyPurchaseActivity purchases = openPurchases(signIn("anna@example.com", "Walker2025"));
        click(purchases, R.id.btnAddTicket);
        AddTicketActivity addTicket = follow(AddTicketActivity.class);
        submitTicket(addTicket, "TK-7005");
        assertTrue(dialogTexts().contains("Your ticket has been added to My Purchases."));
        tapInDialog("OK");
        // Tapping OK on the success dialog finishes the add-ticket screen.
        runUntil("ticket added", addTicket::isFinishing);
        // Robolectric does not deliver activity results back on its own, so the add-ticket
        // screen's result code is handed to My Purchases, which then reloads its list.
        shadowOf(purchases).receiveResult(addTicket.getIntent(), shadowOf(addTicket).getResultCode(), null);
        runUntil("ticket listed", () -> texts(purchases).contains("48 Hour Hop-On Hop-Off Ticket"));
    }

    @Test
    public void signedOutUserAddsATicketBySigningInWithIt() {
        Backend.store.booking("TK-7001").paid = true;
        // Opened as a guest, this home tile leads to My Purchases without a sign-in.
        tapHomeTile(guestHome(), "LYT");
        MyPurchaseActivity purchases = follow(MyPurchaseActivity.class);

        click(purchases, R.id.btnAddTicket);
        AddTicketActivity addTicket = follow(AddTicketActivity.class);
        // Unlike submitTicket, no tour date is picked here. The email together with the reference
        // signs the user in, and a fresh My Purchases screen opens with the ticket in it.
        type(addTicket, R.id.etEmail, "anna@example.com");
        type(addTicket, R.id.etTicketReference, "TK-7001");
        click(addTicket, R.id.btnAddBookingSubmit);
        assertTrue(texts(follow(MyPurchaseActivity.class)).contains("24 Hour Hop-On Hop-Off Ticket"));
    }

    @Test
    public void downloadUnzipsTheChosenLanguageThenPlaysItOnTheMap() {
        Backend.store.booking("TK-7001").paid = true;
        MyPurchaseActivity purchases = openPurchases(signIn("anna@example.com", "Walker2025"));
        // Subscribes this test to DownloadData events, which feed the progress list.
        EventBus.getDefault().register(this);
        RecyclerView list = purchases.findViewById(R.id.rvMyPurchase);
        list.getChildAt(0).findViewById(R.id.layDownload).performClick();
        AudioLanguageActivity languages = follow(AudioLanguageActivity.class);
        assertTrue(texts(languages).containsAll(Arrays.asList("English", "Français")));

        RecyclerView choices = languages.findViewById(R.id.rvAudioLanguage);
        // Row 1 is the French guide; the folder checked below is fr/101.
        choices.getChildAt(1).findViewById(R.id.layDownload).performClick();
        File folder = new File(purchases.getFilesDir(), "hoho/fr/101");
        // The unzip step ends with a COMPLETED event carrying 0. settle then lets any events still
        // queued reach the main thread before the progress list is checked.
        runUntil("guide unzipped", () -> progress.contains("COMPLETED 0"));
        settle(300);
        // The list is used as the failure message, so a failed run shows every status it received.
        assertTrue(progress.toString(), progress.contains("DOWNLOADING 100"));
        assertTrue(new File(folder, "tg101_intro.mp3").length() > 0);
        // Once the archive is extracted it is deleted, leaving only the guide files in the folder.
        assertFalse(new File(folder, "101.zip").exists());

        // With the folder filled, the row offers Play guide, and a second tap launches the map.
        assertTrue(texts(purchases).contains(purchases.getString(R.string.play_guide)));
        list.getChildAt(0).findViewById(R.id.layDownload).performClick();
        // The tour id and the upper-case language code travel as extras of the started map intent.
        assertLaunched("101", "FR");
    }

    @Test
    public void launchScreenDownloadsPlaysAndDeletesTheGuide() {
        Backend.store.booking("TK-7001").paid = true;
        MyPurchaseActivity purchases = openPurchases(signIn("anna@example.com", "Walker2025"));
        ((RecyclerView) purchases.findViewById(R.id.rvMyPurchase)).getChildAt(0).performClick();
        PurchaseLaunchTourActivity launch = follow(PurchaseLaunchTourActivity.class);
        // No guide folder exists yet, so the launch screen offers Download.
        assertTrue(texts(launch).contains(launch.getString(R.string.download)));

        click(launch, R.id.layDownload);
        AudioLanguageActivity languages = follow(AudioLanguageActivity.class);
        ((RecyclerView) languages.findViewById(R.id.rvAudioLanguage)).getChildAt(0).findViewById(R.id.layDownload).performClick();
        // Row 0 of the language list is English, and the launch screen relabels itself once the
        // download has finished.
        runUntil("guide ready", () -> texts(launch).contains(launch.getString(R.string.play_guide)));
        settle(300);
        click(launch, R.id.layPlayGuide);
        assertLaunched("101", "EN");

        click(launch, R.id.ivCancel);
        // Confirming the delete removes the whole language folder, and the label turns to
        // Re-download.
        tapInDialog("Yes");
        assertFalse(new File(launch.getFilesDir(), "hoho/en/101").exists());
        assertTrue(texts(launch).contains(launch.getString(R.string.re_download)));
    }

    @Test
    public void folderStateDecidesDownloadOrPlayAndTheTourDateDecidesLaunch() throws Exception {
        Backend.store.booking("TK-7001").paid = true;
        Backend.store.booking("TK-7002").paid = true;
        MainActivity main = signIn("anna@example.com", "Walker2025");
        // A folder that holds only the zip counts as not downloaded.
        guide(main, "en/101", "101.zip");
        // A folder that holds an mp3 counts as ready to play.
        guide(main, "en/301", "tg301_intro.mp3");
        MyPurchaseActivity purchases = openPurchases(main);
        RecyclerView list = purchases.findViewById(R.id.rvMyPurchase);

        // Row 0 is tour 101 and row 1 is tour 301, as the folders and the launch below show.
        list.getChildAt(0).performClick();
        PurchaseLaunchTourActivity zipOnly = follow(PurchaseLaunchTourActivity.class);
        assertTrue(texts(zipOnly).contains(zipOnly.getString(R.string.download)));
        // The launch area stays hidden while the guide is not ready to play.
        assertEquals(View.GONE, zipOnly.findViewById(R.id.rlLaunch).getVisibility());

        list.getChildAt(1).performClick();
        PurchaseLaunchTourActivity tomorrow = follow(PurchaseLaunchTourActivity.class);
        assertTrue(texts(tomorrow).contains(tomorrow.getString(R.string.play_guide)));
        click(tomorrow, R.id.rlLaunch);
        // Tour 301's date has not come yet, so launching it shows a dialog whose second text
        // starts with the tour_available_from message.
        assertTrue(dialogTexts().toString(), dialogTexts().get(1).startsWith(tomorrow.getString(R.string.tour_available_from)));

        // Replacing the zip with an mp3 makes tour 101 ready to play, and its date lets the launch
        // go through.
        new File(purchases.getFilesDir(), "hoho/en/101/101.zip").delete();
        guide(main, "en/101", "tg101_intro.mp3");
        list.getChildAt(0).performClick();
        PurchaseLaunchTourActivity today = follow(PurchaseLaunchTourActivity.class);
        click(today, R.id.rlLaunch);
        assertLaunched("101", "EN");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgress(DownloadData data) {
        // ThreadMode.MAIN delivers events on the main thread, so the list is only touched from
        // that thread.
        progress.add(data.getStatus() + " " + data.getValues());
    }

    /** The drawer's My Audio Guides. */
    private static MyPurchaseActivity openPurchases(MainActivity main) {
        // Opens My Audio Guides from the drawer.
        click(main, R.id.tvMyAudioGuides);
        return follow(MyPurchaseActivity.class);
    }

    /** A file left in a tour's guide folder, files/hoho/<lang>/<tourId>. */
    private static void guide(Activity activity, String folder, String file) throws Exception {
        File dir = new File(activity.getFilesDir(), "hoho/" + folder);
        dir.mkdirs();
        // createNewFile returns false if the file already exists, so reusing a name fails the
        // test.
        assertTrue(new File(dir, file).createNewFile());
    }

    /**
     * Types the reference, opens the date picker, accepts its preset date with OK and waits until
     * the date shows. It then submits and waits for a SweetAlertDialog that is showing, which is
     * where the answer appears.
     */
    private static void submitTicket(AddTicketActivity addTicket, String ticketRef) {
        type(addTicket, R.id.etTicketReference, ticketRef);
        click(addTicket, R.id.tvTourDate);
        tapInDialog("OK");
        runUntil("tour date", () -> ((TextView) addTicket.findViewById(R.id.tvTourDate)).length() > 0);
        click(addTicket, R.id.btnAddBookingSubmit);
        runUntil("answer to " + ticketRef, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertLaunched(String tourId, String language) {
        // getNextStartedActivity pops the most recently started intent, which must be the map
        // launched by the last tap.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tourId, map.getStringExtra("launched.tour.id"));
        assertEquals(language, map.getStringExtra("launched.tour.language"));
    }

    private static void tapInDialog(String text) {
        // Taps the first view in the latest dialog whose text matches, ignoring case, such as "ok"
        // matching "OK".
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        // Searches depth-first in pre-order and returns the first TextView whose text matches, or
        // null if none does. The loop condition also checks for ViewGroup, so a leaf view is never
        // iterated.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
