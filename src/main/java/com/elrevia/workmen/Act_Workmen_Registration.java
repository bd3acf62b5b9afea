/*
 * Lets a workman create an account. onClick reads the six form fields, stores some of them in the
 * CallOutJobsPrefs preferences and checks them in a fixed order. If every check passes and cd
 * reports a connection, it starts asynchTask_WorkmenRegistration. The task posts the fields and
 * the Firebase token to the registration_workmen_step1 endpoint on a background thread, keeping
 * the reply's status, user id and FCM flag in fields. Its onPostExecute then either clears the
 * email field for a duplicate address or writes the login state and opens Act_Workmen_Dashboard.
 * The two policy links each open Act_Webview with their own extras.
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Registration extends BaseActivity_HomeOwner implements View.OnClickListener
{
	private TextView txt_submit,tv_terms_conditions,tv_privacy_policy;
	private EditText et_bussinessname,et_fullname,et_mobile_no,et_email,et_password,et_confirm_password;
	/**
	 * Copies of the form fields taken at submit time; the background task reads them from here, so
	 * they must be set before it starts. user_id is filled from the server reply.
	 */
	private String str_businessName,str_fullname,str_mobile_no,str_email,str_password,str_confirm_password,user_id;
	
	
	private FirebaseAnalytics mFirebaseAnalytics; // Google Analytics
	
	ConnectionDetector cd=new ConnectionDetector(this);
	
	/**
	 * Accepts a local part of letters, digits, _, - or + with optional dot-separated parts, then
	 * @, a domain label, optional dotted labels and a last label of at least two letters;
	 * matches() needs the whole string to fit.
	 */
	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private String str_user_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("CREATE AN ACCOUNT");
		// Joins the shared list that the success path empties before moving to the dashboard.
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		// The form replaces whatever the base activity's content frame held, and init() must run
		// after this or its findViewById calls find no form views.
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_registration, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		init();
		
		
		// Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
		  // One Registration event with user=serviceProvider is logged each time the screen is
		  // created.
		  Bundle params=new Bundle();
		  params.putString("user","serviceProvider");
	     mFirebaseAnalytics.logEvent("Registration", params);
	}
	
	public void init()
	{
		txt_submit=(TextView)findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(this);
		
		et_bussinessname=(EditText)findViewById(R.id.et_business_name);
		et_fullname=(EditText)findViewById(R.id.et_fullname);
		et_mobile_no=(EditText)findViewById(R.id.et_mobile_no);
		et_email=(EditText)findViewById(R.id.et_email);
		et_password=(EditText)findViewById(R.id.et_password);
		et_confirm_password=(EditText)findViewById(R.id.et_confirm_password);
		
		tv_terms_conditions=(TextView)findViewById(R.id.tv_terms_conditions);
		
		tv_privacy_policy=(TextView)findViewById(R.id.tv_privacy_policy);
		
		tv_terms_conditions.setOnClickListener(this);
		
		tv_privacy_policy.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		if(v.getId()==R.id.txt_submit)
		{
			str_user_id=getSharedPreferences("CallOutJobsPrefs",0).getString("user_id", "");
			str_businessName=et_bussinessname.getText().toString();
			str_fullname=et_fullname.getText().toString();
			str_mobile_no=et_mobile_no.getText().toString();
			str_email=et_email.getText().toString();
			str_password=et_password.getText().toString();
			str_confirm_password=et_confirm_password.getText().toString();
			
			// Business name, full name, mobile number and email are saved before any check runs,
			// so rejected input is written to the preferences too.
			SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", 0);
			SharedPreferences.Editor edit = prefs.edit();		
			edit.putString("str_businessName",str_businessName);
			edit.putString("str_fullname",str_fullname);
			edit.putString("mobile_no",str_mobile_no);
			edit.putString("email", str_email);
			edit.commit();
			
			// Only the first failing check is reported, in this order: business name, full name,
			// mobile empty, mobile under 11 characters, email empty, password empty, password
			// under 5, confirm empty, mismatch, then email format. A 10-character number is
			// rejected and an 11-character one passes.
			if (str_businessName.length() == 0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Your Business Name ", Toast.LENGTH_LONG).show();
			}
			else if (str_fullname.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Your Full Name", Toast.LENGTH_LONG).show();
			}
			else if (str_mobile_no.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Mobile no.", Toast.LENGTH_LONG).show();
			}
			else if (str_mobile_no.length()>0 && str_mobile_no.length()<11)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile no.", Toast.LENGTH_LONG).show();
			}
			else if (str_email.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
			}
			else if (str_password.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
			}
			else if (str_password.length()<5)
			{
				Toast.makeText(getApplicationContext(), "Password should be minimum of 5 characters", Toast.LENGTH_LONG).show();
			}
			else if (str_confirm_password.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Please Enter Confirm Password", Toast.LENGTH_LONG).show();
			}
			else if(!str_password.equals(str_confirm_password))
			{
				Toast.makeText(getApplicationContext(), "Password and confirm password should be same", Toast.LENGTH_LONG).show();
			}
			else if (str_email.length()>0) 
			{
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcherObj = pattern.matcher(str_email);
				if (matcherObj.matches()) 
				{
					if (cd.isConnectingToInternet())
					{
						// From Honeycomb on, the thread pool executor runs the task alongside
						// other AsyncTasks instead of queueing it behind them.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							new asynchTask_WorkmenRegistration().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new asynchTask_WorkmenRegistration().execute();
					}
					else
						Toast.makeText(getApplicationContext(), "No Internet Connection",Toast.LENGTH_SHORT).show();
				}
				else 
				{
					Toast.makeText(getApplicationContext(), "Invalid Email id", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (v.getId()==R.id.tv_terms_conditions)
		{
			// Both links open Act_Webview with a heading in activityTitle and a separate
			// activityContent string.
			Intent i= new Intent(this,Act_Webview.class);
			i.putExtra("activityTitle","Terms and Conditions");
			i.putExtra("activityContent","terms-and-conditions");
			startActivity(i);
		}
		else if (v.getId()==R.id.tv_privacy_policy)
		{
			Intent i= new Intent(this,Act_Webview.class);
			i.putExtra("activityTitle","Privacy Policy");
			i.putExtra("activityContent","Privacy Policy");
			startActivity(i);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * An AsyncTask can run only once, so each submit creates a new instance.
	 */
	class asynchTask_WorkmenRegistration extends AsyncTask<String,Integer,String>
	{
		private String status,category_id;
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		/**
		 * Built with the task on the UI thread and not cancelable, so the dialog blocks the form
		 * until onPostExecute dismisses it.
		 */
		protected ProgressDialog progressDialog = new ProgressDialog(Act_Workmen_Registration.this);
		private boolean isFcmUpdated=false;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Please Wait......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// A null token is sent as an empty string instead.
			String firebaseToken=FirebaseInstanceId.getInstance().getToken();
			if(firebaseToken==null)
				firebaseToken="";
			
			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_WORKMEN+"registration_workmen_step1";
			
			try
			{   
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("business_name", str_businessName));
				params_s.add(new BasicNameValuePair("fullname", str_fullname));
				params_s.add(new BasicNameValuePair("mobile_no", str_mobile_no));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("password", str_password));
				params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));
				params_s.add(new BasicNameValuePair("workman_id", "0"));
				
				// method 2 = POST
				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params_s);
				try
				{
					// A non-JSON reply throws JSONException and any other failure falls to the
					// outer catch. Either way exceptionToBeThrown is set and status may stay null.
					// user_id and isFcmUpdated are read only when status is success, and a missing
					// key there also ends as an exception.
					JSONObject jsonObj = new JSONObject(json);
					status=jsonObj.getString("status");
					
					if(status.equals("success"))
					{
						user_id=jsonObj.getString("user_id");
						isFcmUpdated=jsonObj.getBoolean("isFcmUpdated");
					}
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
			// The result is unused; onPostExecute reads the task's fields instead.
			return null;             
		}
			
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// A failure while dismissing is only logged, so the result handling below still
				// runs.
				if (progressDialog != null && progressDialog.isShowing()) 
				{
					progressDialog.dismiss();
				}
			}
			catch (Exception e)
			{
				try
				{
					e.printStackTrace();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					return;
				}
			}
			try
			{
				if (exceptionToBeThrown != null)
				{
					Toast.makeText(Act_Workmen_Registration.this, "Internal server error...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Statuses other than email_already_present and success leave the form as it is
				// with no message.
				if(status.equals("email_already_present"))
				{
					Toast.makeText(Act_Workmen_Registration.this, "Email id already exist. Please enter new email id", Toast.LENGTH_SHORT).show();
					et_email.setText("");
					et_email.requestFocus();
					
					// Hides the keyboard from the window of whichever view now has focus.
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(Act_Workmen_Registration.this.getCurrentFocus().getWindowToken(),0);	
				}  
				else if(status.equals("success"))
				{  
					// Stores the login state: the server's user id, email, full name as username,
					// user type Workmen, isLogin true, the server's FCM flag and isFirstTime Yes.
					SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", 0);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("user_id", user_id);
					edit.putString("email", str_email);
					edit.putString("username", str_fullname);
					edit.putString("user_type", "Workmen");
					edit.putBoolean("isLogin", true);
					edit.putBoolean("isFcmUpdated", isFcmUpdated);
					edit.putString("isFirstTime", "Yes");
					edit.commit();
					
					// The list this screen joined in onCreate is emptied, then the dashboard
					// starts and this screen finishes, so Back does not return to the form.
					Class_Global.LIST_ACTIVITY.clear();
					Intent i = new Intent(Act_Workmen_Registration.this, Act_Workmen_Dashboard.class);
					startActivity(i);
					Act_Workmen_Registration.this.finish();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
