/*
 * Shows who cancelled a job, when, and why, using data from the job_cancellation_details service.
 * onCreate puts the form into the shared content frame and, when a connection is available, starts
 * the nested cancellation_details task. That task posts the job id stored under str_job_id in
 * CallOutJobsPrefs and reads each object in the reply's data array. It leaves the canceller's
 * name, the date and the reason in activity fields, and onPostExecute writes them into the three
 * text fields once status is success.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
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

public class Act_Workmen_Job_cancellation_Details extends BaseActivity_Workmen
{

	/**
	 * cancel_by and cancel_date start empty, so onPostExecute can call equals on cancel_date even
	 * when the data array has no entries.
	 */
	private String cancel_by = "",fld_cancel_by,cancel_date = "",cancel_reason;

	ConnectionDetector cd = new ConnectionDetector(this);
	private EditText et_cancel_by, et_cancel_date, et_cancel_reason;
	private ArrayList<HashMap<String, Object>> MyArrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		tv_activity_title.setText("JOB CANCELLATION DETAILS");


		Class_Global.LIST_ACTIVITY.add(this);



		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_job_cancellation_details, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);


		et_cancel_by = (EditText)findViewById(R.id.et_cancel_by);
		et_cancel_date = (EditText)findViewById(R.id.et_cancel_date);
		et_cancel_reason = (EditText)findViewById(R.id.et_cancel_reason);


		// When offline, no task runs and no message is shown, so the fields stay empty.
		if (cd.isConnectingToInternet()) 
		{

			// From Honeycomb on, the thread pool lets this load run alongside other tasks instead
			// of queuing serially.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				new cancellation_details()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new cancellation_details().execute();
			}
		}

	}


	class cancellation_details extends
	AsyncTask<String, Integer, String> {
		private ArrayAdapter<String> dataAdapter;
		private String status, u_id, user_id, username, job_id, client1, client2, client3, trad1, trad2,
		trad3,total_bal;
		private Exception exceptionToBeThrown;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_cancellation_Details.this);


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

			String url = Class_Global.BASE_URL_WORKMEN+"job_cancellation_details"; 

			try {


				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				// A missing str_job_id key posts an empty job id.
				job_id = preferences.getString("str_job_id", "");
				params_s.add(new BasicNameValuePair("job_id", job_id));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);


				try 
				{
					JSONObject jsonObj = new JSONObject(json);	 
					// status is read before data, so a reply with no data array throws after
					// status is set, and the error branch still wins in onPostExecute.
					status = jsonObj.getString("status");
					JSONArray data = jsonObj.getJSONArray("data");


					// Each record overwrites the fields, so when there are several records the
					// last one is shown.
					for (int j = 0; j < data.length(); j++)
					{

						JSONObject cc = data.getJSONObject(j);
						client1 = cc.getString("c1");
						client2 = cc.getString("c2");
						client3 = cc.getString("c3");
						trad1 = cc.getString("b1");
						trad2 = cc.getString("b2");
						trad3 = cc.getString("b3");
						fld_cancel_by = cc.getString("fld_cancel_by");
						cancel_date = cc.getString("fld_cancel_date");
						cancel_reason = cc.getString("fld_cancel_reason");
						
						// fld_cancel_by picks which three name parts are joined with spaces: c1 to
						// c3 for Homeowner, b1 to b3 for Workman. Any other value, matched
						// case-sensitively, keeps the previous cancel_by, which starts empty.
						if(fld_cancel_by.equals("Homeowner")){
							
							cancel_by = client1+" "+client2+" "+client3;
						} else if(fld_cancel_by.equals("Workman")){
							
							cancel_by =	trad1+" "+trad2+" "+trad3;
							
						}

						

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

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Job_cancellation_Details.this,"Internal server problem...",Toast.LENGTH_SHORT).show();

			} 
			else
			{
				// A status other than success leaves all three fields untouched and shows no
				// message.
				if (status.equals("success")) 
				{
					et_cancel_by.setText(cancel_by);
					
					// An empty date, or none when "data" is empty, skips the reformatting and leaves
					// the field as it is.
					if(!cancel_date.equals(""))
					{
						// server date is yyyy-MM-dd, shown as dd-MM-yyyy
						String[] str_date = cancel_date.split("-"); 
						// The parts are reversed by index, so the first part of the server date
						// becomes the last part shown.
						et_cancel_date.setText(str_date[2] + "-" + str_date[1] + "-" + str_date[0] );
						
					}
					
					et_cancel_reason.setText(cancel_reason);

				}
			}
		}

	}

}
