/*
 * Walks a homeowner through posting a job across the app's screens: category and subcategory at
 * step 1, state, city and description at step 2, then login, registration or Google sign-in at
 * step 3, the broadcast screen and the thank-you page. A homeowner with a saved login skips step 3
 * and goes straight to the broadcast screen. Workmen and homeowners are created by posting to the
 * backend, and a workman's trad_notification list shows which jobs reached him. pick() waits until
 * a spinner lists the wanted text, since the lists load asynchronously. opened() waits for the
 * next started screen, discarding started intents that have no component. The spinner-selection
 * system property is set before each test and cleared after it.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_HomeOwner_Login;
import com.elrevia.home_owner.Act_HomeOwner_Registration;
import com.elrevia.home_owner.Act_Homeowner_Job_Posted_Successfully;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.home_owner.Act_Post_Your_Job_Step2;
import com.elrevia.home_owner.Act_Post_Your_Job_Step3;
import com.elrevia.home_owner.Act_Thank_You_For_Job_Posting;
import com.elrevia.utils.ServiceHandler;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A homeowner posts a job: category, place and details, log in or register, broadcast, thank you. */
@RunWith(RobolectricTestRunner.class)
public class JobPostingTest {

    @Before
    public void setUp() {
        // Every helper that posts to the backend, and every screen that loads its lists from it,
        // needs this running first.
        TestSupport.startBackend();
        // Spinners report a selection as on a device, after layout, not at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the flag is cleared to keep it from reaching other
        // test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void newUserRegistersAtStep3AndTheJobReachesTheMatchingWorkman() throws Exception {
        // The four ids are passed as state, city, category and subcategory. The test expects the
        // job chosen below to reach this workman.
        String workman = workman("21", "1", "4", "7");
        Act_Post_Your_Job_Step2 step2 = step1(home(), "Plumbing", "Leak Repair");
        Act_Post_Your_Job_Step3 step3 = step2(step2, "Lagos", "Ikeja", "The kitchen tap leaks", Act_Post_Your_Job_Step3.class);
        ((RadioButton) step3.findViewById(R.id.rb_not_member)).setChecked(true);
        step3.findViewById(R.id.btn_step3).performClick();
        Act_HomeOwner_Registration registration = opened(step3, Act_HomeOwner_Registration.class);
        type(registration, R.id.et_fullname, "Ada Obi");
        type(registration, R.id.et_mobile_no, "08012345678");
        type(registration, R.id.et_email, email());
        type(registration, R.id.et_password, "secret1");
        type(registration, R.id.et_confirm_password, "secret1");
        // A successful registration goes straight on to the broadcast screen.
        registration.findViewById(R.id.txt_submit).performClick();

        String shown = thankYou(opened(registration, Act_Homeowner_Job_Posted_Successfully.class));
        // The workman must have exactly one offer, and its subcategory and description must match
        // the posted job.
        JSONArray offers = post("workmen/trad_notification", "user_id", workman).getJSONArray("records");
        assertEquals(1, offers.length());
        assertEquals("Leak Repair", offers.getJSONObject(0).getString("fld_subcat_name"));
        assertEquals("The kitchen tap leaks", offers.getJSONObject(0).getString("fld_job_details"));
        // The thank-you text must quote the job number the workman received, followed by a full
        // stop.
        assertTrue(shown, shown.contains("reference number " + offers.getJSONObject(0).getString("fld_job_no") + "."));
    }

    @Test
    public void loggedInHomeownerPostsWithoutStep3() throws Exception {
        String workman = workman("13", "4", "2", "5");
        // With a saved homeowner login, step 2 leads straight to the broadcast screen and skips
        // step 3.
        TestSupport.saveLogin(homeowner(email(), ""), "Homeowner");
        Act_Post_Your_Job_Step2 step2 = step1(home(), "Electrical", "House Wiring");

        String shown = thankYou(step2(step2, "Abuja", "Garki", "Rewire the kitchen", Act_Homeowner_Job_Posted_Successfully.class));
        String jobNo = post("workmen/trad_notification", "user_id", workman).getJSONArray("records").getJSONObject(0).getString("fld_job_no");
        assertTrue(shown, shown.contains("reference number " + jobNo + "."));
    }

