/*
 * Shows one service provider's details to a home owner. onCreate puts the details layout into the
 * base activity's content frame and reads the provider id from the "str_respond_by" intent extra.
 * If a connection is found, it then starts the nested AsyncTask. That task posts the id to the
 * get_workmen_details endpoint on a worker thread and parses each JSON "data" row into a map in
 * MyArrList. Back on the UI thread, it fills the EditTexts from the first row. Failures are stored
 * in a field, not thrown, so the UI thread can report them with a toast.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HomeOwner_View_Workmen_Details extends BaseActivity_HomeOwner{

	/**
	 * Built during field initialisation with this activity as its context.
	 */
	ConnectionDetector cd = new ConnectionDetector(this);
	
	private EditText et_workmen_name, et_email, et_mobile_no, et_alternate_mobile_no,et_state, et_city, et_category, et_subcategory, et_callout_fee,
	et_postal_address, et_brief_description;
	
	LinearLayout ll_back,ll_post_now;

	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask runs onPostExecute only after doInBackground returns, so the list is complete when
	 * read.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	/**
	 * Sent as the "user_id" parameter; getStringExtra gives null when the extra is absent.
	 */
	private String str_respond_by;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("SERVICE PROVIDER DETAILS");
		// Keeps a reference to this activity in the static Class_Global.LIST_ACTIVITY list.
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_homeowner_view_trademen_details, null);
		// Clears whatever the frame already holds so only this screen's layout is shown.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		MyArrList = new ArrayList<HashMap<String, Object>>();
		Intent intObj = getIntent();
		
		str_respond_by = intObj.getStringExtra("str_respond_by");
	
		// These lookups must come after addView, because the fields live in the inflated child
		// layout and would not be found before it is attached.
		et_workmen_name = (EditText) findViewById(R.id.et_workmen_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
		et_alternate_mobile_no = (EditText) findViewById(R.id.et_alternate_mobile_no);
		
		et_state = (EditText) findViewById(R.id.et_state);
		et_city = (EditText) findViewById(R.id.et_city);
		et_category = (EditText) findViewById(R.id.et_category);
		et_subcategory = (EditText) findViewById(R.id.et_subcategory);
		et_callout_fee = (EditText) findViewById(R.id.et_callout_fee);
		et_postal_address = (EditText) findViewById(R.id.et_postal_address);
		et_brief_description = (EditText) findViewById(R.id.et_brief_description);
		
		// When offline no request is made and every field stays empty.
		if (cd.isConnectingToInternet()){
			// From Honeycomb on, execute() runs tasks one after another on a single thread, so the
			// pool executor lets this task run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new view_trademen_details().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new view_trademen_details().execute();
			}
		} else {
			Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
		}

	
	}

	class view_trademen_details extends AsyncTask<String, Integer, String> {

		/**
		 * Set to the caught exception when the request or parsing fails, and left null on success.
		 */
		private Exception exceptionToBeThrown;
		/**
		 * Only read when exceptionToBeThrown is null, which means getString("status") succeeded.
		 */
		private String status;
		private String tradesman_fname,tradesman_lname,state_name,email,city_name,cat_name,subcat_name,postal_address,mobile_no,alt_mobile_no,fee,brief_info,title;
		private ArrayAdapter<String> dataAdapter;
		
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_View_Workmen_Details.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			// The user cannot dismiss the spinner, so it stays until onPostExecute closes it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_WORKMEN + "get_workmen_details";
			
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", str_respond_by));
				
				ServiceHandler sh = new ServiceHandler();
				String jsonStr = sh.makeServiceCall(url,ServiceHandler.POST,params);

				// The inner catch takes JSON errors and the outer catch takes any other exception,
				// such as a network failure; both record it the same way.
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					status = jsonObj.getString("status");
					JSONArray data = jsonObj.getJSONArray("data");
					// getString throws if a row lacks any listed key, which stops the loop and
					// marks failure. For example, with two rows where the second has no fld_fee,
					// the first is added but a toast is shown and the form stays blank.
					for (int j = 0; j < data.length(); j++) {
						JSONObject cc = data.getJSONObject(j);
						
						// Keys drop the "fld_" prefix of the JSON field names.
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						
						hashMap.put("cat_name", cc.getString("fld_cat_name"));
						hashMap.put("subcat_name", cc.getString("fld_subcat_name"));
						hashMap.put("tradesman_fname", cc.getString("fld_tradesman_fname"));
						hashMap.put("tradesman_lname", cc.getString("fld_tradesman_lname"));
						hashMap.put("title", cc.getString("fld_title"));
						hashMap.put("state_name", cc.getString("fld_state_name"));
						hashMap.put("city_name", cc.getString("fld_city_name"));
						hashMap.put("email", cc.getString("fld_email"));
						hashMap.put("mobile_no", cc.getString("fld_mobile_no"));
						hashMap.put("alt_mobile_no", cc.getString("fld_alt_mobile_no"));
						hashMap.put("fee", cc.getString("fld_fee"));
						hashMap.put("brief_info", cc.getString("fld_brief_info"));
						hashMap.put("postal_address", cc.getString("fld_postal_address"));
						
						MyArrList.add(hashMap);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any dismiss error is swallowed, for example when the activity's window is already
			// gone. The finally block drops the dialog reference either way.
			try{
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			}catch(IllegalArgumentException e){
				
			}catch(Exception e){
				
			}finally{
				Dialog = null;
			}
			// A failure shows a toast and leaves the form untouched.
			if(exceptionToBeThrown != null){
					Toast.makeText(Act_HomeOwner_View_Workmen_Details.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else{

				// Only "success" with a row fills the form, from the first row alone; any other
				// answer leaves it blank without a message.
				if(status.equals("success") && MyArrList.size() > 0){
					// Every value was stored from getString, so toString returns that same text.
					cat_name = MyArrList.get(0).get("cat_name").toString();
					subcat_name = MyArrList.get(0).get("subcat_name").toString();
					tradesman_fname = MyArrList.get(0).get("tradesman_fname").toString();
					tradesman_lname = MyArrList.get(0).get("tradesman_lname").toString();
					title = MyArrList.get(0).get("title").toString();
					state_name = MyArrList.get(0).get("state_name").toString();
					city_name = MyArrList.get(0).get("city_name").toString();
					email = MyArrList.get(0).get("email").toString();
					mobile_no = MyArrList.get(0).get("mobile_no").toString();
					alt_mobile_no = MyArrList.get(0).get("alt_mobile_no").toString();
					fee = MyArrList.get(0).get("fee").toString();
					postal_address = MyArrList.get(0).get("postal_address").toString();
					brief_info = MyArrList.get(0).get("brief_info").toString();
								
					// Joins the three parts with single spaces: title "Mr", first "A", last "B"
					// give "Mr A B".
					et_workmen_name.setText(title+" "+tradesman_fname+" "+tradesman_lname);
					et_email.setText(email);
					et_mobile_no.setText(mobile_no);
					
					// "0" stands for no alternate number
					if(!alt_mobile_no.equals("0")){
						et_alternate_mobile_no.setText(alt_mobile_no);
					}else{
						et_alternate_mobile_no.setText("");
					}
					et_city.setText(city_name);
					et_state.setText(state_name);
					et_category.setText(cat_name);
					et_subcategory.setText(subcat_name);
					et_postal_address.setText(postal_address);
					et_brief_description.setText(brief_info);
					et_callout_fee.setText(fee);
				}
			}
		}

	}
}
