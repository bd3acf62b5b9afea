/*
 * Loads and shows one job's details in read-only fields. `onCreate` takes the job id from the
 * Intent extra "str_job_id" and, if connected, starts `get_job_details`. That task posts the id to
 * the homeowner `get_job_details` endpoint and turns each element of the response's "data" array
 * into a map added to `MyArrList`. `onPostExecute` then fills the fields from the first map only.
 * `MyArrList` is written on the background thread and read only after the task finishes.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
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

public class Act_HomeOwner_Job_Details extends BaseActivity_HomeOwner {

	private EditText et_payment_mode, et_callout_charges, et_category,
			et_subcategory, et_state, et_city, et_job_start_timing,
			et_accepted_by, et_job_description;

	ConnectionDetector cd;

	/**
	 * Each map holds one "data" element, keyed by the server field name with its "fld_" prefix
	 * removed, for example "fld_fee" stored under "fee".
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;

	private String str_job_id;

	public Act_HomeOwner_Job_Details() {
		cd = new ConnectionDetector(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("JOB DETAILS");

		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_homeowner_job_details, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		et_payment_mode = (EditText) findViewById(R.id.et_payment_mode);
		et_callout_charges = (EditText) findViewById(R.id.et_callout_charges);
		et_category = (EditText) findViewById(R.id.et_category);
		et_subcategory = (EditText) findViewById(R.id.et_subcategory);
		et_state = (EditText) findViewById(R.id.et_state);
		et_city = (EditText) findViewById(R.id.et_city);
		et_job_start_timing = (EditText) findViewById(R.id.et_job_start_timing);
		et_accepted_by = (EditText) findViewById(R.id.et_accepted_by);
		et_job_description = (EditText) findViewById(R.id.et_job_description);

		MyArrList = new ArrayList<HashMap<String, Object>>();

		// `getStringExtra` returns null if the caller supplied no such extra.
		str_job_id = getIntent().getStringExtra("str_job_id");

		// Offline, a toast is shown and every field stays empty.
		if (cd.isConnectingToInternet()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new get_job_details().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new get_job_details().execute();
			}
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	// **********************get_job_details ********************//
	// *****************************************************************//
	class get_job_details extends AsyncTask<String, Integer, String> {
		/**
		 * These fields are filled from `MyArrList.get(0)` in `onPostExecute` and used only to set
		 * the views.
		 */
		private String payment_mode, cat_name, subcat_name, tradesman_fname,
				tradesman_lname, title, state_name, city_name, fee,
				job_details, timing;
		private ArrayAdapter<String> dataAdapter;
		private String status;
		private Exception exceptionToBeThrown;
		/**
		 * Built on the UI thread with the task, shown in `onPreExecute`, dismissed and nulled in
		 * `onPostExecute`.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_HomeOwner_Job_Details.this);

		@Override
		protected void onPreExecute() {
			// MUST CALL THE SUPER
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Reset on each run, so `onPostExecute` reflects only this request.
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER + "get_job_details";

			try {

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				// The job id is the only parameter sent.
				params_s.add(new BasicNameValuePair("job_id", str_job_id));

				// ------------------- geting response after webservice running
				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST,
						params_s);

				try {

					JSONObject jsonObj = new JSONObject(json);

					// ------------ geting status value from webservice
					// response----------

					status = jsonObj.getString("status");

					// ------- geting array name from webservice
					// response------------

					JSONArray data = jsonObj.getJSONArray("data");

					// Every element is appended in order, but only index 0 is ever displayed; a
					// missing key throws `JSONException`, which stops the loop while keeping the
					// maps already added.
					for (int i = 0; i < data.length(); i++) {

						JSONObject cc = data.getJSONObject(i);

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("payment_mode",
								cc.getString("fld_payment_mode"));
						map.put("cat_name", cc.getString("fld_cat_name"));
						map.put("subcat_name", cc.getString("fld_subcat_name"));
						map.put("tradesman_fname",
								cc.getString("fld_tradesman_fname"));
						map.put("tradesman_lname",
								cc.getString("fld_tradesman_lname"));
						map.put("title", cc.getString("fld_title"));
						map.put("state_name", cc.getString("fld_state_name"));
						map.put("city_name", cc.getString("fld_city_name"));
						map.put("fee", cc.getString("fld_fee"));
						map.put("job_details",
								cc.getString("fld_job_details"));
						map.put("timing", cc.getString("fld_timing"));

						MyArrList.add(map);

					}
				}

				// ------------- catch exception ----------------
				catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			} catch (Exception e) {

				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			// Always returns null; results pass through `MyArrList`, `status` and
			// `exceptionToBeThrown`.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// MUST CALL THE SUPER

			super.onPostExecute(result);
			// Dismiss errors are swallowed, and the dialog reference is cleared whatever happens.
			try {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			// A recorded exception shows a generic toast; without one, nothing is shown unless the
			// status is exactly "success".
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_Details.this,
						"Internal server problem...", Toast.LENGTH_SHORT)
						.show();
			} else {

				if (status.equals("success")) {

					cat_name = MyArrList.get(0).get("cat_name").toString();

					subcat_name = MyArrList.get(0).get("subcat_name")
							.toString();

					tradesman_fname = MyArrList.get(0)
							.get("tradesman_fname").toString();

					tradesman_lname = MyArrList.get(0)
							.get("tradesman_lname").toString();

					title = MyArrList.get(0).get("title").toString();

					state_name = MyArrList.get(0).get("state_name").toString();

					city_name = MyArrList.get(0).get("city_name").toString();

					payment_mode = MyArrList.get(0).get("payment_mode")
							.toString();

					fee = MyArrList.get(0).get("fee").toString();

					job_details = MyArrList.get(0).get("job_details")
							.toString();

					timing = MyArrList.get(0).get("timing").toString();

					// A JSON null read with `getString` comes back as the text "null", which is
					// why that literal is compared. When a first name is present, the title, first
					// name and last name are joined by single spaces, so "Mr", "A" and "B" become
					// "Mr A B".
					if (tradesman_fname.equals("null")) {
						et_accepted_by.setText("");
					} else {
						et_accepted_by.setText(title + " " + tradesman_fname
								+ " " + tradesman_lname);
					}
					
					et_city.setText(city_name);
					et_state.setText(state_name);

					et_category.setText(cat_name);
					et_subcategory.setText(subcat_name);

					// An empty payment mode is shown as "Online"; any other value is shown
					// unchanged.
					if (payment_mode.equals("")) {
						et_payment_mode.setText("Online");
					} else {
						et_payment_mode.setText(payment_mode);
					}

					// A fee of "null" leaves the charges field blank.
					if (fee.equals("null") || fee.equals(null)) {
						et_callout_charges.setText("");
					} else {
						et_callout_charges.setText(fee);
					}

					et_job_start_timing.setText(timing);

					et_job_description.setText(job_details);

				}
			}
		}
	}
}
