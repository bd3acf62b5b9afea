/*
 * Drives a workman's job screens under Robolectric against the backend started before each test.
 * Each test first builds its state through `call`: it registers a homeowner and workmen, posts,
 * accepts, awards or closes jobs, and then saves a login. Only after that does it open screens
 * from the dashboard tile or the drawer. Lists fill asynchronously, so `row`, `waitForRow` and
 * `shows` find a row by its job-number text and poll until it holds the expected buttons, texts or
 * toasts. Pushes queued for a user go through `deliver`, which runs the messaging service and
 * returns the system notification it posted.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_Homeowner_DeatilsOnNotification;
import com.elrevia.utils.MyFirebaseMessagingService;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.elrevia.workmen.Act_Workmen_Job_Cancellation_Reason;
import com.elrevia.workmen.Act_Workmen_Job_Details;
import com.elrevia.workmen.Act_Workmen_Job_History;
import com.elrevia.workmen.Act_Workmen_Job_Notification;
import com.elrevia.workmen.Act_Workmen_Job_cancellation_Details;
import com.elrevia.workmen.Act_Workmen_Review_Ratings;
import com.elrevia.workmen.Act_Workmen_View_HomeOwner_Details;
import com.google.firebase.messaging.RemoteMessage;

import backend.Backend;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A workman's jobs: notifications, accept and decline, award, history, cancelling, ratings and pushes. */
@RunWith(RobolectricTestRunner.class)
public class WorkmenJobsTest {

