/*
 * Lets a home owner change their password by checking the three typed fields and, if they pass,
 * posting the change to the server. onClick copies the fields into the str_* members, tests them
 * in a fixed order and shows the first failing rule as a toast. If all pass and a connection is
 * found, it starts change_password. That task sends the stored user id with the old and new
 * passwords to home_owner_change_password and keeps pass_status and status from the reply. On the
 * main thread it then either opens the dashboard or reports the outcome.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class Act_HomeOwner_Change_Password extends BaseActivity_HomeOwner implements
		View.OnClickListener {

	ConnectionDetector cd = new ConnectionDetector(this);

	LinearLayout ll_back;

	private EditText et_old_password, et_new_password, et_confirm_password;

	/**
	 * Set in onClick before the task starts and read later by change_password on a background
	 * thread, so they carry the values that get posted.
	 */
	private String str_old_password, str_new_password, str_confrim_password;

	private TextView txt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("CHANGE PASSWORD");

		Class_Global.LIST_ACTIVITY.add(this);

		// The screen's own layout replaces whatever content_frame already holds, so only this form
		// shows inside the base activity's frame.
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_home_owner_change_password, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);


		// These lookups must come after addView, because the fields live in the inflated child
		// layout.
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txt_submit:

			str_old_password = et_old_password.getText().toString();
			str_new_password = et_new_password.getText().toString();
			str_confrim_password = et_confirm_password.getText().toString();

			// The order decides which message the user sees. For example, old "abc12" and new
			// "abcd" stops at the 5-character rule (4 < 5). Old and new both "hello1" pass the
			// length rule and then stop at "same". Confirm is only checked once the new password
			// is valid.
			if (str_old_password.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Old Password", Toast.LENGTH_LONG)
						.show();
			}

			else if (str_new_password.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please New Password", Toast.LENGTH_LONG)
						.show();
			}
			else if (str_new_password.length() < 5) {
				Toast.makeText(getApplicationContext(),
						"New Password Must Be Of Minimum 5 Characters", Toast.LENGTH_LONG)
						.show();
			}

			else if(str_new_password.equals(str_old_password))
			{
				Toast.makeText(getApplicationContext(),
						"Old and New Password are same", Toast.LENGTH_LONG).show();
			}

			else if (str_confrim_password.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Confirm Password", Toast.LENGTH_LONG)
						.show();
			}
			else if (!str_new_password.equals(str_confrim_password)) {
				Toast.makeText(getApplicationContext(),
						"New and Confirm Password do not match", Toast.LENGTH_LONG)
						.show();
			}

			else if (cd.isConnectingToInternet()) {

				// From Honeycomb on, the thread pool lets the task run beside other tasks rather
				// than queueing behind them on the default serial executor.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)

					new change_password()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);

				else

					new change_password().execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet Connection", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

	}

	class change_password extends AsyncTask<String, Integer, String> {

		protected ProgressDialog Dialog = new ProgressDialog(
				Act_HomeOwner_Change_Password.this);
		private String user_id;
		private Exception exceptionToBeThrown;

		private ArrayAdapter<String> dataAdapter;
		String status,pass_status;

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

			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "home_owner_change_password";

			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences(
						"CallOutJobsPrefs", Context.MODE_PRIVATE);
				// An absent user id is sent as the empty string.
				user_id = preferences.getString("user_id", "");

				params_s.add(new BasicNameValuePair("user_id", user_id));

				params_s.add(new BasicNameValuePair("old_password",
						str_old_password));

				params_s.add(new BasicNameValuePair("new_password",
						str_new_password));


				// Making a request to url and getting response
				String json = new ServiceHandler().makeServiceCall(url,
						ServiceHandler.POST, params_s);

				try {



					// Each element overwrites pass_status, so the last element decides. status is
					// read only when that element says "Right Password", for example
					// [{"pass_status":"Right Password","status":"success"}].
					JSONArray jsonArray = new JSONArray(json);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject c = jsonArray.getJSONObject(i);

						pass_status = c.getString("pass_status");

						if(pass_status.equals("Right Password"))
						{
							status = c.getString("status");
						}


					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Both the inner and outer catch record the failure, and onPostExecute reads
					// it to pick the error toast.
					exceptionToBeThrown = e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			// The result comes back through the task's fields, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				// Errors while dismissing are ignored, and the dialog reference is dropped in
				// every case.
				if (Dialog != null && Dialog.isShowing())
					Dialog.dismiss();

			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {
				Dialog = null;
			}

			// An empty reply array leaves pass_status unset, and is reported as a server problem.
			if (exceptionToBeThrown != null || pass_status == null) {
				Toast.makeText(
						Act_HomeOwner_Change_Password.this,
						"Internal server problem...",
						Toast.LENGTH_SHORT).show();
			} else {

				// With the right password but a status other than "success", no toast is shown and
				// the screen stays open.
				if(pass_status.equals("Right Password"))
				{

				if (status.equals("success")) {

					Toast.makeText(getApplicationContext(),
							"Password Changed", Toast.LENGTH_SHORT)
							.show();

					// finish() removes this screen, so Back from the dashboard does not return to
					// it.
					Intent i = new Intent(
							Act_HomeOwner_Change_Password.this,
							Act_HomeOwner_Dashboard.class);
					startActivity(i);
					finish();

				}

				}

				else
				{
					Toast.makeText(getApplicationContext(),
							"Entered Wrong Old Password", Toast.LENGTH_SHORT)
							.show();
				}

			}

		}

	}

}
