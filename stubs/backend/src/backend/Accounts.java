// Stand-in for the app's server: accounts of homeowners and workmen, their profiles, documents and images.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Backend.Req;
import backend.Store.Doc;
import backend.Store.Review;
import backend.Store.User;

/**
 * Answers account requests against the in-memory Store: register() ties each action name of the
 * homeowner and workmen groups to a handler through Backend.on, and each handler reads its
 * parameters from the Req and returns a JSONObject or JSONArray. Logins compare the e-mail and
 * password exactly as sent, social logins look through the users for a matching Facebook or Google
 * id, and uploads keep the received bytes in Store.files under a generated name. Profile, plan and
 * public-profile answers join a user with Store's documents, reviews, places and charges.
 */
class Accounts {

    static final String HOMEOWNER = "Homeowner", WORKMEN = "Workmen";

    static void register() {
        Backend.on("homeowner", "login_home_owner", r -> login(r, HOMEOWNER));
        Backend.on("homeowner", "registration_home_owner_step1", Accounts::registerHomeowner);
        Backend.on("homeowner", "is_fb_homeowner", r -> social(r, HOMEOWNER, r.p("facebookID"), true));
        Backend.on("homeowner", "is_google_login", r -> social(r, HOMEOWNER, r.p("google_Id"), false));
        Backend.on("homeowner", "client_forgot_password", r -> forgot(r, HOMEOWNER));
        Backend.on("homeowner", "home_owner_change_password", Accounts::changeHomeownerPassword);
        Backend.on("homeowner", "update_homeowner_profile", Accounts::updateHomeowner);
        Backend.on("homeowner", "get_homeowner_data", Accounts::homeownerData);
        Backend.on("homeowner", "upload_homeowner_document", Accounts::uploadHomeownerDocument);
        Backend.on("homeowner", "updateMobileInfo", r -> mobileInfo(r, HOMEOWNER));
        Backend.on("homeowner", "view_workmen_public_profile", Accounts::viewPublicProfile);

        Backend.on("workmen", "login_workmen", r -> login(r, WORKMEN));
        Backend.on("workmen", "registration_workmen_step1", Accounts::registerWorkman);
        Backend.on("workmen", "is_fb_workmen", r -> social(r, WORKMEN, r.p("facebookID"), true));
        Backend.on("workmen", "is_google_plus_workmen", r -> social(r, WORKMEN, r.p("strGoogleId"), false));
        Backend.on("workmen", "workmen_forgot_password", r -> forgot(r, WORKMEN));
        Backend.on("workmen", "workmen_change_password", Accounts::changeWorkmanPassword);
        Backend.on("workmen", "get_workmen_plan", Accounts::workmanPlan);
        Backend.on("workmen", "workmen_document_list", Accounts::documentList);
        Backend.on("workmen", "upload_workmen_document", Accounts::uploadWorkmanDocument);
        Backend.on("workmen", "delete_document", Accounts::deleteDocument);
        Backend.on("workmen", "upload_workmen_images", Accounts::uploadWorkmanImages);
        Backend.on("workmen", "updateMobileInfo", r -> mobileInfo(r, WORKMEN));
        Backend.on("workmen", "get_tradesman_public_profile", Accounts::publicProfile);
        Backend.on("workmen", "get_public_rating", r -> new JSONObject().put("public_rating", ratings(Store.user(r.p("workmen_id"), WORKMEN))));
        Backend.on("workmen", "get_workmen_details", Accounts::workmanDetails);
    }

    /** The "data" item the login screens read: id, first name and e-mail. */
    static JSONObject loginData(User u) throws Exception {
        JSONObject o = new JSONObject().put("fld_email", u.email);
        if (u.type.equals(HOMEOWNER)) {
            return o.put("fld_client_id", u.id).put("fld_client_fname", u.fname);
        }
        return o.put("fld_tradesmen_id", u.id).put("fld_tradesman_fname", u.fname);
    }

    static JSONObject loggedIn(User u, String firebaseToken) throws Exception {
        if (firebaseToken.length() > 0) u.fcmId = firebaseToken;
        return new JSONObject().put("status", "success").put("isFcmUpdated", u.fcmId.length() > 0)
                .put("data", new JSONArray().put(loginData(u)));
    }

