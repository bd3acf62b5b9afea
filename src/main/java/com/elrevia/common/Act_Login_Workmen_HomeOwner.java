/*
 * Shows a login chooser inside the home-owner base layout and sends the user on to either the
 * workmen login or the home-owner login screen.
 */
package com.elrevia.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.Act_HomeOwner_Login;
import com.elrevia.home_owner.BaseActivity_HomeOwner;
import com.elrevia.workmen.Act_Workmen_Login;

public class Act_Login_Workmen_HomeOwner extends BaseActivity_HomeOwner
{
	private LinearLayout ll_local_workmen,ll_home_owner;
	private String user_id,homeowner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("LOGIN HERE");
		// Registers this screen in the activity list shared through Class_Global.
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_login,null);
		// Clears whatever the base layout left in the content frame before inserting the chooser
		// view, so only this screen's content shows.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		ll_local_workmen = ( LinearLayout ) findViewById(R.id.ll_local_workmen);
		ll_local_workmen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Act_Login_Workmen_HomeOwner.this, Act_Workmen_Login.class);
				startActivity(i);
				// finish() drops the chooser from the back stack, so Back from the workmen login
				// does not return here.
				finish();
			}
		});
		
		ll_home_owner = ( LinearLayout ) findViewById(R.id.ll_home_owner);
		ll_home_owner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Only the home-owner branch clears the shared BACK_FLAG before opening its login
				// screen.
				Class_Global.BACK_FLAG = "";

				Intent i = new Intent(Act_Login_Workmen_HomeOwner.this, Act_HomeOwner_Login.class);
				startActivity(i);
				finish();
			}
		});
	}
}
