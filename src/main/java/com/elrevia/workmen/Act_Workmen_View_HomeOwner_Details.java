/*
 * Shows a home owner's contact details in edit texts after fetching them from the server for a
 * given job. onCreate reads the client id and job id from the launching Intent, binds the fields
 * and, when a connection is found, starts view_homeowner_details. Its doInBackground posts both
 * ids and turns each element of the "records" array into a map appended to MyArrList.
 * onPostExecute then fills the fields from the first map alone.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class Act_Workmen_View_HomeOwner_Details extends BaseActivity_Workmen {

	/**
	 * Created in onCreate and only appended to by the task. A second task run in the same activity
	 * would add after the first run's maps, while the display still reads index 0.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;

	private EditText et_homeowner_name, et_email, et_mobile_no,  et_alternate_mobile_no,
			et_state, et_city, et_postal_address, et_brief_description,
			et_workmen_name;
	private String str_client_id,jobId;
	
	private String str_respond_by;

	ConnectionDetector cd = new ConnectionDetector(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("HOME OWNER DETAILS");

		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_details, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		MyArrList = new ArrayList<HashMap<String, Object>>();

		Intent i = getIntent();
		// getStringExtra returns null when the Intent lacks the key, and both values are posted as
		// they are.
		str_client_id = i.getStringExtra("str_client_id");
		jobId = i.getStringExtra("jobId");
		
		et_homeowner_name = (EditText) findViewById(R.id.et_homeowner_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
		et_alternate_mobile_no = (EditText) findViewById(R.id.et_alternate_mobile_no);
		et_state = (EditText) findViewById(R.id.et_state);
		et_city = (EditText) findViewById(R.id.et_city);
		et_postal_address = (EditText) findViewById(R.id.et_postal_address);
		et_brief_description = (EditText) findViewById(R.id.et_brief_description);

		// Without a connection only a toast appears and the fields keep their layout contents.
		if (cd.isConnectingToInternet()) {
			// Start heavy processing on another thread from ThreadPool
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new view_homeowner_details().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new view_homeowner_details().execute();
			}
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}

	/* Async task to get the home owner's details from server */
	class view_homeowner_details extends AsyncTask<String, Integer, String> {

		private String cat_name, subcat_name, title, tradesman_fname,
				tradesman_lname, state_name, city_name, email, mobile_no, alt_mobile_no,
				postal_address, fee, brief_info, status;

		private ArrayAdapter<String> dataAdapter;

		/**
		 * The dialog is created with the task on the UI thread and set to null after dismissal, so
		 * each run needs a new task object.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_View_HomeOwner_Details.this);
		private Exception exceptionToBeThrown;

		private String str_title,
				str_state_name, str_city_name, str_email, str_mobile_no, str_alt_mobile_no,
				str_postal_address, str_brief_info, str_client_fname,str_client_lname;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {

			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN + "client_details";

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("user_id", str_client_id));
				params.add(new BasicNameValuePair("jobId",jobId));
				   
				ServiceHandler sh = new ServiceHandler();

				// Making a request to url and getting response

				String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST,
						params);

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray data = jsonObj.getJSONArray("records");

					// Every listed key is read with getString, which throws if one is missing.
					// That stops the loop, keeps any maps already added, and leads onPostExecute
					// to show the error toast instead of the fields.
					for (int j = 0; j < data.length(); j++) {

						JSONObject cc = data.getJSONObject(j);
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("fld_title", cc.getString("fld_title"));
						map.put("fld_client_fname", cc.getString("fld_client_fname"));
						map.put("fld_client_lname", cc.getString("fld_client_lname"));
						map.put("fld_state_name", cc.getString("fld_state_name"));
						map.put("fld_city_name", cc.getString("fld_city_name"));
						map.put("fld_email", cc.getString("fld_email"));
						map.put("fld_alt_mobile_no", cc.getString("fld_alt_mobile_no"));
						map.put("fld_mobile_no", cc.getString("fld_mobile_no"));
						map.put("fld_brief_info", cc.getString("fld_brief_info"));
						map.put("fld_postal_address", cc.getString("fld_postal_address"));
						

						MyArrList.add(map);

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

			try {
				// Dismiss failures, such as the window already being gone, are swallowed so the
				// rest of onPostExecute still runs.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (java.lang.IllegalArgumentException ex) {

			} catch (Exception e) {

			} finally {
				Dialog = null;
			}

			// An error takes priority even if some maps were added. An empty "records" array shows
			// nothing and leaves the fields blank.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_View_HomeOwner_Details.this,"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else if (!MyArrList.isEmpty()) {

				str_title = MyArrList.get(0).get("fld_title").toString();
				str_client_fname = MyArrList.get(0).get("fld_client_fname").toString();
				str_client_lname = MyArrList.get(0).get("fld_client_lname").toString();
				str_state_name = MyArrList.get(0).get("fld_state_name").toString();
				str_city_name = MyArrList.get(0).get("fld_city_name").toString();
				str_email = MyArrList.get(0).get("fld_email").toString();
				str_alt_mobile_no = MyArrList.get(0).get("fld_alt_mobile_no").toString();
				str_mobile_no = MyArrList.get(0).get("fld_mobile_no").toString();
				str_brief_info = MyArrList.get(0).get("fld_brief_info").toString();
				str_postal_address = MyArrList.get(0).get("fld_postal_address").toString();
				
				// The title, first name and last name are joined with single spaces. For example,
				// "Mr", "A" and "B" give "Mr A B", and an empty part leaves a double space.
				et_homeowner_name.setText(str_title+" "+str_client_fname+" "+str_client_lname);
				et_email.setText(str_email);
				et_mobile_no.setText(str_mobile_no);
				// An alternate number of "0" is shown as an empty field, and any other value is
				// shown unchanged.
				if(!str_alt_mobile_no.equals("0")){
					et_alternate_mobile_no.setText(str_alt_mobile_no);
				}
				else{
					et_alternate_mobile_no.setText("");
				}
				et_city.setText(str_city_name);
				et_state.setText(str_state_name);
				et_postal_address.setText(str_postal_address);
				et_brief_description.setText(str_brief_info);

			}
		}

	}
}
