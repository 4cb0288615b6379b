package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the requests to the booking server: each request is POSTed as JSON to the server URL
 * followed by its method name, off the main thread. The reply is read into the class of the
 * request's createResponse() and handed to the action on the main thread; a failed call (no
 * connection, a status other than 200, a body that is not JSON) hands null.
 */
public class Communicator
{
	private static final String TAG = "Communicator";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/** A request whose reply is still due; cancelled ones drop their reply. */
	private static class Pending
	{
		final String responseClassName;
		volatile boolean cancelled;

		Pending(String responseClassName)
		{
			this.responseClassName = responseClassName;
		}
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});
	private final List<Pending> mPending = new ArrayList<Pending>();

	private volatile String mServerUrl;
	private volatile int mAgentId;
	private volatile String mBundleId;
	private volatile boolean mShowRequests;

	public Communicator(String serverUrl, int agentId, String bundleId)
	{
		mServerUrl = serverUrl;
		mAgentId = agentId;
		mBundleId = bundleId;
	}

	public void setServerUrl(String serverUrl)
	{
		mServerUrl = serverUrl;
	}

	public void setAgentId(int agentId)
	{
		mAgentId = agentId;
	}

	public void setBundleId(String bundleId)
	{
		mBundleId = bundleId;
	}

	public void setShowRequests(boolean showRequests)
	{
		mShowRequests = showRequests;
	}

	/**
	 * Sends the request; the action (may be null) gets the reply, or null when the call failed.
	 */
	public void makeRequest(final BaseRequest request, final Action<BaseResponse> action)
	{
		request.setAgentId(mAgentId);
		request.setBundleId(mBundleId);
		if (ModelLibrary.getSession().LOGIN != null)
		{
			request.setToken(ModelLibrary.getSession().LOGIN.getToken());
		}

		final Class<? extends BaseResponse> responseClass = request.createResponse().getClass();
		final String url = mServerUrl + request.getRequestMethod();
		final String json = GsonHelper.get().toJson(request);
		final Pending pending = new Pending(responseClass.getName());
		synchronized (mPending)
		{
			mPending.add(pending);
		}

		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final BaseResponse response = post(url, json, responseClass);
				mMainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (mPending)
						{
							mPending.remove(pending);
						}
						if (!pending.cancelled && action != null)
						{
							action.run(response);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the pending replies read into the named response class, e.g.
	 * NearestAddressResponse.class.getName(); their actions don't run.
	 */
	public void cancelRequest(String responseClassName)
	{
		synchronized (mPending)
		{
			for (Pending pending : mPending)
			{
				if (pending.responseClassName.equals(responseClassName))
				{
					pending.cancelled = true;
				}
			}
		}
	}

	/**
	 * Drops every pending reply.
	 */
	public void clearRequests()
	{
		synchronized (mPending)
		{
			for (Pending pending : mPending)
			{
				pending.cancelled = true;
			}
			mPending.clear();
		}
	}

	private BaseResponse post(String url, String json, Class<? extends BaseResponse> responseClass)
	{
		HttpURLConnection connection = null;
		try
		{
			if (mShowRequests)
			{
				Log.d(TAG, "Request " + url + " " + json);
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			byte[] body = json.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try
			{
				out.write(body);
			}
			finally
			{
				out.close();
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				Log.w(TAG, url + " answered " + status);
				return null;
			}
			String reply = read(connection.getInputStream());
			if (mShowRequests)
			{
				Log.d(TAG, "Reply " + url + " " + reply);
			}
			return GsonHelper.get().fromJson(reply, responseClass);
		}
		catch (Exception e)
		{
			Log.w(TAG, url + " failed: " + e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws java.io.IOException
	{
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = in.read(chunk)) != -1)
			{
				buffer.write(chunk, 0, count);
			}
			return buffer.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
