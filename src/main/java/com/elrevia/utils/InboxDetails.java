/*
 * Holds one inbox row for a chat as plain strings, read and written through paired accessors. The
 * row covers ids, the latest message, the tradesman's name and photo, and a count.
 */
package com.elrevia.utils;

public class InboxDetails {
    /**
     * Every value is stored exactly as set and starts null. This includes send_date, which is kept
     * raw rather than turned into a display label the way Model_Chatting does.
     */
    private  String mchat_id,trades_id,client_id,message,trades_sender_id,send_date,tradesman_fname,tradesman_lname,cnt,tradesman_photo;

    public String get_mchat_id() {
        return mchat_id;
    }

    public void set_mchat_id(String mchat_id) {
        this.mchat_id = mchat_id;
    }

    public String get_trades_id() {
        return trades_id;
    }

    public void set_trades_id(String trades_id) {
        this.trades_id = trades_id;
    }

    public String get_client_id() {
        return client_id;
    }

    public void set_client_id(String client_id) {
        this.client_id = client_id;
    }

    public String get_message() {
        return message;
    }

    public void set_message(String message) {
        this.message = message;
    }

    public String get_trades_sender_id() {
        return trades_sender_id;
    }

    public void set_trades_sender_id(String trades_sender_id) {
        this.trades_sender_id = trades_sender_id;
    }

    public String get_send_date() {
        return send_date;
    }

    public void set_send_date(String send_date) {
        this.send_date = send_date;
    }

    public String get_tradesman_fname() {
        return tradesman_fname;
    }

    public void set_tradesman_fname(String tradesman_fname) {
        this.tradesman_fname = tradesman_fname;
    }

    public String get_tradesman_lname() {
        return tradesman_lname;
    }

    public void set_tradesman_lname(String tradesman_lname) {
        this.tradesman_lname = tradesman_lname;
    }

    /**
     * The count is kept as text. Callers that compare or add to it must parse it and handle null
     * or non-numeric values.
     */
    public String get_cnt() {
        return cnt;
    }

    public void set_cnt(String cnt) {
        this.cnt = cnt;
    }

    /**
     * Returns whatever photo reference was set; nothing here resolves it to an image.
     */
    public String get_tradesman_photo() {
        return tradesman_photo;
    }

    public void set_tradesman_photo(String tradesman_photo) {
        this.tradesman_photo = tradesman_photo;
    }
}
