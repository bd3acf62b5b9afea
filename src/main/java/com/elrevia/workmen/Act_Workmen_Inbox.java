/*
 * Shows a workman's inbox of conversations and lets them send a message to a homeowner chosen from
 * a spinner. onCreate inflates the inbox layout into the base activity's frame and, if a
 * connection is present, starts inbox_task. When inbox_task finishes, it fills MyArrList for
 * LazyImageLoadAdapter and then starts getHomeownerNameForChat, which appends names to
 * homeownerNameArrayList, the list behind the spinner. onClick turns the selected spinner entry
 * into a receiver id through getIdByName, stores it in str_homeowner_id, and starts
 * send_message_task, which reads that field in the background. Tapping an inbox row opens the chat
 * screen and finishes this activity.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.models.Model_Chatting_AutocompleteNames;
import com.elrevia.utils.Class_ImageLoader;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.InboxDetails;
import com.elrevia.utils.RoundedImageView;
import com.elrevia.utils.ServiceHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Inbox extends BaseActivity_Workmen implements View.OnClickListener{

	private ListView lv_message;
	ConnectionDetector cd;
	private LazyImageLoadAdapter adapter;
	/**
	 * Backing list for the inbox rows. The adapter's getCount, getItem and getView read this field
	 * directly. It is only changed in inbox_task.onPostExecute, which runs on the main thread.
	 */
	private ArrayList<InboxDetails> MyArrList;
	private EditText et_message;
	private TextView tv_sender_label;
	private Spinner sp_search_contact;
	/**
	 * Entry 0 is always the placeholder with id "0", added in onCreate. getIdByName and onClick
	 * treat "0" as "no homeowner chosen".
	 */
	private ArrayList<Model_Chatting_AutocompleteNames> homeownerNameArrayList = new ArrayList<Model_Chatting_AutocompleteNames>();

	/**
	 * str_homeowner_id is written by onClick just before send_message_task starts, and that task
	 * reads it in doInBackground.
	 */
	private String str_message,str_homeowner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseActivity_Workmen.tv_activity_title.setText("INBOX");
		Class_Global.LIST_ACTIVITY.add(this);
		FrameLayout content_frame=(FrameLayout)findViewById(R.id.content_frame);
		View child_activity=getLayoutInflater().inflate(R.layout.xml_inbox, null);
		// Clears whatever the base frame held, so only the inbox layout is shown inside
		// content_frame.
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		cd 		 = 	new ConnectionDetector(Act_Workmen_Inbox.this);

		MyArrList = new ArrayList<InboxDetails>();

		// Lifts the main-thread network ban for the whole activity.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		this.sp_search_contact=(Spinner)findViewById(R.id.sp_search_contact);
		this.et_message=(EditText)findViewById(R.id.et_message);
		this.tv_sender_label=(TextView)findViewById(R.id.tv_sender_label);
		this.tv_sender_label.setText("Select Homeowner");
		lv_message = (ListView) findViewById(R.id.lv_message);

		// Without a connection no load is started and no message is shown, so the list stays
		// empty. On HONEYCOMB and later, the thread-pool executor lets this task run in parallel
		// with other AsyncTasks instead of queuing behind them.
		if (cd.isConnectingToInternet()) {
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
				new inbox_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new inbox_task().execute();
			}
		}


		// The adapter is created after the task is started. This works because onPostExecute is
		// posted to the main thread and cannot run before onCreate returns, so adapter is set by
		// the time it is used.
		adapter = new LazyImageLoadAdapter(Act_Workmen_Inbox.this, MyArrList);

		lv_message.setAdapter(adapter);
		lv_message.setTextFilterEnabled(true);

		homeownerNameArrayList.add(new Model_Chatting_AutocompleteNames("Select Home Owner","0"));

		// MyArrList is still empty here, so the loop adds nothing and the height becomes 0 +
		// divider * max(0, -1) = 0. inbox_task recomputes the height after the rows arrive.
		setListViewHeightBasedOnChildren(lv_message);

		TextView txt_post_message=(TextView)findViewById(R.id.txt_post_message);
		txt_post_message.setOnClickListener(Act_Workmen_Inbox.this);

		if (homeownerNameArrayList.size() > 0) {
			// The spinner adapter wraps the same list that getHomeownerNameForChat later appends
			// to, so fetched names land in this adapter's backing list.
			ArrayAdapter<Model_Chatting_AutocompleteNames> dataAdapter = new ArrayAdapter<Model_Chatting_AutocompleteNames>(Act_Workmen_Inbox.this,
					android.R.layout.simple_spinner_dropdown_item,homeownerNameArrayList);

			sp_search_contact.setAdapter(dataAdapter);
		}
	}

	@Override public void onClick(View v) {

		if (v.getId() == R.id.txt_post_message) {
			// The spinner item's toString() text is what gets matched against each entry's
			// getName() in getIdByName.
			String name = sp_search_contact.getSelectedItem().toString().trim();
			this.str_homeowner_id = getIdByName(name);

			this.str_message=et_message.getText().toString();

			// The checks run in order: homeowner, then message, then connection. For example,
			// leaving the placeholder selected gives id "0" and the "Please Select Homeowner"
			// toast. When offline, nothing is sent and nothing is shown.
			if (this.str_homeowner_id.trim().equals("0")) {
				Toast.makeText(getApplicationContext(), "Please Select Homeowner", Toast.LENGTH_LONG).show();
			} else if (str_message.length() == 0) {
				Toast.makeText(getApplicationContext(), "Please Enter Message", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
					new send_message_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new send_message_task().execute();
				}
			}
		}

	}

	/**
	 * Fixes the list's height to the sum of every row's measured height plus one divider between
	 * each pair of rows. For example, three rows of 100px with a 2px divider give 300 + 2*2 = 304.
	 * Each row is measured at most the list's current width, with unlimited height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null){
			int totalHeight = 0;

			int desiredWidth =
					View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				// Passing null for convertView builds a fresh row for every position. For this
				// adapter, that also attaches a click listener and starts an image load each time.
				View listItem = listAdapter.getView(i, null, listView);

				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Scans the names in order and returns the trimmed receiver id of the first exact match, so
	 * duplicate names resolve to the earliest entry. If there is no match or an exception occurs,
	 * it returns "0", which onClick reports as no homeowner selected.
	 */
	private String getIdByName(String name) {
		String id="0";
		try {
			for (int i = 0; i < homeownerNameArrayList.size(); i++) {
				String custName = homeownerNameArrayList.get(i).getName();
				if (custName.equals(name)) {
					id = homeownerNameArrayList.get(i).getReceiverId().trim();
					return id;
				}
			}
		}
		catch (Exception e){

		}
		return id;
	}

	/**
	 * Renders one inbox row per MyArrList entry. The constructor stores the same list as
	 * categoryList, but every accessor reads MyArrList from the enclosing activity.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter {

		public Context context;
		public ArrayList<InboxDetails>orig;
		public ArrayList<InboxDetails> categoryList;
		private LayoutInflater inflater;
		private SimpleDateFormat df;
		private String formattedDate;

		public LazyImageLoadAdapter(Context context, ArrayList<InboxDetails>categoryList) {

			this.context = context;
			this.categoryList = categoryList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			return MyArrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // A recycled row reuses the child views cached in its ViewHolder tag, so findViewById
			 // runs only when a row is first inflated.
			 View vi=convertView;
			ViewHolder holder = null;

			if (convertView == null) {
				vi = LayoutInflater.from(context).inflate(R.layout.list_inbox_new_item, parent,false);

				holder = new ViewHolder();

				holder.workmen_id=(TextView)vi.findViewById(R.id.txt_workmen_id);
				holder.workmen_name=(TextView)vi.findViewById(R.id.txt_workmen_name);
				holder.unread=(TextView)vi.findViewById(R.id.txt_unread);
				holder.fl_unread=(FrameLayout)vi.findViewById(R.id.fl_unread);
				holder.date=(TextView)vi.findViewById(R.id.txt_date);
				holder.time=(TextView)vi.findViewById(R.id.txt_time);
				holder.message=(TextView)vi.findViewById(R.id.txt_message);
				holder.img_profile=(RoundedImageView)vi.findViewById(R.id.img_profile);
				vi.setTag(holder);

			} else {
				holder = (ViewHolder) vi.getTag();
			}

			final View viewsel=vi;

			holder.workmen_id.setText(MyArrList.get(position).get_trades_sender_id());
			holder.workmen_name.setText(MyArrList.get(position).get_tradesman_fname()+" "+MyArrList.get(position).get_tradesman_lname());

			// send_date must hold a date part, a space, then a time with ':' separators. A value
			// with no space leaves date_time with one element, so index 1 fails.
			String[] date_time=MyArrList.get(position).get_send_date().split(" ");
			String date1=date_time[0];
			String time1=date_time[1];

			Date d=new Date();
			df = new SimpleDateFormat("yyyy-MM-dd");
			formattedDate = df.format(d.getTime());
			// compareTo returns 0 only when the strings are identical. So the label reads "Today"
			// only when the date part matches today's date formatted as yyyy-MM-dd; otherwise the
			// raw date part is shown.
			int com1=formattedDate.compareTo(date1);
			if(com1 == 0){
				holder.date.setText("Today");
			}else{
				holder.date.setText(date1);
			}

			// Only the hour and minute are kept, with a leading comma so the text follows the date
			// label. For example, "14:05:33" is shown as ",14:05".
			String[] split_time=time1.split(":");
			String hr=split_time[0];
			String min=split_time[1];
			holder.time.setText(","+hr+":"+min);//time
			holder.message.setText(MyArrList.get(position).get_message());
			holder.unread.setText(MyArrList.get(position).get_cnt());

			// The unread badge is shown only when the count parses to a positive number. A null,
			// blank or non-numeric value such as "abc" leaves count at 0 and hides the badge.
			String strCount=MyArrList.get(position).get_cnt();
			//convert string unread count into number

			int count=0;
			if(strCount!=null){
				try{
					if(strCount.trim().length()>0){
						count=Integer.parseInt(strCount);
					}else{
						count=0;
					}
				}catch(Exception e){e.printStackTrace();}
			}else{
				count=0;
			}

			if(count>0){
				holder.fl_unread.setVisibility(View.VISIBLE);
			}else{
				holder.fl_unread.setVisibility(View.GONE);
			}

			// Opens the chat screen with the sender id, photo name and full name as extras. It
			// then finishes this activity, so going back does not return to this inbox instance.
			viewsel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String trade_sender_id=MyArrList.get(position).get_trades_sender_id();
					String trademen_photo=MyArrList.get(position).get_tradesman_photo();
					String trademen_name=MyArrList.get(position).get_tradesman_fname()+" "+MyArrList.get(position).get_tradesman_lname();
					Intent i=new Intent(Act_Workmen_Inbox.this,Act_Wokmen_Chating.class);
					i.putExtra("trademen_photo",trademen_photo);
					i.putExtra("trade_sender_id", trade_sender_id);
					i.putExtra("trademen_name", trademen_name);
					startActivity(i);
					finish();
				}
			});

			int loader = R.drawable.profile_icon1;

			ImageView image = holder.img_profile;
			// The photo URL is BASE_URL_IMAGES followed by uploads/attachment/ and the stored
			// photo file name.
			String image_url=Class_Global.BASE_URL_IMAGES+"uploads/attachment/"+MyArrList.get(position).get_tradesman_photo();

			// Class_ImageLoader downloads the photo off the UI thread, with profile_icon1 as the
			// placeholder meanwhile and when the name is empty or the download fails.
			Class_ImageLoader imgLoad=new Class_ImageLoader(Act_Workmen_Inbox.this);
			imgLoad.DisplayImage(image_url, loader, image);

			return vi;
		}

		public class ViewHolder {
			public TextView id;
			public TextView workmen_id;
			public TextView workmen_name;
			public TextView unread;
			FrameLayout fl_unread;
			public TextView date;
			public TextView time;
			public TextView message;
			public RoundedImageView img_profile;
		}

	}

	/**
	 * Loads the inbox for the stored user_id and appends one InboxDetails per entry to MyArrList
	 * on the main thread.
	 */
	class inbox_task extends AsyncTask<String, Integer, String> {

		private String mchat_id;
		private String trades_id;
		private String client_id;
		private String message;
		private String trades_sender_id;
		private String send_date;
		private String tradesman_fname;
		private String tradesman_lname;
		private String tradesman_photo;
		private String cnt;
		private String count,status,u_id;

		private String user_id;
		private Exception exceptionToBeThrown;
		private ArrayAdapter<String> dataAdapter;
		private ArrayList<InboxDetails> rows = new ArrayList<InboxDetails>();
		/**
		 * Each task instance creates its own non-cancelable dialog. It is shown in onPreExecute
		 * and dismissed and set to null in onPostExecute.
		 */
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Inbox.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Dialog.setTitle(Act_Workmen_Inbox.this.getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			// Preparing post params
			String url = Class_Global.BASE_URL_WORKMEN + "workmen_inbox";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				// The user id comes from the CallOutJobsPrefs preferences. If it is absent, an
				// empty string is still posted.
				SharedPreferences preferences= getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				user_id=preferences.getString("user_id", "");

				params_s.add(new BasicNameValuePair("user_id",user_id));

				ServiceHandler serviceClient = new ServiceHandler();
				String json = serviceClient.makeServiceCall(url, ServiceHandler.POST, params_s);

				try {
					// The reply must be an object with a "result" array. A missing key in any
					// entry ends the loop and fails the load.
					JSONArray data = new JSONObject(json).getJSONArray("result");
					for (int j = 0; j < data.length(); j++) {
						JSONObject cc = data.getJSONObject(j);
						InboxDetails ch=new InboxDetails();

						// The homeowner's loc_client_* fields are stored through the
						// tradesman-named setters. The adapter later reads them back through the
						// matching getters for the row name, photo and sender id.
						mchat_id= cc.getString("loc_mchat_id");
						trades_id = cc.getString("loc_trades_id");
						client_id = cc.getString("loc_client_id");
						message = cc.getString("loc_message");
						trades_sender_id = cc.getString("loc_client_sender_id");
						send_date = cc.getString("loc_send_date");
						tradesman_fname = cc.getString("loc_client_fname");
						tradesman_lname = cc.getString("loc_client_lname");
						cnt = cc.getString("cnt");
						tradesman_photo = cc.getString("loc_photo");

						ch.set_mchat_id(mchat_id);
						ch.set_trades_id(trades_id);
						ch.set_client_id(client_id);
						ch.set_message(message);
						ch.set_trades_sender_id(trades_sender_id);
						ch.set_send_date(send_date);
						ch.set_tradesman_fname(tradesman_fname);
						ch.set_tradesman_lname(tradesman_lname);
						ch.set_tradesman_photo(tradesman_photo);
						ch.set_cnt(cnt);
						// Rows are collected in the task's own list rather than MyArrList, so the
						// shared list is only changed on the main thread.
						rows.add(ch);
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
		protected void onPostExecute(String message) {
			super.onPostExecute(message);

			// The homeowner-name load starts only after the inbox load ends, whether the inbox
			// load succeeded or not, and only when a connection is present. Until it finishes, the
			// spinner holds only the placeholder.
			try {
				if (cd.isConnectingToInternet()) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new getHomeownerNameForChat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new getHomeownerNameForChat().execute();
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}


			// Dismissing can throw if the dialog's window is no longer attached. Those exceptions
			// are swallowed so the result handling below still runs.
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

			// On failure the rows parsed before the error are not shown.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Inbox.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				// addAll appends to whatever is already in MyArrList. The height is then
				// recomputed, because it was fixed at 0 when the list was empty.
				MyArrList.addAll(rows);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_message);
			}
		}
	}

	/**
	 * Posts the sender's user id, the chosen receiver id and the message text to send_message. On
	 * a "success" status, it shows a toast and clears the input field.
	 */
	class send_message_task extends AsyncTask<String, Integer, String> {

		private String user_id,message,status;

		private Exception exceptionToBeThrown;
		private ArrayAdapter<String> dataAdapter;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Inbox.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The text is read from the field on the main thread, before the background work
			// starts. This is the value that gets posted.
			message=et_message.getText().toString();

			Dialog.setTitle(Act_Workmen_Inbox.this.getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			// Preparing post params
			String url = Class_Global.BASE_URL_WORKMEN + "send_message";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences= getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				user_id=preferences.getString("user_id", "");

				params_s.add(new BasicNameValuePair("sender_id", user_id));
				// The receiver id is read from the activity field that onClick set before starting
				// this task.
				params_s.add(new BasicNameValuePair("recievers_id", str_homeowner_id));
				params_s.add(new BasicNameValuePair("message", message));

				ServiceHandler serviceClient = new ServiceHandler();
				String json = serviceClient.makeServiceCall(url, ServiceHandler.POST, params_s);

				try {
					JSONObject response=new JSONObject(json);
					// A reply without a "status" key throws JSONException. onPostExecute then
					// shows the server-problem toast.
					status=response.getString("status");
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
		protected void onPostExecute(String message) {
			super.onPostExecute(message);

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

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Inbox.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			} else {
				String statusSuccess="success";

				// Any status other than "success" produces no message and leaves the typed text in
				// place.
				if(status.equals(statusSuccess)){
					Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();

					et_message.setText("");
				}

				// This task does not change MyArrList, so the inbox rows stay exactly as
				// inbox_task loaded them.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches the homeowners the user can message, parsing a top-level JSON array whose objects
	 * have fname, lname and receiverId. It runs without a progress dialog, right after inbox_task
	 * finishes.
	 */
	class getHomeownerNameForChat extends AsyncTask<String, Void, String> {

		private String user_id;
		private Exception exceptionToBeThrown;
		private ArrayList<HashMap<String, Object>> map;
		private ArrayList<Model_Chatting_AutocompleteNames> rows = new ArrayList<Model_Chatting_AutocompleteNames>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			exceptionToBeThrown = null;

			// Preparing post params
			String url = Class_Global.BASE_URL_WORKMEN + "getHomeownerNamesForChat";
			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
				user_id = preferences.getString("user_id", "");


				params_s.add(new BasicNameValuePair("user_id", user_id));

				ServiceHandler serviceClient = new ServiceHandler();
				String json = serviceClient.makeServiceCall(url, ServiceHandler.POST, params_s);


				try {
					JSONArray data = new JSONArray(json);

					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);

						String fname = c.getString("fname").trim();
						String lname = c.getString("lname").trim();
						String receiverId = c.getString("receiverId").trim();

						// The last name is added only when it is non-empty after trimming. For
						// example, fname "X" with lname "Y" gives "X Y", and with an empty lname
						// gives "X".
						String name = fname + (lname.length() > 0 ? " " + lname : "");

						Model_Chatting_AutocompleteNames model = new Model_Chatting_AutocompleteNames(name, receiverId);

						rows.add(model);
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
		protected void onPostExecute(String message) {
			super.onPostExecute(message);
			// Appending to homeownerNameArrayList fills the spinner's own backing list, and the
			// adapter is then notified. exceptionToBeThrown is not checked here, so rows parsed
			// before a failure are still added.
			homeownerNameArrayList.addAll(rows);
			((ArrayAdapter) sp_search_contact.getAdapter()).notifyDataSetChanged();
		}
	}
}