    static Object login(Req r, String type) throws Exception {
        User u = Store.byEmail(r.p("email"), type);
        if (u == null || !u.password.equals(r.params.get("password"))) {
            return Backend.status("invalid email or password", "Invalid Email or Password");
        }
        return loggedIn(u, r.p("firebaseToken"));
    }

    static Object social(Req r, String type, String socialId, boolean facebook) throws Exception {
        if (socialId.length() > 0) {
            for (User u : Store.users.values()) {
                if (u.type.equals(type) && socialId.equals(facebook ? u.facebookId : u.googleId)) {
                    return loggedIn(u, r.p("firebaseToken"));
                }
            }
        }
        return Backend.status("Not_user", "No account is linked to this login yet");
    }

    static Object forgot(Req r, String type) throws Exception {
        if (Store.byEmail(r.p("mail"), type) == null) {
            return Backend.status("invalid_email", "Not registered with this email address");
        }
        return Backend.status("mail_send_successfully", "Login details sent to " + r.p("mail"));
    }

    /** Splits "Ada Obi Eze" into first name "Ada" and last name "Obi Eze". */
    static void setName(User u, String fullname) {
        int space = fullname.indexOf(' ');
        u.fname = space < 0 ? fullname : fullname.substring(0, space);
        u.lname = space < 0 ? "" : fullname.substring(space + 1).trim();
    }

    static User create(String type, Req r) {
        User u = new User();
        u.id = Store.newId();
        u.type = type;
        setName(u, r.p("fullname"));
        u.email = r.p("email");
        u.password = r.params.get("password");
        u.mobile = r.p("mobile_no");
        u.facebookId = r.p("strFacebookID");
        u.googleId = r.p("strGoogleID");
        u.fcmId = r.p("firebaseToken");
        Store.users.put(u.id, u);
        return u;
    }

    static JSONObject missing(Req r, String... names) throws Exception {
        for (String name : names) {
            if (r.p(name).length() == 0) return Backend.status("error", "Missing " + name);
        }
        return null;
    }

    static Object registerHomeowner(Req r) throws Exception {
        JSONObject refused = missing(r, "fullname", "email", "password");
        if (refused != null) return refused;
        if (Store.byEmail(r.p("email"), HOMEOWNER) != null) {
            return Backend.status("email_already_present", "Email id already exist");
        }
        User u = create(HOMEOWNER, r);
        return new JSONObject().put("status", "success").put("user_id", u.id).put("isFcmUpdated", u.fcmId.length() > 0);
    }

    /** workman_id "0" creates an account; any other id updates that workman's profile. */
    static Object registerWorkman(Req r) throws Exception {
        String id = r.p("workman_id");
        User other = Store.byEmail(r.p("email"), WORKMEN);
        if (id.length() == 0 || id.equals("0")) {
            JSONObject refused = missing(r, "business_name", "fullname", "email", "password");
            if (refused != null) return refused;
            if (other != null) return Backend.status("email_already_present", "Email id already exist");
            User u = create(WORKMEN, r);
            u.businessName = r.p("business_name");
            u.regNo = String.format("SP%05d", Integer.parseInt(u.id));
            return new JSONObject().put("status", "success").put("user_id", u.id).put("isFcmUpdated", u.fcmId.length() > 0);
        }
        User u = Store.user(id, WORKMEN);
        if (u == null) return Backend.status("error", "Unknown service provider");
        JSONObject refused = missing(r, "fullname", "email");
        if (refused != null) return refused;
        if (other != null && other != u) return Backend.status("email_already_present", "Email id already exist");
        setName(u, r.p("fullname"));
        u.email = r.p("email");
        u.mobile = r.p("mobile_no");
        u.altMobile = r.p("alt_mobile_no");
        u.address = r.p("address");
        u.businessDesc = r.p("business_profile_desc");
        return new JSONObject().put("status", "success").put("user_id", u.id);
    }

