/*
 * Lets a workman type a reason and post a job cancellation to the workmen_job_cancel service, then
 * opens a job history screen on success. onCreate puts the form into the shared content frame,
 * fills in today's date and wires the two buttons. The submit handler checks the connection and a
 * non-empty reason, then starts the nested workmen_job_cancel task. That task reads the user, job
 * and cancel_by values from CallOutJobsPrefs, posts them with the reason, and hands the reply to
 * onPostExecute through its status and exceptionToBeThrown fields, not through its return value.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.Act_HomeOwner_Job_History;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Job_Cancellation_Reason extends BaseActivity_Workmen
{

	Button btn_close, btn_submit;
	/**
	 * str_cancel_reason is set on the UI thread by the submit handler before the task starts, and
	 * doInBackground reads it; str_cance_by is filled from preferences on the background thread.
	 */
	private String str_cancel_reason, str_cance_by;
	ConnectionDetector cd = new ConnectionDetector(this);
	private EditText et_cancel_date, et_cancel_reason; 
	
	private ArrayList<HashMap<String, Object>> MyArrList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		tv_activity_title.setText("JOB CANCELLATION DETAILS");

		
		Class_Global.LIST_ACTIVITY.add(this);
		
		
		
		// content_frame comes from the inherited layout; clearing it before adding this screen's
		// view leaves this form as its only child.
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_job_cancellation_reason, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		
		// Today's date in day-month-year form is shown in the date field; the request built in
		// doInBackground does not send it.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = df.format(c.getTime());
		
		et_cancel_date = findViewById(R.id.et_cancel_date);
		et_cancel_reason = findViewById(R.id.et_cancel_reason);
		
		btn_close = findViewById(R.id.btn_back);
		btn_submit = findViewById(R.id.btn_submit);
		
		et_cancel_date.setText(formattedDate);

		
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (cd.isConnectingToInternet()) {
				str_cancel_reason = et_cancel_reason.getText().toString();
				
				// Only a zero-length reason is refused; a reason made only of spaces passes and is
				// sent as typed.
				if (str_cancel_reason.length() == 0) {
					
					Toast.makeText(getApplicationContext(),"Please Enter Reason", Toast.LENGTH_SHORT).show();
					
				} else {

							// From Honeycomb on, plain execute runs tasks one at a time on a
							// shared serial executor, so the thread pool lets this request run
							// alongside other tasks.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
							{
								new workmen_job_cancel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} 
							else {
								new workmen_job_cancel().execute();
							}

				}
				} else {
					Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
				
			}
		});
	}

	
	
	class workmen_job_cancel extends
	AsyncTask<String, Integer, String> {
		private ArrayAdapter<String> dataAdapter;
		private String status, str_job_id, u_id, user_id, username;
		private Exception exceptionToBeThrown;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_Cancellation_Reason.this);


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
			// Cleared on each run; a non-null value after the run makes onPostExecute show the
			// server-problem message instead of reading status.
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN+"workmen_job_cancel";
			try {


				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				// The user, job id and cancel_by values come from CallOutJobsPrefs; a missing key
				// yields an empty string, which is posted as it is.
				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				user_id = preferences.getString("user_id", "");
				str_job_id = preferences.getString("str_job_id", "");
				str_cance_by = preferences.getString("cancel_by", "");
				
				
				params_s.add(new BasicNameValuePair("user_id", user_id));
				params_s.add(new BasicNameValuePair("job_id", str_job_id));
				params_s.add(new BasicNameValuePair("reason", str_cancel_reason));
				params_s.add(new BasicNameValuePair("cancel_by", str_cance_by));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);


				try 
				{
					// A reply that is not a JSON object, or has no status key, throws here and is
					// reported as a server problem.
					JSONObject jsonObj = new JSONObject(json);
					status = jsonObj.getString("status");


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
				// Any exception while dismissing is swallowed, and the dialog reference is cleared
				// in every case.
				if (Dialog != null && this.Dialog.isShowing()) {
					this.Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e1) {
			} catch (final Exception e2) {
			} finally {
				this.Dialog = null;
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Job_Cancellation_Reason.this,"Internal server problem...",Toast.LENGTH_SHORT).show();

			} 
			else if (status.equals("success")) 
			{
				// On success the back_flag preference picks the next screen: HJH opens the
				// homeowner job history and WJH the workman job history, and each then finishes
				// this screen; any other value leaves this screen open with no message.
				SharedPreferences pref_back_flag = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				String back_flag = pref_back_flag.getString("back_flag", "");

				if (back_flag.equals("HJH"))
				{
					Intent i = new Intent(Act_Workmen_Job_Cancellation_Reason.this, Act_HomeOwner_Job_History.class);
					startActivity(i);
					finish();
				}
				else if (back_flag.equals("WJH")) 
				{
					Intent i = new Intent(Act_Workmen_Job_Cancellation_Reason.this, Act_Workmen_Job_History.class);
					startActivity(i);
					finish();
				}

			}
			else
			{
				// Any status other than success, matched case-sensitively, ends here.
				Toast.makeText(Act_Workmen_Job_Cancellation_Reason.this,"Unable to cancel job",Toast.LENGTH_SHORT).show();
			}
		}

	}

}
