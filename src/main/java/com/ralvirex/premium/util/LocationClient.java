/*
 * A single-instance wrapper around a Google Play services GoogleApiClient with the fused location
 * API. It keeps the latest device location and fans location and connection events out to
 * registered LocationCallbacks. init must be given an Activity before connect, the update methods,
 * saveLocationState or restore, since they use the client and activity it sets. When connected it
 * takes the last known location, starts updates if the flag is set, then reports the connection.
 * restore supplies a fallback when no location is known: the one saved as JSON in the activity's
 * preferences, or else the configured agent coordinates.
 */
package com.ralvirex.premium.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public enum LocationClient implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {
    INSTANCE;

    private final String TAG = "LocationClient";
    // preference key under which the last location is saved
    private final String LOCATION_KEY = "location-key";
    // Location updates intervals in ms
    private final int UPDATE_INTERVAL_MS = 5000; // 5 sec
    private final int FASTEST_UPDATE_INTERVAL_MS = 1000; // 1 sec

    private GoogleApiClient mGoogleApiClient = null;
    private Location mCurrentLocation = null;
    /**
     * Starts true, so the first onConnected starts updates. It also decides whether
     * onLocationChanged notifies callbacks. startLocationUpdates and stopLocationUpdates keep it
     * in step.
     */
    private boolean mRequestingLocationUpdates = true;
    private LocationRequest mLocationRequest = null;

    // Observers notified of location events
    public interface LocationCallbacks {
        void onLocationChanged(Location location);
        void onConnected();
        void onConnectionFailed();
    }

    /**
     * Duplicates are allowed: a callback registered twice is notified twice, and each removal
     * takes away only one entry.
     */
    private List<LocationCallbacks> mCallbacks = new ArrayList<LocationCallbacks>();

    private Activity mActivity;
    /**
     * Caches the parsed saved location, so the preferences are read and parsed at most once after
     * a successful load.
     */
    private Location mStoredLocation = null;

    LocationClient() {

    }

    /**
     * Replaces any previous client and activity. The client reports connection events and failures
     * back to this instance.
     */
    public synchronized void init(Activity context) {
        mActivity = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void connect() {
        Log.d(TAG, "connect");
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        mGoogleApiClient.disconnect();
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public boolean isRequestingLocationUpdates() {
        return mRequestingLocationUpdates;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setRequestingLocationUpdates(boolean requestUpdates) {
        mRequestingLocationUpdates = requestUpdates;
    }

    public void stopLocationUpdates() {
        Log.d(TAG, "stop");
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
        mRequestingLocationUpdates = false;
    }

    /**
     * Does nothing until a location is known. Preferences from getPreferences are private to
     * mActivity, so only an activity set through init reads them back.
     */
    public void saveLocationState() {
        if (mCurrentLocation != null) {
            final SharedPreferences sharedPrefs = mActivity.getPreferences(Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            final String locationStr = GsonHelper.get().toJson(mCurrentLocation);
            editor.putString(LOCATION_KEY, locationStr);
            editor.apply();
        }
    }

    /**
     * An empty string means nothing was saved. A value that parses to null leaves the cache empty,
     * so the next call reads the preferences again.
     */
    private Location restoreLocationState() {
        if (mStoredLocation == null) {
            final String locationStr = mActivity.getPreferences(Context.MODE_PRIVATE).getString(LOCATION_KEY, "");
            if (!locationStr.isEmpty()) {
                mStoredLocation = GsonHelper.get().fromJson(locationStr, Location.class);
                if (mStoredLocation == null) {
                    mStoredLocation = null;
                }
            }
        }
        return mStoredLocation;
    }

    /**
     * Asks for high-accuracy fixes about every 5 seconds, but accepts them as often as every 1
     * second when another requester produces them.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_MS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_MS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds the LocationRequest once and reuses it on later starts. Needs a connected client.
     */
    public void startLocationUpdates() {
        Log.d(TAG, "start");
        if (mLocationRequest == null) {
            createLocationRequest();
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        mRequestingLocationUpdates = true;
    }

    public void registerLocationCallback(LocationCallbacks c) {
        mCallbacks.add(c);
    }

    /**
     * Removes only the first matching entry; a callback that was never registered is ignored.
     */
    public void removeLocationCallbacks(LocationCallbacks c) {
        final int idx = mCallbacks.indexOf(c);
        if (idx >= 0) {
            mCallbacks.remove(idx);
        }
    }

    public void notifyLocationChanged() {
        for (LocationCallbacks c : mCallbacks) {
            c.onLocationChanged(mCurrentLocation);
        }
    }

    public void notifyOnConnected() {
        for (LocationCallbacks c : mCallbacks) {
            c.onConnected();
        }
    }

    /**
     * Acts only when no location is known yet. Callbacks are notified even when the fallback
     * coordinates are used.
     */
    public void restore() {
        if (mCurrentLocation == null) {
            final Location storedLocation = restoreLocationState();
            if (storedLocation != null) {
                mCurrentLocation = storedLocation;
            } else {
                getVendorLocation();
            }
            notifyLocationChanged();
        }
    }

    /**
     * Builds a Location with TAG as its provider name from the Latitude and Longitude entries of
     * the configured AGENT_LOCATION map.
     */
    private void getVendorLocation() {
        mCurrentLocation = new Location(TAG);
        mCurrentLocation.setLatitude(TaxiProApp.getConfig().AGENT_LOCATION.get("Latitude").doubleValue());
        mCurrentLocation.setLongitude(TaxiProApp.getConfig().AGENT_LOCATION.get("Longitude").doubleValue());
    }

    /**
     * The last known fix can be null, for example before any fix exists; the previous location is
     * then kept. Callbacks get that location before onConnected, so they already hold it when told
     * of the connection.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        final Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        if (currentLocation != null) {
            mCurrentLocation = currentLocation;
            notifyLocationChanged();
        }

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

        notifyOnConnected();
    }

    /**
     * Reconnects at once. Later callbacks resume updates if the flag is still set.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Connection Suspended");
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Connection failed: " + result.getErrorCode());
        }
        for (LocationCallbacks c : mCallbacks) {
            c.onConnectionFailed();
        }
    }

    /**
     * The location is always stored, so getCurrentLocation stays current, but callbacks hear of it
     * only while the request flag is set.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onLocationChanged");
        }
        mCurrentLocation = location;
        if (mRequestingLocationUpdates) {
            notifyLocationChanged();
        }
    }
}
