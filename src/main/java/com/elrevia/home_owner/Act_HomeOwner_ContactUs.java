/*
 * Shows a contact screen inside the base layout's content frame, fills its address, website,
 * email, phone and HTML panel from a Volley POST made in onCreate, and lets the user send a query
 * through a form. Choosing a user type in the first spinner rebuilds the shared question list
 * behind the second spinner. The submit button checks the fields in a fixed order and then runs
 * submit_task, which posts the form fields on a background thread. On a "success" status it opens
 * Act_Post_Your_Job_Step1 and finishes. The phone and email icons start a call, after a runtime
 * permission check, or an email chooser, using the loaded contact values.
 */
package com.elrevia.home_owner;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Act_HomeOwner_ContactUs extends BaseActivity_HomeOwner {
	/**
	 * Adapter for sp_question; it is replaced each time the user type changes, and each new one
	 * wraps the same questionsWorkmen list.
	 */
	ArrayAdapter dataAdapterQuestions;
	Spinner sp_question,sp_user;
	private TextView tv_next;
	/**
	 * Backing list for the question spinner; cleared and refilled per user type, with the
	 * placeholder always at index 0.
	 */
	ArrayList<String> questionsWorkmen;
	EditText et_name,et_email,et_desc,et_contact_no;
	/**
	 * Snapshot of the form taken on each submit click; submit_task reads these fields from its
	 * background thread, so they must be set before the task starts.
	 */
	String str_qus,str_desc,str_name,str_email,str_contact_no,str_user;
	ImageView img_telephone_no,img_email;
	TextView tv_telephone_no_text,tv_website_text,tv_address_text,tv_email_text;
	WebView webView;
	
	private ProgressDialog dialog;
	ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_ContactUs.this);
	/**
	 * Email format check: a local part of letters, digits, _, -, + with optional dot groups, an @,
	 * domain labels, and a final dot group of at least two letters, so a bare "name@host" fails.
	 */
	String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("CONTACT US");
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_contact, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		
		questionsWorkmen = new ArrayList<String>();
		// The placeholder keeps the question spinner non-empty until a user type is chosen, so
		// getSelectedItem on submit does not see an empty adapter.
		questionsWorkmen.add("-- select question category --");
		et_name = (EditText)findViewById(R.id.et_name);
		et_email = (EditText)findViewById(R.id.et_email);
		et_contact_no = (EditText)findViewById(R.id.et_contact_no);
		et_desc = (EditText)findViewById(R.id.et_describe_qus);
		tv_next = (TextView)findViewById(R.id.txt_submit);
		img_telephone_no = (ImageView)findViewById(R.id.img_telephone_no);
		img_email = (ImageView)findViewById(R.id.img_email);
		webView = (WebView)findViewById(R.id.webView);
		tv_address_text = (TextView)findViewById(R.id.tv_address_text);
		tv_website_text = (TextView)findViewById(R.id.tv_website_text);
		tv_telephone_no_text = (TextView)findViewById(R.id.tv_telephone_no_text);
		tv_email_text = (TextView)findViewById(R.id.tv_email_text);
	
		
		// sp_user and sp_question are assigned further down in onCreate; that is fine because no
		// click can arrive before onCreate returns.
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				str_user = sp_user.getSelectedItem().toString();
				str_qus = sp_question.getSelectedItem().toString();
				str_name = et_name.getText().toString();
				str_email = et_email.getText().toString();
				str_contact_no = et_contact_no.getText().toString();
				str_desc = et_desc.getText().toString();
				
				// Position 0 of each spinner is a placeholder, and its text is matched here to
				// mean nothing was chosen: "-- select question category --" contains " select
				// question category" because of the space after "--".
				if(str_user.length()==0 || str_user.contains("select user type"))
				{
					Toast.makeText(getApplicationContext(), "Please Select User", Toast.LENGTH_LONG).show();
				}
				else if(str_qus.length()==0 || str_qus.contains(" select question category"))
				{
					Toast.makeText(getApplicationContext(), "Please Select Question", Toast.LENGTH_LONG).show();
				}
				
				else if(str_name.length()==0 )
				{
					Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_LONG).show();
				}
				else if(str_email.length()==0 )
				{
					Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
				}
				
				else if(str_desc.length()==0 )
				{
					Toast.makeText(getApplicationContext(), "Please Enter Dscription", Toast.LENGTH_LONG).show();
				}
				
				else if (str_email.length() > 0) 
				{	
					Matcher matcherObj2 = Pattern.compile(regEx).matcher(str_email);
					if (matcherObj2.matches()) 
					{						
								if(cd.isConnectingToInternet())
								{
									// executeOnExecutor needs API 11 and runs the task on the
									// shared thread pool; older versions fall back to plain
									// execute().
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
								    {
										submit_task submitTask = new submit_task();
										submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								    }
								    else {
								    	submit_task submitTask = new submit_task();
								    	submitTask.execute();
								    }
								}
								else
								{
									Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT);
								    toast.show();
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

		ArrayList<String> arrayList_userType = new ArrayList<String>();
		arrayList_userType.add("-- select user type --");
		arrayList_userType.add("Homeowner");
		arrayList_userType.add("Service Provider");
		
		dataAdapterQuestions = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, questionsWorkmen);
		ArrayAdapter dataAdapter_UserType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayList_userType);
		dataAdapterQuestions
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataAdapter_UserType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_question.setAdapter(dataAdapterQuestions);
		sp_user.setAdapter(dataAdapter_UserType);
		
		// Question categories depend on the selected user type
		sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Fires for the initial selection too; the placeholder matches neither branch,
					// so the question list stays as just its placeholder until a real type is
					// picked.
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
						// Setting a new adapter resets the question spinner to position 0, so an
						// earlier question choice is cleared whenever the user type changes.
						dataAdapterQuestions = new ArrayAdapter<String>(Act_HomeOwner_ContactUs.this,android.R.layout.simple_spinner_item, questionsWorkmen);
						dataAdapterQuestions
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
						dataAdapterQuestions = new ArrayAdapter<String>(Act_HomeOwner_ContactUs.this,android.R.layout.simple_spinner_item, questionsWorkmen);
						dataAdapterQuestions
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_question.setAdapter(dataAdapterQuestions);
					}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Contact details are fetched once per onCreate; without a connection the text views stay
		// empty and the call and email icons use empty values.
		if(cd.isConnectingToInternet())
		{
			getContactDetails();
		}
		else
		{
			Toast.makeText(this, "No Internet connection...!", Toast.LENGTH_SHORT).show();
		}
		
		img_telephone_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
									
					 Intent callIntent = new Intent(Intent.ACTION_CALL);
					  callIntent.setData(Uri.parse("tel:" + tv_telephone_no_text.getText().toString().trim()));
					  // ACTION_CALL needs CALL_PHONE granted at runtime. Without it, the permission is
					  // requested, and the call is placed once it is granted.
					  if (ActivityCompat.checkSelfPermission(Act_HomeOwner_ContactUs.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						  // Request code 1 is passed, but onRequestPermissionsResult does not
						  // check it and treats any grant as the call permission.
						  ActivityCompat.requestPermissions(Act_HomeOwner_ContactUs.this, new String[] {Manifest.permission.CALL_PHONE}, 1);
					  }
					  else {
						  startActivity(callIntent);
					  }
					
				} 
				catch (Exception e) {
					Toast.makeText(Act_HomeOwner_ContactUs.this, "Unable To call..", Toast.LENGTH_SHORT).show();
					
				}
				
				
			}
		});
		
		img_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				// Uses the email loaded by parsecontactDetails, so before that response arrives
				// the recipient is empty.
				String email = tv_email_text.getText().toString().trim();
		        Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("text/plain");
		        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
		        i.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
		        i.putExtra(Intent.EXTRA_TEXT   , "");
		        try {
		            startActivity(Intent.createChooser(i, "Send mail..."));
		        } catch (android.content.ActivityNotFoundException ex) {
		            Toast.makeText(Act_HomeOwner_ContactUs.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant, performClick runs the telephone listener again; the permission check now
		// passes and the call starts. A denial or an empty result array, as when the request is
		// interrupted, shows the failure toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			img_telephone_no.performClick();
		} else {
			Toast.makeText(Act_HomeOwner_ContactUs.this, "Unable To call..", Toast.LENGTH_SHORT).show();
		}
	}
	