    /**
     * Runs before every test; each test then registers fresh users with distinct emails, so no
     * test reuses another's accounts or jobs.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void newJobsShowInNotificationsAndTheRowFollowsAcceptDeclineAndAward() throws Exception {
        // Two jobs from one homeowner put accept and decline on separate rows of the same list.
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        JSONObject first = postJob(owner, "Fix the kitchen cabinet"), second = postJob(owner, "Hang two doors");
        // The login is saved after the jobs exist, so the screens opened next act as this workman.
        TestSupport.saveLogin(me, "Workmen");

        // waitForRow polls because the rows appear only after the screen's request returns, and it
        // matches rows by job-number text rather than position.
        ListView list = notificationsList(fromDashboardTile());
        View row = waitForRow(list, first.getString("job_no"));
        assertEquals("Fix the kitchen cabinet", text(row, R.id.txt_job_details));
        // Category and subcategory arrive joined by a comma with no space; they come from the ids
        // postJob sends.
        assertEquals("Carpentry,Cabinet Making", text(row, R.id.txt_job));
        // shows also requires the six other state buttons of this row to be hidden.
        shows(list, first.getString("job_no"), R.id.btn_accept, R.id.btn_decline);

        // Accepting needs a Yes in a confirm dialog before the toast appears; the row then swaps
        // its buttons for the under-review one.
        answer(waitForRow(list, second.getString("job_no")), R.id.btn_accept, "Job accepted successfully");
        shows(list, second.getString("job_no"), R.id.btn_job_under_review);
        answer(waitForRow(list, first.getString("job_no")), R.id.btn_decline, "Job declined successfully");
        shows(list, first.getString("job_no"), R.id.btn_declined_by_you);

        // The award is made after this list loaded, so the open screen cannot show it and a new
        // notifications screen is built instead.
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", second.getString("job_id"), "workmen_id", me);
        TestSupport.slowReplies();
        // The controller is only created here; the TestSupport hooks are applied to its list
        // before start, resume and visible move the screen on.
        ActivityController<Act_Workmen_Job_Notification> again = Robolectric.buildActivity(Act_Workmen_Job_Notification.class).create();
        TestSupport.rowsWaitForTheMainThread(notificationsList(again.get()));
        shows(notificationsList(again.start().postCreate(null).resume().visible().get()), second.getString("job_no"), R.id.btn_job_awarded_to_you);
    }

    @Test
    public void rowsShowTheHomeownersDeclineAndAwardToAnotherAndAStaleAcceptIsRefused() throws Exception {
        // A second workman competes with this one for jobs.
        String owner = homeowner("Nora Owens"), me = workman("Will Mason"), other = workman("Ola Carpenter");
        // The first job is accepted by this workman and then declined for him by the homeowner.
        JSONObject declined = acceptedJob(owner, me);
        call("homeowner", "decline_workmen_for_job", "user_id", owner, "job_id", declined.getString("job_id"), "workmen_id", me);
        // Job `lost` is accepted by both workmen and awarded to the other; job `stale` is accepted
        // only by the other, so this workman's row still offers accept.
        JSONObject lost = acceptedJob(owner, me), stale = postJob(owner, "Mend a drawer");
        call("workmen", "accept_job_by_workmen", "user_id", other, "job_id", lost.getString("job_id"));
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", lost.getString("job_id"), "workmen_id", other);
        call("workmen", "accept_job_by_workmen", "user_id", other, "job_id", stale.getString("job_id"));
        TestSupport.saveLogin(me, "Workmen");

        ListView list = notificationsList(fromDashboardTile());
        // Once the stale row is present the list has loaded, so the other two rows can be checked
        // for their states.
        View row = waitForRow(list, stale.getString("job_no"));
        shows(list, lost.getString("job_no"), R.id.btn_job_awarded_to_other);
        shows(list, declined.getString("job_no"), R.id.btn_declined_by_homeowner);

        // Awarding the stale job after the list is shown leaves an accept button that is out of
        // date; pressing it brings the server's refusal as a toast.
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", stale.getString("job_id"), "workmen_id", other);
        answer(row, R.id.btn_accept, "This job has already been awarded");
    }

    @Test
    public void anAwardedJobOpensTheHomeownersDetailsFromTheRowAndFromTheAwardPush() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        JSONObject job = acceptedJob(owner, me);
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", job.getString("job_id"), "workmen_id", me);
        TestSupport.saveLogin(me, "Workmen");

        Act_Workmen_Job_Notification screen = fromDashboardTile();
        // On an awarded row, the awarded-to-you button opens the homeowner's details.
        waitForRow(notificationsList(screen), job.getString("job_no")).findViewById(R.id.btn_job_awarded_to_you).performClick();
        Act_Workmen_View_HomeOwner_Details details = TestSupport.next(screen, Act_Workmen_View_HomeOwner_Details.class);
        // The name is compared after trimming, and waiting on it ensures the details reply has
        // arrived before the other fields are read.
        TestSupport.waitFor(() -> text(details, R.id.et_homeowner_name).trim().equals("Nora Owens"));
        assertEquals("08031234567", text(details, R.id.et_mobile_no));
        assertEquals("Ikeja", text(details, R.id.et_city));
        assertEquals("12 Allen Avenue", text(details, R.id.et_postal_address));
        assertEquals("Fix the kitchen cabinet", text(details, R.id.et_brief_description));

        // The queue also holds the push from the job's broadcast, so only the award_job push is
        // delivered here.
        for (Map<String, String> push : Backend.takePushes(me)) {
            if (push.get("noti_flag").equals("award_job")) deliver(push);
        }
        // Nothing is tapped: the intent read here is the one started while the award push was
        // being delivered.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Act_Homeowner_DeatilsOnNotification.class.getName(), opened.getComponent().getClassName());
        // The screen is built from that intent, so it gets the push's extras.
        Activity shown = Robolectric.buildActivity(Act_Homeowner_DeatilsOnNotification.class, opened).setup().get();
        assertEquals(job.getString("job_no"), text(shown, R.id.et_job_reference_id));
        assertEquals("Nora Owens", text(shown, R.id.et_firstname));
        assertEquals("08031234567", text(shown, R.id.et_mobile_no));
        // The homeowner saved an empty alternate number, and the screen shows it as a dash.
        assertEquals("-", text(shown, R.id.et_alternate_mobile_no));
        assertEquals("Nigeria", text(shown, R.id.et_country));
        assertEquals("Ikeja", text(shown, R.id.et_city));
        // The home link must lead to the workman's job history.
        shown.findViewById(R.id.tv_home).performClick();
        TestSupport.next(shown, Act_Workmen_Job_History.class);
    }

    @Test
    public void aNewJobPushPostsANotificationAndEachOfTwoOpensTheNotificationsScreen() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        TestSupport.saveLogin(me, "Workmen");
        JSONObject first = postJob(owner, "Fix the kitchen cabinet"), second = postJob(owner, "Hang two doors");
        Class_Global.LIST_ACTIVITY.clear(); // the app is not running when the pushes come

        List<Notification> posted = new ArrayList<Notification>();
        // Each queued push must post exactly one matching notification; deliver throws if a push
        // posts none.
        for (Map<String, String> push : Backend.takePushes(me)) posted.add(deliver(push));
        assertEquals(2, posted.size());
        // Notifications come in push order, so the second one names the second job.
        assertTrue(posted.get(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(second.getString("job_no")));
        Intent tap = null;
        for (Notification n : posted) {
            // Each notification's channel must be registered with the manager, since Android 8 and
            // later only show notifications that have a channel.
            assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
            // Sending the content intent acts as the user's tap; every tap must start the
            // notifications screen.
            n.contentIntent.send();
            tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Act_Workmen_Job_Notification.class.getName(), tap.getComponent().getClassName());
        }
        // The screen is built from the last tap's intent; the first job, still unanswered, offers
        // accept and decline.
        Act_Workmen_Job_Notification screen = Robolectric.buildActivity(Act_Workmen_Job_Notification.class, tap).setup().get();
        shows(notificationsList(screen), first.getString("job_no"), R.id.btn_accept, R.id.btn_decline);
        // Back from this screen must lead to the workman dashboard.
        screen.onBackPressed();
        TestSupport.next(screen, Act_Workmen_Dashboard.class);
    }

    @Test
    public void pushesToSomeoneNotLoggedInAsAWorkmanOnlyOpenTheLauncher() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        JSONObject job = acceptedJob(owner, me);
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", job.getString("job_id"), "workmen_id", me);
        // The device is logged in as the homeowner while the pushes are addressed to the workman.
        TestSupport.saveLogin(owner, "Homeowner");

        // For every queued push, a tap must start the splash screen and nothing more.
        for (Map<String, String> push : Backend.takePushes(me)) {
            deliver(push).contentIntent.send();
            Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Act_Splash.class.getName(), tap.getComponent().getClassName());
            // A null next intent shows the tap started a single activity.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void historyShowsTheJobAndItsDetailsAndLetsHimMarkItCompleteAndClose() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        // awardedJob posts the job, has the workman accept it, and has the homeowner award it.
        JSONObject job = awardedJob(owner, me);
        String no = job.getString("job_no");
        TestSupport.saveLogin(me, "Workmen");

        Act_Workmen_Job_History history = fromDrawer(R.id.nav_job_history, Act_Workmen_Job_History.class);
        View row = waitForRow(historyList(history), no);
        assertEquals("Nora Owens", text(row, R.id.txt_homeowner_name).trim());
        // Before either side marks the job done, the homeowner status reads Pending and the cancel
        // link is offered.
        assertEquals("Pending", text(row, R.id.txt_homeowner_job_status));
        assertEquals("Cancel", text(row, R.id.txt_cancel));
        // Clicking the job text opens its details screen.
        row.findViewById(R.id.txt_job).performClick();
        Act_Workmen_Job_Details details = TestSupport.next(history, Act_Workmen_Job_Details.class);
        // Waiting on the category means the details reply is in before the other fields are
        // compared.
        TestSupport.waitFor(() -> text(details, R.id.et_category).equals("Carpentry"));
        assertEquals("Cabinet Making", text(details, R.id.et_subcategory));
        assertEquals("Ikeja", text(details, R.id.et_city));
        assertEquals("Will Mason", text(details, R.id.et_awarded_to).trim());
        // The charge is the 1000 set in workman(), shown with two decimals.
        assertEquals("1000.00", text(details, R.id.et_callout_charges));
        assertEquals("Fix the kitchen cabinet", text(details, R.id.et_job_description));
        // A job id of 0 matches none of the jobs created here; the screen must close its progress
        // dialog and leave the fields empty.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), Act_Workmen_Job_Details.class).putExtra("str_job_id", "0");
        Act_Workmen_Job_Details unknownJob = Robolectric.buildActivity(Act_Workmen_Job_Details.class, unknown).setup().get();
        TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", text(unknownJob, R.id.et_category));

        // As before, the TestSupport hooks are applied between create and start of a fresh history
        // screen.
        TestSupport.slowReplies();
        ActivityController<Act_Workmen_Job_History> again = Robolectric.buildActivity(Act_Workmen_Job_History.class).create();
        TestSupport.rowsWaitForTheMainThread(historyList(again.get()));
        ListView list = historyList(again.start().postCreate(null).resume().visible().get());
        // Marking the job complete asks for confirmation; afterwards both the status and the
        // cancel link change.
        answer(waitForRow(list, no), R.id.txt_workmen_job_status, "Job Marked as Completed");
        // The row is looked up again on each poll, because the list may rebind its views when data
        // changes.
        TestSupport.waitFor(() -> text(row(list, no), R.id.txt_workmen_job_status).equals("Completed")
                && text(row(list, no), R.id.txt_cancel).equals("Completed by you"));

        // Once the homeowner also sets the status, a new history screen shows Completed and offers
        // closing.
        call("homeowner", "homeowner_set_job_status", "user_id", owner, "job_id", job.getString("job_id"));
        history = fromDrawer(R.id.nav_job_history, Act_Workmen_Job_History.class);
        row = waitForRow(historyList(history), no);
        assertEquals("Completed", text(row, R.id.txt_homeowner_job_status));
        // Closing removes the only job in the history, so the empty-list label must become
        // visible.
        answer(row, R.id.txt_close_job, "Job closed successfully");
        View none = history.findViewById(R.id.txt_no_record_found);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellingAJobNeedsAReasonAndThenShowsTheCancellationDetails() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        String no = awardedJob(owner, me).getString("job_no");
        TestSupport.saveLogin(me, "Workmen");

        Act_Workmen_Job_History history = fromDrawer(R.id.nav_job_history, Act_Workmen_Job_History.class);
        // The cancel link raises a confirm dialog, and Yes leads to the reason screen.
        waitForRow(historyList(history), no).findViewById(R.id.txt_cancel).performClick();
        yes();
        Act_Workmen_Job_Cancellation_Reason reason = TestSupport.next(history, Act_Workmen_Job_Cancellation_Reason.class);
        // An empty reason is refused with a toast and the screen stays.
        reason.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Reason", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.et_cancel_reason)).setText("The homeowner moved away");
        reason.findViewById(R.id.btn_submit).performClick();
        // The second submit sends the reason; the test waits until the screen has started its next
        // activity, which must be the history.
        TestSupport.waitFor(() -> shadowOf(reason).peekNextStartedActivity() != null);

        history = TestSupport.next(reason, Act_Workmen_Job_History.class);
        ListView list = historyList(history);
        // After cancelling, the link reads Job Cancelled, and clicking it opens the cancellation
        // details instead of cancelling again.
        TestSupport.waitFor(() -> text(row(list, no), R.id.txt_cancel).equals("Job Cancelled"));
        row(list, no).findViewById(R.id.txt_cancel).performClick();
        Act_Workmen_Job_cancellation_Details shown = TestSupport.next(history, Act_Workmen_Job_cancellation_Details.class);
        TestSupport.waitFor(() -> text(shown, R.id.et_cancel_reason).equals("The homeowner moved away"));
        assertEquals("Will Mason", text(shown, R.id.et_cancel_by).trim());
        // The expected date is today in dd-MM-yyyy form; the US locale keeps the digits ASCII.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), text(shown, R.id.et_cancel_date));
    }

    @Test
    public void historyRowsReusedWhileScrollingOfferOnlyTheirOwnJobsActions() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        // Three awarded jobs give the list enough rows to scroll. Only the third is marked done by
        // both sides, so only its row has Close Job.
        awardedJob(owner, me);
        awardedJob(owner, me);
        JSONObject done = awardedJob(owner, me);
        call("workmen", "workmen_job_status", "user_id", me, "job_id", done.getString("job_id"));
        call("homeowner", "homeowner_set_job_status", "user_id", owner, "job_id", done.getString("job_id"));
        TestSupport.saveLogin(me, "Workmen");

        ListView list = historyList(fromDrawer(R.id.nav_job_history, Act_Workmen_Job_History.class));
        View doneRow = waitForRow(list, done.getString("job_no"));
        assertEquals("Close Job", text(doneRow, R.id.txt_close_job));
        // He drags the list on until the view that showed the done job shows another one.
        TestSupport.waitFor(() -> {
            // Each poll scrolls 100 pixels, until the ListView recycles the view that held the
            // done job for some other job.
            list.scrollListBy(100);
            return !text(doneRow, R.id.txt_job_no).equals(done.getString("job_no"));
        });
        // The recycled view now shows a job that is not done, so its close text must be empty.
        assertEquals("", text(doneRow, R.id.txt_close_job));
        doneRow.findViewById(R.id.txt_close_job).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the load's progress dialog, long gone
    }

    @Test
    public void ratingsListShowsWhatTheHomeownerGaveHim() throws Exception {
        String owner = homeowner("Nora Owens"), me = workman("Will Mason");
        JSONObject job = awardedJob(owner, me);
        call("homeowner", "homeowner_set_job_status", "user_id", owner, "job_id", job.getString("job_id"));
        // The review id is taken from the first record of the homeowner's review list.
        String review = call("homeowner", "home_owner_review_ratings", "user_id", owner).getJSONArray("records")
                .getJSONObject(0).getString("fld_review_id");
        // The homeowner gives 4 stars and a text, which the workman's list must show.
        call("homeowner", "update_review_rating", "user_id", owner, "id", review, "rating", "4", "review", "Neat and on time");
        TestSupport.saveLogin(me, "Workmen");

        TestSupport.slowReplies();
        // The hooks are applied before the ratings list loads.
        ListView list = (ListView) fromDrawer(R.id.nav_review_rating, Act_Workmen_Review_Ratings.class).findViewById(R.id.lv_review_rating);
        TestSupport.rowsWaitForTheMainThread(list);
        View row = waitForRow(list, job.getString("job_no"));
        assertEquals("Neat and on time", text(row, R.id.txt_review));
        assertEquals("Nora Owens", text(row, R.id.txt_review_by));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), text(row, R.id.txt_review_date));
        // A delta of zero requires the rating bar to read exactly 4.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void aWorkmanWithoutJobsIsToldThereIsNothingToShow() throws Exception {
        TestSupport.saveLogin(workman("Will Mason"), "Workmen");
        // An empty notifications list is reported with a toast, the history uses a visible label,
        // and the ratings screen uses a second toast whose text differs in case.
        fromDashboardTile();
        TestSupport.waitFor(() -> "No Record To Display.!".equals(ShadowToast.getTextOfLatestToast()));
        View none = fromDrawer(R.id.nav_job_history, Act_Workmen_Job_History.class).findViewById(R.id.txt_no_record_found);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        fromDrawer(R.id.nav_review_rating, Act_Workmen_Review_Ratings.class);
        TestSupport.waitFor(() -> "No record to display.!".equals(ShadowToast.getTextOfLatestToast()));
    }

    // --- screens ---

    private static Act_Workmen_Job_Notification fromDashboardTile() {
        // Each call builds a new dashboard through its full lifecycle; the tile click must start
        // the notifications screen, which next returns.
        Act_Workmen_Dashboard home = Robolectric.buildActivity(Act_Workmen_Dashboard.class).setup().get();
        home.findViewById(R.id.tr_job_notifications).performClick();
        return TestSupport.next(home, Act_Workmen_Job_Notification.class);
    }

    private static ListView notificationsList(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_job_notification);
    }

    private static ListView historyList(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_job_history);
    }

    /**
     * Opens a screen from a navigation drawer item without sliding the drawer open:
     * performIdentifierAction with flags 0 runs the item's selection handler, and next must find
     * the requested screen started.
     */
    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        Act_Workmen_Dashboard home = Robolectric.buildActivity(Act_Workmen_Dashboard.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(home, screen);
    }

