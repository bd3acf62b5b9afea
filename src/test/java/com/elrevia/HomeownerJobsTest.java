/*
 * Drives the homeowner side of the job flow end to end under Robolectric. Each test first builds
 * its data by posting name/value pairs straight to the homeowner and workmen endpoints through
 * ServiceHandler: users, jobs, acceptances, awards and statuses. It then saves a login and clicks
 * through real activities, checking list rows, alert dialogs, toasts, posted notifications and the
 * next activity started. Screens are reached through the dashboard, the drawer helpers and
 * TestSupport.next. Rows are read by asking each adapter to draw them, and server-driven changes
 * are awaited with TestSupport.waitFor polls.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrevia.home_owner.Act_HomeOwner_Dashboard;
import com.elrevia.home_owner.Act_HomeOwner_Job_Cancellation_Reason;
import com.elrevia.home_owner.Act_HomeOwner_Job_Details;
import com.elrevia.home_owner.Act_HomeOwner_Job_History;
import com.elrevia.home_owner.Act_HomeOwner_Job_Notification;
import com.elrevia.home_owner.Act_HomeOwner_Job_cancellation_Details;
import com.elrevia.home_owner.Act_HomeOwner_Review_Ratings;
import com.elrevia.home_owner.Act_HomeOwner_View_Workmen_Details;
import com.elrevia.home_owner.Act_HomeOwner_View_Workmen_Public_Profile;
import com.elrevia.utils.MyFirebaseMessagingService;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Workmen_Job_Notification;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The homeowner's jobs (issue 6): notifications and awarding, history, details, closing, cancelling, ratings. */
@RunWith(RobolectricTestRunner.class)
public class HomeownerJobsTest {

