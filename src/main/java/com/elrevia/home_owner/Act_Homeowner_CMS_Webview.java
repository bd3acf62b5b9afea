/*
 * Shows a CMS page, chosen by the launching intent, in a WebView under the home owner base screen.
 * onCreate places the webview layout in the content frame and calls init, which reads
 * activityTitle and activityContent from the extras and sets the title. When online and the
 * content name is not blank, init POSTs that name as pageName to getCmsPageData through Volley.
 * The reply is parsed on the main thread, and when its status is success the htmlContent is loaded
 * into the WebView.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Act_Homeowner_CMS_Webview extends BaseActivity_HomeOwner {

    String strActivityTitle = "";
    String strActivityContent = "";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_webview, null);

        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        init();

    }

    public void init() {

        ConnectionDetector cd = new ConnectionDetector(Act_Homeowner_CMS_Webview.this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            strActivityTitle = extras.getString("activityTitle");
            strActivityContent = extras.getString("activityContent");
        }

        // Without extras, strActivityContent keeps its empty default, so no request is sent and
        // the page stays blank.
        if (!strActivityContent.trim().equals("")) {
            if (cd.isConnectingToInternet()) {
                getPageData(strActivityContent);
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection..!", Toast.LENGTH_LONG).show();
            }
        }

        tv_activity_title.setText(strActivityTitle);

        // Looked up after getPageData starts. Volley delivers its listeners on the main thread
        // after init returns, so webView is set before parseJSONPageData uses it.
        webView = (WebView) findViewById(R.id.webView);

    }

    // Loads the CMS page content from the server
    private void getPageData(final String pageName) {

        final ProgressDialog dialog = new ProgressDialog(Act_Homeowner_CMS_Webview.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_HOMEOWNER + "getCmsPageData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                parseJSONPageData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("pageName", pageName);
                return params;
            }
        };
        // Allows 25 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new
                DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Class_Global.getRequestQueue(Act_Homeowner_CMS_Webview.this);
        requestQueue.add(stringRequest);
    }

    private void parseJSONPageData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String strStatus = jsonObject.getString("status");
            // Any other status leaves the WebView unchanged and shows no message. A missing field
            // or bad JSON lands in the catch and shows the error toast.
            if (strStatus.trim().equals("success")) {
                String strHtmlContent = jsonObject.getString("htmlContent");
                // Renders the HTML as UTF-8 text, with an empty base URL and history URL.
                webView.loadDataWithBaseURL("", strHtmlContent, "text/html", "UTF-8", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Act_Homeowner_CMS_Webview.this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }
}
