/*
 * Shows the signed-in tradesman's public profile. Name, registration number, brief info and
 * membership plan come from saved preferences. Banner, photo, average rating, rated jobs and
 * registered service types come from three POST requests that init sends when a connection is
 * detected. Each request posts the stored user id as workmen_id, shows its own progress dialog,
 * and passes the reply to a parser that either updates views and preferences or fills one of two
 * shared lists. Four table rows open dialogs, and two of them bind those lists through inner
 * adapters that read the lists directly, so each shows whatever has been parsed by the time the
 * dialog opens.
 */
package com.elrevia.workmen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside the frame of BaseActivity_Workmen: onCreate swaps this screen's layout into that
 * frame and sets the shared title text, then init wires everything else.
 */
public class Act_Workmen_View_Public_Profile extends BaseActivity_Workmen {

    Class_Global class_global;
    String str_user_id;
    ConnectionDetector cd;
    /**
     * Cached from the "workmen_prefs" file in init, so the header shows values saved before this
     * screen opened, not the server's reply.
     */
    String tradesman_fname, tradesman_lname, registration_no, brief_info, str_plan;

    TextView tv_name, tv_brief_info, tv_current_membership;
    RatingBar ratingBar;
    ImageView iv_membership, iv_banner_img, iv_attchment_img;

    TableRow tr_business_name, tr_service_type_registered_for, tr_locations_you_receive_jobs_for, tr_view_public_rating;

    RecyclerView rv_service_type;
    /**
     * Filled only by Parse_ServiceTypeRegisteredForResponse and read by
     * RecyclerView_Adapter_Service_Type; it stays null when init finds no connection.
     */
    private ArrayList<HashMap<String, Object>> list_services;
    RecyclerView_Adapter_Service_Type adapter;

    RecyclerView rv_public_rating;
    /**
     * Filled only by Parse_PublicRating and read by RecyclerView_Adapter_Public_rating; like
     * list_services, it stays null when offline.
     */
    private ArrayList<HashMap<String, Object>> list_rating;
    RecyclerView_Adapter_Public_rating adapter_Public_rating;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tv_activity_title is a static view on the base activity, so setting it here changes the
        // shared title bar rather than a view of this layout.
        BaseActivity_Workmen.tv_activity_title.setText("PUBLIC PROFILE");

