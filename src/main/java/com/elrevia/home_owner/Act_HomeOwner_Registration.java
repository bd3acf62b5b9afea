/*
 * Shows the homeowner sign-up form inside the base activity's frame, checks the entered details on
 * submit, and posts them to the server's first registration step on a background task. The click
 * handler validates the fields and copies them into activity fields, which the task then reads off
 * the UI thread. The task sends those values with any stored user id and the Firebase token, then
 * saves the returned session in the "CallOutJobsPrefs" preferences. On success it opens either the
 * job-posted screen or the dashboard in a cleared task. The form's entry in
 * Class_Global.LIST_ACTIVITY is added on create and removed on destroy.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The submit label is the only view whose clicks reach onClick, so the switch there has a single
 * case.
 */
public class Act_HomeOwner_Registration extends BaseActivity_HomeOwner implements View.OnClickListener {

    /**
     * Used only on submit to skip the request and show a toast when no connection is reported.
     */
    ConnectionDetector cd = new ConnectionDetector(Act_HomeOwner_Registration.this);

    private ImageView img_header_menu;
    private RelativeLayout rightRL;
    private DrawerLayout drawerLayout;

    private TextView txt_home, txt_how_it_works, txt_faq, txt_about_us, txt_contact, txt_logout;
    LinearLayout ll_logout;

    /* ****************************WORK OF ALL WIDGETS*********************** */
    private TextView txt_submit;
    private EditText et_fullname, et_email, et_mobile_no, et_password, et_confirm_password;
    private String str_fullname, str_email, str_mobile_no, str_password, str_confirm_password, str_username;
    String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Filled from stored preferences on each submit and sent as the homeowner_id parameter; it is
     * empty when no user_id has been saved.
     */
    private String homeowner_id = "";


    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        tv_activity_title.setText("CREATE AN ACCOUNT");
        // Registering here lets the success path clear this form from the global list along with
        // the screens before it.
        Class_Global.LIST_ACTIVITY.add(Act_HomeOwner_Registration.this);

        // The registration layout replaces whatever the base activity put in its content frame, so
        // the form is the only child shown.
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_homeowner_registration, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one "Registration" event with the user type each time the form is created.
        Bundle params = new Bundle();
        params.putString("user", "homeowner");
        mFirebaseAnalytics.logEvent("Registration", params);

        /* ****************************WORK OF ALL WIDGETS*********************** */
        txt_submit = (TextView) findViewById(R.id.txt_submit);
        txt_submit.setOnClickListener(this);

