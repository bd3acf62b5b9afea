/*
 * Shows a registration chooser inside the home-owner base layout with three routes: post a job
 * straight away, register as a workman, or register as a home owner. Each tap opens the matching
 * screen and closes this one.
 */
package com.elrevia.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.Act_HomeOwner_Registration;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.home_owner.BaseActivity_HomeOwner;
import com.elrevia.workmen.Act_Workmen_Registration;

public class Act_Registration_Workmen_HomeOwner extends BaseActivity_HomeOwner
{
	private LinearLayout ll_post_now,ll_local_workmen,ll_home_owner;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("REGISTER HERE");
		// Registers this screen in the activity list shared through Class_Global, as the other
		// home-owner screens do.
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_registration,null);
		// The base layout's content frame is emptied first, so the registration view is its only
		// child.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		// Post-now skips registration and opens the first job-posting step directly.
		ll_post_now = (LinearLayout)findViewById(R.id.ll_post_now);
		ll_post_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(Act_Registration_Workmen_HomeOwner.this, Act_Post_Your_Job_Step1.class);
				startActivity(i);
				// finish() removes the chooser, so Back from the next screen does not return here.
				finish();
			}
		});
		
		ll_local_workmen = ( LinearLayout ) findViewById(R.id.ll_local_workmen);
		ll_local_workmen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Act_Registration_Workmen_HomeOwner.this, Act_Workmen_Registration.class);
				startActivity(i);
				finish();
			}
		});
		
		ll_home_owner = ( LinearLayout ) findViewById(R.id.ll_home_owner);
		ll_home_owner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// As on the login chooser, only the home-owner path resets BACK_FLAG to an empty
				// string.
				Class_Global.BACK_FLAG = "";

				Intent i = new Intent(Act_Registration_Workmen_HomeOwner.this, Act_HomeOwner_Registration.class);
				startActivity(i);

				finish();
			}
		});
	}
}
