/*
 * Shows a homeowner's job history in a list and lets them open, cancel, close or mark jobs
 * complete. onCreate reads user_id from the "CallOutJobsPrefs" preferences, starts
 * job_history_task, and binds LazyImageLoadAdapter to MyArrList, which that task fills on the main
 * thread. Row taps either start another screen and finish this one, or ask for confirmation and
 * start homeowner_job_close or update_job_status. Those two tasks read the chosen job id back from
 * the same preferences, so each handler commits it before starting the task. After a successful
 * close, or after declining to rate a completed job, MyArrList is cleared and job_history_task
 * runs again.
 */
package com.elrevia.home_owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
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

public class Act_HomeOwner_Job_History extends BaseActivity_HomeOwner implements OnClickListener {

	/**
	 * Created in onCreate after the first fetch is started; the tasks call notifyDataSetChanged on
	 * it once MyArrList changes.
	 */
	private LazyImageLoadAdapter adapter;
	private ListView lv_job_history;
	/**
	 * One map per job, with the keys set in job_history_task (job_id, client_status,
	 * cancel_status, close_job, fld_award_to and others); the adapter and every click handler look
	 * rows up here by position.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList; // list of server
															// details
															// getting on server

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Returns without change when no adapter is set. Otherwise the height becomes the sum of
		// the measured row heights plus the dividers between them, so all rows fit without the
		// list scrolling on its own.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Rows are measured with the list's current width as an upper bound and no height limit; a
		// list that has not been laid out yet reports width 0.
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A new view is built for every row because convertView is null, so this costs one
			// inflation per item.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 100px with a 2px divider give 300 + 2 * (3 - 1) = 304. With zero rows
		// there is no divider.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	/**
	 * Read once in onCreate and sent by job_history_task; it is empty when the preference is
	 * missing.
	 */
	String user_id;
	private String username;
	/**
	 * Checked before each network task in this screen; when it reports no connection, the task is
	 * not started and no message is shown.
	 */
	ConnectionDetector cd = new ConnectionDetector(this);
	private Button btn_post_job;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("JOB HISTORY");

		Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_Job_History.this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_home_owner_job_history, null);
		// Clears content_frame before adding this screen's layout, so only
		// xml_home_owner_job_history is shown inside the base activity's frame.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		SharedPreferences preferencesprivate = getSharedPreferences(
				"CallOutJobsPrefs", Context.MODE_PRIVATE);
		user_id = preferencesprivate.getString("user_id", "");

		username = preferencesprivate.getString("homeowner_username", "");

		btn_post_job = (Button) findViewById(R.id.btn_post_job);
		btn_post_job.setOnClickListener(this);

		// ///////////////////////////////////////////////////////////////////////////
		// ///////////////////////Call owner job history
		// task/////////////////////////////////////////////////
		// ///////////////////////////////////////////////////////////////////////////

		MyArrList = new ArrayList<HashMap<String, Object>>();
		// MyArrList must exist before the task starts because its onPostExecute appends to it.
		// Starting the task before adapter is assigned below works because onPostExecute runs on
		// the main thread, which cannot happen until onCreate returns.
		if (cd.isConnectingToInternet()) {
			// From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
			// beside other AsyncTasks instead of in execute()'s default executor, which on newer
			// releases runs tasks one at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new job_history_task().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new job_history_task().execute();
			}
		}

		lv_job_history = (ListView) findViewById(R.id.lv_job_history);

		// The adapter gets the same MyArrList that the tasks clear and refill, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new LazyImageLoadAdapter(this, MyArrList);
		lv_job_history.setAdapter(adapter);

	}

	// //////////////////////////////////////////////////////////////////////////////////
	// ///////////// Adapter to display listview
	// /////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////

	public class LazyImageLoadAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private Exception exceptionToBeThrown;
		private LayoutInflater inflater = null;

		private int sr;
		private String str_cancel_status;
		private String str_cat_name;
		private String str_client_status;
		private String str_close_job;
		private String str_currency;
		private String str_isawarded;
		private String str_job_id;
		private String str_job_no;
		private String str_respond_by;
		private String str_sr_no;
		private String str_subcat_name;
		private String str_title;
		private String str_tradesman_fname;
		private String str_tradesman_lname;
		private String str_tradesman_status;

		public LazyImageLoadAdapter(Activity a,
				ArrayList<HashMap<String, Object>> product_List) {
			activity = a;
			data = product_List;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Counts MyArrList directly, so the row count follows the activity's list.
		 */
		public int getCount() {
			return MyArrList.size();
		}

		/**
		 * Returns the position itself rather than the row map; the click handlers look rows up in
		 * MyArrList by position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one job row: reuses the ViewHolder of a recycled view, copies the row's values
		 * into the adapter's str_ fields, sets the texts, and attaches click listeners that each
		 * capture position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			try {
				ViewHolder holder;
				// A recycled view already carries its ViewHolder in its tag, so findViewById runs
				// only when a row view is first inflated.
				if (convertView == null) {
					vi = inflater.inflate(R.layout.list_homeowner_job_history,
							null);
					holder = new ViewHolder();
					holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.local_workmen = (TextView) vi
							.findViewById(R.id.txt_local_workmen);
					holder.job_id = (TextView) vi.findViewById(R.id.txt_job_id);
					holder.job_no = (TextView) vi.findViewById(R.id.txt_job_no);
					holder.workmen_id = (TextView) vi
							.findViewById(R.id.txt_workmen_id);
					holder.job = (TextView) vi.findViewById(R.id.txt_job);
					holder.workmen_job_status = (TextView) vi
							.findViewById(R.id.txt_workmen_job_status);
					holder.client_job_status = (TextView) vi
							.findViewById(R.id.txt_client_job_status);
					holder.cancel_job = (TextView) vi
							.findViewById(R.id.txt_cancel_job);
					holder.close_job = (TextView) vi
							.findViewById(R.id.txt_close_job);
					holder.txt_homeowner_award_status = (TextView) vi
							.findViewById(R.id.txt_homeowner_award_status);
					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}
				// Each key must be present in the row map; a missing one makes get return null and
				// toString throw, which the catch below swallows, leaving the rest of this row
				// unset.
				str_respond_by = MyArrList.get(position).get("respond_by")
						.toString();
				str_cat_name = MyArrList.get(position).get("cat_name")
						.toString();
				str_subcat_name = MyArrList.get(position).get("subcat_name")
						.toString();
				str_job_id = MyArrList.get(position).get("job_id")
						.toString();
				str_title = MyArrList.get(position).get("title").toString();
				str_tradesman_fname = MyArrList.get(position)
						.get("tradesman_fname").toString();
				str_tradesman_lname = MyArrList.get(position)
						.get("tradesman_lname").toString();
				str_job_no = MyArrList.get(position).get("job_no")
						.toString();
				str_client_status = MyArrList.get(position)
						.get("client_status").toString();
				str_tradesman_status = MyArrList.get(position)
						.get("tradesman_status").toString();
				str_cancel_status = MyArrList.get(position)
						.get("cancel_status").toString();
				str_isawarded = MyArrList.get(position).get("fld_isawarded")
						.toString();
				str_close_job = MyArrList.get(position).get("close_job")
						.toString();

				// Serial numbers are 1-based: position 0 shows "1", position 4 shows "5".
				sr = position + 1;
				holder.sr_no.setText(sr + "");
				holder.workmen_id.setText(str_respond_by);
				holder.job_no.setText(str_job_no);
				// For cat_name "Plumbing" and subcat_name "Leaks" the job cell reads "Plumbing ,
				// Leaks".
				holder.job.setText(str_cat_name + " , " + str_subcat_name);
				holder.txt_homeowner_award_status.setText(str_isawarded);

				holder.workmen_job_status.setText(str_tradesman_status);

				// org.json's getString turns a JSON null into the text "null", so that text is
				// treated like an empty name and the cell is blanked.
				if ((str_tradesman_fname != null)
						&& !(str_tradesman_fname.trim().equals("null"))
						&& !(str_tradesman_fname.trim().equals(""))) {

					holder.local_workmen.setText(str_tradesman_fname);
					holder.local_workmen
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listener reads fld_award_to from MyArrList at click time
									// rather than using the str_ fields, which hold whichever row
									// getView bound last.
									str_respond_by = MyArrList
											.get(position).get("fld_award_to")
											.toString();
									Intent i = new Intent(
											Act_HomeOwner_Job_History.this,
											Act_HomeOwner_View_Workmen_Details.class);
									i.putExtra("str_respond_by",
											str_respond_by);
									startActivity(i);
									finish();
								}
							});
				} else {
					holder.local_workmen.setText("");
				}

				// Only the exact status "Ongoing_clickable" is drawn as a blue underlined link and
				// relabelled; any other status is shown as received.
				if (str_client_status.equals("Ongoing_clickable")) {

					holder.client_job_status.setTextColor(getResources()
							.getColor(R.color.blue));
					holder.client_job_status
							.setPaintFlags(holder.client_job_status
									.getPaintFlags()
									| Paint.UNDERLINE_TEXT_FLAG);

					holder.client_job_status.setText("Ongoing-Click to Change");

				} else {
					holder.client_job_status.setText(str_client_status);
				}

				// The cancel cell shows the server value in blue; the click handler below reacts
				// only to "Cancel" and "Job cancelled".
				if (str_cancel_status.equals("Cancel")) {
					holder.cancel_job.setTextColor(getResources().getColor(
							R.color.blue)); // set color blue
					holder.cancel_job.setText("Cancel");
				} else {

					holder.cancel_job.setTextColor(getResources().getColor(
							R.color.blue)); // set color blue
					holder.cancel_job.setText(str_cancel_status);
				}

				// The listener is attached to every row, but the status is rechecked at click
				// time, so only a row currently holding "Ongoing_clickable" opens the dialog, even
				// when views are recycled across positions.
				holder.client_job_status
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (MyArrList.get(position).get("client_status")
										.toString()
										.equals("Ongoing_clickable")) {

									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											Act_HomeOwner_Job_History.this);
									builder1.setMessage("Do you want to mark it complete?");
									builder1.setCancelable(true);

									builder1.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// The job id travels through preferences:
													// update_job_status reads "str_job_id" back in
													// doInBackground, so commit() writes it
													// synchronously before the task starts.
													str_job_id = MyArrList
															.get(position)
															.get("job_id")
															.toString();
													SharedPreferences preferenceslong = getSharedPreferences(
															"CallOutJobsPrefs",
															Context.MODE_PRIVATE);
													SharedPreferences.Editor editor = preferenceslong
															.edit();

													editor.putString("str_job_id",
															str_job_id);
													editor.commit();
													if (cd.isConnectingToInternet()) {
														// The clicked row's tradesman status is refreshed
														// from MyArrList and handed to the task's
														// constructor.
														str_tradesman_status = MyArrList
																.get(position)
																.get("tradesman_status")
																.toString();
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
															new update_job_status(
																	str_tradesman_status)
																	.executeOnExecutor(
																			AsyncTask.THREAD_POOL_EXECUTOR);
														} else {
															new update_job_status(
																	str_tradesman_status)
																	.execute();
														}

													}

												}
											});
									// No only dismisses the dialog; nothing has been stored or
									// sent at that point.
									builder1.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});

									AlertDialog alert11 = builder1.create();
									alert11.show();

								}
							}
						});

				holder.cancel_job.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// For a cancelled job, the tap opens the cancellation details screen, which
						// reads the job id from "CallOutJobsPrefs".
						if (MyArrList.get(position).get("cancel_status")
								.toString().equals("Job cancelled")) {

							holder.cancel_job
									.setTextColor(getResources().getColor(
											R.color.blue));

											str_job_id = MyArrList
													.get(position).get("job_id")
													.toString();
											getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE)
													.edit().putString("str_job_id", str_job_id).commit();
											Intent i = new Intent(
													Act_HomeOwner_Job_History.this,
													Act_HomeOwner_Job_cancellation_Details.class);
											startActivity(i);
											finish();

						} else if (MyArrList.get(position).get("cancel_status")
								.toString().equals("Cancel")) {

							// For an open job, Yes leads to the reason screen instead of a server
							// call here; that screen is started with no intent extras, so the
							// values below are committed to CallOutJobsPrefs first.
							AlertDialog.Builder builder1 = new AlertDialog.Builder(
									Act_HomeOwner_Job_History.this);
							builder1.setMessage("Do you want to Cancel the Job?");
							builder1.setCancelable(true);

							builder1.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											str_job_id = MyArrList.get(
													position).get("job_id")
													.toString();
											SharedPreferences preferenceslong = getSharedPreferences(
													"CallOutJobsPrefs",
													Context.MODE_PRIVATE);
											// user_id is read from preferences and written back
											// unchanged alongside the job id, back_flag "HJH",
											// cancel_by "Homeowner" and the username loaded in
											// onCreate.
											user_id = preferenceslong.getString(
													"user_id", "");
											SharedPreferences.Editor editor = preferenceslong
													.edit();
											editor.putString("user_id", user_id);
											editor.putString("str_job_id",
													str_job_id);

											editor.putString("back_flag", "HJH");
											editor.putString("cancel_by",
													"Homeowner");

											editor.putString("username",
													username);
											editor.commit();
											Intent i = new Intent(
													Act_HomeOwner_Job_History.this,
													Act_HomeOwner_Job_Cancellation_Reason.class);
											startActivity(i);
											finish();

										}
									});
							builder1.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alert11 = builder1.create();
							alert11.show();

						}
					}
				});

				// The close listener is attached only when close_job is "Close Job"; because a
				// recycled view keeps a listener it already had, the handler rechecks the value at
				// click time.
				if (str_close_job.equals("Close Job")) {

					holder.close_job.setTextColor(getResources().getColor(
							R.color.green));
					holder.close_job.setText(str_close_job);
					holder.close_job.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MyArrList.get(position).get("close_job")
									.toString().equals("Close Job")) {

								AlertDialog.Builder builder1 = new AlertDialog.Builder(
										Act_HomeOwner_Job_History.this);
								builder1.setMessage("Do you want to Close the Job?");
								builder1.setCancelable(true);

								builder1.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												// As with completing a job, the id is committed
												// before homeowner_job_close starts, since that task
												// reads it back in doInBackground.
												str_job_id = MyArrList
														.get(position)
														.get("job_id")
														.toString();
												SharedPreferences preferenceslong = getSharedPreferences(
														"CallOutJobsPrefs",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = preferenceslong
														.edit();

												editor.putString("str_job_id",
														str_job_id);
												editor.commit();
												if (cd.isConnectingToInternet()) {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														new homeowner_job_close()
																.executeOnExecutor(
																		AsyncTask.THREAD_POOL_EXECUTOR);
													} else {
														new homeowner_job_close()
																.execute();
													}

												}
											}
										});
								builder1.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

								AlertDialog alert11 = builder1.create();
								alert11.show();
							}
						}
					});
				} else {
					holder.close_job.setText(str_close_job);
				}

				// Tapping the category text opens the job details, passing the id as an intent
				// extra and setting back_flag to "HJH" in preferences.
				holder.job.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						str_job_id = MyArrList.get(position)
								.get("job_id").toString();

						SharedPreferences preferencesprivate = getSharedPreferences(
								"CallOutJobsPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferencesprivate
								.edit();
						editor.putString("back_flag", "HJH");
						editor.commit();
						Intent i = new Intent(Act_HomeOwner_Job_History.this,
								Act_HomeOwner_Job_Details.class);
						i.putExtra("str_job_id", str_job_id);
						startActivity(i);
						finish();
					}
				});

			} catch (Exception e) {
				// Any failure while binding is printed and kept in exceptionToBeThrown; vi is
				// still returned, filled as far as binding got.
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			return vi;
		}

		public class ViewHolder {

			public TextView sr_no;
			public TextView local_workmen;
			public TextView job_no;
			public TextView job_id;
			public TextView workmen_id;
			public TextView job;
			public TextView workmen_job_status;
			public TextView client_job_status;
			public TextView cancel_job;
			public TextView close_job;
			public TextView txt_homeowner_award_status;
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// //////////////////Close job on server/////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	class homeowner_job_close extends AsyncTask<String, Integer, String> {

		/**
		 * status stays null until a JSON reply is parsed; onPostExecute reads it only when no
		 * exception was recorded.
		 */
		private String status, str_job_id, user_id, u_id;

		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Job_History.this);

		private String username;

		private Exception exceptionToBeThrown;

		private ArrayAdapter<String> dataAdapter;

		/**
		 * The spinner cannot be dismissed by the user, so the screen stays blocked until
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "homeowner_job_closing_status";
			try {
				ServiceHandler sh = new ServiceHandler();

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// Both values are read from CallOutJobsPrefs on the background thread; str_job_id
				// is whatever the close confirmation last committed.
				SharedPreferences preferenceslong = getSharedPreferences("CallOutJobsPrefs",
						Context.MODE_PRIVATE);
				user_id = preferenceslong.getString("user_id", "");
				str_job_id = preferenceslong.getString("str_job_id", "");
				params_s.add(new BasicNameValuePair("user_id", user_id));
				params_s.add(new BasicNameValuePair("job_id", str_job_id));

				// POSTs user_id and job_id; the reply must be a JSON object with a "status" field,
				// and anything else ends up in exceptionToBeThrown.
				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);

				try {
					final JSONObject jsonObj = new JSONObject(json);

					status = jsonObj.getString("status");

				} catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			// The outcome is carried in the status and exceptionToBeThrown fields, not in the
			// return value.
			return null;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if ((Dialog != null) && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				// Errors from dismissing, such as a dialog whose window is already gone, are
				// ignored, and the reference is dropped either way.
				Dialog = null;
			}

			// Any recorded exception, from the call or the JSON parse, shows the same generic
			// toast and leaves MyArrList untouched.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				// On "success" the list is cleared and refetched, and the notify below shows the
				// empty list until job_history_task appends the new rows. Without a connection the
				// cleared list stays empty. Any other status changes nothing but the notify.
				if (status.equals("success")) {
					Toast.makeText(getApplicationContext(),
							"Job closed successfully", Toast.LENGTH_SHORT)
							.show();

					if (cd.isConnectingToInternet()) {
						MyArrList.clear();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new job_history_task().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new job_history_task().execute();
						}
					}

				}
				adapter.notifyDataSetChanged();

			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////// ServiceHandler to get jobhistory
	// data./////////////////////
	// /////////////////////////////////////////////////////////////////////////////////
	class job_history_task extends AsyncTask<String, Integer, String> {

		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Job_History.this);

		private Exception exceptionToBeThrown;
		/**
		 * rows is filled on the background thread and merged into MyArrList only in onPostExecute,
		 * so this task touches the shared list only on the main thread.
		 */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		/**
		 * Fetches the job list for user_id. Entries are gathered here and appended to MyArrList on
		 * the main thread in onPostExecute; clearing it is up to the caller.
		 */
		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "home_owner_job_history";
			try {
				ServiceHandler sh = new ServiceHandler();

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// Sends the activity's user_id field as read in onCreate.
				params_s.add(new BasicNameValuePair("user_id", user_id));

				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);

				try {
					final JSONObject jsonObj = new JSONObject(json);
					final JSONArray jsonArray;

					// getJSONArray throws when "data" is missing or is not an array, which leads
					// to the server-problem toast.
					jsonArray = jsonObj.getJSONArray("data");

					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject cc = jsonArray.getJSONObject(j);

						HashMap<String, Object> map = new HashMap<String, Object>();
						// Map keys drop the "fld_" prefix except for fld_isawarded and
						// fld_award_to, and close_job keeps its own name. getString throws on a
						// missing key, so parsing stops at that entry.
						map.put("respond_by", cc.getString("fld_respond_by"));
						map.put("cat_name", cc.getString("fld_cat_name"));
						map.put("subcat_name", cc.getString("fld_subcat_name"));
						map.put("job_id", cc.getString("fld_job_id"));
						map.put("title", cc.getString("fld_title"));
						map.put("tradesman_fname",
								cc.getString("fld_tradesman_fname"));
						map.put("tradesman_lname",
								cc.getString("fld_tradesman_lname"));
						map.put("job_no", cc.getString("fld_job_no"));
						map.put("client_status",
								cc.getString("fld_client_status"));
						map.put("tradesman_status",
								cc.getString("fld_tradesman_status"));
						map.put("cancel_status",
								cc.getString("fld_cancel_status"));
						map.put("fld_isawarded", cc.getString("fld_isawarded"));
						map.put("close_job", cc.getString("close_job"));
						map.put("fld_award_to", cc.getString("fld_award_to"));
						rows.add(map);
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if ((Dialog != null) && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}

			// Rows parsed before a failure are still appended even when the error toast is shown:
			// if the third entry lacks a key, the first two are added.
			MyArrList.addAll(rows);
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();

			} else if (MyArrList.size() > 0) {
				adapter.notifyDataSetChanged();

			} else {
				// An empty result with no error only shows "No Data Available"; after a clear,
				// MyArrList stays empty.
				Toast.makeText(Act_HomeOwner_Job_History.this,
						"No Data Available", Toast.LENGTH_SHORT).show();

			}

		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// //////////////// Update job status on server /////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////
	class update_job_status extends AsyncTask<String, Integer, String> {

		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Job_History.this);

		/**
		 * status stays null unless the reply parses; str_job_id is read from preferences in
		 * doInBackground.
		 */
		private String status, str_job_id;

		private Exception exceptionToBeThrown;
		private String str_tradesman_status;

		/**
		 * Keeps the clicked row's tradesman status; doInBackground sends only the job id.
		 */
		public update_job_status(String str_tradesman_status) {
			this.str_tradesman_status = str_tradesman_status;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "homeowner_set_job_status";
			try {
				ServiceHandler sh = new ServiceHandler();

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				SharedPreferences preferenceslong = getSharedPreferences("CallOutJobsPrefs",
						Context.MODE_PRIVATE);
				str_job_id = preferenceslong.getString("str_job_id", "");

				// Posts only job_id to homeowner_set_job_status and expects a JSON object with
				// "status".
				params_s.add(new BasicNameValuePair("job_id", str_job_id));

				String json = sh.makeServiceCall(url, ServiceHandler.POST,
						params_s);

				try {
					final JSONObject jsonObj = new JSONObject(json);

					status = jsonObj.getString("status");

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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if ((Dialog != null) && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				// On "success" a non-cancelable dialog offers to rate the provider: Rate opens the
				// ratings screen and finishes this one, and No refreshes the list. Any other
				// status shows nothing.
				if (status.equals("success")) {
					new AlertDialog.Builder(Act_HomeOwner_Job_History.this)
							.setTitle("Job Marked as Completed")
							.setMessage("Do you want to Rate the Service Provider ?")
							.setCancelable(false)
							.setPositiveButton("Rate",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											try {

												Intent i = new Intent(
														Act_HomeOwner_Job_History.this,
														Act_HomeOwner_Review_Ratings.class);
												startActivity(i);
												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Clearing and notifying before the fetch empties the
											// list at once, so rows with the old status are not
											// shown while the spinner runs.
											MyArrList.clear();
											adapter.notifyDataSetChanged();
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												new job_history_task()
														.executeOnExecutor(
																AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new job_history_task()
														.execute();
											}

										}
									}).show();

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The post-job button writes back_flag "HJH" like the row handlers, then opens step one of
		// posting and finishes this screen.
		case R.id.btn_post_job:
			SharedPreferences preferencesprivate = getSharedPreferences(
					"CallOutJobsPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencesprivate.edit();
			editor.putString("back_flag", "HJH");
			editor.commit();
			Intent i = new Intent(Act_HomeOwner_Job_History.this,
					Act_Post_Your_Job_Step1.class);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

}