    /** Taps a row's button, says Yes and waits for the toast. */
    private static void answer(View row, int button, String toast) {
        row.findViewById(button).performClick();
        yes();
        // The latest toast must equal the text exactly, so the message must match character for
        // character.
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Says Yes to the dialog on screen. */
    private static void yes() {
        // The latest dialog is taken to be the confirm dialog the click just raised. Idling the
        // main looper lets the Yes handler, and whatever it posts, run before returning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only child views are scanned, which means only rows currently laid out. A row scrolled off
     * screen or not yet loaded gives null.
     */
    private static View row(ListView list, String jobNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Every row layout must contain txt_job_no; otherwise text() fails on a null view.
            if (text(v, R.id.txt_job_no).equals(jobNo)) return v;
        }
        return null;
    }

    private static View waitForRow(ListView list, String jobNo) {
        TestSupport.waitFor(() -> row(list, jobNo) != null);
        return row(list, jobNo);
    }

    /** Waits until the job's row shows the given states and none of its others. */
    private static void shows(ListView list, String jobNo, Integer... shown) {
        // These are the eight state buttons a notification row has; each must be visible exactly
        // when it is listed in `shown`.
        int[] states = {R.id.btn_accept, R.id.btn_decline, R.id.btn_declined_by_you, R.id.btn_declined_by_homeowner,
                R.id.btn_accepted, R.id.btn_job_awarded_to_other, R.id.btn_job_awarded_to_you, R.id.btn_job_under_review};
        TestSupport.waitFor(() -> {
            View row = row(list, jobNo);
            for (int id : states) {
                // Integer varargs let Arrays.asList(shown) hold the ids themselves, so contains
                // compares values; with int varargs the list would hold one int[] element.
                if ((row.findViewById(id).getVisibility() == View.VISIBLE) != Arrays.asList(shown).contains(id)) return false;
            }
            return true;
        });
    }

    private static String text(View parent, int id) {
        // The cast also covers EditText and Button, since both extend TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view covers the activity's whole window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands a queued push to the app as FCM does, on a worker thread; answers the notification it posted. */
    private static Notification deliver(Map<String, String> data) throws Exception {
        // Each push gets a fresh service, built through Robolectric so that it has an attached
        // context.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("elrevia@fcm.googleapis.com").setData(data).build();
        // onMessageReceived runs off the main thread, and join waits for it to return before
        // notifications are read.
        Thread fcm = new Thread(() -> service.onMessageReceived(message));
        fcm.start();
        fcm.join();
        TestSupport.settle(100);
        // The notification is matched by its body text against the push's message field;
        // String.valueOf turns missing text into "null" instead of throwing.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (data.get("message").equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        throw new AssertionError("no notification for " + data);
    }

    // --- preconditions through the stand-in's endpoints ---

    private static JSONObject call(String base, String endpoint, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last name.
        for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        // Only the base "workmen" selects the workmen URL; any other string goes to the homeowner
        // URL.
        String url = (base.equals("workmen") ? Class_Global.BASE_URL_WORKMEN : Class_Global.BASE_URL_HOMEOWNER) + endpoint;
        // The reply must be a JSON object, or the JSONObject constructor throws.
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params));
    }

