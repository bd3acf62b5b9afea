/*
 * Lets a workman choose one location and one service subcategory through five cascading spinners.
 * For that choice it shows the admin fee and maximum callout fee the server returns, checks the
 * workman's own fee against the cap and posts the result. init builds placeholder lists, restores
 * the saved location and service from preferences, registers the spinner listeners and requests
 * countries and categories. Each selection then feeds the next: a country carries its states, a
 * state loads its cities, a city enables categories, a category carries its subcategories, and a
 * subcategory loads the rates. The str_*_id fields hold the current selection that listeners,
 * requests and submit all read and write.
 */
package com.elrevia.workmen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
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
import com.elrevia.models.Model_Spinner_Category;
import com.elrevia.models.Model_Spinner_City;
import com.elrevia.models.Model_Spinner_Country;
import com.elrevia.models.Model_Spinner_State;
import com.elrevia.models.Model_Spinner_SubCategory;
import com.elrevia.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on the workmen base screen, whose content frame receives this layout. It is its own click
 * listener, and tv_submit is the only view given that listener here, so onClick handles just the
 * submit tap.
 */
public class Act_Setup_Service_TypesForStandardPackage extends BaseActivity_Workmen implements  View.OnClickListener {

    /**
     * Checked before the requests started by init, the listeners and submit. When it reports no
     * connection, a toast is shown and nothing is queued.
     */
    ConnectionDetector cd = new ConnectionDetector(this);

    private Spinner sp_country,sp_state,sp_city,sp_category,sp_subcategory;
    /**
     * Wraps arrayListCountry, which parseJSONCountry fills in place, so re-setting this adapter on
     * the spinner shows the loaded countries.
     */
    private ArrayAdapter<Model_Spinner_Country> arrayAdapterCountry;
    /**
     * An id of "0" marks the placeholder row. Most checks also treat an empty id as none, but the
     * submit validation tests only for "0".
     */
    private String str_country_id = "0", str_state_id = "0", str_city_id = "0";
    /**
     * Filled only when submit is tapped, and written to workmen_prefs after the server reports
     * success.
     */
    private String str_country_name = "", str_state_name = "", str_city_name = "";
    /**
     * arrayAdapterState and arrayAdapterSubCategory keep wrapping the lists created in init even
     * after the list fields are pointed elsewhere. The country and category listeners give their
     * spinners fresh adapters over each item's own list instead.
     */
    private ArrayAdapter<Model_Spinner_State> arrayAdapterState;
    private ArrayAdapter<Model_Spinner_City> arrayAdapterCity;
    private ArrayAdapter<Model_Spinner_Category> arrayAdapterCategory;
    private ArrayAdapter<Model_Spinner_SubCategory> arrayAdapterSubCategory;
    /**
     * Reassigned in parseJSONCountry once per country, so after parsing this field names the last
     * country's state list and not the list arrayAdapterState shows.
     */
    private ArrayList<Model_Spinner_State> arrayListState = new ArrayList<Model_Spinner_State>();
    private ArrayList<Model_Spinner_City> arrayListCity = new ArrayList<Model_Spinner_City>();
    private ArrayList<Model_Spinner_Country> arrayListCountry = new ArrayList<Model_Spinner_Country>();
    private ArrayList<Model_Spinner_Category> arrayListCategory = new ArrayList<Model_Spinner_Category>();
    /**
     * Pointed at the selected category's own subcategory list by the category listener, which the
     * subcategory index lookup then searches.
     */
    private ArrayList<Model_Spinner_SubCategory> arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();

    /**
     * Current category and subcategory. init first sets them from the saved service type, and the
     * listeners and submit overwrite them with spinner values.
     */
    private String str_category_id = "0",str_subcategory_id = "0", str_subcategory_name = "";
    /**
     * Read from CallOutJobsPrefs, empty when absent, and sent as userId on submit.
     */
    private String user_id;
    /**
     * The admin and max fee fields are filled from the rates response; the workman fee is typed,
     * or derived from the saved callout fee.
     */
    EditText et_admin_fee,et_workmen_callout_fee,et_max_callout_fee;
    /**
     * tv_sub_category_name labels the chosen subcategory, and tv_total_callout_fee shows the admin
     * fee plus the workman fee with a currency sign.
     */
    TextView tv_sub_category_name,tv_total_callout_fee,tv_submit;
    /**
     * Trimmed text of the workman fee field, captured on each submit tap and posted as
     * tradesmanCharge.
     */
    private String str_workmenCalloutFee = "0.00";
    // The saved service, kept apart from the ids that the listeners overwrite with each placeholder
    // shown before the lists load; each is selected once, right after its list is set.
    private String saved_state_id = "0", saved_city_id = "0", saved_category_id = "0", saved_subcategory_id = "0";
    // The saved service's total fee, kept apart from the workman fee that a submit tap reads.
    private String saved_callout_fee = "0.00";

