/*
 * Shows the workmen how-it-works layout inside the content frame of BaseActivity_Workmen, after
 * clearing the frame, and registers the screen in the shared activity list in Class_Global.
 */
package com.elrevia.workmen;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_Workmen_How_It_Works extends BaseActivity_Workmen
{
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("HOW IT WORKS");
		
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_how_it_works, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

	}
	
	
}
