/*
 * Runs a one-to-one message thread between the signed-in user, whose id comes from the
 * CallOutJobsPrefs preferences, and the party named by the trade_sender_id extra.
 * GetMessagesAsyncTask pulls the whole conversation from getHomeownerWiseMessages on start, on
 * each refresh tap and after every successful send, then rebuilds the RecyclerView.
 * SendMessagesAsyncTask posts the text held in chat_txt to send_message and, when the server
 * answers success, triggers that reload. messagesArrayList is shared with ChattingRecyclerAdapter
 * and is rewritten only in onPostExecute on the main thread, never from background work.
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

public class Act_Wokmen_Chating extends BaseActivity_Workmen {


    /**
     * Backing list for ChattingRecyclerAdapter; it is refilled in place with clear and addAll
     * rather than reassigned, so the adapter always reads the same list object.
     */
    private ArrayList<Model_Chatting> messagesArrayList = new ArrayList<>();
    private ImageView img_refresh;
    private LinearLayout ll_send;
    private RoundedImageView img_profile;
    /**
     * chat_txt is written by the send click and read later on the background thread of
     * SendMessagesAsyncTask; trade_sender_id is the other party's id and goes into both requests.
     */
    private String chat_txt, trade_sender_id, trademen_name, trademen_photo;
    private TextView txt_profile_name;

    private RecyclerView recyclerView;

    ChattingRecyclerAdapter chatingAdapter;

    private EditText et_chatting_text;

    ConnectionDetector cd = new ConnectionDetector(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("MESSAGES");
        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_chatting, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        // Permits network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();
        trade_sender_id = intent.getStringExtra("trade_sender_id");
        trademen_photo = intent.getStringExtra("trademen_photo");
        trademen_name = intent.getStringExtra("trademen_name");

        img_profile = (RoundedImageView) findViewById(R.id.img_profile);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        txt_profile_name = (TextView) findViewById(R.id.txt_profile_name);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // This first adapter and layout manager only cover the moment before the first load
        // finishes; GetMessagesAsyncTask swaps in fresh ones, stacking from the end, every time it
        // completes.
        chatingAdapter = new ChattingRecyclerAdapter(Act_Wokmen_Chating.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatingAdapter);
        txt_profile_name.setText(trademen_name);

        init();

        if (cd.isConnectingToInternet()) {

            // executeOnExecutor on the thread pool lets this task run alongside others instead of
            // queueing behind them on the serial executor that plain execute uses from Honeycomb
            // on; the execute branch serves only older releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new GetMessagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetMessagesAsyncTask().execute();
            }
        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // set profile image
        int loader = R.drawable.avtar_icon;
        ImageView image = img_profile;
        String image_url = Class_Global.BASE_URL_IMAGES + "uploads/attachment/" + trademen_photo;

        // Class_ImageLoader downloads the photo off the UI thread, with avtar_icon as the
        // placeholder meanwhile and when the name is empty or null or the download fails.
        new Class_ImageLoader(this).DisplayImage(image_url, loader, image);

        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Refresh repeats the start-up load; its dialog cannot be cancelled, so further
                // taps are blocked until that load ends.
                if (cd.isConnectingToInternet()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        new GetMessagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new GetMessagesAsyncTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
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
                // The text is trimmed, so input of only spaces counts as empty and is refused with
                // a toast.
                chat_txt = et_chatting_text.getText().toString().trim();
                if (chat_txt.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Text", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            new SendMessagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The box is cleared as soon as the task is queued, before the server
                            // has answered.
                            et_chatting_text.setText("");
                        } else {
                            new SendMessagesAsyncTask().execute();
                            et_chatting_text.setText("");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /* close keyboard */
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view holds focus; then there is no window token to pass
        // and nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Renders each message as either a sent or a received bubble, both held in list_item_chat,
     * reading straight from messagesArrayList.
     */
    public class ChattingRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;

        public ChattingRecyclerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return messagesArrayList != null ? messagesArrayList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so RecyclerView never
            // hands a holder from one position to another; onCreateViewHolder ignores the type and
            // inflates the same layout each time.
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            try {

                String tradesSenderId = messagesArrayList.get(position).getFld_trades_sender_id();
                String message = messagesArrayList.get(position).getFld_message();
                String message_time = messagesArrayList.get(position).getFld_send_date();


                // A trades sender id of "0" marks a message from the other side and fills the
                // receiver bubble; any other value, for example "27", fills the sender bubble.
                // Both containers are set on every bind so a row always shows exactly one bubble.
                if (!tradesSenderId.trim().equals("0")) {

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
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_chat, viewGroup, false);

            RecyclerViewHolder listHolder = new RecyclerViewHolder(v);
            return listHolder;
        }
    }


    /**
     * Posts one message and, on a success status, starts a reload so the new message appears from
     * the server's copy of the thread.
     */
    class SendMessagesAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * The dialog is built when the task object is created, which happens in a click handler on
         * the main thread.
         */
        protected ProgressDialog dialogSendMessage = new ProgressDialog(Act_Wokmen_Chating.this);
        private String status;
        private String user_id;
        private Exception exceptionToBeThrown;
        private ArrayAdapter<String> dataAdapter;
        private String message;


        protected void onPreExecute() {
            super.onPreExecute();

            dialogSendMessage.setTitle(getResources().getString(R.string.app_name));
            dialogSendMessage.setMessage("Please Wait......");
            dialogSendMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogSendMessage.setCanceledOnTouchOutside(false);
            dialogSendMessage.setCancelable(false);
            dialogSendMessage.show();

        }


        @Override
        protected String doInBackground(String... arg0) {

            // doInBackground always returns null; the outcome reaches onPostExecute only through
            // exceptionToBeThrown and status.
            exceptionToBeThrown = null;
            String url = Class_Global.BASE_URL_WORKMEN + "send_message";
            try {
                List<NameValuePair> params = new ArrayList<>();

                SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", 0);
                user_id = prefs.getString("user_id", "");

                // GetMessagesAsyncTask sends these same two ids, under the keys tradesmanId and
                // clientId.
                params.add(new BasicNameValuePair("sender_id", user_id));
                params.add(new BasicNameValuePair("recievers_id", trade_sender_id));
                params.add(new BasicNameValuePair("message", chat_txt));

                ServiceHandler sh = new ServiceHandler();
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params);

                // Any parse failure, including a body with no status key, records the exception,
                // so whenever none is recorded, status has been set.
                try {
                    JSONObject object = new JSONObject(json);
                    status = object.getString("status");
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
                if (dialogSendMessage != null)
                    if (dialogSendMessage.isShowing())
                        dialogSendMessage.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_Wokmen_Chating.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            } else {

                // Unlike the page screens, status is compared without trimming, so a padded value
                // such as " success" starts no reload.
                if (status.equals("success")) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        new GetMessagesAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new GetMessagesAsyncTask().execute();
                    }
                }

            }
        }
    }

    /**
     * Loads the full thread for this pair of ids into its own rows list, so overlapping loads
     * share no state; whichever finishes last decides what the list shows.
     */
    class GetMessagesAsyncTask extends AsyncTask<String, Void, String> {

        protected ProgressDialog dialogGetMessages = new ProgressDialog(Act_Wokmen_Chating.this);

        private String status;
        private String user_id;
        private Exception exceptionToBeThrown;
        private ArrayList<Model_Chatting> rows = new ArrayList<Model_Chatting>();


        protected void onPreExecute() {
            super.onPreExecute();
            dialogGetMessages.setTitle(getResources().getString(R.string.app_name));
            dialogGetMessages.setMessage("Please Wait......");
            dialogGetMessages.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogGetMessages.setCanceledOnTouchOutside(false);
            dialogGetMessages.setCancelable(false);
            dialogGetMessages.show();
        }


        @Override
        protected String doInBackground(String... arg0) {
            exceptionToBeThrown = null;
            String url = Class_Global.BASE_URL_WORKMEN + "getHomeownerWiseMessages";
            try {
                // Messages are gathered here and replace the list on the main thread in
                // onPostExecute, only when the call and parsing succeed.
                SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", 0);
                user_id = prefs.getString("user_id", "");
                List<NameValuePair> params = new ArrayList<>();
                // clientId carries the other party's id and tradesmanId the signed-in user's, the
                // ids that SendMessagesAsyncTask sends as recievers_id and sender_id.
                params.add(new BasicNameValuePair("clientId", trade_sender_id));
                params.add(new BasicNameValuePair("tradesmanId", user_id));

                ServiceHandler sh = new ServiceHandler();
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params);

                // The body must be a JSON array of objects that each carry all seven string
                // fields; a missing key or a non-array body throws, and any rows parsed so far are
                // dropped along with the failure.
                JSONArray data = new JSONArray(json);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);

                    Model_Chatting chatting = new Model_Chatting();
                    chatting.setFld_mchat_id(c.getString("fld_mchat_id"));
                    chatting.setFld_message(c.getString("fld_message"));
                    chatting.setFld_trades_id(c.getString("fld_trades_id"));
                    chatting.setFld_client_sender_id(c.getString("fld_client_sender_id"));
                    chatting.setFld_client_id(c.getString("fld_client_id"));
                    chatting.setFld_trades_sender_id(c.getString("fld_trades_sender_id"));
                    chatting.setFld_send_date(c.getString("fld_send_date"));
                    rows.add(chatting);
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
                if (dialogGetMessages != null) {
                    if (dialogGetMessages.isShowing()) {
                        dialogGetMessages.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, including a parse error, shows the connectivity toast and leaves the
            // previous messages in place.
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_Wokmen_Chating.this, "No internet connectivity found...", Toast.LENGTH_SHORT).show();
            } else {
                messagesArrayList.clear();
                messagesArrayList.addAll(rows);
            }

            // refresh recycler view
            chatingAdapter = new ChattingRecyclerAdapter(Act_Wokmen_Chating.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Act_Wokmen_Chating.this);
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(chatingAdapter);
            chatingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches both bubble containers and their message and time views from list_item_chat, so
     * onBindViewHolder can switch between them without further lookups.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_receiver, ll_sender;
        TextView tv_received_message, tv_sent_message, tv_sent_time, tv_receive_time;

        public RecyclerViewHolder(View view) {
            super(view);
            ll_sender = (LinearLayout) view.findViewById(R.id.ll_sender);
            ll_receiver = (LinearLayout) view.findViewById(R.id.ll_receiver);
            tv_received_message = (TextView) view.findViewById(R.id.tv_received_message);
            tv_sent_message = (TextView) view.findViewById(R.id.tv_sent_message);
            tv_sent_time = (TextView) view.findViewById(R.id.tv_sent_time);
            tv_receive_time = (TextView) view.findViewById(R.id.tv_receive_time);

        }
    }
}
