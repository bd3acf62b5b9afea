package com.elrevia.home_owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The homeowner's posted jobs with the workmen who accepted them, one row per responder. The job's
 * details head the first row of each job. A responder can be opened (public profile), awarded the
 * job or declined; once the job is awarded, or the responder declined, the row shows that state
 * instead of the buttons.
 */
public class Act_HomeOwner_Job_Notification extends BaseActivity_HomeOwner {
	private LazyImageLoadAdapter adapter;
	private ListView lv_job_notification;
	private ArrayList<HashMap<String, Object>> MyArrList;
	private String str_user_id = "";
	ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_Job_Notification.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("JOB NOTIFICATIONS");
		Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_Job_Notification.this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_job_notification, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		MyArrList = new ArrayList<HashMap<String, Object>>();
		SharedPreferences settings = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		str_user_id = settings.getString("user_id", "").trim();

		lv_job_notification = (ListView) findViewById(R.id.lv_job_notification);
		adapter = new LazyImageLoadAdapter(Act_HomeOwner_Job_Notification.this);
		lv_job_notification.setAdapter(adapter);

		if (cd.isConnectingToInternet()) {
			new job_notification_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toast.makeText(Act_HomeOwner_Job_Notification.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts user_id to home_owner_job_notification and fills MyArrList with one map per responder
	 * (job fields plus the responder's), or one map with an empty fld_tradesman_id for a job nobody
	 * has answered yet.
	 */
	class job_notification_task extends AsyncTask<String, Integer, String> {
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Job_Notification.this);
		private Exception exceptionToBeThrown;
		// Filled in the background and swapped into MyArrList on the UI thread.
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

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
			String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_job_notification";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("user_id", str_user_id));

				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params_s);

				try {
					JSONArray data = new JSONObject(json).getJSONArray("records");
					for (int j = 0; j < data.length(); j++) {
						JSONObject cc = data.getJSONObject(j);
						HashMap<String, Object> job = new HashMap<String, Object>();
						job.put("fld_job_id", cc.getString("fld_job_id"));
						job.put("fld_job_no", cc.getString("fld_job_no"));
						job.put("fld_job_details", cc.getString("fld_job_details"));
						job.put("fld_cat_name", cc.getString("fld_cat_name"));
						job.put("fld_subcat_name", cc.getString("fld_subcat_name"));
						job.put("fld_isawarded", cc.getString("fld_isawarded"));
						job.put("fld_award_to", cc.getString("fld_award_to"));
						job.put("fld_tradesman_id", "");
						job.put("fld_tradesman_name", "");
						job.put("fld_status", "");

						JSONArray responders = cc.getJSONArray("responders");
						if (responders.length() == 0) {
							rows.add(job);
						}
						for (int k = 0; k < responders.length(); k++) {
							JSONObject r = responders.getJSONObject(k);
							HashMap<String, Object> map = new HashMap<String, Object>(job);
							map.put("fld_tradesman_id", r.getString("fld_tradesman_id"));
							map.put("fld_tradesman_name", r.getString("fld_tradesman_fname") + " " + r.getString("fld_tradesman_lname"));
							map.put("fld_status", r.getString("fld_status"));
							rows.add(map);
						}
					}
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
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			MyArrList.clear();
			MyArrList.addAll(rows);
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_Notification.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else if (MyArrList.size() == 0) {
				Toast.makeText(Act_HomeOwner_Job_Notification.this, "No Record To Display.!", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}
	}

	public class LazyImageLoadAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public LazyImageLoadAdapter(Activity a) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				ViewHolder holder;
				if (convertView == null) {
					vi = inflater.inflate(R.layout.list_home_owner_job_notification, null);
					holder = new ViewHolder();
					holder.ll_job_header = vi.findViewById(R.id.ll_job_header);
					holder.txt_job_no = (TextView) vi.findViewById(R.id.txt_job_no);
					holder.txt_job = (TextView) vi.findViewById(R.id.txt_job);
					holder.txt_job_details = (TextView) vi.findViewById(R.id.txt_job_details);
					holder.txt_workmen_name = (TextView) vi.findViewById(R.id.txt_workmen_name);
					holder.btn_award = (Button) vi.findViewById(R.id.btn_award);
					holder.btn_decline = (Button) vi.findViewById(R.id.btn_decline);
					holder.txt_status = (TextView) vi.findViewById(R.id.txt_status);
					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}

				final HashMap<String, Object> row = MyArrList.get(position);
				final String str_job_id = row.get("fld_job_id").toString().trim();
				final String str_workmen_id = row.get("fld_tradesman_id").toString().trim();
				final String str_workmen_name = row.get("fld_tradesman_name").toString().trim();
				String str_status = row.get("fld_status").toString().trim();
				boolean isAwarded = row.get("fld_isawarded").toString().trim().equals("1");

				// The job's details head only its first row.
				boolean firstOfJob = position == 0 || !MyArrList.get(position - 1).get("fld_job_id").toString().trim().equals(str_job_id);
				holder.ll_job_header.setVisibility(firstOfJob ? View.VISIBLE : View.GONE);
				holder.txt_job_no.setText(row.get("fld_job_no").toString().trim());
				holder.txt_job.setText(row.get("fld_cat_name").toString().trim() + "," + row.get("fld_subcat_name").toString().trim());
				holder.txt_job_details.setText(row.get("fld_job_details").toString().trim());

				// Rows are recycled, so every branch sets all four views.
				if (str_workmen_id.equals("")) {
					holder.txt_workmen_name.setVisibility(View.GONE);
					holder.btn_award.setVisibility(View.GONE);
					holder.btn_decline.setVisibility(View.GONE);
					holder.txt_status.setVisibility(View.VISIBLE);
					holder.txt_status.setText("No workman has accepted this job yet");
					return vi;
				}

				holder.txt_workmen_name.setVisibility(View.VISIBLE);
				holder.txt_workmen_name.setText(str_workmen_name);
				holder.txt_workmen_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Act_HomeOwner_Job_Notification.this, Act_HomeOwner_View_Workmen_Public_Profile.class);
						i.putExtra("workmenId", str_workmen_id);
						startActivity(i);
						Act_HomeOwner_Job_Notification.this.finish();
					}
				});

				if (str_status.equals("declined") || isAwarded) {
					holder.btn_award.setVisibility(View.GONE);
					holder.btn_decline.setVisibility(View.GONE);
					holder.txt_status.setVisibility(View.VISIBLE);
					if (str_status.equals("declined")) {
						holder.txt_status.setText("Declined");
					} else if (str_status.equals("awarded") || row.get("fld_award_to").toString().trim().equals(str_workmen_id)) {
						holder.txt_status.setText("Job awarded");
					} else {
						holder.txt_status.setText("Awarded to another workman");
					}
				} else {
					holder.btn_award.setVisibility(View.VISIBLE);
					holder.btn_decline.setVisibility(View.VISIBLE);
					holder.txt_status.setVisibility(View.GONE);

					holder.btn_award.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirm("Do you want to award this job to " + str_workmen_name + "?",
									"award_job_to_workmen", "Job awarded successfully", str_job_id, str_workmen_id);
						}
					});
					holder.btn_decline.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirm("Do you want to decline " + str_workmen_name + " for this job?",
									"decline_workmen_for_job", "Workman declined successfully", str_job_id, str_workmen_id);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vi;
		}

		public class ViewHolder {
			public View ll_job_header;
			public TextView txt_job_no;
			public TextView txt_job;
			public TextView txt_job_details;
			public TextView txt_workmen_name;
			public Button btn_award;
			public Button btn_decline;
			public TextView txt_status;
		}
	}

	/**
	 * Asks for a Yes before running the award or decline call for this job and workman.
	 */
	private void confirm(String question, final String endpoint, final String successMessage, final String job_id, final String workmen_id) {
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(Act_HomeOwner_Job_Notification.this, "No internet connectivity...", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_HomeOwner_Job_Notification.this);
		builder1.setMessage(question);
		builder1.setCancelable(true);
		builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new job_action_task(endpoint, successMessage, job_id, workmen_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder1.create().show();
	}

	/********************** JOB AWARD / DECLINE ************************/
	class job_action_task extends AsyncTask<String, Integer, String> {
		private final String endpoint, successMessage, job_id, workmen_id;
		private Exception exceptionToBeThrown;
		private String status, message;
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Job_Notification.this);

		job_action_task(String endpoint, String successMessage, String job_id, String workmen_id) {
			this.endpoint = endpoint;
			this.successMessage = successMessage;
			this.job_id = job_id;
			this.workmen_id = workmen_id;
		}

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
			String url = Class_Global.BASE_URL_HOMEOWNER + endpoint;
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("user_id", str_user_id));
				params_s.add(new BasicNameValuePair("job_id", job_id));
				params_s.add(new BasicNameValuePair("workmen_id", workmen_id));
				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params_s);
				try {
					JSONObject jsonObj = new JSONObject(json);
					status = jsonObj.getString("status");
					message = jsonObj.optString("message");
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
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_Notification.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
				return;
			}
			if (status.equals("success")) {
				Toast.makeText(Act_HomeOwner_Job_Notification.this, successMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Act_HomeOwner_Job_Notification.this, message, Toast.LENGTH_SHORT).show();
			}
			// The list is fetched again whatever the status, so the rows show the server's state.
			if (cd.isConnectingToInternet()) {
				new job_notification_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
