/*
 * Stand-in for the Paystack Android SDK, which is a billing service and can't be reached here:
 * no card can be charged from this machine. A Charge carries the card and the access code the
 * app's server issued for one payment.
 */
package co.paystack.android.model;

public class Charge {
    private Card card;
    private String accessCode;

    public Charge() {
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }
}
