/*
 * Shows a home-owner login screen inside the base activity's content frame. It offers three
 * routes: email and password, Facebook, and Google sign-in. Each route collects its identifiers
 * into activity fields on the UI thread, then starts an AsyncTask that POSTs them to the
 * home-owner API through ServiceHandler and reads a JSON reply keyed on "status". On "success" the
 * client id, first name and email go into the "CallOutJobsPrefs" preferences, and the user moves
 * to the job-posted screen or the dashboard depending on Class_Global.BACK_FLAG. A "Not_user"
 * reply from either social route opens the profile form instead, and both social results reach the
 * activity only through onActivityResult.
 */
package com.elrevia.home_owner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.ConnectionDetector;
import com.elrevia.utils.ServiceHandler;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the login and forgot-password labels share the
 * onClick switch below, while the Google button gets a separate anonymous listener in onCreate.
 */
public class Act_HomeOwner_Login extends BaseActivity_HomeOwner implements View.OnClickListener {
    /****** FACEBOOK CODES ******/
    private CallbackManager callbackManager;
    private TextView txt_login;
    private TextView tv_forgot_pass;
    private EditText et_email, et_password;
    private LoginButton fb_login_button;
    /**
     * The Facebook Graph callback and handleSignInResult fill these, and fblogin_task and
     * google_login_task read them on a background thread, so each must be set before its task is
     * started.
     */
    String facebookID, google_displayname, google_email, google_Id;
    /**
     * Built at field initialisation with the activity as context; every route asks it for
     * connectivity before starting a network task and shows a toast instead when there is none.
     */
    ConnectionDetector cd = new ConnectionDetector(this);
    /**
     * asynchTaskSimpleLogin reads both fields in the background; str_email is also overwritten by
     * the Facebook Graph reply and later passed on to the profile form.
     */
    private String str_email, str_password;
    /**
     * Filled from the cached Facebook Profile and then replaced by the Graph "name" field; it is
     * only forwarded to the profile form when the server answers "Not_user".
     */
    private String strUserName;
    /**** GOOGLE CODES *****/
    private SignInButton signInButton;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    /**
     * onActivityResult matches this request code to recognise the Google sign-in result; results
     * with other codes go only to the Facebook CallbackManager.
     */
    private int RC_SIGN_IN = 100;
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the CallbackManager is created and before the
        // layout holding the LoginButton is inflated below.
        FacebookSdk.sdkInitialize(this);

        // The title view is a static field of the base activity, so setting it here changes the
        // shared header for this screen.
        BaseActivity_HomeOwner.tv_activity_title.setText("LOGIN HERE");

