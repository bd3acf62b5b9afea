/*
 * Lets a workman pick one country and several states, cities, categories and sub-categories as the
 * first step of a two-step service setup, then saves the picks and opens step 2. init seeds the
 * picks from values saved under "workmen_prefs", and asynchronous Volley requests then load
 * countries and categories, states for the chosen country, cities for the chosen states, and
 * sub-categories for the chosen categories. The states, cities and sub-category parse methods each
 * rebuild their list and keep only the picked ids the server returned, so the SparseBooleanArray
 * selections and the summary TextViews stay in step with the loaded data. Four pop-up dialogs give
 * a list adapter a copy of a selection and take the adapter's selection back on OK. The next
 * button checks that every level has a pick, writes the ids and names to "prefs_setcalloutfee" and
 * starts step 2.
 */
package com.elrevia.workmen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.elrevia.utils.RecyclerSectionItemDecoration;
import com.elrevia.utils.SectionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity_Workmen and inflates its own layout into that parent's content_frame. It is
 * its own click listener, but onClick acts only on the next button; the four summary TextViews get
 * anonymous listeners in init that open their selection dialogs.
 */
public class Act_Setup_Service_Type_ForGoldPackageStep1 extends BaseActivity_Workmen implements View.OnClickListener {

    /**
     * Checked before the requests started from init and from the country spinner; when it reports
     * no connection, a toast is shown and no request is made.
     */
    ConnectionDetector cd = new ConnectionDetector(this);

    private Spinner sp_country;

    /**
     * Each summary shows the comma-joined names of the current picks at that level, or a "Select
     * ..." prompt when there are none; tapping it opens that level's multi-select dialog.
     */
    private TextView tv_state;
    private TextView tv_city;
    private TextView tv_category;
    private TextView tv_subCategory;

    TextView tv_next;

    /**
     * Backs sp_country with arrayListCountry. The adapter wraps that same list object, so
     * parseJSONCountry appends to the list in place and sets the adapter again rather than
     * building a new one.
     */
    private ArrayAdapter<Model_Spinner_Country> arrayAdapterCountry;
    private ArrayAdapter<Model_Spinner_State> arrayAdapterState;
    private ArrayAdapter<Model_Spinner_City> arrayAdapterCity;
    private ArrayAdapter<Model_Spinner_Category> arrayAdapterCategory;
    private ArrayAdapter<Model_Spinner_SubCategory> arrayAdapterSubCategory;

    /**
     * Each adapter is rebuilt every time its dialog opens with a non-empty list, and that dialog's
     * OK handler reads the chosen items back from this field.
     */
    Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterSates recyclerViewAdapterStates;
    Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterCities recyclerViewAdapterCities;
    Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterCategory recyclerViewAdapterCategory;
    Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterSubCategory recyclerViewAdapterSubCategory;

    private String user_id;

    /**
     * Ids are kept as strings. "0" is the id of the placeholder country, and onClick and the
     * spinner listener treat "0" or an empty id as no country chosen.
     */
    private String str_country_id = "0";
    private String str_state_id = "0";
    private String str_city_id = "0";
    private String str_country_name = "";
    private String str_state_name = "";
    private String str_city_name = "";


    /**
     * init fills these as comma-joined lists built from the saved "service_type" rows;
     * str_workmenCalloutFee collects each row's callout_fee in the same way.
     */
    private String str_category_id = "0";
    private String str_category_name = "";
    private String str_subcategory_id = "0";
    private String str_subcategory_name = "";
    private String str_workmenCalloutFee = "0.00";

    /**
     * Lists loaded from the server and shown by the dialogs. The getIndexBy* methods search them
     * to turn a picked numeric id back into its name, and later entries.
     */
    private ArrayList<Model_Spinner_State> arrayListState = new ArrayList<Model_Spinner_State>();
    private ArrayList<Model_Spinner_City> arrayListCity = new ArrayList<Model_Spinner_City>();
    private ArrayList<Model_Spinner_Country> arrayListCountry = new ArrayList<Model_Spinner_Country>();
    private ArrayList<Model_Spinner_Category> arrayListCategory = new ArrayList<Model_Spinner_Category>();
    private ArrayList<Model_Spinner_SubCategory> arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();

    /**
     * The current picks for each level, keyed by numeric id with the value true.
     * SparseBooleanArray keeps its keys in ascending order, so any id list joined from it is
     * sorted by id, not by the order shown on screen. The parse methods and the dialog OK handlers
     * assign new objects to these fields, not only change their contents.
     */
    private SparseBooleanArray sparseBooleanArrayStates = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayCities = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayCategories = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArraySubCategories = new SparseBooleanArray();


    /**
     * The most picks allowed per level, read from "multiselect_limits" in init and passed to each
     * dialog adapter. They stay 0 when that entry is missing. The keys are parsed in the order
     * state, city, category, sub-category, so the first missing key leaves that limit and every
     * later one at 0.
     */
    int limitCategory=0;
    int limitSubCategory=0;
    int limitState=0;
    int limitCity=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title TextView is a static field of BaseActivity_Workmen, so it is set directly on
        // the base class.
        BaseActivity_Workmen.tv_activity_title.setText("SETUP SERVICE TYPES");
        Class_Global.LIST_ACTIVITY.add(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        FrameLayout content_frame =(FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_setup_service_types_gold_package_step1, null);
        // Clears whatever content_frame already holds before this screen's layout is added, so
        // only this layout is shown in it.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        // init must run after the layout has been added, because it finds every view by id inside
        // the inflated content.
        init();
    }

