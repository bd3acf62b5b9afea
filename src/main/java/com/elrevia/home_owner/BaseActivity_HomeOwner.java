/*
 * Provides the shared frame for homeowner screens: a header, a right-side navigation drawer and a
 * content frame that subclasses fill after calling super.onCreate. onCreate picks the drawer menu
 * from the stored login state and wires the header buttons and menu items. startNewActivity and
 * startCMSPageActivity lead out to another screen, clearing the task and resetting the static
 * Class_Global.LIST_ACTIVITY history. mBackPressed uses that list, which screens such as the
 * job-posting steps append to, as its back stack. Logout wipes the stored preference files and
 * restarts at the login screen.
 */
package com.elrevia.home_owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import com.elrevia.common.Act_Registration_Workmen_HomeOwner;

public class BaseActivity_HomeOwner extends AppCompatActivity {

    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    AppBarLayout appbar;
    private Toolbar toolbar;
    LinearLayout ll_footer_homeowner;
    private ImageView img_header_menu;
    private LinearLayout ll_back, ll_post_now;
    private RelativeLayout rl_call_us;
    /**
     * These are static, so each new screen's onCreate repoints them at its own views. Subclasses
     * set the title through them and must do so after super.onCreate, or they would write into the
     * previous screen's header.
     */
    public static TextView tv_activity_title, tv_username;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home_owner_base_activity);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", 0);
        String user_id = prefs.getString("user_id", "").trim();
        String user_type = prefs.getString("user_type", "").trim();
        boolean isLogin = prefs.getBoolean("isLogin", false);

        // The full menu needs all of these: isLogin true, a user id that is neither empty nor "0",
        // and user_type exactly "Homeowner" after trimming. For example, a signed-in "Workman"
        // with id "42" still gets the signed-out menu.
        if (!isLogin || user_id.equals("") || user_id.equals("0") || !user_type.equals("Homeowner")) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.xml_homeowner_menu_without_login);
        } else {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.xml_homeowner_menu);
        }
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        ll_footer_homeowner = (LinearLayout) findViewById(R.id.footer_homeowner);
        // The footer starts hidden for every screen built on this class.
        ll_footer_homeowner.setVisibility(View.GONE);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_username = (TextView) findViewById(R.id.tv_username);

        img_header_menu = (ImageView) findViewById(R.id.img_header_menu);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_post_now = (LinearLayout) findViewById(R.id.ll_post_now);
        rl_call_us = (RelativeLayout) findViewById(R.id.rl_call_us);

        ll_post_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Act_Post_Your_Job_Step1.class);
                // NEW_TASK with CLEAR_TASK ends every screen in the task, and the history list is
                // emptied to match, so the job post restarts from a clean stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Class_Global.LIST_ACTIVITY.clear();
                startActivity(intent);
                finish();
            }
        });

        img_header_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gravity.END opens the drawer from the trailing edge, which must match the
                // drawer's layout gravity for open and close to find it.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBackPressed();
            }
        });

        // This is assigned after the header listeners above are built; they read the field only on
        // click, by which time it is set.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle listens to drawer slides so its indicator follows the drawer; onPostCreate
        // syncs its initial state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_home: {
                        drawerLayout.closeDrawers();
                        // This is the same restart as the Post Now button, with the drawer closed
                        // first.
                        Intent intent = new Intent(getApplicationContext(), Act_Post_Your_Job_Step1.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Class_Global.LIST_ACTIVITY.clear();
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case R.id.nav_dashboard:
                        // Each plain menu screen goes through startNewActivity, which closes the
                        // drawer and resets the history before leaving.
                        startNewActivity(Act_HomeOwner_Dashboard.class);
                        break;
                    case R.id.nav_inbox:
                        startNewActivity(Act_HomeOwner_Inbox.class);
                        break;
                    case R.id.nav_notifications:
                        startNewActivity(Act_HomeOwner_Job_Notification.class);
                        break;
                    case R.id.nav_job_history:
                        startNewActivity(Act_HomeOwner_Job_History.class);
                        break;
                    case R.id.nav_review_rating:
                        startNewActivity(Act_HomeOwner_Review_Ratings.class);
                        break;
                    case R.id.nav_withdraw_request:
                        startNewActivity(Act_HomeOwner_WithDraw.class);
                        break;
                    case R.id.nav_wallet:
                        startNewActivity(Act_HomeOwner_Wallet.class);
                        break;
                    case R.id.nav_transaction_ledger:
                        startNewActivity(Act_HomeOwnerTransaction_Ledger.class);
                        break;

                    case R.id.nav_about: {
                        Intent aboutIntent = new Intent(BaseActivity_HomeOwner.this, Act_Homeowner_CMS_Webview.class);
                        // The CMS web view gets a title and a content key. For the About and How
                        // It Works pages both are the same text, while the FAQ pages use a
                        // hyphenated key instead.
                        aboutIntent.putExtra("activityTitle", "About Us");
                        aboutIntent.putExtra("activityContent", "About Us");
                        startCMSPageActivity(aboutIntent);
                    }
                    break;

                    case R.id.nav_how_it_works_homeowner: {
                        Intent howItWorksHomeownerIntent = new Intent(BaseActivity_HomeOwner.this, Act_Homeowner_CMS_Webview.class);
                        howItWorksHomeownerIntent.putExtra("activityTitle", "How It Works - Homeowners");
                        howItWorksHomeownerIntent.putExtra("activityContent", "How It Works - Homeowners");
                        startCMSPageActivity(howItWorksHomeownerIntent);
                        break;
                    }

                    case R.id.nav_how_it_works_service_provider: {
                        Intent howItWorksWorkmanIntent = new Intent(BaseActivity_HomeOwner.this, Act_Homeowner_CMS_Webview.class);
                        howItWorksWorkmanIntent.putExtra("activityTitle", "How It Works - Workman");
                        howItWorksWorkmanIntent.putExtra("activityContent", "How It Works - Workman");
                        startCMSPageActivity(howItWorksWorkmanIntent);
                        break;
                    }

                    case R.id.nav_faq_homeowner: {
                        Intent faqHomeownerIntent = new Intent(BaseActivity_HomeOwner.this, Act_Homeowner_CMS_Webview.class);
                        faqHomeownerIntent.putExtra("activityTitle", "Homeowner FAQs");
                        faqHomeownerIntent.putExtra("activityContent", "homeowner-faqs");
                        startCMSPageActivity(faqHomeownerIntent);
                        break;
                    }

                    case R.id.nav_faq_service_provider: {
                        Intent faqServiceProviderIntent = new Intent(BaseActivity_HomeOwner.this, Act_Homeowner_CMS_Webview.class);
                        faqServiceProviderIntent.putExtra("activityTitle", "Service Provider FAQs");
                        faqServiceProviderIntent.putExtra("activityContent", "service-provider-faqs");
                        startCMSPageActivity(faqServiceProviderIntent);
                        break;
                    }

                    case R.id.nav_contact_us:
                        startNewActivity(Act_HomeOwner_ContactUs.class);
                        break;
                    case R.id.nav_change_pass:
                        startNewActivity(Act_HomeOwner_Change_Password.class);
                        break;
                    case R.id.nav_logout: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity_HomeOwner.this);
                        builder.setMessage("Are you sure you want to logout ?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // A Step1 object is built by reflection, not started,
                                            // so none of its lifecycle runs. It sits at the bottom
                                            // of the history only so mBackPressed can read its
                                            // class and relaunch the job-post start screen.
                                            Class<?> classJobPostStep1 = Class.forName("com.elrevia.home_owner.Act_Post_Your_Job_Step1");
                                            Activity actJobPostStep1 = (Activity) classJobPostStep1.newInstance();

                                            Class_Global.LIST_ACTIVITY.clear();
                                            Class_Global.LIST_ACTIVITY.add(actJobPostStep1);

                                            // Wipe every stored preference set before returning to login
                                            SharedPreferences preferences_home_owner = getSharedPreferences("job_post", 0);
                                            SharedPreferences.Editor editor_job = preferences_home_owner.edit();
                                            editor_job.clear();
                                            // commit writes synchronously, so each cleared file is
                                            // empty on disk before the login screen starts.
                                            editor_job.commit();

                                            SharedPreferences preferences_workmen = getSharedPreferences("workmen_prefs", 0);
                                            SharedPreferences.Editor editor_workmen = preferences_workmen.edit();
                                            editor_workmen.clear();
                                            editor_workmen.commit();

                                            SharedPreferences preferences_homeowner = getSharedPreferences("homeowner_prefs", 0);
                                            SharedPreferences.Editor editor_homeowner = preferences_homeowner.edit();
                                            editor_homeowner.clear();
                                            editor_homeowner.commit();

                                            SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.clear();
                                            // Clearing CallOutJobsPrefs removes isLogin, user_id
                                            // and user_type, so the next base screen falls to the
                                            // defaults and builds the signed-out menu.
                                            editor.commit();

                                            SharedPreferences preferencesCheckUpdate = getSharedPreferences("checkUpdate", 0);
                                            SharedPreferences.Editor editorCheckUpdate = preferencesCheckUpdate.edit();
                                            editorCheckUpdate.clear();
                                            editorCheckUpdate.commit();

                                            Intent i = new Intent(BaseActivity_HomeOwner.this, Act_Login_Workmen_HomeOwner.class);
                                            // Clearing the task removes every signed-in screen, so
                                            // back from login cannot return to them.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            startActivity(i);
                                            finish();
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton("No", null).show();
                    }
                    break;

                    case R.id.nav_login:
                        startNewActivity(Act_Login_Workmen_HomeOwner.class);
                        break;

                    case R.id.nav_registration:
                        startNewActivity(Act_Registration_Workmen_HomeOwner.class);
                        break;

                }
                // Returning false leaves the tapped item unmarked in the drawer; each handled item
                // has already navigated or shown a dialog.
                return false;
            }
        });
    }

    /**
     * Leaves for the given screen in a fresh task: closes the drawer, reseeds the history with a
     * reflective Step1 placeholder, starts the target and finishes this screen. Drawer items and
     * subclasses such as the thank-you screen use it. Once the target appends itself, the list
     * holds two entries, so its back press relaunches the job-post start screen.
     */
    public void startNewActivity(Class activty) {
        try {
            Intent intent = new Intent(getApplicationContext(), activty);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            drawerLayout.closeDrawers();

            // Reset the back stack so it holds only the job-post start screen
            Class<?> myClass = Class.forName("com.elrevia.home_owner.Act_Post_Your_Job_Step1");
            Activity actJobPostStep1 = (Activity) myClass.newInstance();
            Class_Global.LIST_ACTIVITY.clear();
            Class_Global.LIST_ACTIVITY.add(actJobPostStep1);

            startActivity(intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as startNewActivity but takes a ready-made intent, so the CMS extras
     * put on it survive. setFlags replaces any flags the caller set.
     */
    public void startCMSPageActivity(Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            drawerLayout.closeDrawers();

            Class<?> myClass = Class.forName("com.elrevia.home_owner.Act_Post_Your_Job_Step1");
            Activity actJobPostStep1 = (Activity) myClass.newInstance();
            Class_Global.LIST_ACTIVITY.clear();
            Class_Global.LIST_ACTIVITY.add(actJobPostStep1);

            startActivity(intent);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate and any state restore, so the drawer indicator matches whether
        // the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // The system back key and the header back button share mBackPressed, so both use the
        // LIST_ACTIVITY history.
        mBackPressed();
    }

    public void mBackPressed() {
        // With two or more entries, the top two are removed and the lower one's class is started
        // fresh, which then appends itself again. For example, [Step1, Step3, ThankYou] becomes
        // [Step1], then ThankYou's back starts a new Step3 that makes it [Step1, Step3].
        if (Class_Global.LIST_ACTIVITY.size() >= 2) {
            int indexOfCurrentActivity = Class_Global.LIST_ACTIVITY.size() - 1;
            int indexOfPreviousActivity = Class_Global.LIST_ACTIVITY.size() - 2;

            final Activity currentActivity = Class_Global.LIST_ACTIVITY.get(indexOfCurrentActivity);
            final Activity previousActivity = Class_Global.LIST_ACTIVITY.get(indexOfPreviousActivity);

            // The current entry, at the higher index, is removed first so the previous entry's
            // index stays valid.
            Class_Global.LIST_ACTIVITY.remove(indexOfCurrentActivity);
            Class_Global.LIST_ACTIVITY.remove(indexOfPreviousActivity);

            Intent intent = new Intent(currentActivity, previousActivity.getClass());
            startActivity(intent);
            // The previous entry supplies only its class, so a reflective placeholder works as
            // well as a live screen.
            currentActivity.finish();

        } else if (Class_Global.LIST_ACTIVITY.size() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BaseActivity_HomeOwner.this.finish();
                            // Yes ends this screen and then kills the app's process, so no other
                            // screen of the app stays running.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    })
                    .setNegativeButton("No", null).show();

        } else {
            // An empty history falls back to the system back behaviour.
            super.onBackPressed();
        }
    }
}
