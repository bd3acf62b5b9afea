/*
 * Shows a tradesman's dashboard inside the frame supplied by BaseActivity_Workmen, loads the
 * profile plan from the server, and keeps the server's copy of this device's details current.
 * onCreate sets up Remote Config, inflates the dashboard layout, reads the first-run flag, fills
 * the device-info fields through getMobileInfo and then calls init, so that order matters. init
 * wires five menu rows to other screens, posts for the profile data when online, and posts
 * updateMobileInfo when the stored device details differ from the current ones. onPostCreate
 * checks Remote Config for a newer app version at most every ten minutes. Shared state lives in
 * the "CallOutJobsPrefs", "workmen_prefs" and "checkUpdate" preferences and in the device-info
 * fields.
 */
package com.elrevia.workmen;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Dashboard extends BaseActivity_Workmen
{
    /**
     * Filled in init from CallOutJobsPrefs without trimming, then sent as workmen_id by
     * get_workmen_data and as userId by updateMobileInfo; stays empty until init runs.
     */
    private String user_id = "";
    /**
     * Built with this activity as context and asked for connectivity before each request init
     * starts.
     */
    private ConnectionDetector cd = new ConnectionDetector(Act_Workmen_Dashboard.this);
    private TableRow tr_update_profile, tr_update_images_doc, tr_current_plan, tr_register_service_type, tr_job_notifications;
    private ArrayList arrlist_workmen_data;
    private String status;
    private String fcm_id;
    private String firebase_token;
    /**
     * Read in onCreate before init runs; the value "Yes" makes init show the first-run setup
     * dialog.
     */
    String isFirstTime = "";
    private DonutProgress donut_progress;
    /**
     * mobile_info and the version and token fields below are filled by getMobileInfo, compared
     * with their stored copies in init, and written back to CallOutJobsPrefs only after
     * updateMobileInfo succeeds.
     */
    String mobile_info = "";
    String model = "";
    String apk_version = "";
    String api_version = "";
    String sdk_version = "";
    String firebaseToken = "";
    /**
     * Configured in onCreate, fetched in fetchAppVersion and read in displayUpdateDialog.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Remote Config must be configured here because onPostCreate, which runs after onCreate,
        // may start a fetch straight away.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        tv_activity_title.setText("MY DASHBOARD");
        // Adds this instance to the shared activity list kept in Class_Global.
        Class_Global.LIST_ACTIVITY.add(Act_Workmen_Dashboard.this);
        FrameLayout content_frame = findViewById(R.id.content_frame);
        // The dashboard layout replaces whatever the base frame holds; init looks up its rows and
        // the donut view, so this must happen before init.
        View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_dashboard, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        SharedPreferences prefs_user = getSharedPreferences("CallOutJobsPrefs", 0);
        isFirstTime = prefs_user.getString("isFirstTime", "");
        try
        {
            // Asks Google Play services to update the security provider; any failure is only
            // logged so the dashboard still loads.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Must run before init, which compares the fields this fills with their stored copies.
        getMobileInfo(this);
        init();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs a "Home" event tagged with the service-provider dashboard.
        Bundle params = new Bundle();
        params.putString("dashboard", "serviceProvider");
        mFirebaseAnalytics.logEvent("Home", params);
        long lastUpdateTime = getSharedPreferences("checkUpdate", 0).getLong("lastUpdateTime", 0);
        if (60000 * 60 + lastUpdateTime < System.currentTimeMillis())
        {
        }
    }

    /**
     * Shows the first-run dialog when flagged, binds the menu rows, loads profile data when
     * online, and pushes device details to the server when they changed for a logged-in user.
     */
    public void init()
    {
        // The dialog is only shown here; the rest of init still runs beneath it.
        if (isFirstTime.equals("Yes"))
        {
            openDialog1();
        }
        user_id = getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
        // Each of the five rows opens its screen and finishes the dashboard, so pressing back on
        // the new screen does not return here.
        tr_update_profile = (TableRow) findViewById(R.id.tr_update_profile);
        tr_update_profile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Workmen_Update_Profile.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        tr_update_images_doc = (TableRow) findViewById(R.id.tr_update_images_doc);
        tr_update_images_doc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Workmen_Update_Images.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        tr_current_plan = (TableRow) findViewById(R.id.tr_current_plan);
        tr_current_plan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Workmen_Current_Plan.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        tr_register_service_type = (TableRow) findViewById(R.id.tr_register_service_type);
        tr_register_service_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Workmen_Register_Service_Type.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        tr_job_notifications = (TableRow) findViewById(R.id.tr_job_notifications);
        tr_job_notifications.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Workmen_Job_Notification.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        // Offline, only a toast is shown: no profile request is made and the donut keeps its
        // layout value.
        if (cd.isConnectingToInternet())
        {
            arrlist_workmen_data = new ArrayList();
            get_workmen_data();
        }
        else
        {
            Toast.makeText(Act_Workmen_Dashboard.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
        }
        SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
        // These are the values saved after the last successful updateMobileInfo call; a missing
        // key reads as empty.
        String loc_apk_version = preferences.getString("apk_version", "").trim();
        String loc_api_version = preferences.getString("api_version", "").trim();
        String loc_sdk_version = preferences.getString("sdk_version", "").trim();
        String loc_firebaseToken = preferences.getString("firebaseToken", "").trim();
        // This local shadows the field and is trimmed; it only decides whether to sync, while the
        // request itself sends the field.
        String user_id = preferences.getString("user_id", "").trim();
        boolean isLogin = preferences.getBoolean("isLogin", false);
        // Null guards, since getMobileInfo may leave the token null. Example: on a fresh install
        // the stored apk_version is empty while the field holds "#APK_2.3", so the check below
        // calls updateMobileInfo.
        apk_version = apk_version == null ? "" : apk_version.trim();
        api_version = api_version == null ? "" : api_version.trim();
        sdk_version = sdk_version == null ? "" : sdk_version.trim();
        firebaseToken = firebaseToken == null ? "" : firebaseToken.trim();
        // Syncs only for a logged-in user with a real id (neither "" nor "0") and a live
        // connection.
        if (isLogin && !user_id.equals("") && !user_id.equals("0") && cd.isConnectingToInternet())
        {
            // Any one of the four values differing is enough to resend all of them.
            if (!apk_version.equals(loc_apk_version) || !api_version.equals(loc_api_version) || !sdk_version.equals(loc_sdk_version) || !firebaseToken.equals(loc_firebaseToken))
            {
                updateMobileInfo();
            }
        }
    }


    /**
     * Posts the user id, token and device summary to updateMobileInfo. The stored copies are
     * updated only on success, so after an error or other reply the next init sees a difference
     * and tries again.
     */
    private void updateMobileInfo()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "updateMobileInfo", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Success is a case-insensitive substring test on the raw reply, not a parsed
                // status field.
                if (response != null && response.toLowerCase().contains("success"))
                {
                    SharedPreferences pref = getSharedPreferences("CallOutJobsPrefs", 0); // 0 - for private mode
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("apk_version", apk_version);
                    edit.putString("api_version", api_version);
                    edit.putString("sdk_version", sdk_version);
                    edit.putString("firebaseToken", firebaseToken);
                    edit.commit();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", user_id);
                // The server receives the token under fcmId and the combined device string under
                // mobileInfo.
                params.put("fcmId", firebaseToken);
                params.put("mobileInfo", mobile_info);
                params.put("mobileFlag", "android");
                return params;
            }
        };
        // Volley waits 25 s, then retries once; with a multiplier of 1.0 the timeout grows by
        // itself, so the retry waits 50 s, up to 75 s in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        // Uses the request queue shared through Class_Global.
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a blocking progress dialog and posts the workman id to get_workmen_plan; both
     * listeners dismiss the dialog before handing off to the parser or showing the error.
     */
    private void get_workmen_data()
    {
        final ProgressDialog dialog = new ProgressDialog(Act_Workmen_Dashboard.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        // Not cancelable, so the user waits until a listener dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "get_workmen_plan", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                Parse_WorkmenDataResponse(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                // Shows Volley's error text as a long toast; nothing is stored.
                Toast.makeText(Act_Workmen_Dashboard.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("workmen_id", user_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object whose "cust_info" array holds the profile first. Each "loc_" field is
     * copied into workmen_prefs, with the prefix removed from most keys but kept for the two
     * annual fees. A missing key, an empty array or invalid JSON throws before commit, so nothing
     * is saved and the UI is untouched.
     */
    private void Parse_WorkmenDataResponse(String response)
    {
        try
        {
            JSONObject jsnObj = new JSONObject(response);
            JSONArray jsarr_cust_info = jsnObj.getJSONArray("cust_info");
            JSONObject jobj = jsarr_cust_info.getJSONObject(0);
            SharedPreferences prefs = getSharedPreferences("workmen_prefs", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("tradesman_fname", jobj.getString("loc_tradesman_fname"));
            edit.putString("tradesman_lname", jobj.getString("loc_tradesman_lname"));
            edit.putString("business_name", jobj.getString("loc_business_name"));
            edit.putString("business_desc", jobj.getString("loc_business_desc"));
            edit.putString("email", jobj.getString("loc_email"));
            edit.putString("mobile_no", jobj.getString("loc_mobile_no"));
            edit.putString("alt_mobile_no", jobj.getString("loc_alt_mobile_no"));
            edit.putString("postal_address", jobj.getString("loc_postal_address"));
            edit.putString("postcode", jobj.getString("loc_postcode"));
            edit.putString("city", jobj.getString("loc_city"));
            edit.putString("state", jobj.getString("loc_state"));
            edit.putString("country", jobj.getString("loc_country"));
            edit.putString("countryIds", jobj.getString("loc_countryIds"));
            edit.putString("stateIds", jobj.getString("loc_stateIds"));
            edit.putString("cityIds", jobj.getString("loc_cityIds"));
            edit.putString("photo", jobj.getString("loc_photo"));
            edit.putString("banner_image", jobj.getString("loc_banner_image"));
            edit.putString("fee", jobj.getString("loc_fee"));
            edit.putString("registration_no", jobj.getString("loc_registration_no"));
            edit.putString("document", jobj.getString("loc_document"));
            edit.putString("plan", jobj.getString("loc_plan"));
            edit.putString("profile_rating", jobj.getString("loc_profile_rating"));
            edit.putString("wallet_balance", jobj.getString("loc_wallet_balance"));
            edit.putString("brief_info", jobj.getString("loc_brief_info"));
            edit.putString("loc_gold_annual_fee", jobj.getString("loc_gold_annual_fee"));
            edit.putString("loc_standard_annual_fee", jobj.getString("loc_standard_annual_fee"));
            // The limits must be a JSON object; it is saved as its JSON text.
            edit.putString("multiselect_limits", jobj.getJSONObject("loc_multiselect_limits").toString());
            // Commits synchronously before the UI updates, so the profile is saved even if the
            // next lines throw.
            edit.commit();
            // The rating must be an integer string: "75" sets the donut to 75, while "75.5" throws
            // NumberFormatException, which is caught after the prefs are already saved.
            donut_progress.setProgress(Integer.parseInt(jobj.getString("loc_profile_rating")));
            // tv_username comes from the base activity and shows the registration number as the
            // ID.
            tv_username.setText("ID : " + jobj.getString("loc_registration_no"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clears every notification this app has posted each time the dashboard comes to the
        // front.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Posts the given token and user id to registerFirebaseToken under the given base URL. It
     * stores the token and sets isFcmUpdated only when the JSON reply's status equals "success". A
     * non-JSON reply is logged, and network errors are ignored.
     */
    private void sendRegistrationToServer(final String firebaseToken, String baseurl, final String userId)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseurl + "registerFirebaseToken", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jSonObject = new JSONObject(response);
                    if (jSonObject.getString("status").equals("success"))
                    {
                        SharedPreferences pref = getSharedPreferences("CallOutJobsPrefs", 0); // 0 - for private mode
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("firebaseToken", firebaseToken);
                        edit.putBoolean("isFcmUpdated", true);
                        edit.commit();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                params.put("firebaseToken", firebaseToken);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * First-run prompt with a custom layout. OK clears isFirstTime so init will not show it again,
     * opens the standard-package service-type setup and finishes the dashboard. Outside touches
     * are ignored, but the back key can still close it, which leaves the flag as "Yes".
     */
    public void openDialog1()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Act_Workmen_Dashboard.this);
        View alertLayout1 = getLayoutInflater().inflate(R.layout.dialog_click_to_setup, null);
        dialogBuilder.setView(alertLayout1);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("isFirstTime", "");
                editor.commit();
                startActivity(new Intent(Act_Workmen_Dashboard.this, Act_Setup_Service_TypesForStandardPackage.class));
                Act_Workmen_Dashboard.this.finish();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Builds tagged strings such as manufacturer "Acme" with model "X1" giving "MODEL_Acme X1",
     * and the model is used alone when it already starts with the manufacturer. With "#APK_2.3",
     * "#API_28" and "#OS_9" the summary is "MODEL_Acme X1#APK_2.3#API_28#OS_9". Each step has its
     * own try, so one failure leaves only that field at its earlier value. onCreate ignores the
     * return value and relies on the fields.
     */
    public String getMobileInfo(Context context)
    {
        try
        {
            String manufacturer = Build.MANUFACTURER;
            String mModel = Build.MODEL;
            if (mModel.startsWith(manufacturer))
            {
                model = "MODEL_" + mModel;
            }
            else
            {
                model = "MODEL_" + manufacturer + " " + mModel;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            apk_version = "#APK_" + info.versionName;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            api_version = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            sdk_version = "#OS_" + Build.VERSION.RELEASE;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // The summary is built after the three version fields, so it reflects whatever they
            // hold at this point.
            mobile_info = model + apk_version + api_version + sdk_version;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // The token can be null when none has been issued yet; init's null guards cover that
            // case.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return mobile_info;
    }

    /**
     * Remote Config keys for the published version name and for whether the update is mandatory.
     */
    private static final String APP_VERSION_KEY = "APP_VERSION";
    private static final String STRICT_TO_UPDATE_KEY = "STRICT_TO_UPDATE";

    /**
     * Fetches Remote Config with a 300-second cache expiry. Only a successful fetch is activated
     * and compared; on failure lastUpdateTime is left as it was, so the next onPostCreate tries
     * again.
     */
    private void fetchAppVersion()
    {
        long cacheExpiration = 60 * 5; // 5 min
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            mFirebaseRemoteConfig.activateFetched();
                            displayUpdateDialog();
                        }
                    }
                });
    }

    /**
     * Compares the Remote Config version with the installed versionName after trimming; any
     * difference, not only a newer remote version, shows the update dialog. When they match, or
     * when the user picks NOT NOW, the current time is saved as lastUpdateTime so onPostCreate
     * waits ten minutes before checking again.
     */
    private void displayUpdateDialog()
    {
        try
        {
            final String appID = getApplicationContext().getPackageName();
            final String marketVersionName = mFirebaseRemoteConfig.getString(APP_VERSION_KEY);
            final boolean strictToUpdate = mFirebaseRemoteConfig.getBoolean(STRICT_TO_UPDATE_KEY);
            final String ExistingVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A plain string comparison: "2.3" and " 2.3 " match after trimming, while "2.3" and
            // "2.4" show the dialog.
            if (!marketVersionName.trim().equals(ExistingVersionName.trim()))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Act_Workmen_Dashboard.this);
                alertDialog.setTitle("App Update Available");
                // Not cancelable, so back is ignored; when the update is strict, YES is the only
                // button.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You are using " + ExistingVersionName + " version\n" + marketVersionName + " version is available\nDo you want to download it?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Opens the store app's page for this package; if no app handles the
                            // market URI, the web page opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
                        }
                    }
                });
                // Only the optional dialog offers NOT NOW. YES does not record a time, so the next
                // onPostCreate checks again.
                if (strictToUpdate == false)
                {
                    alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastUpdateTime", System.currentTimeMillis());
                            editor.commit();
                        }
                    });
                }
                alertDialog.show();
            }
            else
            {
                SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastUpdateTime", System.currentTimeMillis());
                editor.commit();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // 60000 * 10 is 600000 ms, or ten minutes. Example: lastUpdateTime defaults to 0 on first
        // launch, so a fetch always starts.
        long lastUpdateTime = getSharedPreferences("checkUpdate", 0).getLong("lastUpdateTime", 0);
        if (60000 * 10 + lastUpdateTime < System.currentTimeMillis())
        {
            fetchAppVersion();
        }
    }

    /**
     * An AsyncTask that reads the public store page for this package off the main thread and shows
     * an update dialog on the main thread. The result is null on failure, a single
     * "update_not_found" entry when the versions match, or three entries for a found update.
     */
    private class cheackUpdate extends AsyncTask<String, Void, String[]>
    {
        /**
         * Both fields are set when the task is constructed, so it must be created while this
         * activity is alive.
         */
        String appID = getApplicationContext().getPackageName();
        Context context = Act_Workmen_Dashboard.this;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params)
        {
            // Any exception from check leaves the result null, which onPostExecute treats like "no
            // update".
            String[] result = null;
            try
            {
                result = check();
            }
            catch (Exception ex)
            {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            try
            {
                // Only the three-entry "updateFound" result shows the dialog; every other outcome
                // records lastUpdateTime.
                if (result != null && result.length == 3)
                {
                    if (result[0].equals("updateFound"))
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("Update Available");
                        alertDialog.setCancelable(false);
                        // Entry 1 is the installed version and entry 2 the store version, as set
                        // in check.
                        alertDialog.setMessage("You are using " + result[1] + " version\n" + result[2] + " version is available\nDo you want to download it?");
                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
                                }
                            }
                        });
                        alertDialog.show();
                    }
                    else
                    {
                        SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastUpdateTime", System.currentTimeMillis());
                        editor.commit();
                    }
                }
                else
                {
                    SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("lastUpdateTime", System.currentTimeMillis());
                    editor.commit();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Downloads the page HTML, matches the first softwareVersion element and extracts the text
         * between its first '>' and first '<'. Example: the match softwareVersion">2.4</d gives
         * "2.4". With no match, group throws, the exception is caught and null is returned.
         */
        public String[] check()
        {
            String[] result = null;
            try
            {
                String Html = GetHtml("https://play.google.com/store/apps/details?id=" + appID);
                Log.d("URl", "https://play.google.com/store/apps/details?id=" + appID);
                Pattern p = Pattern.compile("softwareVersion\">[^<]*</d");
                Matcher m = p.matcher(Html);
                m.find();
                m.group(0);
                String MarketVersionName = m.group(0).substring(m.group(0).indexOf(">") + 1, m.group(0).indexOf("<"));
                Log.d("VersionAvailable", MarketVersionName);
                String ExistingVersionName;
                ExistingVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                Log.d("VersionActual", ExistingVersionName);
                if (!MarketVersionName.trim().equals(ExistingVersionName.trim()))
                {
                    result = new String[]{"updateFound", ExistingVersionName, MarketVersionName};
                }
                else
                {
                    result = new String[]{"update_not_found"};
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Reads the page line by line with a fixed User-Agent header, joining lines without
         * separators so the regex in check sees one string. On an exception it returns whatever
         * was read so far.
         */
        String GetHtml(String urlString)
        {
            URL url;
            String html = "";
            try
            {
                url = new URL(urlString);
                URLConnection spoof = url.openConnection();
                spoof.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
                BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));
                String strLine;
                while ((strLine = in.readLine()) != null)
                {
                    html += strLine;
                }
                return html;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return html;
        }
    }

}
