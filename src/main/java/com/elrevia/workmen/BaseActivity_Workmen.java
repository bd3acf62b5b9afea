/*
 * Base screen for the workman side of the app: it inflates a shared layout with a header title, a
 * username label, a menu icon, a back button and a navigation drawer opening from the end edge.
 * Drawer items start their target screen in a cleared task and reset the shared
 * Class_Global.LIST_ACTIVITY list to a single dashboard instance. Header and system back both go
 * through mBackPressed, which uses that list to relaunch the previous entry's class, to offer to
 * exit, or to fall back to default handling. Logout empties several preference files and returns
 * to the login screen.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.common.Act_Login_Workmen_HomeOwner;

public class BaseActivity_Workmen extends AppCompatActivity {


    /**
     * These are static, so each onCreate overwrites them with the views of the most recently
     * created screen. Code that sets them from elsewhere changes whichever screen was created
     * last.
     */
    public static TextView tv_activity_title, tv_username;
    private ImageView img_header_menu;
    private LinearLayout ll_back;
    private RelativeLayout rl_call_us;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below. If one is missing, findViewById
        // returns null and the setOnClickListener calls throw.
        setContentView(R.layout.xml_workmen_base_activity);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_username = (TextView) findViewById(R.id.tv_username);
        img_header_menu = (ImageView) findViewById(R.id.img_header_menu);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        rl_call_us = (RelativeLayout) findViewById(R.id.rl_call_us);

        getSharedPreferences("workmen_prefs", 0);

        // drawerLayout is assigned further down in onCreate. That works because this listener only
        // runs on a click, after onCreate has returned.
        img_header_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.closeDrawer(Gravity.END);
                else
                    drawerLayout.openDrawer(Gravity.END);
            }
        });

        // The header back button uses the same list-based logic as the hardware back key.
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBackPressed();
            }
        });


        //handle Navigation menu -----------------------------------------------------

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Registering the toggle as the drawer listener keeps the toggle's indicator in step with
        // drawer slides. Its state is synced later in onPostCreate.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //handle navigation item here........
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {

                // Screen items go through startNewActivity. Content pages go through
                // startCMSPageActivity with a title extra and a content extra. Logout is handled
                // here inline.
                switch (menuItem.getItemId()) {
                    case R.id.nav_dashboard:
                        startNewActivity(Act_Workmen_Dashboard.class);
                        break;
                    case R.id.nav_inbox:
                        startNewActivity(Act_Workmen_Inbox.class);
                        break;
                    case R.id.nav_notifications:
                        startNewActivity(Act_Workmen_Job_Notification.class);
                        break;
                    case R.id.nav_job_history:
                        startNewActivity(Act_Workmen_Job_History.class);
                        break;
                    case R.id.nav_review_rating:
                        startNewActivity(Act_Workmen_Review_Ratings.class);
                        break;
                    case R.id.nav_withdraw_request:
                        startNewActivity(Act_Workmen_Withdraw_Request.class);
                        break;
                    case R.id.nav_wallet:
                        startNewActivity(Act_Workmen_Wallet.class);
                        break;
                    case R.id.nav_transaction_ledger:
                        startNewActivity(Act_Workmen_Transaction_Legder.class);
                        break;
                    case R.id.nav_about:

                        // Both extras hold the same text here. For the service provider FAQ case
                        // the content extra is a different value from the title.
                        Intent aboutUsIntent = new Intent(BaseActivity_Workmen.this, Act_Workmen_CMS_Webview.class);
                        aboutUsIntent.putExtra("activityTitle", "About Us");
                        aboutUsIntent.putExtra("activityContent", "About Us");
                        startCMSPageActivity(aboutUsIntent);

                        break;

                    case R.id.nav_how_it_works_homeowner:
                        Intent howItWorksHomeownerIntent = new Intent(BaseActivity_Workmen.this, Act_Workmen_CMS_Webview.class);
                        howItWorksHomeownerIntent.putExtra("activityTitle", "How It Works - Homeowners");
                        howItWorksHomeownerIntent.putExtra("activityContent", "How It Works - Homeowners");
                        startCMSPageActivity(howItWorksHomeownerIntent);
                        break;

                    case R.id.nav_how_it_works_service_provider:
                        Intent howItWorksWorkmanIntent = new Intent(BaseActivity_Workmen.this, Act_Workmen_CMS_Webview.class);
                        howItWorksWorkmanIntent.putExtra("activityTitle", "How It Works - Workman");
                        howItWorksWorkmanIntent.putExtra("activityContent", "How It Works - Workman");
                        startCMSPageActivity(howItWorksWorkmanIntent);
                        break;

                    case R.id.nav_faq_homeowner:
                        Intent homeownerFaqIntent = new Intent(BaseActivity_Workmen.this, Act_Workmen_CMS_Webview.class);
                        homeownerFaqIntent.putExtra("activityTitle", "Homeowner FAQs");
                        homeownerFaqIntent.putExtra("activityContent", "Homeowner FAQs");
                        startCMSPageActivity(homeownerFaqIntent);
                        break;
                    case R.id.nav_faq_service_provider:
                        Intent serviceProviderFaqIntent = new Intent(BaseActivity_Workmen.this, Act_Workmen_CMS_Webview.class);
                        serviceProviderFaqIntent.putExtra("activityTitle", "Service Provider FAQs");
                        serviceProviderFaqIntent.putExtra("activityContent", "service-provider-faqs");
                        startCMSPageActivity(serviceProviderFaqIntent);
                        break;
                    case R.id.nav_contact_us:
                        startNewActivity(Act_Workmen_ContactUs.class);
                        break;

                    case R.id.nav_change_pass:
                        startNewActivity(Act_Workmen_Change_Password.class);
                        break;

                    case R.id.nav_logout:
                        // The drawer is closed before the confirmation dialog appears. Choosing No
                        // leaves the user on the current screen.
                        drawerLayout.closeDrawers();
                        new AlertDialog.Builder(BaseActivity_Workmen.this)
                                .setMessage("Are you sure you want to logout ?")
                                .setCancelable(false)
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {


                                                try {


                                                    // Class.newInstance builds a plain object of this
                                                    // activity class that the system has not started. It
                                                    // only serves as the single entry of LIST_ACTIVITY,
                                                    // whose class mBackPressed reads.
                                                    Class myClass = Class.forName("com.elrevia.home_owner.Act_Post_Your_Job_Step1");
                                                    Activity actJobPostStep1 = (Activity) myClass.newInstance();
                                                    Class_Global.LIST_ACTIVITY.clear();
                                                    Class_Global.LIST_ACTIVITY.add(actJobPostStep1);


                                                    // commit writes synchronously, so all five files are
                                                    // empty before the login screen starts. Mode 0 is
                                                    // the value of Context.MODE_PRIVATE, so both styles
                                                    // open the same kind of private file.
                                                    SharedPreferences preferences = getSharedPreferences("job_post", 0);
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.clear();
                                                    editor.commit();

                                                    SharedPreferences preferences_workmen = getSharedPreferences("workmen_prefs", 0);
                                                    SharedPreferences.Editor editor_workmen = preferences_workmen.edit();
                                                    editor_workmen.clear();
                                                    editor_workmen.commit();


                                                    SharedPreferences preferences_home_owner = getSharedPreferences("homeowner_prefs", 0);
                                                    SharedPreferences.Editor editor_home_owner = preferences_home_owner.edit();
                                                    editor_home_owner.clear();
                                                    editor_home_owner.commit();

                                                    SharedPreferences preferences1 = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor  editor1  =  preferences1.edit();
                                                    editor1.clear();
                                                    editor1.commit();

                                                    SharedPreferences preferencesCheckUpdate = getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor  editorCheckUpdate  =  preferencesCheckUpdate.edit();
                                                    editorCheckUpdate.clear();
                                                    editorCheckUpdate.commit();

                                                    Intent i = new Intent(BaseActivity_Workmen.this, Act_Login_Workmen_HomeOwner.class);
                                                    // CLEAR_TASK with NEW_TASK removes every existing
                                                    // activity in the task, which makes the login screen
                                                    // the new root.
                                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                    finish();

                                                } catch (Exception e) {
                                                    // The reflection runs first. If forName or
                                                    // newInstance throws, nothing has been cleared yet
                                                    // and no navigation happens; the error is only
                                                    // printed.
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton("No", null)
                                .show();

                        break;

                    case R.id.nav_document_master:
                        startNewActivity(Act_Workmen_Document_Master.class);
                        break;

                }
                // Returning false tells NavigationView not to show the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * Each call closes the drawer, starts the given screen as the only activity in a fresh task,
     * and finishes this one. It passes an empty isFirstTime extra. It also resets LIST_ACTIVITY to
     * one dashboard entry, so a later mBackPressed sees size 1 and shows the exit prompt.
     */
    public void startNewActivity(Class activty) {

        try {
            Intent intent = new Intent(getApplicationContext(), activty);
            intent.putExtra("isFirstTime", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            drawerLayout.closeDrawers();

            // This reflection runs before startActivity. If it fails, the catch skips navigation
            // entirely, leaving the drawer closed and the user on the current screen.
            Class myClass = Class.forName("com.elrevia.workmen.Act_Workmen_Dashboard");
            Activity dashboardActivity = (Activity) myClass.newInstance();
            Class_Global.LIST_ACTIVITY.clear();
            Class_Global.LIST_ACTIVITY.add(dashboardActivity);

            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Works like startNewActivity but takes a prepared intent and adds no isFirstTime extra.
     * setFlags replaces any flags the caller already put on the intent.
     */
    public void startCMSPageActivity(Intent intent) {

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            drawerLayout.closeDrawers();

            Class myClass = Class.forName("com.elrevia.workmen.Act_Workmen_Dashboard");
            Activity dashboardActivity = (Activity) myClass.newInstance();
            Class_Global.LIST_ACTIVITY.clear();
            Class_Global.LIST_ACTIVITY.add(dashboardActivity);

            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onCreate and state restore, so the toggle indicator reflects
        // whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // The system back key is routed through the same list logic as the header back button.
        mBackPressed();
    }

    /**
     * Example with the list holding [A, B, C], size 3: current is index 2 (C) and previous is
     * index 1 (B). Both are removed, leaving [A]. A new instance of B's class is started and
     * finish is called on the C entry. That entry is the object stored in the list, not
     * necessarily this activity.
     */
    public void mBackPressed() {

        if (Class_Global.LIST_ACTIVITY.size() >= 2) {
            int indexOfCurrentActivity = Class_Global.LIST_ACTIVITY.size() - 1;
            int indexOfPreviousActivity = Class_Global.LIST_ACTIVITY.size() - 2;

            Activity currentActivity = Class_Global.LIST_ACTIVITY
                    .get(indexOfCurrentActivity);
            Activity previousActivity = Class_Global.LIST_ACTIVITY
                    .get(indexOfPreviousActivity);

            // The higher index is removed first. Removing index 1 first would shift C down to
            // index 1, and removing index 2 would then throw IndexOutOfBoundsException on a
            // two-entry list.
            Class_Global.LIST_ACTIVITY.remove(indexOfCurrentActivity);
            Class_Global.LIST_ACTIVITY.remove(indexOfPreviousActivity);

            // The intent is built from the stored current entry as its context, and only the
            // previous entry's class is used. The new screen is a fresh instance, not the stored
            // object.
            Intent previousActivityIntent = new Intent(currentActivity,
                    previousActivity.getClass());

            startActivity(previousActivityIntent);
            currentActivity.finish();

        } else if (Class_Global.LIST_ACTIVITY.size() == 1) {

            // A single entry means there is nowhere to go back to, so the user is asked to exit.
            // setCancelable(false) stops the dialog from being dismissed by touching outside it or
            // pressing back.
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    finish();
                                    // After finish, the app kills its own process. System.exit
                                    // with status 1 is the last step.
                                    Process.killProcess(Process.myPid());
                                    System.exit(1);
                                }
                            })
                    .setNegativeButton("No", null)
                    .show();

        } else {

            // An empty list falls through to the default back behaviour, which finishes this
            // activity.
            super.onBackPressed();
        }
    }

}
