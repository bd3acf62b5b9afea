/*
 * Tops up the homeowner's wallet by charging a card through the Paystack SDK, then asks the app's
 * backend to verify the payment. On creation the screen fetches Paystack keys from the backend and
 * reads the deposit amount from the intent. Pressing pay builds a Card and requests an access code
 * from the backend's paystackPaymentInitialize endpoint. That code is set on the shared charge
 * field, and chargeCard's success callback posts the transaction reference to verifyWalletPayment.
 * The progressDialog shown on submit stays open across these asynchronous steps and is closed
 * through dismissProgressDialog on failure or once verification answers. Text watchers group the
 * card number in fours and keep the expiry month and year in range.
 */
package com.elrevia.home_owner;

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

public class Act_PayWithPayStack_Homeowner_Wallet extends BaseActivity_HomeOwner {
    /**
     * Created fresh on each valid submit and given the card there; the access code is set later
     * from a network response, and then chargeCard reads it. It is null until the first valid
     * submit.
     */
    private Charge charge;
    private Transaction transaction;
    EditText edit_email, edit_card_number, edit_expiry_month, edit_expiry_year, edit_cvv;
    Button button_submit, button_create_token;
    protected ProgressDialog progressDialog;
    RequestQueue requestQueue;
    String email, user_id, str_public_key, str_private_key, status;
    TextView textview_token;
    /**
     * Taken from the "deposit_amount" intent extra and rounded to a whole number both for the
     * button label and for the amount posted to the backend, e.g. 2499.5 becomes 2500.
     */
    double deposit_amount = 0;

    /**
     * Holds the access code from the most recent successful paystackPaymentInitialize response.
     */
    String strAccessCode = "";
    /**
     * Digits per group when the card number is shown, passed to Utils.formatForViewing.
     */
    private static final int GROUP_LEN = 4;

    Exception exceptionToBeThrown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_activity_title.setText("ADD WALLET BALANCE");
        Class_Global.LIST_ACTIVITY.add(Act_PayWithPayStack_Homeowner_Wallet.this);
        // The form layout is inflated into the base layout's content_frame, replacing its
        // children, so that the findViewById calls in init can find the form fields.
        FrameLayout content_frame = (FrameLayout) findViewById(R.id.content_frame);
        View child_activity = getLayoutInflater().inflate(R.layout.xml_pay_with_pay_stack, null);
        content_frame.removeAllViews();
        content_frame.addView(child_activity);

        requestQueue = Class_Global.getRequestQueue(this);
        // The SDK is initialized before getActivationDetails because that request's response
        // handler calls PaystackSdk.setPublicKey.
        PaystackSdk.initialize(this);
        getActivationDetails();