    @Test
    public void step1AndStep2RefuseToGoOnWithoutTheirChoices() {
        Act_Post_Your_Job_Step1 home = home();
        // clickAndExpectToast resets the recorded toasts first, so an earlier toast with the same
        // text can't satisfy the wait.
        clickAndExpectToast(home, R.id.btn_next, "Please Select Category");
        pick(home, R.id.sp_category, "Painting");
        clickAndExpectToast(home, R.id.btn_next, "Please Select SubCategory");
        pick(home, R.id.sp_subcategory, "Interior Painting");
        home.findViewById(R.id.btn_next).performClick();
        Act_Post_Your_Job_Step2 step2 = opened(home, Act_Post_Your_Job_Step2.class);

        // The state list loads asynchronously, so it is polled before the first check, which needs
        // a loaded but unselected list.
        TestSupport.waitFor(() -> position((Spinner) step2.findViewById(R.id.spinner_state), "Lagos") >= 0);
        clickAndExpectToast(step2, R.id.btn_step2, "Please Select State");
        // A state without cities must not keep the city of the state chosen before it.
        pick(step2, R.id.spinner_state, "Lagos");
        pick(step2, R.id.spinner_city, "Surulere");
        pick(step2, R.id.spinner_state, "Zamfara");
        // Zamfara is expected to have no cities, and the screen says so with a toast.
        TestSupport.waitFor(() -> "No City Available.!".equals(ShadowToast.getTextOfLatestToast()));
        type(step2, R.id.et_describe_job, "Paint the bedroom");
        // With Zamfara chosen, the Surulere picked earlier must no longer count as a city, so
        // validation stops at the city.
        clickAndExpectToast(step2, R.id.btn_step2, "Please Select City");
        pick(step2, R.id.spinner_state, "Lagos");
        pick(step2, R.id.spinner_city, "Surulere");
        // With a valid state and city, only the emptied description is left for validation to
        // refuse.
        type(step2, R.id.et_describe_job, "");
        clickAndExpectToast(step2, R.id.btn_step2, "Please Enter Description");
        // None of the refused clicks may have started another screen.
        assertNoScreenOpened(step2);
    }

    @Test
    public void step3LoginRefusesAWrongPasswordThenBroadcastsAndSaysWhenNoWorkmanMatches() throws Exception {
        String email = email();
        // The homeowner is registered with a password but no login is saved, so step 3 is reached.
        homeowner(email, "");
        Act_Post_Your_Job_Step2 step2 = step1(home(), "Painting", "Wallpapering");
        Act_Post_Your_Job_Step3 step3 = step2(step2, "Rivers", "Port Harcourt", "Paper the hall", Act_Post_Your_Job_Step3.class);
        // With neither radio button checked, the step 3 button must open nothing.
        step3.findViewById(R.id.btn_step3).performClick();
        assertNoScreenOpened(step3);
        ((RadioButton) step3.findViewById(R.id.rb_member)).setChecked(true);
        step3.findViewById(R.id.btn_step3).performClick();
        Act_HomeOwner_Login login = opened(step3, Act_HomeOwner_Login.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "wrong1");
        // A wrong password is refused with a toast and leaves the login screen open for a second
        // try.
        clickAndExpectToast(login, R.id.txt_login, "Invalid Email or Password");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.txt_login).performClick();

        Act_Homeowner_Job_Posted_Successfully broadcast = opened(login, Act_Homeowner_Job_Posted_Successfully.class);
        broadcast.findViewById(R.id.txt_braodcast_to_all).performClick();
        // No workman is registered in this test, and the refusal is expected to name the
        // subcategory and city of the job.
        String refusal = "Sorry, no service provider is available for Wallpapering in Port Harcourt right now. Please try again later.";
        // The progress dialog is an AlertDialog too: wait for the one that answers.
        TestSupport.waitFor(() -> refusal.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the refusal must lead back to the job-posting start screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(broadcast, Act_Post_Your_Job_Step1.class);
    }

