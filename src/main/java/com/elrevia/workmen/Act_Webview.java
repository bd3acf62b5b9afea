/*
 * Shows a content page fetched from the server inside a WebView under the shared workmen frame.
 * onCreate swaps xml_webview into content_frame. init then reads the title and page key from the
 * launching intent, starts a Volley POST to getCmsPageData when the key is non-blank and the
 * device is online, and hooks up the back button. The response reaches parseJSONPageData, which
 * loads the returned HTML into webView, and both the back key and ll_back end the screen through
 * mBackPressEvent.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class Act_Webview extends BaseActivity_Workmen {

    String strActivityTitle = "", strActivityContent = "";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content_frame = (FrameLayout)findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_webview, null);
        // content_frame is emptied before adding, so only this page's body sits inside it.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        init();

    }

    public void init(){
        ConnectionDetector cd = new ConnectionDetector(this);

        // The fields start as empty strings, so with no extras at all the blank check below skips
        // the request and the title stays empty.
        Bundle b = getIntent().getExtras();
        if(b!=null){
            strActivityTitle = b.getString("activityTitle");
            strActivityContent = b.getString("activityContent");
        }

        // A blank key means nothing is requested and the WebView stays empty; when offline a long
        // toast is shown instead.
        if(!strActivityContent.trim().equals("")) {
            if (cd.isConnectingToInternet()) {
                getPageData(strActivityContent);
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection..!", Toast.LENGTH_LONG).show();
            }
        }

        tv_activity_title.setText(strActivityTitle);
        webView=(WebView)findViewById(R.id.webView);

        LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackPressEvent();
            }
        });

    }
    private void getPageData(final String pageName) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners dismisses it.
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "getCmsPageData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseJSONPageData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pageName", pageName);
                return params;
            }

        };
        // Each attempt waits 25000 ms; with Volley's default of one retry and a backoff multiplier
        // of 1, a timed-out first try is repeated once with the timeout grown to 50000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Only a status of "success" (surrounding spaces ignored) loads htmlContent; any other status
     * leaves the page unchanged without a message, while malformed JSON or a missing key lands in
     * the catch and shows the error toast.
     */
    private void parseJSONPageData(String response) {
        try{
            JSONObject jsonObject=new JSONObject(response);
            String strStatus=jsonObject.getString("status");
            if(strStatus.trim().equals("success")){
                String strHtmlContent=jsonObject.getString("htmlContent");
                webView.loadDataWithBaseURL( "", strHtmlContent, "text/html", "UTF-8", "");
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        mBackPressEvent();
    }

    /**
     * The back key and the ll_back button both come here, so any change to how the screen closes
     * needs to be made only once.
     */
    public void mBackPressEvent(){
        finish();
    }
}