        // Registers this instance in the global activity list kept by Class_Global; it is never
        // removed in this class.
        Class_Global.LIST_ACTIVITY.add(this);
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(
                R.layout.xml_workmen_view_public_profile, null);
        // Clears whatever the base frame held before adding this screen's view, so only one child
        // layout is ever shown; init must run after this because its findViewById calls need the
        // inflated views.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        init();
    }

    /**
     * Reads stored profile data, fills the header, starts the network loads, and attaches click
     * handlers to the four rows. The handlers are attached whether or not the loads started.
     */
    public void init() {

        class_global = new Class_Global();
        // The user id comes from a different preferences file than the profile fields; an empty id
        // is still posted as workmen_id unchanged.
        str_user_id = getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");

        cd = new ConnectionDetector(Act_Workmen_View_Public_Profile.this);

        SharedPreferences workmen_prefs = getSharedPreferences("workmen_prefs", 0);
        tradesman_fname = workmen_prefs.getString("tradesman_fname", "");
        tradesman_lname = workmen_prefs.getString("tradesman_lname", "");
        registration_no = workmen_prefs.getString("registration_no", "");
        brief_info = workmen_prefs.getString("brief_info", "");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_brief_info = (TextView) findViewById(R.id.tv_brief_info);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_current_membership = (TextView) findViewById(R.id.tv_current_membership);

        iv_membership = (ImageView) findViewById(R.id.iv_membership);
        iv_banner_img = (ImageView) findViewById(R.id.iv_banner_img);
        iv_attchment_img = (ImageView) findViewById(R.id.iv_attchment_img);

        tr_business_name = (TableRow) findViewById(R.id.tr_business_name);
        tr_service_type_registered_for = (TableRow) findViewById(R.id.tr_service_type_registered_for);
        tr_locations_you_receive_jobs_for = (TableRow) findViewById(R.id.tr_locations_you_receive_jobs_for);
        tr_view_public_rating = (TableRow) findViewById(R.id.tr_view_public_rating);

        // Builds text such as "Ann Lee ( 123 )"; missing preferences give empty parts, so the bare
        // result is "  (  )".
        tv_name.setText(tradesman_fname + " " + tradesman_lname + " ( " + registration_no + " )");
        tv_brief_info.setText(brief_info);

        str_plan = getSharedPreferences("workmen_prefs", 0).getString("plan", "");
        // Only the exact string "1" selects Gold. Any other value, including an empty or absent
        // plan, falls to Standard.
        if (str_plan.equals("1")) {
            iv_membership.setImageResource(R.mipmap.gold_plan);
            tv_current_membership.setText("Gold");
        } else {
            iv_membership.setImageResource(R.mipmap.standard_plan);
            tv_current_membership.setText("Standard");
        }

        // The two lists are created only inside this branch, so when offline both stay null and
        // the row dialogs open empty. This relies on the null checks in the click handlers and in
        // getItemCount.
        if (cd.isConnectingToInternet()) {

            // The three requests are asynchronous and may finish in any order; each progress
            // dialog is closed only by its own callback.
            get_public_profile();

            list_rating = new ArrayList<HashMap<String, Object>>();
            get_public_rating();


            list_services = new ArrayList<HashMap<String, Object>>();
            get_service_type_registered_for();
        } else {
            Toast.makeText(Act_Workmen_View_Public_Profile.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
        }


        tr_business_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog_business_name = new Dialog(Act_Workmen_View_Public_Profile.this);
                dialog_business_name.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_business_name.setContentView(R.layout.xml_show_business_name);
                // Touching outside does not close the dialog; the back key still cancels it, since
                // the dialog stays cancelable by default.
                dialog_business_name.setCanceledOnTouchOutside(false);

                // Read at click time, so the dialog shows the business name as currently stored,
                // not as it was when the screen opened.
                String str_business_name = getSharedPreferences("workmen_prefs", 0).getString("business_name", "");

                TextView tv_business_name = (TextView) dialog_business_name.findViewById(R.id.tv_business_name);
                tv_business_name.setText(str_business_name);


                dialog_business_name.show();
            }

        });


        tr_service_type_registered_for.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog_service_type_registered_for = new Dialog(Act_Workmen_View_Public_Profile.this);
                dialog_service_type_registered_for.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_service_type_registered_for.setContentView(R.layout.xml_popup_service_type_registered_for);
                dialog_service_type_registered_for.setCanceledOnTouchOutside(false);


                rv_service_type = (RecyclerView) dialog_service_type_registered_for.findViewById(R.id.rv_service_type);

                // If the service list is null or still empty, for example because the reply has
                // not arrived, the dialog opens with an unbound list.
                if (list_services != null && list_services.size() > 0) {
                    try {
                        //============ service type list adapter setup ================
                        adapter = new RecyclerView_Adapter_Service_Type(Act_Workmen_View_Public_Profile.this);
                        // A new adapter and layout manager are built on every open because each
                        // dialog inflates a fresh RecyclerView; any failure during setup is
                        // swallowed and the dialog still shows.
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Workmen_View_Public_Profile.this);
                        rv_service_type.setLayoutManager(mLayoutManager);
                        rv_service_type.setItemAnimator(new DefaultItemAnimator());
                        rv_service_type.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }


                dialog_service_type_registered_for.show();
            }

        });


        tr_locations_you_receive_jobs_for.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog_locations_you_receive_jobs_for = new Dialog(Act_Workmen_View_Public_Profile.this);
                dialog_locations_you_receive_jobs_for.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_locations_you_receive_jobs_for.setContentView(R.layout.xml_show_locations_you_receive_jobs_for);
                dialog_locations_you_receive_jobs_for.setCanceledOnTouchOutside(false);

                // Location values are read from preferences on each click and are not fetched from
                // the server by this screen.
                SharedPreferences workmen_prefs = getSharedPreferences("workmen_prefs", 0);
                String city = workmen_prefs.getString("city", "");
                String state = workmen_prefs.getString("state", "");
                String country = workmen_prefs.getString("country", "");

                TextView tv_country = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_country);
                TextView tv_state = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_state);
                TextView tv_city = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_city);

                tv_country.setText(country);
                tv_state.setText(state);
                tv_city.setText(city);


                dialog_locations_you_receive_jobs_for.show();
            }

        });


        tr_view_public_rating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Dialog dialog_view_public_rating = new Dialog(Act_Workmen_View_Public_Profile.this);
                dialog_view_public_rating.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_view_public_rating.setContentView(R.layout.xml_popup_view_public_rating);
                dialog_view_public_rating.setCanceledOnTouchOutside(false);

                rv_public_rating = (RecyclerView) dialog_view_public_rating.findViewById(R.id.rv_public_rating);


                // Same guard as the service dialog: the rating list shows only once
                // Parse_PublicRating has added at least one entry.
                if (list_rating != null && list_rating.size() > 0) {
                    try {
                        //============ list adapter setup ================
                        adapter_Public_rating = new RecyclerView_Adapter_Public_rating(Act_Workmen_View_Public_Profile.this);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Workmen_View_Public_Profile.this);
                        rv_public_rating.setLayoutManager(mLayoutManager);
                        rv_public_rating.setItemAnimator(new DefaultItemAnimator());
                        rv_public_rating.setAdapter(adapter_Public_rating);
                        adapter_Public_rating.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }

                dialog_view_public_rating.show();
            }

        });
    }

    ////////////////////////// get_service_type_registered_for //////////////////////////////////
    private void get_service_type_registered_for() {

        // Posts the user id to the service-type endpoint; its non-cancelable progress dialog
        // blocks input until the request succeeds or fails.
        final ProgressDialog dialog = new ProgressDialog(Act_Workmen_View_Public_Profile.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                class_global.BASE_URL_WORKMEN + "get_tradesman_services_type_registered",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a parse failure still leaves
                        // the screen usable.
                        dialog.dismiss();

                        Parse_ServiceTypeRegisteredForResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // On failure the Volley error text is shown and list_services keeps
                        // whatever it already held.
                        Toast.makeText(Act_Workmen_View_Public_Profile.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("workmen_id", str_user_id);
                return params;
            }

        };
        // Each attempt may wait 25000 ms before timing out; the retry count and backoff multiplier
        // are Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The three requests on this screen go through the app's one request queue.
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //======================== Parse_ServiceTypeRegisteredForResponse  ===============================
    private void Parse_ServiceTypeRegisteredForResponse(String response) {
        // Expects an object whose "service_type" array holds objects with cat_name, subcat_name
        // and callout_fee strings.
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("service_type");

            // Appends, never clears. If entry 2 of 3 lacks a key, getString throws, entry 1 stays
            // in the list, and the rest are skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> hmap = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                hmap.put("cat_name", jsonObject.getString("cat_name"));
                hmap.put("subcat_name", jsonObject.getString("subcat_name"));
                hmap.put("callout_fee", jsonObject.getString("callout_fee"));

                list_services.add(hmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds list_services from the outer activity; the context argument is stored but not read by
     * the shown code.
     */
    public class RecyclerView_Adapter_Service_Type extends RecyclerView.Adapter<RecyclerViewHolder_Service_Type>
    {
        private Context context;

        public RecyclerView_Adapter_Service_Type(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so a dialog opened while offline shows no rows instead of
            // failing.
            return (list_services != null) ? list_services.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type makes every row its own type, so a holder is
            // only reused for the same position.
            return position;
        }

        @Override
        public RecyclerViewHolder_Service_Type onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_service_types, viewGroup, false);

            RecyclerViewHolder_Service_Type listHolder = new RecyclerViewHolder_Service_Type(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder_Service_Type holder, final int position) {

            String str_cat_name = list_services.get(position).get("cat_name").toString();
            String str_subcat_name = list_services.get(position).get("subcat_name").toString();
            String str_callout_fee = list_services.get(position).get("callout_fee").toString();

            holder.tv_service_type_cat_name.setText(str_cat_name);
            holder.tv_service_type_sub_cat.setText(str_subcat_name);
            // Prefixes the fee with a currency sign and a space: a callout_fee of "500" displays
            // as that sign followed by " 500".
            holder.tv_callout_fee.setText("\u20A6 " + str_callout_fee);

            // Alternates row backgrounds by index: rows 0 and 2 get the white border drawable,
            // rows 1 and 3 the gray one.
            if (position % 2 == 0) {
                holder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_white_filled));
            } else
                holder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_gray_filled));
        }
    }

    /**
     * Looks up the row's views once when the holder is created; tr_services_registerer and view
     * are stored but not used by the adapter's binding.
     */
    class RecyclerViewHolder_Service_Type extends RecyclerView.ViewHolder {
        public View view;
        TextView tv_service_type_cat_name;
        TextView tv_service_type_sub_cat;
        TextView tv_callout_fee;
        TableRow tr_services_registerer;
        LinearLayout ll_services_register;

        public RecyclerViewHolder_Service_Type(View view) {
            super(view);

            tv_service_type_cat_name = (TextView) view.findViewById(R.id.tv_service_type_cat_name);
            tv_service_type_sub_cat = (TextView) view.findViewById(R.id.tv_service_type_sub_cat);
            tv_callout_fee = (TextView) view.findViewById(R.id.tv_callout_fee);
            tr_services_registerer = (TableRow) view.findViewById(R.id.tr_services_registerer);
            ll_services_register = (LinearLayout) view.findViewById(R.id.ll_services_register);


            this.view = view;
        }
    }


    ////////////////////////// get_public_rating //////////////////////////////////
    private void get_public_rating() {

        // Same request pattern as get_service_type_registered_for, aimed at the public rating
        // endpoint.
        final ProgressDialog dialog_rating = new ProgressDialog(Act_Workmen_View_Public_Profile.this);

        dialog_rating.setTitle(R.string.app_name);
        dialog_rating.setMessage("wait while loading..!!");
        dialog_rating.setCancelable(false);
        dialog_rating.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                class_global.BASE_URL_WORKMEN + "get_public_rating",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog_rating.dismiss();

                        Parse_PublicRating(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog_rating.dismiss();
                        Toast.makeText(Act_Workmen_View_Public_Profile.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("workmen_id", str_user_id);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //======================== Parse_PublicRating  ===============================
    private void Parse_PublicRating(String response) {
        // Expects a "public_rating" array whose objects hold subcat_name, date, rating and
        // client_name strings.
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("public_rating");

            // Like the service parser, it appends to list_rating and keeps any entries added
            // before a failing one.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> hmap = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                hmap.put("subcat_name", jsonObject.getString("subcat_name"));
                hmap.put("date", jsonObject.getString("date"));
                hmap.put("rating", jsonObject.getString("rating"));
                hmap.put("client_name", jsonObject.getString("client_name"));

                list_rating.add(hmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ////////////////////////// get_public_profile //////////////////////////////////
    private void get_public_profile() {

        final ProgressDialog dialog_profile = new ProgressDialog(Act_Workmen_View_Public_Profile.this);

        dialog_profile.setTitle(R.string.app_name);
        dialog_profile.setMessage("wait while loading..!!");
        dialog_profile.setCancelable(false);
        dialog_profile.show();

        // Same pattern again, for the profile endpoint; its reply drives the images, the average
        // rating and the saved preferences.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                class_global.BASE_URL_WORKMEN + "get_tradesman_public_profile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog_profile.dismiss();

                        Parse_PublicProfile(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog_profile.dismiss();
                        Toast.makeText(Act_Workmen_View_Public_Profile.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("workmen_id", str_user_id);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //======================== Parse_PublicProfile  ===============================
    private void Parse_PublicProfile(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // Only the first element of "public_profile" is used; an empty array makes
            // getJSONObject(0) throw, and the catch below leaves every view unchanged.
            JSONArray jsonArray = jsonObj.getJSONArray("public_profile");

            // This map is created but never filled or read.
            HashMap<String, Object> hmap = new HashMap<String, Object>();
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // Stores rate_avg, banner_image and photo for later use. This happens before the
            // images and rating are shown, so a malformed rate_avg still leaves the prefs saved.
            SharedPreferences workmen_prefs = getSharedPreferences("workmen_prefs", 0);
            SharedPreferences.Editor edt_workmen_prefs = workmen_prefs.edit();

            edt_workmen_prefs.putString("rate_avg", jsonObject.getString("rate_avg"));
            edt_workmen_prefs.putString("banner_image", jsonObject.getString("banner_image"));
            edt_workmen_prefs.putString("photo", jsonObject.getString("photo"));

            // commit writes synchronously on the main thread and returns only after the file is
            // updated.
            edt_workmen_prefs.commit();


            /////////////// show banner image /////////////////////
            String str_banner_image = jsonObject.getString("banner_image");
            // An empty name skips loading, so the banner view keeps whatever image its layout
            // defines.
            if (!str_banner_image.equals("")) {
                // For a banner name "b.jpg" the URL is BASE_URL_IMAGES followed by
                // "uploads/banner/b.jpg"; Picasso downloads it and sets it into the view
                // asynchronously.
                String file_path = class_global.BASE_URL_IMAGES + "uploads/banner/" + str_banner_image;
                Picasso.with(this).load(file_path).into(iv_banner_img);
            }

            /////////////// show photo image /////////////////////
            String str_photo = jsonObject.getString("photo");
            if (!str_photo.equals("")) {
                // Photos use the "uploads/attachment/" folder under the same image base URL, with
                // the same empty-name skip as the banner.
                String file_path = class_global.BASE_URL_IMAGES + "uploads/attachment/" + str_photo;
                Picasso.with(this).load(file_path).into(iv_attchment_img);
            }

            // "rate_avg" arrives as a string and is parsed to a float. For example, "3.5" fills
            // three and a half stars; an empty or null one leaves the stars as they are.
            ratingBar.setRating(Float.parseFloat(jsonObject.getString("rate_avg")));
        } catch (JSONException | NumberFormatException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Mirrors the service adapter for list_rating, drawing one row per parsed rating without
     * alternating backgrounds.
     */
    public class RecyclerView_Adapter_Public_rating extends RecyclerView.Adapter<RecyclerViewHolder_Public_rating>
    {
        private Context context;

        public RecyclerView_Adapter_Public_rating(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Guards against the null list left when init ran offline.
            return (list_rating != null) ? list_rating.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Same one-type-per-position scheme as the service adapter.
            return position;
        }

        @Override
        public RecyclerViewHolder_Public_rating onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_view_public_rating, viewGroup, false);

            RecyclerViewHolder_Public_rating listHolder = new RecyclerViewHolder_Public_rating(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder_Public_rating holder, final int position) {

            // Each map was built by Parse_PublicRating, so all four keys are present for every
            // stored entry.
            String str_subcat_name = list_rating.get(position).get("subcat_name").toString();
            String str_date = list_rating.get(position).get("date").toString();
            String str_rating = list_rating.get(position).get("rating").toString();
            String str_client_name = list_rating.get(position).get("client_name").toString();

            holder.tv_category.setText(str_subcat_name);
            holder.tv_date.setText(str_date);
            holder.tv_name.setText(str_client_name);
            // The rating string is parsed each time a row is bound; "4" shows four stars, while a
            // non-numeric value throws here, because nothing catches it in this method.
            holder.ratingBar_public_rating.setRating(Float.parseFloat(str_rating));
        }
    }

    /**
     * Holds the views of one rating row; ll_public_rating and view are stored but not touched by
     * onBindViewHolder.
     */
    class RecyclerViewHolder_Public_rating extends RecyclerView.ViewHolder {
        public View view;
        TextView tv_category;
        TextView tv_date;
        RatingBar ratingBar_public_rating;
        TextView tv_name;
        LinearLayout ll_public_rating;

        public RecyclerViewHolder_Public_rating(View view) {
            super(view);

            tv_category = (TextView) view.findViewById(R.id.tv_category);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            ratingBar_public_rating = (RatingBar) view.findViewById(R.id.ratingBar_public_rating);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_public_rating = (LinearLayout) view.findViewById(R.id.ll_public_rating);


            this.view = view;
        }
    }
}
