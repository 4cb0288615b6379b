/*
 * Feeds a booking push message through the receiver and the service that it starts, once with the
 * activity running and once after it has been paused. With the activity running, the push leads to
 * the booking's events being fetched and an alert shown. With it paused, a system notification is
 * posted instead. BookingNotificationService.sAppClosed is static, so the second test resets it
 * before it ends.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends AppTestCase
{
	/** A push message as the receiver gets it, handled by the service that it starts. */
	private static void push(Context context, String eventName)
	{
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("eventName", eventName);
		// The receiver only asks for the service to be started. The shadow application records
		// that start, and the recorded intent is then run on a service built here.
		new BookingNotificationEventsReceiver().onReceive(context, message);
		Intent started = shadowOf(TaxiProApp.getInstance()).getNextStartedService();
		assertEquals(BookingNotificationService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called directly on the test thread, so the service's work has run by
		// the time push returns.
		Robolectric.buildService(BookingNotificationService.class, started).create().get().onHandleIntent(started);
	}

	private static boolean alertShows(String text)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text "null", so a dialog without a message
		// fails the check instead of throwing.
		return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
	}

	@Test
	public void pushWhileTheAppIsOpenFetchesTheBookingEvents()
	{
		TaxiPro activity = Robolectric.buildActivity(TaxiPro.class).setup().get();
		logIn(activity);
		CancelBookingRequest cancel = new CancelBookingRequest();
		cancel.setBookingId(book().getBookingId());
		assertTrue(call(cancel).isSuccess());
		// The cancel is sent straight to the server, so idling here lets any pending alert show
		// before the test checks that none did.
		ShadowLooper.idleMainLooper();
		assertTrue(!alertShows("has been cancelled"));

		push(activity, "BookingCancelled");
		waitFor(() -> alertShows("has been cancelled"));
	}

	@Test
	public void pushWhileTheAppIsClosedPostsANotification()
	{
		ActivityController<TaxiPro> controller = Robolectric.buildActivity(TaxiPro.class).setup();
		// The activity is paused before the push, and the test expects the notification path in
		// this state.
		controller.pause();
		try
		{
			push(controller.get(), "BookingCancelled");
			NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
			List<Notification> posted = shadowOf(manager).getAllNotifications();
			assertEquals(1, posted.size());
			assertEquals("Your booking: Cancelled", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		finally
		{
			// Reset in finally because the static flag outlives this test, whether or not the
			// assertions pass.
			BookingNotificationService.sAppClosed = false;
		}
	}
}
