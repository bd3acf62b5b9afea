/*
 * Shows the confirmation after a job post. onCreate reads the job number saved in CallOutJobsPrefs
 * and swaps this screen's layout into the base content frame, then init builds the message and
 * wires the dashboard link. init depends on that order, since job_no and the inflated views must
 * exist before it runs.
 */
package com.elrevia.home_owner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrevia.Class_Global;
import com.elrevia.R;

public class Act_Thank_You_For_Job_Posting extends BaseActivity_HomeOwner {

    TextView tv_job_no, txt_go_to_dashboard;
    String job_id, job_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);

        job_id = preferences.getString("job_id", "");
        job_no = preferences.getString("job_no", "");

        BaseActivity_HomeOwner.tv_activity_title.setText("THANK YOU");
        Class_Global.LIST_ACTIVITY.add(this);
        FrameLayout content_frame = (FrameLayout) this.findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_thank_you_for_job_posting, null);

        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        init();
    }

    public void init() {
        tv_job_no = (TextView) findViewById(R.id.tv_job_no);
        txt_go_to_dashboard = (TextView) findViewById(R.id.txt_go_to_dashboard);

        // The message is assembled as HTML so the reference number can be bold. Html.fromHtml
        // below turns the font and strong tags into styled spans.
        String text = "<font color='black'>Your job post with </font>" + " " + "<font color='black'>" + "<strong>" + "reference number " + job_no + "</strong>" + "</font>" + "." +
                " " + "<font color='black'>" + " was succesful and has been broadcast to our network of Members who match your criteria. Once your job is accepted, you will be notified via email and/or the mobile app." +
                "Please take time to check and verify their status, rating and experience." + "</font>";
        tv_job_no.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

        txt_go_to_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the base class's startNewActivity, which clears the task and
                // resets the shared history, so this screen does not stay under the notifications
                // screen.
                startNewActivity(Act_HomeOwner_Job_Notification.class);
            }
        });

    }
}
