/*
 * Tests the homeowner wallet end to end: a card top-up on the payment screen, withdrawal requests
 * checked against the balance, and the transaction ledger's rows and totals. logIn registers a
 * fresh homeowner before each test, saves the login and stores the e-mail that the payment screen
 * sends on. Whether a card charge succeeds follows Paid: tests switch it on just before a charge
 * that must pass, and the @After switches it off again. topUp makes a paid top-up straight against
 * the backend, chaining paystackPaymentInitialize into verifyWalletPayment, when a test needs a
 * balance without going through the screens. Screens open from the drawer of a new home screen,
 * and asynchronous values are polled with TestSupport.waitFor.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.paystack.android.Paid;

import com.elrevia.home_owner.Act_HomeOwnerTransaction_Ledger;
import com.elrevia.home_owner.Act_HomeOwner_Wallet;
import com.elrevia.home_owner.Act_HomeOwner_WithDraw;
import com.elrevia.home_owner.Act_PayWithPayStack_Homeowner_Wallet;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;
import com.elrevia.utils.ServiceHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The homeowner's wallet: Paystack top-up, withdrawal requests and the transaction ledger. */
@RunWith(RobolectricTestRunner.class)
public class HomeownerWalletTest {

    /**
     * Set in logIn for each test: the registered homeowner's id, and the unique e-mail that topUp
     * and the payment screen both use.
     */
    private String userId, email;

    @Before
    public void logIn() throws Exception {
        TestSupport.startBackend();
        // The nanoTime suffix gives every test its own account, so balances and ledgers start
        // empty.
        email = "wallet" + System.nanoTime() + "@example.com";
        userId = call("registration_home_owner_step1", "fullname", "Ada Obi", "mobile_no", "08012345678",
                "email", email, "password", "secret1", "homeowner_id", "").getString("user_id");
        TestSupport.saveLogin(userId, "Homeowner");
        // The login screens also keep the e-mail, which the payment screen sends to Paystack.
        RuntimeEnvironment.getApplication().getSharedPreferences("CallOutJobsPrefs", 0).edit().putString("email", email).commit();
    }

    @After
    public void declineAgain() {
        // Switching Paid off after every test means a later charge is declined unless that test
        // calls Paid.on(), which the declined-charge test relies on.
        Paid.off();
    }

    @Test
    public void paidTopUpIsCreditedToTheBalanceAndTheLedger() {
        Act_HomeOwner_Wallet wallet = fromDrawer(home(), R.id.nav_wallet, Act_HomeOwner_Wallet.class);
        // A new account's balance shows as "0.00", with two decimals.
        TestSupport.waitFor(() -> text(wallet, R.id.txt_wallet_balance).equals("0.00"));
        Act_PayWithPayStack_Homeowner_Wallet pay = deposit(wallet, "1500");
        // The submit button's label is built from the deposit amount passed from the wallet
        // screen.
        assertEquals("Pay NGN 1500", text(pay, R.id.button_submit));
        // Paid is switched on only now, just before the charge that must succeed.
        Paid.on();
        payByCard(pay);
        TestSupport.waitFor(() -> "Balance successfully added in your wallet...".equals(ShadowToast.getTextOfLatestToast()));

        // On success the payment screen opens the wallet again. That new wallet must show the
        // credit in its balance, its total and its first list row.
        Act_HomeOwner_Wallet after = TestSupport.next(pay, Act_HomeOwner_Wallet.class);
        TestSupport.waitFor(() -> text(after, R.id.txt_wallet_balance).equals("1500.00"));
        assertEquals("1500.00", text(after, R.id.txt_total));
        assertEquals("1500.00", text(row(after, R.id.lv_wallet, 0), R.id.txt_transaction_amount));

        Act_HomeOwnerTransaction_Ledger ledger = fromDrawer(after, R.id.nav_transaction_ledger, Act_HomeOwnerTransaction_Ledger.class);
        // The ledger totals carry a "₦ " prefix, while the row cells show the bare amount.
        TestSupport.waitFor(() -> text(ledger, R.id.txt_total_credit).equals("₦ 1500.00"));
        assertEquals("1500.00", text(row(ledger, R.id.lv_transaction, 0), R.id.txt_credit));
    }

