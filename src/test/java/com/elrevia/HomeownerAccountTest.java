/*
 * Drives the homeowner screens end to end under Robolectric against the backend that TestSupport
 * starts, checking which screens open, which toasts and dialogs appear, and what lands in the
 * CallOutJobsPrefs session. Each test makes its own accounts with e-mails built from
 * System.nanoTime, so it does not depend on what earlier tests stored. Facebook sign-in is driven
 * by calling the captured login callback directly, with the Graph "me" reply taken from a static
 * profile. Google sign-in is driven by handing a result intent back to the login screen. Replies
 * arrive asynchronously, so the helpers poll with TestSupport.waitFor for the toast, dialog or
 * started screen before asserting.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrevia.common.Act_Login_Workmen_HomeOwner;
import com.elrevia.common.Act_Registration_Workmen_HomeOwner;
import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_HomeOwner_Change_Password;
import com.elrevia.home_owner.Act_HomeOwner_Dashboard;
import com.elrevia.home_owner.Act_HomeOwner_Job_Notification;
import com.elrevia.home_owner.Act_HomeOwner_Login;
import com.elrevia.home_owner.Act_HomeOwner_Registration;
import com.elrevia.home_owner.Act_HomeOwner_UpdateFbProfile;
import com.elrevia.home_owner.Act_HomeOwner_Update_Documents;
import com.elrevia.home_owner.Act_HomeOwner_Update_Profile;
import com.elrevia.home_owner.Act_Homeowner_Forgot_Pass;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.utils.ServiceHandler;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The homeowner's account: log in, register, Facebook and Google sign-in, forgot and change password,
 * profile, dashboard, drawer. The sign-in services can't be reached here: the two shadows below stand in
 * for Facebook's, and Google's sign-in activity is answered with the account it would return.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeownerAccountTest.FacebookLogin.class, HomeownerAccountTest.FacebookGraph.class})
public class HomeownerAccountTest {

    /** Facebook's login service: keeps the callback that the login button registers. */
    @Implements(LoginManager.class)
    public static class FacebookLogin {
        /**
         * Static so that facebookSignsIn can reach it without holding the LoginManager. It keeps
         * only the latest registered callback and is never cleared, so a sign-in always reaches
         * the screen that registered most recently.
         */
        static FacebookCallback<LoginResult> callback;

        @Implementation
        protected void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
            FacebookLogin.callback = callback;
        }
    }

    /** Facebook's Graph service: answers the "me" request with the signed-in account's profile. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * The profile returned for every "me" request. facebookSignsIn sets it before firing the
         * login callback, and it is read later, when the posted completion runs.
         */
        static JSONObject me;
        /**
         * The callback of the latest newMeRequest; executeAsync answers through it.
         */
        static GraphRequest.GraphJSONObjectCallback callback;

        @Implementation
        protected static GraphRequest newMeRequest(AccessToken token, GraphRequest.GraphJSONObjectCallback callback) {
            FacebookGraph.callback = callback;
            // A bare request is enough, because its executeAsync is the shadowed one below and
            // answers through the saved callback.
            return new GraphRequest();
        }

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // Posted to the main looper instead of being called at once, so the screen gets the
            // profile later on the main thread, after its onSuccess has returned. The null second
            // argument means no error.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, null));
            return null;
        }
    }

    @Before
    public void startBackend() {
        // Runs before every test. The tests do not rely on an empty store; each one registers its
        // own accounts with new e-mails.
        TestSupport.startBackend();
    }

    @Test
    public void logInByEmailSavesTheSessionAndOpensTheDashboard() throws Exception {
        String email = newEmail();
        // The account is registered straight through the service rather than the form, so this
        // test covers only the login path.
        String id = registered("Ada Obi", email, "secret1");
        Act_HomeOwner_Login login = loginScreen();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.txt_login).performClick();
        // opened waits for the asynchronous login reply before expecting the dashboard.
        opened(login, Act_HomeOwner_Dashboard.class);
        assertEquals(id, session().getString("user_id", ""));
        // The session keeps only the first word of the full name as the username: "Ada Obi" is
        // stored as "Ada".
        assertEquals("Ada", session().getString("username", ""));
        assertEquals("Homeowner", session().getString("user_type", ""));
        assertTrue(session().getBoolean("isLogin", false));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        String email = newEmail();
        registered("Ada Obi", email, "secret1");
        Act_HomeOwner_Login login = loginScreen();
        // The checks run in order: empty username, then empty password, then the server's refusal
        // of a wrong password. Each step fills one more field, so only the next check can fail.
        submit(login, R.id.txt_login, "Please Enter Username");
        type(login, R.id.et_email, email);
        submit(login, R.id.txt_login, "Please Enter Password");
        type(login, R.id.et_password, "secret2");
        submit(login, R.id.txt_login, "Invalid Email or Password");
        // A refused login starts no screen and leaves isLogin unset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().getBoolean("isLogin", false));
    }

    @Test
    public void registerStoresANewHomeownerAndLogsIn() {
        // The registration role chooser; tapping its homeowner tile leads to the form.
        Activity chooser = Robolectric.buildActivity(Act_Registration_Workmen_HomeOwner.class).setup().get();
        chooser.findViewById(R.id.ll_home_owner).performClick();
        Act_HomeOwner_Registration form = TestSupport.next(chooser, Act_HomeOwner_Registration.class);
        String email = newEmail();
        fill(form, "Bola Ade", "08012345678", email, "secret1", "secret1");
        form.findViewById(R.id.txt_submit).performClick();
        opened(form, Act_HomeOwner_Dashboard.class);
        // Registration logs the new homeowner in at once, storing the session the same way a login
        // does.
        assertEquals(email, session().getString("email", ""));
        assertEquals("Bola Ade", session().getString("username", ""));
        assertTrue(session().getBoolean("isLogin", false));
        // The dashboard reads the stored homeowner back from the server.
        final SharedPreferences profile = RuntimeEnvironment.getApplication().getSharedPreferences("homeowner_prefs", 0);
        // Polled rather than asserted at once, because the profile arrives some time after the
        // dashboard opens.
        TestSupport.waitFor(() -> profile.getString("client_fname", "").equals("Bola Ade"));
        assertEquals("08012345678", profile.getString("mobile_no", ""));
    }

    @Test
    public void registrationRefusesBadInputAndAnEmailAlreadyPresent() throws Exception {
        String taken = newEmail();
        registered("Ada Obi", taken, "secret1");
        Act_HomeOwner_Registration form = Robolectric.buildActivity(Act_HomeOwner_Registration.class).setup().get();
        // Each case makes exactly one field fail its check while the others stay valid, so the
        // toast shows which check ran.
        fill(form, "", "08012345678", newEmail(), "secret1", "secret1");
        submit(form, R.id.txt_submit, "Please Enter Fullname");
        fill(form, "Bola Ade", "0801234", newEmail(), "secret1", "secret1");
        submit(form, R.id.txt_submit, "Please Enter Valid Mobile no.");
        fill(form, "Bola Ade", "08012345678", "bola@", "secret1", "secret1");
        submit(form, R.id.txt_submit, "Please Enter Valid Email Address");
        fill(form, "Bola Ade", "08012345678", newEmail(), "abc", "abc");
        submit(form, R.id.txt_submit, "Please Enter Password Minimum Of 5 Character");
        fill(form, "Bola Ade", "08012345678", newEmail(), "secret1", "secret2");
        submit(form, R.id.txt_submit, "Password and Confirm Password do not match");
        fill(form, "Bola Ade", "08012345678", taken, "secret1", "secret1");
        // This last case passes every local check; only the server refuses it, because the e-mail
        // is already registered.
        submit(form, R.id.txt_submit, "Email id already exist. Please enter new email id");
        // After that refusal, the form empties the e-mail field.
        assertEquals("", text(form, R.id.et_email));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void facebookSignInOfANewHomeownerCompletesTheRegistrationThenLogsIn() throws Exception {
        // nanoTime makes the Facebook id new to the server, so this sign-in is treated as a new
        // homeowner.
        String facebookId = "fb" + System.nanoTime(), email = newEmail();
        Act_HomeOwner_Login login = loginScreen();
        login.findViewById(R.id.fb_login_button).performClick();
        // Tapping the button only starts Facebook's activity; the outcome is delivered separately,
        // by facebookSignsIn.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        facebookSignsIn(facebookId, "Femi Ade", email);
        // A new social account gets the completion form, prefilled from the Graph profile, instead
        // of the dashboard.
        Act_HomeOwner_UpdateFbProfile complete = opened(login, Act_HomeOwner_UpdateFbProfile.class);
        assertEquals("Femi Ade", text(complete, R.id.et_fullname));
        assertEquals(email, text(complete, R.id.et_email));
        type(complete, R.id.et_mobile_no, "08012345678");
        type(complete, R.id.et_password, "secret1");
        type(complete, R.id.et_confirm_password, "secret1");
        complete.findViewById(R.id.txt_submit).performClick();
        opened(complete, Act_HomeOwner_Dashboard.class);
        String id = session().getString("user_id", "");
        assertEquals("Homeowner", session().getString("user_type", ""));

        // Clearing the session acts as a logout. Signing in again with the same Facebook id then
        // skips the form and keeps the same user id.
        session().edit().clear().commit();
        login = loginScreen();
        facebookSignsIn(facebookId, "Femi Ade", email);
        opened(login, Act_HomeOwner_Dashboard.class);
        assertEquals(id, session().getString("user_id", ""));
        assertTrue(session().getBoolean("isLogin", false));
    }

    @Test
    public void googleSignInOfANewHomeownerCompletesTheRegistrationThenLogsIn() throws Exception {
        String googleId = "g" + System.nanoTime(), email = newEmail();
        Act_HomeOwner_Login login = loginScreen();
        // No callback needs capturing here: googleSignsIn taps the button and returns the account
        // to the screen as an activity result.
        googleSignsIn(login, googleId, "Gbenga Obi", email);
        Act_HomeOwner_UpdateFbProfile complete = opened(login, Act_HomeOwner_UpdateFbProfile.class);
        assertEquals("Gbenga Obi", text(complete, R.id.et_fullname));
        assertEquals(email, text(complete, R.id.et_email));
        type(complete, R.id.et_mobile_no, "08012345678");
        type(complete, R.id.et_password, "secret1");
        type(complete, R.id.et_confirm_password, "secret1");
        complete.findViewById(R.id.txt_submit).performClick();
        opened(complete, Act_HomeOwner_Dashboard.class);
        String id = session().getString("user_id", "");

        // The same second pass as in the Facebook test: a known Google id goes straight to the
        // dashboard.
        session().edit().clear().commit();
        login = loginScreen();
        googleSignsIn(login, googleId, "Gbenga Obi", email);
        opened(login, Act_HomeOwner_Dashboard.class);
        assertEquals(id, session().getString("user_id", ""));
        assertEquals("Homeowner", session().getString("user_type", ""));
        assertTrue(session().getBoolean("isLogin", false));
    }

    @Test
    public void socialSignInRefusesAnAccountWithoutEmailAFailedGoogleSignInAndATakenEmail() throws Exception {
        Act_HomeOwner_Login login = loginScreen();
        // Reset so the wait below cannot match a toast from an earlier step.
        ShadowToast.reset();
        // A profile without an e-mail is refused with a toast.
        facebookSignsIn("fb" + System.nanoTime(), "Femi Ade", null);
        TestSupport.waitFor(() -> "Unable To Login With Facebook".equals(ShadowToast.getTextOfLatestToast()));
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // A cancelled result carries a Status extra. The screen shows "Login Failed" without
        // waiting on the server, so no wait is needed before the assertion.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());

        String taken = newEmail();
        registered("Ada Obi", taken, "secret1");
        // A taken e-mail is not refused at sign-in: the completion form still opens, and the
        // server refuses the e-mail only on submit.
        facebookSignsIn("fb" + System.nanoTime(), "Femi Ade", taken);
        Act_HomeOwner_UpdateFbProfile complete = opened(login, Act_HomeOwner_UpdateFbProfile.class);
        type(complete, R.id.et_mobile_no, "08012345678");
        type(complete, R.id.et_password, "secret1");
        type(complete, R.id.et_confirm_password, "secret1");
        submit(complete, R.id.txt_submit, "Email id already exist. Please enter new email id");
        // As on the registration form, the refused e-mail is cleared.
        assertEquals("", text(complete, R.id.et_email));
    }

    @Test
    public void forgotPasswordFromTheLoginScreenMailsARegisteredHomeowner() throws Exception {
        String email = newEmail();
        registered("Ada Obi", email, "secret1");
        Act_HomeOwner_Login login = loginScreen();
        login.findViewById(R.id.tv_forgot_pass).performClick();
        Act_Homeowner_Forgot_Pass forgot = TestSupport.next(login, Act_Homeowner_Forgot_Pass.class);
        type(forgot, R.id.et_email, email);
        forgot.findViewById(R.id.btn_send_pass).performClick();
        // The server's answer appears in a dialog, not a toast.
        assertEquals("Cheak out your email for login details..!", dialogMessage());
    }

    @Test
    public void forgotPasswordRefusesAMalformedOrUnknownEmail() {
        Act_Homeowner_Forgot_Pass forgot = Robolectric.buildActivity(Act_Homeowner_Forgot_Pass.class).setup().get();
        submit(forgot, R.id.btn_send_pass, "Please Enter Email");
        type(forgot, R.id.et_email, "ada@");
        // The format is checked on the device; only a well-formed e-mail goes to the server.
        submit(forgot, R.id.btn_send_pass, "Invalid Email id");
        type(forgot, R.id.et_email, newEmail());
        // A fresh e-mail, so it is certainly unknown to the server and refused there.
        forgot.findViewById(R.id.btn_send_pass).performClick();
        assertEquals("Not registered with this email address.\nPlease Enter Registered email address..!", dialogMessage());
    }

    @Test
    public void changePasswordFromTheDrawerMakesTheNewOneLogIn() throws Exception {
        String email = newEmail();
        // With the saved login in the session, the drawer shows the logged-in menu that holds the
        // change-password item.
        TestSupport.saveLogin(registered("Ada Obi", email, "secret1"), "Homeowner");
        Act_HomeOwner_Change_Password change = fromDrawer(launch(), R.id.nav_change_pass, Act_HomeOwner_Change_Password.class);
        passwords(change, "secret1", "secret2", "secret2");
        submit(change, R.id.txt_submit, "Password Changed");
        // After the change, the screen returns to the dashboard.
        opened(change, Act_HomeOwner_Dashboard.class);
        Act_HomeOwner_Login login = loginScreen();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "secret1");
        // The old password now fails against the server, and the new one logs in.
        submit(login, R.id.txt_login, "Invalid Email or Password");
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.txt_login).performClick();
        opened(login, Act_HomeOwner_Dashboard.class);
    }

    @Test
    public void changePasswordRefusesBadInputAndAWrongOldPassword() throws Exception {
        TestSupport.saveLogin(registered("Ada Obi", newEmail(), "secret1"), "Homeowner");
        Act_HomeOwner_Change_Password change = Robolectric.buildActivity(Act_HomeOwner_Change_Password.class).setup().get();
        // The checks run in order: new-password length, then new equal to old, then confirmation
        // mismatch, and last the server's check of the old password. Each case fixes the fields of
        // the checks before it.
        passwords(change, "secret1", "abc", "abc");
        submit(change, R.id.txt_submit, "New Password Must Be Of Minimum 5 Characters");
        passwords(change, "secret1", "secret1", "secret1");
        submit(change, R.id.txt_submit, "Old and New Password are same");
        passwords(change, "secret1", "secret2", "secret3");
        submit(change, R.id.txt_submit, "New and Confirm Password do not match");
        passwords(change, "wrong11", "secret2", "secret2");
        submit(change, R.id.txt_submit, "Entered Wrong Old Password");
        // None of the refusals leaves the screen.
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void dashboardShowsTheProfileAndItsTilesOpenTheirScreens() throws Exception {
        TestSupport.saveLogin(registered("Ada Obi", newEmail(), "secret1"), "Homeowner");
        Act_HomeOwner_Dashboard dashboard = fromDrawer(launch(), R.id.nav_dashboard, Act_HomeOwner_Dashboard.class);
        // Held in a final local so the polling lambda can read it.
        final DonutProgress rating = (DonutProgress) dashboard.findViewById(R.id.donut_progress_homeowner);
        // Name, e-mail and mobile of the seven profile items are filled.
        TestSupport.waitFor(() -> rating.getProgress() == 42);
        dashboard.findViewById(R.id.tr_update_images_doc).performClick();
        TestSupport.next(dashboard, Act_HomeOwner_Update_Documents.class);
        dashboard.findViewById(R.id.tr_post_new_job).performClick();
        // For posting a job, only the started screen's class is checked; that screen is not
        // opened.
        assertEquals(Act_Post_Your_Job_Step1.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.tr_job_notifications).performClick();
        TestSupport.next(dashboard, Act_HomeOwner_Job_Notification.class);
        dashboard.findViewById(R.id.tr_update_prfile).performClick();
        // The edit form is prefilled with the stored name and mobile number.
        Act_HomeOwner_Update_Profile edit = TestSupport.next(dashboard, Act_HomeOwner_Update_Profile.class);
        assertEquals("Ada Obi", text(edit, R.id.et_fullname));
        assertEquals("08012345678", text(edit, R.id.et_mobile_no));
        type(edit, R.id.et_alternate_mobile_no, "08087654321");
        type(edit, R.id.et_address, "1 Marina, Lagos");
        edit.findViewById(R.id.txt_submit).performClick();
        final DonutProgress updated = (DonutProgress) opened(edit, Act_HomeOwner_Dashboard.class).findViewById(R.id.donut_progress_homeowner);
        // Adding the alternate mobile number and the address raises the rating shown on the new
        // dashboard from 42 to 71.
        TestSupport.waitFor(() -> updated.getProgress() == 71);
    }

    @Test
    public void updateProfileRefusesBadInputAndAnotherHomeownersEmail() throws Exception {
        String taken = newEmail();
        registered("Ada Obi", taken, "secret1");
        // Logged in as the second account, so the first account's e-mail belongs to a different
        // user.
        TestSupport.saveLogin(registered("Bola Ade", newEmail(), "secret1"), "Homeowner");
        Act_HomeOwner_Update_Profile edit = Robolectric.buildActivity(Act_HomeOwner_Update_Profile.class).setup().get();
        type(edit, R.id.et_fullname, "Bola Ade");
        type(edit, R.id.et_mobile_no, "0801");
        submit(edit, R.id.txt_submit, "Please Enter Valid Mobile No.!");
        type(edit, R.id.et_mobile_no, "08012345678");
        type(edit, R.id.et_email, "bola@");
        submit(edit, R.id.txt_submit, "Please Enter Valid Email.!");
        type(edit, R.id.et_email, taken);
        // The format checks pass; only the server refuses the e-mail, as belonging to another
        // homeowner.
        submit(edit, R.id.txt_submit, "Email already registered with different user..");
        // No refusal leaves the form.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void drawerOffersLoginAndRegisterLoggedOutAndTheHomeownerMenuLoggedIn() throws Exception {
        Activity home = launch();
        Menu menu = menu(home);
        assertNotNull(menu.findItem(R.id.nav_login));
        assertNull(menu.findItem(R.id.nav_logout));
        // fromDrawer both taps the item and asserts which screen opens.
        fromDrawer(home, R.id.nav_login, Act_Login_Workmen_HomeOwner.class);
        fromDrawer(launch(), R.id.nav_registration, Act_Registration_Workmen_HomeOwner.class);

        // After a saved login, a new launch builds the drawer with the homeowner menu instead of
        // Login and Register.
        TestSupport.saveLogin(registered("Ada Obi", newEmail(), "secret1"), "Homeowner");
        menu = menu(launch());
        assertNull(menu.findItem(R.id.nav_login));
        assertNotNull(menu.findItem(R.id.nav_dashboard));
        assertNotNull(menu.findItem(R.id.nav_logout));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheRoleChooser() throws Exception {
        TestSupport.saveLogin(registered("Ada Obi", newEmail(), "secret1"), "Homeowner");
        Activity home = launch();
        // Runs the drawer item's handler without opening the drawer.
        menu(home).performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's work, and the start of the chooser,
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Activity chooser = TestSupport.next(home, Act_Login_Workmen_HomeOwner.class);
        // Logout empties the whole session, not only isLogin.
        assertTrue(session().getAll().isEmpty());
        // The chooser's drawer is back to the logged-out menu.
        assertNotNull(menu(chooser).findItem(R.id.nav_login));
    }

    private static String newEmail() {
        // nanoTime gives a different address on each call, so every account is new to the backend.
        return "ho" + System.nanoTime() + "@example.com";
    }

    private static SharedPreferences session() {
        // The app's login session; the assertions read user_id, username, user_type and isLogin
        // from here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CallOutJobsPrefs", 0);
    }

    /** A homeowner stored with the stand-in, for a job that needs one; returns the user id. */
    private static String registered(String name, String email, String password) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fullname", name));
        params.add(new BasicNameValuePair("mobile_no", "08012345678"));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        // Calls the registration endpoint directly, always with the mobile number that the
        // dashboard and edit-form checks expect back.
        String reply = new ServiceHandler().makeServiceCall(Class_Global.BASE_URL_HOMEOWNER + "registration_home_owner_step1", ServiceHandler.POST, params);
        // Throws when the reply is "" or has no user_id, so a backend failure stops the test here
        // instead of later.
        return new JSONObject(reply).getString("user_id");
    }

    /** Facebook hands the login screen a signed-in account with this profile (no e-mail when null). */
    private static void facebookSignsIn(String id, String name, String email) throws Exception {
        // putOpt skips a null e-mail, so the profile then has no email key at all.
        FacebookGraph.me = new JSONObject().put("id", id).put("name", name).putOpt("email", email);
        // The token carries the Facebook id as its user id; its other fields are left null.
        AccessToken token = new AccessToken("token", "0", id, null, null, null, null, null, null);
        // Delivers the login to whichever screen registered last. That screen's own Graph request
        // then receives FacebookGraph.me.
        FacebookLogin.callback.onSuccess(new LoginResult(token, new HashSet<String>(), new HashSet<String>()));
    }

    /** Taps "Sign in with Google" and has Google's sign-in activity answer with a signed-in account. */
    private static void googleSignsIn(Activity login, String id, String name, String email) throws Exception {
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The next started activity is the sign-in request; it is answered directly instead of
        // being run.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // receiveResult hands the account back to the login screen's onActivityResult for the
        // request it started.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, googleAccount(id, name, email));
    }

    /** Google's sign-in activity's answer for a signed-in account (GoogleSignInAccount.zaa reads its stored form). */
    private static Intent googleAccount(String id, String name, String email) throws Exception {
        JSONObject account = new JSONObject().put("id", id).put("displayName", name).put("email", email)
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", id).put("grantedScopes", new JSONArray());
        // Put under the extra name that the sign-in result is read from.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
    }

    /** The app from the launcher, its storage permissions granted: the splash opens the job-posting home screen. */
    private static Activity launch() {
        // Granted before the splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // Advancing the main looper three seconds lets the splash's delayed move to the next
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return TestSupport.next(splash, Act_Post_Your_Job_Step1.class);
    }

    /** The homeowner login screen as the role chooser (the drawer's Login) opens it. */
    private static Act_HomeOwner_Login loginScreen() {
        // Built fresh on each call, so every test gets its own login screen.
        Activity chooser = Robolectric.buildActivity(Act_Login_Workmen_HomeOwner.class).setup().get();
        chooser.findViewById(R.id.ll_home_owner).performClick();
        return TestSupport.next(chooser, Act_HomeOwner_Login.class);
    }

    private static Menu menu(Activity screen) {
        // The menu of the screen's NavigationView, which is both tapped and inspected through
        // this.
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
    }

    private static <T extends Activity> T fromDrawer(Activity screen, int item, Class<T> expected) {
        // Runs the item's handler as a tap would; TestSupport.next then checks the screen it
        // started.
        menu(screen).performIdentifierAction(item, 0);
        return TestSupport.next(screen, expected);
    }

    /** Waits for the server's reply to start the next screen, and opens it. */
    private static <T extends Activity> T opened(final Activity from, Class<T> expected) {
        // peek, not get, so the started intent stays in place for TestSupport.next to take.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.next(from, expected);
    }

    /** Taps the button and waits for the toast it leads to. */
    private static void submit(Activity screen, int button, final String toast) {
        // Cleared so an identical toast from an earlier tap cannot satisfy the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Waits until the latest toast has exactly this text; a different message keeps it
        // waiting.
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the dialog that follows the progress dialog. */
    private static String dialogMessage() {
        // A ProgressDialog is itself an AlertDialog, so it is skipped until the reply's dialog
        // replaces it as the latest one.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Types into a field, which takes the focus (Robolectric's activity reports the focus only as set here). */
    private static void type(Activity screen, int field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        // Focus is set on both the view and the shadow, so code that asks for the current focus
        // finds this field.
        edit.requestFocus();
        shadowOf(screen).setCurrentFocus(edit);
        // The text is set after focusing, so the field is already focused when its text changes.
        edit.setText(text);
    }

    private static String text(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    private static void fill(Activity form, String name, String mobile, String email, String password, String confirm) {
        // Every field is set each time, so values from an earlier case never carry over.
        type(form, R.id.et_fullname, name);
        type(form, R.id.et_mobile_no, mobile);
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm_password, confirm);
    }

    private static void passwords(Activity form, String old, String fresh, String confirm) {
        // All three fields are rewritten for each case, as in fill.
        type(form, R.id.et_old_password, old);
        type(form, R.id.et_new_password, fresh);
        type(form, R.id.et_confirm_password, confirm);
    }
}
