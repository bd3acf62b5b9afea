/*
 * Shows the homeowner dashboard inside the base activity's content frame, links four rows to other
 * screens and loads the homeowner's profile from the server. onCreate adds the dashboard layout,
 * then calls init, which reads the saved user id and starts the POST request if a connection is
 * available. The request's response is parsed, cached into "homeowner_prefs", and its
 * profile_rating sets the donut progress. Each row click starts its target screen and finishes
 * this one.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_HomeOwner_Dashboard extends BaseActivity_HomeOwner {

    private GridView gv_dashboard;
    private TextView txt_user_name, txt_wallet_balance, user_name;
    private String Client_Login;
    private String homeowner_id;
    /**
     * Built in the constructor so that it already exists when init checks connectivity.
     */
    ConnectionDetector cd;
    TableRow tr_update_prfile, tr_update_images_doc, tr_post_new_job,tr_job_notifications;
    private FirebaseAnalytics mFirebaseAnalytics;
    int right_menu_click = 1;
    DonutProgress donut_progress_homeowner;
    public  Act_HomeOwner_Dashboard() {
        cd = new ConnectionDetector(this);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_activity_title.setText("MY DASHBOARD");
        Class_Global.LIST_ACTIVITY.add(this);
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        View child_activity = inflater.inflate(R.layout.xml_home_owner_dashboard, null);
        // Clears whatever the base layout left in the frame, so that only the dashboard layout is
        // shown.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        // Must run after addView, because the rows and the donut it looks up by id live in the
        // inflated dashboard layout.
        init();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String id = "homeowner";
        Bundle bundle = new Bundle();
        bundle.putString("dashboard", id);
        // Logs an analytics "Home" event with dashboard=homeowner each time this screen is
        // created.
        mFirebaseAnalytics.logEvent("Home", bundle);
    }

    public void init() {
        SharedPreferences sp_Reader = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);

        // Falls back to an empty string when no id was saved, and the request is then still sent
        // with an empty homeowner_id.
        homeowner_id= sp_Reader.getString("user_id", "");

        tr_update_prfile = (TableRow) findViewById(R.id.tr_update_prfile);
        tr_update_images_doc = (TableRow) findViewById(R.id.tr_update_images_doc);
        tr_post_new_job = (TableRow) findViewById(R.id.tr_post_new_job);

        donut_progress_homeowner = (DonutProgress) findViewById(R.id.donut_progress_homeowner);


        tr_update_prfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_HomeOwner_Dashboard.this,Act_HomeOwner_Update_Profile.class);
                startActivity(intent);
                // Finishing here removes the dashboard from the back stack, so pressing back on
                // the opened screen does not return to it.
                finish();
            }
        });

        tr_update_images_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_HomeOwner_Dashboard.this,Act_HomeOwner_Update_Documents.class);
                startActivity(intent);
                finish();
            }
        });

        tr_post_new_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_HomeOwner_Dashboard.this,Act_Post_Your_Job_Step1.class);
                startActivity(intent);
                finish();
            }
        });

        tr_job_notifications = (TableRow) findViewById(R.id.tr_job_notifications);

        tr_job_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Act_HomeOwner_Dashboard.this, Act_HomeOwner_Job_Notification.class);
                startActivity(intent);
                finish();
            }
        });

        // Without a connection only a toast appears: the donut keeps its layout value and
        // "homeowner_prefs" is not refreshed.
        if (cd.isConnectingToInternet()) {
            get_homeOwner_data();
        } else {
            Toast.makeText(Act_HomeOwner_Dashboard.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
        }


    }

    private void get_homeOwner_data() {

        //getting the progress dialog
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners below dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_HOMEOWNER + "get_homeowner_data",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // fails and shows its own toast.
                        dialog.dismiss();
                        Parse_HomeOwnerDataResponse(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        // Shows the raw Volley error text, for example a timeout once the retry
                        // policy below gives up.
                        Toast.makeText(Act_HomeOwner_Dashboard.this, volleyError.toString(), Toast.LENGTH_LONG).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("homeowner_id", homeowner_id);
                return params;
            }
        };
        // Raises the initial timeout to 25000 ms and keeps Volley's default retry count and
        // backoff multiplier. A retry may send the same POST again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the shared queue from Class_Global rather than creating a new queue for each
        // request.
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Only the first element of "homeowner_info" is read. A missing key, an empty array or a
     * malformed body throws, is caught below, prints the trace and shows an error toast.
     */
    private void Parse_HomeOwnerDataResponse(String response) {
        try {
            JSONObject jsonObject_parent = new JSONObject(response);
            JSONArray jsonArray_homeowner_info = jsonObject_parent.getJSONArray("homeowner_info");
            JSONObject jsonObject_homeowner;
            jsonObject_homeowner = jsonArray_homeowner_info.getJSONObject(0);
            SharedPreferences sharedPrefs = getSharedPreferences("homeowner_prefs",
                    MODE_PRIVATE);
            SharedPreferences.Editor edit_prefs = sharedPrefs.edit();
            edit_prefs.putString("client_fname",jsonObject_homeowner.getString("client_fname"));
            edit_prefs.putString("email",jsonObject_homeowner.getString("email"));
            edit_prefs.putString("postal_address",jsonObject_homeowner.getString("postal_address"));
            edit_prefs.putString("mobile_no",jsonObject_homeowner.getString("mobile_no"));
            edit_prefs.putString("alt_mobile_no",jsonObject_homeowner.getString("alt_mobile_no"));
            // The rating is stored as the raw string and is parsed as an integer again for the
            // donut.
            edit_prefs.putString("profile_rating",jsonObject_homeowner.getString("profile_rating"));

            //documents info
            edit_prefs.putString("photo",jsonObject_homeowner.getString("photo"));
            edit_prefs.putString("document",jsonObject_homeowner.getString("document"));

            //Apply the changes
            edit_prefs.commit();
            donut_progress_homeowner.setProgress(Integer.parseInt(jsonObject_homeowner.getString("profile_rating")));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Act_HomeOwner_Dashboard.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }


}
