// Stand-in for the app's server: jobs from posting through broadcast, award, completion, closing, cancelling and rating.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Job;
import backend.Store.Review;
import backend.Store.User;

class Jobs {

    static void register() {
        Backend.on("homeowner", "post_your_job_step1", Jobs::postStep1);
        Backend.on("homeowner", "post_your_job_step2", Jobs::postStep2);
        Backend.on("homeowner", "broadcast_job_to_all_workmen", Jobs::broadcast);
        Backend.on("homeowner", "home_owner_job_notification", Jobs::homeownerNotifications);
        Backend.on("homeowner", "award_job_to_workmen", Jobs::award);
        Backend.on("homeowner", "decline_workmen_for_job", Jobs::declineWorkman);
        Backend.on("homeowner", "home_owner_job_history", Jobs::homeownerHistory);
        Backend.on("homeowner", "get_job_details", Jobs::homeownerJobDetails);
        Backend.on("homeowner", "homeowner_set_job_status", Jobs::homeownerComplete);
        Backend.on("homeowner", "homeowner_job_closing_status", Jobs::homeownerClose);
        Backend.on("homeowner", "home_owner_review_ratings", Jobs::homeownerReviews);
        Backend.on("homeowner", "update_review_rating", Jobs::rate);
        Backend.both("workmen_job_cancel", Jobs::cancel);

        Backend.on("workmen", "trad_notification", Jobs::workmanNotifications);
        Backend.on("workmen", "accept_job_by_workmen", Jobs::accept);
        Backend.on("workmen", "decline_job_by_workmen", Jobs::decline);
        Backend.on("workmen", "workmen_job_history", Jobs::workmanHistory);
        Backend.on("workmen", "workmen_job_details", Jobs::workmanJobDetails);
        Backend.on("workmen", "workmen_job_status", Jobs::workmanComplete);
        Backend.on("workmen", "workmen_closing_status", Jobs::workmanClose);
        Backend.on("workmen", "job_cancellation_details", Jobs::cancellationDetails);
        Backend.on("workmen", "client_details", Jobs::clientDetails);
        Backend.on("workmen", "workmen_review_ratings", Jobs::workmanReviews);
    }

    static Job job(String id) {
        return Store.jobs.get(id);
    }

    /** Jobs newest first. */
    static List<Job> newestFirst() {
        List<Job> list = new ArrayList<>(Store.jobs.values());
        Collections.reverse(list);
        return list;
    }

    static String name(String userId) {
        User u = Store.users.get(userId);
        return u == null ? "" : u.fullName();
    }

    static Object postStep1(Req r) throws Exception {
        String subcat = r.p("subcategory_id");
        JSONObject s = Store.subcats.get(subcat);
        if (s == null || !s.getString("fld_cat_id").equals(r.p("category_id"))) return Backend.status("error", "Select a category and subcategory");
        Job j = job(r.p("job_id"));
        if (j == null || j.broadcast) {
            j = new Job();
            j.id = Store.newId();
            j.no = String.format("CJ%05d", Integer.parseInt(j.id));
            j.created = Store.today();
            Store.jobs.put(j.id, j);
        }
        if (Store.user(r.p("user_id"), Accounts.HOMEOWNER) != null) j.clientId = r.p("user_id");
        j.catId = r.p("category_id");
        j.subcatId = subcat;
        return new JSONObject().put("status", "success").put("job_id", j.id).put("job_no", j.no);
    }

    /** Null when the state and city exist and belong together, else the refusal. */
    static JSONObject place(String stateId, String cityId) throws Exception {
        if (!Store.states.containsKey(stateId)) return Backend.status("error", "Select a state");
        if (!Store.cities.containsKey(cityId) || !Store.cities.get(cityId).getString("fld_state_id").equals(stateId)) {
            return Backend.status("error", "Select a city of the chosen state");
        }
        return null;
    }

    static Object postStep2(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        if (j == null || j.broadcast) return Backend.status("error", "Unknown job");
        JSONObject refused = place(r.p("state"), r.p("city"));
        if (refused != null) return refused;
        if (r.p("describe_job").length() == 0) return Backend.status("error", "Please describe the job");
        j.stateId = r.p("state");
        j.cityId = r.p("city");
        j.details = r.p("describe_job");
        j.timing = r.p("timing");
        j.wru = r.p("str_wru");
        if (Store.user(r.p("user_id"), Accounts.HOMEOWNER) != null) j.clientId = r.p("user_id");
        return Backend.status("success", "Job saved");
    }

