/*
 * Shows the logged-in workman's job history as a list and lets them act on each job. onCreate
 * inflates the screen into the base activity's frame and, when online, starts
 * asynchTaskGetJobHistory. That task posts user_id to the workmen_job_history endpoint, parses the
 * records into maps and appends them to MyArrList, which LazyImageLoadAdapter renders. Row labels
 * either open another screen (job details, client, cancellation) or confirm and start
 * asynchTaskCompleteJob or asynchTaskCloseJob. Handlers and tasks pass the job and user ids
 * through the CallOutJobsPrefs preferences rather than arguments, and a successful status change
 * clears MyArrList and reloads the history.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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

public class Act_Workmen_Job_History extends BaseActivity_Workmen
{

	private ListView lv_job_history;
	private TextView txt_no_record_found;

	/**
	 * Backing list for the adapter, one map per job keyed by the same fld_ names as the server
	 * records. It is appended to only in asynchTaskGetJobHistory.onPostExecute and cleared only
	 * before a reload, both on the main thread. The adapter reads it directly rather than through
	 * its own data field.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	private LazyImageLoadAdapter adapter;

	/**
	 * username is loaded from preferences in onCreate. user_id is assigned only in
	 * asynchTaskGetJobHistory's background step, and the cancel and close handlers write whatever
	 * value it holds back into preferences.
	 */
	private String username, user_id;

	/**
	 * Checked by onCreate, the confirmation dialogs and the finished status tasks before any
	 * request is started. With no connection the request is skipped and no message is shown.
	 */
	ConnectionDetector cd = new ConnectionDetector(this);
	private String m_Text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("JOB HISTORY");
		Class_Global.LIST_ACTIVITY.add(this);

		// The job history layout is inflated without a parent and swapped into the base activity's
		// content frame. Only after addView can the activity's findViewById locate
		// txt_no_record_found and lv_job_history inside it.
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_workmen_job_history, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		txt_no_record_found = (TextView) findViewById(R.id.txt_no_record_found);

		// The list must exist before the adapter is built and before the task's onPostExecute
		// appends to it.
		MyArrList = new ArrayList<HashMap<String, Object>>();

		// A missing key falls back to an empty string.
		SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");

		// The fetch starts before lv_job_history and adapter are assigned below. This works
		// because onPostExecute is delivered on the main thread, which is busy running onCreate,
		// so it cannot run until both fields are set. Without a connection nothing is fetched and
		// the list stays empty.
		if (cd.isConnectingToInternet())
		{
			// From Honeycomb on, plain execute queues tasks on one shared serial executor, so the
			// thread pool is named explicitly. executeOnExecutor does not exist before that
			// version, which is why the else branch uses execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new asynchTaskGetJobHistory().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new asynchTaskGetJobHistory().execute();			
		}

		lv_job_history = (ListView) findViewById(R.id.lv_job_history);

		// The adapter receives MyArrList itself, so rows appended to that list show up after
		// notifyDataSetChanged without building a new adapter.
		adapter = new LazyImageLoadAdapter(Act_Workmen_Job_History.this,
				MyArrList);

		lv_job_history.setAdapter(adapter);
	}

	/**
	 * Fixes the list's height to the measured height of all rows plus dividers, so every row is
	 * laid out at once instead of only those that fit. The list needs its adapter set and should
	 * already be laid out, since its current width bounds each row's measurement. With no adapter
	 * nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		// Rows may be at most as wide as the list but are measured with unspecified height, so
		// each reports its full wrapped height.
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.AT_MOST);

		// Example: three rows of 80 px with 2 px dividers give 100 + 240 + 2 × 2 = 344. With no
		// rows the result is 100.
		int totalHeight = 100;
		View listItem;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// A new row view is built for each position because no recycled view is passed, so
			// measuring does not disturb the rows on screen.
			listItem = listAdapter.getView(i, null, listView);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// max keeps an empty adapter from subtracting a divider, and one row adds no divider
		// height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Binds each map in MyArrList to a list_workmen_job_history row and wires its labels. The job
	 * and payment labels open the job details, the name opens the client screen, and the status,
	 * cancel and close labels show or act on the job's state.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter
	{
		private Activity activity;

		private LayoutInflater inflater = null;

		private ArrayList<HashMap<String, Object>> data;

		public LazyImageLoadAdapter(Activity a,
				ArrayList<HashMap<String, Object>> list)
		{
			activity = a;
			data = list;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Counts MyArrList, which in this screen is the same list passed in as data.
		 */
		public int getCount()
		{
			return MyArrList.size();
		}

		/**
		 * Returns the position itself rather than the map; code that needs the job reads
		 * MyArrList.get(position).
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		private Exception exceptionToBeThrown;
		/**
		 * These fields are shared by every row, and each getView call overwrites them with its own
		 * row's values. Click handlers therefore re-read the job from MyArrList at click time,
		 * because by then these fields hold whichever row was bound last.
		 */
		private String str_client_fname, str_client_lname, str_title;
		private String str_budget, str_cancel_status, str_cancel_by,
				str_cancel_date, str_cancel_reason, str_fname;
		private String str_job_details, str_cancel_by_id, str_job_no,
				str_payment_mode;
		private String str_client_id, str_client_id1;
		private String str_job_id;
		private String str_tradesman_status, str_client_status;
		private String str_cat_name, str_subcat_name;
		private int sr;

		/**
		 * Reuses convertView with its ViewHolder when given one; otherwise it inflates a row and
		 * caches its labels. Because rows are recycled, every label whose text, listener or
		 * underline depends on the job is reset or reassigned on every call. Any exception during
		 * binding is printed, and the row is returned only partly filled. One such case is a map
		 * lacking a key: get returns null and toString throws.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			try
			{

				ViewHolder holder;

				if (convertView == null)
				{
					vi = inflater.inflate(R.layout.list_workmen_job_history,
							null);

					holder = new ViewHolder();

					holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);

					holder.txt_workmen_name = (TextView) vi
							.findViewById(R.id.txt_homeowner_name);

					holder.txt_job_no = (TextView) vi
							.findViewById(R.id.txt_job_no);
					holder.txt_job = (TextView) vi.findViewById(R.id.txt_job);
					holder.txt_payment_mode = (TextView) vi
							.findViewById(R.id.txt_payment_mode);

					holder.txt_homeowner_job_status = (TextView) vi
							.findViewById(R.id.txt_homeowner_job_status);

					holder.txt_workmen_job_status = (TextView) vi
							.findViewById(R.id.txt_workmen_job_status);

					holder.txt_cancel_job = (TextView) vi
							.findViewById(R.id.txt_cancel);

					holder.txt_close_job = (TextView) vi
							.findViewById(R.id.txt_close_job);

					vi.setTag(holder);
				} 

				else
				{
					holder = (ViewHolder) vi.getTag();
				}

				// Each value is read with toString, so every one of these keys must be present in
				// the map; asynchTaskGetJobHistory puts all of them.
				str_client_id = MyArrList.get(position)
						.get("fld_client_id").toString();
				str_job_id = MyArrList.get(position)
						.get("fld_job_id").toString();

				str_cat_name = MyArrList.get(position)
						.get("fld_cat_name").toString();
				str_subcat_name = MyArrList.get(position)
						.get("fld_subcat_name").toString();
				str_job_details = MyArrList.get(position)
						.get("fld_job_details").toString();
				str_client_fname = MyArrList.get(position)
						.get("fld_client_fname").toString();
				str_client_lname = MyArrList.get(position)
						.get("fld_client_lname").toString();
				str_title = MyArrList.get(position)
						.get("fld_title").toString();
				str_tradesman_status = MyArrList.get(position)
						.get("fld_tradesman_status").toString();
				str_client_status = MyArrList.get(position)
						.get("fld_client_status").toString();
				str_budget = MyArrList.get(position)
						.get("fld_budget").toString();

				str_cancel_status = MyArrList.get(position)
						.get("fld_cancel_status").toString();
				str_cancel_by = MyArrList.get(position)
						.get("fld_cancel_by").toString();
				str_cancel_by_id = MyArrList.get(position)
						.get("fld_cancel_by_id").toString();
				str_cancel_date = MyArrList.get(position)
						.get("fld_cancel_date").toString();
				str_cancel_reason = MyArrList.get(position)
						.get("fld_cancel_reason").toString();
				str_payment_mode = MyArrList.get(position)
						.get("fld_payment_mode").toString();
				str_job_no = MyArrList.get(position)
						.get("fld_job_no").toString();

				str_fname = MyArrList.get(position)
						.get("fld_tradesman_fname").toString();

				// The serial number is one-based: position 0 shows "1".
				sr = position + 1;
				holder.sr_no.setText("" + sr);

				// Title, first name and last name are joined by single spaces, e.g. "Mr", "Ann",
				// "Lee" gives "Mr Ann Lee".
				holder.txt_workmen_name.setText(str_title + " "
						+ str_client_fname + " " + str_client_lname);
				holder.txt_job_no.setText(str_job_no);
				// Category and subcategory are joined by a comma with no space, e.g.
				// "Plumbing,Leak".
				holder.txt_job.setText(str_cat_name + "," + str_subcat_name);

				// The listener captures position, so a click looks up the job of the row as it was
				// bound. The next bind of this view replaces the listener.
				holder.txt_job.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						str_job_id = MyArrList.get(position)
								.get("fld_job_id").toString();

						SharedPreferences preferencesfnter = getSharedPreferences("CallOutJobsPrefs",
								Context.MODE_PRIVATE);

						// back_flag is committed before the details screen starts. finish() then
						// removes this screen, so going back does not return to this list
						// instance.
						Editor edit4 = preferencesfnter.edit();

						edit4.putString("back_flag", "WJH");

						edit4.commit();

						Intent i = new Intent(Act_Workmen_Job_History.this,
								Act_Workmen_Job_Details.class);

						i.putExtra("str_job_id", str_job_id);

						startActivity(i);

						finish();
					}
				});

				// Tapping the payment label does exactly what tapping the job label does.
				holder.txt_payment_mode.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						str_job_id = MyArrList.get(position)
								.get("fld_job_id").toString();

						SharedPreferences preferencesfnter = getSharedPreferences("CallOutJobsPrefs",
								Context.MODE_PRIVATE);

						Editor edit4 = preferencesfnter.edit();

						edit4.putString("back_flag", "WJH");

						edit4.commit();

						Intent i = new Intent(Act_Workmen_Job_History.this,
								Act_Workmen_Job_Details.class);

						i.putExtra("str_job_id", str_job_id);

						startActivity(i);

						finish();
					}
				});

				// Opens the client screen with the client id and job id as extras; unlike the
				// other handlers it writes nothing to preferences.
				holder.txt_workmen_name.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						str_client_id1 = MyArrList.get(position)
								.get("fld_client_id").toString();
						str_job_id = MyArrList.get(position)
								.get("fld_job_id").toString();

						Intent i = new Intent(Act_Workmen_Job_History.this,
								Act_Workmen_View_HomeOwner_Details.class);

						i.putExtra("str_client_id", str_client_id1);
						i.putExtra("jobId", str_job_id);

						startActivity(i);
						finish();
					}
				});

				// Any client status other than "0", including an empty one, shows Completed.
				if (str_client_status.equals("0"))
					holder.txt_homeowner_job_status.setText("Pending");
				else
					holder.txt_homeowner_job_status.setText("Completed");

				// Tradesman "1" wins over the cancel flag. A cancelled job the workman has not
				// completed shows a plain Ongoing. Only the remaining case gets the underlined,
				// clickable label. A reused row first drops the listener and underline of the
				// row it showed before.
				holder.txt_workmen_job_status.setOnClickListener(null);
				holder.txt_workmen_job_status.setPaintFlags(holder.txt_workmen_job_status.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				if (str_tradesman_status.equals("1"))
				{
					holder.txt_workmen_job_status.setText("Completed");
					holder.txt_workmen_job_status.setTextColor(Color.BLACK);
				} else if (str_cancel_status.equals("1"))
				{
					holder.txt_workmen_job_status.setText("Ongoing");
					holder.txt_workmen_job_status.setTextColor(Color.BLACK);
				} else
				{
					holder.txt_workmen_job_status
							.setText("Ongoing-Click to Change");
					holder.txt_workmen_job_status.setPaintFlags(holder.txt_workmen_job_status
							.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					holder.txt_workmen_job_status
							.setTextColor(getResources().getColor(R.color.blue));
					
					// This listener is attached only in the clickable branch. The cleared listener
					// above keeps rows in the other two branches from acting on a click.
					holder.txt_workmen_job_status.setOnClickListener(new OnClickListener()
					{
						
						@Override
						public void onClick(View arg0)
						{
							AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_Workmen_Job_History.this);
							builder1.setMessage("Do you want to mark it complete?");
							builder1.setCancelable(true);

							builder1.setPositiveButton("Yes",
							        new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											str_job_id = MyArrList.get(position)
													.get("fld_job_id").toString();
											SharedPreferences preferenceslong4 = getSharedPreferences(
													"CallOutJobsPrefs", Context.MODE_PRIVATE);
								
											// asynchTaskCompleteJob takes no arguments and reads
											// the job id back from preferences in its background
											// step, so the id is stored before the task starts.
											Editor edit4 = preferenceslong4.edit();
											edit4.putString("str_job_id", str_job_id);
											edit4.commit();

											// Without a connection the dialog closes with no
											// request and no message.
											if (cd.isConnectingToInternet())
											{
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
													new asynchTaskCompleteJob()
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR);
												else
													new asynchTaskCompleteJob()
															.execute();							
											}																				
							            }
							        });
							
							builder1.setNegativeButton("No",
							        new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
							            }
							        });

							AlertDialog alert11 = builder1.create();
							alert11.show();						
						}
					});
				}

				// The cancel label has four cases, checked in order. Only a job whose client,
				// tradesman and cancel statuses are all "0" offers Cancel. Otherwise a cancel
				// status of "1" links to the cancellation details, then a tradesman status of "1"
				// reads "Completed by you". Anything left, e.g. client "1", tradesman "0", cancel
				// "0", reads "Completed by client". The listener is cleared first so a recycled
				// row loses the previous job's handler.
				holder.txt_cancel_job.setOnClickListener(null);
				if (str_client_status.equals("0")
						&& str_tradesman_status.equals("0")
						&& str_cancel_status.equals("0"))
				{
					holder.txt_cancel_job.setText("Cancel");
					holder.txt_cancel_job.setTextColor(getResources().getColor(
							R.color.blue));
					holder.txt_cancel_job
							.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									AlertDialog.Builder builder1 = new AlertDialog.Builder(
											Act_Workmen_Job_History.this);
									builder1.setMessage("Do you want to Cancel the Job?");
									builder1.setCancelable(true);

									builder1.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener()
											{
												public void onClick(
														DialogInterface dialog,
														int id)
												{
													str_job_id = MyArrList.get(position)
															.get("fld_job_id").toString();

													SharedPreferences preferenceslong4 = getSharedPreferences(
															"CallOutJobsPrefs", Context.MODE_PRIVATE);
										
													// The cancellation screen is started with no extras.
													// The job id, user_id, username, cancel_by and
													// back_flag all go through preferences and are
													// committed before it starts.
													Editor edit4 = preferenceslong4.edit();

													edit4.putString("user_id", user_id);
													edit4.putString("str_job_id", str_job_id);
													edit4.putString("cancel_by", "Workman");
													edit4.putString("back_flag", "WJH");
													edit4.putString("username", username);

													edit4.commit();

										            Intent i = new Intent(
										            		Act_Workmen_Job_History.this,
															Act_Workmen_Job_Cancellation_Reason.class);
													startActivity(i);

													finish();
												}
											});

									builder1.setNegativeButton(
											"No",
											new DialogInterface.OnClickListener()
											{
												public void onClick(
														DialogInterface dialog,
														int id)
												{
													dialog.cancel();
												}
											});

									AlertDialog alert11 = builder1.create();
									alert11.show();
								}
							});
				} else if (str_cancel_status.equals("1"))
				{
					holder.txt_cancel_job.setText("Job Cancelled");
					holder.txt_cancel_job.setTextColor(getResources().getColor(
							R.color.blue));
					holder.txt_cancel_job
							.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									str_job_id = MyArrList.get(position)
											.get("fld_job_id")
											.toString();

									SharedPreferences preferencescrd = getSharedPreferences("CallOutJobsPrefs",
											Context.MODE_PRIVATE);

									// The cancellation details screen also gets no extras; the job
									// id, username and back_flag are committed to preferences
									// before it starts.
									Editor edit4 = preferencescrd.edit();

									edit4.putString("back_flag", "WJH");
									edit4.putString("str_job_id", str_job_id);
									edit4.putString("username", username);

									edit4.commit();

									str_cancel_by = MyArrList.get(position)
											.get("fld_cancel_by")
											.toString();
									str_cancel_date = MyArrList.get(position)
											.get("fld_cancel_date")
											.toString();
									str_cancel_reason = MyArrList.get(position)
											.get("fld_cancel_reason")
											.toString();


									Intent i = new Intent(
											Act_Workmen_Job_History.this,
											Act_Workmen_Job_cancellation_Details.class);
									startActivity(i);

									finish();

								}
							});
				} else if (str_tradesman_status.equals("1"))
				{
					holder.txt_cancel_job.setText("Completed by you");
					holder.txt_cancel_job.setTextColor(Color.BLACK);
				} else
				{
					holder.txt_cancel_job.setText("Completed by client");
					holder.txt_cancel_job.setTextColor(Color.BLACK);
				}

				// On every bind the close label is emptied and its listener removed. It is filled
				// only when both client and tradesman statuses are "1"; any other pair shows no
				// close action.
				holder.txt_close_job.setText("");
				holder.txt_close_job.setOnClickListener(null);
				if (str_client_status.equals("1")
						&& str_tradesman_status.equals("1"))
				{
					holder.txt_close_job.setText("Close Job");
					holder.txt_close_job.setTextColor(getResources().getColor(
							R.color.green));
					holder.txt_close_job
							.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_Workmen_Job_History.this);
									builder1.setMessage("Do you want to Close the Job?");
									builder1.setCancelable(true);

									builder1.setPositiveButton("Yes",
									        new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													str_job_id = MyArrList.get(position)
															.get("fld_job_id").toString();

													SharedPreferences preferenceslong4 = getSharedPreferences(
															"CallOutJobsPrefs", Context.MODE_PRIVATE);
										
													// As in the complete flow, the job id reaches
													// asynchTaskCloseJob only through preferences, and
													// the task reads it back in its background step.
													Editor edit4 = preferenceslong4.edit();

													edit4.putString("user_id", user_id);
													edit4.putString("str_job_id", str_job_id);

													edit4.commit();

													if (cd.isConnectingToInternet())
													{
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
															new asynchTaskCloseJob()
																	.executeOnExecutor(
																			AsyncTask.THREAD_POOL_EXECUTOR);
														else
															new asynchTaskCloseJob()
																	.execute();
																								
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
							});
				}

				// An empty payment mode shows "Wallet"; any other value, e.g. "cash" or "1", shows
				// "Cash".
				if (str_payment_mode.equals(""))
					holder.txt_payment_mode.setText("Wallet");
				else
					holder.txt_payment_mode.setText("Cash");

			} catch (Exception e)
			{
				// The failure is printed and kept in exceptionToBeThrown. The partly bound row is
				// still returned, so the list keeps its size.
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return vi;
		}

		/**
		 * Cached label references for one recycled row, stored as the row view's tag.
		 */
		public class ViewHolder
		{
			public TextView sr_no;
			public TextView txt_workmen_name;
			public TextView txt_homeowner_job_status;
			public TextView txt_job, txt_job_no, txt_payment_mode;
			public TextView txt_workmen_job_status;
			public TextView txt_cancel_job;
			public TextView txt_close_job;
		}

	}

	/**
	 * Loads the workman's job history. The background step builds new maps in its own rows list
	 * and touches MyArrList only in onPostExecute, so the list the adapter reads changes only on
	 * the main thread.
	 */
	class asynchTaskGetJobHistory extends AsyncTask<String, Integer, String>
	{

		/**
		 * Each task instance creates its own spinner, shown in onPreExecute and not dismissable by
		 * the user until onPostExecute.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_Workmen_Job_History.this);

		private String status;
		private String username;
		private Exception exceptionToBeThrown;
		private String u_id;
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		private ArrayAdapter<String> dataAdapter;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... param)
		{
			exceptionToBeThrown = null;
			String apiName = "workmen_job_history";

			String url = Class_Global.BASE_URL_WORKMEN + apiName;

			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				SharedPreferences preferences4 = getSharedPreferences("CallOutJobsPrefs",
				Context.MODE_PRIVATE);
		
				// This assigns the activity's user_id field, not a task field, so the cancel and
				// close handlers can later write it back into preferences.
				user_id = preferences4.getString("user_id", "");
								
				params.add(new BasicNameValuePair("user_id", user_id));

				ServiceHandler serviceClient = new ServiceHandler();

				// The task always returns null. Its outcome travels through exceptionToBeThrown
				// and rows, and any failure in the request or in reading its reply lands in
				// exceptionToBeThrown.
				String json = serviceClient.makeServiceCall(url,
						ServiceHandler.POST, params);

				try
				{
					// A record missing any of these keys makes getString throw. No map then reaches
					// MyArrList, and the toast path runs instead of a refresh.
					JSONObject jsonObj = new JSONObject(json);

					// records must be an array. An empty array adds no rows, and with MyArrList
					// empty it leads to the no-record message.
					JSONArray Array = jsonObj.getJSONArray("records");

					for (int i = 0; i < Array.length(); i++)
					{
						JSONObject cc = Array.getJSONObject(i);

						HashMap<String, Object> mapScrap = new HashMap<String, Object>();

						mapScrap.put("fld_client_id", cc.getString("fld_client_id"));
						mapScrap.put("fld_job_id", cc.getString("fld_job_id"));
						mapScrap.put("fld_cat_name", cc.getString("fld_cat_name"));
						mapScrap.put("fld_subcat_name", cc.getString("fld_subcat_name"));
						mapScrap.put("fld_job_details", cc.getString("fld_job_details"));
						mapScrap.put("fld_client_fname", cc.getString("fld_client_fname"));
						mapScrap.put("fld_client_lname", cc.getString("fld_client_lname"));
						mapScrap.put("fld_title", cc.getString("fld_title"));
						mapScrap.put("fld_tradesman_status", cc.getString("fld_tradesman_status"));
						mapScrap.put("fld_client_status", cc.getString("fld_client_status"));
						mapScrap.put("fld_budget", cc.getString("fld_budget"));
						mapScrap.put("fld_cancel_status", cc.getString("fld_cancel_status"));
						mapScrap.put("fld_cancel_by", cc.getString("fld_cancel_by"));
						mapScrap.put("fld_cancel_by_id", cc.getString("fld_cancel_by_id"));
						mapScrap.put("fld_cancel_date", cc.getString("fld_cancel_date"));
						mapScrap.put("fld_cancel_reason", cc.getString("fld_cancel_reason"));
						mapScrap.put("fld_tradesman_fname", cc.getString("fld_tradesman_fname"));
						mapScrap.put("fld_payment_mode", cc.getString("fld_payment_mode"));
						mapScrap.put("fld_job_no", cc.getString("fld_job_no"));

						// Rows are gathered here and appended to MyArrList on the main thread in
						// onPostExecute, never replaced. Callers that reload clear MyArrList first,
						// so a reload does not duplicate entries.
						rows.add(mapScrap);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			} catch (Exception e)
			{
				e.printStackTrace();

				exceptionToBeThrown = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				// Dismissing can throw when the activity's window is already gone. Any such error
				// is ignored, and the reference is dropped in finally either way.
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex)
			{

			} catch (Exception e)
			{

			} finally
			{
				Dialog = null;
			}

			// On failure MyArrList is left as it was and only a toast is shown. After a clear in a
			// status task, the list therefore stays empty.
			if (exceptionToBeThrown != null)
			{

				Toast.makeText(
						Act_Workmen_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else
			{
				MyArrList.addAll(rows);
				// The visibility choice uses the whole list after appending. For example, 0
				// existing plus 3 new rows shows the list, while 0 plus 0 hides it and shows the
				// no-record text.
				if (MyArrList.size() > 0)
				{
					lv_job_history.setVisibility(View.VISIBLE);

					txt_no_record_found.setVisibility(View.GONE);

					adapter.notifyDataSetChanged();

				} else
				{
					lv_job_history.setVisibility(View.GONE);

					txt_no_record_found.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Closes the job whose id the close dialog committed to preferences. It posts user_id and
	 * job_id to workmen_closing_status and reads only the status field of the reply.
	 */
	class asynchTaskCloseJob extends AsyncTask<String, Integer, String>
	{
		protected ProgressDialog Dialog = new ProgressDialog(
				Act_Workmen_Job_History.this);

		private ArrayAdapter<String> dataAdapter;
		/**
		 * These task fields shadow the activity's user_id and username, so values read here stay
		 * inside the task.
		 */
		private String user_id, str_job_id;
		private String u_id, username;
		private String status;
		private Exception exceptionToBeThrown;

		public asynchTaskCloseJob()
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... param)
		{

			exceptionToBeThrown = null;
			String apiName = "workmen_closing_status";

			String url = Class_Global.BASE_URL_WORKMEN + apiName; 

			String json;

			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				SharedPreferences preferences4 = getSharedPreferences("CallOutJobsPrefs",
				Context.MODE_PRIVATE);
		
				user_id = preferences4.getString("user_id", "");

				str_job_id = preferences4.getString("str_job_id", "");
																
				params.add(new BasicNameValuePair("user_id", user_id));

				params.add(new BasicNameValuePair("job_id", str_job_id));

				ServiceHandler serviceClient = new ServiceHandler();

				json = serviceClient.makeServiceCall(url, ServiceHandler.POST,
						params);

				try
				{
					JSONObject json_data = new JSONObject(json);

					// A reply without status throws JSONException, which leads to the error toast
					// instead of a status check.
					status = json_data.getString("status");
				} catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex)
			{
 			} catch (Exception e)
			{

			} finally
			{
				Dialog = null;
			}

			if (exceptionToBeThrown != null)
			{
				Toast.makeText(
						Act_Workmen_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else
			{
				// Only "success" triggers the toast and a reload. MyArrList is cleared first so
				// that asynchTaskGetJobHistory's append rebuilds the list instead of duplicating
				// it. Any other status leaves the list unchanged and shows no message.
				if (status.equals("success"))
				{
					Toast.makeText(getApplicationContext(), "Job closed successfully", Toast.LENGTH_SHORT).show();
					
					if (cd.isConnectingToInternet())
					{ 
						MyArrList.clear();
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							new asynchTaskGetJobHistory()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new asynchTaskGetJobHistory()
									.execute();
					}
				}
				// If the reload started, this already shows the cleared, empty list until the new
				// rows arrive; otherwise it redraws unchanged data.
				adapter.notifyDataSetChanged();	
			}
		}
	}

	/**
	 * Sends the job id committed by the complete dialog, with user_id, to workmen_job_status.
	 * Otherwise it follows the same request, parsing, toast and reload steps as
	 * asynchTaskCloseJob.
	 */
	class asynchTaskCompleteJob extends AsyncTask<String, Integer, String>
	{

		protected ProgressDialog Dialog = new ProgressDialog(
				Act_Workmen_Job_History.this);

		private ArrayAdapter<String> dataAdapter;
		private String user_id, str_job_id;
		private String status;
		private Exception exceptionToBeThrown;

		public asynchTaskCompleteJob()
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... param)
		{

			exceptionToBeThrown = null;
			String apiName = "workmen_job_status";

			String url = Class_Global.BASE_URL_WORKMEN + apiName;

			String json;

			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				SharedPreferences preferences4 = getSharedPreferences("CallOutJobsPrefs",
				Context.MODE_PRIVATE);
		
				user_id = preferences4.getString("user_id", "");

				str_job_id = preferences4.getString("str_job_id", "");
																
				params.add(new BasicNameValuePair("user_id", user_id));

				params.add(new BasicNameValuePair("job_id", str_job_id));

				ServiceHandler serviceClient = new ServiceHandler();

				json = serviceClient.makeServiceCall(url, ServiceHandler.POST,
						params);

				try
				{
					JSONObject json_data = new JSONObject(json);

					status = json_data.getString("status");
				} catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException ex)
			{
 			} catch (Exception e)
			{

			} finally
			{
				Dialog = null;
			}

			if (exceptionToBeThrown != null)
			{
				Toast.makeText(
						Act_Workmen_Job_History.this,
						"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else
			{
				// This branch runs only when no exception was recorded, which means parsing set
				// status, so status is non-null here.
				if (status.equals("success"))
				{
					Toast.makeText(getApplicationContext(), "Job Marked as Completed", Toast.LENGTH_SHORT).show();
					
					if (cd.isConnectingToInternet())
					{ 
						MyArrList.clear();
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							new asynchTaskGetJobHistory()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new asynchTaskGetJobHistory()
									.execute();
					}
				}
				adapter.notifyDataSetChanged();	
			}
		}
	}
}