    /** Answers as a one-element array: pass_status "Right Password" or "Wrong Password", then status. */
    static Object changeHomeownerPassword(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), HOMEOWNER);
        JSONObject o = new JSONObject();
        if (u == null || !u.password.equals(r.params.get("old_password"))) {
            o.put("pass_status", "Wrong Password").put("status", "error");
        } else if (r.p("new_password").length() == 0) {
            o.put("pass_status", "Right Password").put("status", "error");
        } else {
            u.password = r.params.get("new_password");
            o.put("pass_status", "Right Password").put("status", "success");
        }
        return new JSONArray().put(o);
    }

    static Object changeWorkmanPassword(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), WORKMEN);
        if (u == null) return Backend.status("error", "Unknown service provider");
        if (!u.password.equals(r.params.get("old_password"))) return Backend.status("wrong_old_password", "Old password is wrong");
        if (r.p("new_password").length() == 0) return Backend.status("error", "Missing new_password");
        u.password = r.params.get("new_password");
        return Backend.status("success", "Password changed");
    }

    static Object updateHomeowner(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), HOMEOWNER);
        if (u == null) return Backend.status("error", "Unknown homeowner");
        JSONObject refused = missing(r, "fullname", "email");
        if (refused != null) return refused;
        User other = Store.byEmail(r.p("email"), HOMEOWNER);
        if (other != null && other != u) return Backend.status("email_already_present", "Email already registered with different user");
        setName(u, r.p("fullname"));
        u.email = r.p("email");
        u.mobile = r.p("mobile_no");
        u.altMobile = r.p("alternate_mobile_no");
        u.address = r.p("address");
        return Backend.status("success", "Profile updated");
    }

    static int homeownerRating(User u) {
        return Store.completeness(u.fname, u.email, u.mobile, u.altMobile, u.address, u.photo, u.document);
    }

    static int workmanRating(User u) {
        return Store.completeness(u.fname, u.lname, u.businessName, u.businessDesc, u.email, u.mobile, u.altMobile,
                u.address, u.photo, u.banner, u.charges.isEmpty() ? "" : "services", hasDocuments(u) ? "documents" : "");
    }

    static boolean hasDocuments(User u) {
        for (Doc d : Store.docs.values()) {
            if (d.userId.equals(u.id)) return true;
        }
        return false;
    }

    static Object homeownerData(Req r) throws Exception {
        User u = Store.user(r.p("homeowner_id"), HOMEOWNER);
        if (u == null) return new JSONObject().put("homeowner_info", new JSONArray());
        JSONObject o = new JSONObject()
                .put("client_fname", u.fullName())
                .put("email", u.email)
                .put("postal_address", u.address)
                .put("mobile_no", u.mobile)
                .put("alt_mobile_no", u.altMobile)
                .put("profile_rating", String.valueOf(homeownerRating(u)))
                .put("photo", u.photo)
                .put("document", u.document);
        return new JSONObject().put("homeowner_info", new JSONArray().put(o));
    }

    static Object mobileInfo(Req r, String type) throws Exception {
        User u = Store.user(r.p("userId"), type);
        if (u == null) return Backend.status("error", "Unknown user");
        if (r.p("fcmId").length() > 0) u.fcmId = r.p("fcmId");
        u.mobileInfo = r.p("mobileInfo");
        return Backend.status("success", "Mobile info updated");
    }

    /** Keeps an uploaded file under uploads/<folder>/ and returns the name it is served as. */
    static String keep(Req r, String part, String folder, User u) {
        String original = r.fileNames.get(part);
        int dot = original.lastIndexOf('.');
        String extension = dot < 0 ? "" : original.substring(dot).toLowerCase();
        String name = part + "_" + u.id + "_" + Store.newId() + extension;
        Store.files.put(folder + "/" + name, r.files.get(part));
        return name;
    }

    static Object uploadHomeownerDocument(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), HOMEOWNER);
        if (u == null) return Backend.status("error", "Unknown homeowner");
        if (!r.files.containsKey("photo") && !r.files.containsKey("document")) return Backend.status("error", "No file received");
        if (r.files.containsKey("photo")) u.photo = keep(r, "photo", "attachment", u);
        if (r.files.containsKey("document")) u.document = keep(r, "document", "document", u);
        return new JSONObject().put("status", "success").put("photo", u.photo).put("document", u.document);
    }

    static Object uploadWorkmanImages(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), WORKMEN);
        if (u == null) return Backend.status("error", "Unknown service provider");
        if (!r.files.containsKey("photo") && !r.files.containsKey("banner_image")) return Backend.status("error", "No file received");
        if (r.files.containsKey("photo")) u.photo = keep(r, "photo", "attachment", u);
        if (r.files.containsKey("banner_image")) u.banner = keep(r, "banner_image", "banner", u);
        return new JSONObject().put("status", "success").put("photo", u.photo).put("banner_image", u.banner);
    }

    static Object documentList(Req r) throws Exception {
        JSONArray records = new JSONArray();
        for (Doc d : Store.docs.values()) {
            if (d.userId.equals(r.p("user_id"))) {
                records.put(new JSONObject().put("fld_tradesmen_id", d.userId).put("fld_doc_id", d.id).put("fld_document_name", d.name));
            }
        }
        return new JSONObject().put("records", records);
    }

    static Object uploadWorkmanDocument(Req r) throws Exception {
        User u = Store.user(r.p("user_id"), WORKMEN);
        if (u == null) return Backend.status("error", "Unknown service provider");
        if (!r.files.containsKey("document")) return Backend.status("error", "No document received");
        if (r.p("doc_name").length() == 0) return Backend.status("error", "Missing doc_name");
        Doc d = new Doc();
        d.id = Store.newId();
        d.userId = u.id;
        d.name = r.p("doc_name");
        d.file = keep(r, "document", "document", u);
        Store.docs.put(d.id, d);
        return Backend.status("success", "Document uploaded");
    }

    static Object deleteDocument(Req r) throws Exception {
        Doc d = Store.docs.remove(r.p("doc_id"));
        if (d == null) return Backend.status("error", "Unknown document");
        Store.files.remove("document/" + d.file);
        return Backend.status("success", "Document deleted");
    }

    static String latestDocument(User u) {
        String name = "";
        for (Doc d : Store.docs.values()) {
            if (d.userId.equals(u.id)) name = d.file;
        }
        return name;
    }

    static Object workmanPlan(Req r) throws Exception {
        User u = Store.user(r.p("workmen_id"), WORKMEN);
        if (u == null) return new JSONObject().put("cust_info", new JSONArray());
        JSONObject plans = Store.data.getJSONObject("plans");
        String firstSubcat = u.charges.isEmpty() ? "" : u.charges.keySet().iterator().next();
        JSONObject o = new JSONObject()
                .put("loc_tradesman_fname", u.fname)
                .put("loc_tradesman_lname", u.lname)
                .put("loc_business_name", u.businessName)
                .put("loc_business_desc", u.businessDesc)
                .put("loc_email", u.email)
                .put("loc_mobile_no", u.mobile)
                .put("loc_alt_mobile_no", u.altMobile)
                .put("loc_postal_address", u.address)
                .put("loc_postcode", "")
                .put("loc_city", Store.names(Store.cities, u.cities, "fld_city_name"))
                .put("loc_state", Store.names(Store.states, u.states, "fld_state_name"))
                .put("loc_country", Store.countryName(u.countryId))
                .put("loc_countryIds", u.countryId)
                .put("loc_stateIds", Store.join(u.states))
                .put("loc_cityIds", Store.join(u.cities))
                .put("loc_photo", u.photo)
                .put("loc_banner_image", u.banner)
                .put("loc_fee", firstSubcat.isEmpty() ? "0.00" : Store.money(Store.calloutFee(u, firstSubcat)))
                .put("loc_registration_no", u.regNo)
                .put("loc_document", latestDocument(u))
                .put("loc_plan", u.plan)
                .put("loc_profile_rating", String.valueOf(workmanRating(u)))
                .put("loc_wallet_balance", Store.money(u.wallet))
                .put("loc_brief_info", u.businessDesc)
                .put("loc_gold_annual_fee", plans.getString("gold_annual_fee"))
                .put("loc_standard_annual_fee", plans.getString("standard_annual_fee"))
                .put("loc_multiselect_limits", plans.getJSONObject("multiselect_limits"));
        return new JSONObject().put("cust_info", new JSONArray().put(o));
    }

    /** Average of the ratings given to a workman, "0" when he has none. */
    static String rateAverage(User w) {
        double sum = 0;
        int n = 0;
        for (Review v : Store.reviews) {
            if (v.tradesId.equals(w.id) && v.rating > 0) {
                sum += v.rating;
                n++;
            }
        }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    static JSONArray ratings(User w) throws Exception {
        JSONArray out = new JSONArray();
        if (w == null) return out;
        for (Review v : Store.reviews) {
            if (v.tradesId.equals(w.id) && v.rating > 0) {
                User client = Store.users.get(v.clientId);
                String[] d = v.date.split("-");
                out.put(new JSONObject()
                        .put("subcat_name", Store.subcatName(v.subcatId))
                        .put("date", d[2] + "-" + d[1] + "-" + d[0])
                        .put("rating", Store.money(v.rating))
                        .put("client_name", client == null ? "" : client.fullName()));
            }
        }
        return out;
    }

    static Object publicProfile(Req r) throws Exception {
        User w = Store.user(r.p("workmen_id"), WORKMEN);
        JSONArray list = new JSONArray();
        if (w != null) {
            list.put(new JSONObject().put("rate_avg", rateAverage(w)).put("banner_image", w.banner).put("photo", w.photo));
        }
        return new JSONObject().put("public_profile", list);
    }

    static Object viewPublicProfile(Req r) throws Exception {
        User w = Store.user(r.p("workmenId"), WORKMEN);
        if (w == null) return Backend.status("error", "Unknown service provider");
        JSONObject details = new JSONObject()
                .put("fld_banner_image", w.banner)
                .put("fld_photo", w.photo)
                .put("rate_avg", rateAverage(w))
                .put("fld_tradesman_fname", w.fname)
                .put("fld_tradesman_lname", w.lname)
                .put("fld_registration_no", w.regNo)
                .put("fld_brief_info", w.businessDesc)
                .put("fld_plan", w.plan)
                .put("fld_business_name", w.businessName)
                .put("allCities", Store.names(Store.cities, w.cities, "fld_city_name"))
                .put("allStates", Store.names(Store.states, w.states, "fld_state_name"))
                .put("fld_country_name", Store.countryName(w.countryId));
        return new JSONObject().put("user_details", details).put("public_rating", ratings(w))
                .put("service_type", Services.serviceTypes(w));
    }

    /** A workman's contact details and services as the homeowner sees them. */
    static Object workmanDetails(Req r) throws Exception {
        User w = Store.user(r.p("user_id"), WORKMEN);
        if (w == null) return new JSONObject().put("status", "error").put("data", new JSONArray());
        List<String> catIds = new ArrayList<>(), fees = new ArrayList<>();
        for (String subcat : w.charges.keySet()) {
            String catId = Store.name(Store.subcats, subcat, "fld_cat_id");
            if (!catIds.contains(catId)) catIds.add(catId);
            fees.add(Store.money(Store.calloutFee(w, subcat)));
        }
        JSONObject o = new JSONObject()
                .put("fld_cat_name", Store.names(Store.cats, catIds, "fld_cat_name"))
                .put("fld_subcat_name", Store.names(Store.subcats, new ArrayList<>(w.charges.keySet()), "fld_subcat_name"))
                .put("fld_tradesman_fname", w.fname)
                .put("fld_tradesman_lname", w.lname)
                .put("fld_title", "")
                .put("fld_state_name", Store.names(Store.states, w.states, "fld_state_name"))
                .put("fld_city_name", Store.names(Store.cities, w.cities, "fld_city_name"))
                .put("fld_email", w.email)
                .put("fld_mobile_no", w.mobile)
                .put("fld_alt_mobile_no", w.altMobile.isEmpty() ? "0" : w.altMobile)
                .put("fld_fee", String.join(", ", fees))
                .put("fld_brief_info", w.businessDesc)
                .put("fld_postal_address", w.address);
        return new JSONObject().put("status", "success").put("data", new JSONArray().put(o));
    }
}
