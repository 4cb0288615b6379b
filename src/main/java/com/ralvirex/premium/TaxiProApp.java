/*
 * Static application logic on top of ModelLibrary that drives login, logout, booking and favourite
 * fetches, push-notification registration and the local cache of popular locations. A login sends
 * the MD5 hash of the password, and on success stores it as auto-login credentials, fills the
 * session through afterLogin, starts event polling, requests bookings and favourites, and
 * registers a push token. Logout stops polling and tracking and asks the server to drop the push
 * token. It sends a logout request only if that succeeded, then clears stored credentials,
 * accounts and the session. The session fields LOGIN, PROFILE, LATEST_BOOKINGS and favourites, and
 * the DAL store, are shared by these methods. LOGIN must be set before push registration, because
 * both push helpers do nothing while it is null.
 */
package com.ralvirex.premium;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.GetRecentsRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.LogoutRequest;
import com.ralvirex.premium.taxipro.model.requests.POICacheRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.requests.UnRegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetRecentsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.POICacheResponse;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static. Server calls go through getCommunicator().makeRequest with an Action
 * that receives the response, so results land in the session inside those callbacks.
 */
public class TaxiProApp extends ModelLibrary {

    /**
     * Page size of the single booking page requested by getLatestBookings.
     */
    public static final int MAX_NUM_BOOKINGS_TO_FETCH = 7;

    /**
     * Handed to the events manager by startEvents; it forwards each booking event to TaxiPro.
     */
    public static Action<BookingEvent> handleBookingEvent = new Action<BookingEvent>() {
        @Override
        public void run(BookingEvent arg) {
            TaxiPro.handleBookingEvent(arg);
        }
    };

    /**
     * Handed to the track manager by startTracking; it forwards each car location to TaxiPro.
     */
    private static Action<CarLocation> handleTrackingEvent = new Action<CarLocation>() {
        @Override
        public void run(CarLocation arg) {
            TaxiPro.handleTrackingEvent(arg);
        }
    };

    /**
     * Entry point for a typed password. The worker sends and stores only the hash, so
     * checkPassword and auto-login both work with that hash.
     */
    public static void handleLogin(final Context context, String username, String password, boolean dontShowErrors, Runnable after)
    {
        // The worker sends this hash unchanged and also saves it as the auto-login password.
        String md5Password = Extensions.getMD5String(password);

        // Complete the task by doing the actual login:
        handleLoginWorker(context, username, md5Password, dontShowErrors, after);

    }

    /**
     * The stored auto-login password is already hashed, so it goes to the worker without hashing
     * again.
     */
    public static void handleLogin(final Context context, final AutoLogin autoLogin)
    {
        // This runs after the response handler, so a successful login has already set LOGIN
        // through afterLogin.
        handleLoginWorker(context, autoLogin.getUserName(), autoLogin.getPassword(), true, new Runnable() {
            @Override
            public void run() {

                // If the automatic login failed, force a manual login
                if(getSession().LOGIN == null) {
                    TaxiPro.forceLogin();
                }

            }
        });
    }

