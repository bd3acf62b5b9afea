/*
 * Lets a logged-in homeowner edit their name, phone numbers, email and address and saves them to
 * the server. onCreate inflates the form into the base layout and calls init, which pre-fills the
 * fields from the "homeowner_prefs" preferences and attaches the submit handler. The handler trims
 * and checks the input in order and, with a connection, starts profile_update_task, which posts
 * the values together with the user_id stored in "CallOutJobsPrefs". A "success" reply opens the
 * dashboard and closes this screen, while "email_already_present" only shows a message and keeps
 * the edits.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HomeOwner_Update_Profile extends BaseActivity_HomeOwner {
	
	TextView txt_submit;
	EditText et_fullname,et_email,et_mobile_no,et_alternate_mobile_no,et_address;


	String str_fullname,str_alternate_mobile_no,str_address;

	ConnectionDetector cd;
	
	/**
	 * Hold the stored profile used for pre-filling; str_mobile_no and str_email are overwritten
	 * with the edited values on submit, so the task sends what the user typed.
	 */
	String str_client_fname = "",
			str_email = "",
			str_postal_address = "",
			str_mobile_no = "",
			str_alt_mobile_no = "",
			str_profile_rating = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("UPDATE PROFILE");
		
		// Added to the shared activity list, which the registration screen trims or clears on its
		// success path.
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame=(FrameLayout)findViewById(R.id.content_frame);
		View child_activity=getLayoutInflater().inflate(R.layout.xml_home_owner_update_profile,null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		init();
	}
	
	public void init()
	{
		// Missing keys give empty strings, so a first visit shows a blank form instead of failing.
		SharedPreferences prefs_homeowner = getSharedPreferences("homeowner_prefs", MODE_PRIVATE);
		
		str_client_fname = prefs_homeowner.getString("client_fname", "");
		str_email = prefs_homeowner.getString("email", "");
		str_postal_address = prefs_homeowner.getString("postal_address", "");
		str_mobile_no = prefs_homeowner.getString("mobile_no", "");
		str_alt_mobile_no = prefs_homeowner.getString("alt_mobile_no", "");
		str_profile_rating = prefs_homeowner.getString("profile_rating", "");
		
		cd=new ConnectionDetector(Act_HomeOwner_Update_Profile.this);
		
		et_fullname=(EditText)findViewById(R.id.et_fullname);
		et_mobile_no=(EditText)findViewById(R.id.et_mobile_no);
		et_alternate_mobile_no=(EditText)findViewById(R.id.et_alternate_mobile_no);
		et_email=(EditText)findViewById(R.id.et_email);
		et_address=(EditText)findViewById(R.id.et_address);
		
		txt_submit=(TextView)findViewById(R.id.txt_submit);

		et_fullname.setText(str_client_fname);
		et_email.setText(str_email);
		et_address.setText(str_postal_address);
		et_mobile_no.setText(str_mobile_no);
		et_alternate_mobile_no.setText(str_alt_mobile_no);
		
		txt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Every value is trimmed, so a name made only of spaces counts as empty and the
				// length checks see the number without surrounding blanks.
				str_fullname=et_fullname.getText().toString().trim();
				str_mobile_no=et_mobile_no.getText().toString().trim();
				str_alternate_mobile_no=et_alternate_mobile_no.getText().toString().trim();
				str_email=et_email.getText().toString().trim();
				str_address=et_address.getText().toString().trim();
				
				if (str_fullname.length() == 0) {
					
					Toast.makeText(Act_HomeOwner_Update_Profile.this, "Please Enter Fullname.!", Toast.LENGTH_SHORT).show();
				} 
				else if (str_mobile_no.length() == 0) {

					Toast.makeText(Act_HomeOwner_Update_Profile.this, "Please Enter Mobile No..!", Toast.LENGTH_SHORT).show();
				} else if (str_mobile_no.length() > 0  && str_mobile_no.length() < 11) {
					
					Toast.makeText(Act_HomeOwner_Update_Profile.this, "Please Enter Valid Mobile No.!", Toast.LENGTH_SHORT).show();
				}
				   else if(str_email.length() == 0){
					
						Toast.makeText(Act_HomeOwner_Update_Profile.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
					}
				 
				   else {
					// Only a non-empty email reaches the pattern check, and the connection is
					// tested only after the email matches.
					Pattern patternObj = Pattern.compile(Class_Global.regEx);
					Matcher matcherObj = patternObj.matcher(str_email);
					if (matcherObj.matches()) {
					if (cd.isConnectingToInternet()) {
						// From Honeycomb on, the task runs in the thread pool instead of the
						// default serial queue, the same choice the registration screen makes.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new profile_update_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new profile_update_task().execute();
						}

					} else {
						Toast.makeText(Act_HomeOwner_Update_Profile.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
					}
				  }
				    else {
					Toast.makeText(Act_HomeOwner_Update_Profile.this, "Please Enter Valid Email.!", Toast.LENGTH_SHORT).show();
				}
				}  
			
				
			}
		});		
}
	
	// Profile Update

	class profile_update_task extends AsyncTask<String, Integer, String> {

		/**
		 * A spinner that cannot be cancelled and blocks the form until onPostExecute dismisses it;
		 * each task instance has its own.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_HomeOwner_Update_Profile.this);

		private String status,user_id;

		private Exception exceptionToBeThrown;

		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "update_homeowner_profile";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// user_id is the value stored on sign-up; if none is stored, an empty string is
				// sent.
				SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);

				user_id = sharedPreferences.getString("user_id", "");
				params_s.add(new BasicNameValuePair("user_id", user_id));
				params_s.add(new BasicNameValuePair("fullname",str_fullname));
				params_s.add(new BasicNameValuePair("mobile_no", str_mobile_no));
				params_s.add(new BasicNameValuePair("alternate_mobile_no",str_alternate_mobile_no));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("address", str_address));
				
				ServiceHandler sh = new ServiceHandler();

				// 2 = POST request
				String json = sh.makeServiceCall(url, ServiceHandler.POST,params_s);

				try {
					JSONObject jsonObj = new JSONObject(json);
				
					// Only status is read from the reply; no profile values are stored back
					// locally here.
					status = jsonObj.getString("status");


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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Dismiss errors are swallowed so the status handling below still runs.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {

			} finally {
				Dialog = null;
			}

			// A request or parsing exception is reported before any status is looked at.
			if(exceptionToBeThrown != null)
			{
				Toast.makeText(Act_HomeOwner_Update_Profile.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			}else if(status.equals("success")) {

				// The dashboard starts without clearing flags, and finish takes this screen off
				// the back stack; statuses other than the two handled here show no message.
				Intent i = new Intent(Act_HomeOwner_Update_Profile.this, Act_HomeOwner_Dashboard.class);
				startActivity(i);
				finish();
			}else if(status.equals("email_already_present")){
				
				// The form keeps the user's edits so they can change the email and submit again.
				Toast.makeText(Act_HomeOwner_Update_Profile.this, "Email already registered with different user..", Toast.LENGTH_SHORT).show();
			
			}
		}
	}
	

}
