/*
 * Shows the "How it works" screen. It relies on the base activity for the frame and title bar,
 * sets the title, and swaps the content frame's children for the inflated how-it-works layout.
 */
package com.elrevia.home_owner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_HomeOwner_How_It_Works extends BaseActivity_HomeOwner {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_activity_title.setText("HOW IT WORKS");
        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        View child_activity = inflater.inflate(R.layout.xml_how_it_works, null);
        // Clears the frame first, so that only this screen's layout is shown.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
    }
}
