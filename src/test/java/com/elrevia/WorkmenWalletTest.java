/*
 * Robolectric tests of the workman's wallet against a backend started before each test: top-up
 * through the Paystack payment screen, withdrawal requests, the transaction ledger and what a new
 * workman sees. Setup registers a workman under a unique email. dashboard stores that email and
 * waits until the dashboard has saved a wallet_balance preference before any wallet screen opens.
 * Charges are declined until Paid.on is called; tearDown turns it off again for the next test.
 * topUp and call build balances and withdrawals straight on the server, bypassing the UI.
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevia.utils.ServiceHandler;
import com.elrevia.workmen.Act_PayWithPayStack_Workmen_Wallet;
import com.elrevia.workmen.Act_Workmen_Dashboard;
import com.elrevia.workmen.Act_Workmen_Transaction_Legder;
import com.elrevia.workmen.Act_Workmen_Wallet;
import com.elrevia.workmen.Act_Workmen_Withdraw_Request;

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

import java.util.ArrayList;
import java.util.List;

import co.paystack.android.Paid;

/** Issue 11, jobs 1 to 3: the workman's wallet top-up by Paystack, withdrawals and ledger. */
@RunWith(RobolectricTestRunner.class)
public class WorkmenWalletTest {

    /**
     * The email is kept because dashboard saves it for the payment screen and topUp sends it to
     * start a payment.
     */
    private String workman, email;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        email = "wallet" + System.nanoTime() + "@example.com";
        workman = call("registration_workmen_step1", "fullname", "Wale Ade", "business_name", "Wale Works",
                "email", email, "password", "secret1", "workman_id", "0").getString("user_id");
    }

    @After
    public void tearDown() {
        // Resets charges to declined, so one test's Paid.on cannot carry into the next.
        Paid.off();
    }

    @Test
    public void topUpIsDeclinedThenPaidAndTheWalletAndLedgerShowIt() {
        Act_Workmen_Wallet wallet = drawer(dashboard(), R.id.nav_wallet, Act_Workmen_Wallet.class);
        type(wallet, R.id.et_deposit_amount, "1500");
        wallet.findViewById(R.id.txt_request).performClick();
        Act_PayWithPayStack_Workmen_Wallet pay = TestSupport.next(wallet, Act_PayWithPayStack_Workmen_Wallet.class);
        // The payment button repeats the amount typed on the wallet screen.
        assertEquals("Pay NGN 1500", text(pay, R.id.button_submit));

        // The same card details are declined now and accepted after Paid.on, so the decline comes
        // from that switch, not from the card.
        card(pay);
        pay.findViewById(R.id.button_submit).performClick();
        waitForToast("The charge was declined: card payments can't be made here");

        Paid.on();
        pay.findViewById(R.id.button_submit).performClick();
        waitForToast("Balance successfully added in your wallet...");
        TestSupport.slowReplies();
        // After payment the pay screen starts the wallet screen again, which fetches the new
        // balance.
        final Act_Workmen_Wallet again = TestSupport.next(pay, Act_Workmen_Wallet.class);
        TestSupport.rowsWaitForTheMainThread((ListView) again.findViewById(R.id.lv_wallet));
        TestSupport.waitFor(() -> text(again, R.id.txt_wallet_balance).equals("1500.00"));
        // The credit limit text includes its leading space, exactly as the screen shows it.
        assertEquals(" 5000.00", text(again, R.id.tvCreditLimit));
        assertEquals("1500.00", text(again, R.id.txt_total));
        assertEquals("1500.00", cell(again, R.id.lv_wallet, 0, R.id.txt_transaction_amount));

        final Act_Workmen_Transaction_Legder ledger = drawer(again, R.id.nav_transaction_ledger, Act_Workmen_Transaction_Legder.class);
        // The ledger totals carry the naira sign; its rows do not.
        TestSupport.waitFor(() -> text(ledger, R.id.txt_total_credit).equals("₦ 1500.00"));
        assertEquals("1500.00", cell(ledger, R.id.lv_transaction, 0, R.id.txt_credit));
    }

    @Test
    public void topUpRefusesAnEmptyOrZeroAmountAndAnIncompleteOrInvalidCard() {
        Act_Workmen_Wallet wallet = drawer(dashboard(), R.id.nav_wallet, Act_Workmen_Wallet.class);
        // An empty field, a zero and a lone dot are all refused with the same message, and no
        // payment screen starts.
        for (String amount : new String[] {"", "0", "."}) {
            type(wallet, R.id.et_deposit_amount, amount);
            wallet.findViewById(R.id.txt_request).performClick();
            assertEquals("Please Enter Deposit Amount", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(wallet).getNextStartedActivity());
        }
        type(wallet, R.id.et_deposit_amount, "200");
        wallet.findViewById(R.id.txt_request).performClick();
        Act_PayWithPayStack_Workmen_Wallet pay = TestSupport.next(wallet, Act_PayWithPayStack_Workmen_Wallet.class);
        // Only the card number is typed, so the form is refused as incomplete before the number is
        // checked.
        type(pay, R.id.edit_card_number, "4084084084084081");
        pay.findViewById(R.id.button_submit).performClick();
        assertEquals("Please Enter all details", ShadowToast.getTextOfLatestToast());
        // Differs from the number card() types only in its last digit; with every field filled,
        // only the number can make it invalid.
        type(pay, R.id.edit_card_number, "4084084084084082");
        type(pay, R.id.edit_expiry_month, "12");
        type(pay, R.id.edit_expiry_year, "99");
        type(pay, R.id.edit_cvv, "408");
        pay.findViewById(R.id.button_submit).performClick();
        assertEquals("Invalid card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalWithinTheBalanceIsListedAndOneAboveItIsRefused() throws Exception {
        // The dashboard saved the balance before the top-up; the wallet screen's newer one counts.
        final Act_Workmen_Wallet wallet = paidTopUp(dashboard(), "1000");
        TestSupport.waitFor(() -> text(wallet, R.id.txt_wallet_balance).equals("1000.00"));
        final Act_Workmen_Withdraw_Request withdraw = drawer(wallet, R.id.nav_withdraw_request, Act_Workmen_Withdraw_Request.class);
        assertEquals("1000.00", text(withdraw, R.id.txt_wallet_balance));
        // A new workman has no withdrawals yet; the expected text is matched exactly as the screen
        // shows it.
        waitForToast("No Record To Dispaly.!");

        type(withdraw, R.id.et_request_amount, "600");
        TestSupport.slowReplies();
        withdraw.findViewById(R.id.txt_request).performClick();
        waitForToast("Your Request is send");
        TestSupport.rowsWaitForTheMainThread((ListView) withdraw.findViewById(R.id.lv_withdraw));
        TestSupport.waitFor(() -> ((ListView) withdraw.findViewById(R.id.lv_withdraw)).getAdapter().getCount() == 1);
        // The new row shows the requested 600, the 1000 balance at the time of the request, and
        // "-" because nothing is approved yet.
        assertEquals("600.00", cell(withdraw, R.id.lv_withdraw, 0, R.id.txt_request_amount));
        assertEquals("1000.00", cell(withdraw, R.id.lv_withdraw, 0, R.id.txt_wallet_balance));
        assertEquals("-", cell(withdraw, R.id.lv_withdraw, 0, R.id.txt_approved_amount));

        type(withdraw, R.id.et_request_amount, "1500");
        withdraw.findViewById(R.id.txt_request).performClick();
        // 1500 exceeds the balance of 1000, so the screen refuses at once without a server call.
        assertEquals("Please enter amount less than wallet balance ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalRefusesAnEmptyOrZeroAmountAndOneTheServerNoLongerHas() throws Exception {
        topUp("1000");
        final Act_Workmen_Withdraw_Request withdraw = drawer(dashboard(), R.id.nav_withdraw_request, Act_Workmen_Withdraw_Request.class);
        waitForToast("No Record To Dispaly.!");
        // Nothing typed yet, so the empty-amount check fails first; the zero below fails the next
        // check.
        withdraw.findViewById(R.id.txt_request).performClick();
        assertEquals("Please Enter Amount", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.et_request_amount, "0");
        withdraw.findViewById(R.id.txt_request).performClick();
        assertEquals("Please Enter Valid Amount", ShadowToast.getTextOfLatestToast());

        // The screen checks the balance the dashboard saved; the server checks what is left.
        call("workmen_withdraw_request", "user_id", workman, "refund_amt", "700", "wallet_bal", "1000.00");
        // 600 passes the screen's check against the saved 1000, but 700 is already requested, so
        // the server has only 300 left and refuses.
        type(withdraw, R.id.et_request_amount, "600");
        withdraw.findViewById(R.id.txt_request).performClick();
        waitForToast("Unable to send your request");
    }

    @Test
    public void ledgerShowsTotalsAndTheRunningBalance() throws Exception {
        topUp("2000");
        // One credit of 2000 and one 500 withdrawal: the totals give 2000 - 500 = 1500.
        call("workmen_withdraw_request", "user_id", workman, "refund_amt", "500", "wallet_bal", "2000.00");
        Act_Workmen_Dashboard home = dashboard();
        TestSupport.slowReplies();
        final Act_Workmen_Transaction_Legder ledger = drawer(home, R.id.nav_transaction_ledger, Act_Workmen_Transaction_Legder.class);
        TestSupport.rowsWaitForTheMainThread((ListView) ledger.findViewById(R.id.lv_transaction));
        TestSupport.waitFor(() -> text(ledger, R.id.txt_total_balance).equals("₦ 1500.00"));
        assertEquals("₦ 2000.00", text(ledger, R.id.txt_total_credit));
        assertEquals("₦ 500.00", text(ledger, R.id.txt_total_debit));
        // Row 0 is the credit, leaving a running balance of 2000; row 1 is the 500 debit, leaving
        // 1500.
        assertEquals("2000.00", cell(ledger, R.id.lv_transaction, 0, R.id.txt_balance));
        assertEquals("500.00", cell(ledger, R.id.lv_transaction, 1, R.id.txt_debit));
        assertEquals("1500.00", cell(ledger, R.id.lv_transaction, 1, R.id.txt_balance));
    }

    @Test
    public void aNewWorkmansWalletAndLedgerSayThereIsNoRecord() {
        Act_Workmen_Dashboard home = dashboard();
        final Act_Workmen_Wallet wallet = drawer(home, R.id.nav_wallet, Act_Workmen_Wallet.class);
        // The wallet's and the ledger's empty messages differ in capital letters; each screen's
        // exact text is expected.
        waitForToast("No Record To Display.!");
        assertEquals("0.00", text(wallet, R.id.txt_wallet_balance));
        final Act_Workmen_Transaction_Legder ledger = drawer(wallet, R.id.nav_transaction_ledger, Act_Workmen_Transaction_Legder.class);
        waitForToast("No Record to display.!");
        assertEquals("₦ 0.00", text(ledger, R.id.txt_total_credit));
    }

    /** The workman's dashboard opened with his saved login, once it has saved his details. */
    private Act_Workmen_Dashboard dashboard() {
        TestSupport.saveLogin(workman, "Workmen");
        // The email goes into the prefs the payment flow reads, before the dashboard starts.
        prefs("CallOutJobsPrefs").edit().putString("email", email).commit();
        Act_Workmen_Dashboard home = Robolectric.buildActivity(Act_Workmen_Dashboard.class).setup().get();
        // Waits until the dashboard has saved the balance, since the wallet and withdrawal screens
        // read it from these prefs.
        TestSupport.waitFor(() -> prefs("workmen_prefs").contains("wallet_balance"));
        return home;
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static <T extends Activity> T drawer(Activity from, int item, Class<T> screen) {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestSupport.next(from, screen);
    }

    /** Tops up from the wallet screen with a card that Paystack approves; returns the wallet screen it goes back to. */
    private static Act_Workmen_Wallet paidTopUp(Activity from, String amount) {
        Act_Workmen_Wallet wallet = drawer(from, R.id.nav_wallet, Act_Workmen_Wallet.class);
        type(wallet, R.id.et_deposit_amount, amount);
        wallet.findViewById(R.id.txt_request).performClick();
        Act_PayWithPayStack_Workmen_Wallet pay = TestSupport.next(wallet, Act_PayWithPayStack_Workmen_Wallet.class);
        card(pay);
        // Charges are switched on after the card is typed but before submitting, and stay on until
        // tearDown.
        Paid.on();
        pay.findViewById(R.id.button_submit).performClick();
        waitForToast("Balance successfully added in your wallet...");
        return TestSupport.next(pay, Act_Workmen_Wallet.class);
    }

    private static void card(Activity pay) {
        type(pay, R.id.edit_card_number, "4084084084084081");
        type(pay, R.id.edit_expiry_month, "12");
        type(pay, R.id.edit_expiry_year, "99");
        type(pay, R.id.edit_cvv, "408");
    }

    private void topUp(String amount) throws Exception {
        // Starting a payment returns a reference; verifying it against the workman credits his
        // wallet, as the ledger test's 2000 credit shows.
        String reference = call("paystackPaymentInitialize", "amount", amount, "email", email).getString("reference");
        call("verifyWalletPayment", "user_id", workman, "ref_code", reference);
    }

    /**
     * endpoint is appended to BASE_URL_WORKMEN; pairs alternate key and value, so an odd count
     * throws.
     */
    private static JSONObject call(String endpoint, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return new JSONObject(new ServiceHandler().makeServiceCall(Class_Global.BASE_URL_WORKMEN + endpoint, ServiceHandler.POST, params));
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text a list row shows in one of its views. */
    private static String cell(Activity screen, int list, int row, int id) {
        ListView view = (ListView) screen.findViewById(list);
        // Builds the row's view directly; there is no bounds check, so callers wait for the row
        // count first.
        View item = view.getAdapter().getView(row, null, view);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Polls until the latest toast matches, because most of these toasts follow a server
        // reply.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
