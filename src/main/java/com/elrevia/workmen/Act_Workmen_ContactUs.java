/*
 * Shows the workmen contact page and sends a support query. On creation it fetches the contact
 * details and an HTML block with Volley, then fills the address, website, email and phone texts
 * and the web view. The phone and email icons use those displayed texts to start a call or an
 * email chooser. The user-type spinner decides which question list fills questionsWorkmen, the
 * list behind the question spinner. Submitting validates the form, then an AsyncTask posts it to
 * the contact_us endpoint and leaves the screen on a "success" status.
 */
package com.elrevia.workmen;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_ContactUs extends BaseActivity_Workmen {

	EditText et_name,et_email,et_contact_no,et_desc;
	ImageView img_telephone_no,img_email;
	Spinner sp_question,sp_user;
	
	private TextView tv_next;
	
	/**
	 * Snapshots of the form, taken on each submit click. submit_task reads them on its background
	 * thread, so they must be set before the task starts.
	 */
	String str_name,str_email,str_contact_no,str_qus,str_user,str_desc;
	
	ConnectionDetector cd = new ConnectionDetector(this);
	
	TextView tv_website_text, tv_address_text,tv_email_text,tv_telephone_no_text;
	private ProgressDialog dialog;
	
	WebView webView;
	
	/**
	 * Backing list of the question spinner. It starts with only the placeholder and is cleared and
	 * refilled whenever the user type changes.
	 */
	ArrayList<String> questionsWorkmen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("CONTACT US");
		
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_ContactUs.this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		// The contact layout replaces whatever the base activity's content frame held. The lookups
		// below depend on it being added first.
		View child_activity = inflater.inflate(R.layout.xml_contact, null);
		content_frame.removeAllViews();
        content_frame.addView(child_activity);
        
        questionsWorkmen = new ArrayList<String>();
        questionsWorkmen.add("-- select question category --");
        
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_contact_no = (EditText) findViewById(R.id.et_contact_no);
        et_desc = (EditText) findViewById(R.id.et_describe_qus);
        
        tv_next = (TextView) findViewById(R.id.txt_submit);
        
        img_telephone_no = (ImageView) findViewById(R.id.img_telephone_no);
        img_email = (ImageView) findViewById(R.id.img_email);
        
        webView = (WebView) findViewById(R.id.webView);
        
        tv_address_text=(TextView) findViewById(R.id.tv_address_text);
        tv_website_text =(TextView) findViewById(R.id.tv_website_text);
        tv_telephone_no_text=(TextView) findViewById(R.id.tv_telephone_no_text);
        tv_email_text=(TextView) findViewById(R.id.tv_email_text);
        
        // The listener is attached before sp_user and sp_question are looked up further down. This
        // works because it only runs on a click, after onCreate has assigned both.
        tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				str_user = sp_user.getSelectedItem().toString();
				str_qus = sp_question.getSelectedItem().toString();
				str_name = et_name.getText().toString();
				str_email = et_email.getText().toString();
				str_contact_no = et_contact_no.getText().toString();
				str_desc = et_desc.getText().toString();
				
				// Placeholders are caught by substring. "-- select question category --" contains
				// " select question category", so leaving the question on its placeholder fails
				// the check. The contact number is the only field that may stay empty.
				if((str_user.length() == 0) || (str_user.contains("select user type")))
				{
					Toast.makeText(getApplicationContext(), "Please Select User",
							Toast.LENGTH_LONG).show();
				}
				else if((str_qus.length() == 0) || (str_qus.contains(" select question category")))
				{
					Toast.makeText(getApplicationContext(), "Please Select Question",
							Toast.LENGTH_LONG).show();
				}
				else if (str_name.length() == 0) 
				{
					Toast.makeText(getApplicationContext(), "Please Enter Name",
							Toast.LENGTH_LONG).show();
				} 
				else if (str_email.length() == 0) 
				{
					Toast.makeText(getApplicationContext(), "Please Enter Email",
							Toast.LENGTH_LONG).show();
				} 
				else if (str_desc.length() == 0) 
				{
					Toast.makeText(getApplicationContext(), "Please Enter Dscription",
							Toast.LENGTH_LONG).show();
				}

				else if (str_email.length() > 0) 
				{
					Pattern pattern = Pattern.compile(regEx);
					
					Matcher matcherObj = pattern.matcher(str_email);
					
					if (matcherObj.matches()) 
					{
						if (cd.isConnectingToInternet())
						{
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
							{
								new submit_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} 
							else 
							{
								new submit_task().execute();
							}

						} 
						else 
						{
							Toast.makeText(getApplicationContext(),
									"No Internet Connection", Toast.LENGTH_SHORT).show();
						}
					}
					else 
					{
						Toast.makeText(getApplicationContext(),"Invalid Email id", Toast.LENGTH_SHORT).show();
					}

				}
				
				

			}
		});
        
        sp_user = (Spinner) findViewById(R.id.sp_HomeownerWorkmen);
        sp_question = (Spinner) findViewById(R.id.sp_question);
        
        ArrayList<String> arrayListUserType = new ArrayList<String>();
        arrayListUserType.add("-- select user type --");
        arrayListUserType.add("Homeowner");
        arrayListUserType.add("Service Provider");
        
        dataAdapterQuestions = new ArrayAdapter(Act_Workmen_ContactUs.this, android.R.layout.simple_spinner_item,
        		questionsWorkmen);
        
        ArrayAdapter<String> dataAdapter_UserType = new ArrayAdapter<String>(Act_Workmen_ContactUs.this,
				android.R.layout.simple_spinner_item, arrayListUserType);
		
		dataAdapterQuestions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dataAdapter_UserType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_question.setAdapter(dataAdapterQuestions);
		
		sp_user.setAdapter(dataAdapter_UserType);
		
		sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Matching is a lower-cased substring test, so "Homeowner" and "Service Provider"
				// each pick their own list. The placeholder user type matches neither branch and
				// leaves the current questions untouched.
				if(sp_user.getSelectedItem().toString().toLowerCase().contains("homeowner"))
				{
					questionsWorkmen.clear();
					
					questionsWorkmen.add("-- select question category --");
					questionsWorkmen.add("Login or website issues");
					questionsWorkmen.add("Posting a job");
					questionsWorkmen.add("Leaving a rating");
					questionsWorkmen.add("Choosing or working with a Service Provider");
					questionsWorkmen.add("General enquiry");
					questionsWorkmen.add("General Feedback/suggestion");
					questionsWorkmen.add("Complaints");
					
					// A fresh adapter over the refilled list is set, so the question spinner shows
					// the new categories.
					dataAdapterQuestions = new ArrayAdapter(Act_Workmen_ContactUs.this, android.R.layout.simple_spinner_item,
		            		questionsWorkmen);
					
					dataAdapterQuestions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_question.setAdapter(dataAdapterQuestions);
			       
				}
				else if(sp_user.getSelectedItem().toString().toLowerCase().contains("service provider"))
				{
					questionsWorkmen.clear();
					
					questionsWorkmen.add("-- select question category --");
					questionsWorkmen.add("Account query");
					questionsWorkmen.add("Billing and invoicing");
					questionsWorkmen.add("Login or website issues");
					questionsWorkmen.add("Sign-up queries");
					questionsWorkmen.add("Ratings dispute");
					questionsWorkmen.add("Cancellations");
					questionsWorkmen.add("General enquiry");
					questionsWorkmen.add("General feedback/suggestion");
					questionsWorkmen.add("Complaints");
					questionsWorkmen.add("Report a bad job lead");
					
					dataAdapterQuestions = new ArrayAdapter(Act_Workmen_ContactUs.this, android.R.layout.simple_spinner_item,
		            		questionsWorkmen);
					dataAdapterQuestions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_question.setAdapter(dataAdapterQuestions);
				}
			}
			
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
		
			}
		});
        // Contact details are requested once, when the screen is created. When offline, nothing is
        // requested and only a toast is shown.
        if (cd.isConnectingToInternet()) 
		{
			getContactDetails();
		} 
		else
		{
			Toast.makeText(Act_Workmen_ContactUs.this, "No Internet connection...!",Toast.LENGTH_SHORT).show();
		}
		
		img_telephone_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try
				{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The number is the phone text as displayed and trimmed, so it comes from the
					// loaded contact details.
					callIntent.setData(Uri.parse("tel:"+tv_telephone_no_text.getText().toString().trim()));
					
					// Without CALL_PHONE the permission is requested, and the call is placed once it
					// is granted.
					if (ActivityCompat.checkSelfPermission(Act_Workmen_ContactUs.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(Act_Workmen_ContactUs.this, new String[] {Manifest.permission.CALL_PHONE}, 1);
					} else {
						startActivity(callIntent);
					}
				}
				catch(Exception e)
				{
					Toast.makeText(Act_Workmen_ContactUs.this,"Unable To call..", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        img_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The recipient is the displayed email text, so it is only filled in once the
				// contact details have loaded.
				String email = tv_email_text.getText().toString().trim() ;
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");

				try {
				    // A chooser lets the user pick the mail app. If no app handles ACTION_SEND,
				    // the exception below shows a toast instead.
				    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				    
				} 
				catch (ActivityNotFoundException ex)
				{
					 Toast.makeText(Act_Workmen_ContactUs.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			img_telephone_no.performClick();
		} else {
			Toast.makeText(Act_Workmen_ContactUs.this, "Unable To call..", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getContactDetails()
	{
		// Non-cancelable, and dismissed by both the response and the error listener, so it closes
		// whichever way the request ends.
		dialog = new ProgressDialog(Act_Workmen_ContactUs.this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		
		// A POST whose only form field, supplied by getParams, is pageName set to "Contact Us".
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Class_Global.BASE_URL_WORKMEN+"getContactDetails", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) 
			{
				dialog.dismiss();	
				parsecontactDetails(response);
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				dialog.dismiss();			
				
				Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!",
						Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("pageName","Contact Us");
				
				return params;
			}
		};

		// The first attempt times out after 25 000 ms and one retry is allowed. With backoff
		// multiplier 1, Volley doubles the timeout to 50 000 ms for that retry before the error
		// listener runs.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));

		// The request goes onto the queue shared through Class_Global.
		RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Workmen_ContactUs.this);
		requestQueue.add(stringRequest);
	}
	
	private void parsecontactDetails(String response) 
	{
		try {

			// Expects address, website, email, contact and htmlContent. A missing key throws at
			// that key, so texts already set keep their new values, while later fields and the web
			// view are not updated and the error toast appears.
			JSONObject jsonObject = new JSONObject(response);
			
			tv_address_text.setText(jsonObject.getString("address"));
			tv_website_text.setText(jsonObject.getString("website"));
			tv_email_text.setText( jsonObject.getString("email"));
			tv_telephone_no_text.setText(jsonObject.getString("contact"));
			
			String strHtmlContent =jsonObject.getString("htmlContent");
			
			// Empty base and history URLs; the HTML is shown exactly as the server sent it.
			webView.loadDataWithBaseURL("", strHtmlContent, "text/html", "UTF-8","");
			
		} catch (Exception e) {
			Toast.makeText(Act_Workmen_ContactUs.this,
					"Internal Server Error \nPlease try again..!",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts the submitted query in the background and reports the result on the main thread. Like
	 * the change-password task, it returns null and passes its outcome through status and
	 * exceptionToBeThrown.
	 */
	class submit_task extends
	AsyncTask<String, Integer, String> 
	{
		private String user_id,status, category_id;
		/**
		 * Created when the task object is built on the main thread in the click handler. It cannot
		 * be cancelled by touch or Back.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_ContactUs.this);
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
		protected String doInBackground(String... params) {
			exceptionToBeThrown=null;
			String url = Class_Global.BASE_URL_WORKMEN+"contact_us";
			
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				// Building Parameters
				params_s.add(new BasicNameValuePair("user_type", str_user));
				// Spinner labels are sent as displayed text, for example "Homeowner" and the
				// chosen category, and contact_no may be an empty string.
				params_s.add(new BasicNameValuePair("question", str_qus));
				params_s.add(new BasicNameValuePair("name", str_name));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("contact_no", str_contact_no));
				params_s.add(new BasicNameValuePair("desc", str_desc));
				 
				
				ServiceHandler sh = new ServiceHandler();

				// The response must be a JSON object with a "status" string. Parse errors and any
				// other failure are recorded in exceptionToBeThrown rather than thrown.
				String json = sh.makeServiceCall(url,
						ServiceHandler.POST, params_s);

				try {
					JSONObject jObject = new JSONObject(json);
					status = jObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					
					exceptionToBeThrown = e;
				}	
			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			// Always null; onPostExecute relies on the task's fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismiss failures are swallowed so the result handling below still runs, and the
			// reference is cleared in finally.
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
				Toast.makeText(Act_Workmen_ContactUs.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else{
				// Only "success" gets a toast and leaves the screen. Any other status shows no
				// message and keeps the filled form on screen.
				if (status.equals("success")) 
				{
					Toast.makeText(Act_Workmen_ContactUs.this,
							"Your Query sent successfully...", Toast.LENGTH_SHORT).show();
					 // Goes back to the workman's dashboard as the back button does, which also
					 // finishes this screen and takes it off the list, so Back does not return here.
					 mBackPressed();
				}
			}
		}
	}
	
	/**
	 * Email pattern used by the submit handler. As a field initializer it is set when the activity
	 * object is constructed, before onCreate runs.
	 */
	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	/**
	 * Adapter of the question spinner, replaced each time the user type changes.
	 */
	ArrayAdapter dataAdapterQuestions;
}
