/*
 * Runs the second step of posting a job: timing and requester-type spinners, a description field,
 * and linked state and city spinners, all sent to the homeowner service. Each choice is committed
 * at once to the "job_post" shared preferences. Those preferences are the state shared by the
 * screen, its three background tasks and later visits, which restore earlier choices from them. On
 * creation state_task loads states; picking a state stores its id and starts city_task, whose
 * listener stores city_id. The step button checks the stored values and runs post_job_step2_task,
 * which reads them back and, on a "success" status, opens the next screen.
 */
package com.elrevia.home_owner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on the home-owner base activity, which supplies the title view and the content frame that
 * this screen's layout is placed into.
 */
public class Act_Post_Your_Job_Step2 extends BaseActivity_HomeOwner implements OnClickListener{
	private RelativeLayout rightRL;
	private ImageView img_header_menu;

	private TextView txt_home,txt_how_it_works,txt_about_us,txt_faq,txt_contact,txt_logout;

	private DrawerLayout drawerLayout;

	// Internet detector
	ConnectionDetector cd = new ConnectionDetector(this);

	private Button btn_step2;
	/**
	 * Set in onClick from job_post and the text field; str_describe_job is also read by
	 * post_job_step2_task, which declares no field of that name.
	 */
	private String str_state_id,str_city_id,str_describe_job;
	private EditText et_describe_job;
	/**
	 * Labels for the timing spinner; the chosen label and its index are stored as str_timing and
	 * pos_timing, so reordering this array changes what a saved index restores.
	 */
	private String[] timing = {"It Is Urgent - Now", "Within One Week", "Any Time"};
	private Spinner spinner_timing, spinner_state, spinner_city, spinner_wru;

	/**
	 * Labels for the requester-type spinner, stored as str_wru and pos_wru in the same way as the
	 * timing choice.
	 */
	private String[] wru = {"Individual/Homeowner", "A Business"};
	
	String login_flag;
	/**
	 * user_id is read from the login preferences in onCreate and sent with the post; the post task
	 * reloads it together with user_type to pick the next screen.
	 */
	String user_id,user_type;
	Boolean isLogin;

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("POST YOUR JOB STEP 2");
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = this
				.getLayoutInflater();
		View child_activity = inflater.inflate(
				R.layout.xml_post_your_job_step2, null);
		// The base frame is emptied first so that only this screen's layout is shown inside it.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		// Login details come from a separate preferences file, while all job data lives in
		// "job_post".
		SharedPreferences preferences_state = getSharedPreferences("CallOutJobsPrefs",
				Context.MODE_PRIVATE);
		Editor editor = getSharedPreferences("job_post", Context.MODE_PRIVATE).edit();

		// Clears the state and city ids held in "job_post" each time this screen is created.
		editor.putString("state_id","");
		editor.putString("city_id","");

		editor.commit();
		
		login_flag = preferences_state.getString("login_flag", "");
		user_id = preferences_state.getString("user_id", "");

