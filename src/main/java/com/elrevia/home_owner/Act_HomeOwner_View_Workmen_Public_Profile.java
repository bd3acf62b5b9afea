/*
 * Shows a service provider's public profile to a home owner. The screen's layout is placed into
 * the base activity's content frame, and one POST request sends the worker id taken from the
 * launching intent. The JSON reply fills the header views, three shared location and business
 * fields, and two lists. Four table rows open dialogs that read this shared state when tapped, so
 * a tap before the reply arrives shows blanks or a no-records message. Two inner adapters render
 * the rating and service lists by reading the activity's lists directly rather than keeping their
 * own copies.
 */
package com.elrevia.home_owner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Act_HomeOwner_View_Workmen_Public_Profile extends BaseActivity_HomeOwner
{
    /**
     * Each entry maps string keys to the string values copied from one JSON array element. Both
     * lists stay null unless init finds a connection, so every reader checks for null first.
     */
    private ArrayList<HashMap<String, Object>> list_rating, list_services;
    RecyclerView_Adapter_Public_rating adapter_Public_rating;
    RecyclerView_Adapter_Service_Type adapter;
    RecyclerView rv_public_rating, rv_service_type;
    ImageView iv_banner_img, iv_attchment_img, iv_membership;
    TextView tv_brief_info, tv_current_membership, tv_name;
    RatingBar ratingBar;
    TableRow tr_business_name,tr_service_type_registered_for,
            tr_locations_you_receive_jobs_for,tr_view_public_rating;
    Class_Global class_global;
    ConnectionDetector cd;
    /**
     * The empty defaults are what the location and business-name dialogs show until
     * Parse_PublicProfile overwrites them. workmenId is replaced in init by the intent extra.
     */
    String workmenId = "", state = "", city = "", country = "", str_business_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tv_activity_title.setText("SERVICE PROVIDER PROFILE");
        // Adds this activity to the shared static list in Class_Global before any of its own views
        // are set up.
        Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_View_Workmen_Public_Profile.this);
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        // The layout is inflated without a parent, so the root's own layout_* attributes are not
        // applied. The lint annotation only silences the warning about this.
        @SuppressLint("InflateParams") View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_view_public_profile, null);
        // Clearing the frame first leaves this profile layout as its only child.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        // init must run after the layout is attached, because every findViewById in it searches
        // the activity's view tree.
        init();
    }

    public void init()
    {
        // This extra is the only request parameter. If the extra is absent, getStringExtra yields
        // null.
        workmenId = getIntent().getStringExtra("workmenId");
        class_global = new Class_Global();
        cd = new ConnectionDetector(Act_HomeOwner_View_Workmen_Public_Profile.this);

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

        // The lists are created only when online, so that Parse_PublicProfile has somewhere to
        // append. When offline, no request is sent, the lists stay null and every dialog falls
        // back to its no-records branch.
        if (cd.isConnectingToInternet())
        {
            list_rating = new ArrayList<>();
            list_services = new ArrayList<>();
            get_public_profile();
        } else
            Toast.makeText(Act_HomeOwner_View_Workmen_Public_Profile.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();


         /*Show Business Name*/
        tr_business_name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog dialog_business_name = new Dialog(Act_HomeOwner_View_Workmen_Public_Profile.this);
                // Android requires the title feature to be requested before setContentView, which
                // is why this call comes first in each of the four dialogs.
                dialog_business_name.requestWindowFeature(dialog_business_name.getWindow().FEATURE_NO_TITLE);
                dialog_business_name.setContentView(R.layout.xml_show_business_name);
                // Touching outside does not close the dialog; the back key still can, since the
                // dialog stays cancelable.
                dialog_business_name.setCanceledOnTouchOutside(false);

                TextView tv_business_name = (TextView) dialog_business_name.findViewById(R.id.tv_business_name);
                // The field is read when the row is tapped, not when the listener is made. This
                // shows the trimmed name once the reply is parsed, and an empty string before
                // that.
                tv_business_name.setText(str_business_name);

                dialog_business_name.show();
            }
        });


        /*Show Service Type Registered for*/
        tr_service_type_registered_for.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog_service_type_registered_for;
                dialog_service_type_registered_for = new Dialog(Act_HomeOwner_View_Workmen_Public_Profile.this);
                dialog_service_type_registered_for.requestWindowFeature(dialog_service_type_registered_for.getWindow().FEATURE_NO_TITLE);
                dialog_service_type_registered_for.setContentView(R.layout.xml_popup_service_type_registered_for);
                dialog_service_type_registered_for.setCanceledOnTouchOutside(false);

                // The field is reassigned on every tap, so it always points at the list in the
                // most recently opened dialog.
                rv_service_type = (RecyclerView) dialog_service_type_registered_for.findViewById(R.id.rv_service_type);
                TextView tv_no_records = (TextView) dialog_service_type_registered_for.findViewById(R.id.tv_no_records);

                // A null list (offline) or an empty one (no services in the reply, or the reply
                // not yet arrived) takes the else branch.
                if (list_services != null && list_services.size() > 0)
                {
                    try
                    {
                        // Any exception while wiring the adapter is swallowed, and the dialog is
                        // still shown with whatever the list view holds.
                        adapter = new RecyclerView_Adapter_Service_Type(Act_HomeOwner_View_Workmen_Public_Profile.this);
                        RecyclerView.LayoutManager mLayoutManager;
                        mLayoutManager = new LinearLayoutManager(Act_HomeOwner_View_Workmen_Public_Profile.this);
                        rv_service_type.setLayoutManager(mLayoutManager);
                        rv_service_type.setItemAnimator(new DefaultItemAnimator());
                        rv_service_type.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else
                {
                    // Hides the list and reveals the message, so the user sees the message instead
                    // of an empty list.
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_service_type.setVisibility(View.GONE);
                }
                dialog_service_type_registered_for.show();
            }
        });


        /*Show Locations You Receive Jobs For*/
        tr_locations_you_receive_jobs_for.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog dialog_locations_you_receive_jobs_for = new Dialog(Act_HomeOwner_View_Workmen_Public_Profile.this);
                dialog_locations_you_receive_jobs_for.requestWindowFeature(dialog_locations_you_receive_jobs_for.getWindow().FEATURE_NO_TITLE);
                dialog_locations_you_receive_jobs_for.setContentView(R.layout.xml_show_locations_you_receive_jobs_for);
                dialog_locations_you_receive_jobs_for.setCanceledOnTouchOutside(false);

                TextView tv_country = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_country);
                TextView tv_state = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_state);
                TextView tv_city = (TextView) dialog_locations_you_receive_jobs_for.findViewById(R.id.tv_city);

                // These strings are set as they came from the server, including the combined
                // allStates and allCities values.
                tv_country.setText(country);
                tv_state.setText(state);
                tv_city.setText(city);

                dialog_locations_you_receive_jobs_for.show();
            }
        });


        /*Show Public Rating this User*/
        tr_view_public_rating.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog_view_public_rating;
                dialog_view_public_rating = new Dialog(Act_HomeOwner_View_Workmen_Public_Profile.this);
                dialog_view_public_rating.requestWindowFeature(dialog_view_public_rating.getWindow().FEATURE_NO_TITLE);
                dialog_view_public_rating.setContentView(R.layout.xml_popup_view_public_rating);
                dialog_view_public_rating.setCanceledOnTouchOutside(false);

                rv_public_rating = (RecyclerView) dialog_view_public_rating.findViewById(R.id.rv_public_rating);
                TextView tv_no_records = (TextView) dialog_view_public_rating.findViewById(R.id.tv_no_records);

               /* RecyclerView and its adapter*/
                if (list_rating != null && list_rating.size() > 0)
                {
                    // A fresh adapter is built on each tap. It reads list_rating at bind time, so
                    // it reflects whatever the parse has appended so far.
                    try
                    {
                        adapter_Public_rating = new RecyclerView_Adapter_Public_rating(Act_HomeOwner_View_Workmen_Public_Profile.this);
                        RecyclerView.LayoutManager mLayoutManager;
                        mLayoutManager = new LinearLayoutManager(Act_HomeOwner_View_Workmen_Public_Profile.this);
                        rv_public_rating.setLayoutManager(mLayoutManager);
                        rv_public_rating.setItemAnimator(new DefaultItemAnimator());
                        rv_public_rating.setAdapter(adapter_Public_rating);
                        adapter_Public_rating.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else
                {
                    // Same fallback as the services dialog: a null or empty rating list shows the
                    // message instead of the list.
                    tv_no_records.setVisibility(View.VISIBLE);
                    rv_public_rating.setVisibility(View.GONE);
                }
                dialog_view_public_rating.show();
            }
        });
    }

    private void get_public_profile()
    {
        // The progress dialog cannot be cancelled, so it blocks the screen until the request
        // succeeds or fails. Both callbacks dismiss it.
        final ProgressDialog dialog_profile = new ProgressDialog(Act_HomeOwner_View_Workmen_Public_Profile.this);
        dialog_profile.setTitle(R.string.app_name);
        dialog_profile.setMessage("wait while loading..!!");
        dialog_profile.setCancelable(false);
        dialog_profile.show();

        StringRequest stringRequest = new StringRequest
                (
                        Request.Method.POST,
                        Class_Global.BASE_URL_HOMEOWNER + "view_workmen_public_profile",
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                // Volley delivers this callback on the main thread, so parsing can
                                // update views directly after the progress dialog is dismissed.
                                dialog_profile.dismiss();
                                Parse_PublicProfile(response);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                dialog_profile.dismiss();
                                // The error's toString text is shown as is. The lists stay empty,
                                // so the dialogs later show no records.
                                Toast.makeText(Act_HomeOwner_View_Workmen_Public_Profile.this, error.toString(), Toast.LENGTH_LONG).show();
                            }
                        })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<>();
                        // Sent as a form-encoded POST body field.
                        params.put("workmenId", workmenId);
                        return params;
                    }
                };

        // The values are a 25000 ms timeout, 1 retry and a backoff multiplier of 1. The retry's
        // timeout grows by timeout times multiplier, so the second attempt waits 25000 + 25000 =
        // 50000 ms before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_HomeOwner_View_Workmen_Public_Profile.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Reads three independent parts of the reply. The header part sets views and the shared
     * fields, and the public_rating and service_type arrays append maps to list_rating and
     * list_services. If the whole reply is not valid JSON, the outer catch leaves everything
     * untouched.
     */
    private void Parse_PublicProfile(String response)
    {
        try
        {
            JSONObject mainJsonObject = new JSONObject(response);
            // This inner try keeps a missing or malformed user_details key from stopping the two
            // list sections below. Views set before the failing key keep their new values.
            try
            {
                JSONObject user_details = mainJsonObject.getJSONObject("user_details");

                /*Bind Data to Views*/
                String str_banner_image = user_details.getString("fld_banner_image");
                // An empty file name skips loading, so the image view keeps whatever its layout
                // gave it. Otherwise the name is appended to the server's banner folder path.
                if (!str_banner_image.equals(""))
                {
                    String file_path = Class_Global.BASE_URL_IMAGES + "uploads/banner/" + str_banner_image;
                    Picasso.with(Act_HomeOwner_View_Workmen_Public_Profile.this).load(file_path).into(iv_banner_img);
                }

                String str_photo = user_details.getString("fld_photo");
                if (!str_photo.equals(""))
                {
                    String file_path = Class_Global.BASE_URL_IMAGES + "uploads/attachment/" + str_photo;
                    Picasso.with(Act_HomeOwner_View_Workmen_Public_Profile.this).load(file_path).into(iv_attchment_img);
                }

                // A worker with no ratings may get a null or empty rate_avg, which does not parse:
                // the stars then stay empty and the rest is still filled.
                try
                {
                    ratingBar.setRating(Float.parseFloat(user_details.getString("rate_avg")));
                } catch (NumberFormatException e)
                {
                }

                String tradesman_fname = user_details.getString("fld_tradesman_fname");
                String tradesman_lname = user_details.getString("fld_tradesman_lname");
                String registration_no = user_details.getString("fld_registration_no");
                String brief_info = user_details.getString("fld_brief_info");
                // The plan is trimmed so that a padded value such as " 1 " still matches "1"
                // below.
                String str_plan = user_details.getString("fld_plan").trim();
                // This is stored in a field rather than shown, because only the business-name
                // dialog displays it.
                str_business_name = user_details.getString("fld_business_name").trim();
                city = user_details.getString("allCities");
                state = user_details.getString("allStates");
                country = user_details.getString("fld_country_name");

                // With first name "First", last name "Last" and registration "42", this shows
                // "First Last ( 42 )".
                tv_name.setText(tradesman_fname + " " + tradesman_lname + " ( " + registration_no + " )");
                tv_brief_info.setText(brief_info);

                // Only the exact string "1" gives Gold. Any other value, such as "2", "0" or an
                // empty string, shows Standard.
                if (str_plan.equals("1"))
                {
                    iv_membership.setImageResource(R.mipmap.gold_plan);
                    tv_current_membership.setText("Gold");
                } else
                {
                    iv_membership.setImageResource(R.mipmap.standard_plan);
                    tv_current_membership.setText("Standard");
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            /*Parse Data of Public Rating*/
            try
            {
                HashMap<String, Object> map;
                // The reply is parsed again so that this section does not depend on the header
                // section's success.
                JSONObject mainJsonObject1 = new JSONObject(response);
                JSONArray jsonArray = mainJsonObject1.getJSONArray("public_rating");

                // An empty array adds nothing, so the dialog shows no records. If one element
                // lacks a key, getString throws and the loop stops, keeping only the elements
                // already added.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    map.put("subcat_name", jsonObject.getString("subcat_name"));
                    map.put("date", jsonObject.getString("date"));
                    map.put("rating", jsonObject.getString("rating"));
                    map.put("client_name", jsonObject.getString("client_name"));

                    // Entries are appended without clearing, so the list holds only this reply's
                    // entries because init created it empty just before the request.
                    list_rating.add(map);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            /*Parse Data of Service Type Registered For*/
            try
            {
                HashMap<String, Object> map;
                JSONObject mainJsonObject1 = new JSONObject(response);
                // Same pattern as the ratings: each element's three fields are copied as strings
                // into a new map.
                JSONArray jsonArray = mainJsonObject1.getJSONArray("service_type");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    map = new HashMap<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    map.put("cat_name", jsonObject.getString("cat_name"));
                    map.put("subcat_name", jsonObject.getString("subcat_name"));
                    map.put("callout_fee", jsonObject.getString("callout_fee"));

                    list_services.add(map);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        } catch (Exception e)
        {
            // Reached only when the first parse of the whole response fails, since every later
            // failure is caught by its own section.
            e.printStackTrace();
        }
    }

    /**
     * Renders list_rating inside the ratings dialog. Each row shows the subcategory, date, client
     * name and star rating of one entry.
     */
    public class RecyclerView_Adapter_Public_rating extends RecyclerView.Adapter<RecyclerViewHolder_Public_rating>
    {
        private Context context;

        public RecyclerView_Adapter_Public_rating(Context context)
        {
            this.context = context;
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows, so the adapter can be attached even before the
            // lists exist.
            return (list_rating != null) ? (list_rating.size()) : 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returning the position makes every row its own view type, so a holder built for one
            // position is reused only for that same position.
            return position;
        }

        @Override
        public RecyclerViewHolder_Public_rating onCreateViewHolder(ViewGroup parent, final int viewType)
        {
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_view_public_rating, parent, false);
            RecyclerViewHolder_Public_rating listHolder = new RecyclerViewHolder_Public_rating(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder_Public_rating recyclerViewHolder, final int position)
        {
            // Values are stored as Objects and turned back into strings here. Each key must be
            // present in the map, as the parse loop guarantees for every entry it adds.
            String str_subcat_name = list_rating.get(position).get("subcat_name").toString();
            String str_date = list_rating.get(position).get("date").toString();
            String str_rating = list_rating.get(position).get("rating").toString();
            String str_client_name = list_rating.get(position).get("client_name").toString();

            recyclerViewHolder.tv_category.setText(str_subcat_name);
            recyclerViewHolder.tv_date.setText(str_date);
            recyclerViewHolder.tv_name.setText(str_client_name);

            // The rating string must be numeric, such as "4.5", for parseFloat to succeed.
            recyclerViewHolder.ratingBar_public_rating.setRating(Float.parseFloat(str_rating));
        }
    }

    /**
     * Caches the row's views once per holder so that binding avoids repeated lookups.
     */
    class RecyclerViewHolder_Public_rating extends RecyclerView.ViewHolder
    {
        TextView tv_category, tv_date, tv_name;
        RatingBar ratingBar_public_rating;
        LinearLayout ll_public_rating;
        View view;

        public RecyclerViewHolder_Public_rating(View view)
        {
            super(view);
            tv_category= (TextView) view.findViewById(R.id.tv_category);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            ratingBar_public_rating = (RatingBar) view.findViewById(R.id.ratingBar_public_rating);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            ll_public_rating = (LinearLayout) view.findViewById(R.id.ll_public_rating);
            this.view = view;
        }
    }

    /**
     * Renders list_services inside the service-type dialog. Each row shows the category,
     * subcategory and callout fee.
     */
    public class RecyclerView_Adapter_Service_Type extends RecyclerView.Adapter<RecyclerViewHolder_Service_Type>
    {
        private Context context;

        public RecyclerView_Adapter_Service_Type(Context context)
        {
            this.context = context;
        }

        @Override
        public int getItemCount()
        {
            return (list_services != null) ? (list_services.size()) : 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            return position;
        }

        @Override
        public RecyclerViewHolder_Service_Type onCreateViewHolder(ViewGroup parent, final int viewType)
        {
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_service_types, parent, false);
            RecyclerViewHolder_Service_Type listHolder = new RecyclerViewHolder_Service_Type(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder_Service_Type recyclerViewHolder, final int position)
        {
            String str_cat_name = list_services.get(position).get("cat_name").toString();
            String str_subcat_name = list_services.get(position).get("subcat_name").toString();
            String str_callout_fee = list_services.get(position).get("callout_fee").toString();

            recyclerViewHolder.tv_service_type_cat_name.setText(str_cat_name);
            recyclerViewHolder.tv_service_type_sub_cat.setText(str_subcat_name);
            // Prefixes the fee with the naira sign and a space, so "500" is shown as "₦ 500".
            recyclerViewHolder.tv_callout_fee.setText("\u20A6 " + str_callout_fee);


            // Rows alternate backgrounds by position: 0 and 2 are white, while 1 and 3 are gray.
            if (position % 2 == 0)
                recyclerViewHolder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_white_filled));
            else
                recyclerViewHolder.ll_services_register.setBackground(getResources().getDrawable(R.drawable.border_top_and_bottom_gray_filled));

        }
    }

    /**
     * Holds the views of one service row, including the container whose background alternates.
     */
    class RecyclerViewHolder_Service_Type extends RecyclerView.ViewHolder
    {
        TextView tv_service_type_cat_name, tv_service_type_sub_cat, tv_callout_fee;
        TableRow tr_services_registerer;
        LinearLayout ll_services_register;
        View view;

        public RecyclerViewHolder_Service_Type(View view)
        {
            super(view);
            tv_service_type_cat_name= (TextView) view.findViewById(R.id.tv_service_type_cat_name);
            tv_service_type_sub_cat = (TextView) view.findViewById(R.id.tv_service_type_sub_cat);
            tv_callout_fee = (TextView) view.findViewById(R.id.tv_callout_fee);
            tr_services_registerer = (TableRow) view.findViewById(R.id.tr_services_registerer);
            ll_services_register = (LinearLayout) view.findViewById(R.id.ll_services_register);
            this.view = view;
        }
    }
}
