/*
 * Displays the home owner's transaction ledger: credit, debit and balance totals plus a numbered
 * list of dated entries. onCreate sets up the list over an empty MyArrList and, when online,
 * starts transaction_task. That task posts the stored user_id, parses the JSON reply off the main
 * thread, then fills the totals and appends the rows in onPostExecute. The adapter reads MyArrList
 * directly by position. The ListView is sized to the full height of its rows instead of scrolling
 * on its own, so its height is recomputed after each refresh.
 */
package com.elrevia.home_owner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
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

public class Act_HomeOwnerTransaction_Ledger extends BaseActivity_HomeOwner
{
	private ListView lv_transaction;
	private LazyImageLoadAdapter adapter;
	/**
	 * Backing rows for the list; each map holds loc_date, particular, loc_credit, loc_debit and
	 * loc_balance as strings.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	ConnectionDetector cd = new ConnectionDetector(Act_HomeOwnerTransaction_Ledger.this);
	double sum = 0;
	private TableRow tr_norecord;
	private TextView txt_total_credit,txt_total_debit,txt_total_balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("TRANSACTION LEDGER");
		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_transaction_ledger, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		MyArrList = new ArrayList<HashMap<String, Object>>();
		lv_transaction = (ListView) findViewById(R.id.lv_transaction);
		adapter = new LazyImageLoadAdapter(this,MyArrList);
		lv_transaction.setAdapter(adapter);
		// Sizes the list while it is still empty; the task sizes it again once rows arrive.
		setListViewHeightBasedOnChildren(lv_transaction);

		// With no connection no task runs and no message is shown, so the totals stay as laid out.
		if (cd.isConnectingToInternet())
		{
			// From HONEYCOMB on, execute() runs tasks one at a time, so the thread-pool executor
			// lets this task run alongside others.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)	
			{
				new transaction_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new transaction_task().execute();
			}
		}
		
		// Looking these views up after starting the task works because onPostExecute runs on the
		// main thread only after onCreate has returned.
		txt_total_credit = (TextView) findViewById(R.id.txt_total_credit);
		txt_total_debit = (TextView) findViewById(R.id.txt_total_debit);
		txt_total_balance = (TextView) findViewById(R.id.txt_total_balance);
		tr_norecord = (TableRow) findViewById(R.id.tr_norecord);
	}

	/**
	 * Posts user_id to home_owner_transaction_ledger and appends each record to MyArrList, on the
	 * main thread, as a map with the keys the adapter reads.
	 */
	class transaction_task extends AsyncTask<String, Integer, String> 
	{
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwnerTransaction_Ledger.this);

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			Dialog.setTitle(Act_HomeOwnerTransaction_Ledger.this.getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		private Exception exceptionToBeThrown;
		private String user_id,tot_bal,tot_debit,tot_credit;
		private float float_tot_debit,float_tot_credit;
		private ArrayAdapter<String> dataAdapter; 
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		
		@Override
		protected String doInBackground(String... params)
		{
			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_transaction_ledger";

			try
			{
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// The user_id is read from the same preferences file as the splash screen; when it
				// is missing, an empty string is still posted.
				user_id = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE).getString("user_id","");
				params_s.add(new BasicNameValuePair("user_id",user_id));

				ServiceHandler sh = new ServiceHandler();
				// 2 = POST request
				String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);

				try 
				{
					JSONObject jsonObj = new JSONObject(json);
					// Totals are read before records, so a missing key throws JSONException at
					// that point, sets exceptionToBeThrown and stops the parse before any rows are
					// built.
					tot_bal = jsonObj.getString("total_balance");
					tot_debit = jsonObj.getString("total_debit");
					tot_credit = jsonObj.getString("total_credit");
					JSONArray data = jsonObj.getJSONArray("records");

					// An empty records array still counts as success: a toast appears and the
					// totals are shown.
					if(data.length() == 0)
					{
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(Act_HomeOwnerTransaction_Ledger.this, "No records found", Toast.LENGTH_SHORT).show();
							}
						});
					}
					else
					{
						for (int j = 0; j < data.length(); j++) 
						{
							JSONObject cc = data.getJSONObject(j);
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("loc_date", cc.getString("fld_date"));
							map.put("particular", cc.getString("particular"));
							map.put("loc_credit", cc.getString("fld_credit"));
							map.put("loc_debit", cc.getString("fld_debit"));
							// The balance is read under the key loc_balance in the response,
							// unlike the fld_ fields above it.
							map.put("loc_balance", cc.getString("loc_balance"));
							rows.add(map);
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			}

			catch (Exception e1)
			{
				e1.printStackTrace();
				exceptionToBeThrown = e1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try {
				// dismiss() can throw if the activity's window is already gone, so it is guarded,
				// and the reference is cleared in every case.
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				Dialog = null;
			}

			if (exceptionToBeThrown != null)
			{
				Toast.makeText(Act_HomeOwnerTransaction_Ledger.this,"Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				
				// Debit and credit are shown with two decimals, so "1500" becomes "1500.00"; the
				// balance is shown exactly as the server sent it.
				float_tot_debit = Float.parseFloat(tot_debit);
				String str_debit = String.format("%.2f", float_tot_debit);
				float_tot_credit = Float.parseFloat(tot_credit);
				String str_credit = String.format("%.2f", float_tot_credit);

				txt_total_credit.setText("₦ " +str_credit);
				txt_total_debit.setText("₦ " +str_debit);
				txt_total_balance.setText("₦ " +tot_bal);

				// List refresh and resize happen only on success; on error, rows gathered before
				// the exception are dropped.
				MyArrList.addAll(rows);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_transaction);
			}
		}
	}

	/**
	 * Measures every row through the adapter and sets the list's height to the sum of the row
	 * heights plus the dividers. For example, three rows of 40px with 1px dividers give 120 + 2 =
	 * 122px, and zero rows give 0. Without an adapter nothing changes.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			// When called from onCreate the list has not been laid out yet, so the width passed
			// here is 0.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// A new row view is built for each position, with no recycled view passed in, so
				// each call does work in proportion to the row count.
				final View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Divider count is rows minus one, and none with zero rows.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Binds each MyArrList row to list_transaction_item, showing a 1-based serial number, a
	 * reordered date and blank credit or debit where the server sent null. It reads the outer
	 * MyArrList rather than its own data field; onCreate passes that same list in.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter 
	{

		private ArrayList<HashMap<String, Object>> data;
		private Activity activity;
		private LayoutInflater inflater = null;

		private String str_id, str_client_id, str_job_id, str_trades_id, str_date,
				str_narration, str_credit, str_debit, str_balance;
		private String balance;
		float float_bal = 0;
		Float flt_total_debit, flt_total_credit=(float) 0, flt_total_balance;
		double sum;


		public LazyImageLoadAdapter(Activity activity,
				ArrayList<HashMap<String, Object>> product_List) {

			this.activity = activity;
			this.data = product_List;
			inflater = (LayoutInflater) this.activity
					.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return MyArrList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map; callers needing the row read
			// MyArrList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		private int sr;

		public class ViewHolder 
		{
			public TextView txt_sr_no,txt_date,txt_particulars, txt_credit, txt_debit,txt_balance;
		}

		private Exception exceptionToBeThrown;

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;

			try
			{

				ViewHolder holder;

				// New row views get a ViewHolder stored as their tag; recycled views reuse it and
				// skip the findViewById lookups.
				if (convertView == null) 
				{
					vi = inflater.inflate(R.layout.list_transaction_item, null);
					holder = new ViewHolder();

					holder.txt_sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.txt_date = (TextView) vi.findViewById(R.id.txt_date);
					holder.txt_particulars = (TextView) vi.findViewById(R.id.txt_particulars);
					holder.txt_credit = (TextView) vi.findViewById(R.id.txt_credit);
					holder.txt_debit = (TextView) vi.findViewById(R.id.txt_debit);
					holder.txt_balance = (TextView) vi.findViewById(R.id.txt_balance);

					vi.setTag(holder);

				} else
					holder = (ViewHolder) vi.getTag();

				str_date = MyArrList.get(position).get("loc_date").toString();
				str_narration = MyArrList.get(position).get("particular").toString();
				str_credit = MyArrList.get(position).get("loc_credit").toString();
				str_debit = MyArrList.get(position).get("loc_debit").toString();
				str_balance = MyArrList.get(position).get("loc_balance").toString();

				sr = position + 1;
				holder.txt_sr_no.setText(sr + "");

				// For a JSON null, org.json's getString returns the text "null", so this string
				// marks an absent value.
				if(str_date.equals("null"))
				{
					holder.txt_date.setText("-");
				}
				else
				{
					// yyyy-MM-dd shown as dd-MM-yyyy
					String[] str_date1 = str_date.split("-");
					// The input must contain at least two dashes; otherwise the index throws, is
					// caught below, and the row keeps whatever it showed before.
					holder.txt_date.setText(str_date1[2]+"-"+str_date1[1]+"-"+str_date1[0]);
				}

				if(str_credit.equals("null"))
				{
					holder.txt_credit.setText("");
				}
				else
				{
					holder.txt_credit.setText(str_credit);
				}
				if(str_debit.equals("null"))
				{
					holder.txt_debit.setText("");
				}
				else
				{
					holder.txt_debit.setText(str_debit);
				}

				holder.txt_particulars.setText(str_narration);
				holder.txt_balance.setText(str_balance);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return vi;
		}
	}
}
