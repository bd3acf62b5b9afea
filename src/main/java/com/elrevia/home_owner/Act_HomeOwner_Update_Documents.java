package com.elrevia.home_owner;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.FileUpload;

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
			FileUpload.showFileChooser(this, "image/*", "Open file", PICK_PHOTO);
		} else if (v.getId() == R.id.btn_choose_document) {
			FileUpload.showFileChooser(this, "*/*", "Open file", PICK_DOCUMENT);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || (requestCode != PICK_PHOTO && requestCode != PICK_DOCUMENT)) {
			return;
		}
		String path = FileUpload.pickedPath(this, data);
		if (path == null) {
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
	 * Sends the picked "photo" and/or "document" and user_id as one multipart POST; a reply that is
	 * not a success (or does not parse) shows the error dialog.
	 */
	private class asyncTaskUploadDocuments extends FileUpload.Task {
		asyncTaskUploadDocuments() {
			super(Act_HomeOwner_Update_Documents.this, Class_Global.BASE_URL_HOMEOWNER + "upload_homeowner_document");
			addFile("photo", selectedPhotoPath);
			addFile("document", selectedDocumentPath);
			addField("user_id", getSharedPreferences("CallOutJobsPrefs", 0).getString("user_id", ""));
		}

		@Override
		protected void onReply(String result) {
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
		}
	}
}
