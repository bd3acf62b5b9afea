/*
 * Completes a workman registration for a user who arrives with social-login extras. It prefills
 * name and email from the intent, checks the form on submit, and posts it with a Firebase token to
 * the step-one registration endpoint. On "success" it saves login state to "CallOutJobsPrefs",
 * clears the global activity list and opens the dashboard. On "email_already_present" it clears
 * the email field. The terms and privacy links open the same web view activity with different
 * content keys.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.BaseActivity_HomeOwner;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Update_FB_GPLUS_Profile extends BaseActivity_HomeOwner implements
		OnClickListener {
	private EditText et_bussinessname,et_confirm_password,et_fullname,et_mobile_no,et_email,et_password;
	private TextView txt_submit,tv_terms_conditions,tv_privacy_policy;
	private String str_businessName,str_fullname,str_mobile_no,
			str_email,str_password,str_confirm_password;
	ConnectionDetector cd = new ConnectionDetector(this);
	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private String user_id,strFacebookID,strGoogleID;
	private String str_user_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("REGISTER WITH FACEBOOK");
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_workmen_registration, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		init();
	}

	public void init() {
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(this);
		
		et_bussinessname = (EditText) findViewById(R.id.et_business_name);
		et_fullname = (EditText) findViewById(R.id.et_fullname);
		et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		tv_terms_conditions = (TextView) findViewById(R.id.tv_terms_conditions);
		tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
		tv_terms_conditions.setOnClickListener(this);
		tv_privacy_policy.setOnClickListener(this);
		
		// Without extras these fields stay null, and the two IDs are then posted as null values.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strFacebookID = bundle.getString("facebookID", "");
			// The intent keys differ in style ("facebookID" against "strGoogleID"), so the sending
			// activity must use exactly these names.
			strGoogleID = bundle.getString("strGoogleID", "");
			str_fullname= bundle.getString("strUserName", "");
			str_email= bundle.getString("str_email", "");
			
		}
		
		
		et_email.setText(str_email);
		et_fullname.setText(str_fullname);
	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_submit) {
			
			str_user_id = getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
			str_businessName = et_bussinessname.getText().toString();
			str_fullname = et_fullname.getText().toString();
			str_mobile_no = et_mobile_no.getText().toString();
			str_email = et_email.getText().toString();
			str_password = et_password.getText().toString();
			str_confirm_password = et_confirm_password.getText().toString();
			
			// The entered values are written to preferences on every submit press, before any
			// check, so invalid input is stored as well.
			SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", 0);
			Editor edit = prefs.edit();
			edit.putString("str_businessName", str_businessName);
			edit.putString("str_fullname", str_fullname);
			edit.putString("mobile_no", str_mobile_no);
			edit.putString("email", str_email);
			edit.commit();

			// The checks run in this order and only the first failure shows a toast. Example: a
			// 10-character mobile number passes the empty check but fails the under-11 check.
			if (str_businessName.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Your Business Name ",
						Toast.LENGTH_LONG).show();
			} else if (str_fullname.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Your Full Name",
						Toast.LENGTH_LONG).show();
			} else if (str_mobile_no.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Mobile no.", Toast.LENGTH_LONG)
						.show();
			} else if (str_mobile_no.length() > 0
					&& str_mobile_no.length() < 11) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Valid Mobile no.",
						Toast.LENGTH_LONG).show();
			} else if (str_email.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Email", Toast.LENGTH_LONG).show();
			} else if (str_password.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Password", Toast.LENGTH_LONG)
						.show();
			} else if (str_password.length() < 5) {
				Toast.makeText(getApplicationContext(),
						"Password should be minimum of 5 characters",
						Toast.LENGTH_LONG).show();
			} else if (str_confirm_password.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Confirm Password", Toast.LENGTH_LONG)
						.show();
			} else if(!str_password.equals(str_confirm_password))
			{
				Toast.makeText(getApplicationContext(),"Password and confirm password should be same" , Toast.LENGTH_LONG)
				.show();
			}
			else {

				// Always true here because an empty email was rejected above; the pattern decides
				// between sending and the invalid-email toast.
				if (str_email.length() > 0) {
					Pattern pattern = Pattern.compile(regEx);
					Matcher matcherObj = pattern.matcher(str_email);
					if (matcherObj.matches()) {
						if (cd.isConnectingToInternet()) {
							// Runs the task on the thread pool from Honeycomb on, instead of the
							// one-at-a-time queue used by execute().
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								new asynchTask_WorkmenRegistration().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							} else {
								new asynchTask_WorkmenRegistration().execute();
							}

						} else {
							Toast.makeText(getApplicationContext(),
									"No Internet Connection", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Invalid Email id", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
			
		}
		else if (v.getId() == R.id.tv_terms_conditions) {
			Intent i = new Intent(Act_Workmen_Update_FB_GPLUS_Profile.this,Act_Webview.class);
			i.putExtra("activityTitle", "Terms and Conditions");
			// The terms page passes a slug-style key while the privacy page passes its title text;
			// Act_Webview receives whichever string is given.
			i.putExtra("activityContent", "terms-and-conditions");
			startActivity(i);

		} else if (v.getId() == R.id.tv_privacy_policy) {

			Intent i = new Intent(Act_Workmen_Update_FB_GPLUS_Profile.this,Act_Webview.class);
			i.putExtra("activityTitle", "Privacy Policy");
			i.putExtra("activityContent", "Privacy Policy");
			startActivity(i);

		}

	}

	class asynchTask_WorkmenRegistration extends
			AsyncTask<String, Integer, String> {
		protected ProgressDialog progressDialog = new ProgressDialog(
				Act_Workmen_Update_FB_GPLUS_Profile.this);
		private Exception exceptionToBeThrown;
		private ArrayAdapter<String> dataAdapter;
		private String status, category_id;
		/**
		 * Stays false unless the server reports success, and is then saved as received.
		 */
		private boolean isFcmUpdated = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Please Wait......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The token can be null when none has been issued yet, so an empty string is sent
			// instead.
			String firebaseToken = FirebaseInstanceId.getInstance().getToken();
			if(firebaseToken == null)
				firebaseToken = "";

			exceptionToBeThrown = null;

			String source_url = Class_Global.BASE_URL_WORKMEN + "registration_workmen_step1";

			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("business_name", str_businessName));
				params_s.add(new BasicNameValuePair("fullname", str_fullname));
				params_s.add(new BasicNameValuePair("mobile_no", str_mobile_no));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("password", str_password));
				params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));
				params_s.add(new BasicNameValuePair("strFacebookID", strFacebookID));
				params_s.add(new BasicNameValuePair("strGoogleID", strGoogleID));
				// Sent as "0" on every registration from this screen.
				params_s.add(new BasicNameValuePair("workman_id", "0"));
				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(source_url, ServiceHandler.POST,
						params_s);
				try {
					JSONObject jsonObj = new JSONObject(json);
					status = jsonObj.getString("status");
					// Only a success response is read for user_id and isFcmUpdated; any other
					// status is just kept for onPostExecute.
					if (status.equals("success")) {
						user_id = jsonObj.getString("user_id");
						isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");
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
				// The dialog is dismissed before the response is handled, and dismiss errors are
				// only logged.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try
			{
			// A network, parsing or null-response error shows a toast and leaves the form as it
			// is.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Update_FB_GPLUS_Profile.this, "Internal server error...",
						Toast.LENGTH_SHORT).show();
			} else {
				// When no exception was recorded, getString has set status, so this comparison has
				// a value to test.
				if (status.equals("email_already_present")) {
					Toast.makeText(Act_Workmen_Update_FB_GPLUS_Profile.this,
							"Email id already exist. Please enter new email id", Toast.LENGTH_SHORT)
							.show();
					et_email.setText("");
					et_email.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the focus just requested on the email field; if there is no focused
					// view the resulting exception is caught and logged by the outer catch.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				} 
				 else if (status.equals("success")) {
					// Saving user_id and isLogin here marks the workman as logged in for code that
					// reads these preferences.
					SharedPreferences mPreferences = getSharedPreferences("CallOutJobsPrefs", 0);
					Editor mPreferenceseditor = mPreferences.edit();
					mPreferenceseditor.putString("user_id", user_id);
					mPreferenceseditor.putString("email", str_email);
					mPreferenceseditor.putString("username", str_fullname);
                 mPreferenceseditor.putString("user_type", "Workmen");
					mPreferenceseditor.putBoolean("isLogin", true);
					mPreferenceseditor.putBoolean("isFcmUpdated", isFcmUpdated);
					mPreferenceseditor.putString("isFirstTime", "Yes");
					mPreferenceseditor.commit();
					// The global list is cleared before the dashboard starts, and this activity
					// finishes itself after launching it.
					Class_Global.LIST_ACTIVITY.clear();
			Intent intent = new Intent(Act_Workmen_Update_FB_GPLUS_Profile.this,Act_Workmen_Dashboard.class);
					// The extra is an empty string, while the "Yes" value is stored only in
					// preferences.
					intent.putExtra("isFirstTime", "");
					startActivity(intent);
					finish();
				  
					
				}
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds nothing beyond the base class's resume handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	
	}
}