    /**
     * Registers the screen in Class_Global.LIST_ACTIVITY, swaps the base frame's children for this
     * layout and then runs init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity_Workmen.tv_activity_title.setText("SETUP SERVICE TYPES");
        Class_Global.LIST_ACTIVITY.add(this);
        FrameLayout content_frame = findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_setup_service_types_standard_package, null);
        // Clears the frame first, so only this layout's views sit inside it.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        // Must follow addView, because init looks up its spinners and fields inside the layout
        // just added.
        init();
    }
    /**
     * The order of steps matters: views and placeholder adapters first, then the saved ids, then
     * the listeners, then the first request whose response starts the cascade. Finally it attaches
     * the debounced fee check to the workman field.
     */
    public void init()
    {
        //getting user_id from sharedpreference
        SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");

        sp_country = findViewById(R.id.spinner_country);
        sp_state = findViewById(R.id.spinner_state);
        sp_city = findViewById(R.id.spinner_city);
        sp_category = findViewById(R.id.sp_category);
        sp_subcategory = findViewById(R.id.sp_subcategory);
        et_admin_fee   = findViewById(R.id.et_admin_fee);
        et_workmen_callout_fee    = findViewById(R.id.et_workmen_callout_fee);
        et_max_callout_fee   = findViewById(R.id.et_max_callout_fee);
        tv_sub_category_name  = findViewById(R.id.tv_sub_category_name);
        tv_total_callout_fee  = findViewById(R.id.tv_total_callout_fee);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);

        // Fresh lists are made before the adapters wrap them. The country list starts empty and
        // gets its placeholder only from parseJSONCountry.
        arrayListCountry = new ArrayList<Model_Spinner_Country>();
        arrayListState = new ArrayList<Model_Spinner_State>();
        arrayListCity = new ArrayList<Model_Spinner_City>();
        arrayListCategory = new ArrayList<Model_Spinner_Category>();
        arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();

        // Each list keeps a placeholder with id "0" at index 0. The parsers clear only from index
        // 1 onward, so the placeholder always stays first.
        arrayListState.add(new Model_Spinner_State("0", "Select State", ""));
        arrayListCity.add(new Model_Spinner_City("0", "Select City"));
        arrayListCategory.add(new Model_Spinner_Category("0", "Select Category"));
        arrayListSubCategory.add(new Model_Spinner_SubCategory("0", "Select SubCategory"));

        // Each adapter wraps the very list object held in its field at this moment, so lists
        // filled in place show up once the adapter is set again.
        arrayAdapterCountry = new ArrayAdapter<Model_Spinner_Country>(this, android.R.layout.simple_spinner_item, arrayListCountry);
        arrayAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterState = new ArrayAdapter<Model_Spinner_State>(this, android.R.layout.simple_spinner_item, arrayListState);
        arrayAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterCity = new ArrayAdapter<Model_Spinner_City>(this, android.R.layout.simple_spinner_item, arrayListCity);
        arrayAdapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterCategory = new ArrayAdapter<Model_Spinner_Category>(this, android.R.layout.simple_spinner_item, arrayListCategory);
        arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrayAdapterSubCategory = new ArrayAdapter<Model_Spinner_SubCategory>(this, android.R.layout.simple_spinner_item, arrayListSubCategory);
        arrayAdapterSubCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Starts every spinner on its placeholder without animation, before any listener is
        // attached.
        sp_country.setAdapter(arrayAdapterCountry);
        sp_country.setSelection(0, false);
        sp_state.setAdapter(arrayAdapterState);
        sp_state.setSelection(0, false);
        sp_city.setAdapter(arrayAdapterCity);
        sp_city.setSelection(0, false);
        sp_category.setAdapter(arrayAdapterCategory);
        sp_category.setSelection(0, false);
        sp_subcategory.setAdapter(arrayAdapterSubCategory);
        sp_subcategory.setSelection(0, false);

