/*
 * Stand-in for the Paystack Android SDK, which is a billing service and can't be reached here:
 * no card can be charged from this machine. A Card holds what the payment screen took in, and
 * isValid() does the real checks: the number passes the Luhn test, the expiry month has not
 * passed, and the CVC has 3 or 4 digits.
 */
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvc;

    private Card(Builder builder) {
        this.number = builder.number;
        this.expiryMonth = builder.expiryMonth;
        this.expiryYear = builder.expiryYear;
        this.cvc = builder.cvc;
    }

    public boolean isValid() {
        return validNumber() && validExpiryDate() && validCVC();
    }

    /** 12 to 19 digits that pass the Luhn check. */
    private boolean validNumber() {
        if (number == null || !number.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** Month 1 to 12, and the card is good until the end of that month. A two-digit year means 20yy. */
    private boolean validExpiryDate() {
        if (expiryMonth < 1 || expiryMonth > 12 || expiryYear < 0) {
            return false;
        }
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && expiryMonth >= currentMonth);
    }

    private boolean validCVC() {
        return cvc != null && cvc.trim().matches("[0-9]{3,4}");
    }

    public static class Builder {
        private final String number;
        private final int expiryMonth;
        private final int expiryYear;
        private final String cvc;

        public Builder(String number, int expiryMonth, int expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
