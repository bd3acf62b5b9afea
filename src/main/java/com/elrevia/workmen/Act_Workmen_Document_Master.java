/*
 * Lets a workman pick a file, name it and upload it, and lists that user's uploaded documents with
 * a delete button on each row. onCreate starts asyncTaskGetDocumentsList, which posts the user_id
 * from CallOutJobsPrefs and fills MyArrList, the row list shared with LazyImageLoadAdapter. A pick
 * goes through showFileChooser and onActivityResult, which store selectedFilePath and take a
 * screen wake lock. The upload button then runs asyncTaskUploadDocuments, which clears the
 * selection, releases the lock and reloads the list on success. A delete stores its doc_id in the
 * same preferences for asyncTaskDeleteDocuments to read back.
 */
package com.elrevia.workmen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.AndroidMultiPartEntity;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.FilePath;
import com.elrevia.utils.ServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Workmen_Document_Master extends BaseActivity_Workmen implements View.OnClickListener {
	/**
	 * Rows of the document list, each a map with tradesmen_id, doc_id and document_name. The
	 * adapter reads it directly, and it is only cleared or filled on the main thread, in the
	 * tasks' onPreExecute and onPostExecute.
	 */
	private ArrayList<HashMap<String, Object>> MyArrList;
	
	private TextView txt_file_path;
	private Button btn_upload,btn_upload_doc;
	private EditText et_document_name;
	/**
	 * selectedFilePath holds the path from the last pick. It is null before any pick and set back
	 * to "" after each upload attempt, and onClick treats both as nothing chosen.
	 */
	private String selectedFilePath,filepath,userid;
	
	private String file_name;
	private static String timestamp;
	private static int RESULT_LOAD_IMG = 1;
	String imgDecodableString;
	String document_name;
	private int serverResponseCode = 0;
	ProgressDialog dialog;
	private ListView lv_doucment;
	private LazyImageLoadAdapter adapter;
	
	String response = "";
	private static final int PICK_FROM_GALLERY = 2;
	private static final String TAG = Act_Workmen_Document_Master.class.getSimpleName();
	/**
	 * Checked before every list load or delete; when it reports no connection the request is
	 * skipped without a message.
	 */
	ConnectionDetector cd = new ConnectionDetector(Act_Workmen_Document_Master.this);
	
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		tv_activity_title.setText("DOCUMENT MASTER");
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_Document_Master.this);
		
		// The base activity supplies content_frame, and this screen's layout replaces whatever it
		// holds; the findViewById calls below find this layout's views only after addView.
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		View child_activity = inflater.inflate(R.layout.xml_workmen_document_master, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);
		
		txt_file_path=(TextView)	findViewById(R.id.tv_file_path);
		MyArrList=new ArrayList<HashMap<String, Object>>();
		
		et_document_name=(EditText) findViewById(R.id.et_document_name);
			
		btn_upload_doc=(Button) findViewById(R.id.btn_upload_doc);
		btn_upload_doc.setOnClickListener(this);
		
		btn_upload=(Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		
		// The load starts before the adapter is set, which works because onPostExecute is posted
		// to the main thread and cannot run until onCreate returns. On Honeycomb and later
		// executeOnExecutor runs it on the thread pool instead of the serial default executor.
		if (cd.isConnectingToInternet()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new asyncTaskGetDocumentsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new asyncTaskGetDocumentsList().execute();
			}
		}
		lv_doucment=(ListView) findViewById(R.id.lv_doucment);
		adapter=new LazyImageLoadAdapter(Act_Workmen_Document_Master.this, MyArrList);
		lv_doucment.setAdapter(adapter);
		
		// MyArrList is still empty here, so the height is 0 until the load's onPostExecute
		// measures again.
		setListViewHeightBasedOnChildren(lv_doucment);
		
	}
	
	/**
	 * Sets the ListView's height to the sum of all row heights plus the dividers, so every row is
	 * shown without the list scrolling. For example, 3 rows of 100 px with 2 px dividers give 300
	 * + 2 * 2 = 304. With no rows there is no divider.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Rows are measured no wider than the list's current width, which is 0 before the first
		// layout.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView makes the adapter inflate a fresh row for each
			// measurement.
			view = listAdapter.getView(i, null, listView);
			
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	@Override
	public void onClick(View v) {
		// The choose button opens the picker; the upload button only uploads once a file is chosen
		// and a name typed, otherwise it shows a toast.
		if(v.getId()==R.id.btn_upload_doc){
			
			showFileChooser();
		}
		if(v.getId()==R.id.btn_upload){
			
			if(selectedFilePath!=null && !selectedFilePath.equals(""))
			{
				document_name=et_document_name.getText().toString();
				
				if(document_name.length() == 0){
					
					Toast.makeText(getApplicationContext(), "Enter document name", Toast.LENGTH_SHORT).show();
				
				}else{
					// Example: "/storage/docs/report.final.pdf" gives s "report.final.pdf",
					// splitting on dots gives ["report","final","pdf"], so s_ext is "pdf", and
					// with ts "12345" file_name is "trad_doc12345.pdf". A name with no dot keeps
					// the whole name as its extension.
					String s = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
					String[] s_filename_array = s.split("\\.");
					String s_ext = s_filename_array[s_filename_array.length - 1];
					// Seconds since the epoch, so two names made within the same second are equal.
					Long tsLong = System.currentTimeMillis()/1000;
					String ts = tsLong.toString();

					file_name = "trad_doc"+ts+"."
							+ s_ext;
					asyncTaskUploadDocuments uploadFileToServer = new asyncTaskUploadDocuments();
					uploadFileToServer.execute();
				}
			}
			
			else
			{
				Toast.makeText(Act_Workmen_Document_Master.this,"Please choose a File First", Toast.LENGTH_SHORT).show();
			}
		
		}
	}
	private void showFileChooser() {
		// Standard picker for any openable file of any MIME type.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		// A device-specific pick action. When some activity resolves it, the chooser shows it and
		// adds the standard picker through EXTRA_INITIAL_INTENTS; otherwise only the standard
		// picker is offered.
		Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
	    sIntent.putExtra("CONTENT_TYPE", "*/*");
	    sIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    Intent chooserIntent;
	    if (getPackageManager().resolveActivity(sIntent, 0) != null){
	        chooserIntent = Intent.createChooser(sIntent, "Open file");
	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent});
	        
	    }
	    else {
	        chooserIntent = Intent.createChooser(intent, "Open file");
	    }

		try {
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(chooserIntent, 1);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}
	PowerManager.WakeLock wakeLock;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 1 is handled; a cancelled pick leaves the
		// earlier selection and its lock as they were.
		if(resultCode == RESULT_OK && requestCode==1){
			if(data != null)
			{
				
				PowerManager powerManager = (PowerManager) getSystemService(Activity.POWER_SERVICE);
				// The lock of an earlier pick is released before a new one is taken.
				releaseWakeLock();
				// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on from the pick until the upload
				// finishes, the next pick or onDestroy.
				wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
				wakeLock.acquire();
	
				Uri selectedFileUri = data.getData();
				// A null or empty path is reported with a toast, and the upload button then sees
				// no file chosen.
				selectedFilePath = FilePath.getPath(Act_Workmen_Document_Master.this,selectedFileUri);
				if(selectedFilePath != null && !selectedFilePath.equals(""))
				{
					String s_filename = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
					txt_file_path.setText(s_filename);
		
				}
				else
				{
					
					Toast.makeText(Act_Workmen_Document_Master.this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
		
				}
		    }
		  }
		}

	@Override
	protected void onDestroy() {
		// A pick that was never uploaded still holds its screen lock.
		releaseWakeLock();
		super.onDestroy();
	}

	/** Releases the screen lock taken with a pick, if one is still held. */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	/**
	 * Sends the chosen file with user_id and doc_name as a multipart POST on a background thread,
	 * showing progress in a horizontal dialog that cannot be cancelled.
	 */
	private class asyncTaskUploadDocuments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pDialog;
		/**
		 * Byte count of the whole multipart body, used as the divisor for progress.
		 */
		long totalSize = 0;
		String status;
		int serverResponseCode;
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Act_Workmen_Document_Master.this);
			pDialog.setMessage("Uploading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setProgress(0);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile();
		}

		@SuppressWarnings("deprecation")
		private String uploadFile() {
			String responseString = null;
			 
			// An empty string is sent as user_id when none is stored.
			SharedPreferences preferencesuid=getSharedPreferences("CallOutJobsPrefs", 0);
			String user_id = preferencesuid.getString("user_id","");
			
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Class_Global.BASE_URL_WORKMEN + "upload_workmen_document");

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// Example: 512 of 2048 bytes sent gives (512 / 2048.0) * 100 = 25
								// percent; publishProgress hands it to onProgressUpdate on the
								// main thread.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				if (!selectedFilePath.equals(""))
				{
					
					File sourceFile = new File(selectedFilePath);
					entity.addPart("document",new FileBody(sourceFile));
				}
				entity.addPart("user_id", new StringBody(user_id));
				entity.addPart("doc_name", new StringBody(document_name));
				// Taken after every part is added, so the length covers the file and both text
				// fields.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 body is returned as it is; other codes become "Failure: <code>" and
				// network or protocol errors their exception text, which the JSON parse in
				// onPostExecute sends to the catch and its alert.
				if (statusCode == 200) {
					
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Failure: " + statusCode;
				}
				
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}

			return responseString;

		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// The selection is cleared after every attempt, successful or not, and the screen
			// lock taken with the pick is released.
			selectedFilePath="";
			file_name="";
			releaseWakeLock();
			if( pDialog != null && pDialog.isShowing()){
				pDialog.dismiss();
			}
						
			try {
				// A result whose status is not "success", or that is not a JSON object with a
				// status, shows the same red alert.
				JSONObject jsonObj=new JSONObject(result);
				status = jsonObj.getString("status");
				if (status.equals("success")) 
				{
					// On success the label shows a confirmation, the name field is emptied and the
					// list is reloaded.
					txt_file_path.setText("Document Uploaded Successfully..");
					Toast.makeText(Act_Workmen_Document_Master.this,"Document Uploaded Successfully..!", Toast.LENGTH_LONG).show();
					et_document_name.setText("");
					if (cd.isConnectingToInternet()) {	
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new asyncTaskGetDocumentsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							new asyncTaskGetDocumentsList().execute();
						}
					}
				}
				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Act_Workmen_Document_Master.this);
					dialog.setMessage(Html.fromHtml("<font color='#FF0000'>Unable to upload Document..!</font>"))
					
					.setCancelable(false)
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					// The Ok button only closes the dialog.
					public void onClick(DialogInterface dialog,int id) {
					
					}
					});
					
					dialog.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog.Builder dialog = new AlertDialog.Builder(Act_Workmen_Document_Master.this);
				dialog.setMessage(Html.fromHtml("<font color='#FF0000'>Unable to upload Document..!</font>"))
				
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				
				}
				});
				
				dialog.show();
			}
			
			super.onPostExecute(result);
		}
		
	
		
	}

	
	
	/**
	 * Binds each MyArrList row to list_document_item, showing its 1-based number, its name and a
	 * delete button.
	 */
	public class LazyImageLoadAdapter extends BaseAdapter {
		
		private int sr;
		private String str_total,str_credit_amt,str_document_name;
		private LayoutInflater inflater = null;
		private String doc_id;
		private Exception exceptionToBeThrown;
		private double total=0, total1;
		private Activity activity;
		private ArrayList<HashMap<String, Object>> data;
		
		public LazyImageLoadAdapter(Activity a,ArrayList<HashMap<String, Object>> product_List) {
			activity = a;
			data = product_List;
			inflater =  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// Reads MyArrList itself, the same list passed as product_List in onCreate.
			return MyArrList.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; rows are read from MyArrList by position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
			
				ViewHolder holder;
				
				// A recycled row reuses the ViewHolder in its tag, so findViewById runs only when
				// a row is first inflated.
				if(convertView == null) 
				{
					vi = inflater.inflate(R.layout.list_document_item, null);
					holder = new ViewHolder();
				
					
					holder.sr_no = (TextView) vi.findViewById(R.id.txt_sr_no);
					holder.Document_Name = (TextView) vi.findViewById(R.id.txt_DocumentName);
					holder.btn_delete = (Button) vi.findViewById(R.id.btn_delete);
					vi.setTag(holder);
				
				}
				else
				{
					holder = (ViewHolder) vi.getTag();
				}

				str_document_name=MyArrList.get(position).get("document_name").toString();
				
				// Position 0 shows "1".
				sr = (position+1);
				holder.sr_no.setText(""+sr);
				holder.Document_Name.setText(str_document_name);
				
				// The listener is replaced on every bind, so the captured position matches the row
				// currently shown.
				holder.btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						AlertDialog.Builder alert = new AlertDialog.Builder(Act_Workmen_Document_Master.this);
	
						alert.setMessage("Are you sure you want to delete document?")
						.setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						
							
							// The doc_id is read when Yes is pressed and handed to the delete task
							// through the "doc_id" preference, since the task is started with no
							// arguments.
							doc_id=MyArrList.get(position).get("doc_id").toString();
							SharedPreferences preferenceslong4 = getSharedPreferences("CallOutJobsPrefs", 0);
							SharedPreferences.Editor edit4 = preferenceslong4.edit();
							edit4.putString("doc_id", doc_id);
							edit4.commit();
							
							if (cd.isConnectingToInternet()) {			
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new asyncTaskDeleteDocuments().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								else
								{
									new asyncTaskDeleteDocuments().execute();
								}
							}
							}
						});
	
						alert.setNegativeButton("No", null);
						
						alert.show();
					}
				});

			}
			catch (Exception e) {
				// Any error while binding is only logged, and the row view is returned as it
				// stands.
				e.printStackTrace();
				exceptionToBeThrown=e;
			}
		return vi;
		}
		
		public class ViewHolder{
			public TextView Document_Name;
			public TextView sr_no;
			public Button btn_delete;
			
		}
		
	}
	
	/**
	 * Posts the stored doc_id to delete_document, then reloads the list.
	 */
	class asyncTaskDeleteDocuments extends AsyncTask<String, Integer, String>{
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Document_Master.this);
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		private String status,doc_id;
		
		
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
		protected String doInBackground(String... params) {

			// Reset at the start; onPostExecute shows a toast instead of reloading whenever it is
			// set.
			exceptionToBeThrown = null;		
						
			String url=Class_Global.BASE_URL_WORKMEN+"delete_document";
			try {
				
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();
				
				SharedPreferences preferenceslong4 = getSharedPreferences("CallOutJobsPrefs", 0);
				doc_id = preferenceslong4.getString("doc_id", "");
				
				
					params_s.add(new BasicNameValuePair("doc_id", doc_id));
					
					String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST, params_s);
					try {
						JSONObject jsonObj = new JSONObject(json);

						status = jsonObj.getString("status");
						
					}catch(JSONException e){
						e.printStackTrace();
						exceptionToBeThrown=e;
					}
				} catch (Exception e) {
				e.printStackTrace();
				exceptionToBeThrown=e;
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if( Dialog != null && Dialog.isShowing()){
					Dialog.dismiss();
				}
			}catch (IllegalArgumentException e) {
			}catch (Exception e) {
			}finally{
				Dialog = null;
			}
			if(exceptionToBeThrown != null){
				Toast.makeText(Act_Workmen_Document_Master.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
			}else{
			
			
				// Both outcomes clear the list and start a reload; only the toast differs.
				if (status.equals("success")) 
				{
					Toast.makeText(Act_Workmen_Document_Master.this,"Document Deleted Successfully", Toast.LENGTH_SHORT).show();
					MyArrList.clear();
					if (cd.isConnectingToInternet()) {	
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new asyncTaskGetDocumentsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							new asyncTaskGetDocumentsList().execute();
						}
					}
				}
				else	
				{
					MyArrList.clear();
					if (cd.isConnectingToInternet()) {	
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new asyncTaskGetDocumentsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							new asyncTaskGetDocumentsList().execute();
						}
					}
				}
				
				// The list is empty here, so this shrinks it until the reload's onPostExecute
				// fills it again.
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_doucment);
			}
		}
	}
	

	/**
	 * Fetches the user's documents from workmen_document_list and replaces MyArrList with them.
	 */
	class asyncTaskGetDocumentsList extends AsyncTask<String, Integer, String> {
		protected ProgressDialog Dialog = new ProgressDialog(Act_Workmen_Document_Master.this);
		private ArrayAdapter<String> dataAdapter;
		private Exception exceptionToBeThrown;
		private String status, username, u_id, user_id, wallet_bal, tot_credit;
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is emptied on the main thread as the load starts.
			MyArrList.clear();
			Dialog.setTitle(getResources().getString(R.string.app_name));
			Dialog.setMessage("Please Wait......");
			Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			exceptionToBeThrown = null;

			String url = Class_Global.BASE_URL_WORKMEN + "workmen_document_list";

			try {
				List<NameValuePair> params_s = new ArrayList<NameValuePair>();

				SharedPreferences preferencesuid = getSharedPreferences(
						"CallOutJobsPrefs", 0);
				// An empty string is sent when no user_id is stored.
				user_id = preferencesuid.getString("user_id", "");

				params_s.add(new BasicNameValuePair("user_id", user_id));

				String json = new ServiceHandler().makeServiceCall(url, ServiceHandler.POST,
						params_s);
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray data = jsonObj.getJSONArray("records");

					// Rows are gathered here and added to MyArrList on the main thread in
					// onPostExecute, where the adapter is notified.
					for (int j = 0; j < data.length(); j++) {
						JSONObject cc = data.getJSONObject(j);

						HashMap<String, Object> map = new HashMap<String, Object>();
						
						// getString throws if a field is missing. The whole load is then flagged
						// as failed, and no row is added.
						map.put("tradesmen_id", cc.getString("fld_tradesmen_id"));
						map.put("doc_id", cc.getString("fld_doc_id"));
						map.put("document_name", cc.getString("fld_document_name"));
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (Dialog != null && Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {
				Dialog = null;
			}
			// On any error the list stays empty and a toast is shown.
			if (exceptionToBeThrown != null) {
				Toast.makeText(Act_Workmen_Document_Master.this,
						"Internal server problem...", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Rows join MyArrList only here, on the main thread, and the height is measured
				// again after the notify because the list's height is fixed to its rows.
				MyArrList.addAll(rows);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_doucment);
			}

		}

	}
}