private void getContactDetails() {
		
		// Non-cancelable, so the screen is blocked until the Volley listener or error listener
		// dismisses it.
		dialog = new ProgressDialog(Act_HomeOwner_ContactUs.this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,Class_Global.BASE_URL_HOMEOWNER +"getContactDetails",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						dialog.dismiss();
						parsecontactDetails(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),"Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
			
				Map<String, String> params = new HashMap<String, String>();
				params.put("pageName", "Contact Us");
				return params;
			}
		};

		// 25000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestQueue requestQueue = Class_Global.getRequestQueue(Act_HomeOwner_ContactUs.this);
		requestQueue.add(stringRequest);
	}
	
private void parsecontactDetails(String response) {
		try {
			
			// getString throws when a key is missing, so the views are filled in this order and
			// any set before the missing key keep their new text while the toast is shown.
			JSONObject jsonObject = new JSONObject(response);
			tv_address_text.setText(jsonObject.getString("address"));
			tv_website_text.setText(jsonObject.getString("website"));
			tv_email_text.setText(jsonObject.getString("email"));
			tv_telephone_no_text.setText(jsonObject.getString("contact"));
			String strHtmlContent = jsonObject.getString("htmlContent");
			// Empty base URL and history URL; the HTML from the server is rendered as-is with
			// UTF-8 encoding.
			webView.loadDataWithBaseURL("", strHtmlContent, "text/html",
					"UTF-8", "");
		} catch (Exception e) {
			Toast.makeText(Act_HomeOwner_ContactUs.this,"Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();

		}
	}
	
/**
 * Posts the form snapshot held in the outer fields and reports the outcome through its own fields
 * rather than its return value, which is always null.
 */
class submit_task extends AsyncTask<String, Integer, String>
{ 
	private ArrayAdapter<String> adapter;
	private String user_id,category_id,status;
	/**
	 * Created when the task is constructed, so construction has to happen on the UI thread, as it
	 * does in the submit listener.
	 */
	protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_ContactUs.this);
	/**
	 * Holds any failure from the network call or JSON parsing so onPostExecute, on the UI thread,
	 * can report it.
	 */
	private Exception exceptionToBeThrown;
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
	    	String url = Class_Global.BASE_URL_HOMEOWNER +"contact_us";
			try 
			{ 

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("user_type", str_user));
				params_s.add(new BasicNameValuePair("question", str_qus));
				params_s.add(new BasicNameValuePair("name", str_name));
				params_s.add(new BasicNameValuePair("email", str_email));
				params_s.add(new BasicNameValuePair("contact_no", str_contact_no));
				params_s.add(new BasicNameValuePair("desc", str_desc));
				
				
				ServiceHandler sh = new ServiceHandler();
				// A null or non-JSON reply makes the JSONObject constructor throw, and the failure
				// is caught by one of the two handlers, leaving status unset.
				String json = sh.makeServiceCall(url, ServiceHandler.POST,params_s);  
				try 
				{						
					JSONObject obj = new JSONObject(json);
					status = obj.getString("status");						
						
				} catch (JSONException e) 
				{
					exceptionToBeThrown = e;
					e.printStackTrace();
				}
			} 							
			catch (Exception e) 
			{
				exceptionToBeThrown = e;
				e.printStackTrace();
			}	
			
	    		return null;
	    }
	    
		@Override
	    protected void onPostExecute(String result) 
	    {
			super.onPostExecute(result);

			// Dismissal is guarded because the activity's window may already be gone; the dialog
			// is always dropped afterwards so it is not reused.
			try
			{
				if(Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			}
			catch(IllegalArgumentException e){}
			catch(Exception e){}
			finally
			{
				Dialog = null;
			}
			
			
			if (exceptionToBeThrown != null) 
			{
				Toast.makeText(Act_HomeOwner_ContactUs.this, "Internal server problem...", Toast.LENGTH_SHORT).show();	
			
			}
			else
			{
				// Reached only when no exception was recorded, which means status was read from
				// the reply. Only "success" produces a message and moves on; any other value
				// leaves the form as it is.
				if(status.equals("success"))
				{
					Toast.makeText(Act_HomeOwner_ContactUs.this, "Your Query sent successfully...", Toast.LENGTH_SHORT).show();
					
					Intent i = new Intent(Act_HomeOwner_ContactUs.this, Act_Post_Your_Job_Step1.class);
					startActivity(i);
					// Finishing removes this screen from the back stack, so Back from the job
					// screen does not return to the submitted form.
					finish();
				}
			}
	 		}
}

}
