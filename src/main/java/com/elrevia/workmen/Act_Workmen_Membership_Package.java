/*
 * Shows the two membership packages with their annual fees taken from saved workmen preferences,
 * and lets the user request a switch between them. init reads the user id, current plan and fees,
 * fills the cost labels, makes the two header rows work as an accordion and wires the two apply
 * buttons. An apply tap checks connectivity and calls change_plan, which posts the request through
 * the shared Volley queue behind a blocking progress dialog. The reply goes to
 * Parse_WorkmenDataResponse, which shows the server message and replaces this screen with the
 * dashboard. The fields filled in init are read later by the click listeners and by the request
 * parameters, so init must run before any of them.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Act_Workmen_Membership_Package extends BaseActivity_Workmen {

    TableRow tr_gold_membership, tr_standard_membership;
    LinearLayout ll_gold_membership, ll_standard_membership;
    TextView tv_apply_gold_membership, tv_apply_standard_membership, tv_gold_membership_cost, tv_standard_membership_cost;

    /**
     * Saved plan code; "1" hides the gold apply button in init.
     */
    String str_plan = "";
    /**
     * Comes from a different preference file than the plan and fees; a missing value becomes the
     * empty string, which is then sent as workmen_id.
     */
    String user_id = "";

    ConnectionDetector cd;
    String gold_annual_fee = "", standard_annual_fee = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("MEMBERSHIP PACKAGE");
        Class_Global.LIST_ACTIVITY.add(this);
        // Inflate your child layout
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        // Inflated with no parent and added only after content_frame is cleared, so this screen's
        // layout is the only child in the base activity's frame.
        View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_membership_package, null);
        content_frame.removeAllViews();
        // Adding Child layout to the parent layout
        content_frame.addView(child_activity);

        init();
    }

    public void init() {
        cd = new ConnectionDetector(Act_Workmen_Membership_Package.this);
        user_id = this.getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
        SharedPreferences sharedPrefs = this.getSharedPreferences("workmen_prefs", 0);
        str_plan = sharedPrefs.getString("plan", "");
        gold_annual_fee = sharedPrefs.getString("loc_gold_annual_fee", "");
        standard_annual_fee = sharedPrefs.getString("loc_standard_annual_fee", "");
        ll_gold_membership = (LinearLayout) findViewById(R.id.ll_gold_membership);
        tr_gold_membership = (TableRow) findViewById(R.id.tr_gold_membership);
        tv_gold_membership_cost = (TextView) findViewById(R.id.tv_gold_membership_cost);
        tv_apply_gold_membership = (TextView) findViewById(R.id.tv_apply_gold_membership);
        ll_standard_membership = (LinearLayout) findViewById(R.id.ll_standard_membership);
        tr_standard_membership = (TableRow) findViewById(R.id.tr_standard_membership);
        tv_standard_membership_cost = (TextView) findViewById(R.id.tv_standard_membership_cost);
        tv_apply_standard_membership = (TextView) findViewById(R.id.tv_apply_standard_membership);

        // Fees are shown exactly as stored, so missing keys leave the cost labels empty.
        tv_gold_membership_cost.setText(gold_annual_fee);
        tv_standard_membership_cost.setText(standard_annual_fee);

        // Only the gold apply button depends on the current plan: "1" hides it, and any other
        // value, including an empty one, shows it.
        if (str_plan.equals("1")) {
            tv_apply_gold_membership.setVisibility(View.GONE);
        } else {
            tv_apply_gold_membership.setVisibility(View.VISIBLE);
        }

        tr_gold_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on an open gold panel closes both panels; otherwise it opens gold and
                // closes standard, so after any tap at most one panel is open.
                if (ll_gold_membership.getVisibility() == View.VISIBLE) {
                    ll_gold_membership.setVisibility(View.GONE);
                    ll_standard_membership.setVisibility(View.GONE);
                } else {
                    ll_gold_membership.setVisibility(View.VISIBLE);
                    ll_standard_membership.setVisibility(View.GONE);
                }

            }
        });

        tr_standard_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same accordion rule as the gold row, with the roles swapped: an open standard
                // panel closes both, otherwise standard opens and gold closes.
                if (ll_standard_membership.getVisibility() == View.VISIBLE) {
                    ll_gold_membership.setVisibility(View.GONE);
                    ll_standard_membership.setVisibility(View.GONE);
                } else {
                    ll_standard_membership.setVisibility(View.VISIBLE);
                    ll_gold_membership.setVisibility(View.GONE);
                }
            }
        });

        tv_apply_gold_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no dialog is shown and no request is queued, only a short
                // toast.
                if (cd.isConnectingToInternet()) {
                    change_plan("1");
                } else {
                    Toast.makeText(Act_Workmen_Membership_Package.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        tv_apply_standard_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    change_plan("0");
                } else {
                    Toast.makeText(Act_Workmen_Membership_Package.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // Function for requesting a change of the workmen's plan
    private void change_plan(final String plan) {

        // The dialog cannot be dismissed by the user, so the screen stays blocked until one of the
        // two Volley callbacks dismisses it, which each does first.
        final ProgressDialog dialog = new ProgressDialog(Act_Workmen_Membership_Package.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "change_tradesman_plan", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Parse_WorkmenDataResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // On a network or HTTP failure the error text is shown and the user stays on this
                // screen to try again.
                Toast.makeText(Act_Workmen_Membership_Package.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so user_id and plan are
                // read at send time and sent form-encoded.
                Map<String, String> params = new HashMap<>();
                // The workmen id and the chosen plan ("1" gold, "0" standard) are sent.
                params.put("workmen_id", user_id);
                params.put("plan", plan);
                return params;
            }
        };

        // First attempt times out after 25000 ms, and there is one retry; with multiplier 1.0 the
        // retry timeout grows to 25000 + 25000 × 1.0 = 50000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));

        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Workmen_Membership_Package.this);
        requestQueue.add(stringRequest);
    }

    // Function to parse the data
    private void Parse_WorkmenDataResponse(String response) {
        try {
            // getString throws when status or message is missing; the catch below then only logs,
            // so no toast appears and no navigation happens, although the dialog is already gone.
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            // The three recognised statuses show the message in the same way; any other status
            // shows nothing but still falls through to the dashboard.
            if (status.equals("success")) {
                Toast.makeText(Act_Workmen_Membership_Package.this, message, Toast.LENGTH_SHORT).show();
            } else if (status.equals("error")) {
                Toast.makeText(Act_Workmen_Membership_Package.this, message, Toast.LENGTH_SHORT).show();
            } else if (status.equals("You have already requested to Upgrade.")) {
                Toast.makeText(Act_Workmen_Membership_Package.this, message, Toast.LENGTH_SHORT).show();
            }

            // The dashboard is opened with isFirstTime set to the empty string, and finish removes
            // this screen so Back does not return to it.
            startActivity(new Intent(Act_Workmen_Membership_Package.this, Act_Workmen_Dashboard.class).putExtra("isFirstTime", ""));
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
