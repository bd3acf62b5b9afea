package com.elrevia.workmen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class Act_Workmen_Wallet extends BaseActivity_Workmen {

	// Connection detector class
	ConnectionDetector cd = new ConnectionDetector(this);

	private TextView txt_request;

	String deposit_amount;
	private EditText et_deposit_amount;

	private TableRow trCreditLimit;

	// Wallet List
	private ListView lv_wallet;
	// LazyImageLoadAdapter for wallet entries
	private LazyImageLoadAdapter adapter;
	// ArrayList for wallet entries
	private ArrayList<HashMap<String, Object>> arraylistWalletBalance;

	private TextView txt_total, txt_wallet_balance;
	private String str_total;

	private TextView tvCreditLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set layout xml_home_owner_wallet
		tv_activity_title.setText("WALLET");
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_wallet, null);
		// The base layout's placeholder content is cleared so only the wallet layout is shown in
		// the frame.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		txt_request = (TextView) findViewById(R.id.txt_request);
		et_deposit_amount = (EditText) findViewById(R.id.et_deposit_amount);
		tvCreditLimit = (TextView) findViewById(R.id.tvCreditLimit);
		trCreditLimit = (TableRow) findViewById(R.id.trCreditLimit);
		trCreditLimit.setVisibility(View.VISIBLE);

		// Wallet List
		// Array List Declaration for wallet entries
		arraylistWalletBalance = new ArrayList<HashMap<String, Object>>();

		txt_request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				deposit_amount = et_deposit_amount.getText().toString().trim();
				try {
					Double.parseDouble(deposit_amount);
				} catch (NumberFormatException e) {
					// Text that is no number, such as a lone ".", is refused like an empty field.
					deposit_amount = "";
				}

				// The length check runs first, so an empty field never reaches parseDouble, and a
				// zero amount is refused as well.
				if (deposit_amount.length() != 0 && Double.parseDouble(deposit_amount) != 0) {

					Intent i = new Intent(Act_Workmen_Wallet.this, Act_PayWithPayStack_Workmen_Wallet.class);
					i.putExtra("deposit_amount", Double.parseDouble(deposit_amount));
					startActivity(i);
					// This screen is closed once payment starts, so its balance is only fetched
					// again when the wallet screen is opened anew.
					Act_Workmen_Wallet.this.finish();
				} else {
					Toast.makeText(Act_Workmen_Wallet.this, "Please Enter Deposit Amount", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Check if internet present or not
		if (cd.isConnectingToInternet()) {
			// From API 11 the task is run on the thread pool, so it does not wait behind other
			// AsyncTasks in the default serial queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new asyncTaskGetWalletBalanceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new asyncTaskGetWalletBalanceList().execute();
		}

		// Wallet entry List
		// Locate the ListView in xml_home_owner_wallet.xml
		lv_wallet = (ListView) findViewById(R.id.lv_wallet);
		// Pass results to ListViewAdapter Class
		adapter = new LazyImageLoadAdapter(this, arraylistWalletBalance);
		// Binds the Adapter to the ListView
		lv_wallet.setAdapter(adapter);
		// The list is still empty here, so this gives the ListView no row height; onPostExecute
		// measures it again once records arrive.
		setListViewHeightBasedOnChildren(lv_wallet);
		
		// These lookups run after the task is started, but onPostExecute runs on the main thread
		// only after onCreate returns, so both views are set before they are written.
		txt_total = (TextView)findViewById(R.id.txt_total);
		txt_wallet_balance = (TextView)findViewById(R.id.txt_wallet_balance);
	}

	/****** Adapter Class ************/
	public class LazyImageLoadAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater = null;

		private String str_tradesman_id, str_credit_date, str_credit_amt, str_total;
		private int sr;

		private double total = 0.00, total1;

		private Exception exceptionToBeThrown;

		public LazyImageLoadAdapter(Activity a, ArrayList<HashMap<String, Object>> menu_List) {
			activity = a;
			data = menu_List;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count is read from the outer list, which is the same object passed in as data.
			return arraylistWalletBalance.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				ViewHolder holder;

				// ViewHolder pattern to make fast wallet list
				if (convertView == null) {
					// Inflate the layout for a wallet item from list_wallet_item.xml
					vi = inflater.inflate(R.layout.list_wallet_item, null);
					// Locate the TextViews in list_wallet_item.xml
					holder = new ViewHolder();
					holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.transaction_date = (TextView) vi.findViewById(R.id.txt_transaction_date);
					holder.transaction_amount = (TextView) vi.findViewById(R.id.txt_transaction_amount);

					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}

				str_tradesman_id = arraylistWalletBalance.get(position).get("tradesman_id").toString();
				str_credit_date = arraylistWalletBalance.get(position).get("credit_date").toString();
				str_credit_amt = arraylistWalletBalance.get(position).get("credit_amt").toString();

				// The date is expected as three dash-separated parts, year first, and is shown day
				// first, e.g. "Y-M-D" becomes "D-M-Y". With fewer than two dashes the index fails,
				// the exception is caught below, and the row keeps whatever text it had.
				String[] str_credit_date1 = str_credit_date.split("-");

				// Row numbers start at 1 for position 0.
				sr = position + 1;

				holder.sr_no.setText("" + sr);
				holder.transaction_date.setText(str_credit_date1[2] + "-" + str_credit_date1[1] + "-" + str_credit_date1[0]);
				holder.transaction_amount.setText(str_credit_amt);
				
			} catch (Exception e) {
				e.printStackTrace();
				this.exceptionToBeThrown = e;
			}
			return vi;
		}

		public class ViewHolder {

			public TextView sr_no, transaction_date, transaction_amount;

		}
	}

	/*********************************************** Async Task get Wallet Balance List **************************************************/

	class asyncTaskGetWalletBalanceList extends AsyncTask<String, Integer, String> {

		private String user_id;

		// Progress Dialog
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Wallet.this);

		private Exception exceptionToBeThrown;

		private ArrayAdapter<String> dataAdapter;

		private String u_id, status, wallet_bal, wallet_bal_limit, tot_credit, username;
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
		protected String doInBackground(String... args) {
			this.exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN + "workmen_wallet";

			try {
				// Making a request to url and getting response
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Mode 0 is private to the app; without a stored id an empty user_id is sent.
				SharedPreferences prefs3 = getSharedPreferences("CallOutJobsPrefs", 0);
				user_id = prefs3.getString("user_id", "");

				params.add(new BasicNameValuePair("user_id", user_id));

				// Creating service handler class instance
				String jsonStr = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params);
				try {

					JSONObject jsonObj;
					jsonObj = new JSONObject(jsonStr);

					// getString throws if a key is absent, which skips every record, leaves the
					// list as it was and ends with the server-problem toast.
					wallet_bal = jsonObj.getString("wallet_bal");
					// Kept as the dashboard keeps it, for the withdrawal screen to show and check.
					getSharedPreferences("workmen_prefs", 0).edit().putString("wallet_balance", wallet_bal).apply();
					tot_credit = jsonObj.getString("tot_credit");
					wallet_bal_limit = jsonObj.getString("wallet_bal_limit");

					// Getting JSON Array node
					JSONArray data = jsonObj.getJSONArray("records");

					// looping through all records
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);

						// tmp hashmap for single record
						HashMap<String, Object> hash_product_list = new HashMap<String, Object>();

						// adding each child node to HashMap key => value

						hash_product_list.put("tradesman_id", c.getString("fld_tradesman_id"));
						hash_product_list.put("credit_date", c.getString("fld_credit_date"));
						hash_product_list.put("credit_amt", c.getString("fld_credit_amt"));

						// adding record to the task's rows, which reach the wallet list in onPostExecute
						rows.add(hash_product_list);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					this.exceptionToBeThrown = e;
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.exceptionToBeThrown = e;
			}
			// The result is unused; the values and rows reach onPostExecute through the task's
			// fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// dismiss the dialog box
			try {
				if (Dialog != null)
					if (Dialog.isShowing())
						Dialog.dismiss();
			} catch (final Exception e) {

			}
			// if error/exception occurs
			if (this.exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Wallet.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				arraylistWalletBalance.addAll(rows);
				// The total credit is only shown when at least one record came back; balance and
				// limit are shown in both cases.
				if (arraylistWalletBalance.size() > 0) {
					txt_wallet_balance.setText(wallet_bal);
					txt_total.setText(tot_credit);
					tvCreditLimit.setText(" " + wallet_bal_limit);
					
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_wallet);

				} else {
					txt_wallet_balance.setText(wallet_bal);
					tvCreditLimit.setText(" " + wallet_bal_limit);
					Toast.makeText(Act_Workmen_Wallet.this, "No Record To Display.!", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Method for Setting the Height of the ListView dynamically to fit all of its items.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		// The ListView width bounds each row, so rows that wrap text are measured at the width
		// they will really get.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row for each measurement, so no
			// visible row is reused.
			view = listAdapter.getView(i, null, listView);

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers, e.g. 3 rows of 40 px with a 2 px divider give 120 + 4 = 124
		// px. With no rows there is no divider.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
