/*
 * Drives the account screens through their views against the in-process Backend store. Each test
 * starts at the sign-in screen or the guest home, types and clicks, then checks the saved user
 * preferences, the store's accounts, the local databases or the URL a WebView loaded. Tests change
 * seeded accounts, so keepAccounts takes a snapshot before each test and restoreAccounts puts it
 * back afterwards. Server answers are awaited as dialog text through runUntil instead of being
 * read right after the click, so a reply that comes later is still seen.
 */
package com.taltelin.hohoapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltelin.hohoapp.database.NotificationDB;
import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.preferences.OldUserPrefernces;
import com.taltelin.hohoapp.preferences.UserPrefernces;
import com.taltelin.hohoapp.utility.ConstantUtil;
import com.taltelin.hohoapp.utility.URLs;
import com.taltelin.hohoapp.webview.WebviewAccountActivity;
import com.taltelin.hohoapp.webview.WebviewContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.backend.Backend;
import standin.backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens and the drawer's account entries: login, register, consent, forgot and change
 * password, feedback, about app, the account and content pages, sign out.
 */
public class AccountsTest extends AppTest {

    /**
     * The device id the content pages are expected to carry as devicetoken; the whole URL is
     * compared, so any change to it must match the app's id.
     */
    private static final String DEVICE = "5f0c2a9e71d3b648";
    /**
     * Account id to a snapshot in fixed positions: password, consent, newsletter,
     * passwordChangeRequired. restoreAccounts casts by the same positions.
     */
    private final Map<String, Object[]> seeded = new HashMap<>();

    @Before
    public void keepAccounts() {
        for (Store.Account a : Backend.store.accounts.values()) {
            seeded.put(a.id, new Object[]{a.password, a.consent, a.newsletter, a.passwordChangeRequired});
        }
    }

    @After
    public void restoreAccounts() {
        // Removing keys through keySet drops accounts created during the test, such as the one
        // registered. Each remaining account then has a snapshot.
        Backend.store.accounts.keySet().retainAll(seeded.keySet());
        for (Store.Account a : Backend.store.accounts.values()) {
            Object[] s = seeded.get(a.id);
            a.password = (String) s[0];
            a.consent = (Boolean) s[1];
            a.newsletter = (Boolean) s[2];
            a.passwordChangeRequired = (Boolean) s[3];
        }
        // The purchase-sync test marks this booking paid; it is reset here so other tests see it
        // unpaid.
        Backend.store.booking("TK-7001").paid = false;
    }

    private static LoginActivity loginScreen() {
        // The login screen is reached through the sign-in choice screen, as in the app.
        click(startApp(SignInAllActivity.class), R.id.btnLoginSignUp);
        return follow(LoginActivity.class);
    }

