/*
 * Holds one chat message as string fields. Only the send date is transformed: its setter turns a
 * raw "date time" string into a short label that depends on the device's current date, and the
 * getter returns that label.
 */
package com.elrevia.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Model_Chatting {
    /**
     * Every field is a plain string. fld_send_date holds the label built by its setter, never the
     * value that was passed in.
     */
    private String fld_client_sender_id,fld_trades_sender_id,fld_send_date,fld_client_id,fld_trades_id,fld_mchat_id,fld_message;

    public String getFld_mchat_id() {
        return fld_mchat_id;
    }

    public void setFld_mchat_id(String fld_mchat_id) {
        this.fld_mchat_id = fld_mchat_id;
    }

    public String getFld_trades_id() {
        return fld_trades_id;
    }

    public void setFld_trades_id(String fld_trades_id) {
        this.fld_trades_id = fld_trades_id;
    }

    public String getFld_client_id() {
        return fld_client_id;
    }

    public void setFld_client_id(String fld_client_id) {
        this.fld_client_id = fld_client_id;
    }

    public String getFld_message() {
        return fld_message;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public String getFld_client_sender_id() {
        return fld_client_sender_id;
    }

    public void setFld_client_sender_id(String fld_client_sender_id) {
        this.fld_client_sender_id = fld_client_sender_id;
    }

    public String getFld_trades_sender_id() {
        return fld_trades_sender_id;
    }

    public void setFld_trades_sender_id(String fld_trades_sender_id) {
        this.fld_trades_sender_id = fld_trades_sender_id;
    }

    public String getFld_send_date() {
        return fld_send_date;
    }

    public void setFld_send_date(String fld_send_date){
        // newDate starts empty, so any parse failure below (null input, no space, no colon) stores
        // an empty label rather than a partial one.
        String newDate="";
        try {
            // Expects "date time", with the date as year-month-day and the time as hour:minute,
            // optionally followed by seconds; seconds are dropped.
            String date_time[]=fld_send_date.split(" ");
            String date=date_time[0];
            String time=date_time[1];

            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(d.getTime());
            String split_date[]=date.split("-");

            // This is a plain string match, so it is 0 only when the date part exactly equals
            // today's date as formatted in the device's default time zone. The sign of the result
            // is not used.
            int comparison=formattedDate.compareTo(date);

            String split_time[]=time.split(":");
            String hr=split_time[0];
            String min=split_time[1];

            // Trace: "YYYY-MM-DD hh:mm:ss" becomes "Today,hh:mm" on that same day and
            // "DD-MM-YYYY,hh:mm" on any other day.
            if(comparison==0){
                newDate="Today,"+hr+":"+min;
            }else{
                newDate=split_date[2]+"-"+split_date[1]+"-"+split_date[0]+","+hr+":"+min;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        this.fld_send_date = newDate;
    }
}
