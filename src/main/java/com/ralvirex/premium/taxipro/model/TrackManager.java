package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.requests.GetCarLocationRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetCarLocationResponse;

/**
 * While tracking a booking, asks the server every few seconds where its car is and hands each
 * location to the action on the main thread.
 */
public class TrackManager
{
	private static final int FREQUENCY_MS = 5000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Action<CarLocation> mAction;
	private int mBookingId;
	private boolean mStarted;

	private final Runnable mPoll = new Runnable()
	{
		@Override
		public void run()
		{
			requestLocation(mBookingId);
			mHandler.postDelayed(this, FREQUENCY_MS);
		}
	};

	/**
	 * Starts tracking the booking's car at once, in place of any booking tracked before.
	 */
	public void start(int bookingId, Action<CarLocation> action)
	{
		stop();
		mBookingId = bookingId;
		mAction = action;
		mStarted = true;
		mHandler.post(mPoll);
	}

	public void stop()
	{
		mStarted = false;
		mHandler.removeCallbacks(mPoll);
	}

	private void requestLocation(final int bookingId)
	{
		GetCarLocationRequest request = new GetCarLocationRequest();
		request.setBookingId(bookingId);
		ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>()
		{
			@Override
			public void run(BaseResponse response)
			{
				// A reply that comes after stop, or for a booking no longer tracked, is dropped.
				if (!mStarted || bookingId != mBookingId || response == null || !response.isSuccess())
				{
					return;
				}
				CarLocation location = ((GetCarLocationResponse) response).getResult().getCarLocation();
				if (location != null && mAction != null)
				{
					mAction.run(location);
				}
			}
		});
	}
}
