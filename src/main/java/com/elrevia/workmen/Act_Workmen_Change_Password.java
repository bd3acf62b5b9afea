/*
 * Lets a logged-in workman change the password. The three form fields are checked on the main
 * thread, then an AsyncTask posts the user id, old password and new password to the workmen
 * change-password endpoint and turns the returned status into a toast. The activity fields holding
 * the typed values are written in onClick and read later on the background thread, so they must be
 * set before the task starts. The task reports its outcome only through its own status and
 * exception fields, because doInBackground returns null. On success the screen closes through the
 * base class's back handling.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Change_Password extends BaseActivity_Workmen implements View.OnClickListener {
	
	private TextView txt_submit;
	private EditText et_new_password,et_old_password,et_confirm_password;
	
	/**
	 * Snapshots of the form, taken on each submit click; the background task reads the old and new
	 * values from here.
	 */
	private String str_new_password,str_old_password,str_confrim_password;
	
	ConnectionDetector cd = new ConnectionDetector(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("CHANGE PASSWORD");
		
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_Change_Password.this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		// The form is inflated into the base activity's content frame after the frame is cleared.
		// The findViewById lookups below only find the form's views once addView has run.
		View child_activity = inflater.inflate(R.layout.xml_workmen_change_password, null);
		content_frame.removeAllViews();
        content_frame.addView(child_activity);
        
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        
		txt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.txt_submit)
		{
			
			str_old_password = et_old_password.getText().toString();
			str_new_password = et_new_password.getText().toString();
			str_confrim_password= et_confirm_password.getText().toString();
			
			// Only the first failing check shows a toast, and nothing is sent after a failure. The
			// new password must be at least 5 characters (e.g. "abcd" is rejected), and confirm
			// must equal it before a request starts.
			if (str_old_password.length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Old Password",
						Toast.LENGTH_LONG).show();
			}
			else if (str_new_password.length() == 0) 
			{
				Toast.makeText(getApplicationContext(), "Please Enter New Password",
						Toast.LENGTH_LONG).show();
			} 
			else if (str_new_password.length() < 5) 
			{
				Toast.makeText(getApplicationContext(), "Password should be minimum of 5 characters",
						Toast.LENGTH_LONG).show();
			} 
			else if (str_new_password.equals(str_old_password)) 
			{
				Toast.makeText(getApplicationContext(), "Old and New Password are same",
						Toast.LENGTH_LONG).show();
			} 
			else if (str_confrim_password.length() == 0) 
			{
				Toast.makeText(getApplicationContext(), "Please Enter Confirm Password",
						Toast.LENGTH_LONG).show();
			} 
			else if (!str_new_password.equals(str_confrim_password)) 
			{
				Toast.makeText(getApplicationContext(),"New and Confirm Password do not match",
						Toast.LENGTH_LONG).show();
			} else {

				// The connection check happens only after validation passes. When offline, a toast
				// is shown and nothing is sent.
				if (cd.isConnectingToInternet()) {

					// From Honeycomb on, executeOnExecutor with the thread pool lets this task run
					// alongside other AsyncTasks instead of queueing behind them on the default
					// serial executor.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new change_password().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new change_password().execute();
					}

				} else {
					Toast.makeText(getApplicationContext(),"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	class change_password extends
	AsyncTask<String, Integer, String> 
	{
		private String user_id,status;
		private  String pass_status;
		/**
		 * Built with the activity as context when the task object is created in onClick. It is
		 * non-cancelable, so the spinner stays up until onPostExecute.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Change_Password.this);
		private Exception exceptionToBeThrown;
		ArrayAdapter<String> dataAdapter;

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
		protected String doInBackground(String... params) 
		{
			exceptionToBeThrown=null;
			
			String url = Class_Global.BASE_URL_WORKMEN+"workmen_change_password";

			try {

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				SharedPreferences sp_login = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				// Reads the id saved under "CallOutJobsPrefs". If none was stored, an empty id is
				// sent.
				user_id = sp_login.getString("user_id", "");
				
				// Building Parameters
				params_s.add(new BasicNameValuePair("user_id",user_id));
				params_s.add(new BasicNameValuePair("old_password",str_old_password));
				params_s.add(new BasicNameValuePair("new_password",str_new_password));
				
				ServiceHandler sh = new ServiceHandler();

				// The response must be a JSON object with a "status" string. A parse error, a
				// missing key or any other failure of the call is stored in exceptionToBeThrown
				// rather than thrown.
				String json = sh.makeServiceCall(url,
						ServiceHandler.POST, params_s);

				try {
					JSONObject jObject = new JSONObject(json);
					
					status = jObject.getString("status");
				} 
				
				catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}	
			} 
			catch (Exception e) {
				e.printStackTrace();
				
				exceptionToBeThrown = e;
			}

			// The result is always null; onPostExecute reads status and exceptionToBeThrown
			// instead.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// Dismiss failures are swallowed so they cannot stop the result toast. The dialog
			// reference is dropped in finally whatever happens.
			try {
				if (Dialog != null && Dialog.isShowing())
				Dialog.dismiss();
				}
			
				catch (final IllegalArgumentException e) 
				{
				} catch (final Exception e) 
				{
				
				} finally 
				{
				Dialog = null;
				}
			
			
			if(exceptionToBeThrown != null){
				Toast.makeText(Act_Workmen_Change_Password.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else{
				
				// status is non-null here, because it was assigned whenever no exception was
				// recorded. "success" and "wrong_old_password" get their own toasts; any other
				// value gets the generic failure message.
				if (status.equals("success")) 
				{
					Toast.makeText(getApplicationContext(), "Password has been changed successfully.!",
							Toast.LENGTH_SHORT).show();
					// Calls BaseActivity_Workmen's onBackPressed directly, so a successful change
					// leaves this screen.
					Act_Workmen_Change_Password.super.onBackPressed();
				} 
				
				else if(status.equals("wrong_old_password")){
					
					Toast.makeText(getApplicationContext(), "Old password is wrong.!",
							Toast.LENGTH_SHORT).show();
				}
				
				else{
					Toast.makeText(getApplicationContext(), "Unable to change password..!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	

}
