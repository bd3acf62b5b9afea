/*
 * Shows the third job-posting step, which either confirms an already signed-in homeowner or asks
 * whether the visitor is a member. onCreate registers the screen in the shared
 * Class_Global.LIST_ACTIVITY history and fills the base layout's content frame. It then picks
 * which control to show from the CallOutJobsPrefs values. onClick reads back that choice to pick
 * the next screen.
 */
package com.elrevia.home_owner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;

public class Act_Post_Your_Job_Step3 extends BaseActivity_HomeOwner implements View.OnClickListener {
    private Button btn_step3;
    private RadioGroup radioGroup;
    private RadioButton rb_member, rb_not_member;
    private TextView txt_already_login;
    String homeowner_id, login_flag;
    ConnectionDetector cd = new ConnectionDetector(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity_HomeOwner.tv_activity_title.setText("POST YOUR JOB STEP 3");
        // Adding this screen to the shared history lets the base class's back handling later
        // relaunch this screen by its class.
        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame = (FrameLayout) this.findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_post_your_job_step3, null);

        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        txt_already_login = (TextView)findViewById(R.id.tv_already_login);
        rb_member = (RadioButton) findViewById(R.id.rb_member);
        rb_not_member = (RadioButton) findViewById(R.id.rb_not_member);

        SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
        homeowner_id = preferences.getString("user_id", "");
        login_flag = preferences.getString("login_flag", "");

        // The radio group appears when the stored user id is "0" or the login flag is anything but
        // "2" or "6". For example, id "15" with flag "6" shows the signed-in text, while id "15"
        // with flag "1" shows the radio group.
        if(homeowner_id.equals("0")||!((login_flag.equals("2")||login_flag.equals("6")))){
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            txt_already_login.setVisibility(View.VISIBLE);
        }
        btn_step3 = (Button) findViewById(R.id.btn_step3);
        btn_step3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btn_step3:
                // A logged-in homeowner goes on to broadcast, as step 2 sends him. Otherwise, if
                // neither button is checked, the click does nothing and the screen stays open.
                if (txt_already_login.getVisibility() == View.VISIBLE) {
                    i = new Intent(Act_Post_Your_Job_Step3.this, Act_Homeowner_Job_Posted_Successfully.class);
                    startActivity(i);
                    // finish() drops this screen from the system back stack, but its entry stays
                    // in LIST_ACTIVITY.
                    finish();
                } else if (rb_member.isChecked()) {
                    // Both non-member branches store "job_post" in the shared static BACK_FLAG
                    // before leaving, so the flow is marked in state that outlives this screen.
                    Class_Global.BACK_FLAG= "job_post";
                    i = new Intent(Act_Post_Your_Job_Step3.this, Act_HomeOwner_Login.class);
                    startActivity(i);
                    finish();
                }else if(rb_not_member.isChecked()){
                    Class_Global.BACK_FLAG = "job_post";
                    i = new Intent(Act_Post_Your_Job_Step3.this, Act_HomeOwner_Registration.class);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }
}
