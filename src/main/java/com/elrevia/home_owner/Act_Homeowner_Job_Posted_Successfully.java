/*
 * Final step of posting a job: broadcasts the stored job to workmen. init reads the user id from
 * "CallOutJobsPrefs" and the job's category, subcategory, job id, state, city, timing and str_wru
 * values from the "job_post" preferences. Tapping the broadcast text logs an analytics event and,
 * if online, runs broadcast_job_all_task. The task posts those values to
 * broadcast_job_to_all_workmen and keeps the reply's status and message. On success the job_post
 * preferences are cleared and the thank-you screen opens; the other replies show a dialog that can
 * restart at the first posting step in a fresh task.
 */
package com.elrevia.home_owner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Homeowner_Job_Posted_Successfully extends BaseActivity_HomeOwner {

	TextView txt_braodcast_to_all;

	ConnectionDetector cd;
	String str_state_id;
	String str_city_id;
	String str_category;
	String str_timing;
	String str_subcategory;
	String str_wru;
	String user_id;
	String  category_id;
	String subcategory_id;
	String job_id;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The base activity supplies the title view and content_frame; this screen's layout is
		// inflated into that frame below.
		tv_activity_title.setText("BROADCAST YOUR JOB");
		
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_homeowner_job_posted_successfully, null);

		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		init();
	}

	public void init()
	{
		cd = new ConnectionDetector(this);
		
		// call shared preference
		SharedPreferences pres_step_1_data = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		// Trimmed; a missing id becomes "" and is sent that way.
		user_id = pres_step_1_data.getString("user_id", "").trim();
		
		// The "job_post" preferences must already hold the job's values when this screen opens;
		// any missing key is sent as an empty string.
		SharedPreferences preferenceslong4 = getSharedPreferences("job_post",
				Context.MODE_PRIVATE);

		category_id = preferenceslong4.getString("category_id", "");
		str_category = preferenceslong4.getString("str_category", "");
		subcategory_id = preferenceslong4.getString("subcategory_id", "");
		str_subcategory = preferenceslong4.getString("str_subcategory", "");

		job_id = preferenceslong4.getString("job_id", "");
		str_state_id = preferenceslong4.getString("state_id", "");
		str_city_id = preferenceslong4.getString("city_id", "");


		str_timing = preferenceslong4.getString("str_timing", "");

		str_wru = preferenceslong4.getString("str_wru", "");

		txt_braodcast_to_all = (TextView) findViewById(R.id.txt_braodcast_to_all);
		txt_braodcast_to_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (cd.isConnectingToInternet()) 
				{
					// Logged at tap time, before the request, with status "broadcasting"; the
					// success path logs the same event name with "postedSuccessfully", so the two
					// are told apart by the status parameter.
					mFirebaseAnalytics = FirebaseAnalytics.getInstance(Act_Homeowner_Job_Posted_Successfully.this);
					Bundle params = new Bundle();
					params.putString("status", "broadcasting");
					mFirebaseAnalytics.logEvent("BroadcastJob", params);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			        {
						new broadcast_job_all_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			        }
					else
					{
						new broadcast_job_all_task().execute();
					}
				} 
				else
				{
					Toast.makeText(Act_Homeowner_Job_Posted_Successfully.this, "No Internet Connection.!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	class broadcast_job_all_task extends AsyncTask<String, Integer, String> 
	{
		protected ProgressDialog Dialog = new ProgressDialog(Act_Homeowner_Job_Posted_Successfully.this);
		
		/**
		 * Unlike the forgot-password screen, the outcome fields belong to the task, so each
		 * broadcast starts with status and message unset.
		 */
		private Exception exceptionToBeThrown;
		
		private String status;
		private String message;
		
		@Override
		protected void onPreExecute() 
		{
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
			
			String url = Class_Global.BASE_URL_HOMEOWNER	+ "broadcast_job_to_all_workmen";
			try {
				List<NameValuePair> param1 = new ArrayList<NameValuePair>();
				
				param1.add(new BasicNameValuePair("category_id", category_id));
				param1.add(new BasicNameValuePair("subcategory_id", subcategory_id));
				param1.add(new BasicNameValuePair("job_id", job_id));
				
				// State and city are read from the keys "state_id" and "city_id" but sent under
				// the names "str_state_id" and "str_city_id".
				param1.add(new BasicNameValuePair("str_state_id", str_state_id));
				param1.add(new BasicNameValuePair("str_city_id", str_city_id));
				param1.add(new BasicNameValuePair("str_timing", str_timing));
				param1.add(new BasicNameValuePair("str_wru", str_wru));
				param1.add(new BasicNameValuePair("user_id", user_id));

				ServiceHandler sh = new ServiceHandler();
				// A reply that is null or not JSON makes JSONObject throw, which records the
				// exception; a missing "message" also throws, even after status was read.
				String json = sh.makeServiceCall(url, ServiceHandler.POST, param1);
				
				try 
				{
					JSONObject jobj = new JSONObject(json);

					status = jobj.getString("status");
					message = jobj.getString("message");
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
			// Results travel through the task's fields, not through this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			try {
				// Dismiss errors are swallowed and the dialog is dropped either way, so a closed
				// window cannot stop the result handling below.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// ignored
			} catch (final Exception e) {
				// ignored
			} finally {
				Dialog = null;
			}
			
			// Checked first, so the status comparisons below run only after a parse that read both
			// status and message.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Homeowner_Job_Posted_Successfully.this,"Error in broadcasting job. Please Try Later", Toast.LENGTH_SHORT).show();
			}

			else if (status.equals("success")) {

				// commit() writes the cleared job_post data at once, so the next posting starts
				// with no values left over from this job.
				SharedPreferences preferenceslong4 = getSharedPreferences("job_post", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferenceslong4.edit();
				editor.clear();
				editor.commit();
				
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(Act_Homeowner_Job_Posted_Successfully.this);
				Bundle params = new Bundle();
				params.putString("status", "postedSuccessfully");
				mFirebaseAnalytics.logEvent("BroadcastJob", params);
				
				Toast.makeText(Act_Homeowner_Job_Posted_Successfully.this,message, Toast.LENGTH_SHORT).show();
				
				// The success message is toasted before handing off to the thank-you screen
				// through the base class's startNewActivity.
				startNewActivity(Act_Thank_You_For_Job_Posting.class);

			} else if (status.equals("no_tradesman_available")) {
				// Shows the server's message. OK restarts at the first posting step with the task
				// and the shared activity list cleared; "No" only closes the dialog, so the user
				// stays here and can broadcast again.
				new AlertDialog.Builder(Act_Homeowner_Job_Posted_Successfully.this)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
										Intent intent = new Intent(getApplicationContext(),
												Act_Post_Your_Job_Step1.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										        Intent.FLAG_ACTIVITY_CLEAR_TASK);
										
										Class_Global.LIST_ACTIVITY.clear();
										
										startActivity(intent);
										finish();
									}
								}).setNegativeButton("No", null).show();

			} else if (status.equals("error")) {
				// An "error" reply is handled the same way, again showing the server's own
				// message.
				new AlertDialog.Builder(Act_Homeowner_Job_Posted_Successfully.this)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										Intent intent = new Intent(getApplicationContext(),
												Act_Post_Your_Job_Step1.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										        Intent.FLAG_ACTIVITY_CLEAR_TASK);
										
										Class_Global.LIST_ACTIVITY.clear();
										
										startActivity(intent);
										finish();
									}
								}).setNegativeButton("No", null).show();

			} else 
			{
				// Any other status gets a fixed message but the same OK and No choices.
				new AlertDialog.Builder(Act_Homeowner_Job_Posted_Successfully.this)
						.setMessage("Error in broadcasting job. Please Try Later")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										Intent intent = new Intent(getApplicationContext(),
												Act_Post_Your_Job_Step1.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										        Intent.FLAG_ACTIVITY_CLEAR_TASK);
										
										Class_Global.LIST_ACTIVITY.clear();
										
										startActivity(intent);
										finish();
									}
								}).setNegativeButton("No", null).show();
			}
		}
	}
}
