/*
 * Shows the static About Us page: onCreate sets the shared header title, records the activity in
 * Class_Global.LIST_ACTIVITY and swaps xml_about into content_frame, with nothing loaded from the
 * network.
 */
package com.elrevia.workmen;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_Workmen_AboutUs extends BaseActivity_Workmen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("ABOUT US");
        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame=(FrameLayout)findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_about, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
    }
}