		spinner_timing = (Spinner) findViewById(R.id.spinner_timing);
		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				timing);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_timing.setAdapter(adapter);

		SharedPreferences preferences = getSharedPreferences("job_post",
				Context.MODE_PRIVATE);
		// Restores the timing chosen on an earlier visit; the index is kept as a string, so an
		// empty value means none was saved, while "2" selects "Any Time".
		String pos_timing = preferences.getString("pos_timing", "");

		if(!pos_timing.equals(""))
		{
			spinner_timing.setSelection(Integer.parseInt(pos_timing));
		}

		// A spinner reports its initial selection once laid out, so this listener also stores the
		// default item (index 0) even if the user never touches it.
		spinner_timing.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				String str_timing =arg0.getSelectedItem().toString();
				int pos_timing = arg0.getSelectedItemPosition();

				SharedPreferences preferences_pos = getSharedPreferences("job_post",
						Context.MODE_PRIVATE);
				Editor editor_pos = preferences_pos.edit();

				editor_pos.putString("str_timing", str_timing);
				editor_pos.putString("pos_timing", String.valueOf(pos_timing));

				// commit writes synchronously, so the value is already stored before onClick or
				// the post task reads it.
				editor_pos.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		spinner_wru = (Spinner) findViewById(R.id.spinner_wru);
		ArrayAdapter adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				wru);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_wru.setAdapter(adapter1);

		SharedPreferences preferences_pos = getSharedPreferences("job_post",
				Context.MODE_PRIVATE);
		String pos_wru = preferences_pos.getString("pos_wru", "");

		if(!pos_wru.equals(""))
		{
			// A saved index such as "1" reselects "A Business" from the wru array.
			spinner_wru.setSelection(Integer.parseInt(pos_wru));
		}

		spinner_wru.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				String str_wru =arg0.getSelectedItem().toString();
				int pos_wru = arg0.getSelectedItemPosition();

				SharedPreferences preferences_pos = getSharedPreferences("job_post",
						Context.MODE_PRIVATE);
				Editor editor_pos = preferences_pos.edit();

				editor_pos.putString("str_wru", str_wru);
				editor_pos.putString("pos_wru", String.valueOf(pos_wru));

				editor_pos.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		et_describe_job = (EditText) findViewById(R.id.et_describe_job);
		spinner_state = (Spinner) findViewById(R.id.spinner_state);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);

		// The description is stored only when the step button is pressed, and is put back here on
		// the next visit.
		String describe_job = preferences.getString("str_describe_job", "");
		et_describe_job.setText(describe_job);

		// check for Internet status
		if (cd.isConnectingToInternet()) {
			// From Honeycomb on, execute runs tasks one at a time, so the thread-pool executor
			// lets this task run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new state_task().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new state_task().execute();
			}
		}

		btn_step2 = (Button) findViewById(R.id.btn_step2);
		btn_step2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_step2:

			// The ids are read from job_post, where the state and city listeners wrote them, not
			// from the spinners themselves.
			SharedPreferences preferences3 = getSharedPreferences("job_post",
					Context.MODE_PRIVATE);
			str_state_id = preferences3.getString("state_id", "");
			str_city_id = preferences3.getString("city_id", "");

			str_describe_job = et_describe_job.getText().toString();
			
			SharedPreferences prefs = getSharedPreferences("job_post", MODE_PRIVATE);
			Editor edit = prefs.edit();

			// The description is saved before the checks below, so it is kept even when a check
			// fails.
			edit.putString("str_describe_job", str_describe_job);
			edit.commit();
			
			// The placeholder state maps to id "0"; leaving "--Select State--" selected stores "0"
			// and stops here.
			if (str_state_id.equals("0")) {
				Toast.makeText(getApplicationContext(),
						"Please Select State", Toast.LENGTH_LONG)
						.show();
			}
			else if (str_city_id.length() == 0) {
				// city_id is emptied whenever a state is picked, so an empty value means no city
				// has been chosen since.
				Toast.makeText(getApplicationContext(),
						"Please Select City", Toast.LENGTH_LONG)
						.show();
			}
			else if (str_describe_job.length() == 0 || str_describe_job.equals("")) {
				// The text is not trimmed, so a description made only of spaces passes this check.
				Toast.makeText(getApplicationContext(),
						"Please Enter Description", Toast.LENGTH_LONG)
						.show();
			}
			else
			{
				// check for Internet status
				if (cd.isConnectingToInternet()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new post_job_step2_task().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new post_job_step2_task().execute();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		}
	}

	//post job
	class post_job_step2_task extends AsyncTask<String, Integer, String> {

		/**
		 * Modal dialog that cannot be cancelled by the user, shown for the whole request and
		 * released in onPostExecute.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Post_Your_Job_Step2.this);
		/**
		 * Holds any failure from the background thread so that onPostExecute, on the UI thread,
		 * can report it instead of the task throwing.
		 */
		private Exception exceptionToBeThrown;
		/**
		 * These shadow the activity fields of the same names; the task fills its own copies from
		 * job_post.
		 */
		private String str_city_id,str_state_id,str_timing,job_id,str_wru,status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;
			
			String url = Class_Global.BASE_URL_HOMEOWNER + "post_your_job_step2";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences3 = getSharedPreferences("job_post",
						Context.MODE_PRIVATE);
				// Values are read at send time, so the post carries whatever the listeners last
				// committed.
				str_state_id = preferences3.getString("state_id", "");
				str_city_id = preferences3.getString("city_id", "");
				str_timing = preferences3.getString("str_timing", "");
				str_wru = preferences3.getString("str_wru", "");
				job_id = preferences3.getString("job_id", "");

				params_s.add(new BasicNameValuePair("job_id", job_id));
				params_s.add(new BasicNameValuePair("state", str_state_id));
				params_s.add(new BasicNameValuePair("city", str_city_id));
				// str_describe_job here is the activity field set in onClick just before this task
				// started.
				params_s.add(new BasicNameValuePair("describe_job", str_describe_job));
				params_s.add(new BasicNameValuePair("timing", str_timing));
				params_s.add(new BasicNameValuePair("str_wru", str_wru));
				params_s.add(new BasicNameValuePair("user_id", user_id));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);

				try {
					JSONObject obj = new JSONObject(json);
					
					// Only the status field of the reply is kept; a reply that is not a JSON
					// object with a status field sets exceptionToBeThrown.
					status = obj.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			// Results travel through fields, so the returned value is always null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissing can fail once the activity's window is gone; both exception types are
				// ignored and the reference is cleared either way.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (Exception e) {
			} finally {
				Dialog = null;
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Post_Your_Job_Step2.this, "Internal server problem...", Toast.LENGTH_SHORT)
				.show();
			} else {

				// Any status other than "success" leaves the user on this screen without a
				// message.
				if (status.equals("success")) {
					SharedPreferences preferences_cat = Act_Post_Your_Job_Step2.this.getSharedPreferences(
							"CallOutJobsPrefs", Context.MODE_PRIVATE);

					// get all data from SharedPreferences
					user_id = preferences_cat.getString("user_id", "").trim();
					user_type = preferences_cat.getString("user_type", "").trim();
					isLogin = preferences_cat.getBoolean("isLogin", false);
										
					// A user counts as logged in only with isLogin true and a user_id that is
					// neither empty nor "0"; for example, user_id "0" goes to step three like a
					// guest.
					if (isLogin && !user_id.equals("") && !user_id.equals("0"))
					{
						// Logged-in homeowners skip step three and go straight to the success
						// screen; other logged-in types go to step three. finish removes this
						// screen from the back stack in each branch.
						if (user_type.equals("Homeowner")) {
							
							Intent i = new Intent(Act_Post_Your_Job_Step2.this,
									Act_Homeowner_Job_Posted_Successfully.class);
							startActivity(i);
							finish();

						} else {
							Intent i = new Intent(Act_Post_Your_Job_Step2.this,
									Act_Post_Your_Job_Step3.class);
							startActivity(i);
							finish();
						}
					}
					else
					{
						Intent i = new Intent(Act_Post_Your_Job_Step2.this,
								Act_Post_Your_Job_Step3.class);
						startActivity(i);
						finish();
					}
				}
			}
		}
	}

	//select state
	class state_task extends AsyncTask<String, Integer, String> {

		protected ProgressDialog Dialog = new ProgressDialog(Act_Post_Your_Job_Step2.this);
		private Exception exceptionToBeThrown;
		private String country_id;
		/**
		 * Display names for the spinner; state_id_MyArrList holds "name,id" at the same index,
		 * such as "Abuja,13", which the listener splits to get the id.
		 */
		private List<String> state_MyArrList = new ArrayList<String>();
		private List<String> state_id_MyArrList = new ArrayList<String>();
		private ArrayAdapter<String> dataAdapter;
		int state_pos;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Getting State, Wait..");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER + "get_state";
			try {
				List<NameValuePair> params_s1 = new ArrayList<NameValuePair>();
				
				// The country id sent is fixed at "1".
				params_s1.add(new BasicNameValuePair("country_id", "1"));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s1);
				JSONArray data1 = null;
				try {
					data1 = new JSONArray(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
					exceptionToBeThrown = e1;
					return null;
				}
				String[] item1 = new String[data1.length()];
				String[] item_id1 = new String[data1.length()];
				try {

					// The placeholder and three fixed states are added first, so they head the
					// list in this order; the placeholder's id "0" is what the checks treat as no
					// choice.
					state_MyArrList.add("--Select State--");
					state_MyArrList.add("Lagos");
					state_MyArrList.add("Abuja");
					state_MyArrList.add("Rivers");
					state_id_MyArrList.add("--Select State--,0");
					state_id_MyArrList.add("Lagos,21");
					state_id_MyArrList.add("Abuja,13");
					state_id_MyArrList.add("Rivers,29");
					
					for (int i = 0; i < data1.length(); i++) {
						JSONObject c = data1.getJSONObject(i);
							
							// Server states with ids 21, 13 or 29 are skipped because they were
							// already added above, so each appears only once.
							if (!c.getString("fld_state_id").trim().equals("21") && !c.getString("fld_state_id").trim().equals("13") && !c.getString("fld_state_id").trim().equals("29") ) {
							state_MyArrList.add(c.getString("fld_state_name")
									.trim());
							state_id_MyArrList.add(c
									.getString("fld_state_name").trim()
									+ ","
									+ c.getString("fld_state_id").trim());
						}
					}

					// The adapter is built on the background thread but attached to the spinner
					// only in onPostExecute, on the UI thread.
					dataAdapter = new ArrayAdapter<String>(Act_Post_Your_Job_Step2.this,
							android.R.layout.simple_spinner_item,
							state_MyArrList);

					// Drop down layout style - list view with radio button
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (Exception e) {
			} finally {
				Dialog = null;
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Post_Your_Job_Step2.this, "Internal server problem...", Toast.LENGTH_SHORT)
						.show();
			} else {
				
				// str_state and state_id1 hold the last chosen state; unlike state_id they are not
				// cleared in onCreate.
				SharedPreferences prefs = getSharedPreferences("job_post", MODE_PRIVATE);
				String state_id1 = prefs.getString("state_id1", "");
				String str_state = prefs.getString("str_state", "");
				
				spinner_state.setAdapter(dataAdapter);
				
				// Rebuilds the "name,id" key to find the saved state: "Lagos" with "21" gives
				// "Lagos,21" at index 1. With nothing saved the key is "," and indexOf returns -1.
				state_pos = state_id_MyArrList.indexOf(str_state+","+state_id1);
				spinner_state.setSelection(state_pos);
					
				// The listener is attached after setSelection, and the spinner reports its
				// selection on layout, so the restored or default state also passes through here
				// and reloads its cities.
				spinner_state.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						String str_state = arg0.getSelectedItem().toString();

						String state_id = "";
						// stren is the display name at the chosen position; the loop below finds
						// its "name,id" entry and takes the part after the comma, so "Rivers"
						// gives "29".
						String stren = arg0.getItemAtPosition(arg2).toString();
						String mpin1[] = stren.split(",");
						// contains would also match a longer name that includes this one, so the
						// name parts are compared exactly before the id is taken.
						for (int i = 0; i < state_MyArrList.size(); i++) {
							if (state_id_MyArrList.get(i).contains(stren)) {
								String mpin2[] = state_id_MyArrList.get(i)
										.split(",");

								if (mpin1[0].equals(mpin2[0])) {
									state_id = mpin2[1];
								}
							}
						}

						SharedPreferences preferences_pos = getSharedPreferences(
								"job_post", Context.MODE_PRIVATE);
						Editor editor_pos = preferences_pos.edit();

						// state_id is read by validation and by city_task; str_state and state_id1
						// together rebuild the key used to restore this choice when the list is
						// next loaded. city_id is emptied until a city of this state is selected.
						editor_pos.putString("state_id", state_id);
						editor_pos.putString("str_state", str_state);
						editor_pos.putString("state_id1", state_id);
						editor_pos.putString("city_id", "");

						editor_pos.commit();

						// A real state loads its cities; the placeholder id "0" gives the city
						// spinner an empty list instead, so cities of the previous state are not
						// left on screen.
						if (!state_id.equals("0")) {
							// check for Internet status
							if (cd.isConnectingToInternet()) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new city_task()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new city_task().execute();
								}
							}
						}
						else
						{
							List<String> city_MyArrList = new ArrayList<String>();
							List<String> city_id_MyArrList = new ArrayList<String>();
							
							dataAdapter = new ArrayAdapter<String>(Act_Post_Your_Job_Step2.this,
									android.R.layout.simple_spinner_item,
									city_MyArrList);
	
							// Drop down layout style - list view with radio button
							dataAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_city.setAdapter(dataAdapter);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}
		}
	}

	//select city
	class city_task extends AsyncTask<String, Integer, String> {

		protected ProgressDialog Dialog = new ProgressDialog(Act_Post_Your_Job_Step2.this);
		private Exception exceptionToBeThrown;
		private String country_id,state_id;
		private List<String> city_MyArrList = new ArrayList<String>();
		private List<String> city_id_MyArrList = new ArrayList<String>();
		private ArrayAdapter<String> dataAdapter;
		int city_pos;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Getting City, Wait..");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER + "get_city";
			try {
				SharedPreferences preferences3 = getSharedPreferences("job_post",
						Context.MODE_PRIVATE);
				country_id = preferences3.getString("country_id", "");
				// This is the id just committed by the state listener, which ran before this task
				// was started.
				state_id = preferences3.getString("state_id", "");
				
				List<NameValuePair> params_s1 = new ArrayList<NameValuePair>();
				
				params_s1.add(new BasicNameValuePair("country_id", "1"));
				params_s1.add(new BasicNameValuePair("state_id", state_id));

				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s1);
				JSONArray data1 = null;
				try {
					data1 = new JSONArray(json);
				} catch (JSONException e1) {
					e1.printStackTrace();
					exceptionToBeThrown = e1;
					return null;
				}
				String[] item1 = new String[data1.length()];
				String[] item_id1 = new String[data1.length()];
				try {

					for (int i = 0; i < data1.length(); i++) {
						JSONObject c = data1.getJSONObject(i);

						// Names and "name,id" entries are kept at matching indexes, as for states.
						city_MyArrList.add(c.getString("fld_city_name").trim());
						city_id_MyArrList.add(c
								.getString("fld_city_name").trim()
								+ ","
								+ c.getString("fld_city_id").trim());
					}

					dataAdapter = new ArrayAdapter<String>(Act_Post_Your_Job_Step2.this,
							android.R.layout.simple_spinner_item, city_MyArrList);

					// Drop down layout style - list view with radio button
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (Exception e) {
			} finally {
				Dialog = null;
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Post_Your_Job_Step2.this, "Internal server problem...", Toast.LENGTH_SHORT)
						.show();
			} else {
				
				// An empty list only shows a toast; the adapter is still attached below, leaving
				// the city spinner blank.
				if(city_MyArrList.size()>0)
				{
					spinner_city.setAdapter(dataAdapter);
				}
				else
				{
					Toast.makeText(Act_Post_Your_Job_Step2.this, "No City Available.!", Toast.LENGTH_SHORT)
							.show();
				}
				
				SharedPreferences prefs = getSharedPreferences("job_post", MODE_PRIVATE);
				// str_city and city_id1 hold the last chosen city; if that city belongs to another
				// state, indexOf finds no match and returns -1.
				String str_city = prefs.getString("str_city", "");
				
				String city_id1 = prefs.getString("city_id1", "");
					
				spinner_city.setAdapter(dataAdapter);
				
				city_pos = city_id_MyArrList.indexOf(str_city+","+city_id1);
				spinner_city.setSelection(city_pos);

				spinner_city
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

								String str_city = arg0.getSelectedItem()
										.toString();

								String city_id = "";
								String stren = arg0
										.getItemAtPosition(arg2)
										.toString();
								String mpin1[] = stren.split(",");
								// Same exact-name lookup as for states; an entry "CityA,5" chosen
								// as "CityA" yields city_id "5".
								for (int i = 0; i < city_MyArrList.size(); i++) {
									if (city_id_MyArrList.get(i).contains(
											stren)) {
										String mpin2[] = city_id_MyArrList
												.get(i).split(",");

										if (mpin1[0].equals(mpin2[0])) {
											city_id = mpin2[1];
										}
									}
								}

								SharedPreferences preferences_pos = getSharedPreferences(
										"job_post",
										Context.MODE_PRIVATE);
								Editor editor_pos = preferences_pos
										.edit();

								// city_id feeds the check in onClick and the post; str_city and
								// city_id1 let the next city load restore this choice.
								editor_pos
										.putString("city_id", city_id);
								editor_pos
								.putString("str_city", str_city);
								editor_pos
								.putString("city_id1", city_id);

								editor_pos.commit();
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> arg0) {

							}
						});
			}
		}
	}
}
