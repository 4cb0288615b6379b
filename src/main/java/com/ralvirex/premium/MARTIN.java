package com.ralvirex.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.JudoShield;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.TestJudoShieldRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.TestJudoShieldResponse;
import com.ralvirex.premium.util.CreditCardHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * This is the debug menu and logging switchboard. Every is* getter returns false unless
 * INIT_MARTIN_DEBUG was called with enable set to true.
 */
public class MARTIN
{
    private static final String TAG = "MARTIN LOG";

    private static final String useStagingServer = "Use staging server";
    private static final String printLatLng = "Print Lat/Lng";
    private static final String disableNearestTaxiSearch = "Disable Taxi Markers";
    private static final String doBestOfferOnMap = "Search Best Offer in map";
    private static final String printBestOffer = "Print Search Best Offer in booking";
    private static final String logBookingEvents = "Log booking events";
    private static final String showServerRequests = "Show server request queue";
    private static final String quickContactingDriver = "Quick(7s) ContactingDriver timeout";
    private static final String logAppStateChanges = "Log app state changes";
    private static final String disableNearestPlacesSearch ="Disable nearest places search";
    private static final String showRegistrationCode = "Show registration code";

    private static final String latHint = "lat";
    private static final String lngHint = "lng";

    private static final String quickPlaceBooking = "BOOK";
    private static final String goToLatLng = "GO";
    private static final String goToBrazil = "BR";
    private static final String goToColombia = "CO";
    private static final String clearRequestQueue = "CLEAR";

    /**
     * These staging credentials are swapped into the Communicator when "Use staging server" is
     * ticked.
     */
    private static final String bundleId = "AutocabPremiumAppStaging1";
    private static final int vendorId = 740034;
    private static final int agentId = 340034;

    /**
     * The log methods and the is* getters gate on this flag. LOG_APP_STATE_CHANGES and the setters
     * do not.
     */
    private static boolean ENABLE = false;

    private static class DebugItem
    {
        String name;
        boolean value;

        DebugItem(String _name, boolean _value)
        {
            name = _name;
            value = _value;
        }
    }

    private static ArrayList<DebugItem> mDebugItems;

    private static EditText mLatEdit;
    private static EditText mLngEdit;

    public static boolean isENABLE()
    {
        return ENABLE;
    }

    /**
     * Inits the Martin Debug menu
     *
     * @param enable is responsible for indicating if the debug menu is enabled or not
     * @param btn is the button used to open the debug menu
     * @param activity is used to create the Debug dialog!
     */
    public static void INIT_MARTIN_DEBUG(boolean enable, View btn, final Activity activity)
    {
        // The option list is rebuilt on every call, so all toggles reset to the defaults below.
        ENABLE = enable;

        mDebugItems = new ArrayList<>();

        mDebugItems.add(new DebugItem(useStagingServer, false));
        mDebugItems.add(new DebugItem(printLatLng, true));
        mDebugItems.add(new DebugItem(disableNearestTaxiSearch, false));
        mDebugItems.add(new DebugItem(doBestOfferOnMap, false));
        mDebugItems.add(new DebugItem(printBestOffer, true));
        mDebugItems.add(new DebugItem(logBookingEvents, true));
        mDebugItems.add(new DebugItem(showServerRequests, false));
        // This must come after the showServerRequests item is added. Otherwise setValue finds no
        // entry and only the Communicator is updated. The net effect is that the Communicator
        // starts with request display on while the list entry reads true.
        setShowServerRequests(true);
        mDebugItems.add(new DebugItem(quickContactingDriver, false));
        mDebugItems.add(new DebugItem(logAppStateChanges, true));
        mDebugItems.add(new DebugItem(disableNearestPlacesSearch, false));
        mDebugItems.add(new DebugItem(showRegistrationCode, true));

        btn.setVisibility(View.VISIBLE);

        // The dialog and its views are rebuilt on every click. mLatEdit and mLngEdit are
        // re-pointed to the newest dialog each time.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContextThemeWrapper ctw = new ContextThemeWrapper( activity, R.style.CustomAlertDialogTheme);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);

                final AlertDialog alert = alertDialog.create();

                alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                LayoutInflater inflater = activity.getLayoutInflater();
                final View convertView = inflater.inflate(R.layout.martin_debug_layout, null);
                alert.setView(convertView);
                alert.setTitle("Martin Debug Menu");

                ListView lv = (ListView) convertView.findViewById(R.id.dialog_list_view);

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice);