    /**
     * On success, the old saved details are replaced with the username and hash, a Login is built
     * from the response, and afterLogin fills the session. The profile then gets the hash,
     * accounts are reloaded and push registration starts. On failure, a toast shows the server's
     * first message or a generic error. In both cases `after` runs last.
     */
    private static void handleLoginWorker(final Context context, final String username, final String encryptedPassword,
                                          boolean dontShowErrors, final Runnable after) {

        // Populate the request:
        LoginRequest request = new LoginRequest();

        // Stored accounts are cleared before the request, so a failed login leaves none. On
        // success retrieveAccounts loads them again.
        DAL.clearAccounts();
        request.setUsername(username);
        request.setPassword(encryptedPassword);
        // The version comes from the app_version string resource, not from the package info.
        request.setVersion(getAppVersionName());
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setDeviceVersion(Build.MODEL);

        getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse arg) {

                // Cast the response:
                LoginResponse loginResp = (LoginResponse) arg;

                // Check whether it was a success:
                if (loginResp.isSuccess()) {

                    // If its a success, then now store the login credentials and the login details:

                    // Delete any login details
                    deleteLoginDetails(context);

                    // Create a new autologin, populate the details and store them:
                    AutoLogin newAutoLogin = new AutoLogin();
                    // The saved credentials are the username and the hash, which
                    // handleLogin(Context, AutoLogin) later sends as they are.
                    newAutoLogin.setUserName(username);
                    newAutoLogin.setPassword(encryptedPassword);
                    storeLoginDetails(context, newAutoLogin);

                    // Create and populate the actual login object itself:
                    Login login = new Login();
                    // Only the profile and token are copied from the response into a fresh Login.
                    login.setProfile(loginResp.getResult().getLogin().getProfile());
                    login.setToken(loginResp.getResult().getLogin().getToken());

                    // Store the details to the current session:
                    afterLogin(login);

                    // Store the password:
                    getSession().PROFILE.setPassword(encryptedPassword);
                    // PROFILE was just replaced by afterLogin, so the hash has to be set on it
                    // after that call; checkPassword compares against it.
                    getSession().retrieveAccounts();

                    // Placed after afterLogin because the register and unregister helpers skip
                    // everything while LOGIN is null.
                    registerGoogleCloudMessaging();

                } else {
                    // Response was not a success:

                    // Check for a readable error, or otherwise with an unknown error:
                    if (
                            loginResp.getResult().getInfo().getMessages() != null &&
                                    loginResp.getResult().getInfo().getMessages().isEmpty() == false &&
                                    loginResp.getResult().getInfo().getMessages().get(0).getDetails() != null &&
                                    loginResp.getResult().getInfo().getMessages().get(0).getDetails().isEmpty() == false
                            ) {
                        // The message shown is the first entry's details, used only when the list
                        // and that text are both non-null and non-empty.
                        Toast.makeText(getInstance(), loginResp.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();
                    } else {
                        // Used when the server gave no readable message.
                        Toast.makeText(getInstance(), R.string.error_server, Toast.LENGTH_LONG).show();
                    }
                }

                // If there is something to run afterwards, then run it:
                if (after != null) {
                    // Runs on success and failure alike, after the session has been updated, so
                    // the callback can test LOGIN.
                    after.run();
                }
            }
        });
    }

    /**
     * Hashes the input and compares it with the hash saved on PROFILE at login. PROFILE must be
     * set, or the comparison throws.
     */
    public static boolean checkPassword(String password)
    {
        String md5Password =  Extensions.getMD5String(password);
        // Equal input yields an equal MD5 string, so this is true only for the password used at
        // login.
        return md5Password.equals(getSession().PROFILE.getPassword());
    }

    /**
     * Sent with the login and recents requests.
     */
    public static String getAppVersionName(){
        return getInstance().getString(R.string.app_version);
    }

    public static String getFullAppVersionName(){
        String versionName = "";

        try {
            // Returns an empty string if the package can't be found.
            versionName = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
        }
        return versionName;
    }

    /**
     * Session fields are set first so that the requests and TaxiPro.handleLogin that follow see
     * the new login. The bookings and favourites requests fill the session later, in their own
     * callbacks.
     */
    public static void afterLogin(Login login) {

        // Store the session:
        getSession().LOGIN = login;
        // PROFILE is the same object held by the login.
        getSession().PROFILE = login.getProfile();

        // Start sending event requests:
        startEvents();

        // Call the after login event of TaxiPro:
        getLatestBookings();
        getFavourites();
        TaxiPro.handleLogin();
    }

    public static void getLatestBookings(){
        getLatestBookings(null);
    }

    /**
     * Asks for page 1 with MAX_NUM_BOOKINGS_TO_FETCH entries. On success the list is sorted with
     * BookingComparator and stored, and runAfter then runs through TaxiPro.safeAction.
     */
    public static void getLatestBookings(final Runnable runAfter)
    {
        BookingListRequest bookingList = new BookingListRequest();
        bookingList.setPage(1);
        bookingList.setPageSize(MAX_NUM_BOOKINGS_TO_FETCH);
        bookingList.setRetrieveOptions(1);

        getCommunicator().makeRequest(bookingList, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse response) {

                // A null or failed response empties LATEST_BOOKINGS and skips runAfter, unlike
                // getFavourites, which calls its callback in both cases.
                if(response == null || response.isSuccess() == false ){
                    // view it as an error
                    getSession().LATEST_BOOKINGS = null;
                } else {

                    // Its a success
                    Collections.sort(((BookingListResponse)response).getResult().getBookings(), new BookingComparator());
                    // The list is sorted in place inside the response, and that same list becomes
                    // the session's list.
                    getSession().LATEST_BOOKINGS = ((BookingListResponse)response).getResult().getBookings();
                    if(runAfter != null)
                    {
                        TaxiPro.safeAction(runAfter);
                    }
                }
            }
        });
    }

    public static void getFavourites(){
        getFavourites(null);
    }

    /**
     * Fetches the recents with the app version and stores them as favourites, converted to the new
     * POI format. Favourites are null after a failure.
     */
    public static void getFavourites(final Runnable callback)
    {
        GetRecentsRequest recentsRequest = new GetRecentsRequest();
        recentsRequest.setVersion(TaxiProApp.getAppVersionName());

        getCommunicator().makeRequest(recentsRequest, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse response) {

                // Check if the response was successful or an error:
                if (response == null || response.isSuccess() == false) {
                    // Error.
                    getSession().setFAVOURITES(null);
                } else {

                    // It's a success
                    // Convert to the new POI format and store in the session
                    getSession().setFAVOURITES(NewFormatPointOfInterest.parseFromOldPOIList(((GetRecentsResponse) response).getResult().getMapMarkers()));
                }

                // Runs whether the request failed or succeeded.
                if(callback != null) {
                    // If there is something to run after, then run it:
                    TaxiPro.safeAction(callback);
                }
            }
        });
    }

    /**
     * Linear search of the cached bookings; returns null when there is no list or no booking
     * matches.
     */
    public static BookingDescription findBooking(int bookingId){
        BookingDescription ret = null;

        // A failed bookings request leaves no list: nothing is found then.
        if(getSession().LATEST_BOOKINGS == null) {
            return null;
        }

        // On duplicate ids the first match in sorted order wins, because of the break.
        for(BookingDescription b : getSession().LATEST_BOOKINGS){
            if(b.getBookingId() == bookingId){
                ret = b;
                break;
            }
        }

        return ret;
    }

    /**
     * Start event requests
     */
    public static void startEvents() {
        // Booking events then reach TaxiPro through handleBookingEvent.
        getEventsManager().start(handleBookingEvent);
    }

    public static void stopEvents(){
        getEventsManager().stop();
    }

    /**
     * Start track requests of car's location
     */
    public static void startTracking(int bookingId) {
        // Tracks the given booking; each location is passed to TaxiPro through
        // handleTrackingEvent.
        getTrackManager().start(bookingId, handleTrackingEvent);
    }

    public static void stopTracking(){
        // Stop the manager
        getTrackManager().stop();
    }

    /**
     * Log out
     */
    public static void logout(final Context context) {

        // Polling and tracking stop first. The remaining teardown runs in the unregister callback,
        // which is also called with false when there is no login or no stored push id, so local
        // cleanup happens in every case.
        stopEvents();
        getTrackManager().stop();

        // Dismissed at the start of the callback, whatever the outcome.
        TaxiPro.showProgressDialog(false);

        unregisterForNotifications(new Action<Boolean>() {
            @Override
            public void run(Boolean arg) {

                TaxiPro.dismissProgressDialog();

                // The server logout is sent only after a confirmed unregister, and its response is
                // ignored because the action is null.
                if(arg != null && arg == true)
                {
                    LogoutRequest logout = new LogoutRequest();
                    getCommunicator().makeRequest(logout, null);
                }

                // Credentials, accounts and session are cleared whether or not the server calls
                // succeeded.
                deleteLoginDetails(context);
                DAL.clearAccounts();

                getSession().clear();

                TaxiPro.handleLogout();

                Toast.makeText(getInstance(), R.string.logout_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Refreshes the cache when it has never been written or was written more than 7 days ago. For
     * example, an update 8 days old is before tooOld and triggers a fetch, while one 6 days old
     * does not.
     */
    public static void updatePopularLocations(){

        Calendar lastUpdated = DAL.getLastPOIUpdate();
        Calendar tooOld = Calendar.getInstance();
        tooOld.add(Calendar.DATE, -7);

        // Refresh if never updated or older than a week
        if(lastUpdated == null || lastUpdated.before(tooOld) == true) {
            doUpdatePopulars();
        }
    }

    private static void doUpdatePopulars(){
        POICacheRequest poiRequest = new POICacheRequest();
        // Each refresh asks for POIs from the same fixed date, not from the last update.
        poiRequest.setFromDate("2014-01-01");

        getCommunicator().makeRequest(poiRequest, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse response) {

                if(response != null && response.isSuccess() == true)
                {
                    // A null or failed response writes nothing.
                    DAL.writePopularPOIs(((POICacheResponse)response).getResult().getPoiList());
                }

            }
        });
    }

    /**
     * Returns the nearest popular location within 50 m, or null. Candidates have already passed
     * their own radius check.
     */
    public static NewFormatPointOfInterest getLocalPopularLocation(double latitude, double longitude){
        NewFormatPointOfInterest ret = null;

        final float SAME_LOCATION_THRESHOLD_METRES = 50f;
        List<NewFormatPointOfInterest> localCandidates = getPopularLocations(latitude, longitude);

        if(localCandidates != null && localCandidates.size() > 0) {
            Iterator<NewFormatPointOfInterest> iter = localCandidates.iterator();
            // Starts just above the threshold, so the first candidate within 50 m is accepted.
            // With candidates at 30 m and 20 m, the 20 m one is returned; with a single one at 60
            // m, null is returned.
            float distRes = SAME_LOCATION_THRESHOLD_METRES + 1f;
            float[] results = new float[1];

            while(iter.hasNext() == true){
                NewFormatPointOfInterest next = iter.next();
                Location.distanceBetween(latitude, longitude, next.getLatitude(), next.getLongitude(), results);
                // The strict less-than keeps the earlier candidate when two are equally close.
                if(results[0] <= SAME_LOCATION_THRESHOLD_METRES && results[0] < distRes){
                    distRes = results[0];
                    ret = next;
                }
            }
        }

        return ret;
    }

    public static List<NewFormatPointOfInterest> getPopularLocations(double latitude, double longitude){
        // Reads the cached popular POIs and converts them to the new format before filtering.
        List<NewFormatPointOfInterest> populars = NewFormatPointOfInterest.parseFromOldPOIList(DAL.getPopularPOIs());
        List<NewFormatPointOfInterest> result = new ArrayList<NewFormatPointOfInterest>();
        float[] distance = new float[1];

        for(NewFormatPointOfInterest item : populars){
            Location.distanceBetween(latitude, longitude, item.getLatitude(), item.getLongitude(), distance);
            // radius is in miles, distance in metres
            if(distance[0] <= item.getRadius() * 1609.344d) {
                result.add(item);
            }
        }

        // The comparator is built with the query point, and the sort reorders the filtered list
        // before it is returned.
        DistanceComparator comp = new DistanceComparator(latitude, longitude);
        Collections.sort(result, comp);

        return result;
    }

    /**
     * Fetches a GCM token on a background thread and registers it with the server.
     */
    private static void registerGoogleCloudMessaging() {

        // Does nothing without Google Play services. If a token is already stored for this version
        // code, it is unregistered and then registered again. Otherwise a new token is fetched,
        // stored and registered.
        if(TaxiPro.hasGooglePlayServices())
        {
            getAppVersion();
            final int vCode;
            try {
                // Without a version code, no registration takes place.
                vCode = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionCode;
            } catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
                return;
            }

            PushNotificationId existingDetails = DAL.pushNotificationGet();
            if (existingDetails != null && existingDetails.getVersion() == vCode) {
                // The stored token is registered again only once the server has removed it, so
                // that the two requests can't cross.
                unregisterForNotifications(new Action<Boolean>() {
                    @Override
                    public void run(Boolean unregistered) {
                        // Runs whatever the unregister result, since the boolean is ignored; it
                        // re-reads the stored id.
                        registerForNotifications();
                    }
                });
                return;
            }

            // Reached only when no id is stored, or the stored one belongs to another version
            // code.
            if(existingDetails == null || existingDetails.getVersion() != vCode) {
                // InstanceID.getToken blocks on the network, so it runs off the calling thread.
                Thread thr = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InstanceID instanceID = InstanceID.getInstance(getInstance());
                            // The configured project number is the sender, with scope "GCM".
                            String regId = instanceID.getToken(getConfig().GCM_PROJECT_NUMBER, "GCM", null);
                            PushNotificationId details = new PushNotificationId();
                            details.setRegistrationId(regId);
                            details.setVersion(vCode);
                            // Stored with the version code, so the next login on the same version
                            // takes the re-register branch instead of fetching a token.
                            DAL.pushNotificationUpdate(details);
                            registerForNotifications();
                        } catch (IOException ex) {
                            // If getToken fails, nothing is stored or registered, and the next
                            // login tries again.
                            Log.e("REGISTER", ex.getMessage());
                        }
                    }
                });

                thr.start();
            }

        }
    }

    /**
     * Returns -1 if the package can't be found.
     */
    private static int getAppVersion() {
        int versionCode = -1;

        try {
            versionCode = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
        }
        return versionCode;
    }

    /**
     * Does nothing without a login or a stored push id. A null response shows a generic error, and
     * a failed response shows its first message summary.
     */
    private static void registerForNotifications() {
        if(getSession().LOGIN != null) {
            PushNotificationId details = DAL.pushNotificationGet();
            if(details != null)
            {
                RegisterDeviceForNotificationsRequest req = new RegisterDeviceForNotificationsRequest();
                req.setRegistrationId(details.getRegistrationId());
                getCommunicator().makeRequest(req, new Action<BaseResponse>() {
                    @Override
                    public void run(BaseResponse baseResponse) {
                        if (baseResponse == null) {
                            Toast.makeText(getInstance().getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
                        } else if (!baseResponse.isSuccess() && baseResponse.getResult().getInfo().getMessages() != null && baseResponse.getResult().getInfo().getMessages().isEmpty() == false) {
                            Toast.makeText(getInstance().getApplicationContext(), baseResponse.getResult().getInfo().getMessages().get(0).getSummary(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls optionalAction with true only for a non-null successful response, and with false for a
     * failed or null response, a missing push id or a missing login.
     */
    private static void unregisterForNotifications(final Action<Boolean> optionalAction) {
        if(getSession().LOGIN != null) {
            PushNotificationId details = DAL.pushNotificationGet();
            if(details != null) {
                UnRegisterDeviceForNotificationsRequest req = new UnRegisterDeviceForNotificationsRequest();
                req.setDeviceToken(details.getRegistrationId());
                getCommunicator().makeRequest(req, new Action<BaseResponse>() {
                    @Override
                    public void run(BaseResponse baseResponse) {

                        // The caller's action runs before any error toast is shown.
                        if(optionalAction != null) {
                            if( baseResponse != null && baseResponse.isSuccess()){
                                optionalAction.run(true);
                            } else {
                                optionalAction.run(false);
                            }
                        }

                        if (baseResponse == null) {
                            Toast.makeText(getInstance().getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
                        } else if (baseResponse.isSuccess() == false && baseResponse.getResult().getInfo().getMessages() != null && baseResponse.getResult().getInfo().getMessages().isEmpty() == false) {
                            Toast.makeText(getInstance().getApplicationContext(), baseResponse.getResult().getInfo().getMessages().get(0).getSummary(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (optionalAction != null) {
                // Nothing to unregister (no push id yet): the caller still goes on, e.g. logout.
                optionalAction.run(false);
            }
        } else if (optionalAction != null) {
            // Nor without a login.
            optionalAction.run(false);
        }
    }

}