    private static String email() {
        // nanoTime gives each user registered in a run a distinct email.
        return "w" + System.nanoTime() + "@example.com";
    }

    private static String homeowner(String name) throws Exception {
        String email = email();
        // Step one returns the new user_id; the profile update adds the phone number and address
        // that the details screens display.
        String id = call("homeowner", "registration_home_owner_step1", "fullname", name, "email", email, "password", "secret1")
                .getString("user_id");
        call("homeowner", "update_homeowner_profile", "user_id", id, "fullname", name, "email", email,
                "mobile_no", "08031234567", "alternate_mobile_no", "", "address", "12 Allen Avenue");
        return id;
    }

    /** A workman offering Cabinet Making in Ikeja, Lagos. */
    private static String workman(String name) throws Exception {
        String id = call("workmen", "registration_workmen_step1", "fullname", name, "business_name", name + " Works",
                "email", email(), "password", "secret1", "workman_id", "0").getString("user_id");
        // The callout fee uses the same category, subcategory, state and city ids that postJob
        // sends, and its 1000 charge is what job details show.
        call("workmen", "setStandardPlanCalloutFee", "userId", id, "countryId", "1", "stateId", "21", "cityId", "1",
                "categoryId", "1", "subcategoryId", "1", "tradesmanCharge", "1000");
        return id;
    }