        //check preference is exit or not.
        try{
            // The stored ids may be comma-separated lists, and only the first element is used. For
            // example, "5,9" gives "5", the default "0" gives "0", and an empty stored string
            // gives "", which later checks treat as none.
            SharedPreferences preferences = getSharedPreferences("workmen_prefs", MODE_PRIVATE);
            String countryId = preferences.getString("countryIds", "0");
            String stateId = preferences.getString("stateIds", "0");
            String cityId = preferences.getString("cityIds", "0");
            String[] arrCountry = countryId.split(",");
            String[] arrState = stateId.split(",");
            String[] arrCity = cityId.split(",");
            str_country_id = arrCountry[0];
            str_state_id = arrState[0];
            str_city_id = arrCity[0];
            // Copies used once to restore the selection, since the listeners overwrite
            // str_state_id and str_city_id whenever a spinner reports its placeholder.
            saved_state_id = str_state_id;
            saved_city_id = str_city_id;

            //getting service type if already exit
            try
            {
                // service_type is a JSON array, and only its first object is restored. For
                // example,
                // [{"cat_id":"4","subcat_id":"12","subcat_name":"X","callout_fee":"1500.00"}] sets
                // category "4", subcategory "12" and saved fee "1500.00".
                String service_type = preferences.getString("service_type","");
                if(service_type.length() > 0)
                {
                    JSONArray arr_service_type = new JSONArray(service_type);

                    if(arr_service_type.length() > 0)
                    {
                        JSONObject jsonObject = arr_service_type.getJSONObject(0);
                        str_subcategory_name = jsonObject.getString("subcat_name");
                        str_subcategory_id  = jsonObject.getString("subcat_id");
                        str_category_id   = jsonObject.getString("cat_id");
                        saved_callout_fee     = jsonObject.getString("callout_fee");
                        // The saved ids are copied only after all four keys have been read. A
                        // missing key throws first, leaving the saved ids at "0" even if some str_
                        // fields were already set.
                        saved_category_id = str_category_id;
                        saved_subcategory_id = str_subcategory_id;
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // Listeners are attached only after the restored ids are in place and before the
            // country request, so the selection events from the first load already see those ids.
            spinnerCountryClick();
            spinnerStateClick();
            spinnerCategoryClick();
            spinnerSubCategoryClick();
            spinnerCityClick();

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // The whole cascade starts from this single request. Without a connection, the country
        // spinner stays empty and the others keep their placeholders.
        if (cd.isConnectingToInternet()) {
            getCountryAndCategory();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
        }

        //validate workmen callout fee according to admin and max calloutfee
        et_workmen_callout_fee.addTextChangedListener(new TextWatcher() {
            // Replaced on each edit. The pending check is dropped, so only the last edit within
            // 500 ms runs.
            private Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    // A cancelled java.util.Timer cannot schedule again, so a new Timer is created
                    // after cancelling the old one.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the timer's background thread. Every view change
                                    // below is posted through runOnUiThread.
                                    try {
                                        if (et_workmen_callout_fee.getText().toString().trim().length() > 0) {
                                            // If the rates have not loaded yet, the admin or max
                                            // field is empty and parseFloat throws. The exception
                                            // is printed at the catch below and the total is left
                                            // as it was.
                                            final float floatAdminFee = Float.parseFloat(et_admin_fee.getText().toString());
                                            final float floatMaxCalloutFee = Float.parseFloat(et_max_callout_fee.getText().toString());
                                            String str_workmen_fee = et_workmen_callout_fee.getText().toString().trim();
                                            final float floatWorkmenFee = Float.parseFloat(str_workmen_fee);
                                            float totalCalloutFee = floatWorkmenFee + floatAdminFee;
                                            // A cap of 0 turns the check off. With admin 500, cap
                                            // 3000 and fee 2800, the total of 3300 exceeds 3000,
                                            // so the dialog offers 2500.0.
                                            if (floatMaxCalloutFee > 0.0 && (totalCalloutFee) > floatMaxCalloutFee) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(Act_Setup_Service_TypesForStandardPackage.this)
                                                                .setMessage("Please Enter Your Callout Charges less than Max Callout Fee - " +
                                                                        String.valueOf(floatMaxCalloutFee - floatAdminFee))
                                                                .setCancelable(false)
                                                                .setPositiveButton("OK", null)
                                                                .show();

                                                        // Setting the text fires this watcher again. 500 ms
                                                        // later, 2500.0 plus 500 equals the cap, which is
                                                        // not above it, so the else branch shows 3000.0.
                                                        et_workmen_callout_fee.setText(String.valueOf(floatMaxCalloutFee - floatAdminFee));
                                                        tv_total_callout_fee.setText("₦ " + String.valueOf(floatMaxCalloutFee));
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // For example, admin 500 with fee 1200 shows "₦
                                                        // 1700.0", since String.valueOf of a float always
                                                        // keeps a decimal part.
                                                        tv_total_callout_fee.setText("₦ " + String.valueOf(floatAdminFee + floatWorkmenFee));
                                                    }
                                                });
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // With the fee field blank, the total shows the
                                                    // admin fee text exactly as it appears in its field.
                                                    tv_total_callout_fee.setText("₦ " + et_admin_fee.getText().toString());
                                                }
                                            });
                                        }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            DELAY
                    );
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    //get country index by country id
    private int getIndexByCountryId(String strCountryID) {
        for (int i = 0; i < arrayListCountry.size(); i++) {
            String strId = arrayListCountry.get(i).getCountryId().trim();
            if (strId.equals(strCountryID)) {
                return i;
            }
        }
        return -1;
    }

    //get state index by state id
    private int getIndexByStateId(String strStateID) {
        // Searches whichever list arrayListState names at the moment of the call.
        for (int i = 0; i < arrayListState.size(); i++) {
            String strId = arrayListState.get(i).getStateId().trim();
            if (strId.equals(strStateID)) {
                return i;
            }
        }
        return -1;
    }

    //get city index by city id
    private int getIndexByCityId(String strCityID) {
        // arrayListCity is never reassigned after init, so the index found here matches the
        // position in arrayAdapterCity.
        for (int i = 0; i < arrayListCity.size(); i++) {
            String strId = arrayListCity.get(i).getCityId().trim();
            if (strId.equals(strCityID)) {
                return i;
            }
        }
        return -1;
    }

