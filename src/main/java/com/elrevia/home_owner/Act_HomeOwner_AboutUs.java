/*
 * Shows the static About Us layout inside the home-owner base screen, in place of the content
 * frame's previous children, and registers this screen in the activity list shared through
 * Class_Global.
 */
package com.elrevia.home_owner;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_HomeOwner_AboutUs extends BaseActivity_HomeOwner
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("ABOUT US");
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_about, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

	}
	
}
