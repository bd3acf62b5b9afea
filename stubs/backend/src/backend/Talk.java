// Stand-in for the app's server: chat between homeowners and workmen, inboxes, contact form and CMS pages.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Job;
import backend.Store.Message;
import backend.Store.User;

class Talk {

    static void register() {
        Backend.on("homeowner", "send_message", r -> send(r, true));
        Backend.on("workmen", "send_message", r -> send(r, false));
        Backend.on("homeowner", "getTradesmanWiseMessages", r -> thread(r, true));
        Backend.on("workmen", "getHomeownerWiseMessages", r -> thread(r, false));
        Backend.on("homeowner", "home_owner_inbox", r -> inbox(r.p("user_id"), true));
        Backend.on("workmen", "workmen_inbox", r -> inbox(r.p("user_id"), false));
        Backend.on("workmen", "getHomeownerNamesForChat", Talk::homeownerNames);
        Backend.both("contact_us", Talk::contactUs);
        Backend.both("getContactDetails", r -> new JSONObject(Store.data.getJSONObject("contact").toString()));
        Backend.both("getCmsPageData", Talk::cmsPage);
    }

    /** On the homeowner base the sender is the homeowner, on the workmen base the workman. */
    static Object send(Req r, boolean fromClient) throws Exception {
        User sender = Store.user(r.p("sender_id"), fromClient ? Accounts.HOMEOWNER : Accounts.WORKMEN);
        User receiver = Store.user(r.p("recievers_id"), fromClient ? Accounts.WORKMEN : Accounts.HOMEOWNER);
        if (sender == null || receiver == null) return Backend.status("error", "Unknown sender or receiver");
        if (r.p("message").length() == 0) return Backend.status("error", "Please enter a message");
        Message m = new Message();
        m.id = Store.newId();
        m.clientId = fromClient ? sender.id : receiver.id;
        m.tradesId = fromClient ? receiver.id : sender.id;
        m.fromClient = fromClient;
        m.text = r.p("message");
        m.date = Store.now();
        Store.messages.add(m);
        return Backend.status("success", "Message sent");
    }

    /** The whole conversation, oldest first; what the other side sent is now read. */
    static Object thread(Req r, boolean forClient) throws Exception {
        JSONArray out = new JSONArray();
        for (Message m : Store.messages) {
            if (!m.clientId.equals(r.p("clientId")) || !m.tradesId.equals(r.p("tradesmanId"))) continue;
            if (m.fromClient != forClient) m.read = true;
            out.put(new JSONObject()
                    .put("fld_mchat_id", m.id)
                    .put("fld_message", m.text)
                    .put("fld_trades_id", m.tradesId)
                    .put("fld_client_sender_id", m.fromClient ? m.clientId : "0")
                    .put("fld_client_id", m.clientId)
                    .put("fld_trades_sender_id", m.fromClient ? "0" : m.tradesId)
                    .put("fld_send_date", m.date));
        }
        return out;
    }

    /** One row per conversation, newest first, with its last message and the count of unread ones. */
    static Object inbox(String me, boolean forClient) throws Exception {
        Map<String, Message> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Message m : Store.messages) {
            if (!(forClient ? m.clientId : m.tradesId).equals(me)) continue;
            String other = forClient ? m.tradesId : m.clientId;
            last.remove(other);
            last.put(other, m);
            int n = unread.containsKey(other) ? unread.get(other) : 0;
            unread.put(other, n + (m.fromClient != forClient && !m.read ? 1 : 0));
        }
        List<String> others = new ArrayList<>(last.keySet());
        Collections.reverse(others);
        JSONArray result = new JSONArray();
        for (String other : others) {
            Message m = last.get(other);
            User u = Store.users.get(other);
            String who = forClient ? "tradesman" : "client";
            result.put(new JSONObject()
                    .put("loc_mchat_id", m.id)
                    .put("loc_trades_id", m.tradesId)
                    .put("loc_client_id", m.clientId)
                    .put("loc_message", m.text)
                    .put(forClient ? "loc_trades_sender_id" : "loc_client_sender_id", other)
                    .put("loc_send_date", m.date)
                    .put("loc_" + who + "_fname", u.fname)
                    .put("loc_" + who + "_lname", u.lname)
                    .put("cnt", String.valueOf(unread.get(other)))
                    .put("loc_photo", u.photo));
        }
        return new JSONObject().put("result", result);
    }

    /** Homeowners a workman may write to: those whose jobs he accepted or was awarded, and those who wrote to him. */
    static Object homeownerNames(Req r) throws Exception {
        String me = r.p("user_id");
        List<String> ids = new ArrayList<>();
        if (Store.user(me, Accounts.WORKMEN) == null) return new JSONArray();
        for (Job j : Store.jobs.values()) {
            if ((j.accepted.contains(me) || j.awardTo.equals(me)) && !ids.contains(j.clientId)) ids.add(j.clientId);
        }
        for (Message m : Store.messages) {
            if (m.tradesId.equals(me) && !ids.contains(m.clientId)) ids.add(m.clientId);
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            User u = Store.users.get(id);
            out.put(new JSONObject().put("fname", u.fname).put("lname", u.lname).put("receiverId", u.id));
        }
        return out;
    }

    static Object contactUs(Req r) throws Exception {
        for (String name : new String[] {"user_type", "question", "name", "email", "desc"}) {
            if (r.p(name).length() == 0) return Backend.status("error", "Missing " + name);
        }
        JSONObject q = new JSONObject();
        for (String name : new String[] {"user_type", "question", "name", "email", "contact_no", "desc"}) {
            q.put(name, r.p(name));
        }
        Store.queries.add(q.put("date", Store.now()));
        return Backend.status("success", "Your query has been sent");
    }

    static Object cmsPage(Req r) throws Exception {
        JSONArray pages = Store.data.getJSONArray("cms");
        for (int i = 0; i < pages.length(); i++) {
            JSONArray names = pages.getJSONObject(i).getJSONArray("pageNames");
            for (int k = 0; k < names.length(); k++) {
                if (names.getString(k).equals(r.p("pageName"))) {
                    return new JSONObject().put("status", "success").put("htmlContent", pages.getJSONObject(i).getString("htmlContent"));
                }
            }
        }
        return Backend.status("error", "Unknown page " + r.p("pageName"));
    }
}
