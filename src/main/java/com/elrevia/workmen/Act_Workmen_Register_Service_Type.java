/*
 * Lists the service types the workman has registered, with category, subcategory and callout fee,
 * above the saved country, state, city and wallet balance. init reads the user id and these
 * profile values from preferences, fills the header labels, routes the setup link by plan, and
 * when online creates the list and calls get_workmen_data. That method posts the workmen id
 * through the shared Volley queue, and the reply goes to Parse_WorkmenDataResponse. The parser
 * caches the raw service_type array in preferences, fills list_services and only then attaches
 * RecyclerView_Adapter. The adapter reads list_services directly on every count and bind, so the
 * list is state shared between the parser and the adapter.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Workmen_Register_Service_Type extends BaseActivity_Workmen {

    TextView tv_country, tv_state, tv_city, tv_wallet_balance;
    TextView tv_click_to_setup;

    String str_user_id, str_city, str_state, str_country;
    String str_wallet_balance;

    ConnectionDetector cd;
    // Array List to hold the data
    private ArrayList<HashMap<String, Object>> list_services;
    /**
     * Created only after a response with at least one service type; until then the recycler view
     * has no adapter.
     */
    RecyclerView_Adapter adapter;
    RecyclerView rv_service_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("SERVICE TYPES");
        Class_Global.LIST_ACTIVITY.add(this);
        // Inflate your child layout
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_register_service_type, null);
        content_frame.removeAllViews();
        // Adding Child layout to the parent layout
        content_frame.addView(child_activity);

        init();
    }


    public void init() {
        cd = new ConnectionDetector(Act_Workmen_Register_Service_Type.this);
        str_user_id = this.getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
        SharedPreferences sharedPrefs = this.getSharedPreferences("workmen_prefs", 0);
        str_city = sharedPrefs.getString("city", "");
        str_state = sharedPrefs.getString("state", "");
        str_country = sharedPrefs.getString("country", "");
        str_wallet_balance = sharedPrefs.getString("wallet_balance", "");
        // Trimmed so surrounding whitespace cannot stop "1" from matching; final because the click
        // listener below captures it.
        final String plan = sharedPrefs.getString("plan", "").trim();

        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_wallet_balance = (TextView) findViewById(R.id.tv_wallet_balance);

        tv_country.setText(str_country);
        tv_state.setText(str_state);
        tv_city.setText(str_city);
        tv_wallet_balance.setText(str_wallet_balance);


        tv_click_to_setup = (TextView) findViewById(R.id.tv_click_to_setup);
        tv_click_to_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plan "1" opens step 1 of the gold setup flow, and any other value, including
                // empty, opens the standard setup; either way this screen finishes, so Back skips
                // it.
                if (plan.equals("1")) {
                    startActivity(new Intent(Act_Workmen_Register_Service_Type.this, Act_Setup_Service_Type_ForGoldPackageStep1.class));
                    finish();
                } else {
                    startActivity(new Intent(Act_Workmen_Register_Service_Type.this, Act_Setup_Service_TypesForStandardPackage.class));
                    finish();
                }
            }
        });

        rv_service_type = (RecyclerView) findViewById(R.id.rv_service_type);

        if (cd.isConnectingToInternet()) {
            // The list is created only on this path, which is why getItemCount guards against null
            // when the device was offline.
            list_services = new ArrayList<>();
            get_workmen_data();
        } else {
            Toast.makeText(Act_Workmen_Register_Service_Type.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
        }
    }


    // Function for getting the workmen's registered service types
    private void get_workmen_data() {

        // Cannot be dismissed by the user; both Volley callbacks dismiss it before doing anything
        // else.
        final ProgressDialog dialog = new ProgressDialog(Act_Workmen_Register_Service_Type.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "get_tradesman_services_type_registered", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Parse_WorkmenDataResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // On failure the error text is shown and the list stays empty, with no adapter
                // attached.
                Toast.makeText(Act_Workmen_Register_Service_Type.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the POST body; only the workman id is sent.
                params.put("workmen_id", str_user_id);
                return params;
            }
        };

        // 25000 ms for the first attempt, then one retry whose timeout grows by the 1.0 multiplier
        // to 50000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));

        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Workmen_Register_Service_Type.this);
        requestQueue.add(stringRequest);
    }


    // Function to parse the data
    private void Parse_WorkmenDataResponse(String response) {
        try {

            JSONObject jsonObject1 = new JSONObject(response);
            // getJSONArray throws when service_type is missing or not an array; the outer catch
            // then only logs, leaving the preferences, list and recycler view unchanged.
            JSONArray jsonArray = jsonObject1.getJSONArray("service_type");

            SharedPreferences sharedPrefs = this.getSharedPreferences("workmen_prefs", 0);
            SharedPreferences.Editor edit_prefs = sharedPrefs.edit();
            // The array's JSON text is cached before any row is read, so a later failure on a bad
            // row still leaves the full copy saved; commit writes synchronously.
            edit_prefs.putString("service_type", jsonObject1.getJSONArray("service_type").toString());
            edit_prefs.commit();

            // getString throws if an entry lacks any of the three keys, and the exception jumps to
            // the outer catch. For example, if entry 2 has no callout_fee, rows 0 and 1 stay in
            // the list but no adapter is attached.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject json_data = jsonArray.getJSONObject(i);
                map.put("cat_name", json_data.getString("cat_name"));
                map.put("subcat_name", json_data.getString("subcat_name"));
                map.put("callout_fee", json_data.getString("callout_fee"));
                list_services.add(map);
            }

            // An empty array attaches no adapter, so nothing appears under the header.
            if (list_services.size() > 0) {
                try {
                    // Setting up the recycler view
                    adapter = new RecyclerView_Adapter(Act_Workmen_Register_Service_Type.this);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Workmen_Register_Service_Type.this);
                    rv_service_type.setLayoutManager(mLayoutManager);
                    rv_service_type.setItemAnimator(new DefaultItemAnimator());
                    rv_service_type.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adapter Class For Recycler View
    public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;

        public RecyclerView_Adapter(Context context) {
            this.context = context;
        }

        // Return the size of your itemsData (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Returns 0 while list_services is still null, which happens when init found no
            // connection.
            return ((list_services != null) ? list_services.size() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so RecyclerView reuses a
            // holder only for the same position.
            return position;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_service_types, parent, false);
            RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
            return listHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            final RecyclerViewHolder recyclerViewHolder = holder;

            // Getting Data
            String str_cat_name = list_services.get(position).get("cat_name").toString();
            String str_subcat_name = list_services.get(position).get("subcat_name").toString();
            String str_callout_fee = list_services.get(position).get("callout_fee").toString();

            // Setting Data in their respective views
            recyclerViewHolder.tv_service_type_cat_name.setText(str_cat_name);
            recyclerViewHolder.tv_service_type_sub_cat.setText(str_subcat_name);
            // Prefixes the Unicode naira sign and a space, so a fee of "500" shows as "₦ 500".
            recyclerViewHolder.tv_callout_fee.setText("\u20A6" + " " + str_callout_fee);

            // Rows alternate backgrounds: positions 0, 2, 4 get the white-filled border and
            // positions 1, 3, 5 the gray one.
            if (position % 2 == 0) {
                recyclerViewHolder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_white_filled));
            } else {
                recyclerViewHolder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_gray_filled));
            }
        }
    }

    // View Holder For Recycler View
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TableRow tr_services_registerer;
        LinearLayout ll_services_register;
        TextView tv_service_type_cat_name, tv_service_type_sub_cat, tv_callout_fee;
        View view;

        /**
         * Looks up the row's child views once, when the row view is created, so binding only sets
         * their text and background.
         */
        public RecyclerViewHolder(View view) {
            super(view);

            tv_service_type_cat_name = (TextView) view.findViewById(R.id.tv_service_type_cat_name);
            tv_service_type_sub_cat = (TextView) view.findViewById(R.id.tv_service_type_sub_cat);
            tv_callout_fee = (TextView) view.findViewById(R.id.tv_callout_fee);
            tr_services_registerer = (TableRow) view.findViewById(R.id.tr_services_registerer);
            ll_services_register = (LinearLayout) view.findViewById(R.id.ll_services_register);
            this.view = view;
        }
    }


}