        progressDialog = new ProgressDialog(this);
        try {
            // getDoubleExtra yields 0 when the extra is absent, so the button then reads "Pay NGN
            // 0".
            deposit_amount = getIntent().getDoubleExtra("deposit_amount", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after deposit_amount is read, since init rounds it into the button label and
        // the submitted amount.
        init();


    }

    void init() {
        // Reading from SharedPreferences
        SharedPreferences mPrefs = getSharedPreferences("CallOutJobsPrefs", MODE_PRIVATE);
        // Both default to empty strings when nothing is stored. The email sent to the backend is
        // this stored value; later edits to edit_email are never read back.
        email = mPrefs.getString("email", "");
        user_id = mPrefs.getString("user_id", "");

        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_card_number = (EditText) findViewById(R.id.edit_card_number);
        edit_expiry_month = (EditText) findViewById(R.id.edit_expiry_month);
        edit_expiry_year = (EditText) findViewById(R.id.edit_expiry_year);
        edit_cvv = (EditText) findViewById(R.id.edit_cvv);
        button_create_token = (Button) findViewById(R.id.button_create_token);
        textview_token = (TextView) findViewById(R.id.textview_token);

        // Each expiry field gets its own ExpiryWatcher, which switches on the field's view id to
        // pick month or year rules.
        edit_card_number.addTextChangedListener(cardWatcher);
        edit_expiry_month.addTextChangedListener(new ExpiryWatcher(edit_expiry_month));
        edit_expiry_year.addTextChangedListener(new ExpiryWatcher(edit_expiry_year));
        edit_email.setText(email);


        button_submit = (Button) findViewById(R.id.button_submit);
        // amo is captured by the click listener below, so the amount charged always matches the
        // label, e.g. "Pay NGN 2500" posts "2500".
        int amo = (int) Math.round(deposit_amount);
        button_submit.setText("Pay NGN " + amo);
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four card fields must be non-blank after trimming; the email field is not
                // checked.
                if (edit_card_number.getText().toString().trim().length() > 0 && edit_expiry_month.getText().toString().trim().length() > 0 &&
                        edit_expiry_year.getText().toString().trim().length() > 0 && edit_cvv.getText().toString().trim().length() > 0) {
                    // The field holds the grouped text written by cardWatcher, so it passes
                    // through Utils.cleanNumber before going into the Card.
                    String card_number = Utils.cleanNumber(edit_card_number.getText().toString().trim());
                    int expiryMonth = Integer.parseInt(edit_expiry_month.getText().toString().trim());
                    int expiryYear = Integer.parseInt(edit_expiry_year.getText().toString().trim());
                    String cvv = edit_cvv.getText().toString().trim();

                    // Card.isValid from the Paystack SDK checks the assembled number, expiry and
                    // CVV together, beyond the blank checks above.
                    Card card = new Card.Builder(card_number, expiryMonth, expiryYear, cvv).build();
                /* Double-check that all fields are valid */
                    if (card.isValid()) {
                    /* Set up progress dialog */
                        progressDialog.setTitle(getResources().getString(R.string.app_name));
                        progressDialog.setMessage("Please Wait...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // The dialog cannot be dismissed by the user, so it blocks the screen
                        // until a network or SDK callback calls dismissProgressDialog.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A new Charge per submit keeps an earlier attempt's access code from
                        // carrying over; it must exist before the backend response calls
                        // charge.setAccessCode.
                        charge = new Charge();
                        charge.setCard(card);
                        craeteAccessCodeFromBackend(String.valueOf(amo), email);
                    } else {
                        // This rejection happens before any dialog is shown, so nothing needs
                        // dismissing.
                        Toast.makeText(getApplicationContext(), "Invalid card", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Please Enter all details", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    /**
     * Regroups the card number after each edit once it has at least four characters.
     */
    private TextWatcher cardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

        @Override
        public void onTextChanged(final CharSequence chars, final int i, final int i1, final int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            String text = editable.toString();
            if (text.length() >= 4) {
                String groupedString = Utils.formatForViewing(text, GROUP_LEN);
                // Text is only rewritten when grouping would change it; otherwise the reformat
                // would fire on every keystroke.
                if (!text.equalsIgnoreCase(groupedString)) {
                    // The watcher is detached while setText runs so the programmatic change does
                    // not re-enter afterTextChanged, then reattached. The cursor is moved to the
                    // end.
                    edit_card_number.removeTextChangedListener(cardWatcher);
                    edit_card_number.setText(groupedString);
                    edit_card_number.setSelection(groupedString.length());
                    edit_card_number.addTextChangedListener(cardWatcher);
                }
            }
        }
    };


    /**
     * Posts to getActivationDetails with no parameters behind its own blocking dialog. It loads
     * the Paystack public key into the SDK and the private key into
     * Class_Global.PAYSTACK_SECRET_KEY. A network error only closes the dialog, with no message.
     */
    private void getActivationDetails() {
        final ProgressDialog Dialog = new ProgressDialog(this);
        Dialog.setTitle(getResources().getString(R.string.app_name));
        Dialog.setMessage("Getting Activation Details, Wait..");
        Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Dialog.setCanceledOnTouchOutside(false);
        Dialog.setCancelable(false);
        Dialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Class_Global.BASE_URL_HOMEOWNER + "getActivationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Dialog.dismiss();

                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            // optString gives an empty string when fld_private_key is absent, but
                            // getString on the next line throws when fld_public_key is missing.
                            // The catch then skips both key assignments below.
                            str_private_key = mJsonObject.optString("fld_private_key");
                            str_public_key = mJsonObject.getString("fld_public_key");
                            // Blank keys are ignored, leaving whatever public key and secret were
                            // set before.
                            if (str_public_key != null && !str_public_key.trim().equals("")) {
                                PaystackSdk.setPublicKey(str_public_key);
                            }
                            if (str_private_key != null && !str_private_key.trim().equals("")) {
                                Class_Global.PAYSTACK_SECRET_KEY = str_private_key;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Dialog.dismiss();
                    }
                });

        // Allows 25 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts amount and email as form parameters. A "success" status with a non-blank access_code
     * puts the code on charge and moves on to chargeCard. Any other reply or a parse failure
     * closes progressDialog without a message, and only a network error shows a toast.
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
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Class_Global.BASE_URL_HOMEOWNER + "paystackPaymentInitialize",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Dialog.dismiss();

                        try {

                            JSONObject mJsonObject = new JSONObject(response);
                            // getString throws when "status" is missing, which lands in the catch
                            // and closes the progress dialog.
                            String status = mJsonObject.getString("status");

                            if (status != null && status.equals("success")) {
                                strAccessCode = mJsonObject.getString("access_code");

                                if (strAccessCode != null && strAccessCode.trim().length() > 0) {
                                    // Relies on charge having been created in the submit handler
                                    // before this request was queued.
                                    charge.setAccessCode(strAccessCode);
                                    chargeCard();
                                } else {
                                    dismissProgressDialog();
                                }
                            } else {
                                dismissProgressDialog();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("email", email);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Initializes a transaction directly against Class_Global.PAYSTACK_INITIALIZE_URL instead of
     * the backend, authorized with the secret key loaded by getActivationDetails. It passes the
     * JSON reply to parseJsonCreateAccessCode.
     */
    private void createAccessCode() {
        try {

            // The reference is the current time in milliseconds as a string, so two calls within
            // the same millisecond would share it.
            long ref_code = Calendar.getInstance().getTimeInMillis();
            JSONObject jsonObject = new JSONObject();
            try {
                int amo = (int) Math.round(deposit_amount);
                jsonObject.put("amount", amo);
                jsonObject.put("email", email);
                jsonObject.put("reference", String.valueOf(ref_code));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Volley's JsonObjectRequest sends a POST when given a non-null body, as here.
            JsonObjectRequest request_json = new JsonObjectRequest(Class_Global.PAYSTACK_INITIALIZE_URL, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        parseJsonCreateAccessCode(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dismissProgressDialog();
                    Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    // Uses whatever PAYSTACK_SECRET_KEY holds at send time; if
                    // getActivationDetails has not stored one, the header carries the earlier
                    // value.
                    headers.put("Authorization", "Bearer " + Class_Global.PAYSTACK_SECRET_KEY);
                    return headers;
                }
            };
            request_json.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request_json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a boolean "status" and a "data" object holding access_code, reference and
     * authorization_url. A missing field throws into the catch, which closes the dialog and shows
     * the failure toast. Only access_code is used afterwards.
     */
    public void parseJsonCreateAccessCode(JSONObject jsonObject) {
        try {
            String access_code = "", reference = "", authorization_url = "";
            boolean status = jsonObject.getBoolean("status");
            if (status) {
                JSONObject data = jsonObject.getJSONObject("data");
                access_code = data.getString("access_code");
                reference = data.getString("reference");
                authorization_url = data.getString("authorization_url");

                if (access_code == null || access_code.trim().equals("")) {
                    dismissProgressDialog();
                    Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
                } else {
                    charge.setAccessCode(access_code);
                    chargeCard();
                }
            } else {
                dismissProgressDialog();
                Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Unable to make your payment..!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the charge, carrying both card and access code, to the Paystack SDK. On success the
     * progress dialog stays open while the reference is verified; on error it closes and the SDK's
     * message is shown.
     */
    private void chargeCard() {

        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // Verification uses the reference returned on the transaction, not one generated
                // here.
                verifyWalletPayment(transaction.getReference());
            }

            @Override
            public void beforeValidate(Transaction transaction) {

            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                dismissProgressDialog();
                Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts user_id and the transaction reference to the backend and closes the progress dialog on
     * either outcome before handling the reply.
     */
    private void verifyWalletPayment(final String ref_code) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Class_Global.BASE_URL_HOMEOWNER + "verifyWalletPayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        parseVerifyWalletPayment(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        Toast.makeText(Act_PayWithPayStack_Homeowner_Wallet.this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("ref_code", ref_code);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Class_Global.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Maps the server's status. "error" shows the server's message, "curl_error" a generic
     * failure, and "success" a confirmation followed by the base class's back handling. Any other
     * value or unparseable JSON shows the internal error toast.
     */
    private void parseVerifyWalletPayment(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status").trim();
            if (status.equals("error")) {
                Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_LONG).show();
            } else if (status.equals("curl_error")) {
                Toast.makeText(this, "Unable to make payment..", Toast.LENGTH_LONG).show();
            } else if (status.equals("success")) {
                try {
                    Toast.makeText(this, "Balance successfully added in your wallet...", Toast.LENGTH_SHORT).show();
                    // super skips any back handling this class might add and goes straight to
                    // BaseActivity_HomeOwner's.
                    super.onBackPressed();
                } catch (Exception e) {
                    Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Normalizes expiry input as it is typed and moves focus forward once a field has two digits.
     */
    private class ExpiryWatcher implements TextWatcher {
        private EditText editText;

        public ExpiryWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // An empty field, e.g. after deleting the last digit, makes parseInt throw; that
                // is caught below and the text is left as is.
                int number = Integer.parseInt(s.toString());
                int length = s.length();
                switch (editText.getId()) {
                    case R.id.edit_expiry_month:
                        // A single month digit above 1 cannot start a valid two-digit month, so
                        // "3" becomes "03". The setText re-enters this watcher with length 2,
                        // which moves focus to the year. "0" and "1" wait for a second digit.
                        if (length == 1) {
                            if (number > 1) {
                                setText("0" + number);
                            }
                        } else {
                            // Two-digit months above 12 are clamped, e.g. "15" becomes "12"; focus
                            // moves to the year for any two-digit entry.
                            if (number > 12) {
                                setText("12");
                            }
                            edit_expiry_year.requestFocus();
                        }
                        break;
                    case R.id.edit_expiry_year:
                        // Keeps the last two digits of the current year as an int for comparing
                        // against the two-digit year field.
                        String stringYear = "" + Calendar.getInstance().get(Calendar.YEAR);
                        stringYear = stringYear.substring(2);
                        int currentYear = Integer.parseInt(stringYear);
                        // A first year digit below the tens digit of the current year is raised to
                        // it; if the current two-digit year is 27, typing "1" becomes "2".
                        if (length == 1) {
                            String yearDigits = String.valueOf(currentYear);
                            int firstDigit = Integer.parseInt(yearDigits.substring(0, length));
                            if (number < firstDigit) {
                                setText("" + firstDigit);
                            }
                        } else {
                            // Two-digit years earlier than the current one are clamped up to it,
                            // e.g. "19" becomes "27" in that case, and focus moves to the CVV
                            // field.
                            if (number < currentYear) {
                                setText("" + currentYear);
                            }
                            edit_cvv.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        /**
         * The watcher is not detached here, so setText re-runs afterTextChanged on the new value.
         * Clamped values already pass their check, so this ends after one extra pass. The cursor
         * is placed at the end.
         */
        private void setText(String text) {
            editText.setText(text);
            editText.setSelection(editText.getText().toString().trim().length());
        }
    }

    /**
     * Called from every failure callback and after verification. It only dismisses when the dialog
     * is showing, and prints and swallows any exception from dismiss.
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
}