        // Registers this screen in the shared activity list, which a successful login later trims
        // by two entries or clears entirely.
        Class_Global.LIST_ACTIVITY.add(this);

        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_home_owner_login, null);
        // Clearing the frame before adding the login layout leaves only this screen's views, so
        // the findViewById calls below resolve against it.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        /**** Initialize FACEBOOK CODES ****/
        callbackManager = CallbackManager.Factory.create();

        txt_login = (TextView) findViewById(R.id.txt_login);
        txt_login.setOnClickListener(this);

        tv_forgot_pass = (TextView) findViewById(R.id.tv_forgot_pass);
        tv_forgot_pass.setOnClickListener(this);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);

        fb_login_button = (LoginButton) findViewById(R.id.fb_login_button);
        // Only these read permissions are asked for; the Graph request later fetches id, name,
        // email, gender and birthday under them.
        fb_login_button.setReadPermissions("public_profile", "email", "user_birthday", "user_friends");

        // Login results reach this callback only after onActivityResult hands them to
        // callbackManager.
        fb_login_button.registerCallback(callbackManager, callback);

        /*** Initialize GOOGLE CODES *****/
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().
                build();

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // The button carries the Plus login scope, while the sign-in options in gso only add the
        // email request to the default sign-in.
        signInButton.setScopes(new Scope[]{Plus.SCOPE_PLUS_LOGIN});

        // The client is configured with the Google sign-in API and gso; signIn asks it for the
        // intent that starts the sign-in screen.
        mGoogleApiClient = new GoogleApiClient.Builder(this).
                addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                build();

        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }

    /**
     * Launches Google's sign-in activity under RC_SIGN_IN; the outcome comes back through
     * onActivityResult into handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Handles the Google result. On success it copies name, email and id into fields, saves the
     * id, and starts google_login_task if a connection exists. Any other result, including a
     * cancelled sign-in, shows "Login Failed".
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            google_displayname = acct.getDisplayName();
            google_email = acct.getEmail();
            google_Id = acct.getId();

            /*** google shared preferences *****/
            SharedPreferences prefs = getSharedPreferences("prefs", 0);
            // The id goes into the "prefs" file, which is separate from "CallOutJobsPrefs", and
            // commit writes it synchronously before the task starts.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("google_Id", google_Id);
            edit.commit();

            if (cd.isConnectingToInternet()) {
                // From Honeycomb on, plain execute runs AsyncTasks one after another, so the
                // thread pool executor is chosen there; older versions fall back to execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new google_login_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new google_login_task().execute();
            } else {
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the LoginButton outcome. On success it asks the Graph API for the user's profile,
     * and the reply callback starts fblogin_task. Cancel and error are left empty, so the user
     * sees no message for them.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        Profile profile;

        @Override
        public void onSuccess(LoginResult loginResult) {
            loginResult.getAccessToken();

            // The cached profile can still be null right after login; strUserName then keeps its
            // previous value until the Graph reply sets it.
            profile = Profile.getCurrentProfile();
            if (profile != null) {
                strUserName = profile.getName();
            }

            // The "me" request is bound to the token from this login, and its callback receives
            // the profile JSON requested by the fields parameter below.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            try {
                                // getString throws when a field is absent, for example when email
                                // was not granted. The catch below then shows "Unable To Login
                                // With Facebook", and no task is started.
                                facebookID = object.getString("id");
                                str_email = object.getString("email");
                                strUserName = object.getString("name");

                                // Only a non-blank id leads to the server call; an id of spaces
                                // counts as missing after trim.
                                if (facebookID != null && facebookID.trim().length() > 0) {
                                    if (cd.isConnectingToInternet()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            new fblogin_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            new fblogin_task().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Unable To Login With Facebook", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Unable To Login With Facebook", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // The fields list decides which keys appear in the JSON handed to onCompleted; only
            // id, email and name are read there.
            parameters.putString("fields", "id, name, email, gender, birthday");
            request.setParameters(parameters);
            // executeAsync returns at once, so logOut runs before the Graph reply arrives; the
            // request was already given the access token when it was built.
            request.executeAsync();
            LoginManager.getInstance().logOut();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the Facebook CallbackManager first; only results under
        // RC_SIGN_IN are also decoded as a Google sign-in.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Google button clicks are handled by the listener set in onCreate, so this case does
            // nothing.
            case R.id.sign_in_button:
                break;

            case R.id.txt_login:
                str_email = et_email.getText().toString();
                str_password = et_password.getText().toString();

                // Only empty fields are rejected, so a value made of spaces passes on to the
                // server.
                if (str_email.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Username", Toast.LENGTH_LONG).show();
                } else if (str_password.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            new asynchTaskSimpleLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new asynchTaskSimpleLogin().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Opening the forgot-password screen also finishes this activity, so returning from it
            // does not land back on this login screen.
            case R.id.tv_forgot_pass:
                Intent i = new Intent(this, Act_Homeowner_Forgot_Pass.class);
                startActivity(i);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Email-and-password login task. It posts email, password and the Firebase token, stores the
     * reply in its fields on the background thread, and acts on them in onPostExecute on the UI
     * thread.
     */
    class asynchTaskSimpleLogin extends AsyncTask<String, Integer, String> {
        /**
         * The dialog is constructed with the activity as context when the task object is created,
         * and shown in onPreExecute.
         */
        protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Login.this);
        private ArrayAdapter<String> dataAdapter;
        private Exception exceptionToBeThrown;
        private String status;
        private String u_id;
        private String email;
        private String username;
        /**
         * Stays false unless a "success" reply carries the flag, and is then saved under
         * "isFcmUpdated".
         */
        private boolean isFcmUpdated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setTitle(getResources().getString(R.string.app_name));
            Dialog.setMessage("Please Wait......");
            Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be dismissed by touch or back, so it stays until onPostExecute
            // closes it.
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared at the start so onPostExecute tells a failed request from a completed one by
            // checking this field alone.
            exceptionToBeThrown = null;
            // The messaging token can be null before one has been issued; it is replaced by an
            // empty string so the parameter is always sent.
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            if (firebaseToken == null)
                firebaseToken = "";
            String URL = Class_Global.BASE_URL_HOMEOWNER + "login_home_owner";
            try {
                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("email", str_email));
                params_s.add(new BasicNameValuePair("password", str_password));
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));
                try {
                    ServiceHandler sh = new ServiceHandler();
                    String jsonStr = sh.makeServiceCall(URL,
                            ServiceHandler.POST, params_s);
                    try {
                        // A reply that is not valid JSON throws JSONException here; it is recorded
                        // and later shown as "Internal server problem...".
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        status = jsonObj.getString("status");

                        // Any status other than "success" leaves u_id, username and email unset,
                        // and onPostExecute then saves nothing.
                        if (status.equals("success")) {
                            JSONArray data = jsonObj.getJSONArray("data");

                            // getBoolean throws if "isFcmUpdated" is missing, which sends even a
                            // "success" reply down the exception path.
                            isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");

                            // Each row overwrites the same fields, so the last row wins; with two
                            // rows, the second row's id, name and email are the ones saved.
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject cc = data.getJSONObject(j);

                                u_id = cc.getString("fld_client_id");
                                username = cc.getString("fld_client_fname");
                                email = cc.getString("fld_email");

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exceptionToBeThrown = e;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exceptionToBeThrown = e;
                }

            } catch (Exception e) {
                e.printStackTrace();
                exceptionToBeThrown = e;
            }
            // The task result is always null; the outcome travels in exceptionToBeThrown, status
            // and the parsed fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Closing the dialog is wrapped in a try so that an exception raised while
                // dismissing it cannot stop the navigation below.
                if (Dialog != null && Dialog.isShowing())
                    Dialog.dismiss();
            } catch (Exception e) {
                // nothing
            }
            // Any recorded exception, from the network call or from parsing, gives one generic
            // toast, and nothing is saved.
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_HomeOwner_Login.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            }else {
                if (status.equals("success")) {
                    // These keys in "CallOutJobsPrefs" hold the signed-in user, and isLogin is set
                    // to true with them.
                    SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", u_id);
                    editor.putString("email", email);
                    editor.putString("username", username);
                    editor.putString("user_type", "Homeowner");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);
                    // commit writes synchronously, so the values are stored before the next screen
                    // starts.
                    editor.commit();

                    // BACK_FLAG equal to "job_post" sends the user to the job-posted screen; any
                    // other value leads to the dashboard.
                    if (Class_Global.BACK_FLAG.equals("job_post")) {
                        try {
                            // Removes the last two entries of the activity list. With five
                            // entries, indices 3 and 4 are dropped. With fewer than two, subList
                            // throws, the exception is printed, and navigation still goes ahead.
                            Class_Global.LIST_ACTIVITY.subList(Class_Global.LIST_ACTIVITY.size() - 2, Class_Global.LIST_ACTIVITY.size()).clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), Act_Homeowner_Job_Posted_Successfully.class);
                        // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, so
                        // back does not return to this login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Act_HomeOwner_Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The list is emptied because clearing the task removes the screens it
                        // tracked.
                        Class_Global.LIST_ACTIVITY.clear();
                        startActivity(intent);
                        finish();
                    }
                } else if(status.equals("invalid email or password")){
                    Toast.makeText(getApplicationContext(), "Invalid Email or Password", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Facebook login task. It posts the Facebook id and Firebase token, saves the session on
     * "success" as the email route does, and opens the profile form on "Not_user".
     */
    class fblogin_task extends AsyncTask<String, Integer, String> {
        protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Login.this);
        private ArrayAdapter<String> dataAdapter;
        private Exception exceptionToBeThrown;
        private String status;
        private String u_id;
        private String email;
        private String username;
        /**
         * Unlike the email task, this flag has no initial value and so starts as the Java default
         * false.
         */
        private boolean isFcmUpdated;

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
            exceptionToBeThrown = null;
            // The server is asked whether this Facebook id belongs to a home owner; the email from
            // the Graph reply is not sent.
            String URL = Class_Global.BASE_URL_HOMEOWNER + "is_fb_homeowner";
            try {
                String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                if (firebaseToken == null)
                    firebaseToken = "";
                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("facebookID", facebookID));
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));
                try {
                    ServiceHandler sh = new ServiceHandler();
                    String jsonStr = sh.makeServiceCall(URL,
                            ServiceHandler.POST, params_s);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        status = jsonObj.getString("status");

                        if (status.equals("success")) {
                            JSONArray data = jsonObj.getJSONArray("data");

                            // A missing "isFcmUpdated" throws here and turns a "success" reply
                            // into the generic error toast.
                            isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");

                            // As in the email task, the last row of data decides which id, name
                            // and email are saved.
                            for (int j = 0; j < data.length(); j++) {
                                JSONObject cc = data.getJSONObject(j);

                                u_id = cc.getString("fld_client_id");

                                username = cc.getString("fld_client_fname");
                                email = cc.getString("fld_email");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exceptionToBeThrown = e;
                    }
                } catch (Exception e) {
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
                if (Dialog != null && Dialog.isShowing())
                    Dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // nothing
            } catch (Exception e) {
                // nothing
            } finally {
                // The dialog reference is dropped in finally, whether or not dismissing it threw.
                Dialog = null;
            }
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_HomeOwner_Login.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            } else {
                if (status.equals("success")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", username);
                    editor.putString("email", email);
                    editor.putString("user_id", u_id);
                    editor.putString("user_type", "Homeowner");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);
                    editor.commit();

                    if (Class_Global.BACK_FLAG.equals("job_post")) {
                        try {
                            // Same trimming as the email route: the last two entries go, and with
                            // fewer than two the exception is printed and ignored.
                            Class_Global.LIST_ACTIVITY.subList(Class_Global.LIST_ACTIVITY.size() - 2, Class_Global.LIST_ACTIVITY.size()).clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getApplicationContext(), Act_Homeowner_Job_Posted_Successfully.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Act_HomeOwner_Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Class_Global.LIST_ACTIVITY.clear();
                        startActivity(intent);
                        finish();
                    }

                } else if (status.equals("Not_user")) {
                    Intent i = new Intent(Act_HomeOwner_Login.this, Act_HomeOwner_UpdateFbProfile.class);
                    i.putExtra("facebookID", facebookID);
                    i.putExtra("strUserName", strUserName);
                    i.putExtra("str_email", str_email);
                    startActivity(i);
                    finish();
                }
            }// end else
        }
    }

    //**************Asyntask for google login********************///

    class google_login_task extends AsyncTask<String, Integer, String> {
        /**
         * Google login task. It posts only the Google id, saves the session during the background
         * work, and in onPostExecute routes the user or opens the profile form.
         */
        protected ProgressDialog Dialog = new ProgressDialog(Act_HomeOwner_Login.this);
        private ArrayAdapter<String> dataAdapter;
        private Exception exceptionToBeThrown;
        private String status;
        private String u_id;
        private String email;
        private String username;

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
            exceptionToBeThrown = null;
            // This request carries no Firebase token, and the task neither reads nor stores an
            // "isFcmUpdated" value.
            String URL = Class_Global.BASE_URL_HOMEOWNER + "is_google_login";
            try {
                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("google_Id", google_Id));

                try {

                    ServiceHandler sh = new ServiceHandler();
                    String jsonStr = sh.makeServiceCall(URL,
                            ServiceHandler.POST, params_s);
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        status = jsonObj.getString("status");

                        if (status.equals("success")) {

                            JSONArray data = jsonObj.getJSONArray("data");

                            for (int j = 0; j < data.length(); j++) {
                                JSONObject cc = data.getJSONObject(j);
                                u_id = cc.getString("fld_client_id");

                                username = cc.getString("fld_client_fname");
                                email = cc.getString("fld_email");

                                // Preferences are written here on the background thread, once per
                                // data row. Besides the keys the other routes use, it also saves
                                // homeowner_id, homeowner_username and a login_flag of "2", and
                                // "email" is put twice with the same value.
                                SharedPreferences preferenceslong4 = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferenceslong4.edit();
                                editor.putString("homeowner_id", u_id);
                                editor.putString("homeowner_username", username);
                                editor.putString("email", email);
                                editor.putString("login_flag", "2");
                                editor.putString("user_id", u_id);
                                editor.putString("email", email);
                                editor.putString("username", username);
                                editor.putString("user_type", "Homeowner");
                                editor.putBoolean("isLogin", true);
                                editor.commit();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exceptionToBeThrown = e;
                    }
                } catch (Exception e) {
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
                if (Dialog != null && Dialog.isShowing())
                    Dialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // nothing
            } catch (Exception e) {
                // nothing
            } finally {
                Dialog = null;
            }
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_HomeOwner_Login.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            } else {
                if (status.equals("success")) {
                    // Any Facebook session is logged out after a successful Google login.
                    LoginManager.getInstance().logOut();
                    if (Class_Global.BACK_FLAG.equals("job_post")) {
                        // The job-posted screen is started here without the task-clearing flags
                        // and without trimming the activity list, unlike on the other two routes.
                        Intent i = new Intent(Act_HomeOwner_Login.this, Act_Homeowner_Job_Posted_Successfully.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Act_HomeOwner_Dashboard.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Class_Global.LIST_ACTIVITY.clear();
                        startActivity(intent);
                        finish();
                    }
                } else if (status.equals("Not_user")) {
                    // As for Facebook: the profile form registers the account with its Google id.
                    Intent i = new Intent(Act_HomeOwner_Login.this, Act_HomeOwner_UpdateFbProfile.class);
                    // The Google id goes out under the "google_Id" extra, so on this route the
                    // form receives no "facebookID" extra; name and email reuse the Facebook
                    // route's extra keys.
                    i.putExtra("google_Id", google_Id);
                    i.putExtra("strUserName", google_displayname);
                    i.putExtra("str_email", google_email);
                    startActivity(i);
                    finish();
                }
            }// end else
        }
    }

}
