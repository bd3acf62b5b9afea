/*
 * Stand-in for the Paystack Android SDK, which is a billing service and can't be reached here:
 * no card can be charged from this machine. A Transaction is what a charge attempt hands to the
 * callback; the screens read its reference to have the server verify the payment.
 */
package co.paystack.android;

public class Transaction {
    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    /** The payment reference, or "" when nothing was charged. */
    public String getReference() {
        return reference;
    }
}
