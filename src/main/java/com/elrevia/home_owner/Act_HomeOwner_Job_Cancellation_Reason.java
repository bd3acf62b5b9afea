/*
 * Shows a form for cancelling a job, with today's date filled in, and sends the typed reason to
 * the server. The submit listener checks for a connection and a non-empty reason, then starts the
 * `workmen_job_cancel` task. That task reads the user id, job id and canceller from the
 * "CallOutJobsPrefs" preferences and posts them with the reason to the homeowner
 * `workmen_job_cancel` endpoint. It passes its outcome to `onPostExecute` through its `status` and
 * `exceptionToBeThrown` fields. A "success" status opens the job history screen and closes this
 * one.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HomeOwner_Job_Cancellation_Reason extends BaseActivity_HomeOwner {
	private EditText et_cancel_date, et_cancel_reason;
	Button btn_close, btn_submit;
	String username;
	/**
	 * `str_cancel_reason` is set on the UI thread by the submit listener before the task starts,
	 * and is then read by `doInBackground`; `str_cance_by` is filled from preferences on the
	 * background thread.
	 */
	private String str_cancel_reason, str_cance_by;
	String back_flag;
	ConnectionDetector cd;
	LinearLayout ll_back;

	/**
	 * The connection checker is built once per activity instance, before `onCreate` runs, so both
	 * listeners share it.
	 */
	public Act_HomeOwner_Job_Cancellation_Reason() {
		cd = new ConnectionDetector(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("CANCEL JOB");

		// Registers this screen in a list kept in `Class_Global`.
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_workmen_job_cancellation_reason, null);
		// Clears the frame and attaches this screen's layout, which must happen before the
		// `findViewById` calls below can find the form's views.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		Calendar c = Calendar.getInstance();
		// The pattern gives a two-digit day, a two-digit month and a four-digit year, joined by
		// hyphens.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = df.format(c.getTime());

		et_cancel_date = (EditText) findViewById(R.id.et_cancel_date);
		et_cancel_reason = (EditText) findViewById(R.id.et_cancel_reason);
		btn_close = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		et_cancel_date.setText(formattedDate);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With no connection only a toast is shown, and the reason field is not even read.
				if (cd.isConnectingToInternet())

				{

					str_cancel_reason = et_cancel_reason.getText().toString();

					// Only a zero length is rejected, so a reason made of spaces is still sent.
					if (str_cancel_reason.length() == 0) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Reason", Toast.LENGTH_SHORT)
								.show();

					} else {
						// From Honeycomb on, the task runs on the thread pool executor; older
						// versions use plain `execute()`.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new workmen_job_cancel()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new workmen_job_cancel()
									.execute();
						}
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mBackPressed();
			}
		});
	}

	// ***************** workmen_job_cancel ******************//
	class workmen_job_cancel extends AsyncTask<String, Integer, String> {
		private String user_id, str_job_id, u_id, username;
		private ArrayAdapter<String> dataAdapter;
		private String status;
		private Exception exceptionToBeThrown;
		/**
		 * The dialog is built when the task object is created on the UI thread; it is shown in
		 * `onPreExecute` and nulled in `onPostExecute`.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_HomeOwner_Job_Cancellation_Reason.this);

		@Override
		protected void onPreExecute() {
			// MUST CALL THE SUPER
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be cancelled, by touch or Back, while the request is running.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Cleared at the start, so a failure from an earlier run cannot leak into this result.
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER+ "workmen_job_cancel";

			try {

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences4 = getSharedPreferences(
						"CallOutJobsPrefs", MODE_PRIVATE);
				// A key missing from preferences gives an empty string, which is then sent as-is.
				user_id = preferences4.getString("user_id", "");
				str_job_id = preferences4.getString("str_job_id", "");
				str_cance_by = preferences4.getString("cancel_by", "");

				params_s.add(new BasicNameValuePair("user_id",user_id));
				params_s.add(new BasicNameValuePair("job_id",str_job_id));
				params_s.add(new BasicNameValuePair("reason",str_cancel_reason));
				params_s.add(new BasicNameValuePair("cancel_by",str_cance_by));
				
				// ------------------- geting response after webservice running
				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST,params_s);

				// JSON parse errors and any other failure, network included, both end up in
				// `exceptionToBeThrown`, which `onPostExecute` checks.
				try {

					JSONObject ja = new JSONObject(json);

					// ------------ geting status value from webservice
					// response----------

					status = ja.getString("status");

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
			// The return value is always null; the outcome travels through the task's fields
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// MUST CALL THE SUPER

			super.onPostExecute(result);
			// Any exception from dismissing the dialog is swallowed, and the reference is cleared
			// either way.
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
			// Any recorded exception gives a generic toast; otherwise only a "success" status
			// acts, and any other status leaves the form open with no message.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_Cancellation_Reason.this,
						"Internal server problem...",
						Toast.LENGTH_SHORT).show();
			} else {

				if (status.equals("success")) {

					// The history screen is opened and this one finished, so Back does not return
					// to the submitted form.
					Intent i = new Intent(
							Act_HomeOwner_Job_Cancellation_Reason.this,
							Act_HomeOwner_Job_History.class);
					startActivity(i);
					finish();

				}
			}
		}
	}
}
