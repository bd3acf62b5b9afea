/*
 * Shows a workman's current membership plan and profile rating, read from the "workmen_prefs"
 * shared preferences, inside the content frame supplied by BaseActivity_Workmen. onCreate sets the
 * title, adds this activity to Class_Global.LIST_ACTIVITY, inflates the plan layout into
 * content_frame and only then calls init, since init looks up views that exist only in that
 * layout. init picks a gold or standard look from the stored plan, and each of the two links opens
 * another screen and closes this one.
 */
package com.elrevia.workmen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class Act_Workmen_Current_Plan extends BaseActivity_Workmen {

    TextView tv_plan_type, tv_plan_switch_to,tv_view_public_profile;
    String str_plan,str_profile_rating;
    DonutProgress donut_progress_profile_rating;
    ImageView iv_plan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("CURRENT PLAN");
        Class_Global.LIST_ACTIVITY.add(Act_Workmen_Current_Plan.this);

        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

        LayoutInflater inflater = getLayoutInflater();
        View child_activity = inflater.inflate(R.layout.xml_workmen_current_plan, null);

        // Clearing the frame first leaves the plan layout as its only child.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        init();
    }

    public void init()
    {
        // Mode 0 is private mode; a missing key comes back as an empty string, so both fields are
        // never null.
        SharedPreferences preferences = getSharedPreferences("workmen_prefs", 0);
        str_plan = preferences.getString("plan", "");
        str_profile_rating = preferences.getString("profile_rating", "");

        iv_plan = (ImageView)findViewById(R.id.iv_plan);
        tv_plan_type = (TextView)findViewById(R.id.tv_plan_type);
        tv_plan_switch_to = (TextView)findViewById(R.id.tv_plan_switch_to);
        tv_view_public_profile = (TextView)findViewById(R.id.tv_view_public_profile);
        donut_progress_profile_rating = (DonutProgress) findViewById(R.id.donut_progress_profile_rating);
        // No stored rating yet: leave the progress untouched
        if (!str_profile_rating.isEmpty()) {
            // The stored text must be an integer string, for example "80" sets the progress to 80.
            donut_progress_profile_rating.setProgress(Integer.parseInt(str_profile_rating));
        }

        // Only the exact string "1" selects gold; an empty, missing or any other value falls
        // through to standard.
        if(str_plan.equals("1"))
        {
            iv_plan.setImageResource(R.mipmap.gold_plan);
            tv_plan_type.setText("Gold");
            tv_plan_switch_to.setText("View Plans");
        }
        else
        {
            tv_plan_type.setText("Standard");
            iv_plan.setImageResource(R.mipmap.standard_plan);
            tv_plan_switch_to.setText("Switch to Gold");
        }

        // Both the gold "View Plans" text and the standard "Switch to Gold" text lead to the same
        // membership package screen.
        tv_plan_switch_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Act_Workmen_Current_Plan.this, Act_Workmen_Membership_Package.class);
                startActivity(intent);
                // Finishing here means going back from the next screen skips this one.
                finish();
            }
        });

        tv_view_public_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Act_Workmen_Current_Plan.this, Act_Workmen_View_Public_Profile.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
