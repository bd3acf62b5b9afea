/*
 * Shows the message thread between the home owner and one tradesman, whose id, photo and name
 * arrive in the starting intent. GetMessagesAsyncTask posts the two ids to
 * getTradesmanWiseMessages and replaces messagesArrayList. The inner adapter reads that list
 * directly to draw sent and received bubbles. Sending starts from ll_send: the trimmed text goes
 * into chat_txt, and SendMessagesAsyncTask posts it to send_message. A "success" reply starts a
 * fresh load, so the new message appears from the server. Messages load on create and on each
 * refresh tap. chat_txt and trade_sender_id are written on the main thread and read by the tasks'
 * background threads.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.models.Model_Chatting;
import com.elrevia.utils.Class_ImageLoader;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.RoundedImageView;
import com.elrevia.utils.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HomeOwner_Chating extends BaseActivity_HomeOwner {

	private TextView txt_profile_name;
	private RoundedImageView img_profile;

	ConnectionDetector cd = new ConnectionDetector(this);
	private RecyclerView recyclerView;
	ChattingRecyclerAdapter chatingAdapter;
	private ArrayList<Model_Chatting> messagesArrayList = new ArrayList<Model_Chatting>();

	/**
	 * trade_sender_id is the receiver when sending and the tradesmanId when loading.
	 */
	private String trade_sender_id,trademen_photo,trademen_name;
	private EditText et_chatting_text;
	private LinearLayout ll_send;
	/**
	 * Holds the outgoing text because the edit box is cleared as soon as the send task starts.
	 */
	private String chat_txt;
	private ImageView img_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_activity_title.setText("MESSAGES");

		Class_Global.LIST_ACTIVITY.add(this);

		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_chatting, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		// Permit network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);


		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra; Class_ImageLoader then shows the
		// placeholder.
		trade_sender_id = intent.getStringExtra("trade_sender_id");
		trademen_photo = intent.getStringExtra("trademen_photo");
		trademen_name = intent.getStringExtra("trademen_name");


		img_profile = (RoundedImageView) findViewById(R.id.img_profile);
		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		txt_profile_name = (TextView) findViewById(R.id.txt_profile_name);


		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The adapter starts with the empty list until the first load finishes.
		chatingAdapter = new ChattingRecyclerAdapter(this);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				this);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(chatingAdapter);

		txt_profile_name.setText(trademen_name);

		init();

		// Loads the thread once on open, so it shows without a refresh tap.
		if (cd.isConnectingToInternet()) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)

				new GetMessagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			else

				new GetMessagesAsyncTask().execute();

		} else {
			Toast.makeText(getApplicationContext(),
					"No Internet Connection", Toast.LENGTH_SHORT).show();
		}

		int loader = R.drawable.avtar_icon;
		ImageView image = img_profile;
		String image_url = Class_Global.BASE_URL_IMAGES + "uploads/attachment/"
				+ trademen_photo;

		// Class_ImageLoader downloads the photo off the main thread, with avtar_icon as the
		// placeholder meanwhile and when the name is empty or null or the download fails.
		new Class_ImageLoader(Act_HomeOwner_Chating.this).DisplayImage(image_url, loader, image);



		// A refresh reloads the whole thread rather than only new messages.
		img_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cd.isConnectingToInternet()) {

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)

						new GetMessagesAsyncTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					else

						new GetMessagesAsyncTask().execute();

				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	private void init() {

		et_chatting_text = (EditText) findViewById(R.id.et_chatting_text);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);

		ll_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideSoftKeyboard();

				// Trimming means input of only spaces counts as empty and gets the "Please Enter
				// Text" toast.
				chat_txt = et_chatting_text.getText().toString().trim();

				if (chat_txt.length() == 0) {

					Toast.makeText(getApplicationContext(),
							"Please Enter Text", Toast.LENGTH_SHORT)
							.show();

				}

				else {

					if (cd.isConnectingToInternet()) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)

							new SendMessagesAsyncTask()
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						else

							new SendMessagesAsyncTask().execute();

						// Cleared right after the task starts. The message text is already held in
						// chat_txt.
						et_chatting_text.setText("");

					} else {
						Toast.makeText(getApplicationContext(),
								"No Internet Connection", Toast.LENGTH_SHORT)
								.show();
					}

				}


			}
		});

	}

	class SendMessagesAsyncTask extends AsyncTask<String, Integer, String> {

		protected ProgressDialog dialogSendMessage = new ProgressDialog(
				Act_HomeOwner_Chating.this);
		private String user_id;
		private Exception exceptionToBeThrown;
		private String message;

		private ArrayAdapter<String> dataAdapter;
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogSendMessage.setTitle(getResources().getString(
					R.string.app_name));
			dialogSendMessage.setMessage("Please Wait......");
			dialogSendMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogSendMessage.setCanceledOnTouchOutside(false);
			dialogSendMessage.setCancelable(false);
			dialogSendMessage.show();
		}

		@Override
		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;

			// Posts sender_id (stored user id), recievers_id (the tradesman) and the message.
			String url = Class_Global.BASE_URL_HOMEOWNER + "send_message";

			try {

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferences = getSharedPreferences(
						"CallOutJobsPrefs", Context.MODE_PRIVATE);
				user_id = preferences.getString("user_id", "");

				params_s.add(new BasicNameValuePair("sender_id", user_id));

				params_s.add(new BasicNameValuePair("recievers_id",
						trade_sender_id));

				params_s.add(new BasicNameValuePair("message", chat_txt));

				String json = new ServiceHandler().makeServiceCall(url,
						ServiceHandler.POST, params_s);

				try {


					// The reply must be a JSON object with a status field. A missing field raises
					// JSONException, which is recorded as the failure.
					JSONObject jsonObj = new JSONObject(json);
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				if (dialogSendMessage != null
						&& dialogSendMessage.isShowing())
					dialogSendMessage.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Chating.this,
						"Internal server problem...",
						Toast.LENGTH_SHORT).show();
			} else {

				// Any status other than "success" leaves the list as it was, with no message.
				if (status.equals("success")) {

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)

						new GetMessagesAsyncTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					else

						new GetMessagesAsyncTask().execute();

				}

			}

		}

	}

	class GetMessagesAsyncTask extends AsyncTask<String, Void, String> {

		protected ProgressDialog dialogGetMessages = new ProgressDialog(
				Act_HomeOwner_Chating.this);
		private String user_id;
		private Exception exceptionToBeThrown;
		/**
		 * Filled on the background thread and copied into messagesArrayList only in onPostExecute,
		 * so the adapter never reads a list while it is being built.
		 */
		private ArrayList<Model_Chatting> rows = new ArrayList<Model_Chatting>();

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogGetMessages.setTitle(getResources().getString(
					R.string.app_name));
			dialogGetMessages.setMessage("Please Wait......");
			dialogGetMessages.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogGetMessages.setCanceledOnTouchOutside(false);
			dialogGetMessages.setCancelable(false);
			dialogGetMessages.show();
		}

		@Override
		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_HOMEOWNER
					+ "getTradesmanWiseMessages";

			try {


				SharedPreferences preferences = getSharedPreferences(
						"CallOutJobsPrefs", Context.MODE_PRIVATE);
				user_id = preferences.getString("user_id", "");

				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				params_s.add(new BasicNameValuePair("clientId", user_id));

				params_s.add(new BasicNameValuePair("tradesmanId",
						trade_sender_id));

				String json = new ServiceHandler().makeServiceCall(url,
						ServiceHandler.POST, params_s);

				// Any exception, including a missing field in one element, ends the loop. rows
				// keeps the elements read before it.
				JSONArray data = new JSONArray(json);

				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);

					Model_Chatting model_chatting = new Model_Chatting();
					model_chatting.setFld_mchat_id(c.getString("fld_mchat_id"));
					model_chatting.setFld_message(c.getString("fld_message"));
					model_chatting.setFld_trades_id(c.getString("fld_trades_id"));
					model_chatting.setFld_client_sender_id(c
							.getString("fld_client_sender_id"));

					model_chatting.setFld_client_id(c.getString("fld_client_id"));
					model_chatting.setFld_trades_sender_id(c
							.getString("fld_trades_sender_id"));
					model_chatting.setFld_send_date(c
							.getString("fld_send_date"));

					rows.add(model_chatting);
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

				if (dialogGetMessages != null
						&& dialogGetMessages.isShowing())
					dialogGetMessages.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every recorded failure, including a parse error, shows this connectivity toast.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_HomeOwner_Chating.this,
						"No internet connectivity found...",
						Toast.LENGTH_SHORT).show();
			}

			// The shared list is replaced here on the main thread. If parsing failed partway, only
			// the messages read so far are shown.
			messagesArrayList = new ArrayList<Model_Chatting>();
			messagesArrayList.addAll(rows);

			// A new adapter and layout manager are set on each load. setStackFromEnd(true) anchors
			// the view to the last item, so the end of the thread is in view.
			chatingAdapter = new ChattingRecyclerAdapter(
					Act_HomeOwner_Chating.this);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Act_HomeOwner_Chating.this);
			linearLayoutManager.setStackFromEnd(true);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(chatingAdapter);

			chatingAdapter.notifyDataSetChanged();

		}

	}

	public class RecyclerViewHolder extends RecyclerView.ViewHolder {
		LinearLayout ll_sender, ll_receiver;
		TextView tv_sent_message, tv_received_message, tv_sent_time,
				tv_receive_time;


		public RecyclerViewHolder(View itemView) {
			super(itemView);

			ll_sender = (LinearLayout) itemView.findViewById(R.id.ll_sender);
			ll_receiver = (LinearLayout) itemView
					.findViewById(R.id.ll_receiver);
			tv_received_message = (TextView) itemView
					.findViewById(R.id.tv_received_message);
			tv_sent_message = (TextView) itemView
					.findViewById(R.id.tv_sent_message);
			tv_sent_time = (TextView) itemView.findViewById(R.id.tv_sent_time);
			tv_receive_time = (TextView) itemView.findViewById(R.id.tv_receive_time);

		}

	}

	public class ChattingRecyclerAdapter extends
			RecyclerView.Adapter<RecyclerViewHolder> {
		private Context context;


		public ChattingRecyclerAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getItemCount() {
			// The list is read live, so the count follows whichever list the last load installed.
			return messagesArrayList != null ? messagesArrayList.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position gets its own view type, so rows are only reused for the same position.
			// onCreateViewHolder inflates the same layout whatever the type.
			return position;
		}

		@Override
		public void onBindViewHolder(RecyclerViewHolder holders, int position) {
			final RecyclerViewHolder holder = holders;

			try {

				String clientSenderId = messagesArrayList.get(position)
						.getFld_client_sender_id();

				String message = messagesArrayList.get(position).getFld_message();

				String message_time = messagesArrayList.get(position).getFld_send_date();


				// A client sender id of "0" marks a message from the tradesman and uses the
				// received bubble. Any other value, such as "57", uses the sent bubble. The trim
				// also lets " 0" count as "0". A null id throws, and the catch leaves the row as
				// inflated.
				if (!clientSenderId.trim().equals("0")) {
					holder.ll_sender.setVisibility(View.VISIBLE);
					holder.ll_receiver.setVisibility(View.GONE);
					holder.tv_sent_message.setText(message);
					holder.tv_sent_time.setText(message_time);

				} else {
					holder.ll_sender.setVisibility(View.GONE);
					holder.ll_receiver.setVisibility(View.VISIBLE);
					holder.tv_received_message.setText(message);
					holder.tv_receive_time.setText(message_time);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup,
													 int i) {

			// Passing the parent with attachToRoot false gives the row layout params from the
			// RecyclerView without adding it twice.
			ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(
					viewGroup.getContext()).inflate(R.layout.list_item_chat,
					viewGroup, false);

			RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
			return listHolder;

		}


	}

	// Hide the soft keyboard if a view has focus
	public void hideSoftKeyboard() {

		// With nothing focused there is no window token to pass, so the keyboard is left as is.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
}
