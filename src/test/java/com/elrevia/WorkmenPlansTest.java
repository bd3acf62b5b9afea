/*
 * Drives the workman's plan and service-setup screens end to end under Robolectric, after
 * TestSupport.startBackend. Accounts, wallet top-ups and jobs are created with direct POSTs; the
 * UI is then tapped through from the splash screen with a saved login. Each step hands over to the
 * next screen with TestSupport.next and polls with TestSupport.waitFor, because server replies
 * arrive asynchronously. The helpers share no fields of their own, only Robolectric's global
 * shadows (latest toast, dialog, alert), so steps that read those shadows reset them first or wait
 * for a new value. The tests cover Gold/Standard switching and its wallet check, fee caps,
 * required choices, and saved choices reappearing.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrevia.common.Act_Splash;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Setup_Service_TypesForStandardPackage;
import com.elrevia.workmen.Act_Setup_Service_Type_ForGoldPackageStep1;
import com.elrevia.workmen.Act_Setup_Service_Type_ForGoldPackageStep2;
import com.elrevia.workmen.Act_Workmen_Current_Plan;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.elrevia.workmen.Act_Workmen_Membership_Package;
import com.elrevia.workmen.Act_Workmen_Register_Service_Type;
import com.elrevia.workmen.Act_Workmen_View_Public_Profile;
import com.elrevia.workmen.BaseActivity_Workmen;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Every test starts the backend itself and registers its own workman with a nanoTime-based email,
 * so no test depends on accounts another test made.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkmenPlansTest {

    @Test
    public void workmanChoosesGoldThenStandardAndTheCurrentPlanShowsIt() throws Exception {
        TestSupport.startBackend();
        // System.nanoTime makes each run's email distinct, so this registration never meets an
        // email already used in the same backend.
        String email = "plan" + System.nanoTime() + "@example.com";
        String id = registerWorkman(email);
        // 25000 is exactly the Gold cost the packages screen shows below, so the upgrade passes
        // the wallet check that the unfunded workman fails in
        // workmanCannotTakeGoldWithoutTheFeeInHisWallet.
        fundWallet(email, id, "25000");

        Act_Workmen_Current_Plan plan = currentPlan(launch(id));
        // A freshly registered workman starts on the Standard plan.
        assertEquals("Standard", text(plan, R.id.tv_plan_type));
        plan.findViewById(R.id.tv_plan_switch_to).performClick();
        final Act_Workmen_Membership_Package packages = TestSupport.next(plan, Act_Workmen_Membership_Package.class);
        assertEquals("25000.00", text(packages, R.id.tv_gold_membership_cost));
        // Tapping the row selects the package; the apply control only acts on that selection, so
        // the order of these two clicks matters.
        packages.findViewById(R.id.tr_gold_membership).performClick();
        packages.findViewById(R.id.tv_apply_gold_membership).performClick();
        // The packages screen finishes only once the server has answered, so the toast read next
        // is the upgrade's reply and not an earlier one.
        TestSupport.waitFor(packages::isFinishing);
        assertEquals("Your plan has been upgraded to Gold.", ShadowToast.getTextOfLatestToast());

        // Finishing the packages screen lands on the dashboard; currentPlan waits for it to reload
        // before opening the plan again.
        plan = currentPlan(TestSupport.next(packages, Act_Workmen_Dashboard.class));
        assertEquals("Gold", text(plan, R.id.tv_plan_type));
        plan.findViewById(R.id.tv_plan_switch_to).performClick();
        final Act_Workmen_Membership_Package again = TestSupport.next(plan, Act_Workmen_Membership_Package.class);
        // Going back to Standard needs no wallet top-up; the test only waits for the screen to
        // finish, then checks the plan type.
        again.findViewById(R.id.tr_standard_membership).performClick();
        again.findViewById(R.id.tv_apply_standard_membership).performClick();
        TestSupport.waitFor(again::isFinishing);

        plan = currentPlan(TestSupport.next(again, Act_Workmen_Dashboard.class));
        assertEquals("Standard", text(plan, R.id.tv_plan_type));
    }

    @Test
    public void standardWorkmanSetsUpAServiceThatIsListedAndReceivesMatchingJobs() throws Exception {
        TestSupport.startBackend();
        String id = registerWorkman("standard" + System.nanoTime() + "@example.com");
        final Act_Setup_Service_TypesForStandardPackage setup = setupScreen(id, Act_Setup_Service_TypesForStandardPackage.class);

        // The spinners are filled in this order because each list loads only after the one before
        // it has a selection; choose waits for its label to appear.
        choose(setup, R.id.spinner_country, "Nigeria");
        choose(setup, R.id.spinner_state, "Lagos");
        choose(setup, R.id.spinner_city, "Ikeja");
        choose(setup, R.id.sp_category, "Plumbing");
        choose(setup, R.id.sp_subcategory, "Leak Repair");
        // The maximum fee arrives from the server only after the subcategory is picked, so the
        // test polls for it before reading the admin fee beside it.
        TestSupport.waitFor(() -> text(setup, R.id.et_max_callout_fee).equals("4000.00"));
        assertEquals("300.00", text(setup, R.id.et_admin_fee));
        ((EditText) setup.findViewById(R.id.et_workmen_callout_fee)).setText("1200");
        setup.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> "Plan Updated Successfully..!".equals(ShadowToast.getTextOfLatestToast()));

        // A successful submit moves on to the registered-services list, which shows the saved
        // service.
        Act_Workmen_Register_Service_Type listed = TestSupport.next(setup, Act_Workmen_Register_Service_Type.class);
        RecyclerView rows = (RecyclerView) listed.findViewById(R.id.rv_service_type);
        // listRow scrolls until the Leak Repair row is bound, and row joins category, subcategory
        // and fee shown in it.
        assertEquals("Plumbing / Leak Repair / \u20A6 1500.00", row(listRow(rows, R.id.tv_service_type_sub_cat, "Leak Repair")));
        assertEquals("Ikeja", text(listed, R.id.tv_city));

        // Reopened, the setup shows the saved service; submitted unchanged, it keeps it.
        listed.findViewById(R.id.tv_click_to_setup).performClick();
        final Act_Setup_Service_TypesForStandardPackage again = TestSupport.next(listed, Act_Setup_Service_TypesForStandardPackage.class);
        // The reopened form fills the fee from the saved value as "1200.0", one decimal, unlike
        // the typed "1200", so the test waits for that exact text.
        TestSupport.waitFor(() -> text(again, R.id.et_workmen_callout_fee).equals("1200.0"));
        // All four spinners must come back preselected with the saved choices, joined by selected
        // as "state / city / category / subcategory".
        assertEquals("Lagos / Ikeja / Plumbing / Leak Repair",
                selected(again, R.id.spinner_state, R.id.spinner_city, R.id.sp_category, R.id.sp_subcategory));
        // Waits for the reopened screen's loading dialogs to close, so the unchanged submit is
        // tapped only after the saved values are in place.
        loaded();
        assertEquals("Plan Updated Successfully..!", submit(again, R.id.tv_submit));
        listed = TestSupport.next(again, Act_Workmen_Register_Service_Type.class);
        rows = (RecyclerView) listed.findViewById(R.id.rv_service_type);
        assertEquals("Plumbing / Leak Repair / \u20A6 1500.00", row(listRow(rows, R.id.tv_service_type_sub_cat, "Leak Repair")));

        // Back from the services list returns to the dashboard, from which the public profile is
        // reached through the current plan.
        listed.onBackPressed();
        Act_Workmen_Current_Plan plan = currentPlan(TestSupport.next(listed, Act_Workmen_Dashboard.class));
        plan.findViewById(R.id.tv_view_public_profile).performClick();
        Act_Workmen_View_Public_Profile profile = TestSupport.next(plan, Act_Workmen_View_Public_Profile.class);
        loaded();
        profile.findViewById(R.id.tr_service_type_registered_for).performClick();
        // The public profile lists the registered services in a popup dialog, so the list is
        // looked up in the latest dialog rather than the activity.
        RecyclerView offered = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_service_type);
        assertEquals("Plumbing / Leak Repair / \u20A6 1500.00", row(listRow(offered, R.id.tv_service_type_sub_cat, "Leak Repair")));

        // A job posted and broadcast with these ids must reach this workman: the first
        // trad_notification record is that job, with the workman's 1500.00 total as its budget.
        String job = postJob("4", "7", "21", "1");
        JSONArray offers = post(Class_Global.BASE_URL_WORKMEN + "trad_notification", "user_id", id).getJSONArray("records");
        assertEquals(job, offers.getJSONObject(0).getString("fld_job_id"));
        assertEquals("1500.00", offers.getJSONObject(0).getString("fld_budget"));
    }

    @Test
    public void goldWorkmanSetsFeesForSeveralServicesAndFindsHisChoicesOnReopening() throws Exception {
        TestSupport.startBackend();
        // The workman is put on plan 1 by direct POSTs, after which the setup reached from the
        // services list is the Gold step 1 screen.
        String id = registerGoldWorkman("gold" + System.nanoTime() + "@example.com");
        Act_Setup_Service_Type_ForGoldPackageStep1 step1 = setupScreen(id, Act_Setup_Service_Type_ForGoldPackageStep1.class);
        choose(step1, R.id.spinner_country, "Nigeria");
        // Gold lets several states, cities and subcategories be ticked in pick lists instead of
        // chosen one by one in spinners.
        tick(step1, R.id.tv_state, "Lagos", "Abuja FCT");
        tick(step1, R.id.tv_city, "Ikeja", "Garki");
        tick(step1, R.id.tv_catergory, "Plumbing");
        tick(step1, R.id.tv_subCategory, "Leak Repair", "Drain Clearing");
        step1.findViewById(R.id.tv_next).performClick();
        final Act_Setup_Service_Type_ForGoldPackageStep2 step2 = TestSupport.next(step1, Act_Setup_Service_Type_ForGoldPackageStep2.class);
        // Each subcategory row gets its own fee: 1800 shows a total of 2000.0 and 900 shows
        // 1200.0, so the amount added differs per subcategory (200 and 300).
        setFee(step2, "Drain Clearing", "1800", "\u20A6 2000.0");
        setFee(step2, "Leak Repair", "900", "\u20A6 1200.0");
        step2.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> "Plan Updated Successfully..!".equals(ShadowToast.getTextOfLatestToast()));

        Act_Workmen_Register_Service_Type listed = TestSupport.next(step2, Act_Workmen_Register_Service_Type.class);
        RecyclerView rows = (RecyclerView) listed.findViewById(R.id.rv_service_type);
        // The list shows the same totals as step 2 but with two decimals, e.g. 2000.0 there
        // becomes 2000.00 here.
        assertEquals("Plumbing / Drain Clearing / \u20A6 2000.00", row(listRow(rows, R.id.tv_service_type_sub_cat, "Drain Clearing")));
        assertEquals("Plumbing / Leak Repair / \u20A6 1200.00", row(listRow(rows, R.id.tv_service_type_sub_cat, "Leak Repair")));

        listed.findViewById(R.id.tv_click_to_setup).performClick();
        // Reopening goes straight to step 1 again, which must rebuild its labels from the saved
        // services.
        Act_Setup_Service_Type_ForGoldPackageStep1 reopened = TestSupport.next(listed, Act_Setup_Service_Type_ForGoldPackageStep1.class);
        loaded();
        // Each label joins the saved names with ", ", in the order they were ticked.
        assertEquals("Lagos, Abuja FCT", text(reopened, R.id.tv_state));
        assertEquals("Ikeja, Garki", text(reopened, R.id.tv_city));
        assertEquals("Plumbing", text(reopened, R.id.tv_catergory));
        assertEquals("Leak Repair, Drain Clearing", text(reopened, R.id.tv_subCategory));
    }

    @Test
    public void workmanCannotTakeGoldWithoutTheFeeInHisWallet() throws Exception {
        TestSupport.startBackend();
        // No fundWallet call here, so the wallet is below the 25000.00 Gold fee.
        Act_Workmen_Current_Plan plan = currentPlan(launch(registerWorkman("poor" + System.nanoTime() + "@example.com")));
        plan.findViewById(R.id.tv_plan_switch_to).performClick();
        final Act_Workmen_Membership_Package packages = TestSupport.next(plan, Act_Workmen_Membership_Package.class);
        packages.findViewById(R.id.tr_gold_membership).performClick();
        packages.findViewById(R.id.tv_apply_gold_membership).performClick();
        // The packages screen still finishes after the refusal; only the toast tells the workman
        // why nothing changed.
        TestSupport.waitFor(packages::isFinishing);
        assertEquals("Your wallet balance is too low for the Gold plan fee of 25000.00. Please add money to your wallet.",
                ShadowToast.getTextOfLatestToast());
        // The plan on the dashboard stays Standard after the refused upgrade.
        assertEquals("Standard", text(currentPlan(TestSupport.next(packages, Act_Workmen_Dashboard.class)), R.id.tv_plan_type));
    }

    @Test
    public void standardSetupAsksForEachChoiceAndKeepsTheFeeWithinTheMaximum() throws Exception {
        TestSupport.startBackend();
        final Act_Setup_Service_TypesForStandardPackage setup = setupScreen(registerWorkman("rules" + System.nanoTime() + "@example.com"),
                Act_Setup_Service_TypesForStandardPackage.class);
        // Validation goes field by field in screen order: with nothing chosen the country is asked
        // for first, then the state once a country is set.
        assertEquals("Please Select Country", submit(setup, R.id.tv_submit));
        choose(setup, R.id.spinner_country, "Nigeria");
        assertEquals("Please Select State", submit(setup, R.id.tv_submit));
        choose(setup, R.id.spinner_state, "Lagos");
        choose(setup, R.id.spinner_city, "Ikeja");
        choose(setup, R.id.sp_category, "Plumbing");
        choose(setup, R.id.sp_subcategory, "Leak Repair");
        TestSupport.waitFor(() -> text(setup, R.id.et_max_callout_fee).equals("4000.00"));
        // Once every spinner is set, the empty fee field is the last thing the submit asks for.
        assertEquals("Please Enter Your Callout Fee", submit(setup, R.id.tv_submit));

        ((EditText) setup.findViewById(R.id.et_workmen_callout_fee)).setText("3800");
        // 3800 is above what is allowed, so the screen rewrites the field to 3700.0, the 4000.00
        // maximum minus the 300 admin fee, and the total shows 3700 + 300 = 4000.0.
        TestSupport.waitFor(() -> text(setup, R.id.et_workmen_callout_fee).equals("3700.0"));
        assertEquals("Please Enter Your Callout Charges less than Max Callout Fee - 3700.0", alert());
        assertEquals("\u20A6 4000.0", text(setup, R.id.tv_total_callout_fee));

        // Submitted before that check runs, the fee is held back the same way; another
        // subcategory then leaves it as it stands.
        ((EditText) setup.findViewById(R.id.et_workmen_callout_fee)).setText("3800");
        // Clearing the alert shadow makes sure the alert read next comes from this submit and not
        // from the earlier typing.
        ShadowAlertDialog.reset();
        setup.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please Enter Your Callout Charges less than Max Callout Fee - 3700.0", alert());
        // Pipe Installation has a 7000.00 maximum, yet the capped 3700.0 stays as it is and is not
        // restored to 3800.
        choose(setup, R.id.sp_subcategory, "Pipe Installation");
        TestSupport.waitFor(() -> text(setup, R.id.et_max_callout_fee).equals("7000.00"));
        assertEquals("3700.0", text(setup, R.id.et_workmen_callout_fee));
    }

    @Test
    public void goldSetupAsksForEachChoiceKeepsToThePlanLimitsAndCapsTheFees() throws Exception {
        TestSupport.startBackend();
        Act_Setup_Service_Type_ForGoldPackageStep1 step1 = setupScreen(registerGoldWorkman("limits" + System.nanoTime() + "@example.com"),
                Act_Setup_Service_Type_ForGoldPackageStep1.class);
        // The Gold screens word their messages with a trailing "..!", unlike the Standard screen's
        // messages.
        assertEquals("Please Select Country..!", submit(step1, R.id.tv_next));
        choose(step1, R.id.spinner_country, "Nigeria");
        // Cancel throws away the tick made in the list, so the state is still required on the next
        // submit.
        open(step1, R.id.tv_state, "Lagos").findViewById(R.id.tv_cancel).performClick();
        assertEquals("Please Select State..!", submit(step1, R.id.tv_next));
        tick(step1, R.id.tv_state, "Lagos");
        tick(step1, R.id.tv_city, "Ikeja");
        // Ticking a fourth category is refused with a toast, and confirming keeps only the first
        // three ticked.
        Dialog categories = open(step1, R.id.tv_catergory, "Carpentry", "Electrical", "Painting", "Plumbing");
        assertEquals("Only 3 categories can be selected..!", ShadowToast.getTextOfLatestToast());
        categories.findViewById(R.id.tv_ok).performClick();
        loaded();
        assertEquals("Carpentry, Electrical, Painting", text(step1, R.id.tv_catergory));
        assertEquals("Please Select Sub-Category..!", submit(step1, R.id.tv_next));

        tick(step1, R.id.tv_subCategory, "Cabinet Making");
        // Step 2 is started here while online; the separate copy built below tests the offline
        // case without disturbing it.
        step1.findViewById(R.id.tv_next).performClick();
        // Opened with no connection, step 2 has no rows and says so on submit.
        ConnectivityManager connectivity = (ConnectivityManager) step1.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved and put back right after the build, so only the copy built
        // on the next line starts without a connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A copy started offline loads no fee rows, so its submit can only report the missing
        // connection.
        Activity offline = Robolectric.buildActivity(Act_Setup_Service_Type_ForGoldPackageStep2.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals("No Internet Connection.!", submit(offline, R.id.tv_submit));
        // The step 2 started from step 1 was created while online and loads its rows normally.
        Act_Setup_Service_Type_ForGoldPackageStep2 step2 = TestSupport.next(step1, Act_Setup_Service_Type_ForGoldPackageStep2.class);
        // 9000 is above the cap, so the fee becomes 5500.0 and the total 6000.0, the cap plus the
        // 500 the screen adds for this subcategory.
        setFee(step2, "Cabinet Making", "9000", "\u20A6 6000.0");
        assertEquals("Please Enter Your Callout Charges less than Max Callout Fee - 5500.0", alert());
    }

    /** Starts the app from the launcher with the workman's saved login and waits for his dashboard to load. */
    private static Act_Workmen_Dashboard launch(String userId) {
        // Clears the app's global activity list so activities from earlier tests are not kept in
        // it.
        Class_Global.LIST_ACTIVITY.clear();
        TestSupport.saveLogin(userId, "Workmen");
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // Moves the main looper's clock on three seconds, so anything the splash schedules within
        // that time runs and it hands over to the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ready(TestSupport.next(splash, Act_Workmen_Dashboard.class));
    }

    /** The dashboard once it shows the workman's registration number, that is once his profile and plan are loaded. */
    private static Act_Workmen_Dashboard ready(Act_Workmen_Dashboard dashboard) {
        // tv_username is a static view on BaseActivity_Workmen, so this polls whichever dashboard
        // set it last.
        TestSupport.waitFor(() -> BaseActivity_Workmen.tv_username.getText().toString().startsWith("ID : "));
        return dashboard;
    }

    /**
     * Waits for the dashboard to be ready, then opens the current-plan screen from it.
     */
    private static Act_Workmen_Current_Plan currentPlan(Act_Workmen_Dashboard dashboard) {
        ready(dashboard).findViewById(R.id.tr_current_plan).performClick();
        return TestSupport.next(dashboard, Act_Workmen_Current_Plan.class);
    }

    /** From the launcher through the dashboard and the registered services to the setup screen for the plan. */
    private static <T extends Activity> T setupScreen(String userId, Class<T> expected) {
        Act_Workmen_Dashboard dashboard = launch(userId);
        dashboard.findViewById(R.id.tr_register_service_type).performClick();
        Act_Workmen_Register_Service_Type services = TestSupport.next(dashboard, Act_Workmen_Register_Service_Type.class);
        services.findViewById(R.id.tv_click_to_setup).performClick();
        T setup = TestSupport.next(services, expected);
        // The setup screen loads its spinner lists on open, so its loading dialogs must close
        // before anything is chosen.
        loaded();
        return setup;
    }

    /** Waits until no loading dialog is left on screen. */
    private static void loaded() {
        // Any showing dialog counts here, not just progress dialogs, so an open pick list or popup
        // also keeps this waiting.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Opens the pick list behind a label, ticks the named rows and confirms. */
    private static void tick(Activity activity, int labelId, String... names) {
        // tv_ok confirms the ticks; loaded then waits for whatever loading the confirmation
        // starts, such as the next list.
        open(activity, labelId, names).findViewById(R.id.tv_ok).performClick();
        loaded();
    }

    /**
     * Ticks the rows but does not confirm, handing back the dialog so the caller can press OK or
     * Cancel itself.
     */
    private static Dialog open(Activity activity, int labelId, String... names) {
        activity.findViewById(labelId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String name : names) {
            listRow((RecyclerView) dialog.findViewById(R.id.rv_state_list), R.id.alertTextView, name).performClick();
        }
        return dialog;
    }

    /** The list row whose text view shows the name, scrolling down the list as a user would. */
    private static View listRow(final RecyclerView list, final int textId, final String name) {
        // A one-element array lets the polling lambda hand back the matching row, since a lambda
        // can only capture effectively final locals.
        final View[] found = new View[1];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            // When the name is not among the bound children, half a screen is scrolled per poll so
            // later rows get bound; an absent name keeps it scrolling as long as waitFor polls.
            list.scrollBy(0, list.getHeight() / 2);
            return false;
        });
        return found[0];
    }

    /** Types the workman's fee for a subcategory and waits for the row's total. */
    private static void setFee(Act_Setup_Service_Type_ForGoldPackageStep2 step2, String subcategory, String fee, final String total) {
        // Rows are found by subcategory name because their order in the list is not assumed.
        final View row = listRow((RecyclerView) step2.findViewById(R.id.recyclerCalloutFee), R.id.tv_sub_category_name, subcategory);
        ((EditText) row.findViewById(R.id.et_workmen_callout_fee)).setText(fee);
        // The total is recomputed as the fee is typed, so the test waits for the expected text
        // rather than reading it once.
        TestSupport.waitFor(() -> ((TextView) row.findViewById(R.id.et_total_callout_fee)).getText().toString().equals(total));
    }

    /** Taps the screen's submit control and returns the toast it shows. */
    private static String submit(Activity activity, int buttonId) {
        // Resetting first means a toast left from an earlier step is never returned; the wait then
        // lasts until this click shows one.
        ShadowToast.reset();
        activity.findViewById(buttonId).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest alert's message; the alert is then closed with its OK button. */
    private static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // OK is pressed before the message is read, which still works because the message is read
        // from the dialog's shadow.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(alert).getMessage().toString();
    }

    /** Picks the item with the given label once the spinner lists it. */
    private static void choose(Activity activity, int spinnerId, final String label) {
        final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // Spinner lists fill only after the server answers, so this waits until the label is
        // listed before selecting it.
        TestSupport.waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        // The selection is checked again, because setSelection alone does not prove the adapter
        // still held that item.
        TestSupport.waitFor(() -> spinner.getSelectedItem().toString().equals(label));
        loaded();
    }

    private static int position(Spinner spinner, String label) {
        // A spinner whose adapter is not set yet counts as not listing the label, so position
        // returns -1 and the wait goes on.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** The spinners' selected items, joined by " / ". */
    private static String selected(Activity activity, int... spinnerIds) {
        StringBuilder items = new StringBuilder();
        for (int id : spinnerIds) {
            // The separator is added only before the second and later items, e.g. "Lagos / Ikeja".
            items.append(items.length() > 0 ? " / " : "").append(((Spinner) activity.findViewById(id)).getSelectedItem());
        }
        return items.toString();
    }

    /** A registered service row as "category / subcategory / fee". */
    private static String row(View row) {
        // Joins category, subcategory and fee texts, e.g. "Plumbing / Leak Repair / ₦ 1500.00".
        return ((TextView) row.findViewById(R.id.tv_service_type_cat_name)).getText() + " / "
                + ((TextView) row.findViewById(R.id.tv_service_type_sub_cat)).getText() + " / "
                + ((TextView) row.findViewById(R.id.tv_callout_fee)).getText();
    }

    private static String text(Activity activity, int id) {
        // Trimmed, so padding around a view's text does not break equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static JSONObject post(String url, String... namesAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments alternate name then value, so ("user_id", id) becomes one pair; an odd count
        // would leave the last name without a value and throw.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // The reply is parsed as a JSON object, so a reply that is not JSON fails the test with a
        // JSONException.
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params));
    }

    private static String registerWorkman(String email) throws Exception {
        // Step 1 registration returns the new workman's user_id, which every test uses as its
        // login.
        return post(Class_Global.BASE_URL_WORKMEN + "registration_workmen_step1", "fullname", "Ada Obi", "business_name",
                "Obi Works", "email", email, "password", "secret1", "workman_id", "0").getString("user_id");
    }

    /** A new homeowner posts a job through the stand-in and broadcasts it; returns the job id. */
    private static String postJob(String categoryId, String subcategoryId, String stateId, String cityId) throws Exception {
        // A new homeowner is registered for each job, using a nanoTime-based email like the
        // workmen's.
        String homeowner = post(Class_Global.BASE_URL_HOMEOWNER + "registration_home_owner_step1", "fullname", "Bola Ade",
                "email", "owner" + System.nanoTime() + "@example.com", "password", "secret1").getString("user_id");
        // Step 1 creates the job and returns its id; step 2 adds its place and details; the
        // broadcast then sends it out, so the calls must come in this order.
        String job = post(Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step1", "user_id", homeowner,
                "category_id", categoryId, "subcategory_id", subcategoryId).getString("job_id");
        post(Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step2", "job_id", job, "user_id", homeowner, "state", stateId,
                "city", cityId, "describe_job", "Needs fixing", "timing", "Today", "str_wru", "Owner");
        assertEquals("success", post(Class_Global.BASE_URL_HOMEOWNER + "broadcast_job_to_all_workmen", "job_id", job,
                "user_id", homeowner).getString("status"));
        return job;
    }

    private static String registerGoldWorkman(String email) throws Exception {
        // Funding must come before the plan change, since the change is checked against the
        // wallet.
        String id = registerWorkman(email);
        fundWallet(email, id, "25000");
        assertEquals("success", post(Class_Global.BASE_URL_WORKMEN + "change_tradesman_plan", "workmen_id", id, "plan", "1")
                .getString("status"));
        return id;
    }

    /** Tops up the wallet through the stand-in's Paystack endpoints. */
    private static void fundWallet(String email, String id, String amount) throws Exception {
        // Initialize returns the payment reference, and verifying that reference credits the
        // amount to the wallet.
        String reference = post(Class_Global.BASE_URL_WORKMEN + "paystackPaymentInitialize", "amount", amount, "email", email)
                .getString("reference");
        assertEquals("success", post(Class_Global.BASE_URL_WORKMEN + "verifyWalletPayment", "user_id", id, "ref_code", reference)
                .getString("status"));
    }
}
