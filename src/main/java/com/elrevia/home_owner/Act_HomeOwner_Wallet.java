/*
 * Shows the homeowner's wallet inside the base layout's content frame. onCreate inflates the
 * wallet layout, wires the deposit button and, when a network is connected, starts
 * asyncTaskGetWalletBalanceList. That task posts the stored user_id to the home_owner_wallet
 * endpoint and parses the balance, total credit and credit records in the background. On the UI
 * thread it appends the records to arraylistWalletBalance, which LazyImageLoadAdapter reads row by
 * row. setListViewHeightBasedOnChildren then sets the list's height to the sum of its rows, so
 * every row fits inside it.
 */
package com.elrevia.home_owner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

/**
 * The homeowner's wallet: balance, total credit and the list of credits, plus a deposit that goes
 * on to Act_PayWithPayStack_Homeowner_Wallet. The credit-limit row of the layout stays hidden.
 */
public class Act_HomeOwner_Wallet extends BaseActivity_HomeOwner {

	/**
	 * Used only in onCreate, to decide whether the wallet fetch starts.
	 */
	ConnectionDetector cd = new ConnectionDetector(this);

	private TextView txt_request;
	private EditText et_deposit_amount;

	private ListView lv_wallet;
	private LazyImageLoadAdapter adapter;
	/**
	 * Rows the adapter reads by position. Each is a map of client_id, credit_date and credit_amt
	 * strings, filled only in onPostExecute.
	 */
	private ArrayList<HashMap<String, Object>> arraylistWalletBalance;

