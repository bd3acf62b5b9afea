/*
 * Shows a home owner's withdrawal history and wallet balance, and sends new withdrawal requests.
 * onCreate puts the withdraw layout into the base activity's content frame and starts
 * asyncTaskWithdrawAmountList, which POSTs the stored user_id. It then binds MyArrList to
 * LazyImageLoadAdapter. The list task parses the records into rows, appends them to MyArrList on
 * the main thread, shows the balance and saves it as wallet_bal in CallOutJobsPrefs. Tapping
 * txt_request checks the amount and runs asyncTaskRequestAmountForWithdraw, which sends that saved
 * balance with the amount. On success it clears MyArrList and reruns the list task so the history
 * refreshes.
 */
package com.elrevia.home_owner;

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
import android.widget.ArrayAdapter;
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

public class Act_HomeOwner_WithDraw extends BaseActivity_HomeOwner implements View.OnClickListener{
	
	private ListView lv_withdraw;
	private TextView txt_wallet_balance,txt_request;
	private EditText et_request_amount;
	/**
	 * Rows shown by the list, one map per withdrawal record keyed request_id, request_date,
	 * request_amt, wallet_bal, approve_amt and approve_date. The adapter reads this field
	 * directly, and it is only changed on the main thread.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	
	private LazyImageLoadAdapter adapter;
	private String request_amount;
	
/**
 * Built with the field initialisers, before onCreate runs. It is checked both at start and after a
 * successful request, so no list call is made while offline.
 */
ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_WithDraw.this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		tv_activity_title.setText("WITHDRAW REQUEST");
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout)findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_withdraw, null);
		
		content_frame.removeAllViews();
        content_frame.addView(child_activity);
        
	   txt_wallet_balance = (TextView)findViewById(R.id.txt_wallet_balance);
       
        MyArrList = new ArrayList<HashMap<String, Object>>();
	   // The task starts before the adapter below exists. That works because onPostExecute is
	   // posted to the main thread and cannot run until onCreate returns. When offline no call is
	   // made and the list stays empty.
	   if(cd.isConnectingToInternet()){
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			      //IF SDK VERSION IS HONEYCOMB OR LATER THEN EXECUTE IN PARALLEL
				 new asyncTaskWithdrawAmountList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new asyncTaskWithdrawAmountList().execute();
			}
			
				
		}
       
       
        
        lv_withdraw = (ListView)findViewById(R.id.lv_withdraw);
        adapter=new LazyImageLoadAdapter(Act_HomeOwner_WithDraw.this,MyArrList); 
        lv_withdraw.setAdapter(adapter);
		// MyArrList is still empty here, so the height comes out as 0. The list task sizes the
		// list again once rows arrive.
		setListViewHeightBasedOnChildren(lv_withdraw);
		
		et_request_amount = (EditText)findViewById(R.id.et_request_amount);
		
		txt_request = (TextView)findViewById(R.id.txt_request);
		txt_request.setOnClickListener(this);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			
			case R.id.txt_request:
				
				try {
					// Only blank text, text that parses to zero, or text Double.parseDouble
					// rejects is stopped here. For example, "abc" throws NumberFormatException and
					// reaches the catch below with the same toast, while "0.00" parses to 0 and
					// hits the zero check.
					request_amount = et_request_amount.getText().toString();
					
					if(request_amount.length() == 0 || request_amount.equals("")){
						
						Toast.makeText(Act_HomeOwner_WithDraw.this,"Please Enter Amount", Toast.LENGTH_SHORT).show();
					}
					else{
						
						if(Double.parseDouble(request_amount) == 0){
							
							Toast.makeText(Act_HomeOwner_WithDraw.this,"Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
							
						}else{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						      //IF SDK VERSION IS HONEYCOMB OR LATER THEN EXECUTE IN PARALLEL
							 new asyncTaskRequestAmountForWithdraw().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							new asyncTaskRequestAmountForWithdraw().execute();
						}
						}
					}
					
				} catch (Exception e) {
					
					Toast.makeText(Act_HomeOwner_WithDraw.this,"Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
	
		}
		
	}
	
	/**
	 * Fetches the withdrawal history and current balance for the user_id saved in
	 * CallOutJobsPrefs. Its fields are filled on the worker thread and read only in onPostExecute,
	 * after doInBackground has finished.
	 */
	class asyncTaskWithdrawAmountList extends AsyncTask<String, Integer, String>
	{
		
		private ArrayAdapter<String> dataAdapter;
		private String user_id,username,u_id,wallet_bal,status;
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		/**
		 * Created when the task object is constructed, which in every caller shown happens on the
		 * main thread.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_WithDraw.this);
		private Exception exceptionToBeThrown;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			exceptionToBeThrown = null;
			
		    String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_withdraw";
			
			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
				user_id= preferences.getString("user_id", "");
				
				params.add(new BasicNameValuePair("user_id",user_id));
				
		    	ServiceHandler sh = new ServiceHandler();
		    	// A failure here or during parsing is stored in exceptionToBeThrown rather than
		    	// thrown, so onPostExecute can report it on the main thread. The null return value
		    	// is not used.
		    	String json = sh.makeServiceCall(url, ServiceHandler.POST, params);
		    	
		    	try
		    	{
					JSONObject jsonObj = new JSONObject(json);
					// getString and getJSONArray throw if status, wallet_bal or records is absent,
					// so such a reply counts as an error. If a later record lacks a field, the
					// rows gathered so far are dropped too, because onPostExecute adds rows only
					// when no exception was stored.
					status = jsonObj.getString("status");
					wallet_bal = jsonObj.getString("wallet_bal");
					
					JSONArray data = jsonObj.getJSONArray("records");
			        
			        for (int j = 0; j < data.length(); j++) 
			        {
			        	JSONObject cc = data.getJSONObject(j);
			        	
			        	HashMap<String, Object> map = new HashMap<String, Object>();
						  map.put("request_id", cc.getString("fld_request_id"));
						  map.put("request_date", cc.getString("fld_request_date"));
						  map.put("request_amt", cc.getString("fld_request_amt"));
						  map.put("wallet_bal", cc.getString("fld_wallet_bal"));
						  map.put("approve_amt", cc.getString("fld_approve_amt"));
						  map.put("approve_date", cc.getString("fld_approve_date"));
						  // Rows are gathered here and appended to MyArrList on the main thread in
						  // onPostExecute, so every caller that runs this task again must empty
						  // MyArrList first.
						  rows.add(map);
					
			        }
				}
				catch (JSONException e){
					e.printStackTrace();
					exceptionToBeThrown=e;
				}
			}
			catch (Exception e){
				e.printStackTrace();
				exceptionToBeThrown=e;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			try {
				if (Dialog != null)
				{
					if (Dialog.isShowing())
					{
						Dialog.dismiss();
					}
				}
			}
			catch(IllegalArgumentException ex) {
            
			}catch (Exception e) {
			
			} finally {
			
				// Dismiss failures, such as IllegalArgumentException, are ignored so the result
				// handling below still runs. Nulling the dialog stops this task from touching it
				// again.
				Dialog = null;
			}
			
			if (exceptionToBeThrown !=null){
			    Toast.makeText(Act_HomeOwner_WithDraw.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}else
			{
				// Rows are added before the status check, so records that come back with a
				// non-success status are still shown.
				MyArrList.addAll(rows);
				if(status.equals("success")){
					
					txt_wallet_balance.setText(wallet_bal);
					
					// This saved balance is what asyncTaskRequestAmountForWithdraw later sends as
					// wallet_bal. Until a load succeeds, that read falls back to an empty string.
					SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("wallet_bal", wallet_bal);
					editor.commit();
					
					
				}else{
					
					Toast.makeText(Act_HomeOwner_WithDraw.this, "No Record Found", Toast.LENGTH_SHORT).show();
				}
				
				
				 // A non-success status with no records shows two toasts in a row.
				 if(MyArrList.size() > 0){
					 	adapter.notifyDataSetChanged();
					    setListViewHeightBasedOnChildren(lv_withdraw);
				}
				else {
				      Toast.makeText(Act_HomeOwner_WithDraw.this, "No Record to Display", Toast.LENGTH_SHORT).show();
				      
			    }
			
			}
		}
	}
	
	
	
	
	/**
	 * Submits the amount from et_request_amount with the stored user_id and the wallet balance
	 * saved by the last successful list load, then reports the server's status.
	 */
	class asyncTaskRequestAmountForWithdraw extends AsyncTask<String, Integer, String>
	{
		
		private ArrayAdapter<String> dataAdapter;
		private String user_id,username,u_id,status,wallet_bal;
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_WithDraw.this);
		private Exception exceptionToBeThrown;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Read again here on the main thread because doInBackground uses the shared
			// request_amount field and must not touch the EditText from the worker thread.
			request_amount = et_request_amount.getText().toString();
			
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			exceptionToBeThrown = null;
			
		    String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_withdraw_request";
			
			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", 0);
				user_id= preferences.getString("user_id", "");
				wallet_bal=preferences.getString("wallet_bal", "");
				
				params.add(new BasicNameValuePair("user_id",user_id));
				params.add(new BasicNameValuePair("refund_amt",request_amount));
				params.add(new BasicNameValuePair("wallet_bal",wallet_bal));
				
		    	ServiceHandler sh = new ServiceHandler();
		    	String json = sh.makeServiceCall(url, ServiceHandler.POST, params);
		    	
		    	try
		    	{
					JSONObject jsonObj = new JSONObject(json);
					status = jsonObj.getString("status");
					
					
				}
				catch (JSONException e){
					e.printStackTrace();
					exceptionToBeThrown=e;
				}
			}
			catch (Exception e){
				e.printStackTrace();
				exceptionToBeThrown=e;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			try {
				if (Dialog != null)
				{
					if (Dialog.isShowing())
					{
						Dialog.dismiss();
					}
				}
			}
			catch(IllegalArgumentException ex) {
            
			}catch (Exception e) {
			
			} finally {
			
				Dialog = null;
			}
			
			if (exceptionToBeThrown !=null){
			    Toast.makeText(Act_HomeOwner_WithDraw.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}else
			{
				// The status text alone picks the outcome. "success" refreshes the list, one exact
				// refusal string is echoed back, and any other value is shown as a lack of
				// balance.
				if(status.equals("success")){
					
					Toast.makeText(Act_HomeOwner_WithDraw.this, "Your Request is send", Toast.LENGTH_SHORT).show();
					// Cleared before the reload because asyncTaskWithdrawAmountList only appends.
					// Without this, every record would appear twice.
					MyArrList.clear();
					et_request_amount.setText("");
					
					if(cd.isConnectingToInternet()){
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						      //IF SDK VERSION IS HONEYCOMB OR LATER THEN EXECUTE IN PARALLEL
							 new asyncTaskWithdrawAmountList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							new asyncTaskWithdrawAmountList().execute();
						}
						
							
					}
					
					
				}else if(status.equals("Sorry you are not able to proceed this request")){
					
					Toast.makeText(Act_HomeOwner_WithDraw.this, "Sorry you are not able to proceed this request", Toast.LENGTH_SHORT).show();
				}
				else{
					
					Toast.makeText(Act_HomeOwner_WithDraw.this, "Sorry your wallet dont have enough balance to proceed this request", Toast.LENGTH_SHORT).show();
				}
					 // Runs for every outcome. After a success it redraws the list with MyArrList
					 // empty until the reload finishes, and if the device is offline the list
					 // stays empty.
					 adapter.notifyDataSetChanged();
			   
		    }
		
		}
	}
	
	
	
	
	
	
	
	// Sizes the list to the full height of all its rows
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) 
	        return;

	    // Each row is measured at most as wide as the list, with unlimited height, so it reports
	    // its natural height. For example, three 50 px rows with a 2 px divider give 150 + 2 × 2 =
	    // 154. Math.max keeps the divider term at 0 when the adapter is empty.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) 
	    {
	        // A fresh row view is built for every position, with no recycling, so each call
	        // inflates one view per row.
	        view = listAdapter.getView(i, null, listView);

	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	
	/**
	 * Binds withdrawal rows to list_withdraw_item views. getCount and getView read the activity's
	 * MyArrList rather than the data field, which here holds the same list. getItem returns only
	 * the position.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater=null;
		private Exception exceptionToBeThrown;

		private String str_request_id,str_request_date,str_request_amt,str_wallet_bal,str_approve_amt,str_approve_date;
		private String str_sr_no,str_job_id,str_title,str_job_no,str_subcat_name,str_cat_name,str_client_status,str_cancel_status;
		private String str_respond_by,str_currency,str_tradesman_fname,str_tradesman_lname,str_tradesman_status;
		private int sr;
		private double balance_amt;
		
		public LazyImageLoadAdapter(Activity a,ArrayList<HashMap<String, Object>>  d) {
			activity = a;
			data=d;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		
		public class ViewHolder{
			
			public TextView sr_no;
			public TextView wallet_balance;
			public TextView request_date;
			public TextView request_amount;
			public TextView approve_date;
			public TextView approved_amount;
			public TextView balance_amount;
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			final ViewHolder holder;
			try{	
				
				if(convertView==null){

					vi = inflater.inflate(R.layout.list_withdraw_item, null);
					holder = new ViewHolder();
					
					holder.sr_no = (TextView)vi.findViewById(R.id.txt_sr_no);
					holder.wallet_balance = (TextView)vi.findViewById(R.id.txt_wallet_balance);
					holder.request_date = (TextView)vi.findViewById(R.id.txt_request_date);
					holder.request_amount = (TextView)vi.findViewById(R.id.txt_request_amount);
					holder.approve_date = (TextView)vi.findViewById(R.id.txt_approve_date);
					holder.approved_amount = (TextView)vi.findViewById(R.id.txt_approved_amount);
					holder.balance_amount = (TextView)vi.findViewById(R.id.txt_balance_amount);
					
					
					vi.setTag(holder);
					
				}
				else
				{
					holder=(ViewHolder)vi.getTag();
				
				}
				
				
				str_request_id = MyArrList.get(position).get("request_id").toString();
				str_request_date = MyArrList.get(position).get("request_date").toString();
				str_request_amt = MyArrList.get(position).get("request_amt").toString();
				str_wallet_bal = MyArrList.get(position).get("wallet_bal").toString();
				str_approve_amt = MyArrList.get(position).get("approve_amt").toString();
				str_approve_date = MyArrList.get(position).get("approve_date").toString();
				
				// Dates are split on dashes and shown in reverse order, so yyyy-MM-dd becomes
				// dd-MM-yyyy. A value with fewer than three parts throws
				// ArrayIndexOutOfBoundsException, which the catch below absorbs, leaving the row
				// partly filled.
				String[] str_request_date1 = str_request_date.split("-");
				
				sr = (position + 1);
				
				holder.sr_no.setText(""+sr);
				holder.wallet_balance.setText(str_wallet_bal);
				holder.request_date.setText(str_request_date1[2]+"-"+str_request_date1[1]+"-"+str_request_date1[0]);
				holder.request_amount.setText(str_request_amt);
				
				// org.json's getString turns a JSON null into the text "null". Both that and an
				// empty string mean not yet approved, and a dash is shown.
				if(str_approve_amt.equals("null") || str_approve_amt.equals("")){
					
					holder.approved_amount.setText("-");
				}
				else{
					
					holder.approved_amount.setText(str_approve_amt);
				}
				
				if(str_approve_date.equals("null") || str_approve_date.equals("")){
					
					holder.approve_date.setText("-");
					
				}else{
					
					String[] str_approve_date1 = str_approve_date.split("-");
					
					holder.approve_date.setText(str_approve_date1[2]+"-"+str_approve_date1[1]+"-"+str_approve_date1[0]);
					
				}
				
				
				// The balance is the part still unapproved. With no approval it is the whole
				// request amount; otherwise it is the request minus the approved amount, printed
				// by String.valueOf, so 100 and 60 give "40.0".
				if(str_approve_amt.equals("null") || str_approve_amt.equals("")){
					
					holder.balance_amount.setText(str_request_amt);
					
				}
				else{
					
					double double_req_amount = Double.parseDouble(str_request_amt);
					double double_app_amt = Double.parseDouble(str_approve_amt);
					
					balance_amt = (double_req_amount - double_app_amt);
					
					String str_balance_amt = String.valueOf(balance_amt);
					
				    holder.balance_amount.setText(str_balance_amt);
				}
				
				
				
				
			}
			catch (Exception e) {

				// Any failure while binding is logged and the possibly half-filled row is still
				// returned, so one bad record does not stop the list from drawing.
				e.printStackTrace();
				exceptionToBeThrown=e;
			} 
			
			return vi;
		}
    }
}
