// Stand-in for the app's server: wallets, Paystack top-ups, withdrawal requests and ledgers.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.Backend.Req;
import backend.Store.Entry;
import backend.Store.Payment;
import backend.Store.User;
import backend.Store.Withdrawal;

class Money {

    static void register() {
        Backend.on("homeowner", "getActivationDetails", r -> new JSONObject(Store.data.getJSONObject("paystack").toString()));
        Backend.on("homeowner", "paystackPaymentInitialize", r -> initialize(r, Accounts.HOMEOWNER));
        Backend.on("workmen", "paystackPaymentInitialize", r -> initialize(r, Accounts.WORKMEN));
        Backend.on("homeowner", "verifyWalletPayment", r -> verify(r, Accounts.HOMEOWNER));
        Backend.on("workmen", "verifyWalletPayment", r -> verify(r, Accounts.WORKMEN));
        Backend.on("homeowner", "home_owner_wallet", r -> wallet(r, Accounts.HOMEOWNER));
        Backend.on("workmen", "workmen_wallet", r -> wallet(r, Accounts.WORKMEN));
        Backend.on("homeowner", "home_owner_withdraw", Money::homeownerWithdrawals);
        Backend.on("workmen", "workmen_withdraw_list", r -> new JSONObject().put("records", withdrawals(Store.user(r.p("user_id"), Accounts.WORKMEN))));
        Backend.on("homeowner", "home_owner_withdraw_request", r -> withdraw(r, Accounts.HOMEOWNER));
        Backend.on("workmen", "workmen_withdraw_request", r -> withdraw(r, Accounts.WORKMEN));
        Backend.on("homeowner", "home_owner_transaction_ledger", r -> ledger(r, Accounts.HOMEOWNER));
        Backend.on("workmen", "workmen_transaction_ledger", r -> ledger(r, Accounts.WORKMEN));
    }

    /** Records a pending payment of a whole number of naira and hands out its access code and reference. */
    static Object initialize(Req r, String type) throws Exception {
        User u = Store.byEmail(r.p("email"), type);
        double amount = Store.amount(r.p("amount"));
        if (u == null) return Backend.status("error", "Unknown email");
        if (amount <= 0) return Backend.status("error", "Invalid amount");
        Payment p = new Payment();
        p.reference = "CJ-" + System.currentTimeMillis() + "-" + Store.newId();
        p.userId = u.id;
        p.amount = amount;
        Store.payments.put(p.reference, p);
        return new JSONObject().put("status", "success").put("access_code", "ac_" + p.reference).put("reference", p.reference);
    }

    /** Credits a pending payment to its payer's wallet, once. */
    static Object verify(Req r, String type) throws Exception {
        Payment p = Store.payments.get(r.p("ref_code"));
        User u = Store.user(r.p("user_id"), type);
        if (p == null || u == null || !p.userId.equals(u.id)) return Backend.status("error", "Unknown payment reference");
        if (p.credited) return Backend.status("error", "This payment has already been added to your wallet");
        p.credited = true;
        Store.book(u, "Wallet top-up (" + p.reference + ")", p.amount, 0);
        return Backend.status("success", "Balance added to your wallet");
    }

    static Object wallet(Req r, String type) throws Exception {
        User u = Store.user(r.p("user_id"), type);
        JSONArray records = new JSONArray();
        double total = 0;
        if (u != null) {
            for (Entry e : u.ledger) {
                if (e.credit <= 0) continue;
                total += e.credit;
                records.put(new JSONObject().put(type.equals(Accounts.HOMEOWNER) ? "fld_client_id" : "fld_tradesman_id", u.id)
                        .put("fld_credit_date", e.date).put("fld_credit_amt", Store.money(e.credit)));
            }
        }
        JSONObject o = new JSONObject().put("wallet_bal", Store.money(u == null ? 0 : u.wallet)).put("tot_credit", Store.money(total))
                .put("records", records);
        if (type.equals(Accounts.WORKMEN)) o.put("wallet_bal_limit", Store.data.getJSONObject("plans").getString("wallet_bal_limit"));
        return o;
    }

    static JSONArray withdrawals(User u) throws Exception {
        JSONArray records = new JSONArray();
        if (u == null) return records;
        for (Withdrawal w : u.withdrawals) {
            records.put(new JSONObject()
                    .put("fld_request_id", w.id)
                    .put("fld_request_date", w.date)
                    .put("fld_request_amt", Store.money(w.amount))
                    .put("fld_wallet_bal", Store.money(w.walletBefore))
                    .put("fld_approve_amt", JSONObject.NULL)
                    .put("fld_approve_date", JSONObject.NULL));
        }
        return records;
    }

    static Object homeownerWithdrawals(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), Accounts.HOMEOWNER);
        return new JSONObject().put("status", u == null ? "error" : "success").put("wallet_bal", Store.money(u == null ? 0 : u.wallet))
                .put("records", withdrawals(u));
    }

    /** A request takes the amount out of the wallet at once; it is refused above the balance. */
    static Object withdraw(Req r, String type) throws Exception {
        User u = Store.user(r.p("user_id"), type);
        double amount = Store.amount(r.p("refund_amt"));
        boolean homeowner = type.equals(Accounts.HOMEOWNER);
        if (u == null || amount <= 0) {
            return Backend.status(homeowner ? "Sorry you are not able to proceed this request" : "failure", "Invalid request");
        }
        if (amount > u.wallet) {
            return Backend.status(homeowner ? "insufficient_balance" : "failure", "Your wallet does not have enough balance");
        }
        Withdrawal w = new Withdrawal();
        w.id = Store.newId();
        w.date = Store.today();
        w.amount = amount;
        w.walletBefore = u.wallet;
        u.withdrawals.add(w);
        Store.book(u, "Withdrawal request " + w.id, 0, amount);
        return Backend.status("success", "Your request is sent");
    }

    /** Every wallet movement with the running balance after it, and the totals. */
    static Object ledger(Req r, String type) throws Exception {
        User u = Store.user(r.p("user_id"), type);
        boolean homeowner = type.equals(Accounts.HOMEOWNER);
        JSONArray records = new JSONArray();
        double credit = 0, debit = 0, balance = 0;
        if (u != null) {
            for (Entry e : u.ledger) {
                credit += e.credit;
                debit += e.debit;
                balance += e.credit - e.debit;
                JSONObject o = new JSONObject()
                        .put("fld_date", e.date)
                        .put("particular", e.particular)
                        .put("fld_credit", e.credit > 0 ? Store.money(e.credit) : "")
                        .put("fld_debit", e.debit > 0 ? Store.money(e.debit) : "")
                        .put(homeowner ? "loc_balance" : "fld_balance", Store.money(balance));
                if (!homeowner) {
                    o.put("fld_job_id", "").put("fld_trades_id", u.id).put("fld_client_id", "").put("fld_narration", e.particular);
                }
                records.put(o);
            }
        }
        if (homeowner) {
            return new JSONObject().put("total_balance", Store.money(balance)).put("total_debit", Store.money(debit))
                    .put("total_credit", Store.money(credit)).put("records", records);
        }
        return new JSONObject().put("totalAvailableBalance", Store.money(balance)).put("totalDebit", Store.money(debit))
                .put("totalCredit", Store.money(credit)).put("records", records);
    }
}