    /** Sends the job to every workman registered for its subcategory in its city. */
    static Object broadcast(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        User client = Store.user(r.p("user_id"), Accounts.HOMEOWNER);
        if (j == null) return Backend.status("error", "Unknown job");
        if (client == null) return Backend.status("error", "Please login as a homeowner to broadcast your job");
        if (j.broadcast) return Backend.status("error", "This job has already been broadcast");
        if (r.p("subcategory_id").length() > 0) j.subcatId = r.p("subcategory_id");
        if (r.p("category_id").length() > 0) j.catId = r.p("category_id");
        if (r.p("str_state_id").length() > 0) j.stateId = r.p("str_state_id");
        if (r.p("str_city_id").length() > 0) j.cityId = r.p("str_city_id");
        if (r.p("str_timing").length() > 0) j.timing = r.p("str_timing");
        if (r.p("str_wru").length() > 0) j.wru = r.p("str_wru");
        if (!Store.subcats.containsKey(j.subcatId)) return Backend.status("error", "The job has no subcategory");
        JSONObject refused = place(j.stateId, j.cityId);
        if (refused != null) return refused;
        List<User> matches = new ArrayList<>();
        for (User w : Store.users.values()) {
            if (w.type.equals(Accounts.WORKMEN) && w.charges.containsKey(j.subcatId) && w.cities.contains(j.cityId)) matches.add(w);
        }
        if (matches.isEmpty()) {
            return Backend.status("no_tradesman_available", "Sorry, no service provider is available for " + Store.subcatName(j.subcatId)
                    + " in " + Store.cityName(j.cityId) + " right now. Please try again later.");
        }
        j.clientId = client.id;
        j.broadcast = true;
        j.created = Store.today();
        for (User w : matches) {
            j.notified.put(w.id, Store.newId());
            Map<String, String> push = new HashMap<>();
            push.put("message", "New job enquiry " + j.no + ": " + Store.subcatName(j.subcatId) + " in " + Store.cityName(j.cityId));
            push.put("noti_flag", "new_job_enquiry");
            Store.push(w.id, push);
        }
        return Backend.status("success", "Your job " + j.no + " has been sent to " + matches.size() + " service provider(s)");
    }

    static Object workmanNotifications(Req r) throws Exception {
        String uid = r.p("user_id");
        User w = Store.user(uid, Accounts.WORKMEN);
        JSONArray records = new JSONArray();
        for (Job j : newestFirst()) {
            if (w == null || !j.notified.containsKey(uid) || j.cancelled) continue;
            records.put(new JSONObject()
                    .put("fld_job_id", j.id)
                    .put("fld_job_detail_id", j.notified.get(uid))
                    .put("fld_job_details", j.details)
                    .put("fld_respond_by", j.awardTo)
                    .put("fld_cat_name", Store.catName(j.catId))
                    .put("fld_subcat_name", Store.subcatName(j.subcatId))
                    .put("fld_budget", Store.money(Store.calloutFee(w, j.subcatId)))
                    .put("fld_decline_status", j.declinedByWorkmen.contains(uid) ? "1" : "0")
                    .put("fld_job_no", j.no)
                    .put("fld_payment_mode", "")
                    .put("fld_award_to", j.awardTo)
                    .put("fld_isawarded", j.awardTo.isEmpty() ? "0" : "1")
                    .put("fld_ismultideclined", Store.join(j.declinedByClient))
                    .put("fld_client_id", j.clientId)
                    .put("fld_multideclined_trademan", Store.join(j.declinedByWorkmen))
                    .put("fld_multi_respond_by", Store.join(j.accepted)));
        }
        return new JSONObject().put("records", records);
    }

    /** The job as offered to this workman, or the refusal. */
    static Object offered(Job j, String uid) throws Exception {
        if (j == null || !j.notified.containsKey(uid)) return Backend.status("error", "This job was not sent to you");
        if (j.cancelled) return Backend.status("error", "This job has been cancelled");
        if (!j.awardTo.isEmpty()) return Backend.status("error", "This job has already been awarded");
        if (j.declinedByClient.contains(uid)) return Backend.status("error", "The homeowner has declined your response");
        return j;
    }

