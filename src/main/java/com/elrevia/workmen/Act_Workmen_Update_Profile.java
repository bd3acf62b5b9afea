/*
 * Shows the workman's profile prefilled from the "workmen_prefs" preferences, checks the edited
 * values on submit, and posts them to the server in a background task. onCreate inflates the form
 * into the base activity's content frame and calls init, which binds the views, fills them and
 * loads the photo with Picasso. onClick copies the text into the str_ fields, and when every check
 * passes and a connection is found it starts asynchTask_UpdateProfile, whose doInBackground reads
 * those fields. onPostExecute acts on the returned status: it clears the email when the server
 * reports it taken, or on success it stores the login data and opens the dashboard.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Update_Profile extends BaseActivity_Workmen implements
		View.OnClickListener {

	private TextView txt_submit,  tv_wallet_balance;
	private EditText et_fullname, et_mobile_no, et_alternate_mobile_no, et_email,
			et_address, et_business_profile_desc;
	/**
	 * The str_ values are filled from the edit texts in onClick on the UI thread and read later by
	 * doInBackground. user_id instead holds the id that a successful response returns.
	 */
	private String str_address, str_fullname, str_mobile_no, str_alt_mobile_no, str_email,
			str_business_profile_desc,user_id;

	
	
	  ProgressBar progressView_profile, progressView_banner; 
	  ImageView iv_profile, iv_banner_img;

	ConnectionDetector cd = new ConnectionDetector(this);

	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Read from "CallOutJobsPrefs" on every submit and sent as workman_id. It stays empty if that
	 * key was never stored.
	 */
	private String str_user_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("UPDATE PROFILE");

		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		// The child is inflated without a parent and replaces whatever the base layout held in
		// content_frame, so the findViewById calls in init can only find these views after this
		// step.
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_update_profile, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		// Must run after the child layout is added. Otherwise findViewById returns null and the
		// first setOnClickListener throws, which init's catch only logs.
		init();
	}

	// ############################# Function for Initialization #############################//
	public void init() {
		try {

			txt_submit = (TextView) findViewById(R.id.txt_submit);
			tv_wallet_balance = (TextView)findViewById(R.id.tv_wallet_balance);
			txt_submit.setOnClickListener(this);

			et_fullname = (EditText) findViewById(R.id.et_fullname);
			et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
			et_alternate_mobile_no = (EditText) findViewById(R.id.et_alternate_mobile_no);
			et_email = (EditText) findViewById(R.id.et_email);
			et_address = (EditText) findViewById(R.id.et_address);
			et_business_profile_desc = (EditText) findViewById(R.id.et_business_profile_desc);
			
			
			progressView_profile = (ProgressBar) findViewById(R.id.progressView_profile);

			iv_profile = (ImageView) findViewById(R.id.iv_profile);

			/*
			 * Get the values of user from shared preference and set it in edit text
			 */
			SharedPreferences prefs = getSharedPreferences("workmen_prefs", Context.MODE_PRIVATE);

			// First and last names are joined with a space and then trimmed, so a stored first
			// name with an empty last name shows no trailing space.
			et_fullname.setText((prefs.getString("tradesman_fname", "") + " " + prefs.getString("tradesman_lname", "")).trim());
			et_mobile_no.setText(prefs.getString("mobile_no", ""));
			et_alternate_mobile_no.setText(prefs.getString("alt_mobile_no", ""));
			et_email.setText(prefs.getString("email", ""));
			et_address.setText(prefs.getString("postal_address", ""));
			et_business_profile_desc.setText(prefs.getString("business_desc", ""));
			// The label and the stored balance are put on two lines, with a currency sign before
			// the amount. A missing balance leaves only the sign.
			tv_wallet_balance.setText("WALLET BALANCE\n\u20A6 "+prefs.getString("wallet_balance", ""));
			
			/*
			 * Loading Profile Image
			 */
			String str_photo = prefs.getString("photo", "");

			// The stored file name is appended to the image base URL. The path is only used when
			// that name is non-empty.
			final String photo_path = Class_Global.BASE_URL_IMAGES + "uploads/attachment/" + str_photo;

			// With no stored photo, Picasso is never called and the spinner and image keep the
			// visibility set in the layout.
			if (!str_photo.equals("")) {
				try {
					progressView_profile.setVisibility(View.VISIBLE);
					iv_profile.setVisibility(View.VISIBLE);
					
					// fit() scales the image to the view's measured size. The callback hides the
					// spinner on both outcomes and falls back to the default drawable on error.
					Picasso.with(this).load(photo_path).fit().into(iv_profile, new Callback() {

						@Override
						public void onSuccess() {
							progressView_profile.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							progressView_profile.setVisibility(View.GONE);
							iv_profile.setImageResource(R.drawable.update_profile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {

			if (v.getId() == R.id.txt_submit) {
				
				// The user id comes from "CallOutJobsPrefs", a different preferences file from the
				// "workmen_prefs" that init used to prefill the form.
				SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs",
						Context.MODE_PRIVATE);
				str_user_id = sharedPreferences.getString("user_id", "");

				str_address = et_address.getText().toString();
				str_fullname = et_fullname.getText().toString();
				str_mobile_no = et_mobile_no.getText().toString();
				str_alt_mobile_no = et_alternate_mobile_no.getText().toString();
				str_email = et_email.getText().toString();
				str_business_profile_desc = et_business_profile_desc.getText().toString();

				SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs",
						Context.MODE_PRIVATE);
				// These values are written before any check runs, so input that a check below
				// rejects is still stored. commit() writes synchronously on the UI thread.
				SharedPreferences.Editor edit = prefs.edit();

				edit.putString("address",str_address);

				edit.putString("fullname",str_fullname);
				edit.putString("mobile_no",str_mobile_no);
				edit.putString("alt_mobile_no",str_alt_mobile_no);
				edit.putString("email",str_email);
				edit.putString("business_profile_desc",str_business_profile_desc);
				edit.commit();

				// Checks run in order and only the first failure is shown.
				if (str_address.length() == 0) {
					Toast.makeText(getApplicationContext(),"Please Enter Your Address", Toast.LENGTH_LONG).show();
				}

				else if (str_fullname.length() == 0) {
					Toast.makeText(getApplicationContext(),"Please Enter Your Full Name", Toast.LENGTH_LONG).show();
				}

				else if (str_mobile_no.length() == 0) {
					Toast.makeText(getApplicationContext(),"Please Enter Mobile no.", Toast.LENGTH_LONG).show();
				}

				else if (str_mobile_no.length() > 0 && str_mobile_no.length() < 11) {
					Toast.makeText(getApplicationContext(),"Please Enter Valid Mobile no.", Toast.LENGTH_LONG).show();
				}

				else if (str_email.length() == 0) {
					Toast.makeText(getApplicationContext(), "Please Enter Email",Toast.LENGTH_LONG).show();
				}

				else if (str_email.length() > 0) {
					// Compile regular express
					Pattern pattern = Pattern.compile(regEx);
					// Match regular expression with our email id
					Matcher matcherObj = pattern.matcher(str_email);
					// matches() requires the whole string to fit the pattern, so surrounding
					// spaces make it fail.
					if (!matcherObj.matches()) {// There is an incorrect
												// email id
						Toast.makeText(getApplicationContext(),"Invalid Email id", Toast.LENGTH_SHORT).show();
					}

					else {// Correct email id

						// The task is started only after every check passes and a connection is
						// detected, so doInBackground always sees the str_ values validated just
						// above.
						if (cd.isConnectingToInternet()) {

							// Start heavy processing on another thread from ThreadPool
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								// On API 11 and later, executeOnExecutor runs the task in the
								// shared thread pool rather than the serial default executor.
								// Older versions only offer execute().
								new asynchTask_UpdateProfile()
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new asynchTask_UpdateProfile().execute();
							}

						} else {
							Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Async task to register user on server */
	class asynchTask_UpdateProfile extends AsyncTask<String, Integer, String> {

		/**
		 * The dialog is built when the task object is constructed, so the task must be created on
		 * the UI thread with the activity alive.
		 */
		protected ProgressDialog progressDialog = new ProgressDialog(
				Act_Workmen_Update_Profile.this);

		/**
		 * Set when the request or JSON parsing fails. onPostExecute tests it first, so status is
		 * only read when no exception was recorded.
		 */
		private Exception exceptionToBeThrown;
		private String status;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();

				progressDialog.setTitle(getResources().getString(R.string.app_name));
				progressDialog.setMessage("Please Wait......");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... arg) {
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN
					+ "registration_workmen_step1";

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("fullname", str_fullname));

				params.add(new BasicNameValuePair("mobile_no", str_mobile_no));

				params.add(new BasicNameValuePair("alt_mobile_no", str_alt_mobile_no));

				params.add(new BasicNameValuePair("email", str_email));

				params.add(new BasicNameValuePair("address", str_address));
				
				params.add(new BasicNameValuePair("business_profile_desc",str_business_profile_desc));

				params.add(new BasicNameValuePair("workman_id", str_user_id));


				ServiceHandler sh = new ServiceHandler();

				String jsonStr = sh.makeServiceCall(url, ServiceHandler.POST,params);

				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// getString throws JSONException when "status" is missing. That case is
					// reported through exceptionToBeThrown instead of leaving status null.
					status = jsonObj.getString("status");

					if (status.equals("success")) {
						// The returned user id is read only on success, so on other statuses
						// user_id keeps its previous value.
						user_id = jsonObj.getString("user_id");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			// The result travels through the status, user_id and exceptionToBeThrown fields, not
			// through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (exceptionToBeThrown != null) {
					Toast.makeText(Act_Workmen_Update_Profile.this,"Internal server problem...", Toast.LENGTH_SHORT).show();

				} else {

					// Any status other than these two only dismisses the dialog and shows nothing.
					if (status.equals("email_already_present")) {

						Toast.makeText(Act_Workmen_Update_Profile.this,"Email id already exist. Please enter new email id",Toast.LENGTH_SHORT).show();

						et_email.setText("");
						et_email.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(
								INPUT_METHOD_SERVICE);
						// After requestFocus, getCurrentFocus returns the email field, and its
						// window token is used to hide the keyboard.
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);

					} else if (status.equals("success")) {

						/*
						 * Saving User Details to Shared Preferences
						 */

						SharedPreferences sharedPreferences = getSharedPreferences(
								"CallOutJobsPrefs",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit4 = sharedPreferences.edit();
						// These keys mark the user as a logged-in workman for later screens. Name
						// and email come from the submitted form, not from the response.
						edit4.putString("user_id", user_id);
						edit4.putString("email", str_email);
						edit4.putString("username", str_fullname);


						edit4.putString("user_type", "Workmen");
						edit4.putBoolean("isLogin", true);
						edit4.commit();

						Intent i = new Intent(Act_Workmen_Update_Profile.this,
								Act_Workmen_Dashboard.class);
						
						// The dashboard receives an "isFirstTime" extra set to an empty string.
						i.putExtra("isFirstTime", "");
						startActivity(i);
						// finish() takes this screen off the back stack, so Back from the
						// dashboard does not return to the form.
						finish();

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
