/*
 * Receives Firebase Cloud Messaging data messages and reacts in two independent ways. When the
 * payload has a "message" text, it posts a system notification whose tap target depends on
 * "noti_flag" and the logged-in user's type. When the flag is "award_job" for a logged-in Workmen
 * user, it opens the job details screen immediately. Both checks read the same login state from
 * the "CallOutJobsPrefs" preferences, so one message can both notify and open a screen. Job fields
 * live in instance fields that each award message overwrites.
 */
package com.elrevia.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.elrevia.Class_Global;
import com.elrevia.R;
import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_HomeOwner_Job_Notification;
import com.elrevia.home_owner.Act_Homeowner_DeatilsOnNotification;
import com.elrevia.workmen.Act_Workmen_Job_Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Filled only on the award_job path and copied into the launch intent. Each such message
     * overwrites all of them, and a key missing from the payload leaves null.
     */
    String client_id,client_fname,client_lname,mobile_no,postal_address,city_name,state_name,
            job_details,job_details_h,job_no,fld_email_h,fld_alt_mobile_no,fld_country_name,
            job_ref_id;

    /**
     * Rebuilt on every sendNotification call; only the most recent builder is kept.
     */
    NotificationCompat.Builder notificationBuilder;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, so a message with no data keys does nothing here.
        if (remoteMessage.getData().size() > 0) {
            //handle the data message here
            if(remoteMessage.getData().get("message") != null){
                String title = remoteMessage.getData().get("message");
                String noti_flag=remoteMessage.getData().get("noti_flag");

                // An absent flag becomes empty, so the equals checks in sendNotification cannot
                // fail on null; the tap then falls back to the splash screen.
                if(noti_flag==null)
                    noti_flag="";

                sendNotification(title,noti_flag);
            }

            if(remoteMessage.getData().get("noti_flag") != null){

                String noti_flag=remoteMessage.getData().get("noti_flag");

                SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
                String user_id = prefs.getString("user_id", "").trim();
                String user_type = prefs.getString("user_type", "").trim();
                boolean isLogin = prefs.getBoolean("isLogin", false);

                // Logged in means isLogin is true and user_id is neither empty nor "0". user_type
                // must equal "Workmen" exactly, case included.
                if(noti_flag.equals("award_job") && isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Workmen")){

                    job_details_h=remoteMessage.getData().get("job_details_h");
                    // Several payload keys end in _h while their intent extras do not, so the
                    // receiving screen reads job_no, client_id and similar names without the
                    // suffix.
                    job_no=remoteMessage.getData().get("job_no_h");
                    client_id=remoteMessage.getData().get("client_id_h");
                    client_fname=remoteMessage.getData().get("client_fname_h");
                    client_lname=remoteMessage.getData().get("client_lname_h");
                    mobile_no=remoteMessage.getData().get("mobile_no_h");
                    postal_address=remoteMessage.getData().get("postal_address_h");
                    city_name=remoteMessage.getData().get("city_name_h");
                    state_name=remoteMessage.getData().get("state_name_h");
                    job_details=remoteMessage.getData().get("job_details");
                    fld_email_h=remoteMessage.getData().get("fld_email_h");
                    fld_alt_mobile_no=remoteMessage.getData().get("fld_alt_mobile_no");
                    fld_country_name=remoteMessage.getData().get("fld_country_name");
                    job_ref_id=remoteMessage.getData().get("job_ref_id");

                    Intent i=new Intent(this, Act_Homeowner_DeatilsOnNotification.class);
                    // A service is not an activity, so starting one from here needs
                    // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("job_details_h",job_details_h);
                    i.putExtra("job_no",job_no);
                    i.putExtra("client_id",client_id);
                    i.putExtra("client_fname",client_fname);
                    i.putExtra("client_lname",client_lname);
                    i.putExtra("mobile_no",mobile_no);
                    i.putExtra("postal_address",postal_address);
                    i.putExtra("city_name",city_name);
                    i.putExtra("state_name",state_name);
                    i.putExtra("fld_email_h",fld_email_h);
                    i.putExtra("fld_alt_mobile_no",fld_alt_mobile_no);
                    i.putExtra("fld_country_name",fld_country_name);
                    i.putExtra("job_ref_id",job_ref_id);
                    startActivity(i);
                }
            }
        }
    }

    private void sendNotification(String messageBody,String noti_flag) {

        // Any failure, including reading preferences, is only printed, and then no notification is
        // shown.
        try {
            SharedPreferences prefs = getSharedPreferences("CallOutJobsPrefs", Context.MODE_PRIVATE);
            String user_id = prefs.getString("user_id", "").trim();
            String user_type = prefs.getString("user_type", "").trim();
            boolean isLogin = prefs.getBoolean("isLogin", false);

            // Splash is the default target whenever the flag, login state or user type matches
            // neither case below.
            Intent intent = new Intent(this, Act_Splash.class);

            if (noti_flag.equals("job_accept") && isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Homeowner")) {
                intent = new Intent(this, Act_HomeOwner_Job_Notification.class);
                // On the main thread: an Activity can't be made on FCM's worker thread, which has
                // no Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                try {
                    Class<?> myClass = Class.forName("com.elrevia.home_owner.Act_HomeOwner_Dashboard");
                    Activity dashboardActivity = (Activity) myClass.newInstance();
                    // LIST_ACTIVITY is emptied and left holding only this newly created dashboard
                    // instance. Any error, such as a class that cannot be found, is only printed.
                    Class_Global.LIST_ACTIVITY.clear();
                    Class_Global.LIST_ACTIVITY.add(dashboardActivity);
                }catch (Exception e){
                    e.printStackTrace();
                }
                }});

            }else if (noti_flag.equals("new_job_enquiry") && isLogin && !user_id.equals("") && !user_id.equals("0") && user_type.equals("Workmen")){
                // Same pattern as the homeowner case, for a new job enquiry to a logged-in Workmen
                // user, with the workmen dashboard placed in LIST_ACTIVITY.
                intent = new Intent(this, Act_Workmen_Job_Notification.class);
                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                try {
                    Class<?> myClass = Class.forName("com.elrevia.workmen.Act_Workmen_Dashboard");
                    Activity dashboardActivity = (Activity) myClass.newInstance();
                    Class_Global.LIST_ACTIVITY.clear();
                    Class_Global.LIST_ACTIVITY.add(dashboardActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }});
            }

            // If the target activity is already in the task, the activities above it are finished
            // and it is brought forward instead of being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is always 0, so notifications to the same screen share one
            // PendingIntent; it must not be one-shot, or only the first of them opens.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The channel id here must match the channel registered below. The big-text style
                // shows the whole message when the notification is expanded, where the content
                // text alone may be truncated.
                notificationBuilder = new NotificationCompat.Builder(this, "CalloutJobs")
                        .setColor(ContextCompat.getColor(this, R.color.blue))
                        .setSmallIcon(R.drawable.push_notification_icon)
                        .setContentTitle("CalloutJobs")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(resultPendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 a notification is dropped unless its channel is registered.
                if (Build.VERSION.SDK_INT >= 26) notificationManager.createNotificationChannel(new NotificationChannel("CalloutJobs", "CalloutJobs", NotificationManager.IMPORTANCE_DEFAULT));

                Random rand = new Random();
                // nextInt(50) yields 0 to 49, so ids run from 1 to 50. A new notification that
                // draws the id of one still showing replaces it instead of adding another.
                int n = rand.nextInt(50) + 1;
                notificationManager.notify(n, notificationBuilder.build());

            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