    static Object accept(Req r) throws Exception {
        String uid = r.p("user_id");
        Object o = offered(job(r.p("job_id")), uid);
        if (!(o instanceof Job)) return o;
        Job j = (Job) o;
        if (j.accepted.contains(uid)) return Backend.status("error", "You have already accepted this job");
        j.declinedByWorkmen.remove(uid);
        j.accepted.add(uid);
        Map<String, String> push = new HashMap<>();
        push.put("message", name(uid) + " has accepted your job " + j.no);
        push.put("noti_flag", "job_accept");
        Store.push(j.clientId, push);
        return Backend.status("success", "Job accepted");
    }

    static Object decline(Req r) throws Exception {
        String uid = r.p("user_id");
        Object o = offered(job(r.p("job_id")), uid);
        if (!(o instanceof Job)) return o;
        Job j = (Job) o;
        if (j.declinedByWorkmen.contains(uid)) return Backend.status("error", "You have already declined this job");
        j.accepted.remove(uid);
        j.declinedByWorkmen.add(uid);
        return Backend.status("success", "Job declined");
    }

    static Object homeownerNotifications(Req r) throws Exception {
        JSONArray records = new JSONArray();
        for (Job j : newestFirst()) {
            if (!j.broadcast || j.cancelled || !j.clientId.equals(r.p("user_id"))) continue;
            JSONArray responders = new JSONArray();
            for (String wid : j.accepted) {
                User w = Store.users.get(wid);
                String status = wid.equals(j.awardTo) ? "awarded" : j.declinedByClient.contains(wid) ? "declined" : "accepted";
                responders.put(new JSONObject().put("fld_tradesman_id", wid).put("fld_tradesman_fname", w.fname)
                        .put("fld_tradesman_lname", w.lname).put("fld_status", status));
            }
            records.put(new JSONObject()
                    .put("fld_job_id", j.id)
                    .put("fld_job_no", j.no)
                    .put("fld_job_details", j.details)
                    .put("fld_cat_name", Store.catName(j.catId))
                    .put("fld_subcat_name", Store.subcatName(j.subcatId))
                    .put("fld_isawarded", j.awardTo.isEmpty() ? "0" : "1")
                    .put("fld_award_to", j.awardTo)
                    .put("responders", responders));
        }
        return new JSONObject().put("records", records);
    }

    /** The homeowner's own open job with a workman who accepted it, or the refusal. */
    static Object responded(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        String wid = r.p("workmen_id");
        if (j == null || !j.clientId.equals(r.p("user_id"))) return Backend.status("error", "Unknown job");
        if (j.cancelled) return Backend.status("error", "This job has been cancelled");
        if (!j.awardTo.isEmpty()) return Backend.status("error", "This job has already been awarded");
        if (!j.accepted.contains(wid)) return Backend.status("error", "This service provider has not accepted the job");
        if (j.declinedByClient.contains(wid)) return Backend.status("error", "You have already declined this service provider");
        return j;
    }

    static Object award(Req r) throws Exception {
        Object o = responded(r);
        if (!(o instanceof Job)) return o;
        Job j = (Job) o;
        User client = Store.users.get(j.clientId);
        j.awardTo = r.p("workmen_id");
        Map<String, String> push = new HashMap<>();
        push.put("message", "Job " + j.no + " has been awarded to you by " + client.fullName());
        push.put("noti_flag", "award_job");
        push.put("job_details_h", j.details);
        push.put("job_details", j.details);
        push.put("job_no_h", j.no);
        push.put("job_ref_id", j.no);
        push.put("client_id_h", client.id);
        push.put("client_fname_h", client.fname);
        push.put("client_lname_h", client.lname);
        push.put("mobile_no_h", client.mobile);
        push.put("fld_alt_mobile_no", client.altMobile.isEmpty() ? "0" : client.altMobile);
        push.put("fld_email_h", client.email);
        push.put("postal_address_h", client.address);
        push.put("city_name_h", Store.cityName(j.cityId));
        push.put("state_name_h", Store.stateName(j.stateId));
        push.put("fld_country_name", Store.countryName(Store.states.get(j.stateId).getString("fld_country_id")));
        Store.push(j.awardTo, push);
        return Backend.status("success", "Job awarded to " + name(j.awardTo));
    }

    static Object declineWorkman(Req r) throws Exception {
        Object o = responded(r);
        if (!(o instanceof Job)) return o;
        ((Job) o).declinedByClient.add(r.p("workmen_id"));
        return Backend.status("success", "Service provider declined");
    }

