package com.elrevia.home_owner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.AndroidMultiPartEntity;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.FilePath;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The homeowner's photo and document, shown by file name from homeowner_prefs. Either can be
 * replaced by picking a file; Upload sends the picked ones in one multipart POST and stores the
 * names the server answers with.
 */
public class Act_HomeOwner_Update_Documents extends BaseActivity_HomeOwner implements View.OnClickListener {

	private static final int PICK_PHOTO = 1, PICK_DOCUMENT = 2;

	private TextView txt_photo_name, txt_document_name;
	// Filesystem paths of the picked files; "" while nothing is picked.
	private String selectedPhotoPath = "", selectedDocumentPath = "";
	ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_Update_Documents.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("UPDATE IMAGES/DOCUMENTS");
		Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_Update_Documents.this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_update_documents, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		txt_photo_name = (TextView) findViewById(R.id.txt_photo_name);
		txt_document_name = (TextView) findViewById(R.id.txt_document_name);
		((Button) findViewById(R.id.btn_choose_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_choose_document)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_upload)).setOnClickListener(this);

		showStoredNames();
	}

	/** Shows the names stored by the dashboard (get_homeowner_data) or by the last upload. */
	private void showStoredNames() {
		SharedPreferences prefs = getSharedPreferences("homeowner_prefs", MODE_PRIVATE);
		String photo = prefs.getString("photo", "");
		String document = prefs.getString("document", "");
		txt_photo_name.setText(photo.equals("") ? "No photo uploaded" : photo);
		txt_document_name.setText(document.equals("") ? "No document uploaded" : document);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_choose_photo) {
			showFileChooser("image/*", PICK_PHOTO);
		} else if (v.getId() == R.id.btn_choose_document) {
			showFileChooser("*/*", PICK_DOCUMENT);
		} else if (v.getId() == R.id.btn_upload) {
			if (selectedPhotoPath.equals("") && selectedDocumentPath.equals("")) {
				Toast.makeText(Act_HomeOwner_Update_Documents.this, "Please choose a File First", Toast.LENGTH_SHORT).show();
			} else if (cd.isConnectingToInternet()) {
				new asyncTaskUploadDocuments().execute();
			} else {
				Toast.makeText(Act_HomeOwner_Update_Documents.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showFileChooser(String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Open file"), requestCode);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || (requestCode != PICK_PHOTO && requestCode != PICK_DOCUMENT)) {
			return;
		}
		String path = FilePath.getPath(Act_HomeOwner_Update_Documents.this, data.getData());
		if (path == null || path.equals("")) {
			Toast.makeText(Act_HomeOwner_Update_Documents.this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the last path segment is shown until the upload succeeds.
		String s_filename = path.substring(path.lastIndexOf("/") + 1);
		if (requestCode == PICK_PHOTO) {
			selectedPhotoPath = path;
			txt_photo_name.setText(s_filename);
		} else {
			selectedDocumentPath = path;
			txt_document_name.setText(s_filename);
		}
	}

	/**
	 * Sends user_id and the picked "photo" and/or "document" as one multipart POST. It returns the
	 * response body on HTTP 200, otherwise "Failure: <code>" or the exception text, neither of which
	 * parses, so onPostExecute shows its error dialog.
	 */
	private class asyncTaskUploadDocuments extends AsyncTask<Void, Integer, String> {
		ProgressDialog pDialog;
		long totalSize = 0;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Act_HomeOwner_Update_Documents.this);
			pDialog.setTitle(getResources().getString(R.string.app_name));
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

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... params) {
			String user_id = getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", "");

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Class_Global.BASE_URL_HOMEOWNER + "upload_homeowner_document");

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				if (!selectedPhotoPath.equals("")) {
					entity.addPart("photo", new FileBody(new File(selectedPhotoPath)));
				}
				if (!selectedDocumentPath.equals("")) {
					entity.addPart("document", new FileBody(new File(selectedDocumentPath)));
				}
				entity.addPart("user_id", new StringBody(user_id));
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					return EntityUtils.toString(response.getEntity());
				}
				return "Failure: " + statusCode;
			} catch (Exception e) {
				return e.toString();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// The selection is cleared after every attempt, successful or not.
			selectedPhotoPath = "";
			selectedDocumentPath = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (!jsonObj.getString("status").equals("success")) {
					throw new Exception(result);
				}
				SharedPreferences.Editor edit_prefs = getSharedPreferences("homeowner_prefs", MODE_PRIVATE).edit();
				edit_prefs.putString("photo", jsonObj.getString("photo"));
				edit_prefs.putString("document", jsonObj.getString("document"));
				edit_prefs.commit();
				Toast.makeText(Act_HomeOwner_Update_Documents.this, "Uploaded Successfully..!", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				new AlertDialog.Builder(Act_HomeOwner_Update_Documents.this)
						.setMessage("Unable to upload Document..!")
						.setCancelable(false)
						.setPositiveButton("Ok", null)
						.show();
			}
			showStoredNames();
			super.onPostExecute(result);
		}
	}
}