    /**
     * Binds the views, builds the adapters, restores the saved picks and starts the first network
     * loads. The order matters: the selections are seeded before any response arrives, because
     * parseJSONStates, parseJSONCities and parseJSONSubCategory keep only the ids that are already
     * selected. The country spinner listener is also in place before getCountryAndCategory is
     * queued, so it handles the saved country once parseJSONCountry selects it.
     */
    public void init() {
        // Only the user id comes from this file; every other saved value below is read from
        // "workmen_prefs".
        SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");

        sp_country = (Spinner) findViewById(R.id.spinner_country);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_category = (TextView) findViewById(R.id.tv_catergory);
        tv_subCategory = (TextView) findViewById(R.id.tv_subCategory);

        tv_next = (TextView) findViewById(R.id.tv_next);

        tv_next.setOnClickListener(Act_Setup_Service_Type_ForGoldPackageStep1.this);

        // New lists replace the ones created where the fields are declared, and the adapters below
        // are built over these new objects. Later code must change these lists in place to keep
        // the adapters showing them.
        arrayListCountry = new ArrayList<Model_Spinner_Country>();
        arrayListState = new ArrayList<Model_Spinner_State>();
        arrayListCity = new ArrayList<Model_Spinner_City>();
        arrayListCategory = new ArrayList<Model_Spinner_Category>();
        arrayListSubCategory = new ArrayList<Model_Spinner_SubCategory>();

        // Index 0 always holds the placeholder with id "0"; parseJSONCountry keeps it and adds the
        // server's countries after it.
        arrayListCountry.add(new Model_Spinner_Country("0", "Select Country"));

        arrayAdapterCountry = new ArrayAdapter<Model_Spinner_Country>(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                android.R.layout.simple_spinner_item, arrayListCountry);
        arrayAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        arrayAdapterState = new ArrayAdapter<Model_Spinner_State>(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                android.R.layout.simple_spinner_item, arrayListState);
        arrayAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        arrayAdapterCity = new ArrayAdapter<Model_Spinner_City>(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                android.R.layout.simple_spinner_item, arrayListCity);
        arrayAdapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        arrayAdapterCategory = new ArrayAdapter<Model_Spinner_Category>(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                android.R.layout.simple_spinner_item, arrayListCategory);
        arrayAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        arrayAdapterSubCategory = new ArrayAdapter<Model_Spinner_SubCategory>(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                android.R.layout.simple_spinner_item, arrayListSubCategory);
        arrayAdapterSubCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        sp_country.setAdapter(arrayAdapterCountry);
        // Selects the placeholder, the only item so far; false turns off the selection animation.
        sp_country.setSelection(0, false);


        try {

            SharedPreferences prefs = getSharedPreferences("workmen_prefs", MODE_PRIVATE);
            // A missing id list defaults to "0", which parses like any other id, so key 0 is
            // stored as selected. parseJSONStates and parseJSONCities later drop any id that is
            // not in the server response.
            String str_countryIds = prefs.getString("countryIds", "0");
            String str_stateIds = prefs.getString("stateIds", "0");
            String str_cityIds = prefs.getString("cityIds", "0");

            // Saved id lists may have a comma at either end; for example ",21,29," becomes "21,29"
            // and splits into ["21", "29"]. String.split always returns at least one element, so
            // countryIds[0] below exists even when the string is empty.
            String TempData = removeFirstAndLastCharacter(str_countryIds, ',');
            String[] countryIds = TempData.split(",");

            TempData = removeFirstAndLastCharacter(str_stateIds, ',');
            String[] stateIds = TempData.split(",");

            TempData = removeFirstAndLastCharacter(str_cityIds, ',');
            String[] cityIds = TempData.split(",");

            // The names are shown exactly as saved; when one is absent, its default "0" appears as
            // the text.
            str_city_name = prefs.getString("city", "0");
            str_state_name = prefs.getString("state", "0");
            str_country_name = prefs.getString("country", "0");

            // The string fields keep only the first saved id of each level; the full sets of state
            // and city ids go into the SparseBooleanArrays below.
            str_country_id = countryIds[0];
            str_state_id = stateIds[0];
            str_city_id = cityIds[0];

            for (int i = 0; i < stateIds.length; i++) {
                // Each id is parsed on its own, so a non-numeric entry, such as the empty string
                // that an empty list splits into, is logged and skipped without losing the rest.
                try {
                    int int_state_id = Integer.parseInt(stateIds[i]);
                    sparseBooleanArrayStates.put(int_state_id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < cityIds.length; i++) {
                try {
                    int int_city_id = Integer.parseInt(cityIds[i]);
                    sparseBooleanArrayCities.put(int_city_id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Each saved service row holds cat_id, cat_name, subcat_id, subcat_name and
            // callout_fee. Every row adds its sub-category, but a category is added only the first
            // time its id appears.
            String jsonArrayString = prefs.getString("service_type", "[]");
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    str_subcategory_id = str_subcategory_id + "," + jsonObject.getString("subcat_id");
                    str_subcategory_name = str_subcategory_name + "," + jsonObject.getString("subcat_name");
                    str_workmenCalloutFee = str_workmenCalloutFee + "," + jsonObject.getString("callout_fee");

                    int categoryId = Integer.parseInt(jsonObject.getString("cat_id"));
                    int subCategoryId = Integer.parseInt(jsonObject.getString("subcat_id"));
                    sparseBooleanArraySubCategories.put(subCategoryId, true);
                    // SparseBooleanArray.get returns false for an unseen id, so each category is
                    // added once. Example: the rows (Plumbing, Taps) and (Plumbing, Pipes) give
                    // the category names ",Plumbing" and the sub-category names ",Taps,Pipes",
                    // trimmed below to "Plumbing" and "Taps,Pipes".
                    if (!sparseBooleanArrayCategories.get(categoryId, false)) {
                        sparseBooleanArrayCategories.put(categoryId, true);
                        str_category_id = str_category_id + "," + jsonObject.getString("cat_id");
                        str_category_name = str_category_name + "," + jsonObject.getString("cat_name");
                    }

                }
            }

            // Strips the comma that the appends leave at either end; only one character is removed
            // from each end.
            str_category_name = removeFirstAndLastCharacter(str_category_name, ',');
            str_subcategory_id = removeFirstAndLastCharacter(str_subcategory_id, ',');
            str_subcategory_name = removeFirstAndLastCharacter(str_subcategory_name, ',');
            str_category_id = removeFirstAndLastCharacter(str_category_id, ',');
            str_workmenCalloutFee = removeFirstAndLastCharacter(str_workmenCalloutFee, ',');

            // The category dialog's OK is the only other place that requests sub-categories, so
            // they are fetched here for the saved categories. The response cuts the saved
            // sub-category picks down to the ids it returns.
            if (cd.isConnectingToInternet()) {
                getSubCategories(str_category_id);
            } else {
                //Internet connection is not present
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
            }

            // The summaries show the saved names until the server responses replace them with
            // names taken from the loaded lists.
            tv_state.setText(str_state_name);
            tv_city.setText(str_city_name);
            tv_category.setText(str_category_name);
            tv_subCategory.setText(str_subcategory_name);

            // Installs the listener that loads states whenever a real country becomes selected in
            // the spinner.
            spinnerCountryClick();

            tv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStateSelectionDialog();
                }
            });

            tv_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCitySelectionDialog();
                }
            });

            tv_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategorySelectionDialog();
                }
            });

            tv_subCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSubCategorySelectionDialog();
                }
            });

            try {

                // The limits come as strings inside a JSON object. When "multiselect_limits" is
                // missing, the default "{}" has no keys, so the first getString throws and all
                // four limits stay 0.
                String jsonobject_multiselect_limits = prefs.getString("multiselect_limits", "{}");
                JSONObject jsonObject = new JSONObject(jsonobject_multiselect_limits);
                limitState=Integer.parseInt(jsonObject.getString("fld_state_limit"));
                limitCity=Integer.parseInt(jsonObject.getString("fld_city_limit"));
                limitCategory=Integer.parseInt(jsonObject.getString("fld_cat_limit"));
                limitSubCategory=Integer.parseInt(jsonObject.getString("fld_subcat_limit"));


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



        // Countries and categories load after the saved picks are in place. parseJSONCountry then
        // selects the saved country, which leads on to loading states and then cities.
        if (cd.isConnectingToInternet()) {
            getCountryAndCategory();
        } else {
            //Internet connection is not present
            Toast.makeText(getApplicationContext(), "No Internet Connection..!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A linear search that returns the position of the first entry whose trimmed id equals id, or
     * -1 when none does. Only the stored ids are trimmed, so the argument must already be trimmed;
     * ids built with String.valueOf(int) always are.
     */
    private int getIndexByCountryId(String id) {
        for (int i = 0; i < arrayListCountry.size(); i++) {
            String countryId = arrayListCountry.get(i).getCountryId();
            countryId = countryId.trim();
            if (countryId.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The same lookup over arrayListState. The state dialog's OK uses it to map a picked numeric
     * key back to a name, and -1 marks a key with no loaded state. The three fixed states come
     * first in the list, so they are the ones matched.
     */
    private int getIndexByStateId(String id) {
        for (int i = 0; i < arrayListState.size(); i++) {
            String stateId = arrayListState.get(i).getStateId();
            stateId = stateId.trim();
            if (stateId.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The same lookup over arrayListCity, used by the city dialog's OK; -1 means the key has no
     * loaded city.
     */
    private int getIndexByCityId(String id) {
        for (int i = 0; i < arrayListCity.size(); i++) {
            String cityId = arrayListCity.get(i).getCityId();
            cityId = cityId.trim();
            if (cityId.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The same lookup over arrayListCategory, used by the category dialog's OK; -1 means the key
     * has no loaded category.
     */
    private int getIndexByCategoryId(String id) {
        for (int i = 0; i < arrayListCategory.size(); i++) {
            String categoryId = arrayListCategory.get(i).getCategoryId();
            categoryId = categoryId.trim();
            if (categoryId.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The same lookup over arrayListSubCategory, used by both the sub-category dialog and onClick.
     * A result of -1 makes both callers delete that key from the selection.
     */
    private int getIndexBySubCategoryId(String id) {
        for (int i = 0; i < arrayListSubCategory.size(); i++) {
            String subCategory = arrayListSubCategory.get(i).getSubCategoryId();
            subCategory = subCategory.trim();
            if (subCategory.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Handles the next button. It validates the picks level by level, rebuilds the id lists from
     * the selections, saves them and opens step 2. Each failed check resets the text of that level
     * and of the levels below it and shows a toast; in those cases nothing is saved.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        try {

            if (id == R.id.tv_next) {
                // The country is read again from the spinner instead of trusting str_country_id,
                // so the saved country is always the one on screen.
                Model_Spinner_Country modelSpinnerCountry = (Model_Spinner_Country) sp_country.getSelectedItem();
                str_country_id = modelSpinnerCountry.getCountryId();
                str_country_name = modelSpinnerCountry.getCountryName();
                // The placeholder at index 0 has id "0", so leaving it selected, or an empty id,
                // leads to the "Please Select Country" branch.
                if (!str_country_id.trim().equals("") && !str_country_id.trim().equals("0")) {
                    // The checks run state, city, category, sub-category. An empty state set also
                    // clears the city set, and an empty category set also clears the sub-category
                    // set, because each lower level is loaded for the picks above it.
                    if (sparseBooleanArrayStates.size() == 0) {
                        tv_state.setText("Select State");
                        tv_city.setText("Select City");
                        sparseBooleanArrayCities.clear();
                        Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select State..!", Toast.LENGTH_SHORT).show();
                    } else if (sparseBooleanArrayCities.size() == 0) {
                        tv_city.setText("Select City");
                        Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select City..!", Toast.LENGTH_SHORT).show();
                    } else if (sparseBooleanArrayCategories.size() == 0) {
                        tv_category.setText("Select Category");
                        tv_subCategory.setText("Select Sub Category");
                        sparseBooleanArraySubCategories.clear();
                        Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select Category..!", Toast.LENGTH_SHORT).show();
                    } else if (sparseBooleanArraySubCategories.size() == 0) {
                        tv_subCategory.setText("Select Sub Category");
                        Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select Sub-Category..!", Toast.LENGTH_SHORT).show();
                    } else {

                        String selectedStateIds = "";
                        String selectedCityIds = "";
                        String selectedSubCategoryIds = "";
                        String selectedCategoryIds = "";

                        // keyAt goes through the keys in ascending order, so for example picked
                        // states {29, 13} give ",13,29".
                        for (int i = 0; i < sparseBooleanArrayStates.size(); i++) {
                            selectedStateIds = selectedStateIds + "," + sparseBooleanArrayStates.keyAt(i);
                        }

                        for (int i = 0; i < sparseBooleanArrayCities.size(); i++) {
                            selectedCityIds = selectedCityIds + "," + sparseBooleanArrayCities.keyAt(i);
                        }

                        // Each sub-category key is looked up in the loaded list. A found key adds
                        // its own id and the id of the category it belongs to, so two
                        // sub-categories of one category add that category twice: sub-categories 7
                        // and 9 under category 3 give ",7,9" and ",3,3".
                        for (int i = 0; i < sparseBooleanArraySubCategories.size(); i++) {
                            int subCatId = sparseBooleanArraySubCategories.keyAt(i);
                            int index = getIndexBySubCategoryId(String.valueOf(subCatId));

                            if (index < 0) {
                                sparseBooleanArraySubCategories.delete(subCatId);
                                // delete moves the later keys down one place, so look at i again.
                                i--;
                            } else {
                                String subCatIdValue = arrayListSubCategory.get(index).getSubCategoryId();
                                String catIdValue = arrayListSubCategory.get(index).getCategoryId();

                                selectedSubCategoryIds = selectedSubCategoryIds + "," + subCatIdValue;
                                selectedCategoryIds = selectedCategoryIds + "," + catIdValue;
                            }
                        }
                        // None may be left, e.g. when the subcategory list did not load; then
                        // nothing is saved and step 2 does not open.
                        if (sparseBooleanArraySubCategories.size() == 0) {
                            tv_subCategory.setText("Select Sub Category");
                            Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select Sub-Category..!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {

                            // The names come from the summary TextViews as displayed, while the
                            // ids come from the selections; each string loses one edge comma.
                            String stateNames = tv_state.getText().toString().trim();
                            stateNames=removeFirstAndLastCharacter(stateNames,',');

                            String cityNames = tv_city.getText().toString().trim();
                            cityNames=removeFirstAndLastCharacter(cityNames,',');

                            selectedCategoryIds=removeFirstAndLastCharacter(selectedCategoryIds,',');
                            selectedSubCategoryIds=removeFirstAndLastCharacter(selectedSubCategoryIds,',');
                            selectedCityIds=removeFirstAndLastCharacter(selectedCityIds,',');
                            selectedStateIds=removeFirstAndLastCharacter(selectedStateIds,',');

                            // commit writes synchronously, so the values are stored before step 2
                            // is started.
                            SharedPreferences prefs_setcalloutfee = getSharedPreferences("prefs_setcalloutfee", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs_setcalloutfee.edit();
                            editor.putString("country", str_country_name);
                            editor.putString("state", stateNames);
                            editor.putString("city", cityNames);
                            // Only one country id is saved, while states, cities, categories and
                            // sub-categories are saved as comma-joined id lists.
                            editor.putString("countryIds", str_country_id);
                            editor.putString("stateIds", selectedStateIds);
                            editor.putString("cityIds", selectedCityIds);
                            editor.putString("categoryIds",selectedCategoryIds);
                            editor.putString("subCategoryIds",selectedSubCategoryIds);
                            editor.commit();

                            Intent intent = new Intent(Act_Setup_Service_Type_ForGoldPackageStep1.this, Act_Setup_Service_Type_ForGoldPackageStep2.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }
                } else {
                    // With no country chosen, both the state and city picks are cleared, since
                    // they were loaded for a country.
                    tv_state.setText("Select State");
                    tv_city.setText("Select City");
                    sparseBooleanArrayStates.clear();
                    sparseBooleanArrayCities.clear();
                    Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Please Select Country..!", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs with no parameters to the getCountryAndCategory endpoint and hands the body to
     * parseJSONCountry. A progress dialog that cannot be cancelled stays up until the response or
     * the error arrives; both listeners dismiss it first.
     */
    private void getCountryAndCategory() {
        final ProgressDialog dialog = new ProgressDialog(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getCountryAndCategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONCountry(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
            }
        });

        // The timeout is 25000 ms, with Volley's default retry count and backoff multiplier; all
        // four requests in this class use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object with "country" and "category" arrays. Each array has its own handler,
     * so a missing or malformed "category" still leaves the countries loaded. A body that is not a
     * JSON object is caught and only logged by the inner handler, with no toast.
     */
    private void parseJSONCountry(String response) {

        try {
            // Drops everything after the placeholder at index 0 so a reload does not repeat
            // countries. The state list is emptied until states are fetched again for the selected
            // country.
            if (arrayListCountry.size() > 1) arrayListCountry.subList(1, arrayListCountry.size()).clear();
            arrayListState.clear();

            try {
                JSONObject jsonObject = new JSONObject(response);

                try {
                    JSONArray country = jsonObject.getJSONArray("country");
                    if (country.length() > 0) {
                        for (int i = 0; i < country.length(); i++) {
                            JSONObject countryJSONObject = country.getJSONObject(i);
                            arrayListCountry.add(new Model_Spinner_Country(countryJSONObject.getString("fld_country_id"), countryJSONObject.getString("fld_country_name")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray category = jsonObject.getJSONArray("category");
                    if (category.length() > 0) {
                        for (int i = 0; i < category.length(); i++) {
                            JSONObject categoryJSONObject = category.getJSONObject(i);
                            arrayListCategory.add(new Model_Spinner_Category(categoryJSONObject.getString("fld_cat_id"), categoryJSONObject.getString("fld_cat_name")));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Setting the adapter again makes the spinner show the added countries. A saved
                // real country id is selected at its position; otherwise the placeholder stays
                // selected. Selecting a real country reaches the listener from
                // spinnerCountryClick, which fetches that country's states.
                sp_country.setAdapter(arrayAdapterCountry);
                if (!str_country_id.equals("") && !str_country_id.equals("0"))
                    sp_country.setSelection(getIndexByCountryId(str_country_id), false);
                else
                    sp_country.setSelection(0, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * POSTs countryId and mobileFlag "android" to getMultipleStates. The response goes to
     * parseJSONStates, which may in turn call getCities.
     */
    private void getStates(final String countryId) {
        final ProgressDialog dialog = new ProgressDialog(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getMultipleStates",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONStates(response);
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
                // Volley calls getParams when it builds the POST body and sends this map as form
                // fields; countryId is captured from the final argument.
                Map<String, String> params = new HashMap<String, String>();
                params.put("countryId", countryId);
                params.put("mobileFlag", "android");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON array of state rows with fld_state_id, fld_state_name and fld_country_name.
     * It rebuilds arrayListState and replaces sparseBooleanArrayStates with only those picked ids
     * that appear in the response, then loads cities for them. A body that is not an array shows
     * the error toast. An empty array leaves the list empty but the selection and the texts
     * unchanged.
     */
    private void parseJSONStates(String response) {

        try {

            arrayListState.clear();
            JSONArray states = new JSONArray(response);
            try {

                if (states.length() > 0) {
                    SparseBooleanArray loc_SparseBooleanArray = new SparseBooleanArray();
                    String locStateName = "";
                    String locStateIds = "";

                    // These three states are always placed first, in this order, before the server
                    // rows, and server rows with the same ids are not listed again so each appears
                    // only once. Every server row, these included, is checked against the selection.
                    arrayListState.add(new Model_Spinner_State("21", "Lagos", "Nigeria"));
                    arrayListState.add(new Model_Spinner_State("13", "Abuja FCT", "Nigeria"));
                    arrayListState.add(new Model_Spinner_State("29", "Rivers", "Nigeria"));

                    for (int i = 0; i < states.length(); i++) {
                        JSONObject statesJSONObject = states.getJSONObject(i);
                        if (!statesJSONObject.getString("fld_state_id").equals("21") &&
                                !statesJSONObject.getString("fld_state_id").equals("13") &&
                                !statesJSONObject.getString("fld_state_id").equals("29")) {
                            arrayListState.add(new Model_Spinner_State(statesJSONObject.getString("fld_state_id"), statesJSONObject.getString("fld_state_name"), statesJSONObject.getString("fld_country_name")));
                        }
                            // The selection check runs for every server row, including the three
                            // fixed ids skipped above. Example: the selection {13, 40} and a
                            // response that holds 13 but not 40 give the new selection {13}, and
                            // 40 is dropped.
                            try {
                                int stateId = Integer.parseInt(statesJSONObject.getString("fld_state_id"));
                                if (sparseBooleanArrayStates.get(stateId, false)) {
                                    loc_SparseBooleanArray.put(stateId, true);
                                    locStateName = locStateName + ", " + statesJSONObject.getString("fld_state_name");
                                    locStateIds = locStateIds + ", " + statesJSONObject.getString("fld_state_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }

                    // The old selection is replaced by the reduced one, so ids the server no
                    // longer offers cannot reach onClick.
                    sparseBooleanArrayStates.clear();
                    sparseBooleanArrayStates = loc_SparseBooleanArray;

                    if (sparseBooleanArrayStates.size() > 0) {
                        // The joined text starts with ", ", and removeFirstAndLastCharacter
                        // removes only the comma: ", 13, 21" becomes " 13, 21", and that string is
                        // what getCities sends.
                        tv_state.setText(removeFirstAndLastCharacter(locStateName,',' ));
                        getCities(removeFirstAndLastCharacter(locStateIds,','));
                    } else {
                        // When no picked state remains, no city can apply, so the city selection
                        // is cleared as well.
                        sparseBooleanArrayCities.clear();
                        tv_state.setText("Select State");
                        tv_city.setText("Select City");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs stateId, a comma-joined list of state ids, with mobileFlag "android" to
     * getMultipleCities and passes the body to parseJSONCities.
     */
    private void getCities(final String stateIds) {
        final ProgressDialog dialog = new ProgressDialog(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getMultipleCities",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONCities(response);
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
                params.put("stateId", stateIds);
                params.put("mobileFlag", "android");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds arrayListCity from rows with fld_city_id, fld_city_name and fld_state_name and cuts
     * sparseBooleanArrayCities down to the ids returned, just as parseJSONStates does for states,
     * but it starts no further request.
     */
    private void parseJSONCities(String response) {

        try {

            arrayListCity.clear();
            JSONArray cities = new JSONArray(response);

            try {
                if (cities.length() > 0) {
                    SparseBooleanArray loc_SparseBooleanArray = new SparseBooleanArray();
                    String locCityName = "";
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject citiesJSONObject = cities.getJSONObject(i);
                        arrayListCity.add(new Model_Spinner_City(citiesJSONObject.getString("fld_city_id"), citiesJSONObject.getString("fld_city_name"), citiesJSONObject.getString("fld_state_name")));
                        try {
                            // A non-numeric city id only skips the selection check; the city has
                            // already been added to the list above.
                            int cityId = Integer.parseInt(citiesJSONObject.getString("fld_city_id"));
                            if (sparseBooleanArrayCities.get(cityId, false)) {
                                loc_SparseBooleanArray.put(cityId, true);
                                locCityName = locCityName + ", " + citiesJSONObject.getString("fld_city_name");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Cities missing from this response drop out of the selection and the summary.
                    sparseBooleanArrayCities.clear();
                    sparseBooleanArrayCities = loc_SparseBooleanArray;

                    if (sparseBooleanArrayCities.size() > 0) {
                        tv_city.setText(removeFirstAndLastCharacter(locCityName,',' ));
                    } else {
                        tv_city.setText("Select City");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * POSTs categoryId, a comma-joined string of category ids, with mobileFlag "android" to
     * getMultipleSubcategories and passes the body to parseJSONSubCategory.
     */
    private void getSubCategories(final String categoryId) {
        final ProgressDialog dialog = new ProgressDialog(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getMultipleSubcategories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONSubCategory(response);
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
                params.put("mobileFlag", "android");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Setup_Service_Type_ForGoldPackageStep1.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Rebuilds arrayListSubCategory from rows carrying the sub-category id and name plus the name
     * and id of its category, and cuts the sub-category selection down to the ids returned. The
     * category selection is left as it is.
     */
    private void parseJSONSubCategory(String response) {

        try {
            arrayListSubCategory.clear();
            JSONArray subcategory = new JSONArray(response);
            try {

                // An empty array leaves the list empty but keeps the previous selection and text;
                // onClick later deletes those keys, because getIndexBySubCategoryId finds none of
                // them.
                if (subcategory.length() > 0) {
                    SparseBooleanArray loc_SparseBooleanArray = new SparseBooleanArray();
                    String loc_SubcategoryName = "";
                    for (int i = 0; i < subcategory.length(); i++) {
                        JSONObject subcategoryJSONObject = subcategory.getJSONObject(i);
                        arrayListSubCategory.add(new Model_Spinner_SubCategory(subcategoryJSONObject.getString("fld_subcat_id"),
                                subcategoryJSONObject.getString("fld_subcat_name"), subcategoryJSONObject.getString("fld_cat_name"),
                                subcategoryJSONObject.getString("fld_cat_id")));
                        try {
                            int subCatId = Integer.parseInt(subcategoryJSONObject.getString("fld_subcat_id"));
                            if (sparseBooleanArraySubCategories.get(subCatId, false)) {
                                loc_SparseBooleanArray.put(subCatId, true);
                                loc_SubcategoryName = loc_SubcategoryName + ", " + subcategoryJSONObject.getString("fld_subcat_name");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    sparseBooleanArraySubCategories.clear();
                    sparseBooleanArraySubCategories = loc_SparseBooleanArray;

                    if (sparseBooleanArraySubCategories.size() > 0) {
                        tv_subCategory.setText(removeFirstAndLastCharacter(loc_SubcategoryName,',' ));
                    } else {
                        tv_subCategory.setText("Select Sub-Category");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(Act_Setup_Service_Type_ForGoldPackageStep1.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the spinner listener. A real country fetches its states if the device is online.
     * The placeholder clears the state and city lists, selections and texts. onNothingSelected
     * does nothing.
     */
    private void spinnerCountryClick() {
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Model_Spinner_Country model_country = (Model_Spinner_Country) sp_country.getSelectedItem();
                    str_country_id = model_country.getCountryId();
                    if (!str_country_id.equals("0") && !str_country_id.equals("")) {
                        if (cd.isConnectingToInternet()) {
                            getStates(str_country_id);
                        } else {
                            //Internet connection is not present
                            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Selecting the placeholder also empties the loaded state and city lists,
                        // so those dialogs open with no rows until another country is chosen.
                        arrayListState.clear();
                        arrayListCity.clear();
                        sparseBooleanArrayCities.clear();
                        sparseBooleanArrayStates.clear();
                        tv_state.setText("Select State");
                        tv_city.setText("Select City");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //#################### Open State/City/Category/Sub-Category Selection Dialog ###################################

    private void openStateSelectionDialog() {

        // A new dialog is built on every call from the shared multi-select layout; all four
        // pickers reuse its RecyclerView id rv_state_list. Touches outside do not close it, so it
        // ends only through Cancel or OK.
        try {
            final Dialog dialogStateList = new Dialog(this);
            dialogStateList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStateList.setContentView(R.layout.xml_popup_spinner_multiselect);

            dialogStateList.setCanceledOnTouchOutside(false);

            RecyclerView rv_state_list = (RecyclerView) dialogStateList.findViewById(R.id.rv_state_list);
            TextView tv_ok = (TextView) dialogStateList.findViewById(R.id.tv_ok);
            TextView tv_cancel = (TextView) dialogStateList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = (TextView) dialogStateList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT STATES");


            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogStateList.dismiss();
                }
            });

            // OK takes the adapter's picks, keeps those that map to loaded states, shows their
            // names and reloads cities for them.
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String selectedStates = "";
                        String selectedStateIds = "";

                        sparseBooleanArrayStates = recyclerViewAdapterStates.getSparseBooleanArrayselectedItems();

                        // Names and ids are joined with ", " in key order. Since the fixed rows
                        // come first, keys {13, 21} give ", Abuja FCT, Lagos".
                        for (int i = 0; i < sparseBooleanArrayStates.size(); i++) {
                            int stateId = sparseBooleanArrayStates.keyAt(i);
                            int index = getIndexByStateId(String.valueOf(stateId));
                            if (index < 0) {
                                sparseBooleanArrayStates.delete(stateId);
                                i--;
                            } else {
                                String state = arrayListState.get(index).getStateName();
                                String str_stateId = arrayListState.get(index).getStateId();
                                selectedStates = selectedStates + ", " + state;
                                selectedStateIds = selectedStateIds + ", " + str_stateId;
                            }

                        }

                        try {
                            if (sparseBooleanArrayStates.size() > 0) {
                                selectedStateIds=removeFirstAndLastCharacter(selectedStateIds,',' );
                                selectedStates=removeFirstAndLastCharacter(selectedStates,',' );
                                tv_state.setText(selectedStates);
                                // Choosing states reloads cities, and parseJSONCities then keeps
                                // only the picked cities that are in the new list.
                                getCities(selectedStateIds);
                            } else {
                                // With no state left, the city list and both selections are
                                // cleared, so the city dialog opens empty.
                                arrayListCity.clear();
                                sparseBooleanArrayCities.clear();
                                sparseBooleanArrayStates.clear();
                                tv_state.setText("Select State");
                                tv_city.setText("Select City");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The dialog is dismissed on both paths; the outer handler also dismisses
                        // it if reading the adapter throws.
                        dialogStateList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogStateList.dismiss();
                    }


                }
            });

            // Rows and section headers are set up only once states have loaded; otherwise the
            // dialog opens with no adapter on its list.
            if (arrayListState.size() > 0) {
                try {
                    // The section headers take their height from
                    // R.dimen.recycler_section_header_height and their content from the
                    // SectionCallback built for arrayListState.
                    RecyclerSectionItemDecoration sectionItemDecoration =
                            new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                                    true,
                                    SectionCallback.getSectionCallbackStates(arrayListState));

                    rv_state_list.addItemDecoration(sectionItemDecoration);
                    // A copy of the current selection and limitState are passed in, so the dialog
                    // opens with the existing choices already ticked and Cancel leaves them as they
                    // were.
                    recyclerViewAdapterStates = new Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterSates(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                            arrayListState, sparseBooleanArrayStates.clone(), limitState);

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Setup_Service_Type_ForGoldPackageStep1.this); // Setting the layout Vertical
                    rv_state_list.setLayoutManager(mLayoutManager);
                    rv_state_list.setItemAnimator(new DefaultItemAnimator());
                    rv_state_list.setAdapter(recyclerViewAdapterStates);
                    recyclerViewAdapterStates.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            dialogStateList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The same dialog flow as the state picker, over arrayListCity. OK only updates the city
     * selection and text and sends no request.
     */
    private void openCitySelectionDialog() {

        try {
            final Dialog dialogCityList = new Dialog(this);
            dialogCityList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCityList.setContentView(R.layout.xml_popup_spinner_multiselect);

            dialogCityList.setCanceledOnTouchOutside(false);

            RecyclerView rv_state_list = (RecyclerView) dialogCityList.findViewById(R.id.rv_state_list);
            TextView tv_ok = (TextView) dialogCityList.findViewById(R.id.tv_ok);
            TextView tv_cancel = (TextView) dialogCityList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = (TextView) dialogCityList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT CITIES");


            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCityList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String selectedNames = "";
                        String selectedIds = "";

                        // Picked keys are mapped to names through getIndexByCityId, and a key with
                        // no loaded city is deleted.
                        sparseBooleanArrayCities = recyclerViewAdapterCities.getSparseBooleanArrayselectedItems();

                        for (int i = 0; i < sparseBooleanArrayCities.size(); i++) {
                            int cityId = sparseBooleanArrayCities.keyAt(i);
                            int index = getIndexByCityId(String.valueOf(cityId));
                            if (index < 0) {
                                sparseBooleanArrayCities.delete(cityId);
                                i--;
                            } else {
                                String name = arrayListCity.get(index).getCityName();
                                String id = arrayListCity.get(index).getCityId();
                                selectedNames = selectedNames + ", " + name;
                                selectedIds = selectedIds + ", " + id;
                            }

                        }

                        try {
                            if (sparseBooleanArrayCities.size() > 0) {

                                selectedNames=removeFirstAndLastCharacter(selectedNames,',' );
                                tv_city.setText(selectedNames);
                            } else {
                                sparseBooleanArrayCities.clear();
                                tv_city.setText("Select City");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialogCityList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Only parseJSONCities fills arrayListCity, so the list stays empty until a state
            // selection has loaded cities.
            if (arrayListCity.size() > 0) {
                try {
                    RecyclerSectionItemDecoration sectionItemDecoration =
                            new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                                    true,
                                    SectionCallback.getSectionCallbackCities(arrayListCity));

                    rv_state_list.addItemDecoration(sectionItemDecoration);
                    recyclerViewAdapterCities = new Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterCities(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                            arrayListCity, sparseBooleanArrayCities.clone(), limitCity);


                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Setup_Service_Type_ForGoldPackageStep1.this); // Setting the layout Vertical
                    rv_state_list.setLayoutManager(mLayoutManager);
                    rv_state_list.setItemAnimator(new DefaultItemAnimator());
                    rv_state_list.setAdapter(recyclerViewAdapterCities);
                    recyclerViewAdapterCities.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            dialogCityList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The same flow over arrayListCategory, without section headers. OK reloads sub-categories for
     * the picked categories, or clears the whole sub-category level when none are picked.
     */
    private void openCategorySelectionDialog() {

        try {
            final Dialog dialogCategoryList = new Dialog(this);
            dialogCategoryList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCategoryList.setContentView(R.layout.xml_popup_spinner_multiselect);

            dialogCategoryList.setCanceledOnTouchOutside(false);

            RecyclerView rv_state_list = (RecyclerView) dialogCategoryList.findViewById(R.id.rv_state_list);
            TextView tv_ok = (TextView) dialogCategoryList.findViewById(R.id.tv_ok);
            TextView tv_cancel = (TextView) dialogCategoryList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = (TextView) dialogCategoryList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT CATEGORY");


            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCategoryList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String selectedNames = "";
                        String selectedIds = "";

                        sparseBooleanArrayCategories = recyclerViewAdapterCategory.getSparseBooleanArrayselectedItems();

                        for (int i = 0; i < sparseBooleanArrayCategories.size(); i++) {
                            int categoryId = sparseBooleanArrayCategories.keyAt(i);
                            int index = getIndexByCategoryId(String.valueOf(categoryId));
                            if (index < 0) {
                                sparseBooleanArrayCategories.delete(categoryId);
                                i--;
                            } else {
                                String name = arrayListCategory.get(index).getCategoryName();
                                String id = arrayListCategory.get(index).getCategoryId();
                                selectedNames = selectedNames + ", " + name;
                                // Category ids are joined with "," alone: keys {4, 9} give ",4,9",
                                // trimmed to "4,9" for getSubCategories.
                                selectedIds = selectedIds + "," + id;
                            }

                        }

                        try {
                            if (sparseBooleanArrayCategories.size() > 0) {

                                selectedIds=removeFirstAndLastCharacter(selectedIds,',' );
                                selectedNames=removeFirstAndLastCharacter(selectedNames,',' );
                                tv_category.setText(selectedNames);
                                getSubCategories( selectedIds );
                            } else {
                                // Without categories no sub-category can apply, so the loaded
                                // sub-categories and both sets of picks are cleared.
                                arrayListSubCategory.clear();
                                sparseBooleanArrayCategories.clear();
                                sparseBooleanArraySubCategories.clear();
                                tv_subCategory.setText("Select Sub Category");
                                tv_category.setText("Select Category");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialogCategoryList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Categories come only from parseJSONCountry, so this list is empty until that
            // response arrives.
            if (arrayListCategory.size() > 0) {
                try {

                    recyclerViewAdapterCategory = new Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterCategory(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                            arrayListCategory, sparseBooleanArrayCategories.clone(),limitCategory);


                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Setup_Service_Type_ForGoldPackageStep1.this); // Setting the layout Vertical
                    rv_state_list.setLayoutManager(mLayoutManager);
                    rv_state_list.setItemAnimator(new DefaultItemAnimator());
                    rv_state_list.setAdapter(recyclerViewAdapterCategory);
                    recyclerViewAdapterCategory.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            dialogCategoryList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The same flow over arrayListSubCategory, with section headers. OK only updates the
     * sub-category selection and text.
     */
    private void openSubCategorySelectionDialog() {

        try {
            final Dialog dialogSubCategoryList = new Dialog(this);
            dialogSubCategoryList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSubCategoryList.setContentView(R.layout.xml_popup_spinner_multiselect);

            dialogSubCategoryList.setCanceledOnTouchOutside(false);

            RecyclerView rv_state_list = (RecyclerView) dialogSubCategoryList.findViewById(R.id.rv_state_list);
            TextView tv_ok = (TextView) dialogSubCategoryList.findViewById(R.id.tv_ok);
            TextView tv_cancel = (TextView) dialogSubCategoryList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = (TextView) dialogSubCategoryList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT SUB CATEGORY");


            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSubCategoryList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String selectedSubCategoryNames = "";
                        String selectedSubCategoryIds = "";
                        String selectedCategoryIds = "";

                        // Keys that are not among the loaded sub-categories are deleted before the
                        // names are joined.
                        sparseBooleanArraySubCategories = recyclerViewAdapterSubCategory.getSparseBooleanArrayselectedItems();

                        for (int i = 0; i < sparseBooleanArraySubCategories.size(); i++) {
                            int subCategoryId = sparseBooleanArraySubCategories.keyAt(i);
                            int index = getIndexBySubCategoryId(String.valueOf(subCategoryId));
                            if (index < 0) {
                                sparseBooleanArraySubCategories.delete(subCategoryId);
                                i--;
                            } else {
                                String name = arrayListSubCategory.get(index).getSubCategoryName();
                                String subCatId = arrayListSubCategory.get(index).getSubCategoryId();
                                String catId = arrayListSubCategory.get(index).getSubCategoryId();
                                selectedSubCategoryNames = selectedSubCategoryNames + ", " + name;
                                selectedSubCategoryIds = selectedSubCategoryIds + "," + subCatId;
                                selectedCategoryIds = selectedCategoryIds + "," + catId;
                            }

                        }

                        try {
                            if (sparseBooleanArraySubCategories.size() > 0) {

                                selectedSubCategoryNames=removeFirstAndLastCharacter(selectedSubCategoryNames,',' );
                                tv_subCategory.setText(selectedSubCategoryNames);
                            } else {
                                sparseBooleanArraySubCategories.clear();
                                tv_subCategory.setText("Select Sub Category");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialogSubCategoryList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Only parseJSONSubCategory fills this list, after init or the category dialog has
            // requested sub-categories.
            if (arrayListSubCategory.size() > 0) {
                try {

                    RecyclerSectionItemDecoration sectionItemDecoration =
                            new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                                    true,
                                    SectionCallback.getSectionCallbackSubCategories(arrayListSubCategory));

                    rv_state_list.addItemDecoration(sectionItemDecoration);

                    recyclerViewAdapterSubCategory = new Class_WorkmenReclyclerViewAdapters.RecyclerViewAdapterSubCategory(Act_Setup_Service_Type_ForGoldPackageStep1.this,
                            arrayListSubCategory, sparseBooleanArraySubCategories.clone(), limitSubCategory);


                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Act_Setup_Service_Type_ForGoldPackageStep1.this); // Setting the layout Vertical
                    rv_state_list.setLayoutManager(mLayoutManager);
                    rv_state_list.setItemAnimator(new DefaultItemAnimator());
                    rv_state_list.setAdapter(recyclerViewAdapterSubCategory);
                    recyclerViewAdapterSubCategory.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            dialogSubCategoryList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes mChar once from the start and once from the end, each only when it is there; null,
     * empty or non-matching input comes back unchanged. Examples with ',': ",a,b," gives "a,b",
     * ",," gives "" and ", A, B" gives " A, B", since only the comma is removed and the space
     * stays.
     */
    public  String removeFirstAndLastCharacter(String mString, char mChar) {

        // Remove first char if it is the mChar
        if (mString != null && mString.length() > 0 && mString.charAt(0) == mChar) {
            mString = mString.substring(1);
        }

        // Remove last char if it is the mChar
        if (mString != null && mString.length() > 0 && mString.charAt(mString.length() - 1) == mChar) {
            mString = mString.substring(0, mString.length() - 1);
        }

        return mString;

    }

}
