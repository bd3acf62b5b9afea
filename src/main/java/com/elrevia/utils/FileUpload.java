package com.elrevia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elrevia.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Picking files and sending them in one multipart POST, for the screens where a user replaces
 * their images or documents.
 */
public class FileUpload {

    /** Opens the system chooser for a file of the given type; the pick comes back to onActivityResult. */
    public static void showFileChooser(Activity activity, String type, String title, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /** The filesystem path of the picked file, or null, after a toast, when it has none. */
    public static String pickedPath(Activity activity, Intent data) {
        String path = FilePath.getPath(activity, data.getData());
        if (path == null || path.equals("")) {
            Toast.makeText(activity, "Cannot upload file to server", Toast.LENGTH_SHORT).show();
            return null;
        }
        return path;
    }

    /**
     * Posts the added files (a part for each path that is not "") and then the added fields to url
     * as one multipart body, showing the progress in a dialog. onReply gets the response body on
     * HTTP 200, otherwise "Failure: <code>" or the exception text, once the dialog is closed.
     */
    public abstract static class Task extends AsyncTask<Void, Integer, String> {
        private final Activity activity;
        private final String url;
        private final Map<String, String> files = new LinkedHashMap<String, String>();
        private final Map<String, String> fields = new LinkedHashMap<String, String>();
        private ProgressDialog pDialog;
        private long totalSize = 0;

        protected Task(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        protected void addFile(String name, String path) {
            files.put(name, path);
        }

        protected void addField(String name, String value) {
            fields.put(name, value);
        }

        /** Handles the reply on the UI thread. */
        protected abstract void onReply(String result);

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity);
            pDialog.setTitle(activity.getResources().getString(R.string.app_name));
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
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                for (Map.Entry<String, String> file : files.entrySet()) {
                    if (!file.getValue().equals("")) {
                        entity.addPart(file.getKey(), new FileBody(new File(file.getValue())));
                    }
                }
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    entity.addPart(field.getKey(), new StringBody(field.getValue()));
                }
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
            onReply(result);
            super.onPostExecute(result);
        }
    }
}
