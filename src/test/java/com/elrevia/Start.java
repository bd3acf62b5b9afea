/*
 * Launches the app under Robolectric from the splash activity against the local backend that
 * TestSupport starts. When the login property is given, it first registers a new user of that kind
 * and saves the login. It then follows the intent the splash started, sets up that activity with
 * it, and idles the main looper so server replies arrive. Finally it prints the visible texts and
 * list choices of the window. register posts a first-step registration form and returns the id the
 * backend assigns, and describe walks the view tree depth first.
 */
package com.elrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrevia.common.Act_Splash;
import com.elrevia.utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the stand-in backend and the app in Robolectric from the launcher activity, lets
 * the splash delay pass and prints the screen that opens. Run with mvn -q test -Dtest=Start, adding
 * -Dlogin=Homeowner or -Dlogin=Workmen to start with the saved login of a new user of that kind.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        // An empty default means no login is saved, so the splash starts from whatever the fresh
        // sandbox holds.
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            // The login must be saved before the splash is built, so the splash can choose its
            // next screen from it.
            TestSupport.saveLogin(register(login), login);
        }
        Activity splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // This moves the main looper on by three seconds of looper time so the splash's delayed
        // start runs; with less, getNextStartedActivity can return null and the next statement
        // fails on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        android.content.Intent intent = shadowOf(splash).getNextStartedActivity();
        // The started class is loaded by name and built with the same intent, so its extras reach
        // it; asSubclass throws if the name is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // This idles the main looper for three seconds of real time, for replies that no
        // particular view signals.
        TestSupport.settle(3000);
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        // Starting at the decor view covers the whole window, not just the content layout.
        describe(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /** Registers a new user of the given kind with the stand-in, as the registration screens do. */
    private static String register(String userType) throws Exception {
        // Any value other than exactly "Workmen" registers a homeowner.
        boolean workman = userType.equals("Workmen");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fullname", "Start " + userType));
        params.add(new BasicNameValuePair("business_name", "Start Works"));
        // nanoTime makes the address differ on each run, so registration is not refused for an
        // address already in use.
        params.add(new BasicNameValuePair("email", "start" + System.nanoTime() + "@example.com"));
        params.add(new BasicNameValuePair("password", "secret1"));
        params.add(new BasicNameValuePair("workman_id", "0"));
        String url = workman ? Class_Global.BASE_URL_WORKMEN + "registration_workmen_step1"
                : Class_Global.BASE_URL_HOMEOWNER + "registration_home_owner_step1";
        // getString throws a JSONException when the reply is not JSON or lacks user_id, which ends
        // the run.
        return new JSONObject(new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params)).getString("user_id");
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is tested before ViewGroup because it is one; its adapter items are printed
        // instead of its child views, so a spinner lists every choice, e.g. items A, B, C print as
        // "choices: A, B, C", and a null adapter prints an empty list.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            StringBuilder items = new StringBuilder();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                items.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
            }
            out.append("  choices: ").append(items).append("\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append("\n");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