    @Test
    public void googleSignInAtStep3GoesOnToBroadcast() throws Exception {
        // The nanoTime suffix gives each run a Google id that no other homeowner has.
        String googleId = "g" + System.nanoTime();
        homeowner(email(), googleId);
        Act_Post_Your_Job_Step2 step2 = step1(home(), "Carpentry", "Door Fitting");
        Act_Post_Your_Job_Step3 step3 = step2(step2, "Lagos", "Lekki", "Hang a door", Act_Post_Your_Job_Step3.class);
        ((RadioButton) step3.findViewById(R.id.rb_member)).setChecked(true);
        step3.findViewById(R.id.btn_step3).performClick();
        Act_HomeOwner_Login login = opened(step3, Act_HomeOwner_Login.class);

        // The sign-in service can't be reached: its result comes back as it would for a signed-in
        // account, built with the library's own reader of a stored account (zaa).
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // The sign-in button's first child starts the sign-in activity. Its intent is popped here
        // so the result can be delivered for it.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", googleId).put("email", "g@example.com")
                .put("displayName", "Gina Eze").put("expirationTime", "0").put("obfuscatedIdentifier", googleId)
                .put("grantedScopes", new JSONArray()).toString());
        // The account's id equals the googleId registered through homeowner(), so the login screen
        // can match it to that homeowner.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        opened(login, Act_Homeowner_Job_Posted_Successfully.class);
        // Once signed in, step 3 only says so, and its button goes on to broadcast.
        Act_Post_Your_Job_Step3 signedIn = Robolectric.buildActivity(Act_Post_Your_Job_Step3.class).setup().get();
        signedIn.findViewById(R.id.btn_step3).performClick();
        // The signed-in step 3 must lead straight to the broadcast screen.
        opened(signedIn, Act_Homeowner_Job_Posted_Successfully.class);
    }

    /** The home screen (step 1) as the launcher opens it without a saved job. */
    private static Act_Post_Your_Job_Step1 home() {
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // Idling the main looper for 3 seconds lets the splash screen's delayed work run and start
        // step 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return TestSupport.next(splash, Act_Post_Your_Job_Step1.class);
    }

    private static Act_Post_Your_Job_Step2 step1(Act_Post_Your_Job_Step1 home, String category, String subcategory) {
        pick(home, R.id.sp_category, category);
        pick(home, R.id.sp_subcategory, subcategory);
        home.findViewById(R.id.btn_next).performClick();
        // Step 1 must open step 2 once both spinners hold a choice.
        return opened(home, Act_Post_Your_Job_Step2.class);
    }

    /**
     * next is the expected screen after step 2: Step3 when nobody is logged in, the broadcast
     * screen when a homeowner is.
     */
    private static <T extends Activity> T step2(Act_Post_Your_Job_Step2 step2, String state, String city, String description, Class<T> next) {
        pick(step2, R.id.spinner_state, state);
        pick(step2, R.id.spinner_city, city);
        type(step2, R.id.et_describe_job, description);
        step2.findViewById(R.id.btn_step2).performClick();
        return opened(step2, next);
    }

    /** Broadcasts the job and returns the text of the thank-you screen that follows. */
    private static String thankYou(Act_Homeowner_Job_Posted_Successfully broadcast) {
        broadcast.findViewById(R.id.txt_braodcast_to_all).performClick();
        // Broadcasting with a matching workman leads to the thank-you page, whose job number text
        // is returned for the caller to check.
        Act_Thank_You_For_Job_Posting thanks = opened(broadcast, Act_Thank_You_For_Job_Posting.class);
        return ((TextView) thanks.findViewById(R.id.tv_job_no)).getText().toString();
    }

    /** Chooses the item shown as text once the spinner lists it, as a tap in its drop-down does. */
    private static void pick(Activity screen, int spinnerId, String text) {
        final Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        // The items load from the backend, so the wait lasts until the text is listed.
        TestSupport.waitFor(() -> position(spinner, text) >= 0);
        spinner.setSelection(position(spinner, text));
        // With real spinner selection on, the choice is reported after layout, so the looper is
        // idled 100 ms for the screen's selection listener to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int position(Spinner spinner, String text) {
        // A null adapter or a missing text both give -1, which pick() keeps polling on.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void clickAndExpectToast(Activity screen, int id, String toast) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // The toast may come from an asynchronous reply, so the exact text is polled instead of
        // read once.
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fails if the screen opened another one; permission requests are passed over. */
    private static void assertNoScreenOpened(Activity screen) {
        Intent started;
        // Pops every started intent. Ones without a component pass, and any intent naming a screen
        // fails the test.
        while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
            assertNull("opened " + started, started.getComponent());
        }
    }

    /** The screen that the given one opened, passing over requests without a screen (permissions). */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // A component-less intent at the head is popped and the poll goes on. The wait ends only
        // when an intent naming a screen is next in line, and TestSupport.next then takes it.
        TestSupport.waitFor(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        return TestSupport.next(from, screen);
    }

    private static String email() {
        // The nanoTime suffix keeps every registered e-mail unique across tests and runs.
        return "poster" + System.nanoTime() + "@example.com";
    }

    /** A homeowner registered with the stand-in (password "secret1"); returns his id. */
    private static String homeowner(String email, String googleId) throws Exception {
        // An empty strGoogleID registers a password-only homeowner. A non-empty one lets that
        // Google id sign in.
        return post("homeowner/registration_home_owner_step1", "fullname", "Hope Okafor", "mobile_no", "08011112222",
                "email", email, "password", "secret1", "strGoogleID", googleId).getString("user_id");
    }

    /** A workman with one service in one city, set up as the standard plan's setup screen sends it; returns his id. */
    private static String workman(String stateId, String cityId, String categoryId, String subcategoryId) throws Exception {
        String id = post("workmen/registration_workmen_step1", "fullname", "Wale Ade", "business_name", "Wale Works",
                "email", email(), "password", "secret1", "workman_id", "0").getString("user_id");
        // The workman's service is set with the country fixed to "1", the given state, city,
        // category and subcategory, and a charge of 1000.
        JSONObject setup = post("workmen/setStandardPlanCalloutFee", "userId", id, "countryId", "1", "stateId", stateId,
                "cityId", cityId, "categoryId", categoryId, "subcategoryId", subcategoryId, "tradesmanCharge", "1000");
        // Asserting success here makes a failed setup show up at this point rather than later as a
        // missing offer.
        assertEquals("success", setup.getString("status"));
        return id;
    }

    /**
     * Names and values alternate. The endpoint already carries its side's prefix, for example
     * "workmen/trad_notification", and is appended to BASE_URL_IMAGES.
     */
    private static JSONObject post(String endpoint, String... namesAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // The reply is parsed as one JSON object. A reply that is not one throws JSONException.
        return new JSONObject(new ServiceHandler().makeServiceCall(Class_Global.BASE_URL_IMAGES + endpoint, ServiceHandler.POST, params));
    }
}