    //get category index by category id
    private int getIndexByCategoryId(String strCategoryID) {
        // arrayListCategory is only filled in place, so the index matches the category spinner's
        // position.
        for (int i = 0; i < arrayListCategory.size(); i++) {
            String strId = arrayListCategory.get(i).getCategoryId().trim();
            if (strId.equals(strCategoryID)) {
                return i;
            }
        }
        return -1;
    }

    //get sub category index by sub category id
    private int getIndexBySubCategoryId(String strSubCategoryID) {
        // The category listener points arrayListSubCategory at the selected category's list just
        // before calling this, so the index matches the new subcategory adapter.
        for (int i = 0; i < arrayListSubCategory.size(); i++) {
            String strId = arrayListSubCategory.get(i).getSubCategoryId().trim();
            if (strId.equals(strSubCategoryID)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v)
    {
        // Reads every spinner's current item instead of trusting the ids the listeners stored, so
        // what is sent matches what is shown.
        if(v.getId() == R.id.tv_submit)
        {
            try {
                // Trimmed, so a field with only spaces counts as empty in the check below.
                str_workmenCalloutFee = et_workmen_callout_fee.getText().toString().trim();

                // If the country request failed, the spinner is empty, getSelectedItem returns
                // null, and the method call below throws. The outer catch then prints the error
                // and no message is shown.
                Model_Spinner_Country modelSpinnerCountry = (Model_Spinner_Country) sp_country.getSelectedItem();
                str_country_id = modelSpinnerCountry.getCountryId();
                str_country_name = modelSpinnerCountry.getCountryName();

                Model_Spinner_State modelSpinnerState = (Model_Spinner_State) sp_state.getSelectedItem();
                str_state_id = modelSpinnerState.getStateId();
                str_state_name = modelSpinnerState.getStateName();

                Model_Spinner_City modelSpinnerCity = (Model_Spinner_City) sp_city.getSelectedItem();
                str_city_id = modelSpinnerCity.getCityId();
                str_city_name = modelSpinnerCity.getCityName();

                Model_Spinner_Category modelSpinnerCategory = (Model_Spinner_Category) sp_category.getSelectedItem();
                str_category_id = modelSpinnerCategory.getCategoryId();

                Model_Spinner_SubCategory modelSpinnerSubCategory = (Model_Spinner_SubCategory) sp_subcategory.getSelectedItem();
                str_subcategory_id = modelSpinnerSubCategory.getSubCategoryId();
                str_subcategory_name = modelSpinnerSubCategory.getSubCategoryName();

                // The checks run in spinner order, and only the first failing one shows its toast.
                if(str_country_id.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Please Select Country",Toast.LENGTH_LONG).show();
                }else if(str_state_id.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Please Select State",Toast.LENGTH_LONG).show();
                }else if(str_city_id.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Please Select City",Toast.LENGTH_LONG).show();
                }
                else if(str_category_id.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Please Select Category",Toast.LENGTH_LONG).show();
                }else if(str_subcategory_id.equals("0"))
                {
                    Toast.makeText(getApplicationContext(),"Please Select SubCategory",Toast.LENGTH_LONG).show();
                }
                else if(str_workmenCalloutFee.equals(""))
                {
                    Toast.makeText(getApplicationContext(),"Please Enter Your Callout Fee",Toast.LENGTH_LONG).show();
                }
                else
                {
                    // An empty admin or max field makes parseFloat throw. The outer catch absorbs
                    // it, so nothing is shown or sent.
                    final float floatAdminFee = Float.parseFloat(et_admin_fee.getText().toString());
                    final float floatMaxCalloutFee = Float.parseFloat(et_max_callout_fee.getText().toString());
                    String str_workmen_fee = et_workmen_callout_fee.getText().toString().trim();
                    final float floatWorkmenFee = Float.parseFloat(str_workmen_fee);

                    // The same check as the text watcher's, on admin plus workman fee. Admin 500,
                    // cap 3000 and a fee of 2800 set the field to 2500.0 and show a total of
                    // 3000.0, and nothing is sent.
                    if (floatMaxCalloutFee > 0.0 && (floatAdminFee + floatWorkmenFee) > floatMaxCalloutFee) {
                        new AlertDialog.Builder(Act_Setup_Service_TypesForStandardPackage.this)
                                .setMessage("Please Enter Your Callout Charges less than Max Callout Fee - " +
                                        String.valueOf(floatMaxCalloutFee - floatAdminFee))
                                .setCancelable(false)
                                .setPositiveButton("OK", null)
                                .show();

                        et_workmen_callout_fee.setText(String.valueOf(floatMaxCalloutFee - floatAdminFee));
                        tv_total_callout_fee.setText("₦ " + String.valueOf(floatMaxCalloutFee));

                    } else {
                        // The total is shown before posting. The request body reads the fields set
                        // above when Volley builds it.
                        tv_total_callout_fee.setText("₦ " + String.valueOf(floatAdminFee + floatWorkmenFee));

                        if(cd.isConnectingToInternet())
                        {
                            submitCalloutFee();
                        }else
                        {
                            Toast.makeText(getApplicationContext(),"No Internet Connection..!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    //get country and category
    private void getCountryAndCategory() {
        // Cannot be dismissed by the user. Both the success and error callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        // POST with no parameters. Volley delivers the response on the main thread, where parsing
        // touches the spinners.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getCountryAndCategory",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONCountry(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                });
        // A 25-second timeout with a single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        // Uses the queue shared through Class_Global, so all of this screen's requests go through
        // one queue.
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing category and country JSON
    private void parseJSONCountry(String jsonResponse) {
        try {
            // Trims both lists back to their first entry. On the first call the country list is
            // empty, so the placeholder is added at 457.
            if (arrayListCountry.size() > 1) {
                arrayListCountry.subList(1, arrayListCountry.size()).clear();
            }
            if (arrayListCategory.size() > 1) {
                arrayListCategory.subList(1, arrayListCategory.size()).clear();
            }
            try {
                JSONObject jsonObjectMain = new JSONObject(jsonResponse);
                JSONObject jsonObjectCountry;
                try {
                    // Countries and categories are parsed in separate try blocks, so a failure in
                    // one section still lets the other fill.
                    JSONArray jsonArrCountry = jsonObjectMain.getJSONArray("country");
                    // Gives the "Select Country" entry its own state list holding only a
                    // placeholder.
                    arrayListState = new ArrayList<Model_Spinner_State>();
                    arrayListState.add(new Model_Spinner_State("0", "Select State"));
                    arrayListCountry.add(new Model_Spinner_Country("0", "Select Country", arrayListState));
                    if (jsonArrCountry.length() > 0) {
                        for (int i = 0; i < jsonArrCountry.length(); i++) {
                            JSONArray arrState = jsonArrCountry.getJSONObject(i).getJSONArray("states");
                            // A new list is made per country because each country object keeps a
                            // reference to its list. Reusing one list would give every country the
                            // same states.
                            arrayListState = new ArrayList<Model_Spinner_State>();
                            arrayListState.add(new Model_Spinner_State("0", "Select State"));
                            // Three states are pinned at indexes 1 to 3, and server rows with
                            // those ids are skipped to avoid listing them twice. For example,
                            // server ids 13 and 5 give the order placeholder, 21, 13, 29, 5.
                            arrayListState.add(new Model_Spinner_State("21", "Lagos", "Nigeria"));
                            arrayListState.add(new Model_Spinner_State("13", "Abuja FCT", "Nigeria"));
                            arrayListState.add(new Model_Spinner_State("29", "Rivers", "Nigeria"));
                            for (int j = 0; j < arrState.length(); j++) {
                                JSONObject stateObject = arrState.getJSONObject(j);

                                if (!stateObject.getString("fld_state_id").equals("21") &&
                                        !stateObject.getString("fld_state_id").equals("13") &&
                                        !stateObject.getString("fld_state_id").equals("29")) {
                                    arrayListState.add(new Model_Spinner_State(stateObject.getString("fld_state_id").trim(), stateObject.getString("fld_state_name").trim()));
                                }
                            }
                            // A country is added only after its states parse. An error partway
                            // through stops the loop, but countries added earlier remain.
                            jsonObjectCountry = jsonArrCountry.getJSONObject(i);
                            arrayListCountry.add(new Model_Spinner_Country(jsonObjectCountry.getString("fld_country_id"),
                                                                              jsonObjectCountry.getString("fld_country_name"), arrayListState) );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try
                {
                    JSONArray jsonArrCategory = jsonObjectMain.getJSONArray("category");
                    arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();
                    arrayListSubCategory.add(new Model_Spinner_SubCategory("0", "Select Subcategory"));
                    if (jsonArrCategory.length() > 0) {
                        for (int i = 0; i < jsonArrCategory.length(); i++) {
                            JSONObject jsonObjectCategory = jsonArrCategory.getJSONObject(i);
                            JSONArray arrSubcategory = jsonObjectCategory.getJSONArray("subcategory");
                            // One subcategory list per category, for the same reason as the
                            // per-country state lists.
                            arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();
                            arrayListSubCategory.add(new Model_Spinner_SubCategory("0", "Select Subcategory"));
                            for (int j = 0; j < arrSubcategory.length(); j++) {
                                JSONObject subcategoryObject = arrSubcategory.getJSONObject(j);
                                arrayListSubCategory.add(new Model_Spinner_SubCategory(subcategoryObject.getString("fld_subcat_id").trim(), subcategoryObject.getString("fld_subcat_name").trim()));
                            }
                            arrayListCategory.add(new Model_Spinner_Category(jsonObjectCategory.getString("fld_cat_id"), jsonObjectCategory.getString("fld_cat_name"), arrayListSubCategory));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Re-setting the adapter shows the filled list. Selecting the saved country then
                // reaches the country listener, which starts the restore through states, cities,
                // categories and rates.
                sp_country.setAdapter(arrayAdapterCountry);
                if (str_country_id.equals("") || (str_country_id.equals("0"))) {
                    sp_country.setSelection(0, false);
                } else {
                    sp_country.setSelection(getIndexByCountryId(str_country_id), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    //get states by country id
    private void getStates(final String country_id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "get_state",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONStates(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("country_id", country_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing json states
    private void parseJSONStates(final String jsonResponse) {
        try {
            if (arrayListState.size() > 1) {
                arrayListState.subList(1, arrayListState.size()).clear();
            }
            try
            {
                JSONArray jsonArrState = new JSONArray(jsonResponse);
                JSONObject jsonObjectState;
                try
                {
                    if (jsonArrState.length() > 0)
                    {
                        // Same pinning as in parseJSONCountry: pinned ids come first, and their
                        // server rows are skipped.
                        arrayListState.add(new Model_Spinner_State("21", "Lagos", "Nigeria"));
                        arrayListState.add(new Model_Spinner_State("13", "Abuja FCT", "Nigeria"));
                        arrayListState.add(new Model_Spinner_State("29", "Rivers", "Nigeria"));
                        for (int i = 0; i < jsonArrState.length(); i++)
                        {
                            jsonObjectState = jsonArrState.getJSONObject(i);

                            if (!jsonObjectState.getString("fld_state_id").equals("21") &&
                                    !jsonObjectState.getString("fld_state_id").equals("13") &&
                                    !jsonObjectState.getString("fld_state_id").equals("29")) {
                                arrayListState.add(new Model_Spinner_State(jsonObjectState.getString("fld_state_id"), jsonObjectState.getString("fld_state_name"), jsonObjectState.getString("fld_country_name")));
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sp_state.setAdapter(arrayAdapterState);
                if (str_state_id.equals("") || (str_state_id.equals("0"))) {
                    sp_state.setSelection(0, false);
                } else {
                    // The id not being found gives -1 here, which is passed on as it is.
                    sp_state.setSelection(getIndexByStateId(str_state_id), false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    //get cities
    private void getCities(final String state_id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "get_city",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        dialog.dismiss();
                        parseJSONCities(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("state_id", state_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing json cities
    private void parseJSONCities(final String jsonResponse) {
        try {
            if (arrayListCity.size() > 1) {
                arrayListCity.subList(1, arrayListCity.size()).clear();
            }
            try
            {
                JSONArray jsonArrCity = new JSONArray(jsonResponse);
                JSONObject jsonObjectCity;
                try
                {
                    if (jsonArrCity.length() > 0) {
                        for (int i = 0; i < jsonArrCity.length(); i++)
                        {
                            jsonObjectCity = jsonArrCity.getJSONObject(i);
                            arrayListCity.add(new Model_Spinner_City(jsonObjectCity.getString("fld_city_id"), jsonObjectCity.getString("fld_city_name")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sp_city.setAdapter(arrayAdapterCity);
                // The city id saved in init is selected on the first load, the current one after.
                if (!saved_city_id.equals("0")) {
                    str_city_id = saved_city_id;
                    saved_city_id = "0";
                }
                // The resulting selection reaches the city listener, which moves the cascade on to
                // categories.
                if (str_city_id.equals("") || (str_city_id.equals("0"))) {
                    sp_city.setSelection(0, false);
                } else {
                    sp_city.setSelection(getIndexByCityId(str_city_id), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    //get subcategories
    private void getSubCategories(final String category_id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "get_subcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONSubCategory(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", category_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing JSON subcategories
    private void parseJSONSubCategory(final String jsonResponse) {
        try {
            if (arrayListSubCategory.size() > 1) {
                arrayListSubCategory.subList(1, arrayListSubCategory.size()).clear();
            }
            try
            {
                JSONArray jsonArrSubCategory = new JSONArray(jsonResponse);
                JSONObject jsonObjectSubCategory;
                try {
                    if (jsonArrSubCategory.length() > 0) {
                        for (int i = 0; i < jsonArrSubCategory.length(); i++) {
                            jsonObjectSubCategory = jsonArrSubCategory.getJSONObject(i);
                            arrayListSubCategory.add(new Model_Spinner_SubCategory(jsonObjectSubCategory.getString("fld_subcat_id"), jsonObjectSubCategory.getString("fld_subcat_name")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The selection uses str_subcategory_id. A "0" or empty id falls back to the
                // placeholder.
                sp_subcategory.setAdapter(arrayAdapterSubCategory);
                if (str_subcategory_id.equals("") || (str_subcategory_id.equals("0")))
                {
                    sp_subcategory.setSelection(0, false);
                }
                else
                {
                    sp_subcategory.setSelection(getIndexBySubCategoryId(str_subcategory_id), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    //get rates by country, state, city, category and subcategory id
    private void getCategoryWiseRates() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getCategoryWiseRatesStandard",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        dialog.dismiss();

                        parseJSONCategoryWiseRates(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the field values at that
                // moment are the ones sent.
                Map<String, String> params = new HashMap<>();
                params.put("countryId", str_country_id);
                params.put("stateId", str_state_id);
                params.put("cityId", str_city_id);
                params.put("categoryId", str_category_id);
                params.put("subcategoryId", str_subcategory_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing json rates
    private void parseJSONCategoryWiseRates(final String jsonResponse) {
        try
        {

            JSONObject jsonObjectRates = new JSONObject(jsonResponse);
            et_admin_fee.setText(jsonObjectRates.getString("service_amt"));
            et_max_callout_fee.setText(jsonObjectRates.getString("callout_amt"));
            // saved_callout_fee comes from the saved service type read in init. It is shown
            // minus the current service amount: a saved "1500.00" with service_amt "500" puts
            // 1000.0 in the workman field. The default "0.00" leaves the field untouched. A
            // missing key or unparsable number is caught, and fields set before it keep their new
            // text.
            Float calloutFee = Float.parseFloat(saved_callout_fee);
            Float serviceAmount = Float.parseFloat(jsonObjectRates.getString("service_amt"));
            if(calloutFee > 0)
            {
                // Nothing after init changes saved_callout_fee, so every rates response with a
                // positive saved fee rewrites the workman field this way. The text change also
                // fires the watcher, which updates the total 500 ms later.
                et_workmen_callout_fee.setText(String.valueOf(calloutFee-serviceAmount));
            }

        } catch (Exception e)
        {
            try
            {
                e.printStackTrace();
            }
            catch (Exception e1)
            {
                Toast.makeText(this,"Internal Server Error \nPlease try again..!",Toast.LENGTH_SHORT).show();
            }
        }
    }


    //function to submit plan details to server
    private void submitCalloutFee()
    {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "setStandardPlanCalloutFee",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();

                        parseJSONCalloutFee(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", user_id);
                params.put("countryId", str_country_id);
                params.put("stateId", str_state_id);
                params.put("cityId", str_city_id);
                params.put("categoryId", str_category_id);
                params.put("subcategoryId", str_subcategory_id);
                params.put("tradesmanCharge", str_workmenCalloutFee);
                // Sent as the raw field text, unparsed.
                params.put("adminCharge", et_admin_fee.getText().toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    //parsing json Plan details
    private void parseJSONCalloutFee(final String jsonResponse) {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            if(jsonObject.getString("status").equals("success"))
            {
                Toast.makeText(this,"Plan Updated Successfully..!",Toast.LENGTH_SHORT).show();

                //store country,state and city names and ids in preferences
                SharedPreferences preferences = getSharedPreferences("workmen_prefs", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("city", str_city_name);
                edit.putString("state", str_state_name);
                edit.putString("country", str_country_name);
                // Single ids are stored. init splits them on commas and takes the first element,
                // so the next visit restores this location. service_type is not written here.
                edit.putString("countryIds", str_country_id);
                edit.putString("stateIds", str_state_id);
                edit.putString("cityIds", str_city_id);
                // commit writes synchronously, so the values are stored before the screen moves
                // on.
                edit.commit();
                // Calls the base class's back handling after saving, which bypasses any back
                // override in this class.
                super.onBackPressed();

            }else
            {
                Toast.makeText(this,"Unable to setup your plan..!",Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e)
        {
            Toast.makeText(this,"Internal Server Error \nPlease try again..!",Toast.LENGTH_SHORT).show();
        }
    }


    //----------------------Spinner methods -------------------

    //method to set country spinner click
    private void spinnerCountryClick()
    {
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
            {
                try {
                    Model_Spinner_Country modelSpinnerCountry = (Model_Spinner_Country) sp_country.getSelectedItem();
                    str_country_id = modelSpinnerCountry.getCountryId();
                    // On the placeholder, cities are cleared and both lower spinners go back to
                    // their init adapters with placeholders selected.
                    if (str_country_id.equals("0") || str_country_id.equals("")) // Select Country
                    {
                        if (arrayListCity.size() > 1) {
                            arrayListCity.subList(1, arrayListCity.size()).clear();
                        }
                        sp_state.setAdapter(arrayAdapterState);
                        sp_state.setSelection(0, false);
                        sp_city.setAdapter(arrayAdapterCity);
                        sp_city.setSelection(0, false);
                    } else {
                        // The spinner position indexes arrayListCountry directly, because the
                        // country adapter wraps that same list.
                        int position1 = sp_country.getSelectedItemPosition();
                        ArrayList<Model_Spinner_State> arrState = arrayListCountry.get(position1).getArrListState();
                        ArrayAdapter<Model_Spinner_State> statedataAdapter = new ArrayAdapter<Model_Spinner_State>(Act_Setup_Service_TypesForStandardPackage.this, android.R.layout.simple_spinner_item, arrState);
                        statedataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_state.setAdapter(statedataAdapter);
                        // Selects the row matching saved_state_id. For example, a saved "13" lands
                        // on index 2, after the placeholder and "21". A saved "0" matches the
                        // placeholder at index 0.
                        for (int i = 0; i < arrState.size(); i++) {
                            if (arrState.get(i).getStateId().equals(saved_state_id)) {
                                sp_state.setSelection(i, false);
                            }
                        }
                        // Cleared so later country changes do not jump back to the saved state.
                        saved_state_id = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //method to set state spinner click
    private void spinnerStateClick()
    {
        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    Model_Spinner_State modelSpinnerState = (Model_Spinner_State) sp_state.getSelectedItem();
                    str_state_id = modelSpinnerState.getStateId();
                    if (str_state_id.equals("0") || str_state_id.equals("")) {
                        if (arrayListCity.size() > 1) {
                            arrayListCity.subList(1, arrayListCity.size()).clear();
                        }
                        sp_city.setAdapter(arrayAdapterCity);
                        sp_city.setSelection(0, false);
                    }
                    else
                    {
                        //get city list by state id
                        if (cd.isConnectingToInternet()) {
                            getCities(str_state_id);
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //method to set city spinner click
    private void spinnerCityClick()
    {
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Model_Spinner_City modelSpinnerCity = (Model_Spinner_City) sp_city.getSelectedItem();
                    str_city_id = modelSpinnerCity.getCityId();
                    if (str_city_id.equals("0") || str_city_id.equals("")) {
                    } else {

                        sp_category.setAdapter(arrayAdapterCategory);
                        // The saved category is used once, on the first real city, and later
                        // cities keep the current category.
                        if (!saved_category_id.equals("0")) {
                            str_category_id = saved_category_id;
                            saved_category_id = "0";
                        }
                        // Re-applies the country selection by id, using the same index lookup as
                        // parseJSONCountry.
                        if (str_country_id.equals("") || (str_country_id.equals("0"))) {
                            sp_country.setSelection(0, false);
                        } else {
                            sp_country.setSelection(getIndexByCountryId(str_country_id), false);
                        }

                        // The resulting category selection reaches the category listener, which
                        // fills the subcategories.
                        if (str_category_id.equals("") || (str_category_id.equals("0"))) {
                            sp_category.setSelection(0, false);
                        } else {
                            sp_category.setSelection(getIndexByCategoryId(str_category_id), false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Swaps the subcategory spinner to the chosen category's own list and restores the saved
     * subcategory once.
     */
    private void spinnerCategoryClick()
    {
        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
            {
                try
                {
                    Model_Spinner_Category modelSpinnerCategory = (Model_Spinner_Category) sp_category.getSelectedItem();
                    str_category_id = modelSpinnerCategory.getCategoryId();
                    // The placeholder category leaves the subcategory spinner as it is.
                    if (str_category_id.equals("0") || str_category_id.equals(""))
                    {

                    }
                    else
                    {
                        int position1 = sp_category.getSelectedItemPosition();
                        // Must come before the lookup on 1047, because getIndexBySubCategoryId
                        // searches the list this field names.
                        arrayListSubCategory = arrayListCategory.get(position1).getArrSubcategory();
                        ArrayAdapter<Model_Spinner_SubCategory> subCategorydataAdapter = new ArrayAdapter<Model_Spinner_SubCategory>(Act_Setup_Service_TypesForStandardPackage.this, android.R.layout.simple_spinner_item, arrayListSubCategory);
                        subCategorydataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_subcategory.setAdapter(subCategorydataAdapter);
                        // Math.max turns a missing id, which gives -1, into the placeholder at 0.
                        // A saved "0" matches the placeholder directly.
                        sp_subcategory.setSelection(Math.max(getIndexBySubCategoryId(saved_subcategory_id), 0), false);
                        saved_subcategory_id = "0";

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reloads rates whenever a real category and subcategory are both selected.
     */
    private void spinnerSubCategoryClick()
    {
        sp_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
            {
                try {

                    // All five ids are re-read from the spinners, replacing any left by earlier
                    // events, so the rates request matches the visible selection.
                    Model_Spinner_Country modelSpinnerCountry = (Model_Spinner_Country) sp_country.getSelectedItem();
                    str_country_id = modelSpinnerCountry.getCountryId();

                    Model_Spinner_State modelSpinnerState = (Model_Spinner_State) sp_state.getSelectedItem();
                    str_state_id = modelSpinnerState.getStateId();

                    Model_Spinner_City modelSpinnerCity = (Model_Spinner_City) sp_city.getSelectedItem();
                    str_city_id = modelSpinnerCity.getCityId();

                    Model_Spinner_Category modelSpinnerCategory = (Model_Spinner_Category) sp_category.getSelectedItem();
                    str_category_id = modelSpinnerCategory.getCategoryId();

                    Model_Spinner_SubCategory modelSpinnerSubCategory = (Model_Spinner_SubCategory) sp_subcategory.getSelectedItem();
                    str_subcategory_id = modelSpinnerSubCategory.getSubCategoryId();
                    str_subcategory_name = modelSpinnerSubCategory.getSubCategoryName();

                    // Either placeholder skips the request, leaving the fee fields as they were.
                    if (str_category_id.equals("0") || str_subcategory_id.equals("0"))
                    {

                    }
                    else
                    {

                        if (cd.isConnectingToInternet()) {
                            // The label is updated only when a request is actually sent.
                            tv_sub_category_name.setText(str_subcategory_name);
                            getCategoryWiseRates();
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