                for (DebugItem item : mDebugItems)
                {
                    adapter.add(item.name);
                }

                lv.setAdapter(adapter);

                // The list positions match mDebugItems indices because the adapter was filled in
                // the same order.
                for (int i = 0; i < mDebugItems.size(); i++)
                {
                    lv.setItemChecked(i, mDebugItems.get(i).value);
                }

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The old value is captured before the toggle so that only a real change
                        // of this option is pushed to the Communicator.
                        boolean showServerRequests_old = getValue(showServerRequests);

                        mDebugItems.get(position).value = !mDebugItems.get(position).value;

                        // Pass a changed request queue option on to the Communicator
                        if (showServerRequests_old != getValue(showServerRequests))
                            setShowServerRequests(getValue(showServerRequests));

                        // The staging switch logs out and clears the session first, then clears
                        // queued requests, so nothing pending is sent to the newly selected
                        // server.
                        if (useStagingServer.equalsIgnoreCase(mDebugItems.get(position).name))
                        {
                            boolean enableStageServer = getValue(useStagingServer);

                            // Logout if logged in
                            if (TaxiProApp.getSession().LOGIN != null)
                            {
                                TaxiPro.handleLogout();

                                TaxiProApp.clearSession();
                            }

                            TaxiProApp.getCommunicator().clearRequests();

                            if (enableStageServer)
                            {
                                // Change bundle id and agent id for the staging server

                                TaxiProApp.getCommunicator().setAgentId(agentId);
                                // The vendorId is never pushed here. Only the agent id, the bundle
                                // id and the URL change.
                                TaxiProApp.getCommunicator().setBundleId(bundleId);

                                // Change url to point STAGING SERVER!!

                                TaxiProApp.getCommunicator().setServerUrl(TaxiProApp.getConfig().SERVERURL_STAGING);
                            }
                            else
                            {
                                // Restore native/default values

                                TaxiProApp.getCommunicator().setAgentId(TaxiProApp.getConfig().AGENT_ID);
                                TaxiProApp.getCommunicator().setBundleId(TaxiProApp.getConfig().BUNDLE_ID);

                                // Change url to point PROD SERVER!!

                                TaxiProApp.getCommunicator().setServerUrl(TaxiProApp.getConfig().URL);
                            }

                        }
                    }

                });

                // Quick book always places a fixed cash booking between two Orkney addresses. The
                // address ids of "-1" mark them as not stored addresses.
                final Button quick_book = (Button) convertView.findViewById(R.id.martin_quick_book);
                quick_book.setText(quickPlaceBooking);

                quick_book.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Booking booking = new Booking();

                        Address pickup = new Address();
                        pickup.setAddressId("-1");
                        pickup.setAddressText("1 Outertown Rd, Stromness, Orkney KW16 3JP");
                        pickup.setCountry("GB");
                        pickup.setFullStreetName("1 Outertown Rd, Stromness, Orkney KW16 3JP");
                        pickup.setHouseNumberOrBusinessName("1");
                        pickup.setLatitude(58.9643002);
                        pickup.setLongitude(-3.328794);
                        pickup.setStreetName("Outertown Rd");
                        pickup.setStreetText("Outertown Rd, Stromness, Orkney KW16 3JP");
                        pickup.setValidAddress(true);

                        Address dropoff = new Address();
                        dropoff.setAddressId("-1");
                        dropoff.setAddressText("Kirkwall Airport Terminal, Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
                        dropoff.setCountry("GB");
                        dropoff.setFullStreetName("Kirkwall Airport Terminal, Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
                        dropoff.setHouseNumberOrBusinessName("Kirkwall Airport Terminal");
                        dropoff.setLatitude(58.9529137);
                        dropoff.setLongitude(-2.9028894);
                        dropoff.setStreetName("Kirkwall Airport (KOI)");
                        dropoff.setStreetText(" Kirkwall Airport (KOI), Kirkwall, Orkney KW15 1TH");
                        dropoff.setValidAddress(true);

                        booking.setPickup(pickup);
                        booking.setDropoff(dropoff);
                        booking.setPayment(Booking.PaymentType.Cash);

                        ((TaxiPro) activity).MARTIN_QUICK_BOOKING(booking);

                        alert.dismiss();

                    }
                });

                final Button go_to_colombia = (Button) convertView.findViewById(R.id.martin_colombia);
                go_to_colombia.setText(goToColombia);

                go_to_colombia.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((TaxiPro) activity).MARTIN_GO_TO_COLOMBIA();
                    }
                });

                final Button go_to_brazil = (Button) convertView.findViewById(R.id.martin_brazil);
                go_to_brazil.setText(goToBrazil);

                go_to_brazil.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((TaxiPro) activity).MARTIN_GO_TO_BRAZIL();
                    }
                });

                final Button clear_request_queue = (Button) convertView.findViewById(R.id.martin_clear_requests);
                clear_request_queue.setText(clearRequestQueue);

                clear_request_queue.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TaxiProApp.getCommunicator().clearRequests();
                    }
                });

                final Button btnTestDeviceDNA = (Button) convertView.findViewById(R.id.btnTestDeviceDNA);
                btnTestDeviceDNA.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        MARTIN.testJudoPayShield(activity);
                    }
                });

                mLatEdit = (EditText) convertView.findViewById(R.id.debug_lat_edit);
                mLatEdit.setHint(latHint);
                // The cursor stays hidden until the latitude field is tapped.
                mLatEdit.setCursorVisible(false);

                mLatEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        mLatEdit.setCursorVisible(true);
                    }
                });

                mLngEdit = (EditText) convertView.findViewById(R.id.debug_lng_edit);
                mLngEdit.setHint(lngHint);

                final Button goToLatLngBtn = (Button) convertView.findViewById(R.id.debug_go_to_latlng_btn);
                goToLatLngBtn.setText(goToLatLng);

                goToLatLngBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String lat = null;
                        String lng = null;

                        // Empty fields are treated as missing and the GO click does nothing.
                        if (mLatEdit.getText() == null)
                            lat = "";
                        else
                            lat = mLatEdit.getText().toString();

                        if (mLngEdit.getText() == null)
                            lng = "";
                        else
                            lng = mLngEdit.getText().toString();

                        // Both fields are required
                        if (lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty())
                        {
                            // Non-numeric text goes nowhere, as empty fields do.
                            try
                            {
                                double latValue = Double.parseDouble(lat);
                                double lngValue = Double.parseDouble(lng);

                                ((TaxiPro) activity).DEBUG_GO_TO_LATLNG(latValue, lngValue);
                            }
                            catch (NumberFormatException e) {}
                        }
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * This sends the device DNA from CreditCardHelper as a test request. On reply it shows the IP
     * address the server reports, and a null response is ignored silently.
     */
    public static void testJudoPayShield(Activity activity)
    {
        final TestJudoShieldRequest request = new TestJudoShieldRequest();

        CreditCardHelper cc = new CreditCardHelper();
        cc.initialiseJudo(activity);

        JSONObject deviceDNA = cc.getJudoPayDeviceDNA(activity);

        // The DNA JSON is round-tripped through Gson to get the typed JudoShield entity that the
        // request expects.
        JudoShield judoShield = GsonHelper.get().fromJson(deviceDNA.toString(), JudoShield.class);

        request.setDeviceDNA(judoShield);

        Action<BaseResponse> onShieldResponse = new Action<BaseResponse>()
        {
            @Override
            public void run(BaseResponse value)
            {
                if (value != null)
                {
                    TestJudoShieldResponse response = (TestJudoShieldResponse) value;

                    TaxiPro.showAlert(response.getResult().getIpAddress());
                }
            }
        };

        TaxiProApp.getCommunicator().makeRequest(request, onShieldResponse);
    }

    public static int getAgentId()
    {
        return agentId;
    }

    public static int getVendorId()
    {
        return vendorId;
    }

    public static String getBundleId()
    {
        return bundleId;
    }

    public static void SHOW_SEARCH_BEST_OFFER_INFO(int vendorID, String vendorName, int eta)
    {
        if (ENABLE)
        {
            // Each log block is prefixed with a tag number so its lines can be filtered from the
            // shared TAG. Tag #02 is for best offer, #03 for events, #01 for lat/lng, #06 for the
            // registration code and #05 for app state.
            String martinMsg = "#02:" + "------------------------------------------"
                    + "\n#02:" + "VendorID \t= " + vendorID
                    + "\n#02:" + "vendorName \t= " + vendorName
                    + "\n#02:" + "eta \t\t\t= " + eta
                    + "\n#02:" + "------------------------------------------" + "\n";

            Log.e(TAG, martinMsg);
        }
    }

    public static void LOG_BOOKING_EVENTS(BookingEvent event)
    {
        if (ENABLE)
        {
            String martinMsg = "#03:" + "------------------------------------------"
                    + "\n#03:" + "getEventId" + "\t\t= " + event.getEventId()
                    + "\n#03:" + "getEventType" + "\t\t= " + event.getEventType().name()
                    + "\n#03:" + "getEventMessage" + "\t= " + event.getEventMessage()
                    + "\n#03:" + "BookingId" + "\t\t= " + event.getBookingId()
                    + "\n#03:" + "BookingReference" + " = " + TaxiProApp.trimBookingRef(event.getBookingReference())
                    + "\n#03:" + "EventMessage" + " \t= " + event.getEventMessage()
                    + "\n#03:" + "JobNumber" + " \t\t= " + event.getJobNumber()
                    + "\n#03:" + "StatusLabel" + " \t\t= " + event.getStatusLabel()
                    + "\n#03:" + "Status" + " \t\t\t= " + event.getStatus().name()
                    + "\n#03:" + "------------------------------------------" + "\n";

            Log.e(TAG, martinMsg);
        }
    }

    /**
     * Used to send SearchBestOffer requests to the server from the debug menu
     * @param booking is the booking that contains all the information needed
     * to send the SearchBestOffer request to the server
     */
    public static void SEARCH_BEST_OFFER(Booking booking)
    {
        SearchBestOfferRequest searchRequest = new SearchBestOfferRequest();

        searchRequest.setBooking(booking);

        Action<BaseResponse> onBestOfferResponse = new Action<BaseResponse>()
        {
            @Override
            public void run(BaseResponse value)
            {
                // A null response and an unsuccessful response both go to handleServerError.
                boolean success = value != null && value.isSuccess();
                if (success)
                {
                    SearchBestOfferResponse response = (SearchBestOfferResponse) value;
                    // A success response is assumed to carry a best offer. No null checks are made
                    // along this chain.
                    BookingOffer returned_offer = response.getResult().getBestOffer().getOffer();

                    MARTIN.SHOW_SEARCH_BEST_OFFER_INFO(returned_offer.getCabExchangeVendorId(), returned_offer.getVendorName(), returned_offer.getEtaSeconds());

                }
                else
                {
                    TaxiPro.handleServerError(value);
                }
            }
        };

        TaxiProApp.getCommunicator().makeRequest(searchRequest, onBestOfferResponse);
    }

    /**
     * Used to print the Latitude and Longitude coordinates provided
     * @param lat is the latitude value
     * @param lng is the longitude value
     */
    public static void PRINT_LAT_LNG(double lat, double lng)
    {
        if (ENABLE)
        {
            String martinMsg = "#01:" + "------------------------------------------"
                    + "\n#01:" + "Latitude \t= " + lat
                    + "\n#01:" + "Longitude \t= " + lng
                    + "\n#01:" + "------------------------------------------" + "\n";

            Log.e(TAG, martinMsg);
        }
    }

    /**
     * Used to print the registration code provided, during the registration process
     * @param regCode is the registration code
     */
    public static void SHOW_REGISTRATION_CODE(String regCode)
    {
        if (ENABLE)
        {
            String martinMsg = "#06:" + "------------------------------------------"
                    + "\n#06:" + "Code" + "\t= " + regCode
                    + "\n#06:" + "------------------------------------------" + "\n";

            Log.e(TAG, martinMsg);
        }
    }

    /**
     * The value 0 means no state has been logged yet. The first call therefore reports 0 ms since
     * the last state.
     */
    private static long mPreviousAppStateTime = 0;

    /**
     * Used to log an app state change and the time since the previous one
     * @param state is the app state that occurred..
     */
    public static void LOG_APP_STATE_CHANGES(String state)
    {
        // This logs even when ENABLE is false, so callers must check isLogAppStateChanges
        // themselves.
        if (mPreviousAppStateTime == 0)
            mPreviousAppStateTime = System.currentTimeMillis();

        long currentTime = System.currentTimeMillis();

        String martinMsg  = "#05:" + "------------------------------------------"
                                    + "\n#05:" + "New App State \t\t= " + state
                                    + "\n#05:" + "Time(ms) since last \t= " + (currentTime - mPreviousAppStateTime)
                                    + "\n#05:" + "------------------------------------------" + "\n";

        Log.e(TAG, martinMsg);

        mPreviousAppStateTime = currentTime;
    }

    /**
     * Used to fetch the state of a specific debug option from the debug menu
     *
     * @param name of the debug option
     *
     * @return True or False depending on the state of the option
     *         False is always returned when you attempt to get a value
     *         for a debug option that does not exist
     */
    private static boolean getValue(String name)
    {
        // This returns false before INIT_MARTIN_DEBUG has filled the list. Names match exactly and
        // are case-sensitive, and the first match wins.
        if (mDebugItems != null)
            for (DebugItem item : mDebugItems)
            {
                if (item.name.equals(name))
                {
                    return item.value;
                }
            }

        return false;
    }

    /**
     * Used to set the state of a specific debug option in the debug menu
     *
     * @param name of the debug option
     * @param value True or False depending on what state you want the option to be in
     *
     */
    private static void setValue(String name, boolean value)
    {
        // Unlike getValue, this throws NullPointerException if called before INIT_MARTIN_DEBUG. An
        // unknown name is ignored.
        for (int i = 0; i < mDebugItems.size(); i++)
        {
            if (mDebugItems.get(i).name.equals(name))
            {
                mDebugItems.get(i).value = value;
                break;
            }
        }
    }

    /**
     * Used to return the state provided by the debug option Disable Taxi Markers
     *
     * @return True or False depending on the state of this option
     *         False is always returned if Martin has not been enabled
     */
    public static boolean isDisableNearestTaxiSearch()
    {
        return ENABLE ? getValue(disableNearestTaxiSearch) : false;
    }

    /**
     * Used to set the state of the debug option Disable Taxi Markers
     * @param disable Pass True or False depending on what state you want the option to be in
     *
     */
    public static void setDisableNearestTaxiSearch(boolean disable)
    {
        setValue(disableNearestTaxiSearch, disable);
    }

    /**
     * Used to return the state provided by the debug option Do Best Offer on map
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isDoBestOfferOnMap()
    {
        return ENABLE ? getValue(doBestOfferOnMap) : false;
    }

    /**
     * Used to set the state of the debug option Do Best Offer on map
     * @param enable Pass True or False depending on what state you want the option to be in
     *
     */
    public static void setDoBestOfferOnMap(boolean enable)
    {
        setValue(doBestOfferOnMap, enable);
    }

    /**
     * Used to return the state provided by the debug option Print Lat/Lng
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isPrintLatLng()
    {
        return ENABLE ? getValue(printLatLng) : false;
    }

    /**
     * Used to set the state of the debug option Print Lat/Lng
     * @param print Pass True or False depending on what state you want the option to be in
     *
     */
    public static void setPrintLatLng(boolean print)
    {
        setValue(printLatLng, print);
    }

    /**
     * Used to return the state provided by the debug option Print Search Best Offer in booking
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isPrintBestOffer()
    {
        return ENABLE ? getValue(printBestOffer) : false;
    }

    /**
     * Used to set the state of the debug option Print Search Best Offer in booking
     * @param print Pass True or False depending on what state you want the option to be in
     *
     */
    public static void setPrintBestOffer(boolean print)
    {
        setValue(printBestOffer, print);
    }

    /**
     * Used to return the state provided by the debug option Log Booking Events
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isLogBookingEvents()
    {
        return ENABLE ? getValue(logBookingEvents) : false;
    }

    /**
     *  Used to set the state of the debug option Log Booking Events
     *
     * @param enable Pass True or False depending on what state you want the option to be in
     */
    public static void setLogBookingEvents(boolean enable)
    {
        setValue(logBookingEvents, enable);
    }

    /**
     * Used to return the state provided by the debug option Show server request queue
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isShowServerRequests()
    {
        return ENABLE ? getValue(showServerRequests) : false;
    }

    /**
     * Used to set the state of the debug option Show server request queue
     *
     * @param enable Pass True or False depending on what state you want the option to be in
     */
    public static void setShowServerRequests(boolean enable)
    {
        // The Communicator is updated even when no list entry matched.
        setValue(showServerRequests, enable);

        TaxiProApp.getCommunicator().setShowRequests(enable);
    }

    /**
     * Used to return the state provided by the debug option Quick ContactingDriver timeout
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isQuickContactingDriver()
    {
        return ENABLE ? getValue(quickContactingDriver) : false;
    }

    /**
     * Used to set the state of the debug option Quick ContactingDriver timeout
     *
     * @param enable Pass True or False depending on what state you want the option to be in
     */
    public static void setQuickContactingDriver(boolean enable)
    {
        setValue(quickContactingDriver, enable);
    }

    /**
     * Used to return the state provided by the debug option Log app state changes
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isLogAppStateChanges()
    {
        return ENABLE ? getValue(logAppStateChanges) : false;
    }

    /**
     * Used to set the state of the debug option Log app state changes
     *
     * @param enable Pass True or False depending on what state you want the option to be in
     */
    public static void setLogAppStateChanges(boolean enable)
    {
        setValue(logAppStateChanges, enable);
    }

    /**
     * Used to return the state provided by the debug option Disable nearest place search
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isDisableNearestPlacesSearch()
    {
        return ENABLE ? getValue(disableNearestPlacesSearch) : false;
    }

    /**
     * Used to set the state of the debug option Disable nearest place search
     *
     * @param enable Pass True or False depending on what state you want the option to be in
     */
    public static void setDisableNearestPlacesSearch(boolean enable)
    {
        setValue(disableNearestPlacesSearch, enable);
    }

    /**
     * Used to return the state provided by the debug option Show Registration Code
     *
     * @return True or False depending on the state of this option
     *          False is always returned if Martin has not been enabled
     */
    public static boolean isShowRegistrationCode()
    {
        return ENABLE ? getValue(showRegistrationCode) : false;
    }

    /**
     * Used to set the state of the debug option Show Registration Code
     * @param show Pass True or False depending on what state you want the option to be in
     *
     */
    public static void setShowRegistrationCode(boolean show)
    {
        setValue(showRegistrationCode, show);
    }
}
