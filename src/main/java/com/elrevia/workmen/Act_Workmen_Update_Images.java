package com.elrevia.workmen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.AndroidMultiPartEntity;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.FilePath;
import com.squareup.picasso.Picasso;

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
 * The workman's profile photo and banner image, loaded from workmen_prefs. Either can be replaced
 * by picking an image; Upload sends the picked ones in one multipart POST and stores the names the
 * server answers with.
 */
public class Act_Workmen_Update_Images extends BaseActivity_Workmen implements View.OnClickListener {

	private static final int PICK_PHOTO = 1, PICK_BANNER = 2;

	private ImageView iv_photo, iv_banner;
	// Filesystem paths of the picked images; "" while nothing is picked.
	private String selectedPhotoPath = "", selectedBannerPath = "";
	ConnectionDetector cd = new ConnectionDetector(Act_Workmen_Update_Images.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_activity_title.setText("UPDATE IMAGES");
		Class_Global.LIST_ACTIVITY.add(Act_Workmen_Update_Images.this);
		FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
		View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_update_images, null);
		content_frame.removeAllViews();
		content_frame.addView(child_activity);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		((Button) findViewById(R.id.btn_choose_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_choose_banner)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_upload)).setOnClickListener(this);

		showStoredImages();
	}

	/** Loads the images named in workmen_prefs (set by the dashboard or by the last upload). */
	private void showStoredImages() {
		SharedPreferences prefs = getSharedPreferences("workmen_prefs", 0);
		String photo = prefs.getString("photo", "");
		String banner_image = prefs.getString("banner_image", "");
		if (!photo.equals("")) {
			Picasso.with(this).load(Class_Global.BASE_URL_IMAGES + "uploads/attachment/" + photo)
					.error(R.drawable.update_profile).into(iv_photo);
		} else {
			iv_photo.setImageResource(R.drawable.update_profile);
		}
		if (!banner_image.equals("")) {
			Picasso.with(this).load(Class_Global.BASE_URL_IMAGES + "uploads/banner/" + banner_image).into(iv_banner);
		} else {
			iv_banner.setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_choose_photo) {
			showFileChooser(PICK_PHOTO);
		} else if (v.getId() == R.id.btn_choose_banner) {
			showFileChooser(PICK_BANNER);
		} else if (v.getId() == R.id.btn_upload) {
			if (selectedPhotoPath.equals("") && selectedBannerPath.equals("")) {
				Toast.makeText(Act_Workmen_Update_Images.this, "Please choose an Image First", Toast.LENGTH_SHORT).show();
			} else if (cd.isConnectingToInternet()) {
				new asyncTaskUploadImages().execute();
			} else {
				Toast.makeText(Act_Workmen_Update_Images.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showFileChooser(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Open image"), requestCode);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || (requestCode != PICK_PHOTO && requestCode != PICK_BANNER)) {
			return;
		}
		String path = FilePath.getPath(Act_Workmen_Update_Images.this, data.getData());
		if (path == null || path.equals("")) {
			Toast.makeText(Act_Workmen_Update_Images.this, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
			return;
		}
		// The picked image is shown at once; it reaches the server on Upload.
		if (requestCode == PICK_PHOTO) {
			selectedPhotoPath = path;
			iv_photo.setImageURI(Uri.fromFile(new File(path)));
		} else {
			selectedBannerPath = path;
			iv_banner.setImageURI(Uri.fromFile(new File(path)));
		}
	}

	/**
	 * Sends user_id and the picked "photo" and/or "banner_image" as one multipart POST. It returns
	 * the response body on HTTP 200, otherwise "Failure: <code>" or the exception text, neither of
	 * which parses, so onPostExecute shows its error dialog.
	 */
	private class asyncTaskUploadImages extends AsyncTask<Void, Integer, String> {
		ProgressDialog pDialog;
		long totalSize = 0;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Act_Workmen_Update_Images.this);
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
			HttpPost httppost = new HttpPost(Class_Global.BASE_URL_WORKMEN + "upload_workmen_images");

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
				if (!selectedBannerPath.equals("")) {
					entity.addPart("banner_image", new FileBody(new File(selectedBannerPath)));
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
			selectedBannerPath = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (!jsonObj.getString("status").equals("success")) {
					throw new Exception(result);
				}
				SharedPreferences.Editor edit = getSharedPreferences("workmen_prefs", 0).edit();
				edit.putString("photo", jsonObj.getString("photo"));
				edit.putString("banner_image", jsonObj.getString("banner_image"));
				edit.commit();
				Toast.makeText(Act_Workmen_Update_Images.this, "Images Uploaded Successfully..!", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				new AlertDialog.Builder(Act_Workmen_Update_Images.this)
						.setMessage("Unable to upload Images..!")
						.setCancelable(false)
						.setPositiveButton("Ok", null)
						.show();
			}
			showStoredImages();
			super.onPostExecute(result);
		}
	}
}
