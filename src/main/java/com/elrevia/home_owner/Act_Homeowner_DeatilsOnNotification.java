/*
 * Shows a read-only summary of a job and its client, filled entirely from string extras on the
 * launching intent. onCreate binds the TextViews, copies each extra into a field and then into its
 * view, and shows an alternate mobile number of "0" as a dash. The home link reads the login state
 * saved in the "CallOutJobsPrefs" preferences and restarts the app in a fresh task. A logged-in
 * Workmen user lands on the workmen job history screen, and anyone else lands on the first
 * job-posting step. The back key closes the screen.
 */
package com.elrevia.home_owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.workmen.Act_Workmen_Job_History;

import java.util.ArrayList;
import java.util.HashMap;

public class Act_Homeowner_DeatilsOnNotification extends Activity
{
	String job_details_h,job_no,client_id,client_fname,client_lname,mobile_no,postal_address,city_name,state_name;
	String fld_email_h,fld_alt_mobile_no,fld_country_name,job_ref_id;
	TextView et_job_reference_id,et_firstname,et_lastname,et_email,et_mobile_no,et_alternate_mobile_no,et_country,et_state,et_city,et_postal_address,et_brief_description;
	ArrayList<HashMap<String,Object>> MyArrList;
	ConnectionDetector cd = new ConnectionDetector(Act_Homeowner_DeatilsOnNotification.this);
	
	LinearLayout ll_back;
	TextView tv_home;
	private ImageView img_profile;
	TextView txt_head_username;
	private TextView txt_home;
	private TextView txt_update;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_homeowner_details_on_notification);
		
		et_job_reference_id = (TextView) findViewById(R.id.et_job_reference_id);
		et_firstname = (TextView) findViewById(R.id.et_firstname);
		et_lastname = (TextView) findViewById(R.id.et_lastname);
		et_email = (TextView) findViewById(R.id.et_email);
		et_mobile_no = (TextView) findViewById(R.id.et_mobile_no);
		et_alternate_mobile_no = (TextView) findViewById(R.id.et_alternate_mobile_no);
		et_country = (TextView) findViewById(R.id.et_country);
		et_state = (TextView) findViewById(R.id.et_state);
		et_city = (TextView) findViewById(R.id.et_city);
		et_postal_address = (TextView) findViewById(R.id.et_postal_address);
		et_brief_description = (TextView) findViewById(R.id.et_brief_description);
		
		tv_home=(TextView)findViewById(R.id.tv_home);
		
		// Each value is read by the exact extra key the sender used; a key the intent lacks yields
		// null.
		Intent i = getIntent();
		
		job_details_h = i.getStringExtra("job_details_h");
		job_no = i.getStringExtra("job_no");
		client_id = i.getStringExtra("client_id");
		client_fname = i.getStringExtra("client_fname");
		client_lname = i.getStringExtra("client_lname");
		mobile_no = i.getStringExtra("mobile_no");
		postal_address = i.getStringExtra("postal_address");
		city_name = i.getStringExtra("city_name");
		state_name = i.getStringExtra("state_name");
		fld_email_h = i.getStringExtra("fld_email_h");
		fld_alt_mobile_no = i.getStringExtra("fld_alt_mobile_no");
		fld_country_name = i.getStringExtra("fld_country_name");
		job_ref_id = i.getStringExtra("job_ref_id");
		
		// The first-name view shows the full name, first and last joined by one space, e.g. "Ann"
		// and "Lee" give "Ann Lee".
		et_firstname.setText(client_fname+" "+client_lname);
		et_lastname.setText(client_lname);
		et_email.setText(fld_email_h);
		et_mobile_no.setText(mobile_no);
		et_country.setText(fld_country_name);
		et_state.setText(state_name);
		et_city.setText(city_name);
		et_postal_address.setText(postal_address);
		et_brief_description.setText(job_details_h);
		et_job_reference_id.setText(job_ref_id);
		
		// An alternate number of "0" is treated as none and shown as "-"; any other value is shown
		// as given.
		if(! fld_alt_mobile_no.equals("0"))
		{
			et_alternate_mobile_no.setText(fld_alt_mobile_no);
		}
		else
		{
			et_alternate_mobile_no.setText("-");
		}
		
		tv_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
				String user_id = prefs.getString("user_id", "").trim();
				String user_type = prefs.getString("user_type", "").trim();
				boolean isLogin = prefs.getBoolean("isLogin", false);
				
				// All four checks must pass to reach the workmen screen; the preference defaults
				// ("" and false) always lead to the job-posting step instead.
				if(isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Workmen"))
				{
					Intent i = new Intent(Act_Homeowner_DeatilsOnNotification.this, Act_Workmen_Job_History.class);
					i.putExtra("isFirstTime", "");
					// NEW_TASK with CLEAR_TASK drops the whole back stack, so back from the target
					// cannot return here; the shared activity list is emptied in step with it.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					        Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Class_Global.LIST_ACTIVITY.clear();
					startActivity(i);
					finish();
				}else{
					Intent i = new Intent(Act_Homeowner_DeatilsOnNotification.this, Act_Post_Your_Job_Step1.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					        Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Class_Global.LIST_ACTIVITY.clear();
					startActivity(i);
					finish();
				}
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // After finish() the key is still passed to the superclass, whose default back handling
        // also ends the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
