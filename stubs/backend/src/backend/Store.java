// Stand-in for the app's server: the in-memory state, seeded from stubs/backend/data.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** All state lives here; every call runs while holding the lock on Store.class. */
class Store {

    static class User {
        String id, type;                       // type: "Homeowner" or "Workmen"
        String fname = "", lname = "", email = "", password = "", mobile = "", altMobile = "", address = "";
        String businessName = "", businessDesc = "", facebookId = "", googleId = "", fcmId = "", mobileInfo = "";
        String photo = "", document = "", banner = "", plan = "0", regNo = "", countryId = "";
        List<String> states = new ArrayList<>(), cities = new ArrayList<>();
        Map<String, Double> charges = new LinkedHashMap<>();  // subcategory id -> workman's own charge
        double wallet;
        List<Entry> ledger = new ArrayList<>();
        List<Withdrawal> withdrawals = new ArrayList<>();

        String fullName() { return (fname + " " + lname).trim(); }
    }

    static class Job {
        String id, no, clientId = "", catId = "", subcatId = "", stateId = "", cityId = "";
        String details = "", timing = "", wru = "", created;
        boolean broadcast, clientDone, tradesmanDone, clientClosed, tradesmanClosed, cancelled;
        String awardTo = "", cancelBy = "", cancelById = "", cancelDate = "", cancelReason = "";
        Map<String, String> notified = new LinkedHashMap<>();  // workman id -> notification id
        List<String> accepted = new ArrayList<>(), declinedByWorkmen = new ArrayList<>(), declinedByClient = new ArrayList<>();
    }

    static class Message {
        String id, clientId, tradesId, text, date;
        boolean fromClient, read;
    }

    static class Review {
        String id, jobId, clientId, tradesId, subcatId, review = "", date = "";
        double rating;
    }

    static class Doc {
        String id, userId, name, file;
    }

    static class Entry {
        String date, particular;
        double credit, debit;
    }

    static class Withdrawal {
        String id, date;
        double amount, walletBefore;
    }

    static class Payment {
        String reference, userId;
        double amount;
        boolean credited;
    }

    static JSONObject data;
    static final Map<String, JSONObject> cats = new LinkedHashMap<>();
    static final Map<String, JSONObject> subcats = new LinkedHashMap<>();   // each with fld_cat_id, fld_cat_name added
    static final Map<String, JSONObject> countries = new LinkedHashMap<>();
    static final Map<String, JSONObject> states = new LinkedHashMap<>();    // each with fld_country_name added
    static final Map<String, JSONObject> cities = new LinkedHashMap<>();    // each with fld_state_id, fld_state_name added

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Job> jobs = new LinkedHashMap<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Review> reviews = new ArrayList<>();
    static final Map<String, Doc> docs = new LinkedHashMap<>();
    static final Map<String, Payment> payments = new HashMap<>();
    static final List<JSONObject> queries = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();               // "attachment/x.jpg" -> bytes
    static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    static int nextId = 1;

    static void seed(String path) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        JSONArray c = data.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) {
            JSONObject cat = c.getJSONObject(i);
            cats.put(cat.getString("fld_cat_id"), cat);
            JSONArray s = cat.getJSONArray("subcategory");
            for (int j = 0; j < s.length(); j++) {
                JSONObject sub = s.getJSONObject(j);
                sub.put("fld_cat_id", cat.getString("fld_cat_id"));
                sub.put("fld_cat_name", cat.getString("fld_cat_name"));
                subcats.put(sub.getString("fld_subcat_id"), sub);
            }
        }
        JSONArray k = data.getJSONArray("countries");
        for (int i = 0; i < k.length(); i++) {
            countries.put(k.getJSONObject(i).getString("fld_country_id"), k.getJSONObject(i));
        }
        JSONArray st = data.getJSONArray("states");
        for (int i = 0; i < st.length(); i++) {
            JSONObject state = st.getJSONObject(i);
            state.put("fld_country_name", countries.get(state.getString("fld_country_id")).getString("fld_country_name"));
            states.put(state.getString("fld_state_id"), state);
            JSONArray ci = state.getJSONArray("cities");
            for (int j = 0; j < ci.length(); j++) {
                JSONObject city = ci.getJSONObject(j);
                city.put("fld_state_id", state.getString("fld_state_id"));
                city.put("fld_state_name", state.getString("fld_state_name"));
                cities.put(city.getString("fld_city_id"), city);
            }
        }
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** Parses an amount as typed or formatted by the app ("1500", "3,50"); -1 when it is not a number. */
    static double amount(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return -1;
        }
    }

    static User user(String id, String type) {
        User u = users.get(id == null ? "" : id.trim());
        return u != null && u.type.equals(type) ? u : null;
    }

    static User byEmail(String email, String type) {
        for (User u : users.values()) {
            if (u.type.equals(type) && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    static String name(Map<String, JSONObject> table, String id, String key) {
        JSONObject o = table.get(id);
        return o == null ? "" : o.optString(key);
    }

    static String subcatName(String id) { return name(subcats, id, "fld_subcat_name"); }
    static String catName(String id) { return name(cats, id, "fld_cat_name"); }
    static String stateName(String id) { return name(states, id, "fld_state_name"); }
    static String cityName(String id) { return name(cities, id, "fld_city_name"); }
    static String countryName(String id) { return name(countries, id, "fld_country_name"); }

    static double adminFee(String subcatId) {
        return amount(name(subcats, subcatId, "service_amt"));
    }

    static double maxFee(String subcatId) {
        return amount(name(subcats, subcatId, "callout_amt"));
    }

    /** The call-out fee a homeowner pays this workman for the subcategory: admin fee plus his own charge. */
    static double calloutFee(User w, String subcatId) {
        Double own = w.charges.get(subcatId);
        return adminFee(subcatId) + (own == null ? 0 : own);
    }

    /** Names of the listed ids joined with ", ". */
    static String names(Map<String, JSONObject> table, List<String> ids, String key) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) {
            if (b.length() > 0) b.append(", ");
            b.append(name(table, id, key));
        }
        return b.toString();
    }

    /** Splits a list of ids sent as "1,2", " 21, 13" or ",4,9,"; blanks are dropped. */
    static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(",")) {
            if (part.trim().length() > 0) out.add(part.trim());
        }
        return out;
    }

    static String join(List<String> list) {
        StringBuilder b = new StringBuilder();
        for (String s : list) {
            if (b.length() > 0) b.append(",");
            b.append(s);
        }
        return b.toString();
    }

    /** Moves money in or out of a wallet and records the ledger line. */
    static void book(User u, String particular, double credit, double debit) {
        Entry e = new Entry();
        e.date = today();
        e.particular = particular;
        e.credit = credit;
        e.debit = debit;
        u.ledger.add(e);
        u.wallet += credit - debit;
    }

    static void push(String userId, Map<String, String> message) {
        List<Map<String, String>> queue = pushes.get(userId);
        if (queue == null) {
            queue = new ArrayList<>();
            pushes.put(userId, queue);
        }
        queue.add(message);
    }

    /** Share of the listed profile fields that are filled, as a whole percentage. */
    static int completeness(String... fields) {
        int filled = 0;
        for (String f : fields) {
            if (f != null && f.trim().length() > 0) filled++;
        }
        return filled * 100 / fields.length;
    }
}