    @Test
    public void topUpRefusesAnEmptyOrZeroAmountAndShowsADeclinedCharge() {
        Act_HomeOwner_Wallet wallet = fromDrawer(home(), R.id.nav_wallet, Act_HomeOwner_Wallet.class);
        // An empty amount and "0" both produce the same toast, and neither opens the payment
        // screen.
        for (String amount : new String[] {"", "0"}) {
            ((TextView) wallet.findViewById(R.id.et_deposit_amount)).setText(amount);
            wallet.findViewById(R.id.txt_request).performClick();
            assertEquals("Please Enter Deposit Amount", ShadowToast.getTextOfLatestToast());
        }

        Act_PayWithPayStack_Homeowner_Wallet pay = deposit(wallet, "1500");
        // Submitting before any card field is filled is refused on the screen itself.
        pay.findViewById(R.id.button_submit).performClick();
        assertEquals("Please Enter all details", ShadowToast.getTextOfLatestToast());
        // Paid is still off in this test, so the full card submission ends in the declined-charge
        // toast.
        payByCard(pay);
        TestSupport.waitFor(() -> "The charge was declined: card payments can't be made here".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withdrawalWithinTheBalanceIsStoredAndListed() throws Exception {
        // The balance is set up directly through the backend so that only the withdrawal goes
        // through the screens.
        topUp("1000");
        Act_HomeOwner_WithDraw withdraw = fromDrawer(home(), R.id.nav_withdraw_request, Act_HomeOwner_WithDraw.class);
        TestSupport.waitFor(() -> text(withdraw, R.id.txt_wallet_balance).equals("1000.00"));
        ((TextView) withdraw.findViewById(R.id.et_request_amount)).setText("400");
        withdraw.findViewById(R.id.txt_request).performClick();

        // The balance must drop by the request straight away: 1000.00 − 400 = 600.00.
        TestSupport.waitFor(() -> text(withdraw, R.id.txt_wallet_balance).equals("600.00"));
        assertEquals("Your Request is send", ShadowToast.getTextOfLatestToast());
        View row = row(withdraw, R.id.lv_withdraw, 0);
        // The request date is compared with today's date in dd-MM-yyyy format from the test's
        // clock.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(row, R.id.txt_request_date));
        assertEquals("400.00", text(row, R.id.txt_request_amount));
        // A request that has not been approved shows "-" in place of an approved amount.
        assertEquals("-", text(row, R.id.txt_approved_amount));

        // The page is reopened with replies slowed, and the list must settle on exactly one row,
        // so reloading must not duplicate or lose the stored request.
        TestSupport.slowReplies();
        Act_HomeOwner_WithDraw again = fromDrawer(home(), R.id.nav_withdraw_request, Act_HomeOwner_WithDraw.class);
        TestSupport.rowsWaitForTheMainThread((ListView) again.findViewById(R.id.lv_withdraw));
        TestSupport.waitFor(() -> ((ListView) again.findViewById(R.id.lv_withdraw)).getAdapter().getCount() == 1);
    }

    @Test
    public void withdrawalAboveTheBalanceOrOfNothingIsRefused() throws Exception {
        topUp("1000");
        Act_HomeOwner_WithDraw withdraw = fromDrawer(home(), R.id.nav_withdraw_request, Act_HomeOwner_WithDraw.class);
        TestSupport.waitFor(() -> text(withdraw, R.id.txt_wallet_balance).equals("1000.00"));
        TextView amount = (TextView) withdraw.findViewById(R.id.et_request_amount);
        amount.setText("");
        withdraw.findViewById(R.id.txt_request).performClick();
        // The withdraw screen words an empty amount and a zero amount differently, unlike the
        // deposit field, which uses one toast for both.
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        withdraw.findViewById(R.id.txt_request).performClick();
        assertEquals("Please Enter Valid Amount", ShadowToast.getTextOfLatestToast());

        // 1500 exceeds the 1000 balance. The refusal arrives asynchronously, and afterwards the
        // list must stay empty and the balance unchanged.
        amount.setText("1500");
        withdraw.findViewById(R.id.txt_request).performClick();
        TestSupport.waitFor(() -> "Sorry your wallet dont have enough balance to proceed this request".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) withdraw.findViewById(R.id.lv_withdraw)).getAdapter().getCount());
        assertEquals("1000.00", text(withdraw, R.id.txt_wallet_balance));
    }

