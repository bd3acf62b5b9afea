package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.elrevia.common.Act_Splash;
import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_Workmen_Current_Plan;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.elrevia.workmen.Act_Workmen_Membership_Package;
import com.elrevia.workmen.BaseActivity_Workmen;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkmenPlansTest {

    @Test
    public void workmanChoosesGoldThenStandardAndTheCurrentPlanShowsIt() throws Exception {
        TestSupport.startBackend();
        String email = "plan" + System.nanoTime() + "@example.com";
        String id = registerWorkman(email);
        fundWallet(email, id, "25000");

        Act_Workmen_Current_Plan plan = currentPlan(launch(id));
        assertEquals("Standard", text(plan, R.id.tv_plan_type));
        plan.findViewById(R.id.tv_plan_switch_to).performClick();
        final Act_Workmen_Membership_Package packages = TestSupport.next(plan, Act_Workmen_Membership_Package.class);
        assertEquals("25000.00", text(packages, R.id.tv_gold_membership_cost));
        packages.findViewById(R.id.tr_gold_membership).performClick();
        packages.findViewById(R.id.tv_apply_gold_membership).performClick();
        TestSupport.waitFor(packages::isFinishing);
        assertEquals("Your plan has been upgraded to Gold.", ShadowToast.getTextOfLatestToast());

        plan = currentPlan(TestSupport.next(packages, Act_Workmen_Dashboard.class));
        assertEquals("Gold", text(plan, R.id.tv_plan_type));
        plan.findViewById(R.id.tv_plan_switch_to).performClick();
        final Act_Workmen_Membership_Package again = TestSupport.next(plan, Act_Workmen_Membership_Package.class);
        again.findViewById(R.id.tr_standard_membership).performClick();
        again.findViewById(R.id.tv_apply_standard_membership).performClick();
        TestSupport.waitFor(again::isFinishing);

        plan = currentPlan(TestSupport.next(again, Act_Workmen_Dashboard.class));
        assertEquals("Standard", text(plan, R.id.tv_plan_type));
    }

    /** Starts the app from the launcher with the workman's saved login and waits for his dashboard to load. */
    private static Act_Workmen_Dashboard launch(String userId) {
        Class_Global.LIST_ACTIVITY.clear();
        TestSupport.saveLogin(userId, "Workmen");
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return loaded(TestSupport.next(splash, Act_Workmen_Dashboard.class));
    }

    private static Act_Workmen_Dashboard loaded(Act_Workmen_Dashboard dashboard) {
        TestSupport.waitFor(() -> BaseActivity_Workmen.tv_username.getText().toString().startsWith("ID : "));
        return dashboard;
    }

    private static Act_Workmen_Current_Plan currentPlan(Act_Workmen_Dashboard dashboard) {
        loaded(dashboard).findViewById(R.id.tr_current_plan).performClick();
        return TestSupport.next(dashboard, Act_Workmen_Current_Plan.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static JSONObject post(String url, String... namesAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params));
    }

    private static String registerWorkman(String email) throws Exception {
        return post(Class_Global.BASE_URL_WORKMEN + "registration_workmen_step1", "fullname", "Ada Obi", "business_name",
                "Obi Works", "email", email, "password", "secret1", "workman_id", "0").getString("user_id");
    }

    /** Tops up the wallet through the stand-in's Paystack endpoints. */
    private static void fundWallet(String email, String id, String amount) throws Exception {
        String reference = post(Class_Global.BASE_URL_WORKMEN + "paystackPaymentInitialize", "amount", amount, "email", email)
                .getString("reference");
        assertTrue(post(Class_Global.BASE_URL_WORKMEN + "verifyWalletPayment", "user_id", id, "ref_code", reference)
                .getString("status").equals("success"));
    }
}
