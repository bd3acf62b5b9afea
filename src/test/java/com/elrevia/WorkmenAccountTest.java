/*
 * Drives the workman's screens end to end under Robolectric against the local backend started by
 * TestSupport. Each test starts the backend, usually registers an account with a direct POST, then
 * taps views and reads toasts, dialogs, started intents and shared preferences. Screens are opened
 * one at a time by taking the intent a screen started and building that activity with it. The
 * app's server replies arrive on the main looper, so waits go through TestSupport.waitFor, which
 * idles it. Social sign-in is driven by handing back the result Google's sign-in screen would
 * give, or by setting the login screen's fields through reflection and running its Facebook task.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevia.common.Act_Login_Workmen_HomeOwner;
import com.elrevia.common.Act_Registration_Workmen_HomeOwner;
import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.*;
import com.facebook.FacebookActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The workman's account: login, registration, social sign-in, passwords, the drawer and logout. */
@RunWith(RobolectricTestRunner.class)
public class WorkmenAccountTest {

    @Test
    public void loginLandsOnTheDashboardWithHisProfileAndTheLauncherReturnsThere() throws Exception {
        TestSupport.startBackend();
        String email = email();
        // The account is registered by a direct POST, so the login screen meets an existing
        // account.
        registerWorkman(email, "secret1");
        Act_Workmen_Login login = openLogin();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        // The login reply is asynchronous, so the local next waits for the dashboard intent
        // instead of reading it at once.
        click(login, R.id.txt_login);
        // loaded waits until the profile reaches the screen, and the preference checks come after
        // it.
        Act_Workmen_Dashboard dashboard = loaded(next(login, Act_Workmen_Dashboard.class));
        SharedPreferences profile = prefs("workmen_prefs");
        // The first and last names are expected to be the two words of the fullname that
        // registerWorkman sends.
        assertEquals("Ada", profile.getString("tradesman_fname", ""));
        assertEquals("Obi", profile.getString("tradesman_lname", ""));
        // A newly registered account is expected to carry plan "0" and a balance of "0.00".
        assertEquals("0", profile.getString("plan", ""));
        assertEquals("0.00", profile.getString("wallet_balance", ""));
        // The donut's progress must be positive and equal the stored profile_rating, e.g. a
        // progress of 20 must be stored as "20".
        int rating = ((DonutProgress) dashboard.findViewById(R.id.donut_progress)).getProgress();
        assertTrue(rating > 0);
        assertEquals(profile.getString("profile_rating", ""), String.valueOf(rating));

        // The login screen has now saved the login, so a launch from the splash must land on the
        // dashboard again; launch fails otherwise.
        launch();
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        TestSupport.startBackend();
        String email = email();
        registerWorkman(email, "secret1");
        Act_Workmen_Login login = openLogin();
        // Empty fields are refused on the screen without a server call, so the toast can be read
        // at once.
        click(login, R.id.txt_login);
        assertEquals("Please Enter Email", toast());
        type(login, R.id.et_email, email);
        click(login, R.id.txt_login);
        assertEquals("Please Enter Password", toast());
        // A wrong password is only refused by the server's reply, so the toast is polled for.
        type(login, R.id.et_password, "secret2");
        click(login, R.id.txt_login);
        waitForToast("Invalid Email or Password");
        assertNull(shadowOf(login).getNextStartedActivity());
        // isLogin reads as false both when it was never written and when it was written false.
        assertFalse(prefs("CallOutJobsPrefs").getBoolean("isLogin", false));
    }

    @Test
    public void registrationOffersTheServiceSetupOnTheFirstDashboardVisitOnly() throws Exception {
        TestSupport.startBackend();
        // The registration chooser is built directly; ll_local_workmen picks the workman path.
        Act_Registration_Workmen_HomeOwner chooser = Robolectric.buildActivity(Act_Registration_Workmen_HomeOwner.class).setup().get();
        click(chooser, R.id.ll_local_workmen);
        Act_Workmen_Registration form = TestSupport.next(chooser, Act_Workmen_Registration.class);
        register(form, "Eze Builders", "Chidi Eze", "08031234567", email(), "secret1", "secret1");
        Act_Workmen_Dashboard dashboard = loaded(next(form, Act_Workmen_Dashboard.class));
        assertEquals("Eze Builders", prefs("workmen_prefs").getString("business_name", ""));
        // No password field may be kept in the login preferences after registration.
        assertFalse(prefs("CallOutJobsPrefs").contains("password") || prefs("CallOutJobsPrefs").contains("confirm_password"));
        // The first dashboard visit shows an alert, and its positive button must open the service
        // type setup.
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertStarted(dashboard, Act_Setup_Service_TypesForStandardPackage.class);

        launch();
        // After a second launch with the saved login, no alert may be showing on any screen.
        assertNull(alert());
    }

