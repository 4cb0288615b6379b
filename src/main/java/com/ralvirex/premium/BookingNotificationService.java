package com.ralvirex.premium;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;

// This Service passes Booking notification messages from the GCM Client receiver to
// the events manager that deals with calling the API.
public class BookingNotificationService extends IntentService
{
    public BookingNotificationService()
    {
        // Simply names the worker thread
        super("BookingNotificationService");
    }

    // Whenever the GCM Client receiver receives a message it passes it to this service for handling

    public static boolean sAppClosed = false;

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Gets the data from the incoming Intent
        Bundle data = intent.getExtras();

        // Gets an instance of the Google Cloud Messaging class
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Gets the type of message
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips the notification but still falls through to the event fetch and
        // the wake-lock release below. A null extras bundle is not guarded and would throw here.
        if (!data.isEmpty())
        {
            // Sanity Checks
            if (!messageType.equals("SERVICE_NOT_AVAILABLE") &&
                    !messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED) &&
                    messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE) &&
                    data.containsKey("eventName"))
            {
                // If the app is closed a notification needs to be posted
                if(sAppClosed)
                {
                    // Only an exactly lower-case "booking" can be removed, so the event name is
                    // lower-cased before the replace.
                    String eventName = data.getString("eventName");
                    // Locale.UK is fixed so that lower-casing does not depend on the device
                    // locale.
                    eventName = eventName.toLowerCase(Locale.UK).replace("booking", "");
                    // The stripped event name is used as a resource name. For example,
                    // "BookingCancelled" becomes "cancelled" before the lookup.
                    String messageName = TaxiProApp.getStringByName(eventName);

                    String message = String.format(getString(R.string.notification_message), messageName);

                    // Notification is posted to the status bar
                    sendNotification(message);
                }
            }
        }

        // This runs for every intent, empty or not, whenever the app is open. Notifications and
        // immediate fetching never both happen for one message.
        if (!sAppClosed)
        {
            // When the app is open, the booking events are fetched immediately
            TaxiProApp.getEventsManager().getBookingEvents();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BookingNotificationEventsReceiver.completeWakefulIntent(intent);
    }

    NotificationManager mNotificationManager;

    // Post a notification to the notification tray
    private void sendNotification(String msg)
    {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, TaxiPro.class);

        // Request code 0 means repeated calls can hand back the same PendingIntent for the same
        // TaxiPro intent; from Android 12 on, one of the mutability flags must be given.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_cancel_taxi)
                        .setColor(getResources().getColor(R.color.primary_background_colour))
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 makes each new booking notification replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
