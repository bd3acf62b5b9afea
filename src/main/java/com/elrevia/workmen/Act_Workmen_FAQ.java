/*
 * Shows the FAQ screen: it sets the title to FAQ, adds itself to Class_Global.LIST_ACTIVITY and
 * puts the xml_faq layout in place of whatever the base activity's content frame holds.
 */
package com.elrevia.workmen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_Workmen_FAQ extends BaseActivity_Workmen {

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("FAQ");
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_FAQ.this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		View child_activity = inflater.inflate(R.layout.xml_faq, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
	
	}
	
}
