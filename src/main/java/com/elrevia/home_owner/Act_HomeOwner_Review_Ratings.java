/*
 * Lists a home owner's reviews and ratings of tradesmen's jobs and lets them rate jobs that have
 * no rating yet. onCreate places the screen's layout in the base activity's content frame and,
 * when online, starts review_rating_task. That task posts the stored user_id, turns the "records"
 * array into row maps and, on the UI thread, appends them to MyArrList, refreshes
 * LazyImageLoadAdapter and resizes the list. A row's button writes the review, review id and
 * rating into the "CallOutJobsPrefs" preferences. give_review_rating_task then reads those values
 * back, posts them, and on an "Inserted" status clears the list and reloads it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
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

public class Act_HomeOwner_Review_Ratings extends BaseActivity_HomeOwner {
	
	
	/**
	 * Checked before every server task is started; when offline, no task runs and no message is
	 * shown.
	 */
	ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_Review_Ratings.this);
	private LazyImageLoadAdapter adapter;
	/**
	 * The adapter reads this field directly rather than its own data reference, so replacing the
	 * list object later still changes what the ListView shows.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	private ListView lv_review_rating;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("REVIEW AND RATING");
		
		Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_Review_Ratings.this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(
				R.layout.xml_home_owner_review_ratings, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		// The list must exist before the adapter is built around it and before the task's
		// onPostExecute appends to it.
		MyArrList=new ArrayList<HashMap<String,Object>>();
		
		if(cd.isConnectingToInternet())
		{
			// On API 11 and above the task runs on the thread pool so it can run alongside other
			// tasks; older versions fall back to execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				new review_rating_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new review_rating_task().execute();
			}
		}
		
		lv_review_rating = (ListView) findViewById(R.id.lv_review_rating);
		
		adapter = new LazyImageLoadAdapter(Act_HomeOwner_Review_Ratings.this, MyArrList);
		lv_review_rating.setAdapter(adapter);
		// The list is normally still empty here, so the height is computed again once rows arrive.
		setListViewHeightBasedOnChildren(lv_review_rating);	
	}

	//*** Sets the height of the ListView so that all its items are shown.
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null)
	        return;

	    // Each row is measured at most as wide as the list and at its natural height, because
	    // UNSPECIFIED places no limit on height.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	    	
	        // A null convertView makes the adapter inflate and bind a new row for each item, only
	        // so that it can be measured.
	        view = listAdapter.getView(i, null, listView);

	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Dividers fall only between rows: three 100px rows with a 2px divider give 300 + 2 × 2 =
	    // 304px.
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	
	
	class review_rating_task extends AsyncTask<String, Integer, String>
	{
		private Exception exceptionToBeThrown;
		private String user_id;
		private ArrayAdapter<String> dataAdapter;
		/**
		 * Rows are gathered on the background thread and merged into MyArrList only in
		 * onPostExecute on the UI thread, so the adapter never reads a half-built list.
		 */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Review_Ratings.this);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			Dialog.setTitle(Act_HomeOwner_Review_Ratings.this.getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			// The user cannot dismiss the spinner; only onPostExecute closes it.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER + "home_owner_review_ratings";
			try
			{
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				SharedPreferences preferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
				// An empty string is sent when no user_id has been stored.
				user_id = preferences.getString("user_id", "");
				
				params_s.add(new BasicNameValuePair("user_id", user_id));
				
				ServiceHandler serviceClient = new ServiceHandler();
				
				String json = serviceClient.makeServiceCall(url, ServiceHandler.POST, params_s);
				try
				{
					JSONObject jObj = new JSONObject(json);
					// Each record must carry all ten fields, since getString throws JSONException
					// on a missing key; records parsed before the bad one stay in rows.
					JSONArray data = jObj.getJSONArray("records");
					for (int j = 0; j < data.length(); j++)
					{
						JSONObject cc = data.getJSONObject(j);
						HashMap<String, Object> map=new HashMap<String, Object>();
	
						map.put("review", cc.getString("fld_review"));
						map.put("rating", cc.getString("fld_rating"));
						map.put("subcat_id", cc.getString("fld_subcat_id"));
						map.put("subcat_name", cc.getString("fld_subcat_name"));
						map.put("review_id", cc.getString("fld_review_id"));
						map.put("registration_no", cc.getString("fld_registration_no"));
						map.put("title", cc.getString("fld_title"));
						map.put("tradesman_fname", cc.getString("fld_tradesman_fname"));
						map.put("tradesman_lname", cc.getString("fld_tradesman_lname"));
						map.put("job_no", cc.getString("fld_job_no"));
						rows.add(map);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			// The result is unused; the rows and any exception reach onPostExecute through fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// Dismissing can throw if the activity's window is gone; both catches ignore that,
				// and finally drops the dialog either way.
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e)
			{
			}
			catch (final Exception e)
			{
			}
			finally
			{
				Dialog = null;
			}
			// Rows are appended, not replaced, so a reload must clear MyArrList first or rows
			// repeat. On error the partial rows are still added, but only a toast follows and no
			// refresh or resize.
			MyArrList.addAll(rows);
			if (exceptionToBeThrown != null)
			{
				Toast.makeText(Act_HomeOwner_Review_Ratings.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The size of the whole list is checked, so earlier rows also count against the
				// "No Record" message.
				if (MyArrList.size() > 0)
				{
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_review_rating);	
				}
				else
				{
					Toast.makeText(Act_HomeOwner_Review_Ratings.this, "No Record to Display", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	/**
	 * Binds each row map to a row view and wires its rating bar and submit button.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter
	{
		/**
		 * Per-row values are held in fields and overwritten on every getView call, so they hold
		 * only the last bound row.
		 */
		private String str_review,str_rating,str_job_no,str_review_id,str_subcat_id,str_subcat_name,str_registration_no,str_title,str_tradesman_fname,str_tradesman_lname,get_rating;
		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater=null;
		private Exception exceptionToBeThrown;
		private float rating;
		private int sr;

		public LazyImageLoadAdapter(Activity a, ArrayList<HashMap<String, Object>> product_List)
		{
			activity = a;
			data = product_List;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			// The count comes from the outer MyArrList, not the data reference passed in.
			return MyArrList.size();
		}

		public Object getItem(int position)
		{
			// The position itself stands in for the item; nothing reads rows through getItem.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public class ViewHolder
		{
			public TextView sr_no,trademan_name,job_no,txt_review_id,txt_rating,txt_alert,job,review;
			public EditText et_review1;
			public RatingBar ratingBar;
			public Button btn_review_rating;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View vi=convertView;
			try
			{
				final ViewHolder holder;
				// A new row is inflated and its child views cached in a ViewHolder tag; a recycled
				// row reuses the cached holder.
				if(convertView==null)
				{
					vi = inflater.inflate(R.layout.list_review_rating_item, null);
					holder = new ViewHolder();
					
					holder.sr_no			=	(TextView)vi.findViewById(R.id.txt_sr_no);
					holder.trademan_name	=	(TextView)vi.findViewById(R.id.txt_trademan_name);
					holder.job_no			=	(TextView)vi.findViewById(R.id.txt_job_no);
					holder.job				=	(TextView)vi.findViewById(R.id.txt_job);
					holder.review			=	(EditText)vi.findViewById(R.id.et_review);
					holder.ratingBar		=	(RatingBar)vi.findViewById(R.id.ratingBar);					
					holder.btn_review_rating=	(Button)vi.findViewById(R.id.btn_review_rating);
					holder.txt_review_id	=	(TextView)vi.findViewById(R.id.txt_review_id);
					holder.txt_alert		=	(TextView)vi.findViewById(R.id.txt_alert);
					holder.et_review1		=	(EditText)vi.findViewById(R.id.et_review1);
					holder.txt_rating		=	(TextView)vi.findViewById(R.id.txt_rating);

					vi.setTag(holder);
				}
				else
				holder=(ViewHolder)vi.getTag();
				
				// A missing key makes toString throw NullPointerException, which the catch at the
				// end swallows, leaving the row partly bound.
				str_review		= MyArrList.get(position).get("review").toString();
				str_rating		= MyArrList.get(position).get("rating").toString();
				str_job_no		= MyArrList.get(position).get("job_no").toString();
				str_review_id	= MyArrList.get(position).get("review_id").toString();
				str_subcat_id	= MyArrList.get(position).get("subcat_id").toString();
				str_subcat_name	= MyArrList.get(position).get("subcat_name").toString();
				str_registration_no	= MyArrList.get(position).get("registration_no").toString();
				str_title	= MyArrList.get(position).get("title").toString();
				str_tradesman_fname	= MyArrList.get(position).get("tradesman_fname").toString();
				str_tradesman_lname	= MyArrList.get(position).get("tradesman_lname").toString();
				
				// Serial numbers are 1-based: position 0 shows "1".
				sr = position + 1;
				
				holder.sr_no.setText("" + sr);
				holder.trademan_name.setText(str_title + " " + str_tradesman_fname + " " + str_tradesman_lname);
				holder.job_no.setText(str_job_no);
				holder.job.setText(str_subcat_name);
				holder.review.setText(str_review);
				holder.et_review1.setText(str_review);
				
				// A rating string that is not numeric throws NumberFormatException, which the
				// outer catch handles.
				rating = Float.parseFloat(str_rating);
				
				holder.txt_review_id.setText(str_review_id);
				holder.txt_rating.setText(str_rating);
				
				// A rating of 0 means the job is not rated yet, so the bar stays editable and each
				// change is copied into txt_rating, where the button reads it. Any other value
				// shows the bar as an indicator only.
				if(rating==0)
				{
					holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
						{private String get_rating1;

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser)
					{
						holder.txt_rating.setText(String.valueOf(rating));
					}
					});
				}
				else
				{
					holder.ratingBar.setIsIndicator(true);
					holder.ratingBar.setRating(rating);
				}
				holder.btn_review_rating.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						// et_review1 holds the review text already stored on the server; any text
						// there means the job was reviewed and the submit is refused.
						if(!holder.et_review1.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), "Please contact admin to edit your review", Toast.LENGTH_LONG).show();
						}
						else
						{
						String review = holder.review.getText().toString();
						String review_id = holder.txt_review_id.getText().toString();
						String rating_value = holder.txt_rating.getText().toString();
						
						
						// The values are passed to give_review_rating_task through preferences
						// because the task takes no arguments. They are written before validation,
						// so even rejected input replaces the earlier values.
						SharedPreferences preferenceslong4 = getSharedPreferences("CallOutJobsPrefs",Context.MODE_PRIVATE);
						SharedPreferences.Editor edit4 = preferenceslong4.edit();
						edit4.putString("review", review);
						edit4.putString("review_id", review_id);
						edit4.putString("rating_value", rating_value);
						edit4.commit();
						
						if (review.length() == 0)
						{
							Toast.makeText(getApplicationContext(),"Please Enter Review",Toast.LENGTH_LONG).show();
						}
						else if (rating_value.length() == 0 || Float.parseFloat(rating_value) == 0)
						{
							Toast.makeText(getApplicationContext(),"Please Rate the job",Toast.LENGTH_LONG).show();
						}						
					
						else
						{
							if(cd.isConnectingToInternet())
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									new give_review_rating_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								else
								{
									new give_review_rating_task().execute();
								}
							}
						}
					 }
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				exceptionToBeThrown=e;
			}
			return vi;
		 }
	}
	
	/**
	 * Sends one review and rating from the preferences to the server, then reloads the list after
	 * a successful insert.
	 */
	class give_review_rating_task extends AsyncTask<String, Integer, String>
	{
		private Exception exceptionToBeThrown;
		private String user_id,review,rating_value,status,str_rating,review_id;
		private ArrayAdapter<String> dataAdapter;
		protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Review_Ratings.this);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			Dialog.setTitle(Act_HomeOwner_Review_Ratings.this.getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			exceptionToBeThrown = null;
			String url = Class_Global.BASE_URL_HOMEOWNER + "update_review_rating";
			try
			{
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				SharedPreferences preferences4 = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
				user_id = preferences4.getString("user_id", "");
				review = preferences4.getString("review", "");
				review_id = preferences4.getString("review_id", "");
				rating_value = preferences4.getString("rating_value", "");
				
				// An empty or non-numeric rating throws here, and the outer catch records it. For
				// example, "3.5" is sent as "3.50", with the decimal separator taken from the
				// device's default locale.
				float float_rating_value = Float.parseFloat(rating_value);
				str_rating = String.format("%.2f", float_rating_value);
				
				params_s.add(new BasicNameValuePair("user_id", user_id));
				params_s.add(new BasicNameValuePair("review", review));
				params_s.add(new BasicNameValuePair("id", review_id));
				params_s.add(new BasicNameValuePair("rating", str_rating));
				
				ServiceHandler serviceClient = new ServiceHandler();
				
				String json = serviceClient.makeServiceCall(url, ServiceHandler.POST, params_s);
				try
				{
					JSONObject jObj = new JSONObject(json);
					// status is set only when the response parses, and onPostExecute reads it only
					// when no exception was recorded.
					status = jObj.getString("status");
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					exceptionToBeThrown = e;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				exceptionToBeThrown = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				if (Dialog != null && Dialog.isShowing())
				{
					Dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e)
			{
			}
			catch (final Exception e)
			{
			}
			finally
			{
				Dialog = null;
			}
			if (exceptionToBeThrown != null)
			{
				Toast.makeText(Act_HomeOwner_Review_Ratings.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			else
			{  
				// Only the exact status "Inserted" triggers a reload; any other status just
				// resizes the list.
				if(status.equals("Inserted"))
				{
					// The list is cleared and replaced before reloading so review_rating_task's
					// append does not duplicate rows. notifyDataSetChanged empties the view at
					// once, because the adapter reads the new, empty field.
					MyArrList.clear();
					MyArrList=new ArrayList<HashMap<String,Object>>();
					adapter.notifyDataSetChanged();
					if(cd.isConnectingToInternet())
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							new review_rating_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							new review_rating_task().execute();
						}
					}
					// This toast is shown at once, before the reload finishes.
					Toast.makeText(Act_HomeOwner_Review_Ratings.this.getApplicationContext(), "Rating has been given successfully.!", Toast.LENGTH_LONG).show();
				}	
				// This runs before the reload returns, so it measures the list in its current
				// state; review_rating_task resizes the list again once rows arrive.
				setListViewHeightBasedOnChildren(lv_review_rating);	
			}
		}
	}
}
