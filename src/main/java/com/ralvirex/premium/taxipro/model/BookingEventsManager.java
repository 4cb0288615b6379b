package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.requests.GetBookingEventsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetBookingEventsResponse;

/**
 * While started and logged in, asks the server for new booking events every few seconds (the
 * frequency, in milliseconds) and hands each event to the action on the main thread.
 */
public class BookingEventsManager
{
	private static final int DEFAULT_FREQUENCY_MS = 10000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Action<BookingEvent> mAction;
	private int mFrequency = DEFAULT_FREQUENCY_MS;
	private boolean mStarted;

	private final Runnable mPoll = new Runnable()
	{
		@Override
		public void run()
		{
			getBookingEvents();
			mHandler.postDelayed(this, mFrequency);
		}
	};

	/**
	 * Starts polling at once; a second start only replaces the action.
	 */
	public void start(Action<BookingEvent> action)
	{
		mAction = action;
		if (!mStarted)
		{
			mStarted = true;
			mHandler.post(mPoll);
		}
	}

	public void stop()
	{
		mStarted = false;
		mHandler.removeCallbacks(mPoll);
	}

	/**
	 * Sets the time between two polls; the change takes effect from the next poll.
	 */
	public void setFrequency(int frequencyMs)
	{
		mFrequency = frequencyMs;
	}

	/**
	 * Fetches the new events once, now, and hands them to the action given to start.
	 */
	public void getBookingEvents()
	{
		if (ModelLibrary.getSession().LOGIN == null)
		{
			return;
		}
		ModelLibrary.getCommunicator().makeRequest(new GetBookingEventsRequest(), new Action<BaseResponse>()
		{
			@Override
			public void run(BaseResponse response)
			{
				if (response == null || !response.isSuccess() || mAction == null)
				{
					return;
				}
				GetBookingEventsResponse eventsResponse = (GetBookingEventsResponse) response;
				if (eventsResponse.getResult().getEvents() != null)
				{
					for (BookingEvent event : eventsResponse.getResult().getEvents())
					{
						mAction.run(event);
					}
				}
			}
		});
	}
}
