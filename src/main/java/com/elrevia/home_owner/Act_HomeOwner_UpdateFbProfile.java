/*
 * Collects the remaining sign-up details for a homeowner arriving from a Facebook or Google login,
 * checks them on the device, and registers the account on the server. onCreate fills the name and
 * email from the launching intent's extras, and the submit click reads all five fields and runs an
 * ordered chain of checks. Only when every check passes and a connection is reported does it start
 * register_step1_task, which posts the fields with the social IDs and a Firebase token. On success
 * the task stores the login in the "CallOutJobsPrefs" preferences and opens either the job-posted
 * screen or the dashboard, depending on Class_Global.BACK_FLAG.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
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

public class Act_HomeOwner_UpdateFbProfile extends BaseActivity_HomeOwner implements View.OnClickListener{

	private TextView txt_submit;

	/**
	 * str_fullname and str_email start empty so the form shows blanks when no extras arrive, and
	 * the social IDs default to empty strings and are sent to the server that way.
	 */
	private String str_fullname = "",
	str_mobile_no,
	str_email = "",
	str_password,
	str_confirm_password,
	strFacebookID = "",
	strGoogleID = "";

	private EditText et_fullname,et_mobile_no,et_email,et_password,et_confirm_password;

	LinearLayout ll_logout;
	ConnectionDetector cd = new ConnectionDetector(this);

	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	private String homeowner_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		tv_activity_title.setText("REGISTER WITH FACEBOOK");

		// Registers this screen in the shared activity list, which the success path later trims by
		// its last two entries or clears entirely.
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_homeowner_update_fb_profile, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		txt_submit=(TextView)findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(this);

		et_fullname=(EditText)findViewById(R.id.et_fullname);
		et_mobile_no=(EditText)findViewById(R.id.et_mobile_no);
		et_email=(EditText)findViewById(R.id.et_email);


		et_password=(EditText)findViewById(R.id.et_password);
		et_confirm_password=(EditText)findViewById(R.id.et_confirm_password);


		// Each missing key falls back to an empty string, so a launch that carries only a Facebook
		// ID leaves the name and email blank rather than null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strFacebookID = bundle.getString("facebookID","");
			strGoogleID = bundle.getString("google_Id","");
			str_fullname = bundle.getString("strUserName","");
			str_email = bundle.getString("str_email","");
		}

		et_email.setText(str_email);
		et_fullname.setText(str_fullname);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.txt_submit:
			// Values are taken as typed without trimming, so a name made only of spaces passes the
			// empty check.
			str_fullname=et_fullname.getText().toString();
			str_mobile_no=et_mobile_no.getText().toString();
			str_email=et_email.getText().toString();
			str_password=et_password.getText().toString();
			str_confirm_password=et_confirm_password.getText().toString();

			// The checks run in order and stop at the first failure, with one toast each; a
			// 10-character mobile number such as "0712345678" fails the under-11 check and the
			// email and password are never examined.
			if (str_fullname.length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Fullname", Toast.LENGTH_LONG).show();
			}  
			else if (str_mobile_no.length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Mobile no.", Toast.LENGTH_LONG).show();
			} 
			else if (str_mobile_no.length() > 0 && str_mobile_no.length() < 11) {
				Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile no.", Toast.LENGTH_LONG).show();
			}
			else if (str_email.length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
			} 
			else if (str_email.length() > 0) {

				// Reached only with a non-empty email, and the password checks sit inside the
				// match, so an invalid email is reported before any password problem.
				Pattern patternObj = Pattern.compile(regEx);
				Matcher matcherObj = patternObj.matcher(str_email);
				if (matcherObj.matches()) {
					if (str_password.length() == 0) {
						Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
					} 
					else if (str_password.length() < 5) {
						Toast.makeText(getApplicationContext(), "Please Enter Password Minimum Of 5 Character", Toast.LENGTH_LONG).show();
					} 
					else if (str_confirm_password.length() == 0) {
						Toast.makeText(getApplicationContext(), "Please Enter Confirm Password", Toast.LENGTH_LONG).show();
					} 
					else if (!str_password.equals(str_confirm_password)) {
						Toast.makeText(getApplicationContext(), "Password and Confirm Password do not match", Toast.LENGTH_LONG).show();
					} 
					else {

						if (cd.isConnectingToInternet())
						{


							// From Honeycomb on, the thread pool executor lets this task run
							// alongside other AsyncTasks instead of waiting in the default serial
							// queue.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
							{
								new register_step1_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new register_step1_task().execute();
							}

						} else {
							Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

						}
					}
				} 
				else {
					Toast.makeText(getApplicationContext(), "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		default:
			break;
		}
	}


	class register_step1_task extends AsyncTask<String, Integer, String> {

		/**
		 * Created with the task, so each submission gets its own dialog; it cannot be cancelled,
		 * which keeps the form blocked until onPostExecute dismisses it.
		 */
		protected ProgressDialog progressDialog = new ProgressDialog(
				Act_HomeOwner_UpdateFbProfile.this);

		private String status,
		user_id,
		category_id;

		private Exception exceptionToBeThrown;

		private ArrayAdapter<String> dataAdapter;
		private boolean isFcmUpdated = false;

		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Please Wait......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String doInBackground(String... params) {


			// Errors are recorded instead of thrown so that onPostExecute, on the UI thread, can
			// turn them into a toast.
			exceptionToBeThrown = null;

			String firebaseToken = FirebaseInstanceId.getInstance().getToken();
			// A missing token is sent as an empty string so the parameter is always present.
			if(firebaseToken == null)
				firebaseToken = "";

			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "registration_home_owner_step1";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				params_s.add(new BasicNameValuePair("fullname", str_fullname));
				params_s.add(new BasicNameValuePair("mobile_no", str_mobile_no));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("password", str_password));
				params_s.add(new BasicNameValuePair("homeowner_id", ""+homeowner_id));
				params_s.add(new BasicNameValuePair("firebaseToken", ""+firebaseToken));
				params_s.add(new BasicNameValuePair("strFacebookID", ""+strFacebookID));
				params_s.add(new BasicNameValuePair("strGoogleID", ""+strGoogleID));
				
				ServiceHandler sh = new ServiceHandler();

				// 2 = POST request
				String json = sh.makeServiceCall(url, ServiceHandler.POST,params_s);

				try {
					JSONObject jsonObj = new JSONObject(json);
					status = jsonObj.getString("status");
					// user_id and isFcmUpdated are read only for "success"; other replies such as
					// "email_already_present" need only the status.
					if(status.equals("success")) {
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Dismiss failures, for example when the window has already gone, are swallowed so
				// the result handling below still runs.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {

			} finally {
				progressDialog = null;
			}

			// An exception from the request or the JSON parsing takes priority over any status.
			if(exceptionToBeThrown != null)
			{
				Toast.makeText(Act_HomeOwner_UpdateFbProfile.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			}else if(status.equals("email_already_present")) {

				Toast.makeText(Act_HomeOwner_UpdateFbProfile.this,
						"Email id already exist. Please enter new email id", Toast.LENGTH_SHORT).show();
				// Clearing and focusing the email field lets the user type a new address at once;
				// the keyboard is hidden using the window token of the view that now has focus.
				et_email.setText("");
				et_email.requestFocus();

				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Act_HomeOwner_UpdateFbProfile.this.getCurrentFocus().getWindowToken(), 0);
			}
			else if(status.equals("success"))
			{

				// These keys mark the user as a logged-in homeowner; the profile update screen
				// reads user_id back from this same preferences file.
				SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putString("username", str_fullname);
				editor.putString("email", str_email);
				editor.putString("user_id", user_id);
				editor.putString("user_type", "Homeowner");

				editor.putBoolean("isLogin", true);

				editor.putBoolean("isFcmUpdated", isFcmUpdated);

				// commit writes synchronously, so the stored login is in place before the next
				// screen starts.
				editor.commit();


				Intent i;
				if(Class_Global.BACK_FLAG.equals("job_post")){

					try {
						// Removes the last two registered activities: with five entries,
						// subList(3, 5) is cleared, leaving three; with fewer than two the start
						// index is negative, the exception is printed and the list is left
						// unchanged.
						Class_Global.LIST_ACTIVITY.subList(Class_Global.LIST_ACTIVITY.size()-2,Class_Global.LIST_ACTIVITY.size()).clear();
					} catch (Exception e) {
						e.printStackTrace();
					}

					i = new Intent(getApplicationContext(),Act_Homeowner_Job_Posted_Successfully.class);
					// NEW_TASK with CLEAR_TASK starts the target as the only activity in a fresh
					// task, so Back cannot return to the registration forms.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();

				} else{
					i = new Intent(getApplicationContext(),Act_HomeOwner_Dashboard.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// On the dashboard path the whole shared list is emptied instead of just its
					// last two entries.
					Class_Global.LIST_ACTIVITY.clear();
					startActivity(i);
					finish();
				}
			}

		}
	}


}
