/*
 * Shows a workman's job notifications as a list and lets the workman accept or decline new jobs.
 * onCreate reads the stored user id, starts job_notification_task, and binds LazyImageLoadAdapter
 * to MyArrList. The task posts the user id to the server and turns each returned record into one
 * map. On the main thread it appends those rows and resizes the list. For each row, the adapter
 * decides which of eight status views and buttons are visible, using the comma-separated id lists
 * in that row. Accept and decline ask for confirmation, post through job_accept or job_decline,
 * and on success clear MyArrList and run the fetch again.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Job_Notification extends BaseActivity_Workmen{
	private LazyImageLoadAdapter adapter;
	private ListView lv_job_notification;
	private TextView txt_total_credit;
	private TextView txt_total_debit;
	private TextView txt_total_balance;
	/**
	 * Rows shown by the list, which the adapter reads directly. It is changed only in onCreate and
	 * in the tasks' onPostExecute, all on the main thread, so the background step never touches
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	private String str_user_id = "";
	/**
	 * Job id shared between click handlers and tasks. job_accept and job_decline copy it when they
	 * are constructed, so the value at that moment is the one posted.
	 */
	private String str_job_id = "";
	/**
	 * Created with the activity as its context and checked before each network task is started.
	 */
	ConnectionDetector cd=new ConnectionDetector(Act_Workmen_Job_Notification.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("JOB NOTIFICATIONS");
		// Registers this activity in the shared list held by Class_Global.
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_Job_Notification.this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		// The base activity supplies content_frame, and this screen's layout replaces whatever it
		// held.
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_job_notification, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		MyArrList = new ArrayList<HashMap<String, Object>>();
		// If no user id was stored, an empty string is posted as the user id.
		SharedPreferences settings = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		str_user_id = settings.getString("user_id", "").trim();
		// Without a connection no fetch starts, and the list stays empty with no message shown.
		if(cd.isConnectingToInternet()){
			// On HONEYCOMB and later, plain execute() uses the serial executor. The pool executor
			// lets this task run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new job_notification_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new job_notification_task().execute();
			}
		}
		lv_job_notification = (ListView) findViewById(R.id.lv_job_notification);
		// Binding the adapter after starting the task is fine: onPostExecute is posted to the main
		// thread, so it can only run after onCreate returns.
		adapter = new LazyImageLoadAdapter(Act_Workmen_Job_Notification.this, MyArrList);
		lv_job_notification.setAdapter(adapter);
		// MyArrList is still empty here, so the list gets zero height until the fetch fills it.
		setListViewHeightBasedOnChildren(lv_job_notification);
	}
	/**
	 * Sets the ListView's height so every row fits without the list scrolling by itself. Each row
	 * is built through the adapter and measured, the heights are summed, and one divider is added
	 * between each pair of rows. Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2
	 * = 304 px. With no rows, max(0, -1) keeps the divider part at 0, so the height is 0. If no
	 * adapter is set, nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// A row may be as wide as the list currently is but no wider; its height is left
		// unconstrained.
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}
		LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	/**
	 * Fetches the notification records for str_user_id while a spinner is shown that cannot be
	 * cancelled. The background step fills rows and records any failure in exceptionToBeThrown.
	 * onPostExecute dismisses the spinner, then either shows an error toast or appends rows to
	 * MyArrList and refreshes the list.
	 */
	class job_notification_task extends AsyncTask<String, Integer, String> {
		private ArrayAdapter<String> dataAdapter;
		private String status;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_Notification.this);
		private Exception exceptionToBeThrown;
		/**
		 * Filled only on the background thread and read only in onPostExecute, which runs after
		 * doInBackground has finished.
		 */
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
			// The endpoint is BASE_URL_WORKMEN followed by "trad_notification", and user_id is the
			// only POST field.
			String url = Class_Global.BASE_URL_WORKMEN + "trad_notification";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("user_id", str_user_id));
				
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					// The reply must be a JSON object holding a "records" array. If the array is
					// missing, JSONException is thrown and rows stays empty.
					JSONArray data = jsonObj.getJSONArray("records");
					
				    // getString throws JSONException when a key is missing. The loop then stops,
				    // and no row reaches MyArrList while the error toast is shown.
				    for (int j = 0; j < data.length(); j++) {
				    	JSONObject cc = data.getJSONObject(j);
				    	// Each record becomes a map of the same 16 string fields. getView reads
				    	// all of them back by these keys, so a key removed here makes that row's
				    	// binding fail.
				    	HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("fld_job_id", cc.getString("fld_job_id"));
						map.put("fld_job_detail_id", cc.getString("fld_job_detail_id"));
						map.put("fld_job_details", cc.getString("fld_job_details"));
						map.put("fld_respond_by", cc.getString("fld_respond_by"));
						map.put("fld_cat_name", cc.getString("fld_cat_name"));
						map.put("fld_subcat_name", cc.getString("fld_subcat_name"));
						map.put("fld_budget", cc.getString("fld_budget"));
						map.put("fld_decline_status", cc.getString("fld_decline_status"));
						map.put("fld_job_no", cc.getString("fld_job_no"));
						map.put("fld_payment_mode", cc.getString("fld_payment_mode"));
						map.put("fld_award_to", cc.getString("fld_award_to"));
						map.put("fld_isawarded", cc.getString("fld_isawarded"));
						map.put("fld_ismultideclined", cc.getString("fld_ismultideclined"));
						map.put("fld_client_id", cc.getString("fld_client_id"));
						map.put("fld_multideclined_trademan", cc.getString("fld_multideclined_trademan"));
						map.put("fld_multi_respond_by", cc.getString("fld_multi_respond_by"));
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

			// The result is always null. The outcome is passed through exceptionToBeThrown and
			// rows instead, which onPostExecute appends to MyArrList on the main thread.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissing can throw if the activity's window is already gone. Such errors are
				// swallowed, and the dialog is dropped either way.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			// On failure MyArrList is left as it was, so rows already on screen stay there.
			if(exceptionToBeThrown!=null){
				Toast.makeText(Act_Workmen_Job_Notification.this,	"Internal server problem...", Toast.LENGTH_SHORT).show();
			}else{
				// Appends rather than replaces. The accept and decline tasks clear MyArrList
				// before fetching again, otherwise the same rows would be added twice.
				MyArrList.addAll(rows);
				// Tests the whole list, not just this fetch's rows. "No Record" appears only when
				// MyArrList was empty and zero records came back.
				if(MyArrList.size() > 0) {
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_job_notification);
				}else{
					Toast.makeText(Act_Workmen_Job_Notification.this,	"No Record To Display.!", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	
	/**
	 * Binds each MyArrList row to a list_workmen_job_notification view. It shows the serial
	 * number, job number, category, details and payment mode, then sets the action views and click
	 * handlers that match the row's status.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter 
	{ 
		private Activity activity; 
		private ArrayList<HashMap<String, Object>> data; 
		private LayoutInflater inflater = null;
		private String str_cat_name;
		private String str_subcat_name;
		private String str_budget;
		private String str_job_details;
		private String str_payment_mode;
		private String str_decline_status;
		private String str_respond_by;
		private String str_job_no;
		private int sr;
		private Exception exceptionToBeThrown;
		private String str_multi_respond_by;
		private String str_award_to;
		private String str_isawarded;
		private String str_ismultideclined;
		private String str_client_id;
		private String str_multideclined_trademan;
		private String str_job_detail_id;
		 /**
		  * Keeps the activity only to get a LayoutInflater from it; the list passed in is stored
		  * in data.
		  */
		 public LazyImageLoadAdapter(Activity a, ArrayList<HashMap<String, Object>> product_List) 
		 { 
			 activity = a; 
			 data = product_List; 
			 inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 } 
		 /**
		  * The row count comes from MyArrList itself, so changing that list and calling
		  * notifyDataSetChanged is enough to update the screen.
		  */
		 @Override
		 public int getCount() { 
			 return MyArrList.size();
		 } 

		 /**
		  * Returns the position, not the row map; the click handlers look rows up in MyArrList by
		  * position instead.
		  */
		 @Override
		 public Object getItem(int position) { 
			 return position;
		 } 

		 @Override
		 public long getItemId(int position) { 
			 return position; 
		 } 

		 /**
		  * A recycled view keeps its holder in its tag, so findViewById runs only once per
		  * inflated view. Per-row values go into adapter fields and str_job_id, which every call
		  * overwrites. For that reason the click handlers read MyArrList again by position when
		  * clicked, rather than using these fields.
		  */
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) 
		 { 

			View vi = convertView;  
			try{
				ViewHolder holder;
				if (convertView == null) {     	        
					vi = inflater.inflate(R.layout.list_workmen_job_notification, null);     	         
					holder = new ViewHolder();    
		 		    holder.sr_no =(TextView)vi.findViewById(R.id.txt_sr_no);
		 		   holder.txt_job_no =(TextView)vi.findViewById(R.id.txt_job_no);
		 		  holder.txt_job =(TextView)vi.findViewById(R.id.txt_job);
		 		  holder.txt_job_details =(TextView)vi.findViewById(R.id.txt_job_details);
		 		 holder.txt_payment_mode =(TextView)vi.findViewById(R.id.txt_payment_mode);
		 		holder.btn_accept_job =(Button)vi.findViewById(R.id.btn_accept);
		 		holder.btn_job_decline =(Button)vi.findViewById(R.id.btn_decline);
		 		holder.btn_declined_by_you =(TextView)vi.findViewById(R.id.btn_declined_by_you);
		 		holder.btn_declined_by_homeowner =(TextView)vi.findViewById(R.id.btn_declined_by_homeowner);
		 		holder.btn_accepted =(TextView)vi.findViewById(R.id.btn_accepted);
		 		holder.btn_job_awarded_to_other =(TextView)vi.findViewById(R.id.btn_job_awarded_to_other);
		 		holder.btn_job_awarded_to_you =(Button)vi.findViewById(R.id.btn_job_awarded_to_you);
		 		holder.btn_job_under_review =(TextView)vi.findViewById(R.id.btn_job_under_review);
		 		
		 		vi.setTag(holder);
				}     			  
				else{        	        
					holder = (ViewHolder)vi.getTag();     		      
				} 
				
				
				// Each get(...).toString() throws if its key is absent. The catch at the end then
				// leaves that row partly bound.
				str_job_id = MyArrList.get(position).get("fld_job_id").toString().trim();
				str_job_detail_id = MyArrList.get(position).get("fld_job_detail_id").toString().trim();
				str_job_details = MyArrList.get(position).get("fld_job_details").toString().trim();
				str_respond_by = MyArrList.get(position).get("fld_respond_by").toString().trim();
				str_cat_name = MyArrList.get(position).get("fld_cat_name").toString().trim();
				str_subcat_name = MyArrList.get(position).get("fld_subcat_name").toString().trim();
				str_budget = MyArrList.get(position).get("fld_budget").toString().trim();
				str_decline_status = MyArrList.get(position).get("fld_decline_status").toString().trim();
				str_job_no = MyArrList.get(position).get("fld_job_no").toString().trim();
				str_payment_mode = MyArrList.get(position).get("fld_payment_mode").toString().trim();
				str_award_to = MyArrList.get(position).get("fld_award_to").toString().trim();
				str_isawarded = MyArrList.get(position).get("fld_isawarded").toString().trim();
				str_multi_respond_by = MyArrList.get(position).get("fld_multi_respond_by").toString().trim();
				str_ismultideclined = MyArrList.get(position).get("fld_ismultideclined").toString().trim();
				str_client_id = MyArrList.get(position).get("fld_client_id").toString().trim();
				str_multideclined_trademan = MyArrList.get(position).get("fld_multideclined_trademan").toString().trim();
				// Comma-separated lists of user ids
				String[] array_multideclined_trademan = str_multideclined_trademan.split(",");
				// Only the whole field was trimmed, not each part: "3, 5".split(",") gives "3" and
				// " 5", and " 5" does not equal "5". Matching is exact, so "15" does not match
				// "5". An empty field splits into one empty string, which matches only an empty
				// user id.
				String[] array_ismultideclined = str_ismultideclined.split(",");
				String[] array_multi_respond_by = str_multi_respond_by.split(",");
				
				// Serial numbers start at 1, so position 0 shows "1".
				sr = position + 1;
				holder.sr_no.setText(""+sr);
				holder.txt_job_no.setText(str_job_no);
				holder.txt_job.setText(str_cat_name+","+str_subcat_name);
				holder.txt_job_details.setText(str_job_details);
		   		// An empty payment mode shows "Online"; any other value, including "0", shows
		   		// "Cash".
		   		if (str_payment_mode.equals("")) {
					holder.txt_payment_mode.setText("Online");
				} else {
					holder.txt_payment_mode.setText("Cash");
				}
		   		
		   		
		   		//If User Click JOB
				holder.txt_job.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v){
						// position is fixed when the row is bound, so this opens the job at that
						// index of MyArrList at click time. Opening the details screen also
						// finishes this one.
						str_job_id = MyArrList.get(position).get("fld_job_id").toString();
						
						Intent i=new Intent(Act_Workmen_Job_Notification.this,Act_Workmen_Job_Details.class);
						i.putExtra("str_job_id",str_job_id );
						startActivity(i);
						Act_Workmen_Job_Notification.this.finish();
					}
		   		});
		   		
		   		//If Job AWarded To Other (NOT AWARDED TO SPECIFIC User)
		   		if(str_isawarded.equals("1") && !str_award_to.equals(str_user_id) ){
			 		// The branches are tested in order and the first match wins. Each branch sets
			 		// all eight views, so a recycled row keeps nothing from its previous status.
			 		// This branch wins even if the user also appears in a decline or respond list:
			 		// isawarded "1", award_to "7" and user "5" show awarded-to-other.
			 		holder.btn_accept_job.setVisibility(View.GONE);
			 		holder.btn_job_decline.setVisibility(View.GONE);
			 		holder.btn_declined_by_you.setVisibility(View.GONE);
			 		holder.btn_accepted.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_other.setVisibility(View.VISIBLE);
			 		holder.btn_job_awarded_to_you.setVisibility(View.GONE);
			 		holder.btn_job_under_review.setVisibility(View.GONE);
			 		holder.btn_declined_by_homeowner.setVisibility(View.GONE);
		   		}
		   		
		   		//If Job Declined By User
			 	else if(Arrays.asList(array_multideclined_trademan).contains(str_user_id)){
			 		// Matches when the user id appears in fld_multideclined_trademan, for example
			 		// "3,5" with user "5".
			 		holder.btn_accept_job.setVisibility(View.GONE);
			 		holder.btn_job_decline.setVisibility(View.GONE);
			 		holder.btn_declined_by_you.setVisibility(View.VISIBLE);
			 		holder.btn_accepted.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_other.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_you.setVisibility(View.GONE);
			 		holder.btn_job_under_review.setVisibility(View.GONE);
			 		holder.btn_declined_by_homeowner.setVisibility(View.GONE);
			 	}
			 	
			 	//If Job Declined By Home OWner
	 			else if(Arrays.asList(array_ismultideclined).contains(str_user_id)){
	 				// Reached only when the user is not in the previous list; this time
	 				// fld_ismultideclined is checked.
	 				holder.btn_accept_job.setVisibility(View.GONE);
					 holder.btn_job_decline.setVisibility(View.GONE);
					 holder.btn_declined_by_you.setVisibility(View.GONE);
					 holder.btn_declined_by_homeowner.setVisibility(View.VISIBLE);
					 holder.btn_accepted.setVisibility(View.GONE);
					 holder.btn_job_awarded_to_other.setVisibility(View.GONE);
					 holder.btn_job_awarded_to_you.setVisibility(View.GONE);
					 holder.btn_job_under_review.setVisibility(View.GONE);
	 			}
	 			
			 	//If User "Under Review"
	 			else if(Arrays.asList(array_multi_respond_by).contains(str_user_id) && !str_isawarded.equals("1")){
	 				// If isawarded is "1" at this point, award_to must equal the user, because the
	 				// first branch took every other case. The not-awarded test therefore sends an
	 				// awarded user who is in the respond list on to the awarded-to-you branch.
	 				holder.btn_accept_job.setVisibility(View.GONE);
					 holder.btn_job_decline.setVisibility(View.GONE);
					 holder.btn_declined_by_you.setVisibility(View.GONE);
					 holder.btn_accepted.setVisibility(View.GONE);
					 holder.btn_job_awarded_to_other.setVisibility(View.GONE);
					 holder.btn_job_awarded_to_you.setVisibility(View.GONE);
					 holder.btn_job_under_review.setVisibility(View.VISIBLE);
					 holder.btn_declined_by_homeowner.setVisibility(View.GONE);
	 			}
	 			
				
				//If  JOB IS AWARDED TO THE USER
			   	else if (str_isawarded.equals("1") && str_award_to.equals(str_user_id)){
			   		// By this point, this is the only way a row with isawarded "1" can still
			   		// arrive.
			   		holder.btn_accept_job.setVisibility(View.GONE);
			 		holder.btn_job_decline.setVisibility(View.GONE);
			 		holder.btn_declined_by_you.setVisibility(View.GONE);
			 		holder.btn_accepted.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_other.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_you.setVisibility(View.VISIBLE);
			 		holder.btn_job_under_review.setVisibility(View.GONE);
			 		holder.btn_declined_by_homeowner.setVisibility(View.GONE);
			 		
			   		// This listener is set only in this branch. A recycled row may still carry it,
			   		// but every other branch hides the button.
			   		holder.btn_job_awarded_to_you.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							str_job_id = MyArrList.get(position).get("fld_job_id").toString();
							str_client_id = MyArrList.get(position).get("fld_client_id").toString();	
							Intent i=new Intent(Act_Workmen_Job_Notification.this,Act_Workmen_View_HomeOwner_Details.class);
							i.putExtra("str_client_id",str_client_id);
							i.putExtra("jobId", str_job_id);
							startActivity(i);
							Act_Workmen_Job_Notification.this.finish();
						}
			   		});
		   		}
			 		
				//IF NEW JOB
				else{
					holder.btn_accept_job.setVisibility(View.VISIBLE);
					holder.btn_job_decline.setVisibility(View.VISIBLE);
					holder.btn_declined_by_you.setVisibility(View.GONE);
					holder.btn_accepted.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_other.setVisibility(View.GONE);
			 		holder.btn_job_awarded_to_you.setVisibility(View.GONE);
			 		holder.btn_job_under_review.setVisibility(View.GONE);
			 		holder.btn_declined_by_homeowner.setVisibility(View.GONE);
			 		
			 		holder.btn_accept_job.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							// The connection is checked when the button is pressed; confirming the
							// dialog then starts job_accept for this row's job.
							if(cd.isConnectingToInternet()){
								AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_Workmen_Job_Notification.this);
								builder1.setMessage("Do you want to accept job?");
								builder1.setCancelable(true);
								builder1.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													// str_job_id must be set just before the task
													// is made, because the task copies this shared
													// field when it is created.
													str_job_id = MyArrList.get(position).get("fld_job_id").toString();
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														new job_accept().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													} else {
														new job_accept().execute();
													}
												}
								});

								builder1.setNegativeButton("No",	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,	int id) {
													dialog.cancel();
												}
						});

								AlertDialog alert11 = builder1.create();
								alert11.show();
							}else{
								Toast.makeText(Act_Workmen_Job_Notification.this,"No internet connectivity...", Toast.LENGTH_SHORT).show();
							}
						}
					});
						
					holder.btn_job_decline.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							// Same flow as accept, but confirming starts job_decline.
							if(cd.isConnectingToInternet()){
								AlertDialog.Builder builder1 = new AlertDialog.Builder(Act_Workmen_Job_Notification.this);
								builder1.setMessage("Do you want to decline job?");
								builder1.setCancelable(true);
								builder1.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													str_job_id = MyArrList.get(position).get("fld_job_id").toString();
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														new job_decline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
													} else {
														new job_decline().execute();
													}
												}
								});

								builder1.setNegativeButton("No",	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,	int id) {
													dialog.cancel();
												}
						});

								AlertDialog alert11 = builder1.create();
								alert11.show();
							}else{
								Toast.makeText(Act_Workmen_Job_Notification.this,"No internet connectivity...", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			
	
			}catch(Exception e){
				// Any exception while binding is caught here, so one bad row does not stop the
				// list. The view is returned filled as far as binding got.
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
		return vi;
	 } 

	 /**
	  * Holds one row's views, found once when the row is inflated and reused through the view's
	  * tag.
	  */
	 public class ViewHolder     
	 {         
		 	public TextView sr_no;
		 	
		 	public TextView workmen_list;
		 	public TextView txt_job_no;
		 	public Button btn_accept_job;
		 	public Button btn_job_decline;
		 	public TextView txt_job;
		 	public TextView txt_job_details;
		 	public TextView txt_payment_mode;
		 	public TextView payment_mode;
		 	public TextView btn_declined_by_you;
		 	public TextView btn_declined_by_homeowner;
		 	public TextView btn_accepted;
		 	private TextView btn_job_awarded_to_other;
		 	public Button btn_job_awarded_to_you;
		 	public TextView btn_job_under_review;
	 }

	}
	/********************** JOB ACCEPT************************/
	class job_accept extends AsyncTask<String, Integer, String> {
		/**
		 * Posts this user's acceptance of one job and reads status and message from the reply. On
		 * "success" the list is cleared and fetched again; on "error" the server's message is
		 * shown.
		 */
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		private String status;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_Notification.this);
		private String message;
		/**
		 * Copied when the task is constructed, so later changes to str_job_id do not change the id
		 * that is posted.
		 */
		private String job_id = str_job_id;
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
			String url = Class_Global.BASE_URL_WORKMEN + "accept_job_by_workmen";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// Posts user_id and job_id. The reply must hold both "status" and "message"; if
				// either is missing, JSONException marks the task as failed.
				params_s.add(new BasicNameValuePair("user_id", str_user_id));
				params_s.add(new BasicNameValuePair("job_id", job_id));
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);
				try {
					JSONObject jsonObj = new JSONObject(json);
					status=jsonObj.getString("status");
					message=jsonObj.getString("message");
		
					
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
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			if(exceptionToBeThrown!=null){
				Toast.makeText(Act_Workmen_Job_Notification.this,"Internal server problem...", Toast.LENGTH_SHORT).show();
			}else{
				// A status other than "error" or "success" shows no toast and leaves the list as
				// it is.
				if(status.equals("error")){
					Toast.makeText(Act_Workmen_Job_Notification.this,message, Toast.LENGTH_SHORT).show();
				}else if(status.equals("success")){
					Toast.makeText(Act_Workmen_Job_Notification.this,"Job accepted successfully", Toast.LENGTH_SHORT).show();
					//clearing array List
					MyArrList.clear();
					if(cd.isConnectingToInternet()){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new job_notification_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new job_notification_task().execute();
						}
					}
				}
				// Runs for every status, so after a clear the emptied list is redrawn and shrunk
				// to zero height at once.
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_job_notification);
			}
		}
	}
	/********************** JOB DECLINE************************/
	class job_decline extends AsyncTask<String, Integer, String> {
		/**
		 * Same flow as job_accept, but posts to "decline_job_by_workmen". Unlike accept, a status
		 * other than "success" or "error" shows a generic failure toast.
		 */
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		private String status;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Job_Notification.this);
		private String message;
		/**
		 * Copied at construction, like job_accept's job_id, so the job confirmed in the dialog is
		 * the one declined.
		 */
		private String job_id = str_job_id;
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
			String url = Class_Global.BASE_URL_WORKMEN + "decline_job_by_workmen";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				params_s.add(new BasicNameValuePair("job_id", job_id));
				params_s.add(new BasicNameValuePair("user_id", str_user_id));
				ServiceHandler sh = new ServiceHandler();
				// Making a request to url and getting response
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);
				try {
					JSONObject jsonObj = new JSONObject(json);
					status=jsonObj.getString("status");
					message=jsonObj.getString("message");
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
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				Dialog = null;
			}
			if(exceptionToBeThrown!=null){
				Toast.makeText(Act_Workmen_Job_Notification.this,"Internal server problem...", Toast.LENGTH_SHORT).show();
			}else{
			
				// On success the list is cleared before fetching again, for the same reason as in
				// job_accept, since the fetch only appends.
				if(status.equals("success")){
					Toast.makeText(Act_Workmen_Job_Notification.this,"Job declined successfully", Toast.LENGTH_SHORT).show();
					//clearing array List
					MyArrList.clear();
					if(cd.isConnectingToInternet()){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new job_notification_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new job_notification_task().execute();
						}
					}
				}
				else if(status.equals("error")){
					Toast.makeText(Act_Workmen_Job_Notification.this,message, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Act_Workmen_Job_Notification.this,"Unable to decline job", Toast.LENGTH_SHORT).show();
				}
				// Runs for every status, so a cleared list is redrawn empty until the new fetch
				// fills it.
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_job_notification);
			}
		}
	}
}