    /**
     * Returns the login screen; the caller picks up the screen that follows with follow.
     */
    private static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnSignIn);
        return login;
    }

    private static String user(String key) {
        // Null means the preference is not stored; several tests assert exactly that.
        return UserPrefernces.getUserValue(key, RuntimeEnvironment.getApplication());
    }

    private static void confirmDialog() {
        // Assumes the latest dialog uses the SweetAlertDialog layout. Its confirm button either
        // runs the screen's listener or, with none, dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
    }

    /** Waits for the app to show a dialog with this text. */
    private static void awaitDialog(String text) {
        runUntil("dialog " + text, () -> dialogTexts().contains(text));
    }

    private static CharSequence error(Activity activity, int field) {
        // The error a field received through setError, or null when it has none.
        return ((TextView) activity.findViewById(field)).getError();
    }

    private static String loaded(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    private static String tooltipText() {
        // Reads the text1 view of the latest popup, which is the tooltip's text in the layout the
        // register screen uses.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) tooltip.getContentView().findViewById(android.R.id.text1)).getText().toString();
    }

    private static Store.Account account(String email) {
        // Null when no account has that email, which the register test relies on.
        return Backend.store.accountByEmail(email);
    }

    @Test
    public void loginStoresTheUserSyncsNotificationsAndPurchasesThenOpensMain() {
        // A paid booking makes the login's purchase sync write a row, which the test checks below.
        Backend.store.booking("TK-7001").paid = true;
        submitLogin("anna@example.com", "Walker2025");
        MainActivity main = follow(MainActivity.class);

        assertEquals("1001", user(ConstantUtil.Prefrences.USERID));
        assertEquals("anna@example.com", user(ConstantUtil.Prefrences.EMAIL));
        assertEquals("WithLogin", user(ConstantUtil.Prefrences.LOGINSTATUS));
        // Takes the first row, so this booking must be the only purchase, or the first one, for
        // this account.
        assertEquals("TK-7001", new PurchasedDB(main, "hoho.sqlite").selectData().get(0).getTicketref());
        assertFalse(new NotificationDB(main, "hoho.sqlite").getNotificationList().isEmpty());
    }

    @Test
    public void loginOfAnotherUserRemovesThePreviousUsersDownloadedGuides() throws Exception {
        LoginActivity login = loginScreen();
        // Makes another user appear as the previous one, with a purchase and a downloaded guide
        // folder, before this user logs in.
        OldUserPrefernces.setOldUserValue(ConstantUtil.Prefrences.OLDUSERID, "1003", login);
        new PurchasedDB(login, "hoho.sqlite").insert("1003", "C9001", "TK-9001", "2025-06-01", "2025-06-02", "M9001",
                "301", "WALKWM", "Westminster Walking Tour", "1", "Chloe Dubois", "T9001", "2025-05-20", "0", "GBP", "B9001", "no");
        File guide = new File(login.getFilesDir(), "hoho/fr/301");
        // mkdirs returns false when the folder already exists, so a leftover folder fails the
        // setup rather than passing silently.
        assertTrue(guide.mkdirs() && new File(guide, "tg301_intro.mp3").createNewFile());

        type(login, R.id.etEmail, "anna@example.com");
        type(login, R.id.etPassword, "Walker2025");
        click(login, R.id.btnSignIn);
        follow(MainActivity.class);
        assertFalse(guide.exists());
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersErrorAndOffersTheGuestPath() {
        LoginActivity login = loginScreen();
        // The field checks run in order and are asserted right after the click: an empty email,
        // then a malformed one, then an empty password.
        click(login, R.id.btnSignIn);
        assertEquals(login.getString(R.string.email_mandatory), error(login, R.id.etEmail));
        type(login, R.id.etEmail, "anna@example");
        click(login, R.id.btnSignIn);
        assertEquals(login.getString(R.string.email_invalid), error(login, R.id.etEmail));
        type(login, R.id.etEmail, "anna@example.com");
        click(login, R.id.btnSignIn);
        assertEquals(login.getString(R.string.password_mandatory), error(login, R.id.etPassword));

        type(login, R.id.etPassword, "Walker2024");
        click(login, R.id.btnSignIn);
        // A wrong password reaches the server, whose message comes back in a dialog, and no user
        // id is stored.
        awaitDialog("The email address or password is incorrect.");
        assertNull(user(ConstantUtil.Prefrences.USERID));

        // Closes the error dialog before taking the guest path.
        confirmDialog();
        click(login, R.id.layGuest);
        follow(MainActivity.class);
        assertEquals("WithoutLogin", user(ConstantUtil.Prefrences.LOGINSTATUS));
    }

    @Test
    public void loginWithoutConsentShowsTheConsentPageAndAcceptContinuesTheLogin() {
        submitLogin("ben@example.com", "Carter2025");
        UserConsentActivity consent = follow(UserConsentActivity.class);
        // After login, the consent page gets the user id; after registration it gets the email
        // instead.
        assertEquals(URLs.dataconsenturl + "?userid=1002", loaded(consent, R.id.wvUserConsent));

        click(consent, R.id.btnAccept);
        follow(MainActivity.class);
        assertTrue(account("ben@example.com").consent);
        assertEquals("1002", user(ConstantUtil.Prefrences.USERID));
    }

    @Test
    public void theNewsletterTickThePageReportsIsSetOnTheMainThreadAndSaved() throws Exception {
        submitLogin("ben@example.com", "Carter2025");
        UserConsentActivity consent = follow(UserConsentActivity.class);
        // The page's bridge object is fetched under its JavaScript name and its method is called
        // by reflection; setAccessible covers a class that is not public.
        Object page = shadowOf((WebView) consent.findViewById(R.id.wvUserConsent)).getJavascriptInterface("injection");
        Method report = page.getClass().getMethod("reportCheckboxState", boolean.class);
        report.setAccessible(true);
        // A one-element array so the listener lambda can record the thread it ran on.
        Thread[] changedOn = new Thread[1];
        ((CheckBox) consent.findViewById(R.id.cbNewsLetter)).setOnCheckedChangeListener((box, checked) -> changedOn[0] = Thread.currentThread());
        // A WebView calls its page's bridge on a thread of its own.
        Thread bridge = new Thread(() -> {
            try {
                report.invoke(page, true);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        });
        bridge.start();
        bridge.join();
        // Gives the main looper time to run what the bridge posted, before the thread is compared.
        settle(200);
        assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);

        // Accepting saves the newsletter choice with the consent.
        click(consent, R.id.btnAccept);
        follow(MainActivity.class);
        assertTrue(account("ben@example.com").newsletter);
    }

    @Test
    public void decliningConsentAsksFirstThenClosesWithoutSaving() {
        submitLogin("ben@example.com", "Carter2025");
        UserConsentActivity consent = follow(UserConsentActivity.class);
        click(consent, R.id.btnDecline);
        // Decline first asks for confirmation; only confirming closes the screen. Nothing is
        // saved, and no user id is stored.
        awaitDialog(consent.getString(R.string.alert_user_consert));
        confirmDialog();

        assertTrue(consent.isFinishing());
        assertFalse(account("ben@example.com").consent);
        assertNull(user(ConstantUtil.Prefrences.USERID));
    }

    @Test
    public void registerChecksTheDetailsAsksConsentThenSignsUp() {
        click(loginScreen(), R.id.laySignUp);
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.etName, "Dora Diaz");
        type(register, R.id.etEmail, "dora@example.com");
        type(register, R.id.etPassword, "Dora2025x");
        type(register, R.id.etConfirmPassword, "Dora2025x");

        // The policy text comes from StaticContent; until it arrives the tooltip shows the app's own text.
        runUntil("policy tooltip", () -> {
            click(register, R.id.ivPasswordPolicy);
            return tooltipText().equals("Your password needs at least 8 characters, with at least one letter and one digit.");
        });

        click(register, R.id.etTravelDate);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        // Expects two-digit day, two-digit month and four-digit year, joined by hyphens.
        assertEquals(String.format("%1$td-%1$tm-%1$tY", tomorrow), ((TextView) register.findViewById(R.id.etTravelDate)).getText().toString());

        click(register, R.id.btnSignUp);
        UserConsentActivity consent = follow(UserConsentActivity.class);
        assertEquals(URLs.dataconsenturl + "?email=dora@example.com", loaded(consent, R.id.wvUserConsent));
        click(consent, R.id.btnAccept);
        follow(MainActivity.class);

        Store.Account dora = account("dora@example.com");
        assertTrue(dora.consent);
        assertEquals(dora.id, user(ConstantUtil.Prefrences.USERID));
        // A sign-up is recorded with its own login status, apart from WithLogin and WithoutLogin.
        assertEquals("WithRegistration", user(ConstantUtil.Prefrences.LOGINSTATUS));
    }

    @Test
    public void registerRefusesMissingOrMismatchedFieldsAndShowsTheServersAnswers() {
        click(loginScreen(), R.id.laySignUp);
        RegisterActivity register = follow(RegisterActivity.class);
        // The checks run in order: name, email form, password match. Each error lands on its own
        // field.
        click(register, R.id.btnSignUp);
        assertEquals(register.getString(R.string.name_mandatory), error(register, R.id.etName));
        type(register, R.id.etName, "Anna Walker");
        type(register, R.id.etEmail, "anna.example.com");
        click(register, R.id.btnSignUp);
        assertEquals(register.getString(R.string.email_invalid), error(register, R.id.etEmail));
        type(register, R.id.etEmail, "anna@example.com");
        type(register, R.id.etPassword, "Walker2025");
        type(register, R.id.etConfirmPassword, "Walker2052");
        click(register, R.id.btnSignUp);
        assertEquals(register.getString(R.string.password_matched), error(register, R.id.etConfirmPassword));

        type(register, R.id.etConfirmPassword, "Walker2025");
        click(register, R.id.btnSignUp);
        // The server refuses a known email. A weak password is also refused by the server, with
        // its policy text, and no account is created.
        awaitDialog("An account with this email address already exists. Please sign in.");
        confirmDialog();

        type(register, R.id.etEmail, "eve@example.com");
        type(register, R.id.etPassword, "short");
        type(register, R.id.etConfirmPassword, "short");
        click(register, R.id.btnSignUp);
        awaitDialog("Your password needs at least 8 characters, with at least one letter and one digit.");
        assertNull(account("eve@example.com"));
    }

    @Test
    public void forgotPasswordSendsTheLinkThenReturnsToLogin() {
        click(loginScreen(), R.id.layForgotPass);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.etEmail, "anna@example.com");
        click(forgot, R.id.btnRecoverPass);
        // The request is recorded on the account; confirming the dialog goes back to login.
        awaitDialog("We have sent a link to reset your password to anna@example.com.");
        assertTrue(account("anna@example.com").resetRequested != null);

        confirmDialog();
        follow(LoginActivity.class);
    }

    @Test
    public void forgotPasswordRefusesAnEmptyOrBadEmailAndShowsTheServersError() {
        click(loginScreen(), R.id.layForgotPass);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        // Unlike login, this screen shows a missing or malformed email in a dialog instead of a
        // field error.
        click(forgot, R.id.btnRecoverPass);
        awaitDialog(forgot.getString(R.string.email_mandatory));
        type(forgot, R.id.etEmail, "nobody@");
        click(forgot, R.id.btnRecoverPass);
        awaitDialog(forgot.getString(R.string.email_invalid));
        type(forgot, R.id.etEmail, "nobody@example.com");
        click(forgot, R.id.btnRecoverPass);
        awaitDialog("No account is registered with this email address.");
    }

    /**
     * Fills all three fields and submits; an empty string clears a field.
     */
    private static void changePassword(ChangePassword screen, String old, String password, String confirm) {
        type(screen, R.id.etOldPassword, old);
        type(screen, R.id.etNewPassword, password);
        type(screen, R.id.etConfirmPassword, confirm);
        click(screen, R.id.btnChangePassword);
    }

    @Test
    public void aRequiredPasswordChangeAtLoginThenContinuesTheLogin() {
        // An account flagged for a password change is sent to ChangePassword first. The new
        // password then finishes the login and clears the flag.
        submitLogin("chloe@example.com", "Temp1234");
        ChangePassword change = follow(ChangePassword.class);
        changePassword(change, "Temp1234", "Chloe2025", "Chloe2025");
        follow(MainActivity.class);

        assertEquals("Chloe2025", account("chloe@example.com").password);
        assertFalse(account("chloe@example.com").passwordChangeRequired);
        assertEquals("chloe@example.com", user(ConstantUtil.Prefrences.EMAIL));
    }

    @Test
    public void changePasswordFromTheDrawerChecksTheFieldsAndTheCurrentPassword() {
        submitLogin("anna@example.com", "Walker2025");
        click(follow(MainActivity.class), R.id.tvChangePassword);
        ChangePassword change = follow(ChangePassword.class);

        // Each wrong case is answered by a dialog that is left open; the next submit still goes
        // through the screen's fields.
        changePassword(change, "Walker2025", "", "");
        awaitDialog(change.getString(R.string.password_mandatory));
        changePassword(change, "Walker2025", "Walker2026", "Walker2062");
        awaitDialog(change.getString(R.string.password_matched));
        changePassword(change, "Walker2024", "Walker2026", "Walker2026");
        awaitDialog("Your current password is incorrect.");

        changePassword(change, "Walker2025", "Walker2026", "Walker2026");
        awaitDialog("Your password has been changed.");
        assertEquals("Walker2026", account("anna@example.com").password);
        confirmDialog();
        // Confirming the success dialog closes the change screen.
        assertTrue(change.isFinishing());
    }

    @Test
    public void feedbackIsSentWithItsCategoryAndTheServersErrorIsShown() {
        click(guestHome(), R.id.tvSendFeedback);
        SendFeedBackActivity feedback = follow(SendFeedBackActivity.class);
        type(feedback, R.id.etName, "Anna Walker");
        type(feedback, R.id.etEmail, "anna@example.com");
        type(feedback, R.id.etMessage, "The audio guide was great.");
        // The category check comes before anything is sent.
        click(feedback, R.id.btnSubmit);
        awaitDialog(feedback.getString(R.string.category_mandatory));

        click(feedback, R.id.tvCategory);
        ((NumberPicker) feedback.findViewById(R.id.npCategory)).setValue(3);
        click(feedback, R.id.btnDoneDrawer);
        // A name of only a space passes the category check and is answered with the name message.
        // The fields are then filled again before resending.
        type(feedback, R.id.etName, " ");
        click(feedback, R.id.btnSubmit);
        awaitDialog("Please enter your name.");
        confirmDialog();

        type(feedback, R.id.etName, "Anna Walker");
        type(feedback, R.id.etEmail, "anna@example.com");
        type(feedback, R.id.etMessage, "The audio guide was great.");
        click(feedback, R.id.btnSubmit);
        awaitDialog("Thank you for your feedback, Anna Walker.");
        confirmDialog();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void accountAndContentPagesLoadTheirUrlsWithTheAppsParameters() {
        LoginActivity login = loginScreen();
        TextView links = login.findViewById(R.id.tvTermsNCondition);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[1].onClick(links);
        WebviewAccountActivity privacy = follow(WebviewAccountActivity.class);
        // The privacy URL already has a query, so the parameters follow an ampersand. The FAQ URL
        // gets a question mark and no currency.
        assertEquals(URLs.privacyPolicyUrl + "&language=EN&currency=GBP&devicetype=android&devicetoken=" + DEVICE
                + "&appversion=1.0", loaded(privacy, R.id.wvCommon));

        click(login, R.id.layGuest);
        click(follow(MainActivity.class), R.id.tvFaq);
        WebviewContentActivity faq = follow(WebviewContentActivity.class);
        assertEquals(URLs.faqUrl + "?language=EN&devicetype=android&devicetoken=" + DEVICE + "&appversion=1.0",
                loaded(faq, R.id.wvCommon));
    }

    @Test
    public void aboutAppShowsTheAppsNameAndVersion() {
        click(guestHome(), R.id.tvAboutApp);
        AboutApp about = follow(AboutApp.class);
        // texts collects the screen's visible texts; both the app name and the version must be
        // among them.
        assertTrue(texts(about).contains("HoHo City Tours"));
        assertTrue(texts(about).contains("1.0"));
    }

    @Test
    public void signOutFromTheDrawerClearsTheUserAndOpensLogin() {
        submitLogin("anna@example.com", "Walker2025");
        MainActivity main = follow(MainActivity.class);
        click(main, R.id.tvSignOut);
        // Sign-out asks first; only confirming clears the user id and the login status and opens
        // the login screen.
        awaitDialog(main.getString(R.string.signout_alert));
        confirmDialog();
        follow(LoginActivity.class);

        assertNull(user(ConstantUtil.Prefrences.USERID));
        assertNull(user(ConstantUtil.Prefrences.LOGINSTATUS));
    }
}
