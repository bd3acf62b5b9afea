/*
 * Lets a homeowner request their login details by email. The button handler checks that the field
 * is non-empty, matches regEx and that a connection exists, then runs send_pass. send_pass posts
 * the address to the client_forgot_password endpoint and stores the reply's status field.
 * onPostExecute closes the progress dialog and maps that status to a message: success shows a
 * dialog whose OK leaves the screen, and an unknown address and a mail failure each get their own
 * text. Anything else, including a null status after a failed call, is reported as no connection.
 */
package com.elrevia.home_owner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class Act_Homeowner_Forgot_Pass extends BaseActivity_HomeOwner
{
	private Button btn_send_pass;
	 
	ConnectionDetector cd;
	String regEx="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	String user_id,email,status,homeowner_otp;
	static EditText et_email;
	Exception exceptionToBeThrown;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("FORGOT PASSWORD");
		
		// Registers this screen in the shared list that other screens empty before restarting the
		// app in a new task.
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_homeowner_forgot_pass, null);

		// Clearing first means the base layout's content_frame holds only this screen's form.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		cd=new ConnectionDetector(Act_Homeowner_Forgot_Pass.this);
		
		// Looked up after the child layout is added, since the field lives in that inflated view.
		et_email=(EditText)findViewById(R.id.et_email);
		
		btn_send_pass=(Button)findViewById(R.id.btn_send_pass);
		btn_send_pass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				email=et_email.getText().toString().trim();
				if(email.length()>0)
				{
					Matcher matcherObj=Pattern.compile(regEx).matcher(email);
					
					if(matcherObj.matches())
					{
						if(cd.isConnectingToInternet())
						{
							// From API 11, executeOnExecutor runs the task on the thread pool
							// instead of the default serial queue; older versions use execute().
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
							{
								new send_pass().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else 
							{
								new send_pass().execute();
							}
						}
						else
						{
							Toast.makeText(Act_Homeowner_Forgot_Pass.this.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
						}	
					}
					
					else 
					{
						Toast.makeText(Act_Homeowner_Forgot_Pass.this.getApplicationContext(), "Invalid Email id", Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					Toast.makeText(Act_Homeowner_Forgot_Pass.this,"Please Enter Email",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	class send_pass extends AsyncTask<String, Void, String>
	{
		/**
		 * A new dialog is built for each task and made non-cancelable, so the user waits for the
		 * reply.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Homeowner_Forgot_Pass.this);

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
			// status and exceptionToBeThrown are activity fields, reset here so a previous
			// request's result cannot show up for this one.
			exceptionToBeThrown = null;
			status = null;

				String url = Class_Global.BASE_URL_HOMEOWNER + "client_forgot_password";
				try
				{
					List<NameValuePair> param1 = new ArrayList<NameValuePair>();

					param1.add(new BasicNameValuePair("mail", email));
					
					ServiceHandler sh = new ServiceHandler();
					String json = sh.makeServiceCall(url, ServiceHandler.POST, param1);
					try
					{
						JSONObject jsonObj = new JSONObject(json);
						status = jsonObj.getString("status");
						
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

			// The outcome reaches onPostExecute through the status field, not through this return
			// value.
			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			
			// Dismiss errors, e.g. when the window is already gone, are swallowed, and the dialog
			// is dropped either way.
			try
			{
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e)
			{
				// ignored
			}
			catch (final Exception e)
			{
				// ignored
			}
			finally
			{
				Dialog = null;
			}
			
			// Comparing from the constant side keeps a null status from throwing and lets it fall
			// through to the last branch.
			if("mail_send_successfully".equals(status))
			{
				new AlertDialog.Builder(Act_Homeowner_Forgot_Pass.this)
				.setMessage("Cheak out your email for login details..!")
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) 
							{
								// Goes back from this screen through the superclass's back
								// handling once the user acknowledges the mail.
								Act_Homeowner_Forgot_Pass.super.onBackPressed();
							}
						}).show();
			}
			else if("invalid_email".equals(status))
			{
				new AlertDialog.Builder(Act_Homeowner_Forgot_Pass.this)
				.setMessage("Not registered with this email address.\nPlease Enter Registered email address..!")
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							// OK only closes the dialog, leaving the user on the form to enter
							// another address.
							public void onClick(DialogInterface dialog,
									int id) 
							{
							
							}
						}).show();
			}	
			else if("mail_sending_failed".equals(status))
			{
				Toast.makeText(Act_Homeowner_Forgot_Pass.this,"Mail sending failed",Toast.LENGTH_SHORT).show();
			}	
			else
			{
				// Reached for any unlisted status, including null when the call or JSON parsing
				// failed.
				Toast.makeText(Act_Homeowner_Forgot_Pass.this,"No Internet Connection ..!",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
