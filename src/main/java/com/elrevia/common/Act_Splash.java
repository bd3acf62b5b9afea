/*
 * Shows a splash screen that clears the app's notifications, reads the saved login state and
 * resets the stored back flag. It then tries to update the security provider and, after two
 * seconds, opens the workmen dashboard for a logged-in workman and the first job-posting step in
 * every other case.
 */
package com.elrevia.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.elrevia.R;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.google.android.gms.security.ProviderInstaller;

public class Act_Splash extends Activity
{
	String user_id,user_type;
	boolean isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_splash);

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    nMgr.cancelAll();
	    
		SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
		user_id = prefs.getString("user_id","").trim();
		user_type = prefs.getString("user_type","").trim();
		// All three values come from the same CallOutJobsPrefs file the other screens read;
		// missing keys give "" and false.
		isLogin = prefs.getBoolean("isLogin",false);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("back_flag", "");
		// commit() writes synchronously, so the cleared back_flag is stored before any later
		// screen reads it.
		edit.commit();

		try 
		{
			// Updates the security provider through Google Play services; any failure is only
			// logged and startup continues.
			ProviderInstaller.installIfNeeded(getApplicationContext());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				// A workman needs the login flag, a user_id other than "" or "0", and a user_type
				// of exactly "Workmen"; matching is case-sensitive.
				if(isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Workmen"))
				{
					Intent i = new Intent(Act_Splash.this, Act_Workmen_Dashboard.class);
					i.putExtra("isFirstTime", "");
					startActivity(i);
					finish();
				}
				else if(isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Homeowner"))
				{
					// Logged-in home owners and all other users end up on the same job-posting
					// screen.
					Intent i = new Intent(Act_Splash.this, Act_Post_Your_Job_Step1.class);
					startActivity(i);
					finish();
				}
				else
				{
					Intent mInHome = new Intent(Act_Splash.this, Act_Post_Your_Job_Step1.class);
					startActivity(mInHome);
					finish();
				}
			}
		}, 2000);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // Cancelling again on resume clears notifications that arrived while the splash was in the
	    // background.
	    nMgr.cancelAll();
	}
}