        et_fullname = (EditText) findViewById(R.id.et_fullname);
        et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
    }

    @Override
    protected void onDestroy() {
        // A rotated or otherwise destroyed form leaves the global list; Back has removed it already.
        Class_Global.LIST_ACTIVITY.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_submit:

                // Read again on every submit so the latest saved user_id is sent, defaulting to ""
                // when none exists.
                homeowner_id = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE).getString("user_id", "");

                str_fullname = et_fullname.getText().toString();
                str_mobile_no = et_mobile_no.getText().toString();
                str_email = et_email.getText().toString();
                str_password = et_password.getText().toString();
                str_confirm_password = et_confirm_password.getText().toString();

                // Checks run in order and only the first failure shows a toast; nothing is sent
                // until every check passes.
                if (str_fullname.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Fullname", Toast.LENGTH_LONG).show();
                } else if (str_mobile_no.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Mobile no.", Toast.LENGTH_LONG).show();
                } else if (str_mobile_no.length() > 0 && str_mobile_no.length() < 11) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile no.", Toast.LENGTH_LONG).show();
                } else if (str_email.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
                } else if (str_email.length() > 0) {
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcherObj = pattern.matcher(str_email);

                    if (matcherObj.matches()) {
                        if (str_password.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
                        } else if(str_password.length() < 5){
                            Toast.makeText(getApplicationContext(), "Please Enter Password Minimum Of 5 Character", Toast.LENGTH_LONG).show();
                        }else if (str_confirm_password.length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please Enter Confirm Password", Toast.LENGTH_LONG).show();
                        } else if (!str_password.equals(str_confirm_password))
                            Toast.makeText(getApplicationContext(), "Password and Confirm Password do not match", Toast.LENGTH_LONG).show();
                        else {

                            if (cd.isConnectingToInternet()) {
                                // On API 11 and later the thread pool executor runs the task in
                                // parallel rather than queueing it behind other AsyncTasks on the
                                // default serial executor.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new register_step1_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new register_step1_task().execute();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    // 1st registration
    class register_step1_task extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute; it is only set when the response parses
         * as JSON with a status.
         */
        private String status;
        private String category_id;
        private String user_id;
        private ArrayAdapter<String> dataAdapter;

        private Exception exceptionToBeThrown;

        /**
         * Built when the task is constructed in onClick, on the UI thread, so it is ready for
         * onPreExecute.
         */
        protected ProgressDialog progressDialog = new ProgressDialog(Act_HomeOwner_Registration.this);
        private boolean isFcmUpdated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage("Please Wait......");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by touch or Back, which keeps the form blocked until
            // the request finishes.
            progressDialog.setCancelable(false);

            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            /* initially there is no exception raised */
            exceptionToBeThrown = null;
            // The token is null until Firebase has generated one, so an empty string is sent in
            // that case.
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            if(firebaseToken == null)
                firebaseToken = "";

            String url = Class_Global.BASE_URL_HOMEOWNER + "registration_home_owner_step1";

            try {
                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("fullname", str_fullname));
                params_s.add(new BasicNameValuePair("mobile_no", str_mobile_no));
                params_s.add(new BasicNameValuePair("email", str_email));
                params_s.add(new BasicNameValuePair("password", str_password));
                params_s.add(new BasicNameValuePair("homeowner_id", homeowner_id));
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));

                ServiceHandler sh = new ServiceHandler();
                // The form values stored by onClick are sent as POST parameters, and the reply
                // text is parsed as a JSON object.
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    status = jsonObj.getString("status");
                    // user_id and isFcmUpdated are read only for "success"; any other status
                    // leaves them null and false.
                    if (status.equals("success")) {
                        user_id = jsonObj.getString("user_id");
                        isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Recording the error makes onPostExecute show a generic message instead of
                    // reading status.
                    exceptionToBeThrown = e;
                }

            } catch (Exception e) {
                e.printStackTrace();
                exceptionToBeThrown = e;
            }

            // Results travel through the task's fields, so the returned value is not used.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Any error while dismissing is swallowed so the result handling below still runs.
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                progressDialog = null;
            }
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_HomeOwner_Registration.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            } else {

                // A status other than "email_already_present" or "success" only dismisses the
                // dialog, with no message.
                if (status.equals("email_already_present")) {
                    Toast.makeText(Act_HomeOwner_Registration.this, "Email id already exist. Please enter new email id", Toast.LENGTH_SHORT).show();
                    et_email.setText("");
                    et_email.requestFocus();

                    // et_email has just taken focus, so its window token is used to hide the soft
                    // keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                } else if (status.equals("success")) {
                    // commit() writes the session synchronously, so the next screen reads isLogin
                    // and user_id already stored.
                    SharedPreferences sharedPreferences = Act_HomeOwner_Registration.this.getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", str_fullname);
                    editor.putString("email", str_email);
                    editor.putString("user_id", user_id);
                    editor.putString("user_type", "Homeowner");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);
                    editor.commit();

                    if (Class_Global.BACK_FLAG.equals("job_post")) {

                        /*****finish last activity (without post job) ****/
                        try {
                            // Removes the last two entries of the list, for example [A, B, this]
                            // becomes [A]; with fewer than two entries the start index is
                            // negative, and the exception is printed and ignored.
                            Class_Global.LIST_ACTIVITY.subList(Class_Global.LIST_ACTIVITY.size() - 2, Class_Global.LIST_ACTIVITY.size()).clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(getApplicationContext(), Act_Homeowner_Job_Posted_Successfully.class);
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                        // cannot return to the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), Act_HomeOwner_Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The whole task is replaced by the dashboard, so the global list is
                        // emptied to match before it starts.
                        Class_Global.LIST_ACTIVITY.clear();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    }

   }
