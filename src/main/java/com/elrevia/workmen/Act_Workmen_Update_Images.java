/*
 * Inflates its layout into the base screen's content frame, wires the two choose buttons and
 * Upload, and draws the stored images. A choose button opens the system chooser with a request
 * code. onActivityResult uses that code to decide which path field and preview get the picked
 * file. Upload runs only when something is picked and the device is online. The task's reply
 * clears both picks and redraws from workmen_prefs, whether or not the upload worked.
 */
package com.elrevia.workmen;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.FileUpload;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

/**
 * The workman's profile photo and banner image, loaded from workmen_prefs. Either can be replaced
 * by picking an image; Upload sends the picked ones in one multipart POST and stores the names the
 * server answers with.
 */
public class Act_Workmen_Update_Images extends BaseActivity_Workmen implements View.OnClickListener {

	/**
	 * These request codes tell onActivityResult which image a returned pick belongs to.
	 */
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

		// These lookups must come after addView, because the views live in the inflated child
		// layout and are not found before it is attached.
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
		// An empty stored name means no image. For example, photo "a.jpg" loads BASE_URL_IMAGES +
		// "uploads/attachment/a.jpg", while "" shows the update_profile drawable.
		if (!photo.equals("")) {
			Picasso.with(this).load(Class_Global.BASE_URL_IMAGES + "uploads/attachment/" + photo)
					.error(R.drawable.update_profile).into(iv_photo);
		} else {
			iv_photo.setImageResource(R.drawable.update_profile);
		}
		if (!banner_image.equals("")) {
			Picasso.with(this).load(Class_Global.BASE_URL_IMAGES + "uploads/banner/" + banner_image).into(iv_banner);
		} else {
			// With no stored banner, the view is cleared, so a local preview of a banner that was
			// never uploaded does not stay shown.
			iv_banner.setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_choose_photo) {
			FileUpload.showFileChooser(this, "image/*", "Open image", PICK_PHOTO);
		} else if (v.getId() == R.id.btn_choose_banner) {
			FileUpload.showFileChooser(this, "image/*", "Open image", PICK_BANNER);
		} else if (v.getId() == R.id.btn_upload) {
			// One pick is enough, because the task adds no part for an empty path and sends only
			// the image that was picked.
			if (selectedPhotoPath.equals("") && selectedBannerPath.equals("")) {
				Toast.makeText(Act_Workmen_Update_Images.this, "Please choose an Image First", Toast.LENGTH_SHORT).show();
			} else if (cd.isConnectingToInternet()) {
				new asyncTaskUploadImages().execute();
			} else {
				Toast.makeText(Act_Workmen_Update_Images.this, "No Internet Connection.!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, missing data and other request codes are ignored, and earlier picks
		// stay in place.
		if (resultCode != RESULT_OK || data == null || (requestCode != PICK_PHOTO && requestCode != PICK_BANNER)) {
			return;
		}
		String path = FileUpload.pickedPath(this, data);
		if (path == null) {
			// pickedPath has already shown its own toast when the file has no path.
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
	 * Sends the picked "photo" and/or "banner_image" and user_id as one multipart POST; a reply that
	 * is not a success (or does not parse) shows the error dialog.
	 */
	private class asyncTaskUploadImages extends FileUpload.Task {
		asyncTaskUploadImages() {
			super(Act_Workmen_Update_Images.this, Class_Global.BASE_URL_WORKMEN + "upload_workmen_images");
			// The paths are read when the task is built, so a pick made while the upload runs is
			// not sent.
			addFile("photo", selectedPhotoPath);
			addFile("banner_image", selectedBannerPath);
			addField("user_id", getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", ""));
		}

		@Override
		protected void onReply(String result) {
			// Both picks are cleared before parsing, so after a failure the next Upload needs a
			// new choice.
			selectedPhotoPath = "";
			selectedBannerPath = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A status other than success is thrown to share the error dialog with parse
				// failures. A "Failure: 500" string, or a missing "photo" or "banner_image" key,
				// also throws before anything is stored.
				if (!jsonObj.getString("status").equals("success")) {
					throw new Exception(result);
				}
				SharedPreferences.Editor edit = getSharedPreferences("workmen_prefs", 0).edit();
				edit.putString("photo", jsonObj.getString("photo"));
				edit.putString("banner_image", jsonObj.getString("banner_image"));
				// commit writes at once, so the showStoredImages call below reads the new names.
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
			// After a failure, this replaces the local previews with the images that were stored
			// before.
			showStoredImages();
		}
	}
}
