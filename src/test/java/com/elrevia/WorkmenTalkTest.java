/*
 * Robolectric tests that drive the workman's side of the app against a backend started before each
 * test: inbox and chat messages with homeowners, the contact-us form with its call button, and the
 * drawer and registration pages that show server HTML in a WebView. Setup registers a new workman
 * over HTTP. Helpers register homeowners, post and accept jobs, and send messages through call, so
 * the screens find server state the UI never created. Screens are reached by firing a drawer item
 * and taking the next started activity. Assertions read rendered list rows, bound chat bubbles,
 * the latest toast and the last HTML loaded into a WebView.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrevia.home_owner.Act_HomeOwner_Inbox;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Webview;
import com.elrevia.workmen.Act_Wokmen_Chating;
import com.elrevia.workmen.Act_Workmen_CMS_Webview;
import com.elrevia.workmen.Act_Workmen_ContactUs;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.elrevia.workmen.Act_Workmen_Inbox;
import com.elrevia.workmen.Act_Workmen_Registration;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 11, jobs 4 to 6: the workman's inbox and chat, contact us and the drawer's pages. */
@RunWith(RobolectricTestRunner.class)
public class WorkmenTalkTest {

    /**
     * User id the server returned for the workman registered in setUp; dashboard saves it as the
     * login before each screen is opened.
     */
    private String workman;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The System.nanoTime() suffix gives each registration its own email, so repeated setUp
        // calls never reuse an address.
        workman = call(Class_Global.BASE_URL_WORKMEN + "registration_workmen_step1", "fullname", "Wale Ade",
                "business_name", "Wale Works", "email", "talk" + System.nanoTime() + "@example.com", "password", "secret1",
                "workman_id", "0").getString("user_id");
    }

    @Test
    public void workmanWritesToAHomeownerHeWorksForThenReadsAndAnswersTheReply() throws Exception {
        String homeowner = homeowner("Ada Obi");
        // The accepted job links this homeowner to the workman before any message exists, so he
        // can appear in the inbox's contact spinner.
        acceptJobOf(homeowner);
        final Act_Workmen_Inbox inbox = drawer(dashboard(), R.id.nav_inbox, Act_Workmen_Inbox.class);
        final Spinner names = (Spinner) inbox.findViewById(R.id.sp_search_contact);
        // Two entries means position 0, which the next test shows is refused as "Please Select
        // Homeowner", plus this homeowner at position 1.
        TestSupport.waitFor(() -> names.getCount() == 2);
        names.setSelection(1);
        type(inbox, R.id.et_message, "I can come on Monday");
        inbox.findViewById(R.id.txt_post_message).performClick();
        // Waiting for the toast ensures the workman's message is stored before the reply, so the
        // chat's order is sent first, then received.
        waitForToast("Message Sent");

        // The reply goes to the homeowner endpoint with sender and receiver swapped, as if it came
        // from the homeowner's device.
        send(Class_Global.BASE_URL_HOMEOWNER, homeowner, workman, "Monday is fine");
        // The inbox is opened again from its own drawer so that it fetches the list again and
        // shows the new reply.
        final Act_Workmen_Inbox again = drawer(inbox, R.id.nav_inbox, Act_Workmen_Inbox.class);
        TestSupport.waitFor(() -> row(again, R.id.lv_message, 0) != null);
        View row = row(again, R.id.lv_message, 0);
        assertEquals("Ada Obi", text(row, R.id.txt_workmen_name));
        assertEquals("Monday is fine", text(row, R.id.txt_message));
        // Only the homeowner's reply is unread for the workman, so the count is 1 and the badge
        // frame is shown.
        assertEquals("1", text(row, R.id.txt_unread));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_unread).getVisibility());

        row.performClick();
        final Act_Wokmen_Chating chat = TestSupport.next(again, Act_Wokmen_Chating.class);
        assertEquals("Ada Obi", ((TextView) chat.findViewById(R.id.txt_profile_name)).getText().toString());
        // The workman's message shows as sent and the reply as received, in the order the server
        // stored them.
        TestSupport.waitFor(() -> bubbles(chat).equals("sent:I can come on Monday|received:Monday is fine|"));
        type(chat, R.id.et_chatting_text, "See you then");
        chat.findViewById(R.id.ll_send).performClick();
        // Only the new bubble's place at the end is checked, since the two earlier ones were
        // asserted above.
        TestSupport.waitFor(() -> bubbles(chat).endsWith("|sent:See you then|"));

        // The saved login is switched to the homeowner, so his inbox shows the conversation from
        // the other side.
        TestSupport.saveLogin(homeowner, "Homeowner");
        final Act_HomeOwner_Inbox theirs = Robolectric.buildActivity(Act_HomeOwner_Inbox.class).setup().get();
        TestSupport.waitFor(() -> row(theirs, R.id.lv_message, 0) != null);
        assertEquals("Wale Ade", text(row(theirs, R.id.lv_message, 0), R.id.txt_workmen_name));
        assertEquals("See you then", text(row(theirs, R.id.lv_message, 0), R.id.txt_message));
        // Both of the workman's messages are unread for the homeowner, so his count is 2.
        assertEquals("2", text(row(theirs, R.id.lv_message, 0), R.id.txt_unread));
    }

    @Test
    public void messagesNeedAHomeownerHeWorksForAndSomeText() throws Exception {
        String client = homeowner("Ada Obi");
        // This homeowner has neither a message nor a job with the workman; the spinner's count of
        // 2 below shows he is left out.
        homeowner("Stranger Eze");
        send(Class_Global.BASE_URL_HOMEOWNER, client, workman, "Are you free?");
        Activity home = dashboard();
        TestSupport.slowReplies();
        final Act_Workmen_Inbox inbox = drawer(home, R.id.nav_inbox, Act_Workmen_Inbox.class);
        final Spinner names = (Spinner) inbox.findViewById(R.id.sp_search_contact);
        final ListView messages = (ListView) inbox.findViewById(R.id.lv_message);
        TestSupport.rowsWaitForTheMainThread(messages);
        TestSupport.slowReplies();
        TestSupport.waitFor(() -> messages.getAdapter().getCount() == 1);
        TestSupport.rowsWaitForTheMainThread(names);
        TestSupport.waitFor(() -> names.getCount() == 2);
        // Position 1 holds the client who wrote first, even though no job links them.
        assertEquals("Ada Obi", names.getItemAtPosition(1).toString());

        // The spinner is still at position 0, so the post is refused for the missing homeowner
        // even though text is typed.
        type(inbox, R.id.et_message, "Hello");
        inbox.findViewById(R.id.txt_post_message).performClick();
        // The toast is read at once without waiting, so this refusal happens during the click
        // itself.
        assertEquals("Please Select Homeowner", ShadowToast.getTextOfLatestToast());
        names.setSelection(1);
        // A homeowner is now chosen and the text emptied, so the next check to fail is the one for
        // the message.
        type(inbox, R.id.et_message, "");
        inbox.findViewById(R.id.txt_post_message).performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());

        row(inbox, R.id.lv_message, 0).performClick();
        Act_Wokmen_Chating chat = TestSupport.next(inbox, Act_Wokmen_Chating.class);
        // Three spaces are refused like empty text, so only whitespace counts as no text.
        type(chat, R.id.et_chatting_text, "   ");
        chat.findViewById(R.id.ll_send).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());

        TestSupport.waitFor(() -> bubbles(chat).equals("received:Are you free?|"));
        TestSupport.slowReplies();
        chat.findViewById(R.id.img_refresh).performClick();
        TestSupport.rowsWaitForTheMainThread(((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter()::getItemCount);
        // Port 1 on localhost makes the next refresh fail to connect; the toast and the unchanged
        // bubbles show that a failed refresh keeps the list already shown.
        Class_Global.BASE_URL_WORKMEN = "http://localhost:1/workmen/";
        chat.findViewById(R.id.img_refresh).performClick();
        waitForToast("No internet connectivity found...");
        assertEquals("received:Are you free?|", bubbles(chat));
    }

    @Test
    public void chatOpensWithoutWaitingForThePhoto() throws Exception {
        // The chat is opened directly with the same extras an inbox row passes: the other user's
        // id and name.
        Intent intent = new Intent().putExtra("trade_sender_id", homeowner("Ada Obi")).putExtra("trademen_name", "Ada Obi");
        // First opened with an empty photo name.
        Robolectric.buildActivity(Act_Wokmen_Chating.class, intent.putExtra("trademen_photo", "")).setup();
        TestSupport.opensWithoutWaitingForTheStandIn(Act_Wokmen_Chating.class, intent.putExtra("trademen_photo", "ada.png"));
    }

    @Test
    public void contactUsShowsTheDetailsAndSendsAQueryBackToTheDashboard() {
        // Drawer item on a fresh dashboard.
        final Act_Workmen_ContactUs contact = drawer(dashboard(), R.id.nav_contact_us, Act_Workmen_ContactUs.class);
        // The address arrives from the server, so the test waits for it before reading the other
        // fields.
        TestSupport.waitFor(() -> text(contact, R.id.tv_address_text).equals("12 Marina Road, Lagos Island, Lagos"));
        assertEquals("08000000000", text(contact, R.id.tv_telephone_no_text));
        assertEquals("support@example.com", text(contact, R.id.tv_email_text));
        assertTrue(page(contact).contains("Our support team answers queries"));
        contact.findViewById(R.id.img_telephone_no).performClick();
        // Tapping the phone icon first asks for CALL_PHONE instead of dialling straight away.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered as request code 1; only then does the screen start an intent
        // whose data is tel: followed by the shown number.
        contact.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:08000000000", shadowOf(contact).getNextStartedActivity().getDataString());

        fillQuery(contact);
        contact.findViewById(R.id.txt_submit).performClick();
        waitForToast("Your Query sent successfully...");
        // After a successful query the screen starts the dashboard.
        TestSupport.next(contact, Act_Workmen_Dashboard.class);
    }

    @Test
    public void contactUsRefusesMissingFieldsAndABadEmail() {
        final Act_Workmen_ContactUs contact = drawer(dashboard(), R.id.nav_contact_us, Act_Workmen_ContactUs.class);
        // Refusal texts in the order the form checks its fields; pass i fills the first i fields,
        // so the i-th check is the first to fail, e.g. i = 3 sets user, question and name and gets
        // "Please Enter Email", and i = 5 fills every field but gives the malformed "wale@".
        String[] refusals = {"Please Select User", "Please Select Question", "Please Enter Name", "Please Enter Email",
                "Please Enter Dscription", "Invalid Email id"};
        for (int i = 0; i < refusals.length; i++) {
            final int filled = i;
            ((Spinner) contact.findViewById(R.id.sp_HomeownerWorkmen)).setSelection(filled > 0 ? 2 : 0);
            final Spinner question = (Spinner) contact.findViewById(R.id.sp_question);
            // Questions load only after a user type is chosen; on the first pass nothing is
            // chosen, so there is nothing to wait for.
            TestSupport.waitFor(() -> filled == 0 || question.getCount() > 1);
            question.setSelection(filled > 1 ? 2 : 0);
            type(contact, R.id.et_name, filled > 2 ? "Wale Ade" : "");
            type(contact, R.id.et_email, filled > 3 ? "wale@" : "");
            // et_contact_no is never filled here, so none of these six refusals depends on it.
            type(contact, R.id.et_describe_qus, filled > 4 ? "My wallet top-up" : "");
            contact.findViewById(R.id.txt_submit).performClick();
            assertEquals(refusals[filled], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void drawerPagesAndTheRegistrationLinksShowTheServersContent() {
        Activity screen = dashboard();
        int[] items = {R.id.nav_about, R.id.nav_how_it_works_homeowner, R.id.nav_how_it_works_service_provider,
                R.id.nav_faq_homeowner, R.id.nav_faq_service_provider};
        String[] headings = {"About Us", "How It Works for Homeowners", "How It Works for Service Providers",
                "Homeowner FAQs", "Service Provider FAQs"};
        // Each page is opened from the previous page's drawer, so every CMS screen must carry the
        // navigation view too.
        for (int i = 0; i < items.length; i++) {
            final Activity cms = drawer(screen, items[i], Act_Workmen_CMS_Webview.class);
            TestSupport.waitFor(() -> page(cms) != null);
            // Each page's HTML must begin with its own heading, so a wrong menu-to-page mapping
            // fails here.
            assertTrue(page(cms).startsWith("<h2>" + headings[i] + "</h2>"));
            screen = cms;
        }

        // Registration is opened without any login; both links are tapped on this same screen.
        Activity registration = Robolectric.buildActivity(Act_Workmen_Registration.class).setup().get();
        registration.findViewById(R.id.tv_terms_conditions).performClick();
        final Act_Webview terms = TestSupport.next(registration, Act_Webview.class);
        TestSupport.waitFor(() -> page(terms) != null);
        assertTrue(page(terms).startsWith("<h2>Terms and Conditions</h2>"));
        registration.findViewById(R.id.tv_privacy_policy).performClick();
        final Act_Webview privacy = TestSupport.next(registration, Act_Webview.class);
        TestSupport.waitFor(() -> page(privacy) != null);
        assertTrue(page(privacy).startsWith("<h2>Privacy Policy</h2>"));
    }

    private void fillQuery(Act_Workmen_ContactUs contact) {
        ((Spinner) contact.findViewById(R.id.sp_HomeownerWorkmen)).setSelection(2);
        final Spinner question = (Spinner) contact.findViewById(R.id.sp_question);
        TestSupport.waitFor(() -> question.getCount() > 1);
        question.setSelection(2);
        // Checks the chosen question's text, so a change in the server's question order fails here
        // first.
        assertEquals("Billing and invoicing", question.getSelectedItem().toString());
        type(contact, R.id.et_name, "Wale Ade");
        type(contact, R.id.et_email, "wale@example.com");
        type(contact, R.id.et_contact_no, "08011112222");
        type(contact, R.id.et_describe_qus, "My wallet top-up is not shown");
    }

    /** The workman's dashboard opened with his saved login. */
    private Act_Workmen_Dashboard dashboard() {
        TestSupport.saveLogin(workman, "Workmen");
        return Robolectric.buildActivity(Act_Workmen_Dashboard.class).setup().get();
    }

    /**
     * Fires the menu item as a tap would, then returns the activity that screen started; callers
     * must pass the screen whose drawer fired the item.
     */
    private static <T extends Activity> T drawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(from, screen);
    }

    /**
     * Registers a homeowner with a unique email and returns the id the server gave him.
     */
    private static String homeowner(String name) throws Exception {
        return call(Class_Global.BASE_URL_HOMEOWNER + "registration_home_owner_step1", "fullname", name,
                "email", "owner" + System.nanoTime() + "@example.com", "password", "secret1").getString("user_id");
    }

    /** The homeowner posts a Cabinet Making job in Ikeja and this workman, set up for it there, accepts it. */
    private void acceptJobOf(String homeowner) throws Exception {
        // The workman's fee is set for the same country, state, city, category and subcategory ids
        // the job uses below, so the broadcast reaches him.
        call(Class_Global.BASE_URL_WORKMEN + "setStandardPlanCalloutFee", "userId", workman, "countryId", "1", "stateId", "21",
                "cityId", "1", "categoryId", "1", "subcategoryId", "1", "tradesmanCharge", "1000");
        String job = call(Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step1", "user_id", homeowner, "category_id", "1",
                "subcategory_id", "1", "job_id", "").getString("job_id");
        call(Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step2", "user_id", homeowner, "job_id", job, "state", "21",
                "city", "1", "describe_job", "Fit kitchen cabinets");
        call(Class_Global.BASE_URL_HOMEOWNER + "broadcast_job_to_all_workmen", "user_id", homeowner, "job_id", job);
        // Asserting "success" stops the test here if the accept is refused, rather than later at
        // the inbox.
        assertEquals("success", call(Class_Global.BASE_URL_WORKMEN + "accept_job_by_workmen", "user_id", workman, "job_id", job)
                .getString("status"));
    }

    /**
     * base picks whose endpoint is used, so the same helper sends as either user.
     */
    private static void send(String base, String from, String to, String message) throws Exception {
        call(base + "send_message", "sender_id", from, "recievers_id", to, "message", message);
    }

    /**
     * pairs alternate key and value, e.g. ("a", "1", "b", "2") posts a=1 and b=2; an odd count
     * throws on pairs[i + 1].
     */
    private static JSONObject call(String url, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // The reply body must be a JSON object; anything else makes JSONException fail the test.
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params));
    }

    /** The chat's messages in order, each as "sent:" or "received:" and its text, as the bubbles show them. */
    private static String bubbles(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder is created and bound for every position rather than reading laid-out
            // children, so items that are not on screen count too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            // A visible sender frame marks a sent bubble; otherwise the received text is read, and
            // each entry ends with "|", e.g. "sent:A|received:B|".
            boolean sent = holder.itemView.findViewById(R.id.ll_sender).getVisibility() == View.VISIBLE;
            out.append(sent ? "sent:" + text(holder.itemView, R.id.tv_sent_message)
                    : "received:" + text(holder.itemView, R.id.tv_received_message)).append("|");
        }
        return out.toString();
    }

    private static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // Returns null until the adapter has the position, which lets tests use it as a wait
        // condition.
        return position < view.getAdapter().getCount() ? view.getAdapter().getView(position, null, view) : null;
    }

    private static String page(Activity screen) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL loaded =
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // Null until the screen has loaded any HTML, which the tests wait on.
        return loaded == null ? null : loaded.data;
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast replaces an earlier match before the
        // wait sees it.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
