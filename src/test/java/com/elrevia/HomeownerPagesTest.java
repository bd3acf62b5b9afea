/*
 * Drives the homeowner's inbox and chat, the photo and document upload screen with its dashboard
 * ring, the contact form and the drawer's content pages under Robolectric, against a backend
 * started before each test. Test data goes straight to that backend through call(), which posts
 * name/value pairs with ServiceHandler. Registrations use an e-mail suffixed with
 * System.nanoTime() so users never collide, and homeowner() also saves the login so later screens
 * open as that user. Screens are reached as a user would reach them: home() builds the job-posting
 * start screen, fromDrawer fires a drawer item, and TestSupport.next hands back the following
 * screen of the expected class. Asynchronous results are polled with TestSupport.waitFor, and
 * checks read views, toasts and the WebView's last loaded HTML through Robolectric shadows.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrevia.home_owner.Act_HomeOwner_Chating;
import com.elrevia.home_owner.Act_HomeOwner_ContactUs;
import com.elrevia.home_owner.Act_HomeOwner_Dashboard;
import com.elrevia.home_owner.Act_HomeOwner_Inbox;
import com.elrevia.home_owner.Act_HomeOwner_Update_Documents;
import com.elrevia.home_owner.Act_Homeowner_CMS_Webview;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Workmen_Inbox;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The homeowner's inbox and chat, documents, contact form and the drawer's pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeownerPagesTest {

    @Before
    public void startBackend() {
        // Every test talks to this backend, both through the screens and through call(), so it
        // must be running before any helper posts to it.
        TestSupport.startBackend();
    }

    @Test
    public void inboxOpensTheChatWhoseReplyTheWorkmanReceives() throws Exception {
        // Both users are registered fresh. Only homeowner() saves a login, so screens opened from
        // here on act as the homeowner.
        String homeowner = homeowner(), workman = workman();
        // The workman's message goes straight to the backend under the "workmen" base, so the
        // homeowner's inbox holds exactly one conversation with one unread message, which
        // chatFromInbox asserts.
        write("workmen", workman, homeowner, "Can I come at ten?");
        Act_HomeOwner_Chating chat = chatFromInbox();
        assertEquals("Bola Ade", text(chat, R.id.txt_profile_name));
        // The history arrives asynchronously and the RecyclerView lays out bubbles only after
        // that, so position 0 is polled until the layout manager returns a view.
        TestSupport.waitFor(() -> bubble(chat, 0) != null);
        assertEquals("Can I come at ten?", text(bubble(chat, 0), R.id.tv_received_message));

        ((TextView) chat.findViewById(R.id.et_chatting_text)).setText("Yes, see you then");
        // The reply is expected as a sent bubble at position 1, directly after the received one.
        chat.findViewById(R.id.ll_send).performClick();
        TestSupport.waitFor(() -> bubble(chat, 1) != null);
        assertEquals("Yes, see you then", text(bubble(chat, 1), R.id.tv_sent_message));
        // The refresh is clicked after TestSupport.slowReplies(). The adapter's item count is then
        // handed to rowsWaitForTheMainThread, and bubble 1 must still be found, so a refresh must
        // not drop the message just sent.
        TestSupport.slowReplies();
        chat.findViewById(R.id.img_refresh).performClick();
        RecyclerView.Adapter<?> shown = ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter();
        TestSupport.rowsWaitForTheMainThread(shown::getItemCount);
        TestSupport.waitFor(() -> bubble(chat, 1) != null);

        // Saving the workman's id with the "Workmen" role switches the stored user. The workman
        // inbox built next therefore loads his side, where the single row must show the
        // homeowner's reply as the latest message with one unread.
        TestSupport.saveLogin(workman, "Workmen");
        Act_Workmen_Inbox theirs = Robolectric.buildActivity(Act_Workmen_Inbox.class).setup().get();
        TestSupport.waitFor(() -> count(theirs, R.id.lv_message) == 1);
        View row = row(theirs, R.id.lv_message, 0);
        assertEquals("Yes, see you then", text(row, R.id.txt_message));
        assertEquals("1", text(row, R.id.txt_unread));
    }

    @Test
    public void chatOpensWithoutWaitingForThePhoto() throws Exception {
        homeowner();
        // The chat reads the workman's id and name from these extras. putExtra returns the same
        // Intent, so the second photo value below overwrites the first.
        Intent intent = new Intent().putExtra("trade_sender_id", workman()).putExtra("trademen_name", "Bola Ade");
        // An empty photo name must still let the screen finish setup.
        Robolectric.buildActivity(Act_HomeOwner_Chating.class, intent.putExtra("trademen_photo", "")).setup();
        // The same intent, now carrying a photo file name, is handed to
        // TestSupport.opensWithoutWaitingForTheStandIn for the case where a photo has to load.
        TestSupport.opensWithoutWaitingForTheStandIn(Act_HomeOwner_Chating.class, intent.putExtra("trademen_photo", "bola.png"));
    }

    @Test
    public void emptyInboxSaysSoAndTheChatRefusesAnEmptyMessage() throws Exception {
        String homeowner = homeowner(), workman = workman();
        // Opened before any message exists, the inbox must report an empty list with this exact
        // toast.
        fromDrawer(home(), R.id.nav_inbox, Act_HomeOwner_Inbox.class);
        TestSupport.waitFor(() -> "No Record To Display.!".equals(ShadowToast.getTextOfLatestToast()));

        // One message is posted afterwards, so reopening the inbox through chatFromInbox finds
        // exactly one conversation.
        write("workmen", workman, homeowner, "Hello");
        Act_HomeOwner_Chating chat = chatFromInbox();
        TestSupport.waitFor(() -> bubble(chat, 0) != null);
        ((TextView) chat.findViewById(R.id.et_chatting_text)).setText("   ");
        chat.findViewById(R.id.ll_send).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(300);
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void uploadedPhotoAndDocumentShowOnTheScreenAndTheDashboard() throws Exception {
        homeowner();
        Act_HomeOwner_Dashboard dashboard = fromDrawer(home(), R.id.nav_dashboard, Act_HomeOwner_Dashboard.class);
        DonutProgress ring = (DonutProgress) dashboard.findViewById(R.id.donut_progress_homeowner);
        // A freshly registered homeowner's ring starts at 42. After the photo and the document are
        // uploaded, the reopened dashboard must reach 71.
        TestSupport.waitFor(() -> ring.getProgress() == 42);
        dashboard.findViewById(R.id.tr_update_images_doc).performClick();
        Act_HomeOwner_Update_Documents documents = TestSupport.next(dashboard, Act_HomeOwner_Update_Documents.class);
        // Before anything is picked, the photo label shows this placeholder text.
        assertEquals("No photo uploaded", text(documents, R.id.txt_photo_name));

        // Both files are picked before the single upload click, which sends them together.
        pick(documents, R.id.btn_choose_photo, "face.jpg");
        pick(documents, R.id.btn_choose_document, "licence.pdf");
        // Right after picking, the label shows the local file name. It is replaced only once the
        // upload succeeds.
        assertEquals("face.jpg", text(documents, R.id.txt_photo_name));
        documents.findViewById(R.id.btn_upload).performClick();
        TestSupport.waitFor(() -> "Uploaded Successfully..!".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload, both labels hold names returned for the stored files, in the form
        // photo_<digits>_<digits> and document_<digits>_<digits>, keeping the picked file's
        // extension.
        assertTrue(text(documents, R.id.txt_photo_name).matches("photo_\\d+_\\d+\\.jpg"));
        assertTrue(text(documents, R.id.txt_document_name).matches("document_\\d+_\\d+\\.pdf"));

        // Going back must start a new dashboard, whose ring is loaded again and reflects the
        // uploads.
        documents.onBackPressed();
        Act_HomeOwner_Dashboard again = TestSupport.next(documents, Act_HomeOwner_Dashboard.class);
        DonutProgress after = (DonutProgress) again.findViewById(R.id.donut_progress_homeowner);
        TestSupport.waitFor(() -> after.getProgress() == 71);
    }

    @Test
    public void uploadNeedsAPickedFile() throws Exception {
        homeowner();
        Act_HomeOwner_Update_Documents documents = Robolectric.buildActivity(Act_HomeOwner_Update_Documents.class).setup().get();
        documents.findViewById(R.id.btn_choose_photo).performClick();
        // The chooser is answered with RESULT_CANCELED and null data. The label must stay on its
        // placeholder, and upload must then refuse because nothing was picked.
        ShadowActivity.IntentForResult chooser = shadowOf(documents).getNextStartedActivityForResult();
        shadowOf(documents).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("No photo uploaded", text(documents, R.id.txt_photo_name));
        documents.findViewById(R.id.btn_upload).performClick();
        assertEquals("Please choose a File First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsShowsTheDetailsAndSendsAQuery() {
        Act_HomeOwner_ContactUs contact = fromDrawer(home(), R.id.nav_contact_us, Act_HomeOwner_ContactUs.class);
        // The address is polled because the contact details load asynchronously. The phone and
        // e-mail fields are read once the address has arrived.
        TestSupport.waitFor(() -> text(contact, R.id.tv_address_text).equals("12 Marina Road, Lagos Island, Lagos"));
        assertEquals("08000000000", text(contact, R.id.tv_telephone_no_text));
        assertEquals("support@example.com", text(contact, R.id.tv_email_text));
        assertTrue(html(contact).contains("Monday to Friday"));
        contact.findViewById(R.id.img_telephone_no).performClick();
        // Tapping the phone icon asks for CALL_PHONE first instead of dialling straight away.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow application, and the result is delivered with
        // request code 1. Only then must the screen start a tel: intent carrying the shown number.
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:08000000000", shadowOf(contact).getNextStartedActivity().getDataString());

        // fillQuery also picks position 1 in both spinners, so this submit passes every check.
        fillQuery(contact, "Ada Obi", "ada@example.com", "My job has no replies yet.");
        contact.findViewById(R.id.txt_submit).performClick();
        TestSupport.waitFor(() -> "Your Query sent successfully...".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful query, the contact screen moves on to the job-posting start screen.
        TestSupport.next(contact, Act_Post_Your_Job_Step1.class);
    }

    @Test
    public void contactUsRefusesMissingFieldsAndABadEmail() {
        Act_HomeOwner_ContactUs contact = fromDrawer(home(), R.id.nav_contact_us, Act_HomeOwner_ContactUs.class);
        // Nothing is selected yet, so the first check to fail is the user spinner, then the
        // question spinner once a user is chosen.
        contact.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please Select User", ShadowToast.getTextOfLatestToast());
        select(contact, R.id.sp_HomeownerWorkmen, 1);
        contact.findViewById(R.id.txt_submit).performClick();
        assertEquals("Please Select Question", ShadowToast.getTextOfLatestToast());
        // Each row holds name, e-mail, description and the expected toast. Later rows fill one
        // more field, so the checks run in this order: name, e-mail present, description, then
        // e-mail format. "ada@example" passes the presence check yet fails the format check.
        String[][] cases = {{"", "", "", "Please Enter Name"}, {"Ada", "", "", "Please Enter Email"},
                {"Ada", "ada@example.com", "", "Please Enter Dscription"}, {"Ada", "ada@example", "Help", "Invalid Email id"}};
        // fillQuery reselects both spinners each time, so only the three text fields vary between
        // cases.
        for (String[] c : cases) {
            fillQuery(contact, c[0], c[1], c[2]);
            contact.findViewById(R.id.txt_submit).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void drawerPagesShowTheServersContent() {
        // items and pages are parallel arrays. pages[i] holds the expected title and the opening
        // HTML for the drawer item items[i].
        int[] items = {R.id.nav_about, R.id.nav_how_it_works_homeowner, R.id.nav_how_it_works_service_provider,
                R.id.nav_faq_homeowner, R.id.nav_faq_service_provider};
        String[][] pages = {{"About Us", "<h2>About Us</h2>"}, {"How It Works - Homeowners", "<h2>How It Works for Homeowners</h2>"},
                {"How It Works - Workman", "<h2>How It Works for Service Providers</h2>"}, {"Homeowner FAQs", "<h2>Homeowner FAQs</h2>"},
                {"Service Provider FAQs", "<h2>Service Provider FAQs</h2>"}};
        // Dispatcher threads already running are counted first, so the final check measures only
        // what these five pages add.
        int workers = volleyWorkers();
        for (int i = 0; i < items.length; i++) {
            // Each page is opened from a new home screen, so every page goes through its own setup
            // and request.
            Act_Homeowner_CMS_Webview page = fromDrawer(home(), items[i], Act_Homeowner_CMS_Webview.class);
            assertEquals(pages[i][0], text(page, R.id.tv_activity_title));
            // The WebView's HTML arrives asynchronously, and html() returns null until the first
            // loadDataWithBaseURL call.
            TestSupport.waitFor(() -> html(page) != null);
            assertTrue(html(page).startsWith(pages[i][1]));
        }
        // The five pages together may add at most four dispatcher threads. They therefore cannot
        // each have started a request queue that runs at least one dispatcher.
        assertTrue("each page started its own request queue", volleyWorkers() - workers <= 4);
    }

    /**
     * Counts live threads whose exact class is Volley's NetworkDispatcher.
     * Thread.getAllStackTraces() lists only threads that are still alive.
     */
    private static int volleyWorkers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.getClass().getName().equals("com.android.volley.NetworkDispatcher") ? 1 : 0;
        }
        return n;
    }

    private static String homeowner() throws Exception {
        // An empty homeowner_id registers a new homeowner. The returned user_id is saved as the
        // logged-in "Homeowner", which every screen opened afterwards uses.
        String id = call("homeowner", "registration_home_owner_step1", "fullname", "Ada Obi", "mobile_no", "08012345678",
                "email", "ada" + System.nanoTime() + "@example.com", "password", "secret1", "homeowner_id", "").getString("user_id");
        TestSupport.saveLogin(id, "Homeowner");
        return id;
    }

    private static String workman() throws Exception {
        // Registers a workman with workman_id "0" and returns his id without saving a login, so
        // the homeowner stays logged in.
        return call("workmen", "registration_workmen_step1", "fullname", "Bola Ade", "business_name", "Ade Works",
                "email", "bola" + System.nanoTime() + "@example.com", "password", "secret1", "workman_id", "0").getString("user_id");
    }

    private static void write(String base, String from, String to, String message) throws Exception {
        // base picks the side whose send_message endpoint is called. The parameter names are sent
        // exactly as written.
        call(base, "send_message", "sender_id", from, "recievers_id", to, "message", message);
    }

    /**
     * params alternate name and value, so ("sender_id", "7", "message", "Hi") becomes sender_id=7
     * and message=Hi. An odd count throws ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static JSONObject call(String base, String endpoint, String... params) throws Exception {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i += 2) {
            list.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        // The URL joins BASE_URL_IMAGES, the side's base and the endpoint, for example
        // BASE_URL_IMAGES + "workmen/send_message". A reply that is not a JSON object makes the
        // constructor throw JSONException.
        String url = Class_Global.BASE_URL_IMAGES + base + "/" + endpoint;
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, list));
    }

    /** Opens the inbox from the drawer, checks its one conversation and opens it. */
    private static Act_HomeOwner_Chating chatFromInbox() {
        Act_HomeOwner_Inbox inbox = fromDrawer(home(), R.id.nav_inbox, Act_HomeOwner_Inbox.class);
        TestSupport.waitFor(() -> count(inbox, R.id.lv_message) == 1);
        // The row is built through the adapter, so it can be checked before the ListView has laid
        // anything out.
        View row = row(inbox, R.id.lv_message, 0);
        assertEquals("Bola Ade", text(row, R.id.txt_workmen_name));
        // One unread message must show both the count and its visible badge frame.
        assertEquals("1", text(row, R.id.txt_unread));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_unread).getVisibility());
        // Clicking the row must start the chat, which TestSupport.next then hands back.
        row.performClick();
        return TestSupport.next(inbox, Act_HomeOwner_Chating.class);
    }

    /** The chat bubble the list shows at the position, once it is laid out. */
    private static View bubble(Activity chat, int position) {
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    /** Picks a new file of that name through the screen's chooser. */
    private static void pick(Activity screen, int button, String name) throws Exception {
        // A new temporary directory per call lets the file keep exactly the given name. The three
        // bytes keep it from being empty.
        File file = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        screen.findViewById(button).performClick();
        // The button starts the chooser for a result. The shadow pops that request, and the file's
        // URI is returned as the chosen data with RESULT_OK.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void fillQuery(Activity contact, String name, String email, String question) {
        // Position 0 is the state the form rejects as unselected, as the first submit in
        // contactUsRefusesMissingFieldsAndABadEmail shows, so position 1 is used for both
        // spinners.
        select(contact, R.id.sp_HomeownerWorkmen, 1);
        select(contact, R.id.sp_question, 1);
        ((TextView) contact.findViewById(R.id.et_name)).setText(name);
        ((TextView) contact.findViewById(R.id.et_email)).setText(email);
        ((TextView) contact.findViewById(R.id.et_describe_qus)).setText(question);
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // A 100 ms settle follows each selection before the next field is touched.
        TestSupport.settle(100);
    }

    private static String html(Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.webView);
        // Returns the data of the last loadDataWithBaseURL call on the webView, or null if none
        // has been made yet. Callers poll on that null.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static Activity home() {
        // The full setup builds the start screen that hosts the navigation drawer used by
        // fromDrawer.
        return Robolectric.buildActivity(Act_Post_Your_Job_Step1.class).setup().get();
    }

    private static <T extends Activity> T fromDrawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(from, screen);
    }

    private static int count(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    private static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // Passing a null convertView makes the adapter build a fresh row view for that position.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The same as the Activity overload, but searched inside one list row or bubble view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