    /** Posts a Cabinet Making job in Ikeja and broadcasts it; answers {job_id, job_no}. */
    private static JSONObject postJob(String owner, String details) throws Exception {
        // An empty job_id starts a new job; the reply carries the job_id and job_no that the tests
        // use.
        JSONObject job = call("homeowner", "post_your_job_step1", "user_id", owner, "category_id", "1", "subcategory_id", "1",
                "job_id", "");
        call("homeowner", "post_your_job_step2", "user_id", owner, "job_id", job.getString("job_id"), "state", "21", "city", "1",
                "describe_job", details, "timing", "Tomorrow morning", "str_wru", "Owner");
        // The broadcast must report success; pushes for workmen are queued from it.
        assertEquals("success", call("homeowner", "broadcast_job_to_all_workmen", "user_id", owner,
                "job_id", job.getString("job_id")).getString("status"));
        return job;
    }

    private static JSONObject acceptedJob(String owner, String workman) throws Exception {
        JSONObject job = postJob(owner, "Fix the kitchen cabinet");
        // The workman accepts the posted job; the returned object is still the step-one reply.
        call("workmen", "accept_job_by_workmen", "user_id", workman, "job_id", job.getString("job_id"));
        return job;
    }

    private static JSONObject awardedJob(String owner, String workman) throws Exception {
        JSONObject job = acceptedJob(owner, workman);
        // The award names this workman, so his rows show the job as awarded to him.
        call("homeowner", "award_job_to_workmen", "user_id", owner, "job_id", job.getString("job_id"), "workmen_id", workman);
        return job;
    }
}