    static Object homeownerHistory(Req r) throws Exception {
        JSONArray data = new JSONArray();
        for (Job j : newestFirst()) {
            if (!j.broadcast || !j.clientId.equals(r.p("user_id"))) continue;
            User w = Store.users.get(j.awardTo);
            boolean awarded = w != null;
            String clientStatus = j.cancelled ? "Cancelled" : j.clientDone ? "Completed" : awarded ? "Ongoing_clickable" : "Open";
            String tradesmanStatus = j.cancelled ? "Cancelled" : !awarded ? "Not awarded" : j.tradesmanDone ? "Completed" : "Ongoing";
            String cancelStatus = j.cancelled ? "Job cancelled" : j.clientDone || j.tradesmanDone ? "-" : "Cancel";
            String close = j.clientClosed ? "Closed" : j.clientDone && j.tradesmanDone ? "Close Job" : "-";
            data.put(new JSONObject()
                    .put("fld_respond_by", j.awardTo)
                    .put("fld_cat_name", Store.catName(j.catId))
                    .put("fld_subcat_name", Store.subcatName(j.subcatId))
                    .put("fld_job_id", j.id)
                    .put("fld_title", "")
                    .put("fld_tradesman_fname", awarded ? w.fname : "")
                    .put("fld_tradesman_lname", awarded ? w.lname : "")
                    .put("fld_job_no", j.no)
                    .put("fld_client_status", clientStatus)
                    .put("fld_tradesman_status", tradesmanStatus)
                    .put("fld_cancel_status", cancelStatus)
                    .put("fld_isawarded", awarded ? "Awarded" : "Not awarded")
                    .put("close_job", close)
                    .put("fld_award_to", j.awardTo));
        }
        return new JSONObject().put("data", data);
    }

    static Object workmanHistory(Req r) throws Exception {
        String uid = r.p("user_id");
        JSONArray records = new JSONArray();
        for (Job j : newestFirst()) {
            if (uid.isEmpty() || !j.awardTo.equals(uid) || j.tradesmanClosed) continue;
            User w = Store.users.get(uid), client = Store.users.get(j.clientId);
            records.put(new JSONObject()
                    .put("fld_client_id", j.clientId)
                    .put("fld_job_id", j.id)
                    .put("fld_cat_name", Store.catName(j.catId))
                    .put("fld_subcat_name", Store.subcatName(j.subcatId))
                    .put("fld_job_details", j.details)
                    .put("fld_client_fname", client.fname)
                    .put("fld_client_lname", client.lname)
                    .put("fld_title", "")
                    .put("fld_tradesman_status", j.tradesmanDone ? "1" : "0")
                    .put("fld_client_status", j.clientDone ? "1" : "0")
                    .put("fld_budget", Store.money(Store.calloutFee(w, j.subcatId)))
                    .put("fld_cancel_status", j.cancelled ? "1" : "0")
                    .put("fld_cancel_by", j.cancelBy)
                    .put("fld_cancel_by_id", j.cancelById)
                    .put("fld_cancel_date", j.cancelDate)
                    .put("fld_cancel_reason", j.cancelReason)
                    .put("fld_tradesman_fname", w.fname)
                    .put("fld_payment_mode", "")
                    .put("fld_job_no", j.no));
        }
        return new JSONObject().put("records", records);
    }

    static Object homeownerJobDetails(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        if (j == null) return new JSONObject().put("status", "error").put("data", new JSONArray());
        User w = Store.users.get(j.awardTo);
        JSONObject o = new JSONObject()
                .put("fld_payment_mode", "")
                .put("fld_cat_name", Store.catName(j.catId))
                .put("fld_subcat_name", Store.subcatName(j.subcatId))
                .put("fld_tradesman_fname", w == null ? JSONObject.NULL : w.fname)
                .put("fld_tradesman_lname", w == null ? JSONObject.NULL : w.lname)
                .put("fld_title", "")
                .put("fld_state_name", Store.stateName(j.stateId))
                .put("fld_city_name", Store.cityName(j.cityId))
                .put("fld_fee", w == null ? JSONObject.NULL : Store.money(Store.calloutFee(w, j.subcatId)))
                .put("fld_job_details", j.details)
                .put("fld_timing", j.timing);
        return new JSONObject().put("status", "success").put("data", new JSONArray().put(o));
    }

