package com.elrevia;

import android.app.Activity;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values shared by every screen. The members are static; an instance is only a way some
 * screens read them.
 */
public class Class_Global {

    /**
     * The hand-made back stack: screens add themselves in onCreate, and the base activities take
     * entries off by index when Back is pressed.
     */
    public static List<Activity> LIST_ACTIVITY = new ArrayList<Activity>();

    /**
     * "job_post" while a job posting waits for the homeowner to log in or register, "" otherwise.
     */
    public static String BACK_FLAG = "";

    /**
     * The e-mail pattern the screens validate against.
     */
    public static final String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * The server setting: every server call and image URL is built on these base URLs, and each
     * ends with "/". They point at the backend on this machine.
     */
    public static String BASE_URL_IMAGES = "http://localhost:8765/";
    public static String BASE_URL_HOMEOWNER = BASE_URL_IMAGES + "homeowner/";
    public static String BASE_URL_WORKMEN = BASE_URL_IMAGES + "workmen/";

    /**
     * Stays "": the server keeps Paystack's secret key and initializes payments itself
     * (paystackPaymentInitialize), so its getActivationDetails reply holds only the public key.
     */
    public static String PAYSTACK_SECRET_KEY = "";

    /**
     * Paystack's initialize-transaction endpoint (only used by createAccessCode, which nothing
     * calls).
     */
    public static final String PAYSTACK_INITIALIZE_URL = "https://api.paystack.co/transaction/initialize";

    private static RequestQueue requestQueue;

    /**
     * The one Volley queue that every screen adds its requests to, so that its worker threads are
     * started once for the app rather than once per request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
