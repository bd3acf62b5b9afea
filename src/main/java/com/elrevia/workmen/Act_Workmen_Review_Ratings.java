/*
 * Shows the logged-in workman's reviews. onCreate attaches an empty list and adapter to the
 * ListView and, when cd reports a connection, starts review_rating_task. The task posts the stored
 * user_id to the workmen_review_ratings endpoint on a background thread and turns each entry of
 * the reply's records array into a map of eight string fields. Back on the main thread those maps
 * are appended to MyArrList, the adapter is notified and the ListView's height is recomputed to
 * fit all rows. LazyImageLoadAdapter renders each map as a row with a serial number, job number,
 * reordered date, registration number, review text and a read-only rating.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Act_Workmen_Review_Ratings extends BaseActivity_Workmen
{
	private ListView lv_review_rating;
	private String username;
	
	/**
	 * Backing list for the adapter; it changes only on the main thread, in onPostExecute.
	 */
	private ArrayList<HashMap<String,Object>> MyArrList;
	private LazyImageLoadAdapter adapter;
	
	ConnectionDetector cd=new ConnectionDetector(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("REVIEW AND RATING");
		Class_Global.LIST_ACTIVITY.add(this);
		
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_review_ratings, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		MyArrList=new ArrayList<HashMap<String,Object>>();
		
		username=getSharedPreferences("CallOutJobsPrefs", 0).getString("username", "");	
		// The task starts before the ListView and adapter are set up. This works because
		// onPostExecute runs on the main thread, which cannot reach it until onCreate has
		// returned. Without a connection the list stays empty and no message is shown.
		if (cd.isConnectingToInternet())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new review_rating_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new review_rating_task().execute();
		}
		
		lv_review_rating=(ListView)findViewById(R.id.lv_review_rating);
		adapter=new LazyImageLoadAdapter(this,MyArrList);
		lv_review_rating.setAdapter(adapter);
		// The list is still empty here, so the height starts at 0.
		setListViewHeightBasedOnChildren(lv_review_rating);
	}
	
	class review_rating_task extends AsyncTask<String,Integer,String>
	{
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Review_Ratings.this);
		private String user_id;
		private ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		
			Dialog.setTitle(getResources().getString(R.string.app_name));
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
			String url = Class_Global.BASE_URL_WORKMEN+"workmen_review_ratings";
			
			try
			{   
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				// A missing user_id is sent as an empty string.
				user_id=getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");
				
				params_s.add(new BasicNameValuePair("user_id", user_id));
				
				// method 2 = POST
				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params_s);
				try
				{
					HashMap<String,Object> map;
					// A missing records key, or any row lacking one of the eight fields, throws
					// JSONException. Rows parsed before it stay in rows, but onPostExecute then
					// shows the error toast instead of adding them.
					JSONObject jsonobject=new JSONObject(json);
					JSONArray data = jsonobject.getJSONArray("records");
					for (int j=0;j<data.length();j++)
					{
						JSONObject cc = data.getJSONObject(j);
						map=new HashMap<String,Object>();
						
						map.put("review_id", cc.getString("fld_review_id"));
						map.put("created_date", cc.getString("fld_created_date"));
						map.put("review", cc.getString("fld_review"));
						map.put("subcat_name", cc.getString("fld_subcat_name"));
						map.put("status", cc.getString("fld_status"));
						map.put("rating", cc.getString("fld_rating"));
						map.put("registration_no", cc.getString("fld_registration_no"));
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
		     catch (IllegalArgumentException e)
		     {
		    	 
		     }
		     catch (Exception e)
		     {
				 
			 }
		     finally
		     {
		    	 Dialog = null;
			 }
			if (exceptionToBeThrown != null)
			{
				Toast.makeText(Act_Workmen_Review_Ratings.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}
			// The rows reach MyArrList here on the main thread; addAll answers false when there are none.
			else if(MyArrList.addAll(rows))
			{
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_review_rating);
			}
			else
			{
				Toast.makeText(Act_Workmen_Review_Ratings.this, "No record to display.!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sizes the ListView to show every row at once. Each row view is built fresh and measured with
	 * the list's width as an upper bound and unbounded height. The heights are summed and one
	 * divider height is added per gap between rows. For example, 3 rows of 100 px with 2 px
	 * dividers give 300 + 2*2 = 304; an empty adapter gives 0.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth,View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	/**
	 * getCount reads MyArrList directly rather than the data field; onCreate passes that same list
	 * in as data.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter
	{
		private Activity activity;
	    private ArrayList<HashMap<String,Object>> data;
	    private LayoutInflater inflater=null;
	    private String str_review_id,str_created_date,str_review,str_subcat_name,str_status,str_rating,str_registration_no,str_job_no; 
	    private Exception exceptionToBeThrown;
	    private int sr;
	    
	    public LazyImageLoadAdapter(Activity a,ArrayList<HashMap<String,Object>> product_List) 
	    {
	        activity=a;
	        data=product_List;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() 
	    {
	        return MyArrList.size();
	    }
	
	    @Override
	    public Object getItem(int position)
	    {
	    	// Returns the position itself, not the row's map.
	    	return position;
	    }
	
	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    
	    public class ViewHolder
	    {
	    	public TextView sr_no,txt_job_no,txt_review_date,txt_review_by,txt_review;
	    	public RatingBar ratingBar;
	    	
	    }
	    
	    @Override
	    public View getView(int position,View convertView,ViewGroup parent)
	    {
	    	View vi=convertView;
	        try
	        {
	        	ViewHolder holder;
		        // A new row view has its child views looked up once and cached as a ViewHolder
		        // tag; a recycled view reuses that holder.
		        if(convertView==null)
		        {
		        	vi = inflater.inflate(R.layout.list_workmen_review_rating_item, null);
		        	holder = new ViewHolder();
		        	holder.sr_no=(TextView)vi.findViewById(R.id.txt_sr_no);
		        	holder.txt_job_no=(TextView)vi.findViewById(R.id.txt_job_no);
		        	holder.txt_review_date=(TextView)vi.findViewById(R.id.txt_review_date);
		        	holder.txt_review_by=(TextView)vi.findViewById(R.id.txt_review_by);
		        	holder.txt_review=(TextView)vi.findViewById(R.id.txt_review);
		        	holder.ratingBar=(RatingBar)vi.findViewById(R.id.ratingBar);
		        	vi.setTag(holder);
		        }
		        else
		        {
		        	holder = (ViewHolder) vi.getTag();
		        }
		
		        str_review_id=MyArrList.get(position).get("review_id").toString();
		        str_created_date=MyArrList.get(position).get("created_date").toString();
		    	str_review=MyArrList.get(position).get("review").toString();
		    	str_subcat_name=MyArrList.get(position).get("subcat_name").toString();
		    	str_status=MyArrList.get(position).get("status").toString();
		    	str_rating=MyArrList.get(position).get("rating").toString();
		    	str_registration_no=MyArrList.get(position).get("registration_no").toString();
		    	str_job_no=MyArrList.get(position).get("job_no").toString();
		    	
		    	// Serial numbers are one-based, so position 0 shows 1.
		    	sr=position+1;
		    	holder.sr_no.setText(""+sr);
		    	holder.txt_job_no.setText(str_job_no);
		    	
		    	// A value with at least three dash-separated parts is shown with its first three
		    	// parts reversed, so A-B-C shows as C-B-A; with fewer parts it is shown unchanged.
		    	String[] str_created_date1 = str_created_date.split("-");
		    	holder.txt_review_date.setText(str_created_date1.length < 3 ? str_created_date : str_created_date1[2]+"-"+str_created_date1[1]+"-"+str_created_date1[0]);
		    	holder.txt_review_by.setText(str_registration_no);
		    	holder.txt_review.setText(str_review);
		    	
		    	// Clearing first means a non-numeric rating, which makes parseFloat throw, leaves
		    	// a recycled row at 0 stars instead of the previous row's value. Indicator mode
		    	// keeps the bar read-only.
		    	holder.ratingBar.setRating(0);
		    	float float_rating_value = Float.parseFloat(str_rating);
                holder.ratingBar.setIsIndicator(true);
                holder.ratingBar.setRating(float_rating_value);
	        } 
	        catch (Exception e)
	        {
	    	    // A failure part-way leaves the row with whatever was set before it, and the view
	    	    // is still returned.
	    	    e.printStackTrace();
	    	    exceptionToBeThrown = e;
	        }
	        return vi;
	    }
	}
}
