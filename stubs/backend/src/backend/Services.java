// Stand-in for the app's server: categories and places, plans, and the services and call-out fees workmen set up.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.Req;
import backend.Store.User;

class Services {

    static void register() {
        Backend.on("homeowner", "get_category", r -> categories(true));
        Backend.both("get_state", r -> states(r.p("country_id")));
        Backend.both("get_city", r -> cities(Store.ids(r.p("state_id"))));
        Backend.on("workmen", "get_subcategory", r -> subcategories(Store.ids(r.p("category_id")), false));
        Backend.on("workmen", "getCountryAndCategory", Services::countryAndCategory);
        Backend.on("workmen", "getMultipleStates", r -> states(r.p("countryId")));
        Backend.on("workmen", "getMultipleCities", r -> cities(Store.ids(r.p("stateId"))));
        Backend.on("workmen", "getMultipleSubcategories", r -> subcategories(Store.ids(r.p("categoryId")), true));
        Backend.on("workmen", "getCategoryWiseRatesStandard", Services::ratesStandard);
        Backend.on("workmen", "getCategoryWiseRatesGold", Services::ratesGold);
        Backend.on("workmen", "setStandardPlanCalloutFee", Services::setStandard);
        Backend.on("workmen", "setGoldPlanCalloutFee", Services::setGold);
        Backend.on("workmen", "get_tradesman_services_type_registered",
                r -> new JSONObject().put("service_type", serviceTypes(Store.user(r.p("workmen_id"), Accounts.WORKMEN))));
        Backend.on("workmen", "change_tradesman_plan", Services::changePlan);
    }

