/*
 * Shows a workman's transaction ledger: totals at the top and one row per record. On create it
 * puts the ledger layout into the base activity's content frame and binds an empty shared list to
 * the adapter. Only when a connection is reported does it start the task. The task posts the saved
 * user_id off the main thread and parses totals and records into its own list. Back on the main
 * thread it copies the rows into the shared list, formats the totals, and refreshes the adapter
 * and the list height.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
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

public class Act_Workmen_Transaction_Legder  extends BaseActivity_Workmen{
	
	private ListView lv_transaction;
	 
     // Connection detector class
	ConnectionDetector cd = new ConnectionDetector(this);
	 
	private LazyImageLoadAdapter adapter;
	/**
	 * Shared by the task and the adapter. The task gathers rows on a background thread and appends
	 * them here on the main thread, and the adapter reads it directly, so the list only reflects new
	 * rows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	/**
	 * Filled only when the task finishes without an exception; otherwise they keep their layout
	 * text.
	 */
	private TextView txt_total_credit,txt_total_debit,txt_total_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("TRANSACTION LEDGER");
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_workmen_transaction_legder, null);
		// Clears whatever the base layout put in the frame, so only the ledger layout is shown
		// there.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		// Must exist before the adapter is built, because the adapter's getCount and getView read
		// this list and not the one passed in.
		MyArrList = new ArrayList<HashMap<String, Object>>();
	
		lv_transaction=(ListView) findViewById(R.id.lv_transaction);
		adapter = new LazyImageLoadAdapter(this, MyArrList);
		lv_transaction.setAdapter(adapter);
		// Runs while the list is empty, so the height becomes 0: no items, and max(0, -1) adds no
		// divider space.
		setListViewHeightBasedOnChildren(lv_transaction);
			
			// With no connection nothing is requested and no message is shown, so the screen stays
			// empty.
			if (cd.isConnectingToInternet()) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is
					// chosen to run this one in parallel.
					new transaction_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				} else {
					new transaction_task().execute();
					
				}
			}
	
	// These lookups come after the task starts, but onPostExecute is posted to the main thread and
	// cannot run until onCreate returns, so the views are set by then.
	txt_total_credit=(TextView) findViewById(R.id.txt_total_credit);
	txt_total_debit=(TextView) findViewById(R.id.txt_total_debit);
	txt_total_balance=(TextView) findViewById(R.id.txt_total_balance);
	}
	
	class transaction_task extends AsyncTask<String, Integer, String> {
		protected ProgressDialog progressDialog = new ProgressDialog(Act_Workmen_Transaction_Legder.this);
		private Exception exceptionToBeThrown;
		private ArrayAdapter<String> dataAdapter;
		private String tot_bal,tot_debit,tot_credit,user_id;
		private float float_tot_credit,float_tot_debit;
		/**
		 * Private to the task so the background thread never touches the list the adapter reads.
		 */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setTitle(getResources().getString(R.string.app_name));
			progressDialog.setMessage("Please Wait......");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN + "workmen_transaction_ledger";

			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// An empty string is posted when no user_id has been saved.
				user_id= getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
				params_s.add(new BasicNameValuePair("user_id", user_id));
				ServiceHandler sh = new ServiceHandler();
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);
				
				// Each record must have every listed key, otherwise getString throws. Rows parsed
				// before the bad one stay in the task's rows, and the error path never shows them.
				try {
					// A null response makes this constructor throw NullPointerException, which the
					// inner catch does not take, so the outer catch records it.
					JSONObject jsonObj = new JSONObject(json);
					tot_bal = jsonObj.getString("totalAvailableBalance");
					tot_debit = jsonObj.getString("totalDebit");
					tot_credit= jsonObj.getString("totalCredit");
					JSONArray data = jsonObj.getJSONArray("records");
					
					for (int j = 0; j < data.length(); j++) {
						
						JSONObject cc = data.getJSONObject(j);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("particular",cc.getString("particular"));
						map.put("date",cc.getString("fld_date"));
						map.put("job_id",cc.getString("fld_job_id"));
						map.put("trades_id",cc.getString("fld_trades_id"));
						map.put("credit",cc.getString("fld_credit"));
						map.put("debit",cc.getString("fld_debit"));
						map.put("client_id",cc.getString("fld_client_id"));
						map.put("narration",cc.getString("fld_narration"));
						map.put("balance",cc.getString("fld_balance"));
						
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
			// The result is unused; totals, rows and any error reach onPostExecute through the
			// task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
			try {
				// Errors while dismissing are ignored, and the field is cleared in any case so the
				// dialog is not touched again.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (final IllegalArgumentException e) {

			} catch (final Exception e) {

			} finally {
				progressDialog = null;
			}
			// Any recorded exception only shows a toast; the totals and the list are left as they
			// were.
			if(exceptionToBeThrown!=null)
			{
				Toast.makeText(Act_Workmen_Transaction_Legder.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else
			{
				MyArrList.addAll(rows);
				// Debit and credit are parsed and shown with two decimals, e.g. "1234.5" becomes
				// "1234.50", using the default locale; the balance is shown exactly as received.
				float_tot_debit = Float.parseFloat(tot_debit);
				String str_debit = String.format("%.2f", float_tot_debit);
				float_tot_credit = Float.parseFloat(tot_credit);
				String str_credit = String.format("%.2f", float_tot_credit);
			
				txt_total_credit.setText("₦ "+str_credit);
				txt_total_debit.setText("₦ "+str_debit);
				txt_total_balance.setText("₦ "+tot_bal);
				
				
				// An empty records array still shows the totals, then a toast instead of rows.
				if( MyArrList.size()>0){
				
					adapter.notifyDataSetChanged();
					// Recomputed now that rows exist, so the fixed height fits every item.
					setListViewHeightBasedOnChildren(lv_transaction);
				}
				else
				{
					Toast.makeText(Act_Workmen_Transaction_Legder.this, "No Record to display.!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**** Sets the height of the ListView from the measured heights of all its items *****/
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    // Inflates a new view for each position without recycling and sums the measured heights,
	    // then adds the divider once between each pair. Example: 3 items of 60 px with a 2 px
	    // divider give 180 + 2 × 2 = 184. The width limit is the list's current width, which is 0
	    // before the first layout.
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)
	        return;
	 
	    int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        view = listAdapter.getView(i, null, listView);
	 
	        view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	
/**
 * Renders rows from the outer MyArrList; the data field is set but getCount and getView do not
 * read it.
 */
public class LazyImageLoadAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater = null;
		private String str_date,str_job_id,str_trades_id,str_credit,str_debit,str_balance,str_client_id;
	    float float_bal=0;
	    private int sr;
	    private String str_id,str_particular,balance;
		private Exception exceptionToBeThrown;

		public LazyImageLoadAdapter(Activity a,
				ArrayList<HashMap<String, Object>> product_List) {

			activity = a;
			data = product_List;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return MyArrList.size();
		}
		

				@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView txt_sr_no, txt_date, txt_particulars, txt_credit,txt_debit,txt_balance;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi = convertView;

			try {
				// A new row view gets its holder stored as a tag, and a recycled view reuses it,
				// which skips the findViewById calls.
				if (convertView == null) {

					vi = inflater.inflate(R.layout.list_transaction_item, null);

					holder = new ViewHolder();
					holder.txt_sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.txt_date = (TextView) vi.findViewById(R.id.txt_date);
					holder.txt_particulars = (TextView) vi.findViewById(R.id.txt_particulars);
					holder.txt_credit = (TextView) vi.findViewById(R.id.txt_credit);
					holder.txt_debit = (TextView) vi.findViewById(R.id.txt_debit);
					holder.txt_balance = (TextView) vi.findViewById(R.id.txt_balance);
				
					vi.setTag(holder);
				} else {

					holder = (ViewHolder) vi.getTag();
				}
			
				// Each map comes from the task with all nine keys, so these lookups find values; a
				// missing key would throw and end in the catch below.
				str_date = MyArrList.get(position).get("date").toString();
				str_job_id= MyArrList.get(position).get("job_id").toString();
				str_trades_id= MyArrList.get(position).get("trades_id").toString();
				str_credit= MyArrList.get(position).get("credit").toString();
				str_debit= MyArrList.get(position).get("debit").toString();
				str_balance= MyArrList.get(position).get("balance").toString();
				str_client_id= MyArrList.get(position).get("client_id").toString();
				str_particular= MyArrList.get(position).get("particular").toString();
				str_balance= MyArrList.get(position).get("balance").toString();
				
				
				
	    		// The date is expected to have three hyphen-separated parts, which are shown in
	    		// reverse order, so x-y-z is displayed as z-y-x.
	    		String str_date1[]=str_date.split("-");
			
				// Serial numbers are one-based, so position 0 shows 1.
				sr=position+1;
				holder.txt_sr_no.setText(sr+"");
				
			
				holder.txt_date.setText(str_date1[2]+"-"+str_date1[1]+"-"+str_date1[0]);
				holder.txt_particulars.setText(str_particular);
				holder.txt_credit.setText(str_credit);
				holder.txt_debit.setText(str_debit);
				holder.txt_balance.setText(str_balance);
			
			
			} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return vi;
		}
		
		
	}

}
