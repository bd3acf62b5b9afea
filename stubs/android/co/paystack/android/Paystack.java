/*
 * Stand-in for the Paystack Android SDK, which is a billing service and can't be reached here:
 * no card can be charged from this machine. This file holds the callback the payment screens
 * implement; PaystackSdk in this folder answers every charge.
 */
package co.paystack.android;

public class Paystack {

    /**
     * How PaystackSdk.chargeCard reports back. Each call ends in onSuccess or onError, on the
     * main thread.
     */
    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
