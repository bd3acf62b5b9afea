/*
 * Shows a workman's wallet balance and past withdrawal requests, and lets them submit a new
 * request. onCreate reads the user id and cached wallet balance from two preference files, shows
 * the balance, and, when online, starts a background task that fetches the request list. That task
 * fills the shared MyArrList, which the inner adapter reads directly, and then resizes the
 * ListView to fit every row. Tapping the request button checks the typed amount against the cached
 * balance and starts a submit task. On success, the submit task clears the field, empties
 * MyArrList and reruns the list task so the table reloads from the server.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class Act_Workmen_Withdraw_Request extends BaseActivity_Workmen implements View.OnClickListener {
	String user_id;
	ConnectionDetector cd = new ConnectionDetector(this);

	private TextView txt_wallet_balance,txt_request;
	private EditText txt_request_amount,et_request_amount;
    private ListView lv_withdraw;
	/**
	 * Shared by the adapter and both tasks, and changed only on the UI thread, in onCreate and in
	 * the tasks' onPostExecute; the adapter's getCount and getView read this list rather than
	 * their own copy.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
    private LazyImageLoadAdapter adapter;

	/**
	 * Raw string from preferences, used three ways: for display, for the limit check in onClick
	 * and as a parameter of the submit call; if it is empty, parseDouble throws and the user sees
	 * the invalid-amount toast.
	 */
	String wallet_bal;
	private String request_amount;
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
  		  tv_activity_title.setText("WITHDRAW REQUEST");
	      Class_Global.LIST_ACTIVITY.add(this);

	      FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
	      final View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_withdraw_request, null);
	      // Any views already in the base activity's content frame are replaced by this screen's
	      // layout.
	      contentFrameLayout.removeAllViews();
	      contentFrameLayout.addView(child_activity);

	      MyArrList = new ArrayList<HashMap<String, Object>>();
	      
		  SharedPreferences Prefs = this.getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
		  // Falls back to an empty id when no user is stored; the list and submit calls still send
		  // it.
		  user_id = Prefs.getString("user_id","");
		  
		  Prefs = this.getSharedPreferences("workmen_prefs", Context.MODE_PRIVATE);
		  wallet_bal = Prefs.getString("wallet_balance","");
		  
		  txt_wallet_balance = (TextView) findViewById(R.id.txt_wallet_balance);
		  txt_wallet_balance.setText(wallet_bal);
		 
		  // When offline, nothing is fetched and no message is shown, so the list stays empty.
		  if(cd.isConnectingToInternet()){
			// On API 11 and above the task is put on the thread pool executor so it can run
			// alongside other tasks instead of waiting on the default serial queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				 new asyncTaskWithdrawRequestList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else{
				 new asyncTaskWithdrawRequestList().execute();
			 }
		  }
		  
		  lv_withdraw = (ListView)findViewById(R.id.lv_withdraw);
		  adapter = new LazyImageLoadAdapter(this,MyArrList);
		  lv_withdraw.setAdapter(adapter);
		  // With the list still empty here the computed height is 0; the list task measures again
		  // once rows arrive.
		  setListViewHeightBasedOnChildren(lv_withdraw);
		  
		  et_request_amount = (EditText) findViewById(R.id.et_request_amount);
		  txt_request = (TextView)findViewById(R.id.txt_request);
		  txt_request.setOnClickListener(this);
		  		  		 		 
      }
	
	@Override
	public void onClick(View v) {
			if(v.getId()== R.id.txt_request){
				try{
				request_amount = et_request_amount.getText().toString();

				// Empty input stops here with a prompt before any parsing.
				if(request_amount.length() == 0 || request_amount.equals("")){
					 Toast.makeText(this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
				}				
				else{
					// Values such as "0" or "0.00" parse to zero and are rejected; text that is
					// not a number throws NumberFormatException, which the catch below turns into
					// the same toast.
					if(Double.parseDouble(request_amount) == 0){
						Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
					}
										
					else if(Double.parseDouble(request_amount) > Double.parseDouble(wallet_bal)){
						Toast.makeText(this, "Please enter amount less than wallet balance ", Toast.LENGTH_SHORT).show();
					}else{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							 new asyncTaskSubmitWithdrawRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else{
							 new asyncTaskSubmitWithdrawRequest().execute();
						 }
					}
				}//else
				}//try
				catch (Exception e) {
					Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
				}
			}
	}

	/**
	 * Fixes the ListView height to the sum of all row heights plus dividers. For example, 3 rows
	 * of 40px with a 1px divider give 120 + 1 * 2 = 122px, so all rows show without the list
	 * scrolling on its own.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
	 
		// Rows are measured with at most the list's current width; before the first layout pass
		// that width is 0.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a new row for each measurement
			// instead of reusing one.
			view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list of n rows has n - 1 dividers; Math.max keeps the divider term at 0 for an empty
		// list.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	} 

	/**
	 * Binds each map in MyArrList to a row that shows a serial number, amounts and day-first
	 * dates.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter{
		
		private int sr;
		private Activity activity; 
		private ArrayList<HashMap<String, Object>> data;     
		private LayoutInflater inflater=null;
		
		/**
		 * Scratch values for the row being bound, overwritten on every getView call.
		 */
		private String str_request_id,str_request_date,str_request_amt,str_wallet_bal,str_sr_no,str_approve_amt,str_approve_date;
		private double balance_amt;
		private Exception exceptionToBeThrown;
		
		public LazyImageLoadAdapter(Activity a, ArrayList<HashMap<String, Object>> d) 
		{
		    activity = a;
		    data= d;
		    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}

		public int getCount() {
			return MyArrList.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi=convertView;
			try{
					ViewHolder holder;
					// Inflates a row and caches its TextViews only when no view is handed in for
					// reuse; a reused row gets its holder back from the tag.
					if (convertView == null){
						vi = inflater.inflate(R.layout.list_withdraw_item, null);
						holder = new ViewHolder();
						holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
						holder.wallet_balance = (TextView) vi.findViewById(R.id.txt_wallet_balance);
						holder.request_date = (TextView) vi.findViewById(R.id.txt_request_date);
						holder.request_amount = (TextView) vi.findViewById(R.id.txt_request_amount);
						holder.approve_date = (TextView) vi.findViewById(R.id.txt_approve_date);
						holder.approved_amount = (TextView) vi.findViewById(R.id.txt_approved_amount);
						holder.balance_amount = (TextView) vi.findViewById(R.id.txt_balance_amount);
				
						vi.setTag(holder);	
					}// -- if ends
					else{
						holder = (ViewHolder) vi.getTag();
					}						
					
					// A missing key makes toString throw; the catch at the end logs it and returns
					// the row with whatever text was already set.
					str_request_id = MyArrList.get(position).get("request_id").toString() ;
					str_request_date = MyArrList.get(position).get("request_date").toString();
					str_request_amt = MyArrList.get(position).get("request_amt").toString();
					str_wallet_bal = MyArrList.get(position).get("wallet_bal").toString();
					str_approve_amt = MyArrList.get(position).get("approve_amt").toString();
					str_approve_date = MyArrList.get(position).get("approve_date").toString();
										
					// dates arrive as yyyy-mm-dd and are shown as dd-mm-yyyy
					String str_request_date1[] = str_request_date.split("-");	
					
					// Serial numbers are 1-based, so position 0 shows as 1.
					sr = position + 1 ;
					holder.sr_no.setText(""+ sr );
					holder.wallet_balance.setText(str_wallet_bal);
					// A date with fewer than three dash-separated parts throws an index exception,
					// which is caught below.
					holder.request_date.setText(str_request_date1[2]+ "-" +str_request_date1[1]+ "-" +str_request_date1[0]);
					holder.request_amount.setText(str_request_amt);
					
					// The string "null" appears here because org.json's getString returns "null"
					// for a JSON null, which marks a request not yet approved.
					if(str_approve_amt.equals("null") || str_approve_amt.equals("") ){
						holder.approved_amount.setText("-");
					}else{
						holder.approved_amount.setText(str_approve_amt);
					}
					
					if(str_approve_date.equals("null") || str_approve_date.equals("")){
						holder.approve_date.setText("-");
					}else{
						String str_approve_date1[] = str_approve_date.split("-");
						holder.approve_date.setText(str_approve_date1[2]+ "-" +str_approve_date1[1]+ "-" +str_approve_date1[0]);
					}
					
					// An unapproved row shows the full requested amount as its balance. Otherwise
					// the balance is requested minus approved: "100" and "60" give 40.0, shown as
					// "40.0" because String.valueOf keeps the decimal.
					if(str_approve_amt.equals("null") || str_approve_amt.equals("")){
						holder.balance_amount.setText(str_request_amt);
					}else{
						double double_req_amount = Double.parseDouble(str_request_amt);
						double double_app_amt = Double.parseDouble(str_approve_amt);
						balance_amt = double_req_amount-double_app_amt;
						String str_balance_amt = String.valueOf(balance_amt);
						holder.balance_amount.setText(str_balance_amt);
					}
							
			}
			catch (Exception e){
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return vi;
			
		}
			
		/**
		 * Holds a row's TextViews so reused rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView sr_no,wallet_balance,request_date,request_amount,approve_date,approved_amount,
					balance_amount;
		}
			
	}


	//BACKGROUND TASK FOR LOADING THE WITHDRAW REQUEST LIST

		class asyncTaskWithdrawRequestList extends AsyncTask<String, Integer, String> {
			
			/**
			 * The dialog is created when the task is constructed, so the task must be built on the
			 * UI thread while the activity is alive.
			 */
			protected ProgressDialog progressDialog = new ProgressDialog(Act_Workmen_Withdraw_Request.this);
			private Exception exceptionToBeThrown;
			/**
			 * Rows are collected here off the UI thread and only added to MyArrList in
			 * onPostExecute.
			 */
			private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle(getResources().getString(R.string.app_name));
				progressDialog.setMessage("Please Wait......");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				exceptionToBeThrown = null;
					
				String url= Class_Global.BASE_URL_WORKMEN + "workmen_withdraw_list";
				try {
						List<NameValuePair> paramsd = new ArrayList<NameValuePair>();
						paramsd.add(new BasicNameValuePair("user_id", user_id ));							
					
					
						ServiceHandler sh = new ServiceHandler();
						String json = sh.makeServiceCall(url, ServiceHandler.POST, paramsd);
						try 
						{
							JSONObject jobj = new JSONObject(json);
							// A missing "records" array or a bad response raises an exception and
							// sets the error flag; rows parsed before the failure are thrown away
							// because the error branch skips addAll.
							JSONArray data = jobj.getJSONArray("records");
	
							for(int j=0;j<data.length();j++) 
							{		    				
									JSONObject cc = data.getJSONObject(j);
									HashMap<String, Object> map = new HashMap<String, Object>();
																	
									// getString throws when a field is absent, and turns a JSON
									// null into the string "null".
									map.put("request_id", cc.getString("fld_request_id"));
									map.put("request_date", cc.getString("fld_request_date"));
									map.put("request_amt", cc.getString("fld_request_amt"));
									map.put("wallet_bal", cc.getString("fld_wallet_bal"));
									map.put("approve_amt", cc.getString("fld_approve_amt"));
									map.put("approve_date", cc.getString("fld_approve_date"));
					
									rows.add(map);
								} // -- for loop ends
							}//--try		
							catch (JSONException e) {
								e.printStackTrace();
								exceptionToBeThrown = e;
							}
				}
				catch (Exception e) {
					 e.printStackTrace();
					 exceptionToBeThrown = e;
				}
				return null;
			}
		 
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Errors from dismissing are swallowed so they cannot stop the result handling
					// below; the dialog is dropped either way.
					if(progressDialog != null && progressDialog.isShowing())  progressDialog.dismiss();
				} 
				catch (IllegalArgumentException e){  } 
				catch (Exception e){  } 
				finally {
		            progressDialog = null;
		        }
				
				if(exceptionToBeThrown != null){
					Toast.makeText(Act_Workmen_Withdraw_Request.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
				}
				else {
					// This appends, so a reload depends on the caller clearing MyArrList first, as
					// the submit task does; otherwise rows would be listed twice.
					MyArrList.addAll(rows);
					if(MyArrList.size()>0 ){
						adapter.notifyDataSetChanged();
						// The ListView has a fixed height, so it is measured again to fit the new
						// rows.
						setListViewHeightBasedOnChildren(lv_withdraw);
					}
					else{
						// Reached when the server returns an empty records array and no earlier
						// rows exist.
						Toast.makeText(Act_Workmen_Withdraw_Request.this, "No Record To Dispaly.!", Toast.LENGTH_SHORT).show();
					}
				}
			}
				
		}//--Background Task ends
		
		//BACKGROUND TASK FOR SUBMITTING A WITHDRAW REQUEST
		
				class asyncTaskSubmitWithdrawRequest extends AsyncTask<String, Integer, String> {
					
					protected ProgressDialog progressDialog = new ProgressDialog(Act_Workmen_Withdraw_Request.this);
					private Exception exceptionToBeThrown;
					/**
					 * Non-null whenever no exception was recorded, because getString either
					 * returns a value or throws.
					 */
					private String status;
							
					protected void onPreExecute() {
						super.onPreExecute();
						progressDialog.setTitle(getResources().getString(R.string.app_name));
						progressDialog.setMessage("Please Wait......");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					protected String doInBackground(String... params) 
					{
						exceptionToBeThrown = null;
						String url= Class_Global.BASE_URL_WORKMEN + "workmen_withdraw_request";
						try 
						{
									List<NameValuePair> paramsd = new ArrayList<NameValuePair>();
									paramsd.add(new BasicNameValuePair("user_id", user_id ));									
									// The amount as typed and checked in onClick, read from the
									// outer field when the background work runs.
									paramsd.add(new BasicNameValuePair("refund_amt", request_amount));									
									// The cached preference value is sent; this screen does not
									// refresh it after a submit.
									paramsd.add(new BasicNameValuePair("wallet_bal", wallet_bal));									
									
									ServiceHandler sh = new ServiceHandler();
									String json = sh.makeServiceCall(url, ServiceHandler.POST, paramsd);
		
									try{
										JSONObject jobj = new JSONObject(json);
										status = jobj.getString("status");			
									}	// Try Ends 
									catch (JSONException e){
										 e.printStackTrace();
										 exceptionToBeThrown = e;
									}
						}
						catch (Exception e) {
							 e.printStackTrace();
							 exceptionToBeThrown = e;
						}
						return null;
					}
						 
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							if(progressDialog != null && progressDialog.isShowing())  progressDialog.dismiss();
						} 
						catch (IllegalArgumentException e){  } 
						catch (Exception e){  } 
						finally {
				            progressDialog = null;
				        }
						
						if(exceptionToBeThrown != null){
							Toast.makeText(Act_Workmen_Withdraw_Request.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
						}
						else 
						{
							// Apart from an error, any status other than "success" or "failure"
							// falls to the generic error toast.
							if (status.equals("success")){
								et_request_amount.setText("");
								
								Toast.makeText(Act_Workmen_Withdraw_Request.this, "Your Request is send", Toast.LENGTH_SHORT).show(); 
								
								  if(cd.isConnectingToInternet()){
									// The list is cleared before the reload so the list task's
									// addAll does not duplicate rows; when offline it is left
									// unchanged.
									MyArrList.clear();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
										 new asyncTaskWithdrawRequestList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
									else{
										 new asyncTaskWithdrawRequestList().execute();
									 }
								  }

							}
							else if (status.equals("failure")){
								Toast.makeText(Act_Workmen_Withdraw_Request.this,"Unable to send your request",Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(Act_Workmen_Withdraw_Request.this,"Internal Server Error \nPlease try again..!",Toast.LENGTH_SHORT).show();
							}
							// Redraws at once, so after a successful submit the table empties
							// until the new list arrives; on failure it redraws the unchanged
							// data.
							adapter.notifyDataSetChanged();
						}
					}
						
				}//--Background Task ends

	
}
