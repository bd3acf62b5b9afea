/*
 * Checks the workman's profile form, image and document uploads and public profile through the UI,
 * reusing WorkmenAccountTest's static helpers for launching, typing, clicking and reading toasts.
 * Data is set up either through the screens or by direct server posts (a service fee, images, a
 * rated job) and then read back on a later screen to show it was stored. Robolectric shadows hold
 * the latest toast, dialog, wake lock and started intent, and each helper reads them right after
 * the step that produces them. Images are checked by bitmap size, since each test generates plain
 * PNGs of known dimensions.
 */
package com.elrevia;

import static com.elrevia.WorkmenAccountTest.alert;
import static com.elrevia.WorkmenAccountTest.click;
import static com.elrevia.WorkmenAccountTest.email;
import static com.elrevia.WorkmenAccountTest.launch;
import static com.elrevia.WorkmenAccountTest.loaded;
import static com.elrevia.WorkmenAccountTest.next;
import static com.elrevia.WorkmenAccountTest.post;
import static com.elrevia.WorkmenAccountTest.press;
import static com.elrevia.WorkmenAccountTest.registerWorkman;
import static com.elrevia.WorkmenAccountTest.text;
import static com.elrevia.WorkmenAccountTest.toast;
import static com.elrevia.WorkmenAccountTest.type;
import static com.elrevia.WorkmenAccountTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrevia.utils.AndroidMultiPartEntity;
import com.elrevia.workmen.*;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The workman's profile, images, documents and public profile, each shown back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkmenProfileTest {

    @Test
    public void updatedProfileIsShownBackOnTheNextVisit() throws Exception {
        TestSupport.startBackend();
        // The registered name comes from registration; the other fields are typed here and must
        // survive a round trip to the server.
        Act_Workmen_Dashboard dashboard = launch(registerWorkman(email(), "secret1"));
        click(dashboard, R.id.tr_update_profile);
        Act_Workmen_Update_Profile form = TestSupport.next(dashboard, Act_Workmen_Update_Profile.class);
        assertEquals("Ada Obi", text(form, R.id.et_fullname));
        type(form, R.id.et_mobile_no, "08098765432");
        type(form, R.id.et_alternate_mobile_no, "07011112222");
        type(form, R.id.et_address, "4 Allen Avenue, Ikeja");
        type(form, R.id.et_business_profile_desc, "Cabinets and doors");
        click(form, R.id.txt_submit);
        // Submitting returns to the dashboard; waiting for it to load means the update has been
        // answered before the form is reopened.
        Act_Workmen_Dashboard back = loaded(next(form, Act_Workmen_Dashboard.class));

        click(back, R.id.tr_update_profile);
        Act_Workmen_Update_Profile again = TestSupport.next(back, Act_Workmen_Update_Profile.class);
        // The unchanged name must come back too, so an update that drops untouched fields would
        // show here.
        assertEquals("Ada Obi", text(again, R.id.et_fullname));
        assertEquals("08098765432", text(again, R.id.et_mobile_no));
        assertEquals("07011112222", text(again, R.id.et_alternate_mobile_no));
        assertEquals("4 Allen Avenue, Ikeja", text(again, R.id.et_address));
        assertEquals("Cabinets and doors", text(again, R.id.et_business_profile_desc));
    }

    @Test
    public void updateProfileRefusesBadFieldsAndAnotherWorkmansEmail() throws Exception {
        TestSupport.startBackend();
        String taken = email();
        registerWorkman(taken, "secret1");
        // Only the second workman is logged in; the first one's email is then tried as a taken
        // address.
        TestSupport.saveLogin(registerWorkman(email(), "secret1"), "Workmen");
        // The form is built directly, without going through the dashboard, since only its checks
        // matter here.
        Act_Workmen_Update_Profile form = Robolectric.buildActivity(Act_Workmen_Update_Profile.class).setup().get();
        // Each call leaves all fields but one valid, so the toast names the field that failed: an
        // empty name here, a 7-digit mobile next, then an email with no "@".
        fillProfile(form, "", "08098765432", email());
        assertEquals("Please Enter Your Full Name", toast());
        fillProfile(form, "Ada Obi", "0809876", email());
        assertEquals("Please Enter Valid Mobile no.", toast());
        fillProfile(form, "Ada Obi", "08098765432", "ada.example.com");
        assertEquals("Invalid Email id", toast());
        fillProfile(form, "Ada Obi", "08098765432", taken);
        // The taken email is refused by the server, not on the phone, so the toast is awaited, and
        // the form then empties the email field.
        waitForToast("Email id already exist. Please enter new email id");
        assertEquals("", text(form, R.id.et_email));
    }

    @Test
    public void photoAndBannerAreUploadedAndShownBack() throws Exception {
        TestSupport.startBackend();
        Act_Workmen_Dashboard dashboard = launch(registerWorkman(email(), "secret1"));
        click(dashboard, R.id.tr_update_images_doc);
        Act_Workmen_Update_Images images = TestSupport.next(dashboard, Act_Workmen_Update_Images.class);
        // The two images get different sizes, 6x4 and 12x3, so a photo shown in the banner's place
        // would be caught.
        pick(images, R.id.btn_choose_photo, png(6, 4));
        pick(images, R.id.btn_choose_banner, png(12, 3));
        click(images, R.id.btn_upload);
        waitForToast("Images Uploaded Successfully..!");

        // A fresh launch makes the images screen load the saved images from the server instead of
        // keeping the picks.
        Act_Workmen_Dashboard back = launch();
        click(back, R.id.tr_update_images_doc);
        Act_Workmen_Update_Images again = TestSupport.next(back, Act_Workmen_Update_Images.class);
        waitForImages(() -> size(again, R.id.iv_photo).equals("6x4") && size(again, R.id.iv_banner).equals("12x3"));
    }

    @Test
    public void documentsAreUploadedListedAndDeleted() throws Exception {
        TestSupport.startBackend();
        Act_Workmen_Dashboard dashboard = launch(registerWorkman(email(), "secret1"));
        Act_Workmen_Document_Master documents = WorkmenAccountTest.drawer(dashboard, R.id.nav_document_master,
                Act_Workmen_Document_Master.class);
        ListView list = (ListView) documents.findViewById(R.id.lv_doucment);
        // The temporary file holds a small PDF-like text, enough for the screen to take it as the
        // picked document.
        File licence = File.createTempFile("licence", ".pdf");
        Files.write(licence.toPath(), "%PDF-1.4 trade licence".getBytes("UTF-8"));
        pick(documents, R.id.btn_upload_doc, licence);
        PowerManager.WakeLock firstPick = ShadowPowerManager.getLatestWakeLock();
        // Picking a second time must not leave the wake lock from the first pick held.
        pick(documents, R.id.btn_upload_doc, licence);
        assertFalse(firstPick.isHeld());
        assertEquals(licence.getName(), text(documents, R.id.tv_file_path));
        type(documents, R.id.et_document_name, "Trade licence");
        // Set just before the upload, so the upload and the calls after it run under
        // TestSupport.slowReplies.
        TestSupport.slowReplies();
        click(documents, R.id.btn_upload);
        waitForToast("Document Uploaded Successfully..!");
        // Once the upload has answered, the latest wake lock is released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        TestSupport.rowsWaitForTheMainThread(list);
        // The list must show exactly one row and no progress dialog, so the check is not made
        // while the list is still reloading.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && idle());
        // The row is bound through the adapter directly, so it exists even when the list has not
        // laid it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Trade licence", ((TextView) row.findViewById(R.id.txt_DocumentName)).getText().toString());
        // After a successful upload the picked file is cleared, so a second upload with a new name
        // asks for a file again.
        type(documents, R.id.et_document_name, "Insurance");
        click(documents, R.id.btn_upload);
        assertEquals("Please choose a File First", toast());

        // Delete asks for confirmation in an alert; pressing its positive button sends the delete,
        // and the list then empties.
        row.findViewById(R.id.btn_delete).performClick();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("Document Deleted Successfully");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && idle());
    }

    @Test
    public void uploadsNeedAFileAndADocumentName() throws Exception {
        TestSupport.startBackend();
        // Both screens are built directly; with nothing picked, each upload is refused before any
        // server call.
        Act_Workmen_Update_Images images = Robolectric.buildActivity(Act_Workmen_Update_Images.class).setup().get();
        click(images, R.id.btn_upload);
        assertEquals("Please choose an Image First", toast());
        ActivityController<Act_Workmen_Document_Master> screen =
                Robolectric.buildActivity(Act_Workmen_Document_Master.class).setup();
        Act_Workmen_Document_Master documents = screen.get();
        click(documents, R.id.btn_upload);
        assertEquals("Please choose a File First", toast());
        // With a file picked but no name typed, the document name is asked for next.
        pick(documents, R.id.btn_upload_doc, png(2, 2));
        click(documents, R.id.btn_upload);
        assertEquals("Enter document name", toast());
        // Destroying the screen after a pick must leave the latest wake lock released.
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void publicProfileShowsHisRatingsServicesPhotoAndBanner() throws Exception {
        TestSupport.startBackend();
        String id = registerWorkman(email(), "secret1");
        // The service is saved with a charge of 1000 and an admin charge of 500, which the public
        // profile shows as 1000 + 500 = ₦ 1500.00.
        post("workmen/setStandardPlanCalloutFee", "userId", id, "countryId", "1", "stateId", "21", "cityId", "1",
                "categoryId", "1", "subcategoryId", "1", "tradesmanCharge", "1000", "adminCharge", "500");
        uploadImages(id, png(6, 4), png(12, 3));
        // Gives the workman one review with 4 stars from a completed job, shown as the profile's
        // rating.
        rate(id, "4");
        Act_Workmen_Dashboard dashboard = launch(id);
        click(dashboard, R.id.tr_current_plan);
        Act_Workmen_Current_Plan plan = TestSupport.next(dashboard, Act_Workmen_Current_Plan.class);
        assertEquals("Standard", text(plan, R.id.tv_plan_type));
        click(plan, R.id.tv_view_public_profile);
        Act_Workmen_View_Public_Profile profile = TestSupport.next(plan, Act_Workmen_View_Public_Profile.class);
        RatingBar stars = (RatingBar) profile.findViewById(R.id.ratingBar);
        // The rating, photo and banner arrive by separate calls and image loads, so everything is
        // polled together until all have arrived.
        waitForImages(() -> idle() && stars.getRating() == 4f
                && size(profile, R.id.iv_attchment_img).equals("6x4") && size(profile, R.id.iv_banner_img).equals("12x3"));
        // Only the start of the name line is checked, since the text after the name is not fixed
        // by the test.
        assertTrue(text(profile, R.id.tv_name).startsWith("Ada Obi ( SP"));

        click(profile, R.id.tr_view_public_rating);
        // The ratings list sits in a popup; its first row holds the single review made by rate.
        View rating = row(ShadowDialog.getLatestDialog(), R.id.rv_public_rating);
        assertEquals("Ngozi Okafor", ((TextView) rating.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Cabinet Making", ((TextView) rating.findViewById(R.id.tv_category)).getText().toString());
        assertEquals(4f, ((RatingBar) rating.findViewById(R.id.ratingBar_public_rating)).getRating(), 0f);
        click(profile, R.id.tr_service_type_registered_for);
        View service = row(ShadowDialog.getLatestDialog(), R.id.rv_service_type);
        assertEquals("Cabinet Making", ((TextView) service.findViewById(R.id.tv_service_type_sub_cat)).getText().toString());
        assertEquals("\u20A6 1500.00", ((TextView) service.findViewById(R.id.tv_callout_fee)).getText().toString());
    }

    /**
     * Sets the three fields the test varies plus a fixed address, then submits, leaving any toast
     * for the caller to read.
     */
    private static void fillProfile(Activity form, String name, String mobile, String email) {
        type(form, R.id.et_fullname, name);
        type(form, R.id.et_mobile_no, mobile);
        type(form, R.id.et_email, email);
        type(form, R.id.et_address, "4 Allen Avenue, Ikeja");
        click(form, R.id.txt_submit);
    }

    /** Taps a choose button and hands back the file picked in the chooser it starts. */
    private static void pick(Activity screen, int button, File file) {
        click(screen, button);
        // The chooser intent the button started is answered with RESULT_OK and the file's URI, as
        // if the user had picked that file.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        try {
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (RuntimeException e) {
            // Robolectric can't decode a file into an ImageView on this SDK (ImageDecoder from a file
            // descriptor), so the images screen's preview throws here; the screen keeps the pick first.
            assertTrue(String.valueOf(e), Arrays.toString(e.getStackTrace()).contains("android.graphics.ImageDecoder"));
        }
    }

    private static File png(int width, int height) throws Exception {
        File file = File.createTempFile("image", ".png");
        // A new BufferedImage is all black; only its width and height matter to the size checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The size of the bitmap an image view shows, as "6x4"; "" when it shows none. */
    private static String size(Activity screen, int id) {
        // Anything other than a BitmapDrawable, including no drawable at all, gives "".
        Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
    }

    /** Waits for what Picasso loads: it hands images to the screen after a short delay, so the clock is moved on too. */
    private static void waitForImages(Callable<Boolean> shown) {
        TestSupport.waitFor(() -> {
            // Each poll moves the clock on 300 ms before checking, so delayed image deliveries get
            // their chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return shown.call();
        });
    }

    /** True when no progress dialog shows, that is when the screen's server calls have all answered. */
    private static boolean idle() {
        // Only progress dialogs count here, so an open popup list does not make the screen look
        // busy.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The first row of a list in a popup, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(Dialog popup, int listId) {
        RecyclerView list = (RecyclerView) popup.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A view holder is created and bound for position 0 by hand, so the row can be read
        // without a layout pass; the list must hold at least one item.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /** Uploads a photo and a banner for the workman with the stand-in, as the images screen does. */
    @SuppressWarnings("deprecation")
    private static void uploadImages(String userId, File photo, File banner) throws Exception {
        // The same multipart parts the images screen sends are built here, so the images exist
        // before the profile is opened.
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(null);
        entity.addPart("photo", new FileBody(photo));
        entity.addPart("banner_image", new FileBody(banner));
        entity.addPart("user_id", new StringBody(userId));
        HttpPost upload = new HttpPost(Class_Global.BASE_URL_WORKMEN + "upload_workmen_images");
        upload.setEntity(entity);
        // The reply is not read; the size checks on the profile later show whether the upload
        // took.
        new DefaultHttpClient().execute(upload);
    }

    /** A homeowner posts a job that the workman takes; she awards it, marks it complete and rates it. */
    private static void rate(String workmanId, String stars) throws Exception {
        // The shared post helper returns the reply as text, so it is parsed here to read the new
        // ids.
        String client = new JSONObject(post("homeowner/registration_home_owner_step1", "fullname", "Ngozi Okafor",
                "email", email(), "password", "secret1")).getString("user_id");
        String job = new JSONObject(post("homeowner/post_your_job_step1", "user_id", client, "category_id", "1",
                "subcategory_id", "1", "job_id", "")).getString("job_id");
        post("homeowner/post_your_job_step2", "user_id", client, "job_id", job, "state", "21", "city", "1",
                "describe_job", "Fix the kitchen cabinet");
        post("homeowner/broadcast_job_to_all_workmen", "user_id", client, "job_id", job);
        // The workman accepts the broadcast job, the homeowner awards it to him, and then its
        // status is set; each call needs the one before it.
        post("workmen/accept_job_by_workmen", "user_id", workmanId, "job_id", job);
        post("homeowner/award_job_to_workmen", "user_id", client, "job_id", job, "workmen_id", workmanId);
        post("homeowner/homeowner_set_job_status", "job_id", job);
        // The homeowner's first review record is taken as the one for this job, since she has no
        // other.
        String review = new JSONObject(post("homeowner/home_owner_review_ratings", "user_id", client))
                .getJSONArray("records").getJSONObject(0).getString("fld_review_id");
        post("homeowner/update_review_rating", "id", review, "user_id", client, "rating", stars, "review", "Neat work");
    }
}
