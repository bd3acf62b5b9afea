/*
 * Shows who cancelled a job, on what date and why. `onCreate` starts `cancellation_details` only
 * when a connection is present. That task reads the job id from the "CallOutJobsPrefs" preferences
 * and posts it to the workmen `job_cancellation_details` endpoint. It stores the canceller's name,
 * the date and the reason from the "data" array in activity fields. `onPostExecute` copies those
 * fields into the three views, reordering the date's hyphen-separated parts.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HomeOwner_Job_cancellation_Details extends
		BaseActivity_HomeOwner {
	ConnectionDetector cd;
	LinearLayout ll_back;
	private EditText et_cancel_by, et_cancel_date, et_cancel_reason;
	/**
	 * cancel_by starts empty, so a canceller other than "Homeowner" or "Workman" shows as blank.
	 * The date and reason start empty too, so an empty data array leaves all three blank.
	 */
	private String cancel_by = "";
	/**
	 * `fld_cancel_by` holds the raw canceller type from the server, and only "Homeowner" or
	 * "Workman" selects a name.
	 */
	private String cancel_date = "", cancel_reason = "", fld_cancel_by;

	public Act_HomeOwner_Job_cancellation_Details() {
		cd = new ConnectionDetector(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("JOB CANCELATION DETAILS");

		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_workmen_job_cancellation_details, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		et_cancel_by = (EditText) findViewById(R.id.et_cancel_by);
		et_cancel_date = (EditText) findViewById(R.id.et_cancel_date);
		et_cancel_reason = (EditText) findViewById(R.id.et_cancel_reason);
		// There is no offline branch, so without a connection no request is made, no toast
		// appears, and the fields stay blank.
		if (cd.isConnectingToInternet()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new cancellation_details().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new cancellation_details().execute();

			}
		}
	}

	// **********************cancellation_details ********************//
	// *****************************************************************//
	class cancellation_details extends AsyncTask<String, Integer, String> {
		private String user_id, job_id, username, u_id, client1, client2,
				client3, trad1, trad2, trad3, total_bal;
		private ArrayAdapter<String> dataAdapter;
		private String status;
		private Exception exceptionToBeThrown;
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_HomeOwner_Job_cancellation_Details.this);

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

			exceptionToBeThrown = null;

			// Unlike the homeowner screens, this request goes to the workmen base URL.
			String url = Class_Global.BASE_URL_WORKMEN
					+ "job_cancellation_details";

			try {

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences4 = getSharedPreferences(
						"CallOutJobsPrefs", MODE_PRIVATE);

				// A missing stored job id is sent as an empty string.
				job_id = preferences4.getString("str_job_id", "");

				params_s.add(new BasicNameValuePair("job_id", job_id));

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

					// Each element overwrites the same fields, so with several elements the last
					// one's values are shown.
					for (int i = 0; i < data.length(); i++) {

						JSONObject cc = data.getJSONObject(i);

						client1 = cc.getString("c1");
						client2 = cc.getString("c2");
						client3 = cc.getString("c3");
						trad1 = cc.getString("b1");
						trad2 = cc.getString("b2");
						trad3 = cc.getString("b3");

						fld_cancel_by = cc.getString("fld_cancel_by");
						cancel_date = cc.getString("fld_cancel_date");
						cancel_reason = cc.getString("fld_cancel_reason");

						// The comparisons are case-sensitive. "Homeowner" joins c1, c2 and c3 with
						// spaces and "Workman" joins b1, b2 and b3; any other value keeps the name
						// from an earlier element, or the initial empty string.
						if (fld_cancel_by.equals("Homeowner")) {

							cancel_by = client1 + " " + client2 + " "
									+ client3;
						} else if (fld_cancel_by.equals("Workman")) {

							cancel_by = trad1 + " " + trad2 + " " + trad3;
						}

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
			// Always null; the results travel through the activity fields and `status`.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// MUST CALL THE SUPER

			super.onPostExecute(result);
			// Dismiss errors are ignored, and the dialog is always nulled afterwards.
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
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_cancellation_Details.this,
						"Internal server problem...", Toast.LENGTH_SHORT)
						.show();
			} else {

				// The fields are filled only when no exception was recorded and the status is
				// exactly "success".
				if (status.equals("success")) {

					et_cancel_by.setText(cancel_by);
					// An empty date leaves the field blank; otherwise its hyphen-separated parts
					// are written in reverse order, so "x-y-z" is shown as "z-y-x".
					if (!cancel_date.equals("")) {
						String str_date[] = cancel_date.split("-");
						et_cancel_date.setText(str_date[2] + "-" + str_date[1]
								+ "-" + str_date[0]);
					}

					et_cancel_reason.setText(cancel_reason);

				}
			}
		}
	}
}
