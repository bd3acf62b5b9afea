/*
 * Lets a workman set their own callout charge for each subcategory, checks it against a per-row
 * maximum and sends the whole set to the server. On open, init reads the user id and the location
 * and category choices saved in SharedPreferences. If a connection is present it posts the ids to
 * getCategoryWiseRatesGold, and parseJSONCategoryWiseRates fills arrayListCalloutFee, sorts it and
 * binds it to the RecyclerView through the inner adapter. Each row's workman fee field writes
 * edits back into that shared list after a one-second pause, and the submit handler reads its
 * values from the list, not from the views. Submit posts comma-joined lists to
 * setGoldPlanCalloutFee, and on a "success" status it copies the chosen location into
 * workmen_prefs and closes.
 */
package com.elrevia.workmen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.elrevia.models.Model_Recycler_CalloutFeeGold;
import com.elrevia.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Setup_Service_Type_ForGoldPackageStep2 extends BaseActivity_Workmen {
    String str_country, str_state, str_city, str_wallet_balance;
    /**
     * Location names and comma-joined id lists read from prefs_setcalloutfee; categoryIds and
     * subCategoryIds are replaced on submit with the ids taken from the rows in their current
     * order.
     */
    String country, state, city, countryIds, stateIds, cityIds, categoryIds, subCategoryIds;
    ConnectionDetector cd;
    /**
     * Read from CallOutJobsPrefs under "user_id", empty when absent, and sent with both server
     * requests.
     */
    String workmenId;
    LinearLayout ll_back;
    RecyclerView recyclerCalloutFee;
    TextView tv_submit;
    /**
     * Shared by the adapter, the row watchers and the submit handler. It stays null unless init
     * finds a connection, and rows are only appended by parseJSONCategoryWiseRates.
     */
    private ArrayList<Model_Recycler_CalloutFeeGold> arrayListCalloutFee;
    /**
     * Created only after at least one row has been parsed, so it is null while the list is empty.
     */
    RecyclerViewAdapterCallOutFee adapterCallOutFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tv_activity_title is inherited from BaseActivity_Workmen and is used only after
        // super.onCreate has run.
        tv_activity_title.setText("SETUP CALLOUT FEE");
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_setup_service_types_gold_package_step2, null);
        // The step's own layout replaces whatever content_frame held, and init must run after this
        // so its findViewById calls can reach the inflated views.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        init();
    }

    public void init() {
        cd = new ConnectionDetector(this);

        // Mode 0 is Context.MODE_PRIVATE; missing keys fall back to empty strings.
        SharedPreferences prefs_id = getSharedPreferences("CallOutJobsPrefs", 0);
        workmenId = prefs_id.getString("user_id", "");

        SharedPreferences prefs = getSharedPreferences("workmen_prefs", 0);
        str_city = prefs.getString("city", "");
        str_state = prefs.getString("state", "");
        str_country = prefs.getString("country", "");
        str_wallet_balance = prefs.getString("wallet_balance", "");
        String plan = prefs.getString("plan","").trim();

        // The previous setup step is read here; these values are sent back unchanged on submit and
        // are copied into workmen_prefs after a successful save.
        SharedPreferences prefsSetup = getSharedPreferences("prefs_setcalloutfee", 0);
        country = prefsSetup.getString("country", "");
        state = prefsSetup.getString("state", "");
        city = prefsSetup.getString("city", "");
        countryIds = prefsSetup.getString("countryIds", "");
        stateIds = prefsSetup.getString("stateIds", "");
        cityIds = prefsSetup.getString("cityIds", "");
        categoryIds = prefsSetup.getString("categoryIds", "");
        subCategoryIds = prefsSetup.getString("subCategoryIds", "");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // The back arrow and the system back key both lead to mBackPressEvent, which closes the
        // screen without saving anything.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mBackPressEvent();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four accumulators, filled in step with each other so that the n-th entry of
                // every list belongs to the same row.
                String selectedWorkmanCalloutFee = "", selectedAdminFee = "", selectedSubCategoryIds = "", selectedCategoryIds = "";
                // With no connection at open the list was never created, and when the rates failed
                // to load it stays empty: either way there is nothing to send.
                if (arrayListCalloutFee == null || arrayListCalloutFee.isEmpty()) {
                    Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep2.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values are joined in the current row order of arrayListCalloutFee, which after
                // sortBySubCategoryAZ is by subcategory name, and the ids sent with them are taken
                // from the same rows so that each fee stays with its subcategory. For workman fees
                // 100 and 250 the loop builds ",100,250", which becomes "100,250".
                for (int i = 0; i < arrayListCalloutFee.size(); i++) {
                    // Fees come from the list and not from the EditTexts, so a typed value counts
                    // only once its row watcher has stored it; an emptied field has been stored as
                    // "0.00".
                    float maxCalloutFee = Float.parseFloat(arrayListCalloutFee.get(i).getMaxCalloutFee());
                    float adminFee = Float.parseFloat(arrayListCalloutFee.get(i).getAdminFee());
                    float workmenFee = Float.parseFloat(arrayListCalloutFee.get(i).getWorkmenFee());
                    // The amount the customer pays is the admin fee plus the workman fee. For
                    // admin 500, workman 1500 and max 1800 the sum is 2000, so row 1 is rejected.
                    float userFee = adminFee + workmenFee;
                    // Same cap rule as the row watcher: a max of 0 disables the check. The row
                    // number in the message is one-based, and nothing is sent until it is fixed.
                    if (maxCalloutFee > 0 && (userFee > maxCalloutFee)) {
                        new AlertDialog.Builder(Act_Setup_Service_Type_ForGoldPackageStep2.this)
                                .setMessage("Please Enter Your Callout Charges less than Max Callout Fee - " + String.valueOf(maxCalloutFee) + " For Row " + (i+1))
                                .setCancelable(false)
                                .setPositiveButton("OK", null)
                                .show();
                        return;
                    }
                    selectedWorkmanCalloutFee = selectedWorkmanCalloutFee + "," + arrayListCalloutFee.get(i).getWorkmenFee();
                    selectedAdminFee = selectedAdminFee + "," + arrayListCalloutFee.get(i).getAdminFee();
                    selectedSubCategoryIds = selectedSubCategoryIds + "," + arrayListCalloutFee.get(i).getSubCategoryId();
                    selectedCategoryIds = selectedCategoryIds + "," + arrayListCalloutFee.get(i).getCategoryId();
                }

                // Each list starts with a comma, which is stripped here; the trailing check only
                // fires if the last value itself ends in a comma.
                selectedWorkmanCalloutFee = removeFirstAndLastCharacter(selectedWorkmanCalloutFee, ',');
                selectedAdminFee = removeFirstAndLastCharacter(selectedAdminFee, ',');
                // Writing into the fields matters because submitCalloutFee's getParams reads
                // categoryIds and subCategoryIds from them.
                subCategoryIds = removeFirstAndLastCharacter(selectedSubCategoryIds, ',');
                categoryIds = removeFirstAndLastCharacter(selectedCategoryIds, ',');

                submitCalloutFee(selectedWorkmanCalloutFee, selectedAdminFee);
            }
        });


        recyclerCalloutFee = (RecyclerView) findViewById(R.id.recyclerCalloutFee);

        // The list is created only here, so parseJSONCategoryWiseRates can append to it; offline,
        // it stays null and submit shows the toast.
        if (cd.isConnectingToInternet()) {
            arrayListCalloutFee = new ArrayList<Model_Recycler_CalloutFeeGold>();
            // At this point the ids are still the comma lists saved by the previous step.
            getCategoryWiseRates(categoryIds, subCategoryIds);
        } else {
            Toast.makeText(this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getCategoryWiseRates(final String categoryId, final String subCategoryId) {
        // The dialog cannot be cancelled by the user, so each path out of the request (success and
        // error) dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        // Volley calls getParams when it builds the POST body, so the captured ids and workmenId
        // are sent form-encoded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getCategoryWiseRatesGold", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                parseJSONCategoryWiseRates(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("categoryId", categoryId);
                params.put("subcategoryId", subCategoryId);
                params.put("workmenId", workmenId);
                return params;
            }
        };
        // Sets a 25 second timeout and one retry; with backoff multiplier 1.0 Volley doubles the
        // timeout to 50 seconds for that retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void parseJSONCategoryWiseRates(String response) {
        try {
            // The body must be a JSON array; anything else throws and falls to the outer catch. An
            // empty array leaves the list empty with no message shown.
            JSONArray jsonArray = new JSONArray(response);

            if (jsonArray.length() > 0) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Every object must carry all eight keys, because getString throws on a
                        // missing one. Rows parsed before such a failure stay in the list, but no
                        // adapter is set.
                        JSONObject object = jsonArray.getJSONObject(i);

                        Model_Recycler_CalloutFeeGold model_recycler_calloutFeeGold = new Model_Recycler_CalloutFeeGold();
                        // Server keys map to fields: service_amt is the admin fee, callout_amt the
                        // maximum, tradesman_charge the workman fee and tot_callout_charge the
                        // total.
                        model_recycler_calloutFeeGold.setAdminFee(object.getString("service_amt"));
                        model_recycler_calloutFeeGold.setMaxCalloutFee(object.getString("callout_amt"));
                        model_recycler_calloutFeeGold.setCategoryId(object.getString("fld_cat_id"));
                        model_recycler_calloutFeeGold.setCategoryName(object.getString("fld_cat_name"));
                        model_recycler_calloutFeeGold.setSubCategoryId(object.getString("fld_subcat_id"));
                        model_recycler_calloutFeeGold.setSubCategoryName(object.getString("fld_subcat_name"));
                        model_recycler_calloutFeeGold.setTotalCalloutFee(object.getString("tot_callout_charge"));
                        model_recycler_calloutFeeGold.setWorkmenFee(object.getString("tradesman_charge"));
                        arrayListCalloutFee.add(model_recycler_calloutFeeGold);
                    }

                    if (arrayListCalloutFee.size() > 0) {
                        try {
                            // Sorting happens before the adapter exists, so adapter positions, the
                            // row numbers in the submit alert and the order of the submitted lists
                            // all follow subcategory name order.
                            sortBySubCategoryAZ();
                            adapterCallOutFee = new RecyclerViewAdapterCallOutFee(this);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                            recyclerCalloutFee.setLayoutManager(mLayoutManager);
                            recyclerCalloutFee.setItemAnimator(new DefaultItemAnimator());
                            recyclerCalloutFee.setAdapter(adapterCallOutFee);
                            adapterCallOutFee.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    private void sortBySubCategoryAZ() {
        Collections.sort(arrayListCalloutFee, new Comparator<Model_Recycler_CalloutFeeGold>() {
            public int compare(Model_Recycler_CalloutFeeGold obj1, Model_Recycler_CalloutFeeGold obj2) {
                // String.compareTo compares char codes, so the sort is case-sensitive and "Zinc"
                // sorts before "alarm".
                return obj1.getSubCategoryName().compareTo(obj2.getSubCategoryName());
            }
        });
    }

    private void submitCalloutFee(final String selectedWorkmanCalloutFee, final String selectedAdminFee) {
        // Same non-cancellable dialog and the same retry policy as the rates request.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "setGoldPlanCalloutFee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                parseJSONCalloutFee(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // All eight values are read when Volley builds the body. The four lists hold one
                // entry per row, in row order.
                params.put("workmanId", workmenId);
                params.put("countryId", countryIds);
                params.put("stateId", stateIds);
                params.put("cityId", cityIds);
                params.put("categoryIds", categoryIds);
                params.put("subcategoryIds", subCategoryIds);
                params.put("tradesmanCharge", selectedWorkmanCalloutFee);
                params.put("adminCharge", selectedAdminFee);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void parseJSONCalloutFee(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Only an exact "success" counts. Any other status shows a failure toast and keeps the
            // screen open, and a missing status key throws into the catch.
            if (object.getString("status").equals("success")) {
                Toast.makeText(this, "Plan Updated Successfully..!", Toast.LENGTH_SHORT).show();
                SharedPreferences prefs = getSharedPreferences("workmen_prefs", 0);
                // Saves the location chosen in this setup into the main workman preferences;
                // commit writes synchronously, so the values are stored before the screen closes.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("city", city);
                edit.putString("state", state);
                edit.putString("country", country);
                edit.putString("countryIds", countryIds);
                edit.putString("stateIds", stateIds);
                edit.putString("cityIds", cityIds);
                edit.commit();
                finish();
                // super.onBackPressed goes straight to the base behaviour, bypassing this class's
                // override.
                super.onBackPressed();
            } else {
                Toast.makeText(this, "Unable to setup your plan..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the given character from the start and from the end of the string, where present.
     *
     * @param mString the string to trim
     * @param mChar   The character to be removed
     * @return the trimmed string
     */
    public String removeFirstAndLastCharacter(String mString, char mChar) {
        // For ",100,250" the first step gives "100,250", and the last step leaves it unchanged. A
        // lone "," becomes "" after the first step, which the length check then returns as is.
        // null is returned unchanged.
        if (mString != null && mString.length() > 0 && mString.charAt(0) == mChar) {
            mString = mString.substring(1);
        }

        return mString != null && mString.length() > 0 && mString.charAt(mString.length() - 1) == mChar ? mString.substring(0, mString.length() - 1) : mString;
    }

    @Override
    public void onBackPressed() {
        // The system back key is routed through the same method as the on-screen back arrow.
        mBackPressEvent();
    }

    public void mBackPressEvent() {
        // Leaves without sending anything, so unsaved fee edits are lost.
        finish();
    }

    /**
     * Caches one row's views; the layout is list_item_callout_fee, inflated by the adapter.
     */
    class RecyclerViewHolderCalloutFee extends RecyclerView.ViewHolder {

        EditText et_admin_fee, et_max_callout_fee, et_workmen_callout_fee, et_total_callout_fee;
        TextView tv_sub_category_name;
        LinearLayout ll_callout_fee;
        View view;

        public RecyclerViewHolderCalloutFee(View view) {
            super(view);

            tv_sub_category_name = (TextView) view.findViewById(R.id.tv_sub_category_name);
            et_admin_fee = (EditText) view.findViewById(R.id.et_admin_fee);
            et_max_callout_fee = (EditText) view.findViewById(R.id.et_max_callout_fee);
            et_workmen_callout_fee = (EditText) view.findViewById(R.id.et_workmen_callout_fee);
            et_total_callout_fee = (EditText) view.findViewById(R.id.et_total_callout_fee);
            ll_callout_fee = (LinearLayout) view.findViewById(R.id.ll_callout_fee);

            this.view = view;
        }
    }

    /**
     * Reads the activity's arrayListCalloutFee directly. The context is used only to load the row
     * background drawable.
     */
    public class RecyclerViewAdapterCallOutFee extends RecyclerView.Adapter<RecyclerViewHolderCalloutFee> {
        private Context context;

        public RecyclerViewAdapterCallOutFee(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is null, so the RecyclerView can be queried before any data
            // arrives.
            if (arrayListCalloutFee != null) {
                return arrayListCalloutFee.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Giving every position its own view type means RecyclerView only reuses a holder for
            // the same position. The position captured by the watcher added in onBindViewHolder
            // therefore keeps matching that row.
            return position;
        }

        @Override
        public RecyclerViewHolderCalloutFee onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the row layout
            ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_callout_fee, parent, false);
            // create ViewHolder
            RecyclerViewHolderCalloutFee listHolder = new RecyclerViewHolderCalloutFee(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCalloutFee holder, final int position) {
            final RecyclerViewHolderCalloutFee recyclerViewHolderCalloutFee = holder;

            recyclerViewHolderCalloutFee.tv_sub_category_name.setText(arrayListCalloutFee.get(position).getSubCategoryName());
            recyclerViewHolderCalloutFee.et_admin_fee.setText(arrayListCalloutFee.get(position).getAdminFee());
            recyclerViewHolderCalloutFee.et_max_callout_fee.setText(arrayListCalloutFee.get(position).getMaxCalloutFee());
            recyclerViewHolderCalloutFee.et_workmen_callout_fee.setText(arrayListCalloutFee.get(position).getWorkmenFee());
            // The total is shown with a currency prefix and is never parsed back; submit sends
            // only the workman and admin fees.
            recyclerViewHolderCalloutFee.et_total_callout_fee.setText("₦ " + arrayListCalloutFee.get(position).getTotalCalloutFee());
            recyclerViewHolderCalloutFee.ll_callout_fee.setBackground(context.getResources().getDrawable(R.drawable.border_top_and_bottom_white_filled));

            // Debounced check of the workman fee: the row's total and the list entry are updated
            // only after typing has paused for DELAY milliseconds.
            recyclerViewHolderCalloutFee.et_workmen_callout_fee.addTextChangedListener(new TextWatcher() {

                // Each watcher owns its own Timer, so pauses in different rows are timed
                // separately.
                private Timer timer = new Timer();
                private final long DELAY = 1000; // milliseconds

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(final Editable s) {

                    try {
                        // A cancelled Timer cannot schedule again, so a new one is made. Each
                        // keystroke restarts the wait, and only the last value in a burst of
                        // typing is checked.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                                           @Override
                                           public void run() {
                                               // Runs on the Timer's background thread, which is
                                               // why every dialog, view change and list write below
                                               // is posted through runOnUiThread.
                                               try {
                                                   if (recyclerViewHolderCalloutFee.et_workmen_callout_fee.getText().toString().trim().length() > 0) {
                                                       // The admin fee and the maximum are read fresh from
                                                       // the list entry for this row's captured position.
                                                       final float adminFee = Float.parseFloat(arrayListCalloutFee.get(position).getAdminFee());
                                                       final float maxCalloutFee = Float.parseFloat(arrayListCalloutFee.get(position).getMaxCalloutFee());
                                                       final String str_workmen_fee = recyclerViewHolderCalloutFee.et_workmen_callout_fee.getText().toString().trim();
                                                       final float f_workmen_fee = Float.parseFloat(str_workmen_fee);
                                                       final float f_user_fee = adminFee + f_workmen_fee;

                                                       // For admin 500, max 1800 and a typed 1500, the sum
                                                       // is 2000, so the alert offers 1300.0. The field is
                                                       // reset to "1300.0", and the total shows "₦ 1800.0".
                                                       if (maxCalloutFee > 0 && f_user_fee > maxCalloutFee) {
                                                           runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   new AlertDialog.Builder(Act_Setup_Service_Type_ForGoldPackageStep2.this)
                                                                           .setMessage("Please Enter Your Callout Charges less than Max Callout Fee - " + String.valueOf(maxCalloutFee - adminFee))
                                                                           .setCancelable(false)
                                                                           .setPositiveButton("OK", null)
                                                                           .show();

                                                                   arrayListCalloutFee.get(position).setWorkmenFee(String.valueOf(maxCalloutFee - adminFee));
                                                                   // This setText fires the watcher again. After the
                                                                   // pause, 1300 + 500 equals 1800, which is not above
                                                                   // the max, so the else branch stores a total of
                                                                   // "1800.0".
                                                                   recyclerViewHolderCalloutFee.et_workmen_callout_fee.setText(String.valueOf(maxCalloutFee - adminFee));
                                                                   recyclerViewHolderCalloutFee.et_total_callout_fee.setText("₦ " + maxCalloutFee);
                                                               }
                                                           });

                                                       } else {
                                                           runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   // The total is stored as a float string, so admin
                                                                   // 500 plus typed 1000 becomes "1500.0". The typed
                                                                   // text is stored exactly as entered.
                                                                   arrayListCalloutFee.get(position).setTotalCalloutFee(String.valueOf(adminFee + f_workmen_fee));
                                                                   arrayListCalloutFee.get(position).setWorkmenFee(str_workmen_fee);

                                                                   recyclerViewHolderCalloutFee.et_total_callout_fee.setText("₦ " + String.valueOf(adminFee + f_workmen_fee));
                                                               }
                                                           });
                                                       }
                                                   } else {
                                                       runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               // An emptied field is stored as "0.00", so submit
                                                               // parses it as zero; the shown total then falls back
                                                               // to the admin fee alone.
                                                               arrayListCalloutFee.get(position).setWorkmenFee("0.00");
                                                               recyclerViewHolderCalloutFee.et_total_callout_fee.setText("₦ " + arrayListCalloutFee.get(position).getAdminFee());
                                                           }
                                                       });
                                                   }
                                               } catch (Exception e) {
                                                   // Text that is not a number, such as ".", makes
                                                   // parseFloat throw, and the error is caught here.
                                                   // The list keeps the row's previous workman fee.
                                                   e.printStackTrace();
                                               }
                                           }
                                       }
                                , DELAY);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
