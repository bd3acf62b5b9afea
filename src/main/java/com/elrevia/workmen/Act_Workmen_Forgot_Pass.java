/*
 * Runs the workmen forgot-password screen by placing its form in the content frame of
 * BaseActivity_HomeOwner and sending the typed email to the server in a background task. On a
 * click, the email must be non-empty, must match the email pattern and the device must be online,
 * checked in that order, before send_pass starts. The activity and the task share state through
 * fields: the click handler writes email, doInBackground writes status, and onPostExecute reads
 * status to choose a dialog or a toast.
 */
package com.elrevia.workmen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.BaseActivity_HomeOwner;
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

public class Act_Workmen_Forgot_Pass extends BaseActivity_HomeOwner
{
	

	static EditText et_email;
	Button btn_send_pass;
	ConnectionDetector cd;
	String user_id,email,status;
	Exception exceptionToBeThrown;
	String regEx="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("FORGOT PASSWORD");
		
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		// The layout is inflated with no parent, so its views can be found by findViewById only
		// after addView attaches them.
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_forgot_pass, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		
		cd=new ConnectionDetector(this);

		
		// Held in a static field, so every instance of this class shares this reference.
		et_email=(EditText) findViewById(R.id.et_email);
		btn_send_pass=(Button) findViewById(R.id.btn_send_pass);
		
		btn_send_pass.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Trimmed so that a value of only spaces counts as empty and edge spaces don't
				// break the pattern match.
				email= et_email.getText().toString().trim();
				if(email.length()>0)
				{
					Matcher matcherObj = Pattern.compile(regEx).matcher(email);
					if(matcherObj.matches())
					{
						if(cd.isConnectingToInternet())
						{
							// On Honeycomb and later the task runs on the thread pool executor;
							// older versions use plain execute().
							if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
								new send_pass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new send_pass().execute();
						}
						else
							Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
					}
					else
					{
						
						Toast.makeText(getApplicationContext(), "Invalid Email id", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(Act_Workmen_Forgot_Pass.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		
	}

	/**
	 * The String parameter and the String result are unused; the input comes from the email field
	 * and the outcome goes back through status.
	 */
	class send_pass extends AsyncTask<String, Void,String>
	{  
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Forgot_Pass.this);;
		  @Override 
		   protected void onPreExecute()
		   {
		      super.onPreExecute();
		      Dialog.setTitle(getResources().getString(R.string.app_name));
		      Dialog.setMessage("Please Wait......");
		      Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
		      Dialog.setCanceledOnTouchOutside(false);
		      // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
		      Dialog.setCancelable(false);
		      Dialog.show();
		   }

		
		@Override
		protected  String doInBackground(String... params)
		{
			// Cleared at the start of every run so an earlier outcome is not reported again.
			exceptionToBeThrown=null;
			// status stays null when the call or the parse fails, which sends onPostExecute to its
			// last branch.
			status=null;
			
			String url_intrested =Class_Global.BASE_URL_WORKMEN+"workmen_forgot_password";
			
			try
			{
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				// The server reads the address from the "mail" parameter.
				params_s.add(new BasicNameValuePair("mail", email));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url_intrested, ServiceHandler.POST,params_s);

				try
				{
					JSONObject jsonObj = new JSONObject(json);
					// getString throws JSONException when the key is absent, which leaves status
					// null.
					status=jsonObj.getString("status");
						
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			}
			catch(Exception e)
			{
				// The outer catch takes failures from the service call and any exception the inner
				// JSONException catch lets through.
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
					
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			try
			{
				// The dismiss is guarded and its exceptions are ignored, so the status handling
				// below still runs.
				if(Dialog != null && Dialog.isShowing()){
		              Dialog.dismiss();
					}		
			} 
			catch (IllegalArgumentException ex) {
			} catch (Exception ex) {
			} finally {
				Dialog = null;
			}
		
			// Putting the literal first means a null status only fails the comparison.
			if("mail_send_successfully".equals(status))
			{
				new AlertDialog.Builder(Act_Workmen_Forgot_Pass.this)
			     .setMessage("Cheak out your email for login details..!")
			     .setCancelable(false)
			     .setPositiveButton("Ok", new DialogInterface.OnClickListener()
			     {
			         public void onClick(DialogInterface dialog, int id) 
			         {
			        	
	        			// Runs the superclass back action to leave the screen after the user
	        			// confirms.
	        			Act_Workmen_Forgot_Pass.super.onBackPressed();     
	        			
			         }
			     }).show();
				
			}
			else if("invalid_email".equals(status))
			{
				new AlertDialog.Builder(Act_Workmen_Forgot_Pass.this)
			     .setMessage("Not registered with this email address.\nPlease Enter Registered email address..!")
			     .setCancelable(false)
			     .setPositiveButton("Ok", new DialogInterface.OnClickListener()
			     {
			         // The empty handler only closes the dialog, so the user can correct the
			         // email.
			         public void onClick(DialogInterface dialog, int id) 
			         {
			        	
			         }
			     }).show();
				
			}
			else if("mail_sending_failed".equals(status))
			{
				Toast.makeText(Act_Workmen_Forgot_Pass.this, "Mail sending failed", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Reached for any other status, including null after a network or parse failure.
				Toast.makeText(Act_Workmen_Forgot_Pass.this, "No Internet Connection ..!", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	
}
