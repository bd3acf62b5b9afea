package co.paystack.android;

/**
 * Sets the Paystack stand-in to paid, for tests only: each valid card charge is approved with the
 * reference that the stand-in backend gave with the charge's access code ("ac_" + reference).
 */
public final class Paid {

    private Paid() {
    }

    public static void on() {
        PaystackSdk.approver = charge -> charge.getAccessCode().substring("ac_".length());
    }

    public static void off() {
        PaystackSdk.approver = null;
    }
}