    /** [{fld_cat_id, fld_cat_name, subcategory:[{fld_subcat_id, fld_subcat_name}]}] */
    static JSONArray categories(boolean withSubcategories) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : Store.cats.values()) {
            JSONObject o = new JSONObject().put("fld_cat_id", c.getString("fld_cat_id")).put("fld_cat_name", c.getString("fld_cat_name"));
            if (withSubcategories) {
                o.put("subcategory", subcategories(Store.ids(c.getString("fld_cat_id")), false));
            }
            out.put(o);
        }
        return out;
    }

    static JSONArray subcategories(List<String> catIds, boolean withCategory) throws Exception {
        JSONArray out = new JSONArray();
        for (String catId : catIds) {
            for (JSONObject s : Store.subcats.values()) {
                if (!s.getString("fld_cat_id").equals(catId)) continue;
                JSONObject o = new JSONObject().put("fld_subcat_id", s.getString("fld_subcat_id")).put("fld_subcat_name", s.getString("fld_subcat_name"));
                if (withCategory) o.put("fld_cat_name", s.getString("fld_cat_name")).put("fld_cat_id", catId);
                out.put(o);
            }
        }
        return out;
    }

    static JSONArray states(String countryId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : Store.states.values()) {
            if (countryId.length() > 0 && !s.getString("fld_country_id").equals(countryId)) continue;
            out.put(new JSONObject().put("fld_state_id", s.getString("fld_state_id")).put("fld_state_name", s.getString("fld_state_name"))
                    .put("fld_country_name", s.getString("fld_country_name")));
        }
        return out;
    }

    /** The cities of the listed states, grouped by state in the order asked. */
    static JSONArray cities(List<String> stateIds) throws Exception {
        JSONArray out = new JSONArray();
        for (String stateId : stateIds) {
            for (JSONObject c : Store.cities.values()) {
                if (!c.getString("fld_state_id").equals(stateId)) continue;
                out.put(new JSONObject().put("fld_city_id", c.getString("fld_city_id")).put("fld_city_name", c.getString("fld_city_name"))
                        .put("fld_state_name", c.getString("fld_state_name")));
            }
        }
        return out;
    }

    static Object countryAndCategory(Req r) throws Exception {
        JSONArray countries = new JSONArray();
        for (JSONObject c : Store.countries.values()) {
            JSONArray states = new JSONArray();
            for (JSONObject s : Store.states.values()) {
                if (s.getString("fld_country_id").equals(c.getString("fld_country_id"))) {
                    states.put(new JSONObject().put("fld_state_id", s.getString("fld_state_id")).put("fld_state_name", s.getString("fld_state_name")));
                }
            }
            countries.put(new JSONObject().put("fld_country_id", c.getString("fld_country_id"))
                    .put("fld_country_name", c.getString("fld_country_name")).put("states", states));
        }
        return new JSONObject().put("country", countries).put("category", categories(true));
    }

    /** What a workman has registered: [{cat_id, cat_name, subcat_id, subcat_name, callout_fee}], the fee being admin fee plus his charge. */
    static JSONArray serviceTypes(User w) throws Exception {
        JSONArray out = new JSONArray();
        if (w == null) return out;
        for (String subcat : w.charges.keySet()) {
            JSONObject s = Store.subcats.get(subcat);
            out.put(new JSONObject()
                    .put("cat_id", s.getString("fld_cat_id"))
                    .put("cat_name", s.getString("fld_cat_name"))
                    .put("subcat_id", subcat)
                    .put("subcat_name", s.getString("fld_subcat_name"))
                    .put("callout_fee", Store.money(Store.calloutFee(w, subcat))));
        }
        return out;
    }

    static Object ratesStandard(Req r) throws Exception {
        String subcat = r.p("subcategoryId");
        if (!Store.subcats.containsKey(subcat)) return Backend.status("error", "Unknown subcategory");
        return new JSONObject().put("service_amt", Store.money(Store.adminFee(subcat))).put("callout_amt", Store.money(Store.maxFee(subcat)));
    }

    static Object ratesGold(Req r) throws Exception {
        User w = Store.user(r.p("workmenId"), Accounts.WORKMEN);
        JSONArray out = new JSONArray();
        for (String subcat : Store.ids(r.p("subcategoryId"))) {
            JSONObject s = Store.subcats.get(subcat);
            if (s == null) continue;
            Double own = w == null ? null : w.charges.get(subcat);
            double charge = own == null ? 0 : own;
            out.put(new JSONObject()
                    .put("service_amt", Store.money(Store.adminFee(subcat)))
                    .put("callout_amt", Store.money(Store.maxFee(subcat)))
                    .put("fld_cat_id", s.getString("fld_cat_id"))
                    .put("fld_cat_name", s.getString("fld_cat_name"))
                    .put("fld_subcat_id", subcat)
                    .put("fld_subcat_name", s.getString("fld_subcat_name"))
                    .put("tot_callout_charge", Store.money(Store.adminFee(subcat) + charge))
                    .put("tradesman_charge", Store.money(charge)));
        }
        return out;
    }

    /** Checks the places and fees of a setup; null when they are fine, else the refusal. */
    static JSONObject check(String countryId, List<String> states, List<String> cities, List<String> subcats, List<String> charges)
            throws Exception {
        if (!Store.countries.containsKey(countryId)) return Backend.status("error", "Unknown country");
        if (states.isEmpty() || cities.isEmpty() || subcats.isEmpty()) return Backend.status("error", "Select states, cities and subcategories");
        for (String s : states) {
            if (!Store.states.containsKey(s) || !Store.states.get(s).getString("fld_country_id").equals(countryId)) {
                return Backend.status("error", "Unknown state " + s);
            }
        }
        for (String c : cities) {
            if (!Store.cities.containsKey(c) || !states.contains(Store.cities.get(c).getString("fld_state_id"))) {
                return Backend.status("error", "City " + c + " is not in the chosen states");
            }
        }
        if (charges.size() != subcats.size()) return Backend.status("error", "One call-out charge is needed per subcategory");
        for (int i = 0; i < subcats.size(); i++) {
            String subcat = subcats.get(i);
            double charge = Store.amount(charges.get(i));
            if (!Store.subcats.containsKey(subcat)) return Backend.status("error", "Unknown subcategory " + subcat);
            if (charge < 0) return Backend.status("error", "Invalid call-out charge for " + Store.subcatName(subcat));
            double max = Store.maxFee(subcat);
            if (max > 0 && Store.adminFee(subcat) + charge > max) {
                return Backend.status("error", "Call-out fee for " + Store.subcatName(subcat) + " is above the maximum " + Store.money(max));
            }
        }
        return null;
    }

    static void apply(User w, String countryId, List<String> states, List<String> cities, List<String> subcats, List<String> charges) {
        w.countryId = countryId;
        w.states = states;
        w.cities = cities;
        w.charges.clear();
        for (int i = 0; i < subcats.size(); i++) {
            w.charges.put(subcats.get(i), Store.amount(charges.get(i)));
        }
    }

    static List<String> one(String id) {
        List<String> list = new ArrayList<>();
        if (id.length() > 0) list.add(id);
        return list;
    }

    static Object setStandard(Req r) throws Exception {
        User w = Store.user(r.p("userId"), Accounts.WORKMEN);
        if (w == null) return Backend.status("error", "Unknown service provider");
        String subcat = r.p("subcategoryId");
        if (Store.subcats.containsKey(subcat) && !Store.subcats.get(subcat).getString("fld_cat_id").equals(r.p("categoryId"))) {
            return Backend.status("error", "Subcategory is not in the chosen category");
        }
        List<String> states = one(r.p("stateId")), cities = one(r.p("cityId")), subcats = one(subcat), charges = one(r.p("tradesmanCharge"));
        JSONObject refused = check(r.p("countryId"), states, cities, subcats, charges);
        if (refused != null) return refused;
        apply(w, r.p("countryId"), states, cities, subcats, charges);
        return Backend.status("success", "Plan updated");
    }

    /** The charges are paired with the subcategory ids by position. */
    static Object setGold(Req r) throws Exception {
        User w = Store.user(r.p("workmanId"), Accounts.WORKMEN);
        if (w == null) return Backend.status("error", "Unknown service provider");
        if (!w.plan.equals("1")) return Backend.status("error", "Only Gold members can register several services");
        List<String> states = Store.ids(r.p("stateId")), cities = Store.ids(r.p("cityId"));
        List<String> subcats = Store.ids(r.p("subcategoryIds")), charges = Store.ids(r.p("tradesmanCharge"));
        JSONObject limits = Store.data.getJSONObject("plans").getJSONObject("multiselect_limits");
        if (states.size() > limits.getInt("fld_state_limit") || cities.size() > limits.getInt("fld_city_limit")
                || subcats.size() > limits.getInt("fld_subcat_limit")) {
            return Backend.status("error", "More places or services than the Gold plan allows");
        }
        JSONObject refused = check(r.p("countryId"), states, cities, subcats, charges);
        if (refused != null) return refused;
        apply(w, r.p("countryId"), states, cities, subcats, charges);
        return Backend.status("success", "Plan updated");
    }

    /** plan "0" moves a workman to Standard; "1" (or none) upgrades him to Gold, paying the annual fee from his wallet. */
    static Object changePlan(Req r) throws Exception {
        User w = Store.user(r.p("workmen_id"), Accounts.WORKMEN);
        if (w == null) return Backend.status("error", "Unknown service provider");
        if (r.p("plan").equals("0")) {
            if (!w.plan.equals("1")) return Backend.status("error", "You are already a Standard member.");
            w.plan = "0";
            return Backend.status("success", "Your plan has been changed to Standard.");
        }
        if (w.plan.equals("1")) return Backend.status("error", "You are already a Gold member.");
        double fee = Store.amount(Store.data.getJSONObject("plans").getString("gold_annual_fee"));
        if (w.wallet < fee) {
            return Backend.status("error", "Your wallet balance is too low for the Gold plan fee of " + Store.money(fee) + ". Please add money to your wallet.");
        }
        if (fee > 0) Store.book(w, "Gold plan annual fee", 0, fee);
        w.plan = "1";
        return Backend.status("success", "Your plan has been upgraded to Gold.");
    }
}