    static Object workmanJobDetails(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        JSONArray records = new JSONArray();
        if (j != null) {
            User awarded = Store.users.get(j.awardTo), me = Store.user(r.p("workmenId"), Accounts.WORKMEN);
            Double own = me == null ? null : me.charges.get(j.subcatId);
            records.put(new JSONObject()
                    .put("fld_payment_mode", "")
                    .put("fld_cat_name", Store.catName(j.catId))
                    .put("fld_subcat_name", Store.subcatName(j.subcatId))
                    .put("fld_tradesman_fname", awarded == null ? JSONObject.NULL : awarded.fname)
                    .put("fld_tradesman_lname", awarded == null ? JSONObject.NULL : awarded.lname)
                    .put("fld_title", "")
                    .put("fld_state_name", Store.stateName(j.stateId))
                    .put("fld_city_name", Store.cityName(j.cityId))
                    .put("tradesman_charge", own == null ? JSONObject.NULL : Store.money(own))
                    .put("fld_job_details", j.details)
                    .put("fld_timing", j.timing)
                    .put("fld_who_r_u", j.wru)
                    .put("service_amt", Store.money(Store.adminFee(j.subcatId))));
        }
        return new JSONObject().put("records", records);
    }

    /** An awarded job that is still running, or the refusal. */
    static Object running(Job j) throws Exception {
        if (j == null || j.awardTo.isEmpty()) return Backend.status("error", "This job has not been awarded");
        if (j.cancelled) return Backend.status("error", "This job has been cancelled");
        return j;
    }

    /** The homeowner marks the job complete; the job then waits for his rating. */
    static Object homeownerComplete(Req r) throws Exception {
        Object o = running(job(r.p("job_id")));
        if (!(o instanceof Job)) return o;
        Job j = (Job) o;
        if (j.clientDone) return Backend.status("error", "This job is already marked complete");
        j.clientDone = true;
        Review v = new Review();
        v.id = Store.newId();
        v.jobId = j.id;
        v.clientId = j.clientId;
        v.tradesId = j.awardTo;
        v.subcatId = j.subcatId;
        Store.reviews.add(v);
        return Backend.status("success", "Job marked as completed");
    }

    static Object workmanComplete(Req r) throws Exception {
        Object o = running(job(r.p("job_id")));
        if (!(o instanceof Job)) return o;
        Job j = (Job) o;
        if (!j.awardTo.equals(r.p("user_id"))) return Backend.status("error", "This job is not awarded to you");
        if (j.tradesmanDone) return Backend.status("error", "This job is already marked complete");
        j.tradesmanDone = true;
        return Backend.status("success", "Job marked as completed");
    }

    /** A job both sides have marked complete, or the refusal. */
    static Object finished(Job j) throws Exception {
        Object o = running(j);
        if (!(o instanceof Job)) return o;
        if (!j.clientDone || !j.tradesmanDone) return Backend.status("error", "Both sides must mark the job complete before it is closed");
        return j;
    }

    static Object homeownerClose(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        if (j == null || !j.clientId.equals(r.p("user_id"))) return Backend.status("error", "Unknown job");
        Object o = finished(j);
        if (!(o instanceof Job)) return o;
        if (j.clientClosed) return Backend.status("error", "This job is already closed");
        j.clientClosed = true;
        return Backend.status("success", "Job closed");
    }

    static Object workmanClose(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        if (j == null || !j.awardTo.equals(r.p("user_id"))) return Backend.status("error", "This job is not awarded to you");
        Object o = finished(j);
        if (!(o instanceof Job)) return o;
        if (j.tradesmanClosed) return Backend.status("error", "This job is already closed");
        j.tradesmanClosed = true;
        return Backend.status("success", "Job closed");
    }

    /** cancel_by "Homeowner" cancels the homeowner's own job, "Workman" a job awarded to him. */
    static Object cancel(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        String uid = r.p("user_id"), by = r.p("cancel_by");
        boolean allowed = j != null && (by.equals("Homeowner") ? j.clientId.equals(uid) : by.equals("Workman") && j.awardTo.equals(uid));
        if (!allowed || uid.isEmpty()) return Backend.status("error", "You cannot cancel this job");
        if (j.cancelled) return Backend.status("error", "This job is already cancelled");
        if (j.clientDone || j.tradesmanDone) return Backend.status("error", "A completed job cannot be cancelled");
        if (r.p("reason").length() == 0) return Backend.status("error", "Please enter a reason");
        j.cancelled = true;
        j.cancelBy = by;
        j.cancelById = uid;
        j.cancelDate = Store.today();
        j.cancelReason = r.p("reason");
        return Backend.status("success", "Job cancelled");
    }

