/*
 * Lets the signed-in user add money to a wallet by card. onCreate puts the payment form into the
 * content frame, starts the Paystack SDK, fetches the keys from the backend and reads the deposit
 * amount from the intent. On submit, the card fields are checked and turned into a Card and a
 * Charge, and the backend is asked for an access code. The code is attached to that shared charge,
 * and chargeCard passes it to the SDK. The reference of a successful transaction is posted back
 * for verification, and a "success" reply closes the screen, while text watchers regroup the card
 * number and correct the expiry fields as the user types.
 */
package com.elrevia.workmen;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_PayWithPayStack_Workmen_Wallet extends BaseActivity_Workmen {

    /**
     * email and user_id are read from shared preferences in init. strAccessCode keeps the last
     * access code taken from the backend reply.
     */
    String email, user_id, strAccessCode;

    /**
     * Stays 0.00 when the intent carries no "deposit_amount" extra. It is rounded to a whole
     * number both for the button label and for the amount sent.
     */
    double deposit_amount = 0.00;

    /**
     * Filled by the getActivationDetails reply. The public key configures the SDK, and the private
     * key is copied to Class_Global, where createAccessCode reads it for the bearer header.
     */
    String str_private_key, str_public_key;

    /**
     * Spinner shown when submit starts a charge. The network and SDK callbacks close it through
     * dismissProgressDialog.
     */
    protected ProgressDialog progressDialog;
    private Transaction transaction;
    //Object used to pass information about the charge transaction.
    private Charge charge;

    /**
     * Queue from Class_Global, used by createAccessCode; the other request methods fetch the queue
     * again into a local.
     */
    RequestQueue requestQueue;

    EditText edit_email, edit_card_number, edit_expiry_month, edit_expiry_year,
            edit_cvv;

    Button button_submit, button_create_token;

    TextView textview_token;

    /**
     * Card digits are regrouped only once at least this many characters have been typed.
     */
    private static final int GROUP_LEN = 4;

    String status;
    Exception exceptionToBeThrown;

    /**
     * Makes strAccessCode start as an empty string rather than null.
     */
    public Act_PayWithPayStack_Workmen_Wallet(){
        this.strAccessCode = "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_activity_title.setText("ADD WALLET BALANCE");

        Class_Global.LIST_ACTIVITY.add(this);
        // The child layout must be added to content_frame before init runs, or init's findViewById
        // calls would not find the form fields.
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);

        View child_activity = getLayoutInflater().inflate(
                R.layout.xml_pay_with_pay_stack, null);
        // Clearing first makes the payment form the frame's only child.
        content_frame.removeAllViews();
        content_frame.addView(child_activity);


        requestQueue = Class_Global.getRequestQueue(this);

        // The SDK is started here, before getActivationDetails sets its public key and before
        // chargeCard uses it.
        PaystackSdk.initialize(this);

        // Runs asynchronously. Its non-cancelable dialog blocks the form until the reply or the
        // error arrives.
        getActivationDetails();

        progressDialog = new ProgressDialog(this);


        try {
            // getDoubleExtra returns the 0.00 default when the extra is missing. The catch only
            // logs, leaving deposit_amount at 0.00.
            deposit_amount = getIntent().getDoubleExtra("deposit_amount", 0.00);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must run after deposit_amount is read, because the rounded amount is fixed into the
        // button label and the click listener.
        init();

    }

    /**
     * Reads the stored email and user_id, binds the form fields, attaches the formatting watchers
     * and wires the submit button that starts the payment chain.
     */
    void init(){

        SharedPreferences shf =
                getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);

        // A missing preference gives "". That value is prefilled in edit_email and is also the
        // email sent with the payment request.
        email = shf.getString("email", "");
        user_id = shf.getString("user_id", "");

        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_card_number = (EditText) findViewById(R.id.edit_card_number);
        edit_expiry_month = (EditText) findViewById(R.id.edit_expiry_month);
        edit_expiry_year = (EditText) findViewById(R.id.edit_expiry_year);
        edit_cvv = (EditText) findViewById(R.id.edit_cvv);
        button_create_token = (Button) findViewById(R.id.button_create_token);
        textview_token = (TextView) findViewById(R.id.textview_token);


        edit_card_number.addTextChangedListener(cardWatcher);
        // Each expiry field gets its own watcher instance, which picks month or year rules by the
        // field's ID.
        edit_expiry_month.addTextChangedListener(new ExpiryWatcher(edit_expiry_month));
        edit_expiry_year.addTextChangedListener(new ExpiryWatcher(edit_expiry_year));


        edit_email.setText(email);


        button_submit = (Button) findViewById(R.id.button_submit);
        // For example, a deposit of 2499.5 rounds to 2500, giving the label "Pay NGN 2500". The
        // listener sends the same 2500.
        int amount = (int) Math.round(deposit_amount);
        button_submit.setText("Pay NGN " + amount);
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validate fields
                if (edit_card_number.getText().toString().trim().length() > 0 &&
                        edit_expiry_month.getText().toString().trim().length() > 0 &&
                        edit_expiry_year.getText().toString().trim().length() > 0 &&
                        edit_cvv.getText().toString().trim().length() > 0) {

                    // build card object from the entered number, expiry and cvv
                    String strCard = Utils.cleanNumber(edit_card_number.getText().toString().trim());
                    // Month and year were already normalised by ExpiryWatcher, so a typed "7"
                    // reaches here as "07" and parses to 7.
                    int month = Integer.parseInt(edit_expiry_month.getText().toString().trim());
                    int year = Integer.parseInt(edit_expiry_year.getText().toString().trim());

                    // cvv
                    String strCVV = edit_cvv.getText().toString().trim();

                    // Validity of number, expiry and CVV is judged by the SDK's Card.isValid, not
                    // by this class.
                    Card card = new Card.Builder(strCard, month, year, strCVV).build();

                    if (card.isValid()) {

                        // charge card
                        progressDialog.setTitle(getResources().getString(R.string.app_name));
                        // The dialog stays up across the backend request and the SDK charge. Only
                        // the failure branches and the verification reply close it.
                        progressDialog.setMessage("Please Wait...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // A fresh Charge per submit holds the card. The access code is added later
                        // in the backend reply, which is why charge is set before the request
                        // starts.
                        charge = new Charge();
                        charge.setCard(card);

                        // Sends the rounded amount as a string, for example "2500", with the email
                        // from preferences rather than the text in edit_email.
                        craeteAccessCodeFromBackend(String.valueOf(amount), email);

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Invalid card", Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Please Enter all details", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * POSTs with no parameters to the homeowner endpoint and, on reply, applies the public key to
     * the SDK and stores the private key globally.
     */
    private void getActivationDetails(){

        final ProgressDialog Dialog = new ProgressDialog(this);
        Dialog.setTitle(getResources().getString(R.string.app_name));
        Dialog.setMessage("Getting Activation Details, Wait..");
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setCanceledOnTouchOutside(false);
        Dialog.setCancelable(false);
        Dialog.show();

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_HOMEOWNER + "getActivationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Dialog.dismiss();

                        try{
                            JSONObject jsonObject_main = new JSONObject(response);

                            // optString gives "" for a missing private key, but getString throws
                            // for a missing public key. The catch then skips both assignments
                            // below, so neither key is applied.
                            str_private_key = jsonObject_main.optString("fld_private_key");
                            str_public_key = jsonObject_main.getString("fld_public_key");

                            // Blank keys are skipped, so whatever key was set before stays in
                            // effect.
                            if(str_public_key != null && !str_public_key.trim().equals("")){
                                PaystackSdk.setPublicKey(str_public_key);
                            }

                            if(str_private_key != null && !str_private_key.trim().equals("")){
                                Class_Global.PAYSTACK_SECRET_KEY = str_private_key;
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is closed; no keys are set.
                Dialog.dismiss();
            }
        });

        // Waits up to 25 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one RequestQueue takes the request
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);

        // Adding the StringRequest object to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * POSTs amount and email as form fields to the workmen endpoint. A "success" reply with a
     * non-blank access_code puts that code on the shared charge and calls chargeCard, keeping
     * progressDialog up for the SDK step.
     */
    private void craeteAccessCodeFromBackend(final String amount, final String email) {

        final ProgressDialog Dialog = new ProgressDialog(this);
        Dialog.setTitle(getResources().getString(R.string.app_name));
        Dialog.setMessage("Getting Activation Details, Wait..");
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setCanceledOnTouchOutside(false);
        Dialog.setCancelable(false);
        Dialog.show();


        Dialog.dismiss();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "paystackPaymentInitialize",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes only this local dialog. progressDialog stays visible until
                        // chargeCard's callbacks or the failure branches below.
                        Dialog.dismiss();

                        try{
                            JSONObject jsonObject_main = new JSONObject(response);

                            String status = jsonObject_main.getString("status");
                            if(status != null && status.equals("success")){
                                strAccessCode = jsonObject_main.getString("access_code");

                                if(strAccessCode != null && strAccessCode.trim().length() > 0){
                                    charge.setAccessCode(strAccessCode);
                                    chargeCard();
                                    // return skips the shared failure handling below.
                                    return;
                                }
                            }
                            // Reached when status is not "success" or access_code is blank.
                            dismissProgressDialog();
                            Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e){
                            e.printStackTrace();

                            dismissProgressDialog();
                            Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs on network failure or an error HTTP status.
                dismissProgressDialog();

                Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();

            }
        }){
            // Volley sends these as form-encoded body fields.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("amount", amount);
                params.put("email", email);

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one RequestQueue takes the request
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);

        // Adding the StringRequest object to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * Builds a JSON body with the rounded amount, the email and a reference taken from the current
     * time in milliseconds. It POSTs the body to Class_Global.PAYSTACK_INITIALIZE_URL and hands
     * the JSON reply to parseJsonCreateAccessCode.
     */
    private void createAccessCode() {

        try{
            long ref_code = Calendar.getInstance().getTimeInMillis();

            JSONObject jsonObject = new JSONObject();
            try {
                int amount = (int) Math.round(deposit_amount);
                jsonObject.put("amount", amount);
                jsonObject.put("email", email);
                jsonObject.put("reference", String.valueOf(ref_code));
            }
            catch (JSONException e){
                e.printStackTrace();
            }

            // With a non-null JSON body and no method given, Volley's JsonObjectRequest uses POST.
            JsonObjectRequest request_json = new JsonObjectRequest(Class_Global.PAYSTACK_INITIALIZE_URL, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // handle response
                    try{
                        parseJsonCreateAccessCode(response);
                    }
                    catch (Exception e){
                        e.printStackTrace();

                        dismissProgressDialog();
                        Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();

                    Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                }
            }
            ){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    // The key is whatever Class_Global holds, which is set only when
                    // getActivationDetails got a non-blank private key.
                    headers.put("Authorization", "Bearer "+Class_Global.PAYSTACK_SECRET_KEY);
                    return headers;
                }
            };

            request_json.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            requestQueue.add(request_json);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects status true with a data object holding access_code, reference and authorization_url.
     * If so, it puts the code on the charge and charges the card; otherwise it closes the spinner
     * with a failure toast.
     */
    public void parseJsonCreateAccessCode(JSONObject jsonObject){

        try{
            boolean status = jsonObject.getBoolean("status");

            if(status){
                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                String accessCode = jsonObject_data.getString("access_code");
                // The values are discarded, but getString throws if either key is missing, which
                // sends the flow to the catch and its failure toast.
                jsonObject_data.getString("reference");
                jsonObject_data.getString("authorization_url");


                // getString does not return null, so only the blank check can fire.
                if(accessCode == null || accessCode.trim().equals("")){
                    dismissProgressDialog();
                    Toast.makeText(this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                }
                else{
                    charge.setAccessCode(accessCode);
                    chargeCard();
                }
            }else{
                dismissProgressDialog();
                Toast.makeText(this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();

            dismissProgressDialog();
            Toast.makeText(this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Hands the charge, carrying the card and access code, to the SDK. On success the transaction
     * reference goes to verifyWalletPayment, and the spinner stays up until that reply arrives.
     */
    private void chargeCard() {

        PaystackSdk.chargeCard(Act_PayWithPayStack_Workmen_Wallet.this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                verifyWalletPayment(transaction.getReference());
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                //handle error here
                error.getMessage();
                error.toString();

                dismissProgressDialog();

                // Shows the SDK's own error message after closing the spinner.
                Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Corrects the month and year fields as each character is typed, then moves focus to the next
     * field once two digits are present.
     */
    private class ExpiryWatcher implements TextWatcher {
        private EditText editText;

        public ExpiryWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // get number
                int number = Integer.parseInt(s.toString());
                int length = s.length();


                switch (editText.getId()) {
                    case R.id.edit_expiry_month: {
                        // A single digit from 2 to 9 is padded, for example "7" becomes "07".
                        // setText triggers this watcher again with length 2, which moves focus to
                        // the year. A "0" or "1" waits for a second digit.
                        if (length == 1) {

                            // a single digit above 1 can only be a month 02-09, so pad it
                            if (number > 1) {
                                String formatted = "0" + number;
                                setText(formatted);
                            }
                        } else {
                            // length is 2, lets make sure month doesn't exceed 12
                            if (number > 12) {
                                String formatted = "12";
                                setText(formatted);
                            }

                            edit_expiry_year.requestFocus();
                        }
                    }
                    break;
                    case R.id.edit_expiry_year: {

                        // lets grab the last 2 digits of the year: YY
                        String stringYear = ("" + Calendar.getInstance().get(Calendar.YEAR)).substring(2);
                        int currentYear = Integer.parseInt(stringYear);

                        if (length == 1) {
                            // we always allow the first digit to be >= the first digit of current year YY
                            String currentFirstDigit = String.valueOf(currentYear).substring(0, length);
                            int firstDigit = Integer.parseInt(currentFirstDigit);

                            // For example, if currentYear is 27, a typed "1" is replaced with "2".
                            if (number < firstDigit) {
                                String formatted = firstDigit + "";
                                setText(formatted);
                            }
                        } else {
                            // length is 2
                            // lets make sure the year isn't before the current year
                            if (number < currentYear) {
                                String formatted = currentYear + "";
                                setText(formatted);
                            }

                            edit_cvv.requestFocus();
                        }
                    }
                    break;
                }

            } catch (NumberFormatException nfe) {
                // Non-numeric or empty text ends here and is left as typed.
                nfe.printStackTrace();
            }
        }

        /**
         * The watcher stays attached, so setting the text runs afterTextChanged again. The
         * recursion stops because the replaced value already passes the checks. The cursor is put
         * at the end.
         */
        private void setText(String formatted) {
            editText.setText(formatted);
            editText.setSelection(editText.getText().toString().trim().length());
        }

    }

    /**
     * Regroups the card number for display, detaching itself during its own edit so the change
     * does not re-enter it.
     */
    private TextWatcher cardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.length() < GROUP_LEN) { //we at least need to have 4 characters
                return;
            }

            // will return grouped numbers in groups of 4
            String formatted = Utils.formatForViewing(text, GROUP_LEN);

            // Once the text already matches its grouped form, no further edit is made, which ends
            // the cycle.
            if (!text.equalsIgnoreCase(formatted)) { //to prevent an infinite loop

                // remove our listener so we dont cause a loop
                edit_card_number.removeTextChangedListener(this);

                edit_card_number.setText(formatted);
                // The cursor goes after the last character of the regrouped text.
                edit_card_number.setSelection(formatted.length());

                // add the listener again
                edit_card_number.addTextChangedListener(this);
            }

        }
    };

    /**
     * Can be called from any callback whether or not the spinner is showing. The isShowing check
     * and the catch keep a second call from failing.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the stored user_id and the SDK transaction reference to the workmen verification
     * endpoint. The reply is parsed into a toast or, on success, closes the screen.
     */
    private void verifyWalletPayment(final String ref_code) {

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.BASE_URL_WORKMEN + "verifyWalletPayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Closes the spinner before parsing, so it is gone whatever status comes
                        // back.
                        dismissProgressDialog();
                        parseVerifyWalletPayment(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgressDialog();

                Toast.makeText(Act_PayWithPayStack_Workmen_Wallet.this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("ref_code", ref_code);

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The app's one RequestQueue takes the request
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);

        // Adding the StringRequest object to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * Maps the reply's status. "error" shows the server's message, "curl_error" shows a payment
     * failure, "success" confirms and leaves the screen, and any other value shows a generic
     * error.
     */
    private void parseVerifyWalletPayment(String json) {

        try {
            // convert our response to a json object
            final JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status").trim();

            if (status.equals("error")) {
                Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_LONG).show();
            } else if (status.equals("curl_error")) {
                Toast.makeText(this, "Unable to make payment..", Toast.LENGTH_LONG).show();
            } else if (status.equals("success")) {
                try {
                    Toast.makeText(this, "Balance successfully added in your wallet...", Toast.LENGTH_SHORT).show();
                    // Leaves this screen through the superclass's back handling once the balance
                    // is confirmed.
                    super.onBackPressed();
                }catch(Exception e){
                    Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Also covers replies that are not JSON or have no status field.
            Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
        }

    }

}
