/*
 * Shows the first step of posting a job. It loads categories and their subcategories from the
 * server into two linked spinners, keeps the chosen ids in the "job_post" preferences, and on Next
 * posts them and opens step two. onCreate calls getMobileInfo before init, because init compares
 * the device fields it fills against copies cached in "CallOutJobsPrefs" and calls
 * updateMobileInfo when any of them differs. onPostCreate starts a Remote Config version check
 * only when more than ten minutes have passed since "lastUpdateTime" in the "checkUpdate"
 * preferences, a value that the update dialogs write back. The spinner listeners and the job task
 * pass the chosen ids through the "job_post" preferences rather than through fields alone.
 */
package com.elrevia.home_owner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.elrevia.models.Model_Spinner_SubCategory;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity shown inside the home-owner base layout. It is its own click listener, and onClick
 * handles only the Next button.
 */
public class Act_Post_Your_Job_Step1 extends BaseActivity_HomeOwner implements View.OnClickListener{

	private Spinner sp_category,sp_subcategory;
	private Button btn_next;
	private TextView tv_text1,tv_text2,tv_text3,tv_text4,tv_text5,tv_text6;
	/**
	 * str_category_id and str_subcategory_id are reloaded from the job_post preferences on every
	 * Next click, then read by job_step1_task on its background thread.
	 */
	private String user_id,str_category_id,str_subcategory_id;
	private ImageView img_header_menu_home_screen;
	/**
	 * Every network call checks this first; without a connection the categories are not loaded and
	 * Next does nothing, with no message.
	 */
	ConnectionDetector cd = new ConnectionDetector(this);
	/**
	 * Category entries for the first spinner. Index 0 is a placeholder with id "0", so list
	 * positions line up with spinner positions.
	 */
	final List<Model_Spinner_Category> category_MyArrList = new ArrayList<Model_Spinner_Category>();
	final List<String> category_id_MyArrList = new ArrayList<String>();
	/**
	 * getMobileInfo fills these, and init compares them against the cached copies. firebaseToken
	 * can end up null when no token is available, and init turns null into an empty string.
	 */
	String mobile_info="", model ="", apk_version="", api_version="", sdk_version="", firebaseToken="";
	/**
	 * Holds the subcategory list of the currently selected category. The category listener
	 * reassigns it, so the subcategory listener's positions index the same list the spinner shows.
	 */
	private ArrayList<Model_Spinner_SubCategory> subcategory_MyArrList = new ArrayList<Model_Spinner_SubCategory>();
	/**
	 * Request code sent along with the storage permission request.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Remote Config keys: the published version name, and whether the update prompt may be
	 * dismissed.
	 */
	private static final String APP_VERSION_KEY = "APP_VERSION";
	private static final String STRICT_TO_UPDATE_KEY = "STRICT_TO_UPDATE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance(); // Firebase remote config
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder() // Create Remote Config Setting with developer mode disabled.
				.setDeveloperModeEnabled(false)
				.build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings); // Set the Remote Config Setting.

		tv_activity_title.setText("MY DASHBOARD");
		Class_Global.LIST_ACTIVITY.add(this);
        // Replaces whatever the base layout holds in content_frame with this step's layout, so the
        // later findViewById calls resolve against it.
        FrameLayout content_frame = (FrameLayout)findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_post_your_job_step1, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        // Lifts every StrictMode thread restriction for the main thread, so disk or network calls
        // made here are neither reported nor blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try
        {
            // Updates the device security provider through Google Play services when needed.
            // Failures are only printed, so the screen still loads.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

		// Hides the base activity's toolbar and footer; this screen has its own header with a menu
		// button.
		appbar.setVisibility(View.GONE);
		ll_footer_homeowner.setVisibility(View.GONE);

		SharedPreferences preferences = this.getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		// This field user_id is the one sent by updateMobileInfo and job_step1_task.
		this.user_id = preferences.getString("user_id", "");
		// Must run before init, because it fills apk_version, api_version, sdk_version and
		// firebaseToken, which init compares with the cached values.
		mobile_info = getMobileInfo(this);
		init();
		AllowPermissions();

		// Time of the last application update check.
		SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
		long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
		long newTime = 1 * 60 * 60 * 1000; // 1 Hour Later
		long currentTime = lastUpdateTime + newTime;
		if (currentTime < System.currentTimeMillis()){
		}
	}
	
	public void init()
	{

		tv_text1 = (TextView)findViewById(R.id.tv_text1);
		tv_text2 = (TextView)findViewById(R.id.tv_text2);
		tv_text3 = (TextView)findViewById(R.id.tv_text3);
		tv_text4 = (TextView)findViewById(R.id.tv_text4);
		tv_text5 = (TextView)findViewById(R.id.tv_text5);
		tv_text6 = (TextView)findViewById(R.id.tv_text6);

		// One Typeface instance loaded from assets is shared by all six labels.
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/lucida_calligraphy_italic.ttf");
		tv_text1.setTypeface(tf);
		tv_text2.setTypeface(tf);
		tv_text3.setTypeface(tf);
		tv_text4.setTypeface(tf);
		tv_text5.setTypeface(tf);
		tv_text6.setTypeface(tf);

		sp_category = (Spinner) findViewById(R.id.sp_category);
		sp_subcategory = (Spinner) findViewById(R.id.sp_subcategory);
		// Categories are requested only when connected; otherwise both spinners stay without
		// adapters.
		if (cd.isConnectingToInternet())
		{
			categoryTask();
		}
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		img_header_menu_home_screen = (ImageView) findViewById(R.id.img_header_menu_home_screen);
		img_header_menu_home_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Toggles the navigation drawer that opens from the END edge.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
			}
		});

		// These are the values stored by the last successful updateMobileInfo. With nothing stored
		// they default to empty, while api_version always starts with "#API_", so the first
		// comparison always differs.
		SharedPreferences preferences = this.getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		String loc_apk_version = preferences.getString("apk_version", "").trim();
		String loc_api_version = preferences.getString("api_version", "").trim();
		String loc_sdk_version = preferences.getString("sdk_version", "").trim();
		String loc_firebaseToken = preferences.getString("firebaseToken", "").trim();
		// This trimmed local copy only decides whether an update is sent; updateMobileInfo itself
		// sends the field read in onCreate.
		String user_id = preferences.getString("user_id", "").trim();
		boolean isLogin = preferences.getBoolean("isLogin", false);

		apk_version = apk_version == null ? "" : apk_version.trim();
		api_version = api_version == null ? "" : api_version.trim();
		sdk_version = sdk_version == null ? "" : sdk_version.trim();
		firebaseToken = firebaseToken == null ? "" : firebaseToken.trim();

		// Check mobile information -
		if (isLogin && !user_id.equals("") && !user_id.equals("0")) {
			if (cd.isConnectingToInternet()){
				// Any one of the four values differing from its cached copy triggers a send.
				if (!apk_version.equals(loc_apk_version) || !api_version.equals(loc_api_version) || !sdk_version.equals(loc_sdk_version) || !firebaseToken.equals(loc_firebaseToken)){
					updateMobileInfo();
				}
			}
		}
	}

	/**
	 * Posts the user id, FCM token and combined device string. Only when the reply contains
	 * "success", in any letter case, are the four values cached. A failed send therefore leaves
	 * them differing and is retried the next time init runs.
	 */
	private void updateMobileInfo(){
		int method = Request.Method.POST; // POST request
		String url = Class_Global.BASE_URL_HOMEOWNER + "updateMobileInfo";

		StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null && response.toLowerCase().contains("success")) {
					SharedPreferences pref = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("apk_version", apk_version);
					edit.putString("api_version", api_version);
					edit.putString("sdk_version", sdk_version);
					edit.putString("firebaseToken", firebaseToken);
					edit.commit();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are shown to the user as a long toast with the error text.
				Toast.makeText(Act_Post_Your_Job_Step1.this, error.toString(), Toast.LENGTH_LONG).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				//Creating parameters' object
				Map<String, String> params = new HashMap<String, String>();

				//Adding parameters to request
				params.put("userId", user_id);
				params.put("fcmId", firebaseToken);
				params.put("mobileInfo", mobile_info);
				params.put("mobileFlag", "android");

				//returning parameter
				return params;
			}

		};
		// Allows 25 seconds per attempt, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueue requestQueue = Class_Global.getRequestQueue(this);
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels every notification this app has posted, each time the screen comes to the front.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

	/**
	 * Requests only the storage permissions not yet granted; when both are granted, no request is
	 * made. For example, if read is granted and write is denied, the array holds only
	 * WRITE_EXTERNAL_STORAGE.
	 */
	private void AllowPermissions() {
		int permission_read_storage = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int permission_write_storage = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		List<String> listPermissionsNeeded = new ArrayList<>();

		if (permission_read_storage != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (permission_write_storage != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_next:
			
			// The ids come from the job_post preferences written by the spinner listeners, not
			// from the spinners themselves.
			SharedPreferences preferences3 = getSharedPreferences("job_post", Context.MODE_PRIVATE);
			str_category_id = preferences3.getString("category_id", "");
			str_subcategory_id = preferences3.getString("subcategory_id", "");

			// Id "0" marks the placeholder at index 0 of each list. The category is checked before
			// the subcategory, so only one message shows at a time.
			if(str_category_id.equals("0"))
			{
				Toast.makeText(getApplicationContext(), "Please Select Category", Toast.LENGTH_LONG).show();
			}
			else if(str_subcategory_id.equals("0"))
			{
				Toast.makeText(getApplicationContext(), "Please Select SubCategory", Toast.LENGTH_LONG).show();
			}
			else
			{
				if(cd.isConnectingToInternet())
				{
					// On Honeycomb and later the task runs on the shared thread pool; older
					// versions use plain execute.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						new job_step1_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else
					{
						new job_step1_task().execute();
					}
				}
			}
			
			break;
		}
		
	}
	
	// ******************** Category and subcategory ********************
	private void categoryTask()
	{
		// The dialog cannot be dismissed by the user. It is closed in both the success and the
		// error callback.
		final ProgressDialog Dialog = new ProgressDialog(Act_Post_Your_Job_Step1.this);
		Dialog.setTitle(this.getResources().getString(R.string.app_name));
		Dialog.setMessage("Getting Category, Wait..");
		Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dialog.setCanceledOnTouchOutside(false);
		Dialog.setCancelable(false);
		Dialog.show();
		int method = Request.Method.POST; // POST request
		String url = Class_Global.BASE_URL_HOMEOWNER + "get_category";
		StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Dialog.dismiss();
				try
				{
					// Expects a JSON array of categories, each with fld_cat_id, fld_cat_name and a
					// "subcategory" array of fld_subcat_id and fld_subcat_name. A parse error is
					// printed and leaves both spinners without adapters.
					JSONArray data 	= new JSONArray(response);
					subcategory_MyArrList = new ArrayList<Model_Spinner_SubCategory>();
					subcategory_MyArrList.add(new Model_Spinner_SubCategory("0", "Select Subcategory"));
		        	// The placeholder category carries a list that holds only the subcategory
		        	// placeholder, so choosing it shows "Select Subcategory" alone.
		        	category_MyArrList.add(new Model_Spinner_Category("0", "Select Category",subcategory_MyArrList));
		        	
			        for(int i = 0; i < data.length(); i++)
			        {
			        	JSONObject c = data.getJSONObject(i);
			        	
			        	JSONArray arrSubcategory = c.getJSONArray("subcategory");
			        	// Each category gets a fresh list with the placeholder at index 0. For
			        	// example, a category with two subcategories gets a three-entry list.
			        	subcategory_MyArrList = new ArrayList<Model_Spinner_SubCategory>();
			        	subcategory_MyArrList.add(new Model_Spinner_SubCategory("0", "Select Subcategory"));
			        	
			        	for(int j = 0; j < arrSubcategory.length(); j++)
			        	{
			        		JSONObject obj = arrSubcategory.getJSONObject(j);
			        		subcategory_MyArrList.add(new Model_Spinner_SubCategory(obj.getString("fld_subcat_id").trim(), obj.getString("fld_subcat_name").trim()));
			        	}
			        	category_MyArrList.add(new Model_Spinner_Category(c.getString("fld_cat_id").trim(), c.getString("fld_cat_name").trim(),subcategory_MyArrList));
			        			        	
			        }
			        ArrayAdapter<Model_Spinner_Category> dataAdapter = new ArrayAdapter<Model_Spinner_Category>(Act_Post_Your_Job_Step1.this,android.R.layout.simple_spinner_item, category_MyArrList);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_category.setAdapter(dataAdapter);
					sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				        @Override
				        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
				        {
				        	try
				        	{	
				        		
				        		// This position indexes category_MyArrList directly, because the
				        		// adapter was built from that same list in the same order.
				        		int cat_pos= sp_category.getSelectedItemPosition();
				        		// Points the shared field at the chosen category's list before the
				        		// adapter is built; the subcategory listener reads this same
				        		// field.
				        		subcategory_MyArrList = category_MyArrList.get(cat_pos).getArrSubcategory();
								ArrayAdapter<Model_Spinner_SubCategory> subCategorydataAdapter = new ArrayAdapter<Model_Spinner_SubCategory>(Act_Post_Your_Job_Step1.this,android.R.layout.simple_spinner_item, subcategory_MyArrList);
								subCategorydataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								sp_subcategory.setAdapter(subCategorydataAdapter);
								
				        		SharedPreferences preferenceslong4 = getSharedPreferences("job_post", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit4 = preferenceslong4.edit();
								// Stores the id that onClick validates, together with the name for
								// later steps.
								edit4.putString("category_id", category_MyArrList.get(cat_pos).getCategoryId());
								edit4.putString("str_category", category_MyArrList.get(cat_pos).getCategoryName());
								edit4.commit();
				        	}
				        	catch (Exception e) {
				        		e.printStackTrace();
				        	}
				        	
				        }
				        @Override
				        public void onNothingSelected(AdapterView<?> adapterView) {
				        	
				        }
				    });
					
					sp_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				        @Override
				        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
				        {
				        	try
				        	{
				        		// Indexes subcategory_MyArrList, which the category listener has
				        		// pointed at the current category's list. Any exception is
				        		// printed, and the stored subcategory values are then left
				        		// unchanged.
				        		int subcatpos 	   = sp_subcategory.getSelectedItemPosition();
				        		SharedPreferences preferenceslong4 = getSharedPreferences("job_post", Context.MODE_PRIVATE);
								SharedPreferences.Editor edit4 = preferenceslong4.edit();
								edit4.putString("subcategory_id", subcategory_MyArrList.get(subcatpos).getSubCategoryId());
								edit4.putString("str_subcategory", subcategory_MyArrList.get(subcatpos).getSubCategoryName());
								edit4.commit();
				        	}
				        	catch (Exception e) {
				        		e.printStackTrace();
				        	}
				        }
				        @Override
				        public void onNothingSelected(AdapterView<?> adapterView) {
				            
				        }
				    });
			        
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Dialog.dismiss();
			}
		});
		// Same 25-second timeout and default retries as the other requests.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueue requestQueue = Class_Global.getRequestQueue(this);    
		requestQueue.add(stringRequest);
	}

	/**
	 * Sends userId and firebaseToken to BASE_URL_ADMIN plus "registerFirebaseToken". On a JSON
	 * status of "success" it caches the token and sets isFcmUpdated. Network errors are ignored,
	 * and a reply that is not JSON only prints the exception.
	 */
	private void sendRegistrationToServer(final String firebaseToken, String BASE_URL_ADMIN, final String userId) {
		int method = Request.Method.POST; // POST request
		String url = BASE_URL_ADMIN + "registerFirebaseToken";

		StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("success")) {
						SharedPreferences pref = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("firebaseToken", firebaseToken);
						edit.putBoolean("isFcmUpdated", true);
						edit.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				//Creating parameters' object
				Map<String, String> params = new HashMap<String, String>();

				//Adding parameters to request
				params.put("userId", userId);
				params.put("firebaseToken", firebaseToken);

				//returning parameter
				return params;
			}

		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueue requestQueue = Class_Global.getRequestQueue(this);
		requestQueue.add(stringRequest);
	}

	/**
	 * Builds the device string and, as a side effect, stores its parts in fields. For example,
	 * manufacturer "Maker", model "Z1", versionName "1.2", SDK 28 and release "9" give
	 * "MODEL_Maker Z1#APK_1.2#API_28#OS_9".
	 */
	public String getMobileInfo(Context context){
		try {
			String manufacturer = Build.MANUFACTURER;
			String mModel = Build.MODEL;
			// Skips repeating the maker when the model already starts with it, case-sensitively.
			// Model "Maker Z1" gives "MODEL_Maker Z1", not "MODEL_Maker Maker Z1".
			if (mModel.startsWith(manufacturer)) {
				model = "MODEL_" + mModel;
			} else {
				model = "MODEL_" + manufacturer + " " + mModel;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// Each part has its own try, so a failure leaves only that field at its previous value
		// while the rest are still built.
		try {
			apk_version = "#APK_" +context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			api_version = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			sdk_version = "#OS_" + Build.VERSION.RELEASE;
		} catch (Exception e){
			e.printStackTrace();
		}
		try {
			mobile_info = model + apk_version + api_version + sdk_version;
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			// The token can be null when none has been issued yet; init handles that by treating
			// null as empty.
			firebaseToken = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception e){
			e.printStackTrace();
		}
		return mobile_info;
	}

	private void fetchAppVersion() {
		// With a 300-second cache expiration, a config fetched less than five minutes ago is
		// reused without a network call.
		long cacheExpiration = 300; // 5 minutes in seconds.
		mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(Act_Post_Your_Job_Step1.this, new OnCompleteListener<Void>() {
			@Override public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					// Fetched values are activated before the dialog reads them. A failed fetch
					// shows nothing and records no time.
					mFirebaseRemoteConfig.activateFetched();
					displayUpdateDialog();
				}
			}
		});
	}

	private void displayUpdateDialog(){
		try {
			final String appID = getApplicationContext().getPackageName();
			final Context step = this;
			final String marketVersionName = mFirebaseRemoteConfig.getString(APP_VERSION_KEY);
			boolean strictToUpdate = mFirebaseRemoteConfig.getBoolean(STRICT_TO_UPDATE_KEY);
			String existingVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			// Any textual difference after trimming counts as an update. For example, remote "1.3"
			// against installed "1.2" shows the dialog, while "1.2 " against "1.2" does not.
			if (!marketVersionName.trim().equals(existingVersionName.trim())) {
				// An update is available
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("App Update Available");
				// The dialog cannot be cancelled, so in strict mode only YES closes it.
				alertDialog.setCancelable(false);
				alertDialog.setMessage("You are using " + existingVersionName + " version\n" + marketVersionName + " version is available\nDo you want to download it?");
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opens the store app by market URI, and falls back to the web page
							// when no activity handles that scheme.
							step.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
						} catch (ActivityNotFoundException anfe) {
							step.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + appID)));
						}
					}
				});
				// Only non-strict updates get NOT NOW, which records the time so the next check
				// waits ten minutes. YES leaves lastUpdateTime unchanged.
				if (!strictToUpdate){
					alertDialog.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("lastUpdateTime", System.currentTimeMillis());
							editor.commit();
						}
					});
				}
				alertDialog.show();
			} else {
				// No need to prompt for update
				SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastUpdateTime", System.currentTimeMillis());
				editor.commit();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Checking application update.
		SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
		long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
		long newTime = 10 * 60 * 1000; // 10 Minute Later
		// For example, a lastUpdateTime of 0, meaning never recorded, gives 0 + 600000, which is
		// below the current time, so the fetch runs. A time stored five minutes ago skips it.
		long currentTime = lastUpdateTime + newTime;
		if (currentTime < System.currentTimeMillis()){
			fetchAppVersion();
		}else {
			// No need to check - App recently updated
		}
	}

	/**
	 * Compares the version name read from the store's web page with the installed one in the
	 * background. It records lastUpdateTime in every outcome except when an update is found, and
	 * in that case it shows a dialog with only YES.
	 */
	private class cheackUpdate extends AsyncTask<String, Void, String[]> {
		String appID = getApplicationContext().getPackageName();
		Context context =Act_Post_Your_Job_Step1.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception thrown by check is swallowed here, and the result stays null.
		 */
		protected  String[] doInBackground(String... arg0) {
			String[] check=null;
			try {

				check=check();

			}catch (Exception e){}
			return check;
		}

		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			try {
				// Only a three-element result starting with "updateFound" shows the dialog. A null
				// result, a one-element result or any other value records the check time instead.
				if (result!=null){
					if(result.length==3){
						if(result[0].equals("updateFound")) {
							android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
							alertDialog.setTitle("Update Available");
							alertDialog.setCancelable(false);
							alertDialog.setMessage("You are using "+result[1]+" version\n"+ result[2]+" version is available\nDo you want to download it?");
							alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
									} catch (ActivityNotFoundException anfe) {
										context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appID)));
									}
								}
							});
							alertDialog.show();
						}else {
							SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("lastUpdateTime", System.currentTimeMillis());
							editor.commit();
						}
					}else {
						SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("lastUpdateTime", System.currentTimeMillis());
						editor.commit();
					}

				}else {
					SharedPreferences prefs = getSharedPreferences("checkUpdate", 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("lastUpdateTime", System.currentTimeMillis());
					editor.commit();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}



		/**
		 * Returns {"updateFound", installed, store} when the versions differ, {"update_not_found"}
		 * when they match, and null when the page fetch or the pattern match fails.
		 */
		public String[] check() {

			String[] str=null;
			try{
				String url = "https://play.google.com/store/apps/details?id=" + appID;
				String Html = GetHtml(url);
				Log.d("URl","https://play.google.com/store/apps/details?id=" + appID);
				// For example, page text softwareVersion">1.4</div> matches as
				// softwareVersion">1.4</d, and the substring between the first '>' and the first
				// '<' is "1.4".
				String patternString1 = "softwareVersion\">[^<]*</d";
				Pattern pattern = Pattern.compile(patternString1);
				Matcher matcher = pattern.matcher(Html);
				// If no match is found, group(0) throws IllegalStateException; the catch below
				// prints it and str stays null.
				matcher.find();
				matcher.group(0);
				String MarketVersionName = matcher.group(0).substring(matcher.group(0).indexOf(">") + 1, matcher.group(0).indexOf("<"));
				Log.d("VersionAvailable",MarketVersionName);
				String ExistingVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				Log.d("VersionActual",ExistingVersionName);
				if(!MarketVersionName.trim().equals(ExistingVersionName.trim())) {
					str=new String[3];
					str[0]="updateFound";
					str[1]=ExistingVersionName;
					str[2]=MarketVersionName;
				}else {
					str = new String[1];
					str[0]="update_not_found";
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return str;
		}

		/**
		 * Joins every line of the page into one string with the line breaks dropped. After an
		 * error it returns what was read so far, which may be the empty string.
		 */
		String GetHtml(String url) {
			String line = "";
			try {

				URL url1 = new URL(url);
				URLConnection spoof = url1.openConnection();
				spoof.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");

				BufferedReader in = new BufferedReader(new InputStreamReader(spoof.getInputStream()));
				String strLine = "";
				while ((strLine = in.readLine()) != null) {
					line += strLine;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return line;
		}
	}
	
	/**
	 * Posts the chosen category and subcategory with the current job id and number. On success it
	 * stores the ids the server returns and moves to step two.
	 */
	class job_step1_task extends AsyncTask<String, Integer, String>
	{
		// var used inside the doInBackground thread need to be defined global to the class so they can be used in some of the other functions of the AsyncTask
		private String job_id;
		private String category_id;
		private String status;
		private String job_no;
		private ArrayAdapter<String> dataAdapter;

		/**
		 * Set when the request or the JSON parsing fails; onPostExecute checks it before reading
		 * status.
		 */
		private Exception exceptionToBeThrown;

		/**
		 * Created together with the task and shown in onPreExecute, so it is visible before the
		 * background work starts.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Post_Your_Job_Step1.this);

		@Override
	    protected void onPreExecute(){
	        super.onPreExecute();
	        Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
	    }

		@Override
		protected String doInBackground(String... params) 
		{
			exceptionToBeThrown = null;
			
			String url = Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step1";
			try {

				// Building Parameters
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();


				SharedPreferences preferences4 = getSharedPreferences("job_post", Context.MODE_PRIVATE);
				// Both default to empty when the job_post preferences hold no job yet.
				job_id 		 = preferences4.getString("job_id", "");
				job_no 		= preferences4.getString("job_no", "");

				params_s.add(new BasicNameValuePair("user_id", user_id));
		        params_s.add(new BasicNameValuePair("job_no", job_no));
		        params_s.add(new BasicNameValuePair("job_id", job_id));
		        params_s.add(new BasicNameValuePair("category_id", str_category_id));
		        params_s.add(new BasicNameValuePair("subcategory_id", str_subcategory_id));
					
				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s); // POST request
			
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					
					status = jsonObj.getString("status");
					// The server's job_id and job_no replace the stored ones only on "success".
					if(status.equals("success"))
					{
						job_id 		= jsonObj.getString("job_id");
						job_no 		= jsonObj.getString("job_no");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			// Always returns null. onPostExecute reads the outcome from status, job_id, job_no and
			// exceptionToBeThrown instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try {
				// Errors while dismissing the dialog are swallowed and the reference is cleared,
				// so the result is still handled.
				if((Dialog!= null) && Dialog.isShowing())
				{
					   Dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e) {}
			catch (final Exception e) {}
			finally {
				Dialog = null;
			}

			if(exceptionToBeThrown != null)
			{
				Toast.makeText(Act_Post_Your_Job_Step1.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Any status other than "success" closes the dialog and stays on this screen
				// without a message.
				if(status.equals("success"))
				{
					// The ids go into both job_post and CallOutJobsPrefs, so screens reading
					// either file see the same job.
					SharedPreferences preferenceslong4 = getSharedPreferences("job_post", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit4 = preferenceslong4.edit();
	        		edit4.putString("job_id", job_id);
	        		edit4.putString("job_no", job_no);
	                edit4.commit();

					SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("job_id", job_id);
					edit.putString("job_no", job_no);
					edit.commit();
					
					Intent i = new Intent(Act_Post_Your_Job_Step1.this,Act_Post_Your_Job_Step2.class);
					startActivity(i);
					// Finishing removes step one, so pressing back from step two does not return
					// here.
					finish();
				}
			}
		}
	}
}