    /**
     * Runs before every test, ahead of any helper that posts to the Class_Global base URLs and
     * before any activity is built.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void notificationsListResponders_declineOneAndAwardAnother_workmenSeeTheDecision() throws Exception {
        // Two workmen accept the same job, so the notification list holds two responder rows for
        // one job. One is declined and the other awarded, and each outcome is then checked on that
        // workman's own screen.
        String home = homeowner("Nneka Obi"), ade = workman("Ade Bello"), chi = workman("Chi Okafor");
        JSONObject job = postJob(home, "Kitchen tap drips");
        accept(ade, job);
        accept(chi, job);
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Dashboard dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.tr_job_notifications).performClick();
        Act_HomeOwner_Job_Notification screen = TestSupport.next(dashboard, Act_HomeOwner_Job_Notification.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_job_notification);
        // Waits for the row of the second acceptor, by which point both responder rows are in the
        // adapter.
        TestSupport.waitFor(() -> row(list, R.id.txt_workmen_name, "Chi Okafor") != null);
        // Position 0 is read without knowing which responder it is; the job number, category and
        // details checked below are the same on both rows.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(job.getString("job_no"), text(first, R.id.txt_job_no));
        // This screen joins category and subcategory with a bare comma, while the history row at
        // 140 uses " , ".
        assertEquals("Plumbing,Leak Repair", text(first, R.id.txt_job));
        assertEquals("Kitchen tap drips", text(first, R.id.txt_job_details));

        row(list, R.id.txt_workmen_name, "Chi Okafor").findViewById(R.id.btn_decline).performClick();
        // The decline button only opens a confirmation; answer presses Yes and idles the main
        // looper so the click's posted work runs.
        answer("Yes");
        TestSupport.waitFor(() -> "Declined".equals(text(row(list, R.id.txt_workmen_name, "Chi Okafor"), R.id.txt_status)));
        assertEquals("Workman declined successfully", ShadowToast.getTextOfLatestToast());
        // workmanRow replaces the saved login with the workman's. The homeowner screen already
        // built above is still the one clicked next.
        assertEquals(View.VISIBLE, workmanRow(chi, job).findViewById(R.id.btn_declined_by_homeowner).getVisibility());

        row(list, R.id.txt_workmen_name, "Ade Bello").findViewById(R.id.btn_award).performClick();
        answer("Yes");
        TestSupport.waitFor(() -> "Job awarded".equals(text(row(list, R.id.txt_workmen_name, "Ade Bello"), R.id.txt_status)));
        // Once the job is awarded, that row hides its award button.
        assertEquals(View.GONE, row(list, R.id.txt_workmen_name, "Ade Bello").findViewById(R.id.btn_award).getVisibility());

        assertEquals(View.VISIBLE, workmanRow(ade, job).findViewById(R.id.btn_job_awarded_to_you).getVisibility());
    }

    @Test
    public void jobAcceptPushOpensTheJobNotifications() throws Exception {
        String home = homeowner("Ifeoma Eze"), ola = workman("Ola Dada");
        JSONObject job = postJob(home, "Toilet cistern leaks");
        TestSupport.saveLogin(home, "Homeowner");
        // Acceptance comes after saveLogin, and takePushes is then expected to hold exactly one
        // payload for this homeowner.
        accept(ola, job);
        List<Map<String, String>> pushes = backend.Backend.takePushes(home);
        assertEquals(1, pushes.size());
        // Each payload entry is copied as a string extra, building the Bundle a RemoteMessage is
        // constructed from.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> e : pushes.get(0).entrySet()) {
            data.putString(e.getKey(), e.getValue());
        }
        // The service is created through Robolectric and onMessageReceived is called directly, the
        // way delivery from Firebase would reach it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ola Dada has accepted your job " + job.getString("job_no"), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The shadow of the notification's PendingIntent gives back the Intent it wraps, so the
        // target class can be compared by name.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Act_HomeOwner_Job_Notification.class.getName(), opens.getComponent().getClassName());
        // The screen is launched with that same Intent, showing the tap leads to a list that loads
        // the accepting workman.
        Act_HomeOwner_Job_Notification screen = Robolectric.buildActivity(Act_HomeOwner_Job_Notification.class, opens).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_job_notification);
        TestSupport.waitFor(() -> row(list, R.id.txt_workmen_name, "Ola Dada") != null);
    }

    @Test
    public void historyListsTheJob_opensItsDetails_andTheAwardedWorkman() throws Exception {
        String home = homeowner("Tunde Bakare"), gbenga = workman("Gbenga Ola");
        JSONObject job = awardedJob(home, gbenga, "Bathroom pipe burst");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Job_History history = history(Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get());
        ListView list = (ListView) history.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, job.getString("job_no")) != null);
        View row = row(list, R.id.txt_job_no, job.getString("job_no"));
        assertEquals("Plumbing , Leak Repair", text(row, R.id.txt_job));
        // The history row shows only the workman's first name, while the details screens show the
        // full name.
        assertEquals("Gbenga", text(row, R.id.txt_local_workmen));
        assertEquals("Ongoing-Click to Change", text(row, R.id.txt_client_job_status));
        assertEquals("Ongoing", text(row, R.id.txt_workmen_job_status));
        assertEquals("Awarded", text(row, R.id.txt_homeowner_award_status));
        assertEquals("Cancel", text(row, R.id.txt_cancel_job));

        // The click target is the job text view of the drawn row, so the click listener is the one
        // the adapter set on that view.
        row.findViewById(R.id.txt_job).performClick();
        Act_HomeOwner_Job_Details details = TestSupport.next(history, Act_HomeOwner_Job_Details.class);
        // The fields fill in only after the details request returns, so the poll waits on the
        // category before the other fields are read.
        TestSupport.waitFor(() -> text(details, R.id.et_category).equals("Plumbing"));
        assertEquals("Leak Repair", text(details, R.id.et_subcategory));
        assertEquals("Lagos", text(details, R.id.et_state));
        assertEquals("Ikeja", text(details, R.id.et_city));
        // Compared after trim, so padding around the drawn name does not affect the check.
        assertEquals("Gbenga Ola", text(details, R.id.et_accepted_by).trim());
        // The fee set for the workman in workman() is 1000, and the screens show 1300.00 for it.
        assertEquals("1300.00", text(details, R.id.et_callout_charges));
        assertEquals("Bathroom pipe burst", text(details, R.id.et_job_description));

        // History is reopened from the details screen's drawer, giving a fresh list to click the
        // workman cell on.
        Act_HomeOwner_Job_History again = history(details);
        ListView list2 = (ListView) again.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list2, R.id.txt_job_no, job.getString("job_no")) != null);
        row(list2, R.id.txt_job_no, job.getString("job_no")).findViewById(R.id.txt_local_workmen).performClick();
        Act_HomeOwner_View_Workmen_Details workman = TestSupport.next(again, Act_HomeOwner_View_Workmen_Details.class);
        TestSupport.waitFor(() -> text(workman, R.id.et_workmen_name).trim().equals("Gbenga Ola"));
        assertEquals("Ikeja", text(workman, R.id.et_city));
        assertEquals("Leak Repair", text(workman, R.id.et_subcategory));
        assertEquals("1300.00", text(workman, R.id.et_callout_fee));
    }

    @Test
    public void markingTheJobCompleteThenClosingItShowsInHistory() throws Exception {
        String home = homeowner("Bola Ige"), sam = workman("Sam Uche");
        JSONObject job = awardedJob(home, sam, "Shower has no pressure");
        String no = job.getString("job_no");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Job_History history = history(Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get());
        ListView list = (ListView) history.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, no) != null);
        // Clicking the client status cell asks for confirmation; Yes is followed by a second
        // dialog offering a rating.
        row(list, R.id.txt_job_no, no).findViewById(R.id.txt_client_job_status).performClick();
        answer("Yes");
        TestSupport.waitFor(() -> "Do you want to Rate the Service Provider ?".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // slowReplies is switched on before No is pressed, and the row check after it goes through
        // waitFor.
        TestSupport.slowReplies();
        answer("No");
        // ListView.getCount is the item count the view last took from its adapter, so equality
        // shows the view has caught up with the adapter's data here.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        TestSupport.rowsWaitForTheMainThread(list);
        TestSupport.waitFor(() -> "Completed".equals(text(row(list, R.id.txt_job_no, no), R.id.txt_client_job_status)));
        // Until the workman sets his side of the status, the close cell shows only a dash.
        assertEquals("-", text(row(list, R.id.txt_job_no, no), R.id.txt_close_job));

        // Sets the workman's side of the job status. History is then reopened so the list is
        // fetched again and shows Close Job.
        workmen("workmen_job_status", "job_id", job.getString("job_id"), "user_id", sam);
        Act_HomeOwner_Job_History again = history(history);
        ListView list2 = (ListView) again.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> "Close Job".equals(text(row(list2, R.id.txt_job_no, no), R.id.txt_close_job)));
        row(list2, R.id.txt_job_no, no).findViewById(R.id.txt_close_job).performClick();
        answer("Yes");
        TestSupport.waitFor(() -> "Closed".equals(text(row(list2, R.id.txt_job_no, no), R.id.txt_close_job)));
        assertEquals("Job closed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAJobWithAReasonThenViewingItsCancellationDetails() throws Exception {
        String home = homeowner("Kemi Adeyemi"), dayo = workman("Dayo Musa");
        // This job gets its cancellation from the workman side at 203, with cancel_by set to
        // Workman, so the details screen can be checked for a workman canceller.
        JSONObject left = awardedJob(home, dayo, "Garden tap leaks");
        JSONObject job = postJob(home, "Sink is blocked");
        workmen("workmen_job_cancel", "user_id", dayo, "job_id", left.getString("job_id"), "reason", "Tools broke", "cancel_by", "Workman");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Job_History history = history(Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get());
        ListView list = (ListView) history.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, job.getString("job_no")) != null);
        row(list, R.id.txt_job_no, job.getString("job_no")).findViewById(R.id.txt_cancel_job).performClick();
        answer("Yes");
        Act_HomeOwner_Job_Cancellation_Reason reason = TestSupport.next(history, Act_HomeOwner_Job_Cancellation_Reason.class);
        // The date is a two-digit day and month and a four-digit year, joined by hyphens, as the
        // reason screen is expected to prefill it.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, text(reason, R.id.et_cancel_date));
        ((TextView) reason.findViewById(R.id.et_cancel_reason)).setText("Fixed it myself");
        reason.findViewById(R.id.btn_submit).performClick();
        // Submitting waits on the server before anything is started, so the poll peeks, without
        // consuming, until an activity has been started.
        TestSupport.waitFor(() -> shadowOf(reason).peekNextStartedActivity() != null);

        Act_HomeOwner_Job_History after = TestSupport.next(reason, Act_HomeOwner_Job_History.class);
        ListView list2 = (ListView) after.findViewById(R.id.lv_job_history);
        // A cancelled row labels its cancel cell Job cancelled, and clicking that cell opens the
        // cancellation details instead of asking again.
        TestSupport.waitFor(() -> "Job cancelled".equals(text(row(list2, R.id.txt_job_no, job.getString("job_no")), R.id.txt_cancel_job)));
        row(list2, R.id.txt_job_no, job.getString("job_no")).findViewById(R.id.txt_cancel_job).performClick();
        Act_HomeOwner_Job_cancellation_Details details = TestSupport.next(after, Act_HomeOwner_Job_cancellation_Details.class);
        TestSupport.waitFor(() -> text(details, R.id.et_cancel_reason).equals("Fixed it myself"));
        // The homeowner's registered full name is shown as the one who cancelled.
        assertEquals("Kemi Adeyemi", text(details, R.id.et_cancel_by).trim());
        assertEquals(today, text(details, R.id.et_cancel_date));

        Act_HomeOwner_Job_History third = history(details);
        ListView list3 = (ListView) third.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list3, R.id.txt_job_no, left.getString("job_no")) != null);
        row(list3, R.id.txt_job_no, left.getString("job_no")).findViewById(R.id.txt_cancel_job).performClick();
        Act_HomeOwner_Job_cancellation_Details other = TestSupport.next(third, Act_HomeOwner_Job_cancellation_Details.class);
        TestSupport.waitFor(() -> text(other, R.id.et_cancel_reason).equals("Tools broke"));
        assertEquals("Dayo Musa", text(other, R.id.et_cancel_by).trim());
    }

    @Test
    public void ratingTheWorkmanOfAFinishedJobShowsInTheListAndOnHisPublicProfile() throws Exception {
        String home = homeowner("Chika Nwosu"), emeka = workman("Emeka Ibe");
        // Images are uploaded before anything else, so the public profile has a banner and an
        // attachment image to load.
        uploadImages(emeka);
        JSONObject job = awardedJob(home, emeka, "Water heater leaks");
        String no = job.getString("job_no");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Job_History history = history(Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get());
        ListView list = (ListView) history.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, no) != null);
        row(list, R.id.txt_job_no, no).findViewById(R.id.txt_client_job_status).performClick();
        answer("Yes");
        // Polls until the follow-up dialog's positive button reads Rate, because the confirmation
        // dialog is still the latest one until the reply arrives.
        TestSupport.waitFor(() -> "Rate".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
        answer("Rate");

        Act_HomeOwner_Review_Ratings ratings = TestSupport.next(history, Act_HomeOwner_Review_Ratings.class);
        ListView reviews = (ListView) ratings.findViewById(R.id.lv_review_rating);
        TestSupport.waitFor(() -> row(reviews, R.id.txt_job_no, no) != null);
        View row = row(reviews, R.id.txt_job_no, no);
        // The row is found by job number, and its workman name shows the full registered name.
        assertEquals("Emeka Ibe", text(row, R.id.txt_trademan_name).trim());
        ((RatingBar) row.findViewById(R.id.ratingBar)).setRating(4f);
        ((TextView) row.findViewById(R.id.et_review)).setText("Quick and tidy");
        // slowReplies is on before submitting, and the saved review is then looked for by polling
        // after the success toast.
        TestSupport.slowReplies();
        row.findViewById(R.id.btn_review_rating).performClick();
        TestSupport.waitFor(() -> "Rating has been given successfully.!".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.rowsWaitForTheMainThread(reviews);
        TestSupport.waitFor(() -> "Quick and tidy".equals(text(row(reviews, R.id.txt_job_no, no), R.id.et_review1)));
        // A delta of 0 requires the redrawn row to carry exactly the 4 stars that were submitted.
        assertEquals(4f, ((RatingBar) row(reviews, R.id.txt_job_no, no).findViewById(R.id.ratingBar)).getRating(), 0);

        // A new dashboard is built to reach the notification list, where the responder row links
        // to the public profile.
        Act_HomeOwner_Dashboard dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.tr_job_notifications).performClick();
        Act_HomeOwner_Job_Notification notifications = TestSupport.next(dashboard, Act_HomeOwner_Job_Notification.class);
        ListView responders = (ListView) notifications.findViewById(R.id.lv_job_notification);
        TestSupport.waitFor(() -> row(responders, R.id.txt_workmen_name, "Emeka Ibe") != null);
        row(responders, R.id.txt_workmen_name, "Emeka Ibe").findViewById(R.id.txt_workmen_name).performClick();
        Act_HomeOwner_View_Workmen_Public_Profile profile = TestSupport.next(notifications, Act_HomeOwner_View_Workmen_Public_Profile.class);
        // The name line starts with the full name followed by " ( SP", so only that prefix is
        // compared.
        TestSupport.waitFor(() -> text(profile, R.id.tv_name).startsWith("Emeka Ibe ( SP"));
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0);
        // workman() sets a standard-plan fee, and the profile is expected to show Standard as the
        // membership.
        assertEquals("Standard", text(profile, R.id.tv_current_membership));
        // Picasso hands its images over in batches on a 200 ms delay of the looper clock.
        TestSupport.waitFor(() -> {
            // Each poll moves the looper clock by 200 ms, so batched image deliveries run before
            // the drawables are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return isLoadedImage(profile, R.id.iv_banner_img) && isLoadedImage(profile, R.id.iv_attchment_img);
        });

        // The row opens a dialog whose RecyclerView is never laid out here, so firstItem binds
        // position 0 by hand.
        profile.findViewById(R.id.tr_service_type_registered_for).performClick();
        View service = firstItem(ShadowDialog.getLatestDialog(), R.id.rv_service_type);
        assertEquals("Leak Repair", text(service, R.id.tv_service_type_sub_cat));
        // The fee is prefixed with the naira sign and a space, and shows the same 1300.00 as the
        // details screens.
        assertEquals("\u20A6 1300.00", text(service, R.id.tv_callout_fee));
        profile.findViewById(R.id.tr_view_public_rating).performClick();
        View review = firstItem(ShadowDialog.getLatestDialog(), R.id.rv_public_rating);
        // The public rating dialog lists the reviewer by the homeowner's full name, with the 4
        // stars given above.
        assertEquals("Chika Nwosu", text(review, R.id.tv_name));
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.ratingBar_public_rating)).getRating(), 0);
    }

    @Test
    public void aReviewNeedsTextAndARatedJobCannotBeRatedAgain() throws Exception {
        String home = homeowner("Uche Obi"), femi = workman("Femi Ojo");
        String open = finishedJob(home, femi, "Basin tap is loose").getString("job_no");
        String rated = finishedJob(home, femi, "Drain smells").getString("job_no");
        // getJSONObject(1) takes the second record. The 3-star check on the rated row at 314
        // depends on that record belonging to the second finished job.
        JSONObject review = homeowner("home_owner_review_ratings", "user_id", home).getJSONArray("records").getJSONObject(1);
        homeowner("update_review_rating", "user_id", home, "id", review.getString("fld_review_id"), "rating", "3.00", "review", "Fine");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Dashboard dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        Act_HomeOwner_Review_Ratings ratings = fromDrawer(dashboard, R.id.nav_review_rating, Act_HomeOwner_Review_Ratings.class);
        ListView list = (ListView) ratings.findViewById(R.id.lv_review_rating);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, rated) != null);

        // Stars without review text are refused with a toast before any request is made, since the
        // assertion follows the click directly.
        View row = row(list, R.id.txt_job_no, open);
        ((RatingBar) row.findViewById(R.id.ratingBar)).setRating(5f);
        row.findViewById(R.id.btn_review_rating).performClick();
        assertEquals("Please Enter Review", ShadowToast.getTextOfLatestToast());
        // row draws a fresh view on each call. The next toast shows the earlier 5-star setting did
        // not carry into it, so text alone is refused as unrated.
        View unrated = row(list, R.id.txt_job_no, open);
        ((TextView) unrated.findViewById(R.id.et_review)).setText("Fine work");
        unrated.findViewById(R.id.btn_review_rating).performClick();
        assertEquals("Please Rate the job", ShadowToast.getTextOfLatestToast());

        // A job that already has a rating only gets a toast, and its drawn stars stay at the saved
        // 3.
        row(list, R.id.txt_job_no, rated).findViewById(R.id.btn_review_rating).performClick();
        assertEquals("Please contact admin to edit your review", ShadowToast.getTextOfLatestToast());
        assertEquals(3f, ((RatingBar) row(list, R.id.txt_job_no, rated).findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void aCancellationNeedsAReason() throws Exception {
        String home = homeowner("Ada Nze");
        // A workman is registered, as in the other tests, before the job that postJob broadcasts
        // and checks for success.
        workman("Musa Bala");
        JSONObject job = postJob(home, "Tank overflows");
        TestSupport.saveLogin(home, "Homeowner");
        Act_HomeOwner_Job_History history = history(Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get());
        ListView list = (ListView) history.findViewById(R.id.lv_job_history);
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, job.getString("job_no")) != null);
        row(list, R.id.txt_job_no, job.getString("job_no")).findViewById(R.id.txt_cancel_job).performClick();
        answer("Yes");
        Act_HomeOwner_Job_Cancellation_Reason reason = TestSupport.next(history, Act_HomeOwner_Job_Cancellation_Reason.class);
        reason.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Reason", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null, so the screen started no activity after the refused
        // submit.
        assertNull(shadowOf(reason).getNextStartedActivity());
    }

    @Test
    public void withoutJobsOrRespondersTheScreensSaySo() throws Exception {
        String idle = homeowner("Lara Cole");
        TestSupport.saveLogin(idle, "Homeowner");
        Act_HomeOwner_Dashboard dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        history(dashboard);
        TestSupport.waitFor(() -> "No Data Available".equals(ShadowToast.getTextOfLatestToast()));
        // A new dashboard is built for each path rather than reusing the one that already started
        // history.
        dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.tr_job_notifications).performClick();
        TestSupport.next(dashboard, Act_HomeOwner_Job_Notification.class);
        TestSupport.waitFor(() -> "No Record To Display.!".equals(ShadowToast.getTextOfLatestToast()));

        // A second homeowner is registered, so this part has a job without disturbing the
        // empty-account checks above.
        String home = homeowner("Yemi Alade");
        workman("Kola Ade");
        postJob(home, "Outside tap frozen");
        TestSupport.saveLogin(home, "Homeowner");
        dashboard = Robolectric.buildActivity(Act_HomeOwner_Dashboard.class).setup().get();
        dashboard.findViewById(R.id.tr_job_notifications).performClick();
        Act_HomeOwner_Job_Notification screen = TestSupport.next(dashboard, Act_HomeOwner_Job_Notification.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_job_notification);
        // The single row is a placeholder: its status text says nobody has accepted, and 355
        // checks its award button is hidden.
        TestSupport.waitFor(() -> "No workman has accepted this job yet".equals(text(list.getAdapter().getView(0, null, list), R.id.txt_status)));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_award).getVisibility());
    }

    // ---- going through the app ----

    private static Act_HomeOwner_Job_History history(Activity from) {
        // Opens job history through the drawer of whichever screen is current, whether the
        // dashboard, details or another history.
        return fromDrawer(from, R.id.nav_job_history, Act_HomeOwner_Job_History.class);
    }

    /**
     * Fires the menu item as a tap would, with no flags. TestSupport.next then returns the
     * activity of the given class that the current screen started.
     */
    private static <T extends Activity> T fromDrawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(from, screen);
    }

    /** Presses the button of the latest alert dialog that has the given label. */
    private static void answer(String label) {
        // Only the positive and negative buttons are compared, so a label on the neutral button is
        // never found.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getText().toString().equals(label)) {
                dialog.getButton(which).performClick();
                // Idling the main looper runs what the click posted, such as dismissing and
                // starting requests, before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Neither button had the label, which usually means the expected dialog was not the latest
        // one shown.
        throw new AssertionError("no button " + label);
    }

    /** The list row whose view with the given id shows the text, as the adapter draws it; null if none. */
    private static View row(ListView list, int id, String text) {
        // Checks rows from position 0 and returns the first match. Every drawn row must hold a
        // TextView with the given id, or findViewById returns null and text() fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter inflate a new row each time, so
            // clicks and edits act on a detached view, not one on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(text(row, id))) {
                return row;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // The view must be a TextView or a subclass; EditText fields such as the details screens'
        // et_ fields pass too.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window through its decor view, which covers every view set in the
        // activity's layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View firstItem(Dialog dialog, int recycler) {
        // Builds and binds the view holder for position 0 directly through the adapter, with no
        // layout pass on the list.
        RecyclerView list = (RecyclerView) dialog.findViewById(recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertNotNull("the dialog shows no list", adapter);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static boolean isLoadedImage(Activity screen, int id) {
        android.graphics.drawable.Drawable image = ((ImageView) screen.findViewById(id)).getDrawable();
        // Matches by simple class name, so an ImageView still holding a resource or placeholder
        // drawable counts as not loaded.
        return image != null && image.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The workman's own notification row for the job, as his screen shows it after he logs in. */
    private static View workmanRow(String workman, JSONObject job) throws Exception {
        // Overwrites the saved homeowner login; a test that goes on as the homeowner afterwards
        // keeps using screens it built before this call.
        TestSupport.saveLogin(workman, "Workmen");
        // Builds the workman's notification screen directly, without going through a dashboard.
        Act_Workmen_Job_Notification screen = Robolectric.buildActivity(Act_Workmen_Job_Notification.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_job_notification);
        String no = job.getString("job_no");
        TestSupport.waitFor(() -> row(list, R.id.txt_job_no, no) != null);
        return row(list, R.id.txt_job_no, no);
    }

    // ---- preconditions through the stand-in's endpoints ----

    private static JSONObject call(String url, String... pairs) throws Exception {
        // pairs alternate name and value. An odd count reads past the array at pairs[i + 1] and
        // throws ArrayIndexOutOfBoundsException.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // The reply body must parse as one JSON object; any other reply throws JSONException and
        // fails the calling test.
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params));
    }

    private static JSONObject homeowner(String endpoint, String... pairs) throws Exception {
        return call(Class_Global.BASE_URL_HOMEOWNER + endpoint, pairs);
    }

    private static JSONObject workmen(String endpoint, String... pairs) throws Exception {
        return call(Class_Global.BASE_URL_WORKMEN + endpoint, pairs);
    }

    private static String email() {
        // Registrations each need an email; the nanosecond clock makes each call's address differ
        // from the others in the run.
        return "ho" + System.nanoTime() + "@example.com";
    }

    private static String homeowner(String name) throws Exception {
        // Same name as the endpoint overload; a single argument resolves here and returns the new
        // account's user_id.
        return homeowner("registration_home_owner_step1", "fullname", name, "email", email(), "password", "secret1",
                "mobile_no", "08031234567").getString("user_id");
    }

    /** A workman taking leak repairs in Ikeja at a call-out fee of 300 + 1000. */
    private static String workman(String name) throws Exception {
        // Registers with workman_id "0" and keeps the returned user_id. The fee call below then
        // asserts success, which every test that uses a workman depends on.
        String id = workmen("registration_workmen_step1", "fullname", name, "business_name", name + " Plumbing",
                "email", email(), "password", "secret1", "workman_id", "0").getString("user_id");
        assertEquals("success", workmen("setStandardPlanCalloutFee", "userId", id, "countryId", "1", "stateId", "21",
                "cityId", "1", "categoryId", "4", "subcategoryId", "7", "tradesmanCharge", "1000").getString("status"));
        return id;
    }

    /** Posts and broadcasts a leak repair in Ikeja; answers with job_id and job_no. */
    private static JSONObject postJob(String home, String details) throws Exception {
        // Step one with an empty job_id creates the job; its reply, holding job_id and job_no, is
        // what this helper returns.
        JSONObject job = homeowner("post_your_job_step1", "user_id", home, "job_id", "", "category_id", "4", "subcategory_id", "7");
        homeowner("post_your_job_step2", "job_id", job.getString("job_id"), "state", "21", "city", "1", "describe_job", details,
                "timing", "Any Time", "str_wru", "Individual/Homeowner", "user_id", home);
        // Broadcasting is checked for success, so a job that was created but not broadcast fails
        // here rather than in a later list check.
        assertEquals("success", homeowner("broadcast_job_to_all_workmen", "job_id", job.getString("job_id"), "user_id", home).getString("status"));
        return job;
    }

    private static void accept(String workman, JSONObject job) throws Exception {
        // Each acceptance must report success; the notification tests rely on one reply per
        // acceptance.
        assertEquals("success", workmen("accept_job_by_workmen", "user_id", workman, "job_id", job.getString("job_id")).getString("status"));
    }

    private static JSONObject awardedJob(String home, String workman, String details) throws Exception {
        JSONObject job = postJob(home, details);
        accept(workman, job);
        // The award reply is not checked. A failed award shows up later, as a history row without
        // the expected Awarded status.
        homeowner("award_job_to_workmen", "user_id", home, "job_id", job.getString("job_id"), "workmen_id", workman);
        return job;
    }

    private static JSONObject finishedJob(String home, String workman, String details) throws Exception {
        JSONObject job = awardedJob(home, workman, details);
        // The homeowner status is set before the workman's, the same order the UI test follows
        // before Close Job appears.
        homeowner("homeowner_set_job_status", "job_id", job.getString("job_id"));
        workmen("workmen_job_status", "job_id", job.getString("job_id"), "user_id", workman);
        return job;
    }

    /** Uploads a photo and a banner for the workman, as his images screen does (multipart). */
    private static void uploadImages(String workman) throws Exception {
        // The path is relative to the working directory, so the test must run from the app
        // module's root to find the drawable.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/avtar_icon.png"));
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A null filename marks a plain field that carries the user id; the two file parts both
        // send the same PNG bytes.
        String[][] parts = {{"user_id", null}, {"photo", "photo.png"}, {"banner_image", "banner.png"}};
        for (String[] part : parts) {
            // Each part opens with the boundary line and a Content-Disposition header, then a
            // blank line before its body; no per-part Content-Type is sent.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\""
                    + (part[1] == null ? "" : "; filename=\"" + part[1] + "\"") + "\r\n\r\n").getBytes("UTF-8"));
            body.write(part[1] == null ? workman.getBytes("UTF-8") : png);
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The final boundary ends with two extra hyphens, closing the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(Class_Global.BASE_URL_WORKMEN + "upload_workmen_images").openConnection();
        // With output enabled, HttpURLConnection sends the request as POST instead of its default
        // GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.getOutputStream().write(body.toByteArray());
        // Reading the input stream completes the exchange. The test only checks that the reply
        // text contains success somewhere.
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("success"));
    }
}