    @Test
    public void registrationRefusesBadFieldsAndAnEmailInUse() throws Exception {
        TestSupport.startBackend();
        String taken = email();
        registerWorkman(taken, "secret1");
        // The form is built without the chooser, so every attempt below reuses this one screen.
        Act_Workmen_Registration form = Robolectric.buildActivity(Act_Workmen_Registration.class).setup().get();
        // Each call retypes all six fields, so only the field under test is bad; a fresh address
        // each time keeps the address check from interfering.
        register(form, "", "Chidi Eze", "08031234567", email(), "secret1", "secret1");
        // The expected text ends in a space, and it must match exactly.
        assertEquals("Please Enter Your Business Name ", toast());
        // A seven-digit number is refused, while the eleven-digit one used elsewhere passes.
        register(form, "Eze Builders", "Chidi Eze", "0803123", email(), "secret1", "secret1");
        assertEquals("Please Enter Valid Mobile no.", toast());
        register(form, "Eze Builders", "Chidi Eze", "08031234567", email(), "secret1", "secret2");
        assertEquals("Password and confirm password should be same", toast());
        register(form, "Eze Builders", "Chidi Eze", "08031234567", "chidi@", "secret1", "secret1");
        assertEquals("Invalid Email id", toast());
        // A taken address passes every check on the screen and is refused only by the server,
        // hence the wait.
        register(form, "Eze Builders", "Chidi Eze", "08031234567", taken, "secret1", "secret1");
        waitForToast("Email id already exist. Please enter new email id");
        // After that refusal the screen empties the email field.
        assertEquals("", text(form, R.id.et_email));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void googleSignInOfANewAccountCompletesTheProfileThenSignsInDirectly() throws Exception {
        TestSupport.startBackend();
        // nanoTime ids keep the Google account new to the backend on every run.
        String email = email(), googleId = "g" + System.nanoTime();
        Act_Workmen_Login login = openLogin();
        googleSignIn(login, googleId, "Bola Ade", email);
        Act_Workmen_Update_FB_GPLUS_Profile form = next(login, Act_Workmen_Update_FB_GPLUS_Profile.class);
        // The name and address come filled in from the account handed back.
        assertEquals("Bola Ade", text(form, R.id.et_fullname));
        assertEquals(email, text(form, R.id.et_email));
        completeSocialProfile(form);
        loaded(next(form, Act_Workmen_Dashboard.class));
        // A new account's first dashboard visit shows an alert.
        assertNotNull(alert());

        // The same id a second time must skip the form, land on the dashboard and save the address
        // in the login preferences.
        Act_Workmen_Login again = openLogin();
        googleSignIn(again, googleId, "Bola Ade", email);
        loaded(next(again, Act_Workmen_Dashboard.class));
        assertEquals(email, prefs("CallOutJobsPrefs").getString("email", ""));
    }

    @Test
    public void facebookSignInOfANewAccountCompletesTheProfileThenSignsInDirectly() throws Exception {
        TestSupport.startBackend();
        String email = email(), facebookId = "f" + System.nanoTime();
        Act_Workmen_Login login = openLogin();
        click(login, R.id.btn_login_with_facebook);
        // The button only starts FacebookActivity, whose answer can't be had here, so
        // facebookAnswers does the rest.
        assertStarted(login, FacebookActivity.class);
        facebookAnswers(login, facebookId, "Musa Bello", email);
        Act_Workmen_Update_FB_GPLUS_Profile form = next(login, Act_Workmen_Update_FB_GPLUS_Profile.class);
        assertEquals("Musa Bello", text(form, R.id.et_fullname));
        completeSocialProfile(form);
        loaded(next(form, Act_Workmen_Dashboard.class));

        Act_Workmen_Login again = openLogin();
        facebookAnswers(again, facebookId, "Musa Bello", email);
        loaded(next(again, Act_Workmen_Dashboard.class));
        assertEquals(email, prefs("CallOutJobsPrefs").getString("email", ""));
    }

    @Test
    public void forgotPasswordSendsTheLoginDetailsOfARegisteredEmail() throws Exception {
        TestSupport.startBackend();
        String email = email();
        registerWorkman(email, "secret1");
        Act_Workmen_Login login = openLogin();
        click(login, R.id.tv_forgot_pass);
        Act_Workmen_Forgot_Pass forgot = TestSupport.next(login, Act_Workmen_Forgot_Pass.class);
        type(forgot, R.id.et_email, email);
        click(forgot, R.id.btn_send_pass);
        // The reply arrives as an alert message, compared exactly as the screen spells it.
        TestSupport.waitFor(() -> "Cheak out your email for login details..!".equals(message(alert())));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyInvalidOrUnknownEmail() {
        TestSupport.startBackend();
        Act_Workmen_Forgot_Pass forgot = Robolectric.buildActivity(Act_Workmen_Forgot_Pass.class).setup().get();
        click(forgot, R.id.btn_send_pass);
        assertEquals("Please Enter Email", toast());
        type(forgot, R.id.et_email, "ada@");
        click(forgot, R.id.btn_send_pass);
        assertEquals("Invalid Email id", toast());
        type(forgot, R.id.et_email, email());
        click(forgot, R.id.btn_send_pass);
        // A well-formed but unknown address gets an alert, not a toast, so the wait reads the
        // dialog's message.
        TestSupport.waitFor(() -> message(alert()).startsWith("Not registered with this email address."));
    }

    @Test
    public void changePasswordFromTheDrawerRefusesAWrongOldOneAndSavesTheNewOne() throws Exception {
        TestSupport.startBackend();
        String email = email();
        // Saves a login for the newly registered account and launches into its dashboard.
        Act_Workmen_Dashboard dashboard = launch(registerWorkman(email, "secret1"));
        Act_Workmen_Change_Password change = drawer(dashboard, R.id.nav_change_pass, Act_Workmen_Change_Password.class);
        fillPasswords(change, "secret9", "newpass1", "newpass1");
        // Only the server can tell that the old password is wrong, so the toast is awaited.
        waitForToast("Old password is wrong.!");
        fillPasswords(change, "secret1", "newpass1", "newpass1");
        waitForToast("Password has been changed successfully.!");
        // On success the change screen returns to the dashboard.
        assertStarted(change, Act_Workmen_Dashboard.class);
        // Logging in with the new password through a direct POST proves that the backend stored
        // it.
        assertEquals("success", new JSONObject(post("workmen/login_workmen", "email", email, "password", "newpass1")).getString("status"));
    }

    @Test
    public void changePasswordChecksTheFieldsBeforeSending() {
        TestSupport.startBackend();
        // The screen is built without a login; every check below is made on the screen before any
        // call, so each toast is read at once.
        Act_Workmen_Change_Password change = Robolectric.buildActivity(Act_Workmen_Change_Password.class).setup().get();
        fillPasswords(change, "", "newpass1", "newpass1");
        assertEquals("Please Enter Old Password", toast());
        // "new1" has four characters and is refused by the five-character minimum, while
        // "newpass1" has eight.
        fillPasswords(change, "secret1", "new1", "new1");
        assertEquals("Password should be minimum of 5 characters", toast());
        fillPasswords(change, "secret1", "secret1", "secret1");
        assertEquals("Old and New Password are same", toast());
        fillPasswords(change, "secret1", "newpass1", "newpass2");
        assertEquals("New and Confirm Password do not match", toast());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndLogoutClearsTheSession() throws Exception {
        TestSupport.startBackend();
        Act_Workmen_Dashboard dashboard = launch(registerWorkman(email(), "secret1"));
        // items and screens run in parallel: entry i of one must start entry i of the other, so a
        // new drawer entry needs both arrays changed at the same index.
        int[] items = {R.id.nav_dashboard, R.id.nav_inbox, R.id.nav_notifications, R.id.nav_job_history, R.id.nav_review_rating,
                R.id.nav_withdraw_request, R.id.nav_wallet, R.id.nav_transaction_ledger, R.id.nav_document_master,
                R.id.nav_contact_us, R.id.nav_change_pass};
        Class<?>[] screens = {Act_Workmen_Dashboard.class, Act_Workmen_Inbox.class, Act_Workmen_Job_Notification.class,
                Act_Workmen_Job_History.class, Act_Workmen_Review_Ratings.class, Act_Workmen_Withdraw_Request.class,
                Act_Workmen_Wallet.class, Act_Workmen_Transaction_Legder.class, Act_Workmen_Document_Master.class,
                Act_Workmen_ContactUs.class, Act_Workmen_Change_Password.class};
        // assertStarted consumes each started intent, so every check sees only the intent of its
        // own item.
        for (int i = 0; i < items.length; i++) {
            select(dashboard, items[i]);
            assertStarted(dashboard, screens[i]);
        }
        // The content pages all open one webview screen, told apart by the activityContent extra
        // checked against contents at the same index.
        int[] pages = {R.id.nav_about, R.id.nav_how_it_works_homeowner, R.id.nav_how_it_works_service_provider,
                R.id.nav_faq_homeowner, R.id.nav_faq_service_provider};
        String[] contents = {"About Us", "How It Works - Homeowners", "How It Works - Workman", "Homeowner FAQs", "service-provider-faqs"};
        for (int i = 0; i < pages.length; i++) {
            select(dashboard, pages[i]);
            assertEquals(contents[i], assertStarted(dashboard, Act_Workmen_CMS_Webview.class).getStringExtra("activityContent"));
        }

        // Logout asks first; only the positive button ends the session.
        select(dashboard, R.id.nav_logout);
        assertEquals("Are you sure you want to logout ?", message(alert()));
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertStarted(dashboard, Act_Login_Workmen_HomeOwner.class);
        // Logout must clear isLogin and leave workmen_prefs entirely empty.
        assertFalse(prefs("CallOutJobsPrefs").getBoolean("isLogin", false));
        assertTrue(prefs("workmen_prefs").getAll().isEmpty());
        // With the session gone, a fresh launch must open job posting, as it does with no login.
        assertStarted(splash(), Act_Post_Your_Job_Step1.class);
    }

    static String email() {
        // nanoTime gives each call a different address, so tests never collide on the shared
        // backend.
        return "workman" + System.nanoTime() + "@example.com";
    }

    /** Posts a form to the stand-in; path is "workmen/<endpoint>" or "homeowner/<endpoint>". */
    static String post(String path, String... pairs) {
        // pairs alternate name and value, e.g. ("email", e, "password", p) gives two parameters;
        // an odd count throws on pairs[i + 1].
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // BASE_URL_IMAGES is the backend root that TestSupport.startBackend sets, so this only
        // works after that call.
        return new ServiceHandler().makeServiceCall(Class_Global.BASE_URL_IMAGES + path, ServiceHandler.POST, params);
    }

    /** Registers Ada Obi of Obi Works with the stand-in, as the registration screen does; returns his id. */
    static String registerWorkman(String email, String password) throws Exception {
        // getString throws when the reply lacks user_id, which fails the calling test.
        return new JSONObject(post("workmen/registration_workmen_step1", "business_name", "Obi Works", "fullname", "Ada Obi",
                "mobile_no", "08012345678", "email", email, "password", password, "workman_id", "0")).getString("user_id");
    }

    /** Starts the app from the launcher and lets the splash delay pass. */
    static Act_Splash splash() {
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // This moves the looper on three seconds so the splash's delayed start has run before
        // anyone reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** Starts the app from the launcher with the login saved so far; returns the dashboard it opens, loaded. */
    static Act_Workmen_Dashboard launch() {
        // TestSupport.next fails unless the splash started the dashboard, so a workman login must
        // be saved first.
        return loaded(TestSupport.next(splash(), Act_Workmen_Dashboard.class));
    }

    static Act_Workmen_Dashboard launch(String userId) {
        // The login is saved as a "Workmen" one before the splash reads it.
        TestSupport.saveLogin(userId, "Workmen");
        return launch();
    }

    /** Waits until the dashboard shows the workman's registration number, which comes with his profile. */
    static Act_Workmen_Dashboard loaded(Act_Workmen_Dashboard dashboard) {
        // The prefix appears only once the profile reply has filled the view; waitFor treats a
        // throwing check as not yet and fails after ten seconds.
        TestSupport.waitFor(() -> text(dashboard, R.id.tv_username).startsWith("ID : SP"));
        return dashboard;
    }

    static Act_Workmen_Login openLogin() {
        Act_Login_Workmen_HomeOwner chooser = Robolectric.buildActivity(Act_Login_Workmen_HomeOwner.class).setup().get();
        // ll_local_workmen picks the workman's login from the login chooser.
        click(chooser, R.id.ll_local_workmen);
        return TestSupport.next(chooser, Act_Workmen_Login.class);
    }

    /** Waits for the screen to start another and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent in place for TestSupport.next to take; waiting is needed because
        // the start comes only after a server reply.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.next(from, expected);
    }

    static Intent assertStarted(Activity from, Class<?> expected) {
        // This consumes the intent; a missing intent compares as a null class name, so the failure
        // still shows the expected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void select(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static <T extends Activity> T drawer(Activity screen, int item, Class<T> expected) {
        select(screen, item);
        // There is no wait here, so this only fits items that start their screen at once.
        return TestSupport.next(screen, expected);
    }

    /** Taps Google's sign-in button, which starts Google's sign-in screen, and hands back the account that screen gives. */
    private static void googleSignIn(Act_Workmen_Login login, String id, String name, String email) throws Exception {
        ((ViewGroup) login.findViewById(R.id.btn_login_with_gplus)).getChildAt(0).performClick();
        // The consumed sign-in intent is reused as the request, so the result reaches the login
        // screen as the answer to it.
        Intent signIn = assertStarted(login, SignInHubActivity.class);
        // Built from the JSON form in which the Google SDK keeps a signed-in account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", id).put("displayName", name)
                .put("email", email).put("expirationTime", "0").put("grantedScopes", new JSONArray())
                .put("obfuscatedIdentifier", id).toString());
        // The account is returned with RESULT_OK under the googleSignInAccount extra.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /**
     * Does what the login screen does when Facebook's Graph API answers its /me request with the
     * account's id, name and e-mail, an answer that can't be had here: it keeps them and runs the
     * Facebook login task.
     */
    @SuppressWarnings("unchecked")
    private static void facebookAnswers(Act_Workmen_Login login, String id, String name, String email) throws Exception {
        set(login, "facebookID", id);
        set(login, "strFuillName", name);
        set(login, "str_email", email);
        // The task is an inner class, so its constructor takes the login screen as its outer
        // instance.
        Constructor<?> task = Class.forName(Act_Workmen_Login.class.getName() + "$asyncTaskFbLogin")
                .getDeclaredConstructor(Act_Workmen_Login.class);
        // setAccessible lets the constructor be used even though it is not public.
        task.setAccessible(true);
        ((AsyncTask<String, Integer, String>) task.newInstance(login)).execute();
    }

    private static void set(Object target, String name, String value) throws Exception {
        // getDeclaredField only sees fields of the runtime class itself; a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Adds what the social account lacks to the name and e-mail it filled in, and submits. */
    private static void completeSocialProfile(Activity form) {
        // The name and address the account filled in are read back and resubmitted unchanged.
        register(form, "Social Works", text(form, R.id.et_fullname), "08055555555", text(form, R.id.et_email), "secret1", "secret1");
    }

    private static void register(Activity form, String business, String name, String mobile, String email,
            String password, String confirm) {
        type(form, R.id.et_business_name, business);
        type(form, R.id.et_fullname, name);
        type(form, R.id.et_mobile_no, mobile);
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm_password, confirm);
        click(form, R.id.txt_submit);
    }

    private static void fillPasswords(Activity form, String old, String fresh, String confirm) {
        type(form, R.id.et_old_password, old);
        type(form, R.id.et_new_password, fresh);
        type(form, R.id.et_confirm_password, confirm);
        click(form, R.id.txt_submit);
    }

    static SharedPreferences prefs(String name) {
        // These are the same preference files the app uses in this sandbox, so the test sees what
        // the screens saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        // performClick runs the click listener before returning, so checks done on the screen are
        // settled by then.
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        // This throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        // This is null when no toast has been shown, so an equality check against an expected text
        // fails instead of throwing.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        // The expected text is the receiver of equals, so a missing toast just keeps the wait
        // going.
        TestSupport.waitFor(() -> text.equals(toast()));
    }

    /** The last alert dialog on screen, leaving out progress dialogs; null when none shows. */
    static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The loop searches from the newest dialog back; ProgressDialog is also an AlertDialog, so
        // it is excluded, and isShowing skips dismissed dialogs.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Taps a dialog button; the dialog hands the tap to its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        // getButton returns null when the dialog has no such button, and the click then throws.
        dialog.getButton(button).performClick();
        // Idling lets the listener's queued work run before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // When no dialog shows this returns an empty string, so equals and startsWith checks just
        // fail until one appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