    static Object cancellationDetails(Req r) throws Exception {
        Job j = job(r.p("job_id"));
        if (j == null || !j.cancelled) return new JSONObject().put("status", "error").put("data", new JSONArray());
        User client = Store.users.get(j.clientId), w = Store.users.get(j.awardTo);
        JSONObject o = new JSONObject()
                .put("c1", "").put("c2", client.fname).put("c3", client.lname)
                .put("b1", "").put("b2", w == null ? "" : w.fname).put("b3", w == null ? "" : w.lname)
                .put("fld_cancel_by", j.cancelBy)
                .put("fld_cancel_date", j.cancelDate)
                .put("fld_cancel_reason", j.cancelReason);
        return new JSONObject().put("status", "success").put("data", new JSONArray().put(o));
    }

    /** The homeowner's contact details for the workman, with the job's place and description. */
    static Object clientDetails(Req r) throws Exception {
        User client = Store.user(r.p("user_id"), Accounts.HOMEOWNER);
        Job j = job(r.p("jobId"));
        JSONArray records = new JSONArray();
        if (client != null && j != null && j.clientId.equals(client.id)) {
            records.put(new JSONObject()
                    .put("fld_title", "")
                    .put("fld_client_fname", client.fname)
                    .put("fld_client_lname", client.lname)
                    .put("fld_state_name", Store.stateName(j.stateId))
                    .put("fld_city_name", Store.cityName(j.cityId))
                    .put("fld_email", client.email)
                    .put("fld_alt_mobile_no", client.altMobile.isEmpty() ? "0" : client.altMobile)
                    .put("fld_mobile_no", client.mobile)
                    .put("fld_brief_info", j.details)
                    .put("fld_postal_address", client.address));
        }
        return new JSONObject().put("records", records);
    }

    static Object homeownerReviews(Req r) throws Exception {
        JSONArray records = new JSONArray();
        for (Review v : Store.reviews) {
            if (!v.clientId.equals(r.p("user_id"))) continue;
            User w = Store.users.get(v.tradesId);
            records.put(new JSONObject()
                    .put("fld_review", v.review)
                    .put("fld_rating", v.rating > 0 ? Store.money(v.rating) : "0")
                    .put("fld_subcat_id", v.subcatId)
                    .put("fld_subcat_name", Store.subcatName(v.subcatId))
                    .put("fld_review_id", v.id)
                    .put("fld_registration_no", w.regNo)
                    .put("fld_title", "")
                    .put("fld_tradesman_fname", w.fname)
                    .put("fld_tradesman_lname", w.lname)
                    .put("fld_job_no", job(v.jobId).no));
        }
        return new JSONObject().put("records", records);
    }

    /** Answers status "Inserted" once the rating is stored. */
    static Object rate(Req r) throws Exception {
        Review found = null;
        for (Review v : Store.reviews) {
            if (v.id.equals(r.p("id")) && v.clientId.equals(r.p("user_id"))) found = v;
        }
        double rating = Store.amount(r.p("rating"));
        if (found == null) return Backend.status("error", "Unknown review");
        if (found.rating > 0) return Backend.status("error", "This job has already been rated");
        if (rating <= 0 || rating > 5) return Backend.status("error", "Please rate the job from 1 to 5");
        if (r.p("review").length() == 0) return Backend.status("error", "Please enter a review");
        found.rating = rating;
        found.review = r.p("review");
        found.date = Store.today();
        return Backend.status("Inserted", "Rating saved");
    }

    static Object workmanReviews(Req r) throws Exception {
        JSONArray records = new JSONArray();
        for (Review v : Store.reviews) {
            if (!v.tradesId.equals(r.p("user_id")) || v.rating <= 0) continue;
            records.put(new JSONObject()
                    .put("fld_review_id", v.id)
                    .put("fld_created_date", v.date)
                    .put("fld_review", v.review)
                    .put("fld_subcat_name", Store.subcatName(v.subcatId))
                    .put("fld_status", "1")
                    .put("fld_rating", Store.money(v.rating))
                    .put("fld_registration_no", name(v.clientId))
                    .put("fld_job_no", job(v.jobId).no));
        }
        return new JSONObject().put("records", records);
    }
}