    @Test
    public void ledgerListsCreditsAndDebitsWithTotalsAndRunningBalance() throws Exception {
        // A ledger opened before any transaction must say it has no records.
        fromDrawer(home(), R.id.nav_transaction_ledger, Act_HomeOwnerTransaction_Ledger.class);
        TestSupport.waitFor(() -> "No records found".equals(ShadowToast.getTextOfLatestToast()));
        topUp("1500");
        // The debit is stored straight through the backend with the balance it was requested from,
        // here 1500.00.
        call("home_owner_withdraw_request", "user_id", userId, "refund_amt", "400", "wallet_bal", "1500.00");
        TestSupport.slowReplies();
        // Only created, as a full setup outlasts the held reply.
        Act_HomeOwnerTransaction_Ledger ledger = Robolectric.buildActivity(Act_HomeOwnerTransaction_Ledger.class).create().get();
        TestSupport.rowsWaitForTheMainThread((ListView) ledger.findViewById(R.id.lv_transaction));
        // Totals are derived from the two rows: 1500 credit − 400 debit = 1100 balance.
        TestSupport.waitFor(() -> text(ledger, R.id.txt_total_balance).equals("₦ 1100.00"));
        assertEquals("₦ 1500.00", text(ledger, R.id.txt_total_credit));
        assertEquals("₦ 400.00", text(ledger, R.id.txt_total_debit));

        // Rows come in the order stored: the top-up first, then the withdrawal.
        View credit = row(ledger, R.id.lv_transaction, 0), debit = row(ledger, R.id.lv_transaction, 1);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(credit, R.id.txt_date));
        // Joining the credit and debit cells with "|" also checks that the unused cell is empty: a
        // credit row gives "1500.00|" and a debit row gives "|400.00".
        assertEquals("1500.00|", text(credit, R.id.txt_credit) + "|" + text(credit, R.id.txt_debit));
        assertEquals("1500.00", text(credit, R.id.txt_balance));
        assertEquals("2", text(debit, R.id.txt_sr_no));
        assertEquals("|400.00", text(debit, R.id.txt_credit) + "|" + text(debit, R.id.txt_debit));
        // Running balance after the debit row: 1500.00 − 400.00 = 1100.00.
        assertEquals("1100.00", text(debit, R.id.txt_balance));
    }

    /** A paid top-up made through the stand-in, as a precondition. */
    private void topUp(String amount) throws Exception {
        // The reference returned by the initialize call is what verifyWalletPayment takes as
        // ref_code, so the two calls must run in this order.
        String reference = call("paystackPaymentInitialize", "amount", amount, "email", email).getString("reference");
        call("verifyWalletPayment", "user_id", userId, "ref_code", reference);
    }

    /**
     * Pairs alternate name and value as in the other test classes, but the URL always sits under
     * BASE_URL_HOMEOWNER. An odd count throws at namesAndValues[i + 1].
     */
    private static JSONObject call(String endpoint, String... params) throws Exception {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i += 2) {
            list.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        return new JSONObject(new ServiceHandler().makeServiceCall(Class_Global.BASE_URL_HOMEOWNER + endpoint, ServiceHandler.POST, list));
    }

    /** The home screen the launcher opens. */
    private static Activity home() {
        return Robolectric.buildActivity(Act_Post_Your_Job_Step1.class).setup().get();
    }

    private static <T extends Activity> T fromDrawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(from, screen);
    }

    private static Act_PayWithPayStack_Homeowner_Wallet deposit(Act_HomeOwner_Wallet wallet, String amount) {
        ((TextView) wallet.findViewById(R.id.et_deposit_amount)).setText(amount);
        // A valid amount makes the request button open the payment screen with that amount.
        wallet.findViewById(R.id.txt_request).performClick();
        return TestSupport.next(wallet, Act_PayWithPayStack_Homeowner_Wallet.class);
    }

    private static void payByCard(Act_PayWithPayStack_Homeowner_Wallet pay) {
        ((TextView) pay.findViewById(R.id.edit_card_number)).setText("4084084084084081");
        ((TextView) pay.findViewById(R.id.edit_expiry_month)).setText("12");
        ((TextView) pay.findViewById(R.id.edit_expiry_year)).setText("99");
        ((TextView) pay.findViewById(R.id.edit_cvv)).setText("408");
        pay.findViewById(R.id.button_submit).performClick();
    }

    /** The row the list shows at the position. */
    private static View row(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // A null convertView makes the adapter build a fresh row view independent of the
        // ListView's layout.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
