/*
 * Shows a read-only summary of one job fetched from the workmen_job_details service. onCreate puts
 * the form into the shared content frame, takes the job id from the launching Intent and the
 * workman id from CallOutJobsPrefs, and starts the nested get_job_details task if a connection is
 * available. The task posts both ids and copies every object in the reply's records array into
 * MyArrList as a map of thirteen strings; onPostExecute then writes the first map into the text
 * fields. MyArrList is the state the two threads share, and onCreate creates it before the task
 * starts.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class Act_Workmen_Job_Details extends BaseActivity_Workmen
{

	/**
	 * str_job_id comes from the Intent extra and workmenId from preferences; doInBackground reads
	 * both when it builds the request.
	 */
	private String str_job_id, workmenId;
	
	ConnectionDetector cd = new ConnectionDetector(this);
	private EditText et_category, et_subcategory, et_state,et_city, et_service_charges, et_payment_mode, et_who_r_u;
private EditText	et_callout_charges, et_job_start_timing, et_awarded_to, et_job_description;
	
	private ArrayList<HashMap<String, Object>> MyArrList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		tv_activity_title.setText("JOB DETAILS");

		
		Class_Global.LIST_ACTIVITY.add(this);
		
		
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_job_details, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		

		et_payment_mode = findViewById(R.id.et_payment_mode);
		et_callout_charges = findViewById(R.id.et_callout_charges);
		et_category = findViewById(R.id.et_category);
		et_subcategory = findViewById(R.id.et_subcategory);
		et_state = findViewById(R.id.et_state);
		et_city = findViewById(R.id.et_city);
		et_job_start_timing = findViewById(R.id.et_job_start_timing);
		et_awarded_to = findViewById(R.id.et_awarded_to);
		et_job_description = findViewById(R.id.et_job_description);
		et_service_charges = findViewById(R.id.et_service_charges);
		et_who_r_u = findViewById(R.id.et_who_r_u);
	
		// This list must exist before the task starts, because doInBackground appends to it and
		// onPostExecute reads it.
		MyArrList = new ArrayList<HashMap<String, Object>>();
	
		
		Intent i = getIntent();
		str_job_id = i.getStringExtra("str_job_id");
		
		
		SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
		// Falls back to an empty string if no user_id is stored.
		workmenId = preferences.getString("user_id", "");

		

		if (cd.isConnectingToInternet()) 
		{

			// From Honeycomb on, plain execute runs tasks one at a time on a serial executor; the
			// thread pool lets this load run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				new get_job_details()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new get_job_details().execute();
			}
		} else {
			// When offline, no request is made and the fields stay empty.
			Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();	
		}
		
	}

	

	class get_job_details extends
	AsyncTask<String, Integer, String> {
		private ArrayAdapter<String> dataAdapter;
		private String status;
		private Exception exceptionToBeThrown;
		private String cat_name, subcat_name, tradesman_fname, tradesman_lname,title,payment_mode,fee,job_details,who_r_u,
		timing, state_name,city_name,service_amt;

		
		/**
		 * The dialog cannot be cancelled by touch or the back key, so it stays up until
		 * onPostExecute dismisses it.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_Details.this);
	

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			this.Dialog.setTitle(getResources().getString(
					R.string.app_name));
			this.Dialog.setMessage("Please Wait......");
			this.Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.Dialog.setCanceledOnTouchOutside(false);
			this.Dialog.setCancelable(false);

			this.Dialog.show();


		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			// The endpoint name is appended to BASE_URL_WORKMEN and posted with job_id and
			// workmenId as form fields.
			String url = Class_Global.BASE_URL_WORKMEN+"workmen_job_details";


			try {


				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				params_s.add(new BasicNameValuePair("job_id", str_job_id));
				params_s.add(new BasicNameValuePair("workmenId", workmenId));
				
				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);


				try 
				{
					// Every record must hold all thirteen keys; getString throws on any missing
					// one, so a single incomplete record fails the whole load and shows the
					// server-problem message.
					JSONObject jsonObj = new JSONObject(json);	 
					JSONArray data = jsonObj.getJSONArray("records");


					for (int j = 0; j < data.length(); j++)
					{
						
						JSONObject cc = data.getJSONObject(j);
						
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The map keys drop the fld_ prefix, and fee is taken from
						// tradesman_charge; onPostExecute reads these map keys, not the JSON
						// names.
						map.put("payment_mode",cc.getString("fld_payment_mode"));
						map.put("cat_name",cc.getString("fld_cat_name"));
						map.put("subcat_name",cc.getString("fld_subcat_name"));
						map.put("tradesman_fname",cc.getString("fld_tradesman_fname"));
						map.put("tradesman_lname",cc.getString("fld_tradesman_lname"));
						map.put("title",cc.getString("fld_title"));
						map.put("state_name",cc.getString("fld_state_name"));
						map.put("city_name",cc.getString("fld_city_name"));
						map.put("fee",cc.getString("tradesman_charge"));
						map.put("job_details",cc.getString("fld_job_details"));
						map.put("timing",cc.getString("fld_timing"));
						map.put("who_r_u",cc.getString("fld_who_r_u"));
						map.put("service_amt",cc.getString("service_amt"));
						MyArrList.add(map);
						
					}

				} catch (final JSONException e) {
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
			try {
				if (Dialog != null && this.Dialog.isShowing()) {
					this.Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e1) {
			} catch (final Exception e2) {
			} finally {
				this.Dialog = null;
			}

			// An error wins over any records that were added to the list before it was thrown.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Job_Details.this,"Internal server problem...",Toast.LENGTH_SHORT).show();

			} 
			else if (!MyArrList.isEmpty())
			{
				
			// Only the first record is shown. An empty "records", as for an unknown job, leaves the
			// fields empty.
			cat_name = MyArrList.get(0).get("cat_name").toString();	
			subcat_name = MyArrList.get(0).get("subcat_name").toString();
			tradesman_fname = MyArrList.get(0).get("tradesman_fname").toString();
			tradesman_lname = MyArrList.get(0).get("tradesman_lname").toString();
			title = MyArrList.get(0).get("title").toString();
			state_name = MyArrList.get(0).get("state_name").toString();
			city_name = MyArrList.get(0).get("city_name").toString();
			payment_mode = MyArrList.get(0).get("payment_mode").toString();
			fee = MyArrList.get(0).get("fee").toString();
			job_details = MyArrList.get(0).get("job_details").toString();
			timing = MyArrList.get(0).get("timing").toString();
			who_r_u = MyArrList.get(0).get("who_r_u").toString();
			service_amt = MyArrList.get(0).get("service_amt").toString();
			    // Android's org.json returns a JSON null from getString as the text "null", so
			    // these checks skip such values and leave the field as laid out.
			    if(!service_amt.equals("null")){
					
					et_service_charges.setText(service_amt);
				
			    	 }
			    if(!who_r_u.equals("null")){
					
					et_who_r_u.setText(who_r_u);
				
			    	 }
			    // The awarded-to name is the title, first name and last name joined by spaces; a
			    // null first name clears the field whatever the other two hold.
			    if(tradesman_fname.equals("null"))
				{
			    	
			    	et_awarded_to.setText("");
			    	
				} else {
					
					et_awarded_to.setText(title+" "+tradesman_fname+" "+tradesman_lname);
				}
			    
			    et_city.setText(city_name);
				et_state.setText(state_name);
				et_category.setText(cat_name);
				et_subcategory.setText(subcat_name);
				
				
				// An empty payment mode is shown as Online; any other value is shown as received.
				if(payment_mode.equals(""))
				{
			    	
			    	et_payment_mode.setText("Online");
			    	
				} else {
					
					et_payment_mode.setText(payment_mode);
				}
				

			    if(!fee.equals("null")){
					
					et_callout_charges.setText(fee);
				
			    	 }
				
				et_job_start_timing.setText(timing);
				et_job_description.setText(job_details);

			}
		}

	}

}
