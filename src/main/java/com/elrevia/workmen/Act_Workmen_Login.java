/*
 * Signs a workman in by one of three routes: email and password, Facebook, or Google. Each route
 * first fills the activity's shared fields (str_email, facebookID, strGoogleId, strFuillName) and
 * then starts one of three AsyncTask subclasses. That task POSTs those values, plus the Firebase
 * messaging token, to a server endpoint and parses the JSON reply. On "success" the task stores
 * the returned id, email, first name and flags in the "CallOutJobsPrefs" preferences, clears
 * Class_Global.LIST_ACTIVITY and opens Act_Workmen_Dashboard as a fresh task; a "Not_user" reply
 * on a social route opens Act_Workmen_Update_FB_GPLUS_Profile instead. Facebook and Google results
 * only arrive because onActivityResult passes them on.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.home_owner.BaseActivity_HomeOwner;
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
import com.google.android.gms.common.ConnectionResult;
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
 * Builds on the home-owner base activity, whose layout supplies the content_frame, the static
 * title view and ll_post_now that this screen fills or hides.
 */
public class Act_Workmen_Login extends BaseActivity_HomeOwner implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener {
    private EditText et_email,et_password;
    private TextView txt_login,tv_forgot_pass;
    /**
     * str_email is shared by all three routes. It is set by the email form, the Facebook Graph
     * reply or the Google account, and on "success" each task's doInBackground overwrites it with
     * the server's fld_email. So the email that gets stored is the one the server returned.
     */
    private String str_email,str_password;
    /**
     * Checked before each task starts, so no request is made while the device reports no
     * connection.
     */
    ConnectionDetector cd = new ConnectionDetector(this);
    /*    for Facebook Login*/
    private CallbackManager fbCallbackManager;
    /**
     * Set in the Graph callback just before asyncTaskFbLogin starts, and read by that task's
     * request and its "Not_user" branch.
     */
    String facebookID;
    LinearLayout ll_post_now;
    /*for Google Plus Login*/
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    private SignInButton btn_login_with_gplus;
    /**
     * Request code for the Google sign-in screen; onActivityResult uses it to tell the Google
     * result apart from other results.
     */
    private int RC_SIGN_IN=100;
    /**
     * Filled by the Facebook or Google route and handed to the profile screen when the server
     * answers "Not_user".
     */
    String strFuillName,strGoogleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before the callback manager and LoginButton are created
        // further down, since both rely on it.
        FacebookSdk.sdkInitialize(Act_Workmen_Login.this);
        // The title view is a static field of the base class and is set here, after super.onCreate
        // has run.
        BaseActivity_HomeOwner.tv_activity_title.setText("LOGIN HERE");
        // Registers this screen in the shared activity list; a successful login clears that list
        // before opening the dashboard.
        Class_Global.LIST_ACTIVITY.add(this);
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_workmen_login,null);
        // Old content is removed first so the frame holds only the login layout; the findViewById
        // calls below resolve views in it.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);
        ll_post_now=(LinearLayout)findViewById(R.id.ll_post_now);
        ll_post_now.setVisibility(View.GONE);

        fbCallbackManager=CallbackManager.Factory.create();
        // Requests the email scope so that acct.getEmail() in handleSignInResult can return an
        // address.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        btn_login_with_gplus=(SignInButton)findViewById(R.id.btn_login_with_gplus);
        btn_login_with_gplus.setSize(SignInButton.SIZE_WIDE);
        btn_login_with_gplus.setScopes(new Scope[]{Plus.SCOPE_PLUS_LOGIN});

        // The client carries only the Google sign-in API; signIn uses it to build the sign-in
        // intent.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        btn_login_with_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        txt_login=(TextView)findViewById(R.id.txt_login);
        tv_forgot_pass=(TextView)findViewById(R.id.tv_forgot_pass);
        txt_login.setOnClickListener(this);
        tv_forgot_pass.setOnClickListener(this);

        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);

        LoginButton btn_login_with_facebook=(LoginButton)findViewById(R.id.btn_login_with_facebook);
        // The Graph request in fbCallback asks for email and birthday, which depend on the
        // permissions requested here.
        btn_login_with_facebook.setReadPermissions("public_profile","email","user_birthday","user_friends");
        // fbCallback only runs if onActivityResult passes results on to fbCallbackManager.
        btn_login_with_facebook.registerCallback(fbCallbackManager, fbCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook callback manager first; this is how
        // fbCallback.onSuccess fires when the Facebook login screen returns.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only the Google request code is turned into a GoogleSignInResult; other codes stop after
        // the Facebook step.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
    @Override
    public void onStop()

    {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();


    }
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.txt_login) {
            str_email= et_email.getText().toString();
            str_password= et_password.getText().toString();

            // Only empty input is rejected, and email is checked before password. For example, a
            // single space in the email field passes this check and is sent to the server.
            if(str_email.length()==0)
            {
                Toast.makeText(getApplicationContext(), "Please Enter Email", Toast.LENGTH_LONG).show();
            }

           else if(str_password.length()==0)
            {
                Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_LONG).show();
            }
            else {
                if (cd.isConnectingToInternet()) {
                    // On API 11 and later the task runs on the thread pool executor, so it does
                    // not wait behind other AsyncTasks on the serial default. Older versions use
                    // plain execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new asyncTaskNormalLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new asyncTaskNormalLogin().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }

        }
       else if (v.getId() == R.id.tv_forgot_pass) {
            Intent i=new Intent(this,Act_Workmen_Forgot_Pass.class);
            startActivity(i);
            // The login screen is finished, so going back from the forgot-password screen does not
            // return here.
            finish();

        }

    }

    /**
     * Posts the email form to login_workmen. doInBackground returns null on every path, so the
     * outcome reaches onPostExecute through the fields status, u_id, username, isFcmUpdated and
     * exceptionToBeThrown.
     */
    class asyncTaskNormalLogin extends AsyncTask<String, Integer, String> {
        /**
         * Created when the task object is built, which happens in onClick on the UI thread.
         */
        protected ProgressDialog  Dialog = new ProgressDialog(Act_Workmen_Login.this);
        private String status,username,u_id;
        private boolean isFcmUpdated = false;
        /**
         * Holds any exception caught in doInBackground; onPostExecute checks it before reading
         * status.
         */
        private Exception exceptionToBeThrown;
        private ArrayAdapter<String> dataAdapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setTitle(getResources().getString(R.string.app_name));
            Dialog.setMessage("Please Wait......");
            Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            Dialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so the user cannot dismiss the spinner while the request runs; only
            // onPostExecute closes it.
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            exceptionToBeThrown=null;

            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            // A missing token is sent as an empty string, so the server still receives a
            // firebaseToken parameter.
            if(firebaseToken==null)
            {
                firebaseToken="";
            }

            String url = Class_Global.BASE_URL_WORKMEN +"login_workmen";
            try {
                List<NameValuePair> params_s = new ArrayList<NameValuePair>();

                params_s.add(new BasicNameValuePair("email", str_email));
                params_s.add(new BasicNameValuePair("password", str_password));
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));

                ServiceHandler sh = new ServiceHandler();
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);

                try {


                    // The reply must be a JSON object with a "status" string; anything else throws
                    // JSONException, which is recorded in exceptionToBeThrown.
                    JSONObject jsonObj = new JSONObject(json);
                    status = jsonObj.getString("status");

                    // "data" and "isFcmUpdated" are read only when status is "success"; if either
                    // key is missing, getJSONArray or getBoolean throws and the task reports an
                    // error.
                    if (status.equals("success")) {

                        JSONArray data = jsonObj.getJSONArray("data");
                        isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");
                        // Each element overwrites the three values, so the last one wins. With two
                        // rows, the second row's id and name are kept; an empty array leaves u_id
                        // and username null.
                        for(int j=0;j<data.length();j++)
                        {
                            JSONObject cc=data.getJSONObject(j);
                            u_id=cc.getString("fld_tradesmen_id");
                            username = cc.getString("fld_tradesman_fname");
                            str_email=cc.getString("fld_email");

                        }
                    }


                } catch (JSONException e) {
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
                // The dismiss is guarded and any exception from it is dropped. The dialog is
                // nulled in finally, so a later call skips the dismiss.
                if ((Dialog != null) && Dialog.isShowing()) {
                    Dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                Dialog = null;
            }
            // A recorded exception shows a generic message and skips the status check entirely.
            if(exceptionToBeThrown!=null)
            {
                Toast.makeText(Act_Workmen_Login.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            }else {

                if (status.equals("success")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", u_id);
                    editor.putString("email", str_email);
                    editor.putString("username", username);
                    editor.putString("user_type", "Workmen");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);

                    // commit writes synchronously, so the stored values are in place before the
                    // dashboard starts and reads them.
                    editor.commit();
                    Class_Global.LIST_ACTIVITY.clear();
                    Intent i = new Intent(getApplicationContext(), Act_Workmen_Dashboard.class);
                    i.putExtra("isFirstTime","");
                    // NEW_TASK with CLEAR_TASK removes every earlier activity, so back from the
                    // dashboard does not return to the login flow.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Act_Workmen_Login.this.finish();

                }
                else if(status.equals("invalid email or password")){

                    Toast.makeText(getApplicationContext(), "Invalid Email or Password", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to login..!", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Handles the Facebook login result. It takes the name from the current profile if there is
     * one, then asks the Graph API for id, name and email and starts asyncTaskFbLogin from that
     * reply.
     */
    private FacebookCallback<LoginResult> fbCallback=new FacebookCallback<LoginResult>()
    {
        Profile profile;
        @Override
        public void onSuccess(final LoginResult loginResult) {
            loginResult.getAccessToken();
            profile = Profile.getCurrentProfile();
            // The profile can still be null right after login. The guard keeps the early name
            // optional, since the Graph reply sets strFuillName again anyway.
            if(profile!=null)
            {
                strFuillName=profile.getName();
            }


            // Runs when the Graph request finishes. A missing field, such as no "email" in the
            // reply, throws into the catch below, which shows a toast and starts no task.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {

                        facebookID=object.getString("id");
                        str_email=object.getString("email");;
                        strFuillName=object.getString("name");

                        if (cd.isConnectingToInternet()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new asyncTaskFbLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new asyncTaskFbLogin().execute();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "No internet connectivity found...", Toast.LENGTH_LONG).show();

                    }
                }
            });

            Bundle parameters = new Bundle();
            // These fields decide what the callback's JSON contains; only id, email and name are
            // read from it.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
            // The request was built with loginResult's token before this logout. The Facebook
            // session is cleared right away; only facebookID from the reply is used afterwards.
            LoginManager.getInstance().logOut();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    /**
     * Same flow as asyncTaskNormalLogin, but it sends facebookID to is_fb_workmen and handles a
     * "Not_user" reply by opening the profile screen.
     */
    class asyncTaskFbLogin extends AsyncTask<String, Integer, String> {
        protected ProgressDialog  Dialog = new ProgressDialog(Act_Workmen_Login.this);
        private String status,username,u_id;
        private boolean isFcmUpdated = false;
        private Exception exceptionToBeThrown;
        private ArrayAdapter<String> dataAdapter;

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
            exceptionToBeThrown=null;

            String url = Class_Global.BASE_URL_WORKMEN +"is_fb_workmen";

            try {

                String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                if(firebaseToken==null)
                {
                    firebaseToken="";
                }

                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("facebookID", facebookID));
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));

                ServiceHandler sh = new ServiceHandler();
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);

                try {


                    JSONObject jsonObj = new JSONObject(json);
                    status = jsonObj.getString("status");

                    // The "success" reply has the same shape as the email route's, so the same
                    // fields are filled from the last row of "data".
                    if (status.equals("success")) {

                        JSONArray data = jsonObj.getJSONArray("data");
                        isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");
                        for(int j=0;j<data.length();j++)
                        {
                            JSONObject cc=data.getJSONObject(j);
                            u_id=cc.getString("fld_tradesmen_id");
                            username = cc.getString("fld_tradesman_fname");
                            str_email=cc.getString("fld_email");
                        }
                    }


                } catch (JSONException e) {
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
                if ((Dialog != null) && Dialog.isShowing()) {
                    Dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                Dialog = null;
            }
            if(exceptionToBeThrown!=null)
            {
                Toast.makeText(Act_Workmen_Login.this, "Internal server problem...", Toast.LENGTH_SHORT).show();
            }else {

                if (status.equals("success")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", u_id);
                    editor.putString("email", str_email);
                    editor.putString("username", username);
                    editor.putString("user_type", "Workmen");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);

                    editor.commit();
                    Class_Global.LIST_ACTIVITY.clear();
                    Intent i = new Intent(getApplicationContext(), Act_Workmen_Dashboard.class);
                    i.putExtra("isFirstTime","");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Act_Workmen_Login.this.finish();

                }
                else if(status.equals("Not_user")){
                    Intent i = new Intent(getApplicationContext(), Act_Workmen_Update_FB_GPLUS_Profile.class);
                    i.putExtra("facebookID", facebookID);
                    i.putExtra("strUserName", strFuillName);
                    // An empty Google id, together with a filled facebookID, tells the profile
                    // screen that this came from the Facebook route.
                    i.putExtra("strGoogleID", "");
                    i.putExtra("str_email", str_email);
                    startActivity(i);
                    Act_Workmen_Login.this.finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Unable to login..!", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Same flow as asyncTaskFbLogin, but it sends strGoogleId to is_google_plus_workmen, and its
     * failure messages name Google.
     */
    class asyncTaskGoogleLogin extends AsyncTask<String, Integer, String> {
        protected ProgressDialog  Dialog = new ProgressDialog(Act_Workmen_Login.this);
        private String status,username,u_id;
        private boolean isFcmUpdated = false;
        private Exception exceptionToBeThrown;
        private ArrayAdapter<String> dataAdapter;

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
            exceptionToBeThrown=null;

            String url = Class_Global.BASE_URL_WORKMEN +"is_google_plus_workmen";
            try {
                String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                if(firebaseToken==null)
                {
                    firebaseToken="";
                }

                List<NameValuePair> params_s = new ArrayList<NameValuePair>();
                params_s.add(new BasicNameValuePair("firebaseToken", firebaseToken));
                // strGoogleId is set in handleSignInResult before this task is started.
                params_s.add(new BasicNameValuePair("strGoogleId", strGoogleId));

                ServiceHandler sh = new ServiceHandler();
                String json = sh.makeServiceCall(url, ServiceHandler.POST, params_s);

                try {


                    JSONObject jsonObj = new JSONObject(json);
                    status = jsonObj.getString("status");

                    if (status.equals("success")) {

                        JSONArray data = jsonObj.getJSONArray("data");
                        isFcmUpdated = jsonObj.getBoolean("isFcmUpdated");
                        for(int j=0;j<data.length();j++)
                        {
                            JSONObject cc=data.getJSONObject(j);
                            u_id=cc.getString("fld_tradesmen_id");
                            username = cc.getString("fld_tradesman_fname");
                            str_email=cc.getString("fld_email");
                        }
                    }


                } catch (JSONException e) {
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
                if ((Dialog != null) && Dialog.isShowing()) {
                    Dialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                Dialog = null;
            }
            // Unlike the other two tasks, a recorded exception here shows a Google-specific
            // message instead of the server-problem one.
            if (exceptionToBeThrown != null) {
                Toast.makeText(Act_Workmen_Login.this, "Unable to login with google", Toast.LENGTH_LONG).show();
            } else {
                if (status.equals("success")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", u_id);
                    editor.putString("email", str_email);
                    editor.putString("username", username);
                    editor.putString("user_type", "Workmen");
                    editor.putBoolean("isLogin", true);
                    editor.putBoolean("isFcmUpdated", isFcmUpdated);

                    editor.commit();
                    Class_Global.LIST_ACTIVITY.clear();
                    Intent i = new Intent(getApplicationContext(), Act_Workmen_Dashboard.class);
                    i.putExtra("isFirstTime","");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Act_Workmen_Login.this.finish();
                }
                else if(status.equals("Not_user")){
                    // Logs out of the Facebook SDK session before the profile screen opens, as the
                    // Facebook route does after its Graph request.
                    LoginManager.getInstance().logOut();

                    Intent i = new Intent(getApplicationContext(), Act_Workmen_Update_FB_GPLUS_Profile.class);
                    // An empty facebookID, together with a filled Google id, tells the profile
                    // screen that this came from the Google route.
                    i.putExtra("facebookID", "");
                    i.putExtra("strUserName", strFuillName);
                    i.putExtra("strGoogleID", strGoogleId);
                    i.putExtra("str_email", str_email);
                    startActivity(i);
                    Act_Workmen_Login.this.finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Unable to login with google..!", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Starts the Google account picker; its result comes back through onActivityResult with
     * RC_SIGN_IN and reaches handleSignInResult.
     */
    private void signIn() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this,"Unable to login with google",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception here, including a null result from an intent with no data, is caught and shown
     * as a Google login failure.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {
                // Signed in successfully; log in to the server with the Google account.
                GoogleSignInAccount acct = result.getSignInAccount();
                // These three fields are read by asyncTaskGoogleLogin and, on "Not_user", passed
                // to the profile screen; str_email is replaced by the server's value if login
                // succeeds.
                strFuillName = acct.getDisplayName();
                str_email = acct.getEmail();
                strGoogleId = acct.getId();

                // The connectivity check and executor choice match the email and Facebook routes.
                if (cd.isConnectingToInternet()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new asyncTaskGoogleLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new asyncTaskGoogleLogin().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "Unable to login with google", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this,"Unable to login with google",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
