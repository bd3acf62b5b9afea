/*
 * Stand-in for the Paystack Android SDK, which is a billing service and can't be reached here:
 * no card can be charged from this machine. So chargeCard declines every charge: it calls the
 * callback's onError on the main thread with an exception saying the charge was declined, and no
 * money moves.
 *
 * The one way to reach the success path is the package-private field approver, which no main
 * code, setting or stand-in sets. Only a test placed in this package can set it; when it approves
 * a charge, chargeCard calls onSuccess with a Transaction carrying the reference it gave.
 */
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

public final class PaystackSdk {

    /** Decides a charge in tests: returns the payment reference to approve it, or null. */
    interface Approver {
        String approve(Charge charge);
    }

    /** Null unless a test in this package sets it. */
    static Approver approver;

    private static Context applicationContext;
    private static String publicKey;

    private PaystackSdk() {
    }

    public static void initialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /**
     * Answers on the main thread, after this call returns: onError with no public key set, for an
     * invalid card or a declined charge, onSuccess only when a test's approver gives a reference.
     */
    public static void chargeCard(Activity activity, final Charge charge, final Paystack.TransactionCallback transactionCallback) {
        if (transactionCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publicKey == null || publicKey.trim().isEmpty()) {
                    transactionCallback.onError(new Exception("No public key is set"), new Transaction(""));
                    return;
                }
                Card card = charge == null ? null : charge.getCard();
                if (card == null || !card.isValid()) {
                    transactionCallback.onError(new Exception("Invalid card: the charge was declined"), new Transaction(""));
                    return;
                }
                Approver current = approver;
                String reference = current == null ? null : current.approve(charge);
                if (reference != null) {
                    transactionCallback.onSuccess(new Transaction(reference));
                } else {
                    transactionCallback.onError(new Exception("The charge was declined: card payments can't be made here"), new Transaction(""));
                }
            }
        });
    }
}