	private TextView txt_total, txt_wallet_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("WALLET");
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_wallet, null);
		// Clears whatever the base layout holds in the frame, so only the wallet view is shown
		// there.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		// These lookups come after addView because findViewById searches the attached view tree,
		// which holds the wallet views only from then on.
		txt_request = (TextView) findViewById(R.id.txt_request);
		et_deposit_amount = (EditText) findViewById(R.id.et_deposit_amount);
		txt_total = (TextView) findViewById(R.id.txt_total);
		txt_wallet_balance = (TextView) findViewById(R.id.txt_wallet_balance);

		// Created before the adapter, whose getCount reads it at once; the list stays empty until
		// the fetch finishes.
		arraylistWalletBalance = new ArrayList<HashMap<String, Object>>();

		txt_request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				double amount = 0;
				try {
					// The text is trimmed before parsing, so " 250 " gives 250.0; an empty or
					// non-numeric entry throws and leaves 0.
					amount = Double.parseDouble(et_deposit_amount.getText().toString().trim());
				} catch (Exception e) {
					amount = 0;
				}
				// An empty, non-numeric or zero amount is refused.
				if (amount != 0) {
					Intent i = new Intent(Act_HomeOwner_Wallet.this, Act_PayWithPayStack_Homeowner_Wallet.class);
					// Sent as a double, so the payment screen has to read "deposit_amount" as a
					// double extra.
					i.putExtra("deposit_amount", amount);
					startActivity(i);
					// The wallet stays in LIST_ACTIVITY, so the payment screen's back brings it back
					// with a fresh balance.
					Act_HomeOwner_Wallet.this.finish();
				} else {
					Toast.makeText(Act_HomeOwner_Wallet.this, "Please Enter Deposit Amount", Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv_wallet = (ListView) findViewById(R.id.lv_wallet);
		adapter = new LazyImageLoadAdapter(this);
		lv_wallet.setAdapter(adapter);

		if (cd.isConnectingToInternet()) {
			// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
			// queuing behind them on the serial executor.
			new asyncTaskGetWalletBalanceList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Offline, nothing is fetched: the list stays empty and the balance views keep the
			// text from the layout.
			Toast.makeText(Act_HomeOwner_Wallet.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
		}
	}

	/****** Adapter Class ************/
	public class LazyImageLoadAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public LazyImageLoadAdapter(Activity a) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Counts the activity's list directly, so any change to that list must be followed by
			// notifyDataSetChanged.
			return arraylistWalletBalance.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map; rows are read from
			// arraylistWalletBalance instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				ViewHolder holder;
				// A recycled row keeps its ViewHolder in its tag, so the three findViewById calls
				// run once per inflated row.
				if (convertView == null) {
					vi = inflater.inflate(R.layout.list_wallet_item, null);
					holder = new ViewHolder();
					holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.transaction_date = (TextView) vi.findViewById(R.id.txt_transaction_date);
					holder.transaction_amount = (TextView) vi.findViewById(R.id.txt_transaction_amount);
					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}

				// Serial numbers are 1-based: the first row shows 1.
				holder.sr_no.setText("" + (position + 1));
				holder.transaction_amount.setText(arraylistWalletBalance.get(position).get("credit_amt").toString());

				// The date comes year first ("Y-M-D") and is shown day first ("D-M-Y").
				String[] credit_date = arraylistWalletBalance.get(position).get("credit_date").toString().split("-");
				// A date without two dashes throws here, and after the catch below the date cell
				// keeps whatever text the view already had.
				holder.transaction_date.setText(credit_date[2] + "-" + credit_date[1] + "-" + credit_date[0]);
			} catch (Exception e) {
				// A failed row is logged and its view is still returned, so one bad record does
				// not stop the list from drawing.
				e.printStackTrace();
			}
			return vi;
		}

		public class ViewHolder {
			public TextView sr_no, transaction_date, transaction_amount;
		}
	}

	/*********************************************** Async Task get Wallet Balance List **************************************************/

	class asyncTaskGetWalletBalanceList extends AsyncTask<String, Integer, String> {

		/**
		 * Built when the task is constructed on the UI thread in onCreate, and shown in
		 * onPreExecute.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Wallet.this);

		/**
		 * Set by doInBackground on any failure and read in onPostExecute to choose the error
		 * toast; it is not rethrown.
		 */
		private Exception exceptionToBeThrown;

		/**
		 * Kept as the server's strings and shown unformatted.
		 */
		private String wallet_bal, tot_credit;

		// Filled in the background and moved into the adapter's list on the UI thread.
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			// Not cancelable, so the spinner blocks the screen until onPostExecute dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Cleared first, so onPostExecute sees only this run's failure.
			this.exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_wallet";

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Mode 0 is MODE_PRIVATE; with no stored user_id an empty string is posted.
				SharedPreferences prefs3 = getSharedPreferences("CallOutJobsPrefs", 0);
				params.add(new BasicNameValuePair("user_id", prefs3.getString("user_id", "")));

				String jsonStr = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params);
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// getString and getJSONArray throw on a missing key, so the first absent field
					// stops parsing and marks the run as failed.
					wallet_bal = jsonObj.getString("wallet_bal");
					tot_credit = jsonObj.getString("tot_credit");

					JSONArray data = jsonObj.getJSONArray("records");
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);

						HashMap<String, Object> hash_product_list = new HashMap<String, Object>();
						hash_product_list.put("client_id", c.getString("fld_client_id"));
						hash_product_list.put("credit_date", c.getString("fld_credit_date"));
						hash_product_list.put("credit_amt", c.getString("fld_credit_amt"));
						// Rows parsed before a failing record stay in rows and are still appended
						// in onPostExecute.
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
			// The return value is unused; the results travel in this task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Any exception from dismissing is swallowed, so the result handling below still
				// runs.
				if (Dialog != null && Dialog.isShowing())
					Dialog.dismiss();
			} catch (final Exception e) {

			}
			// Appended on the UI thread, where the adapter reads the list. This happens before the
			// error check, so rows from a partly failed parse are listed too.
			arraylistWalletBalance.addAll(rows);
			if (this.exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Wallet.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				txt_wallet_balance.setText(wallet_bal);
				// With no rows the balance is still shown, but txt_total keeps its layout text and
				// a toast appears instead.
				if (arraylistWalletBalance.size() > 0) {
					txt_total.setText(tot_credit);
					adapter.notifyDataSetChanged();
					// Resized after the data change, so every fetched row is measured.
					setListViewHeightBasedOnChildren(lv_wallet);
				} else {
					Toast.makeText(Act_HomeOwner_Wallet.this, "No Record To Display.!", Toast.LENGTH_SHORT).show();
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

		// Rows are measured no wider than the list, and the height is left unconstrained so each
		// row reports its full height.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// With a null convertView the adapter inflates a fresh row for each position, only to
			// measure it.
			View view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 60 px with 2 px dividers give 180 + 2 × 2
		// = 184 px, and max(0, …) keeps an empty list at 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// Asks for a new layout pass so the changed height takes effect.
		listView.requestLayout();
	}
}
