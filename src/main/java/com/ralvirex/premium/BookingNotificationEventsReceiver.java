package com.ralvirex.premium;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands each one to BookingNotificationService, holding a wake
 * lock until the service calls completeWakefulIntent.
 */
public class BookingNotificationEventsReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ComponentName service = new ComponentName(context.getPackageName(), BookingNotificationService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
