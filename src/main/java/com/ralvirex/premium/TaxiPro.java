/*
 * Main booking screen: it hosts either the map fragment or the simple-mode fragment, the
 * navigation drawer and a stack of overlay fragments, and it turns user actions, server replies
 * and booking events into map markers, address lookups and screen changes. Most screen changes
 * pair an OverlayController.showOverlay call with an AppStateController.setAppState call. The
 * activity passes itself to AppStateController, and its IAppStateChanger overrides adjust the map
 * for each state. Much state is static and reached through the most recently constructed instance,
 * so static helpers such as safeAction, showAlert and the booking-event handlers need an activity
 * to exist first.
 */
package com.ralvirex.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvirex.premium.entities.POIMarker;
import com.ralvirex.premium.fragment.AuthorisationFragment;
import com.ralvirex.premium.fragment.BookingConfirmationFragment;
import com.ralvirex.premium.fragment.BookingListFragment;
import com.ralvirex.premium.fragment.CcFragment;
import com.ralvirex.premium.fragment.CcFragmentInlayAddCard;
import com.ralvirex.premium.fragment.ConfirmPasswordFragment;
import com.ralvirex.premium.fragment.EditAddressFragment;
import com.ralvirex.premium.fragment.FlightSearchFragment;
import com.ralvirex.premium.fragment.MapModeFragment;
import com.ralvirex.premium.fragment.NavigationFragment;
import com.ralvirex.premium.fragment.ProgressDialogFragment;
import com.ralvirex.premium.fragment.QuickPickFragment;
import com.ralvirex.premium.fragment.RegisterFragmentInlayLogin;
import com.ralvirex.premium.fragment.SimpleModeFragment;
import com.ralvirex.premium.fragment.TrackingFragment;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.Offer;
import com.ralvirex.premium.taxipro.model.entities.VendorCoverage;
import com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata.Route;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.CabXVendorCoverageRequest;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.CarDetailsRequest;
import com.ralvirex.premium.taxipro.model.requests.GetNearestMapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.requests.ReleaseBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.RouteRequest;
import com.ralvirex.premium.taxipro.model.requests.SendEmailReceiptRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CabXVendorCoverageResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RouteResponse;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.CreditCardHelper;
import com.ralvirex.premium.util.IAppStateChanger;
import com.ralvirex.premium.util.LocationClient;
import com.ralvirex.premium.util.MapScaleGestureDetector;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.util.PromotionsTool;
import com.ralvirex.premium.util.SmoothLocationTracker;
import com.ralvirex.premium.view.InfoBubble;
import com.ralvirex.premium.view.MapLayout;
import com.ralvirex.premium.view.MyBookingsAdapter;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the callback interfaces of the navigation fragment, quick pick, booking list, login,
 * location client and flight search, so each of them calls back into this one activity.
 */
public class TaxiPro extends AppCompatActivity implements View.OnClickListener,
        NavigationFragment.NavigationItemSelected, QuickPickFragment.QuickPickActionHandler,
        FragmentManager.OnBackStackChangedListener, MyBookingsAdapter.BookingActionListener, IAppStateChanger, RegisterFragmentInlayLogin.LoginSuccessfulListener, LocationClient.LocationCallbacks, FlightSearchFragment.OnFlightChosenListener {

    /**
     * Preference keys used with getPreferences. CONTACTING_DRIVER_KEY marks a booking still
     * waiting for a driver reply, and the timeout key marks that the wait ran out.
     * checkContactingDriver reads both, and removeContactingDriverKey always clears both together.
     */
    private final String CONTACTING_DRIVER_KEY = "CONTACTING_DRIVER_KEY";
    private final String CONTACTING_DRIVER_TIMEOUT_KEY = "CONTACTING_DRIVER_TIMEOUT_KEY";
    private final String STORED_COUNTRY_KEY = "STORED_COUNTRY";

    // GUI Configuration.
    private final int MAXIMUM_NUM_BOOKINGS_NOTIFICATION = 5;

    /**
     * Recreated on every initDrawerLayout call. The login, logout and about toggles call
     * invalidateMenu on it, and onCreateNavigationMenu builds its content.
     */
    private NavigationFragment navigationMenu;

    // Version
    private String version;

    // The current map.
    private GoogleMap map;

    // Taxi POIs.
    private List<POIMarker> taxis = null;
    // Kabx vendors coverage.
    private List<Circle> kabx_vendor_coverage = null;

    // The booking prep details.
    private List<Polyline> bookingRoute = null;
    /**
     * Markers owned by this activity. The clear methods remove a marker from the map and null its
     * field, so a null field means no such marker is shown.
     */
    private Marker pickupMarker = null;
    private Marker dropoffMarker = null;
    /**
     * The booking being built. Null means pickup mode (see isPickupMode). setPickup,
     * onFlightChosen and the best-offer search in reloadTaxis create it; showBookingComplete and
     * resetBooking drop it.
     */
    private Booking booking = null;

    // The google play services details.
    private static boolean googlePlayServices;

    // Centre on me.
    private boolean centreOnMe = false;

    // On the about page?
    private boolean showAbout = false;

    // Is the search view expanded?
    private boolean searchExpanded = false;

    // Time limit in minutes for taxi search.
    private final int mTaxiSearchTimeLimit = 1;

    /**
     * Radius within which a previous taxi search may be reused. Together with the one-minute
     * limit, a camera move of 300 m inside that minute reuses the cached ETA, while a move of 600
     * m sends a new request.
     */
    private final float mTaxiSearchTolerance = 500;         // in metres

    /**
     * Smallest camera movement that getAddressInfo treats as a move needing a new address. A 2 m
     * drift reuses mPreviousAddress; a 4 m move does not.
     */
    private final float mAddressTolerance = 3.5f;           // in metres

    /**
     * Camera target at which mPreviousAddress was shown. It is reset to 0,0 whenever no address is
     * shown, so the next hasMapMoved check then counts any real position as a move.
     */
    private double mPreviousLat = 0, mPreviousLng = 0;

    /**
     * Built in onCreate, and again in onResume if it is missing. Almost every method branches on
     * its state, so it must exist before any callback runs.
     */
    AppStateController mAppStateController = null;

    /**
     * Set to one minute after the last successful taxi search, and nulled after a failed one so
     * that the cache counts as invalid.
     */
    private Calendar mTaxiSearchExpiry;
    /**
     * Last address shown in the edit-address panel. getAddressInfo reuses it while the camera
     * stays within mAddressTolerance of mPreviousLat/mPreviousLng.
     */
    private NewFormatAddress mPreviousAddress;
    /**
     * Address at which the cached taxi search was made. It is checked together with
     * mTaxiSearchExpiry in taxiMarkersStillValid.
     */
    private NewFormatAddress mPreviousTaxisAddress;
    /**
     * Last ETA text written by updateMarkerEta, including the unknown-ETA text, which is
     * non-empty. reloadTaxis shows it again without a request while the cached search is valid.
     */
    private String mPreviousEta;
    private SmoothLocationTracker mSmoothLocationTracker = null;

    private MenuItem mnuPickup;
    private MenuItem mnuMyBookings;
    /**
     * Badge views looked up lazily in updateActiveBookingsNotification. They stay null until those
     * views exist in the layout or menu.
     */
    private TextView mActiveBookingsIcon = null;
    private TextView mMyBookingsIcon = null;
    private MenuItem showMap;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawer;
    private Toolbar mToolbar;
    private CreditCardHelper mCreditCardHelper;
    /**
     * Both content fragments are created once and swapped into frgContent by
     * showSimpleModeOverlay, so each switch between map and simple mode reuses the same instances.
     */
    private MapModeFragment mMapModeFragment = new MapModeFragment();
    private SimpleModeFragment mSimpleModeFragment = new SimpleModeFragment();

    /**
     * Enter, exit, pop-enter and pop-exit animations, in the order that setCustomAnimations takes
     * them (see showSimpleModeOverlay).
     */
    public static int[] sOverlayAnimations = new int[]{R.anim.slide_left, R.anim.push_left, R.anim.push_right, R.anim.slide_right};
    /**
     * Set by the constructor. The static helpers reach the activity through this field without a
     * null check, so they act on the most recently constructed TaxiPro.
     */
    private static TaxiPro instance;
    /**
     * Marker for the tracked car. setDispatchMarker creates it once, and after that only moves it
     * and swaps its icon.
     */
    private static Marker dispatch = null;
    /**
     * Non-null while a progress dialog from createProgressDialogFragment is tracked.
     * showProgressDialog checks it so that a second dialog is not stacked on the first.
     */
    private static ProgressDialogFragment mCustomProgressDialog = null;
    /**
     * Tracking state shared with the static booking-event and tracking handlers.
     * showTrackingItems(false) clears viewedBooking, viewedCar and viewedRoute together.
     */
    private static BookingDescription viewedBooking = null;
    private static CarDetails viewedCar = null;

    private static Route viewedRoute = null;
    /**
     * Created lazily on the main looper by safeAction. Until the first post, removeActions does
     * nothing.
     */
    private static Handler safeHandler = null;

    /**
     * Parsed in onCreate only when directional taxi markers are configured. getTaxiMarkerImage
     * reads it only under the same configuration flag.
     */
    private SVG mTaxiMarkerSVG;
    /**
     * Scale applied to the SVG's own size before screen density. For example, a drawing 200 units
     * wide becomes 25 × density pixels.
     */
    private float mTaxiMarkerScale = 0.125f;

    /**
     * Zoom that showCoverage animates to before the vendor coverage circles are shown.
     */
    private static final float KABX_ZOOM_LEVEL = 9.2f;

    /**
     * Tag for the SupportMapFragment. init adds the fragment under this tag and onResume finds it
     * again by the same tag.
     */
    private static final String MAP_FRAGMENT = "TAXI_PRO_MAP_FRAGMENT";

    /**
     * Draws one circle per vendor coverage area and keeps each circle in kabx_vendor_coverage, so
     * showKabXCoverage can toggle it later. Fill, stroke and alpha 64 of 255 make the circles
     * translucent. Areas whose id equals the configured FLEET_ID get one fill and all others the
     * other fill. The radius drawn is half the reported radius. A null or failed reply draws
     * nothing and leaves the list empty, so the next showKabXCoverage(true) requests the coverage
     * again.
     */
    Action<BaseResponse> invokeCabXCoverage = new Action<BaseResponse>() {

        @Override
        public void run(BaseResponse value) {
            int fill_colour_other = Color.argb(64, 0xFF, 0x80, 0x00);
            int fill_colour_kabx = Color.argb(64, 0x00, 0x94, 0xFF);
            int stroke_colour = Color.argb(64, 0x40, 0x40, 0x40);
            if (value != null && value.isSuccess()) {
                CabXVendorCoverageResponse response = (CabXVendorCoverageResponse)value;
                for (VendorCoverage v : response.getResult().getCoverageList()) {
                    kabx_vendor_coverage.add(map.addCircle(new CircleOptions()
                            .center(new LatLng(v.getCentre().getLatitude(), v.getCentre().getLongitude()))
                            .fillColor(v.getId() == TaxiProApp.getConfig().FLEET_ID ? fill_colour_kabx : fill_colour_other)
                            .radius(v.getRadius() / 2)
                            .strokeWidth(1)
                            .strokeColor(stroke_colour)
                            .visible(true)));
                }
            }
        }

    };

    /**
     * Posted with a 500 ms debounce by invokeLocationInfo. The MAIN check is repeated here because
     * the state may have changed during the delay.
     */
    public Runnable showLocationInfo = new Runnable() {

        @Override
        public void run() {
            if (mAppStateController.getAppState() == AppStateController.AppState.MAIN) {
                getAddressInfo();
            }
        }
    };

    /**
     * Registered on MapLayout in init. Touch down fades the centre pin out and release fades it
     * back in.
     */
    Action<Boolean> onMapTouch = new Action<Boolean>() {

        @Override
        public void run(Boolean down) {
            if (down) {
                mMapModeFragment.fadeCentreOut();
            } else {
                mMapModeFragment.fadeCentreIn();
            }
        }

    };

    /**
     * Publishing this in the constructor is what lets the static helpers work, since they read
     * instance directly.
     */
    public TaxiPro() {
        super();
        instance = this;
    }

    /**
     * Request code 100 carries a card scan result read from the io.card.payment.scanResult extra.
     * It goes to the current overlay, which must be the credit card fragment for the cast to hold.
     * Code 301 goes to the card helper's register-card handling. Any other code goes to the
     * superclass, so fragment-started requests still reach their fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case CcFragmentInlayAddCard.CC_SCAN_REQUEST_CODE: {
                if (data != null) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    CcFragment currOverlayFragment = (CcFragment)OverlayController.INSTANCE.getCurrentOverlayFragment();
                    currOverlayFragment.setCcDetailsFromScan(scanResult);
                }
                break;
            }
            case (301):
                mCreditCardHelper.processJudoRegisterCardResult(getApplicationContext(), resultCode, data);
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    // Initialise the main taxipro instance.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. Drawer, toolbar and the Play services check come before the
        // state controller. The overlay controller and card helper are initialised before init(),
        // which may show the register overlay at once.
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_main);

        // Parsed once here, so each taxi marker only has to render it. It must be loaded under the
        // same flag that getTaxiMarkerImage checks.
        if(TaxiProApp.getConfig().USEDIRECTIONALTAXIMARKERS){
            mTaxiMarkerSVG = SVGParser.getSVGFromResource(getResources(), R.raw.ic_taxi_2, Color.WHITE, getResources().getColor(R.color.taxi_marker_colour));
        }

        initDrawerLayout();

        // Determine whether google play is available.
        checkGooglePlayServices();

        AppStateController.AppState startingState = AppStateController.AppState.MAIN;

        /*
        If either martin is enabled, or the show map preference is set, the map view should be shown first.
        Otherwise the simple view should be shown.
         */
        if(!TaxiProApp.isShowMap() && !MARTIN.isENABLE()) {
            startingState = AppStateController.AppState.SIMPLE_MAIN;
            // showSimpleModeOverlay only swaps fragments, so it can run before mAppStateController
            // exists. The chosen state goes to the controller's constructor instead.
            showSimpleModeOverlay(true);
        } else {
            showSimpleModeOverlay(false);
        }

        mAppStateController = new AppStateController(this, startingState);

        OverlayController.INSTANCE.init(R.id.frgOverlay, getSupportFragmentManager());

        mCreditCardHelper = new CreditCardHelper();
        mCreditCardHelper.initialiseJudo(getApplicationContext());

        // Start the default activity.
        if (googlePlayServices) {
            // Without Play services, the map, location client, marker lists and auto-login are
            // never set up. The taxi and coverage lists stay null, and onResume skips the map
            // request.
            init();
        }

        // MARTIN tooling is initialised only for DEBUG configurations. Otherwise its button is set
        // INVISIBLE rather than GONE, so it keeps its layout space.
        if (TaxiProApp.getConfig().DEBUG) {
            MARTIN.INIT_MARTIN_DEBUG(true, findViewById(R.id.btn_martin_debug), this);
        } else {
            findViewById(R.id.btn_martin_debug).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The hardware menu key toggles the drawer, but only while the drawer indicator is enabled, so
     * a drawer locked by lockDrawer stays shut. The key event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                if (!mDrawer.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer.openDrawer(Gravity.LEFT);
                } else {
                    mDrawer.closeDrawer(Gravity.LEFT);
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * syncState after restoration keeps the toggle icon matching the drawer's open or closed
     * state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sAppClosed follows the lifecycle: false from here while resumed, and true again after
        // onPause.
        BookingNotificationService.sAppClosed = false;

        AppStateController.AppState state;
        if (!TaxiProApp.isShowMap() && !MARTIN.isENABLE()) {
            state = AppStateController.AppState.SIMPLE_MAIN;
        } else {
            state = AppStateController.AppState.MAIN;
        }

        // The state computed above is used only when the controller is missing. An existing
        // controller keeps whatever state it is in.
        if (mAppStateController == null) {
            mAppStateController = new AppStateController(this, state);
        }

        if (mCreditCardHelper == null) {
            mCreditCardHelper = new CreditCardHelper();
        }

        supportInvalidateOptionsMenu();

        // The map is requested only while map is null, so once onMapReady has set it, later
        // resumes skip this block. If the callback delivers no map, Play services is marked
        // unavailable for the rest of the session.
        if (this.map == null && googlePlayServices) {
            TaxiProApp.updatePopularLocations();
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map == null) {
                        Toast.makeText(getApplication(), R.string.google_location_service_unavailable, Toast.LENGTH_LONG).show();
                        googlePlayServices = false;
                    } else {
                        ((MapLayout) findViewById(R.id.mapLayout)).setMapScaleGestureDetector(new MapScaleGestureDetector(map));
                        map.getUiSettings().setZoomControlsEnabled(false);
                        map.getUiSettings().setRotateGesturesEnabled(false);
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                        map.getUiSettings().setCompassEnabled(false);

                        // Accounts are retrieved 10 seconds after the map is ready. LOGIN is
                        // re-checked when the Runnable runs, so a session that ended meanwhile
                        // triggers nothing.
                        safeAction(new Runnable() {
                            @Override
                            public void run() {
                                if (TaxiProApp.getSession().LOGIN != null) {
                                    TaxiProApp.getSession().retrieveAccounts();
                                }
                            }
                        }, 10000);
                    }
                }
            });
        }
        // Events and tracking start only for a logged-in session. onPause stops both, so they run
        // only while the activity is resumed.
        if (TaxiProApp.getSession().LOGIN != null){
            TaxiProApp.startEvents();
            PromotionsTool.checkForPromoCode(this);

            // Resuming in a state that shows tracking items restarts tracking for the remembered
            // viewedBooking, which fetches the car details again.
            if(mAppStateController.getShowTrackingItems()){
                if(viewedBooking!=null)
                    startTracking(viewedBooking);
            }
        }

        // Log app activation for facebook insights.
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(TaxiProApp.getInstance(), getString(R.string.facebook_app_id));

        // Called here and again in onPostResume. The first call to find a flag clears both flags,
        // so the alert appears only once.
        checkContactingDriver();

        // Load in last known country.
        loadLastCountry();

        initNavBottomBar();

        // A resumed activity always starts with the edit-address panel collapsed.
        EditAddressFragment editAddress = mMapModeFragment.getEditAddress();
        if(editAddress!=null)
            editAddress.forceCollapseEditView();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        checkContactingDriver();
    }

    /**
     * Saving the country here lets loadLastCountry restore it on a later resume, even after the
     * process restarts, because it is kept in preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TaxiProApp.stopEvents();
        TaxiProApp.stopTracking();
        // Save most recently detected country to settings.
        saveLastCountry();
        BookingNotificationService.sAppClosed = true;
    }

    /**
     * The location client is a singleton. Only when it is connected are updates stopped, its state
     * saved and then the client disconnected, in that order.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(LocationClient.INSTANCE.isConnected()) {
            LocationClient.INSTANCE.stopLocationUpdates();
            LocationClient.INSTANCE.saveLocationState();
            LocationClient.INSTANCE.disconnect();
        }
    }

    // Set up the toolbar, navigation drawer and navigation menu.
    protected void initDrawerLayout() {
        // The null check makes the toolbar and toggle setup run only once. The navigation fragment
        // below is replaced on every call.
        if (mDrawer == null) {
            mDrawer = (DrawerLayout) findViewById(R.id.drwNavigation);
            mDrawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            // Opening or closing the drawer invalidates the options menu, so the menu is rebuilt
            // for the new drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.close, R.string.close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    TaxiPro.this.supportInvalidateOptionsMenu();
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    TaxiPro.this.supportInvalidateOptionsMenu();
                    super.onDrawerClosed(drawerView);
                }
            };
            mDrawer.setDrawerListener(mDrawerToggle);
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // The back arrow is tinted with the foreground colour. While the drawer indicator is
            // disabled, the toolbar shows this arrow, and clicking it runs onBackPressed.
            Drawable homeAsUpArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.abc_ic_ab_back_mtrl_am_alpha, getTheme());
            homeAsUpArrow.setColorFilter(getResources().getColor(R.color.primary_foreground_colour), PorterDuff.Mode.SRC_ATOP);
            mDrawerToggle.setHomeAsUpIndicator(homeAsUpArrow);
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TaxiPro.this.onBackPressed();
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }
        navigationMenu = new NavigationFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frmNavigationMenu, navigationMenu).commit();
    }

    /**
     * The drawer toggle gets the item first. If the toggle does not consume it, the home item acts
     * as Back, and any other item goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * Back is routed by app state. Overlay states pop the current overlay. PLACE_BOOKING moves the
     * map back to the pickup and drops the booking. CONTACTING_DRIVER and JOURNEY_COMPLETE ignore
     * Back. Simple-mode sub-states close their panel. Only the main screen with the drawer closed
     * and the edit panel collapsed reaches the system Back.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (mAppStateController.getAppState() == AppStateController.AppState.REGISTER
                || mAppStateController.getAppState() == AppStateController.AppState.CREDIT_CARD
                || mAppStateController.getAppState() == AppStateController.AppState.ACCOUNTS
                || mAppStateController.getAppState() == AppStateController.AppState.QUICK_PICK_DROPOFF
                || mAppStateController.getAppState() == AppStateController.AppState.REQUIREMENTS
                || mAppStateController.getAppState() == AppStateController.AppState.THREE_D_SECURE
                || mAppStateController.getAppState() == AppStateController.AppState.TRACKING
                || mAppStateController.getAppState() == AppStateController.AppState.MY_BOOKINGS
                || mAppStateController.getAppState() == AppStateController.AppState.MY_PROFILE
                || mAppStateController.getAppState() == AppStateController.AppState.QUICK_PICK_PICKUP
                || mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_DROPOFF
                || mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_DROPOFF_SEARCH
                || mAppStateController.getAppState() == AppStateController.AppState.FLIGHT_SEARCH) {
            OverlayController.INSTANCE.goBack();
        } else if (mAppStateController.getAppState() == AppStateController.AppState.PLACE_BOOKING) {
            // The map moves and the booking is reset only when a pickup exists; the main screen is
            // shown either way.
            if (booking != null && booking.getPickup() != null) {
                moveToAddress(NewFormatAddress.parseFromOldAddress(booking.getPickup()));
                resetBooking();
            }
            showMainScreen();
        } else if(mAppStateController.getAppState() == AppStateController.AppState.CONTACTING_DRIVER
                || mAppStateController.getAppState() == AppStateController.AppState.JOURNEY_COMPLETE) {
            // Disabled
        } else if (mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_CONFIRM) {
            mSimpleModeFragment.hideEditAddress();
        } else if (mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_SEARCH) {
            mSimpleModeFragment.hideSearch();
        } else {
            if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
                mDrawer.closeDrawer(Gravity.LEFT);
            } else {
                EditAddressFragment frg = mMapModeFragment.getEditAddress();
                if (frg != null && frg.getState() != EditAddressFragment.COLLAPSED) {
                    frg.forceCollapseEditView();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Reads the static flag set by checkGooglePlayServices, which onMapReady also clears if it
     * receives no map.
     */
    public static boolean hasGooglePlayServices() {
        return googlePlayServices;
    }

    // Check to see if Google Play is available.
    private void checkGooglePlayServices() {
        // SUCCESS and SERVICE_VERSION_UPDATE_REQUIRED both count as available, so an outdated Play
        // services still gets init() and no error dialog. Every other code shows Google's error
        // dialog with request code 0.
        int err = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (err) {
            case ConnectionResult.SUCCESS:
                googlePlayServices = true;
                break;
            case ConnectionResult.SERVICE_MISSING:
                googlePlayServices = false;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googlePlayServices = true;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                googlePlayServices = false;
                break;
            default:
                googlePlayServices = false;
                break;
        }

        if (!googlePlayServices) {
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(err, this, 0);
            dlg.show();
        }
    }

    /**
     * popBackStack is asynchronous, so the count is read once and one pop is queued per entry; the
     * loop does not wait for the stack to shrink.
     */
    private void clearFragmentBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = count; i > 0; i--) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Disabling the indicator makes the toolbar show the back arrow, and the lock keeps the drawer
     * closed against both swipes and the menu key. Does nothing before initDrawerLayout has run.
     */
    public void lockDrawer() {
        if (mDrawerToggle != null && mDrawer != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
    }

    public void unlockDrawer() {
        if (mDrawerToggle != null && mDrawer != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
    }

    // Guarantee that the action will be executed on the main thread.
    public static void safeAction(Runnable action) {
        safeAction(action, 0);
    }

    /**
     * Cancels a pending post of this exact Runnable object. A new anonymous Runnable with the same
     * code would not match.
     */
    public static void removeActions(Runnable action) {
        if (safeHandler != null) {
            safeHandler.removeCallbacks(action);
        }
    }

    /**
     * A positive delay first removes any pending post of the same Runnable, so repeated calls
     * restart the timer. For example, invokeLocationInfo at 0 ms and again at 300 ms runs
     * showLocationInfo once, at 800 ms. A zero or negative delay posts at once with no
     * de-duplication. The handler is built from instance, so a TaxiPro must have been constructed
     * before the first call.
     */
    public static void safeAction(Runnable action, int delay) {
        if (safeHandler == null) {
            safeHandler = new Handler(instance.getMainLooper());
        }
        if (delay > 0) {
            safeHandler.removeCallbacks(action);
            safeHandler.postDelayed(action, delay);
        } else {
            safeHandler.post(action);
        }
    }

    protected BitmapDescriptor createPin(int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    // Whether the previous taxi search is still recent and close enough to reuse.
    private boolean taxiMarkersStillValid(NewFormatAddress newAddress) {
        boolean result = false;
        if (mTaxiSearchExpiry != null && mPreviousTaxisAddress != null && newAddress != null) {
            // Valid only while the current time has not passed the expiry, which is one minute
            // after the last successful search, and the new address is under 500 m from the
            // searched one. Any null input makes the cache invalid.
            if (!mTaxiSearchExpiry.before(Calendar.getInstance())) {
                // They're valid for the next zone and time threshold only
                float distance[] = new float[1];
                Location.distanceBetween(newAddress.getLatitude(), newAddress.getLongitude(), mPreviousTaxisAddress.getLatitude(),
                        mPreviousTaxisAddress.getLongitude(), distance);
                result = distance[0] < mTaxiSearchTolerance;
            }
        }
        return result;
    }

    // Reload the taxis at address.
    private void reloadTaxis(final NewFormatAddress address) {

        // In best-offer mode the pickup is written into booking, creating a booking if needed, and
        // a best-offer search runs. This is independent of the taxi markers below.
        if(MARTIN.isDoBestOfferOnMap()){
            if(booking == null)
                booking = new Booking();

            if(booking != null){
                booking.setPickup(Address.parseFromNewFormatAddress(address));
                MARTIN.SEARCH_BEST_OFFER(booking);
            }
        }

        // Nothing is requested when the state hides taxis or the map is not ready; the ETA is then
        // shown as unknown.
        if (shouldShowTaxis() && !MARTIN.isDisableNearestTaxiSearch()) {
            // A cached ETA is reused without a request while the last search is still valid for
            // this address.
            if (mPreviousEta != null && !mPreviousEta.equals("") && taxiMarkersStillValid(address)) {
                mMapModeFragment.setEta(mPreviousEta);
                mMapModeFragment.updateEtaStatus(MapModeFragment.EtaDisplayStatus.SHOW_ETA);
            } else {
                mMapModeFragment.updateEtaStatus(MapModeFragment.EtaDisplayStatus.SHOW_PROGRESS);

                // The request position is the camera target, while the cache below records the
                // address argument.
                MapMarkersRequest request = new MapMarkersRequest();
                request.setLatitude(map.getCameraPosition().target.latitude);
                request.setLongitude(map.getCameraPosition().target.longitude);
                request.setVersion(version);
                ArrayList<String> types = new ArrayList<>();
                types.add(NewFormatPointOfInterest.TAXI);
                request.setTypes(types);
                TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

                    @Override
                    public void run(BaseResponse value) {
                        // Success starts a one-minute cache window and draws the markers, which
                        // also sets the ETA. Failure clears the cache so that the next call asks
                        // again.
                        if (value != null && value.isSuccess()) {
                            mPreviousTaxisAddress = address;
                            mTaxiSearchExpiry = Calendar.getInstance();
                            mTaxiSearchExpiry.add(Calendar.MINUTE, mTaxiSearchTimeLimit);
                            showTaxiMarkers(NewFormatPointOfInterest.parseFromOldPOIList(((MapMarkersResponse) value).getResult().getMapMarkers()));
                        } else {
                            // Unable to determine the ETA.
                            mMapModeFragment.setEta(getString(R.string.eta_unknown));
                            mPreviousTaxisAddress = null;
                            mTaxiSearchExpiry = null;
                            updateMarkerEta(-1);
                        }
                        // Runs after both branches. On success the marker ETA itself is applied a
                        // little later, because showTaxiMarkers posts its work to the main
                        // handler.
                        mMapModeFragment.updateEtaStatus(MapModeFragment.EtaDisplayStatus.SHOW_ETA);
                    }
                });
            }
        } else {
            updateMarkerEta(-1);
            mMapModeFragment.updateEtaStatus(MapModeFragment.EtaDisplayStatus.SHOW_ETA);
        }
    }

    /**
     * Enables or disables both the menu item and its action view. Does nothing until mnuPickup is
     * set.
     */
    private void enablePickupOption(boolean enabled) {
        if (mnuPickup != null) {
            mnuPickup.setEnabled(enabled);
            MenuItemCompat.getActionView(mnuPickup).setEnabled(enabled);
        }
    }

    private void showLookingForAddress() {
        EditAddressFragment editAddress = mMapModeFragment.getEditAddress();
        if (editAddress != null) {
            editAddress.showLookingForAddress();
        }
        enablePickupOption(false);
    }

    /**
     * Sends a nearest-address request for the device position with no callback, so the reply is
     * not handled here. Nothing is sent without a location fix.
     */
    private void locateCountry() {
        Location location = LocationClient.INSTANCE.getCurrentLocation();
        if (location != null) {
            NearestAddressRequest request = new NearestAddressRequest();
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
            TaxiProApp.getCommunicator().makeRequest(request, null);
        }
    }

    /**
     * Measures the distance from the position where the last address was shown; 3.5 m or more
     * counts as moved. After the anchor is reset to 0,0, any real position counts as moved.
     */
    private boolean hasMapMoved(double lat, double lng) {
        float distance[] = new float[1];
        Location.distanceBetween(lat, lng, mPreviousLat, mPreviousLng, distance);
        return distance[0] >= mAddressTolerance;
    }

    // Determine address details for the selected marker.
    private void getAddressInfo() {
        // Resolves the camera target through a chain of sources, cheapest first: the previous
        // address if the camera moved under 3.5 m; the session's nearest known address; a local
        // popular location, skipped when the last country is "CO"; the nearest server map marker;
        // and finally the server's nearest address. Each hit both shows the address and reloads
        // the taxis.
        if (map != null) {
            final double lat = map.getCameraPosition().target.latitude;
            final double lng = map.getCameraPosition().target.longitude;

            if(MARTIN.isPrintLatLng())
                MARTIN.PRINT_LAT_LNG(lat,lng);

            if (mPreviousAddress != null && !hasMapMoved(lat, lng)) {
                showAddressInfo(mPreviousAddress, lat, lng);
                reloadTaxis(mPreviousAddress);
            } else {
                NewFormatAddress recent = TaxiProApp.getSession().getNearestAddress(lat, lng, null);
                if (recent != null) {
                    showAddressInfo(recent, lat, lng);
                    reloadTaxis(recent);
                } else {
                    if (!NewFormatAddress.getLastKnownCountry().equalsIgnoreCase("CO")) {
                        NewFormatAddress localAddress = TaxiProApp.getLocalPopularLocation(lat, lng);
                        if (localAddress != null) {
                            showAddressInfo(localAddress, lat, lng);
                            reloadTaxis(localAddress);
                            return;
                        }
                    }
                    // While a network lookup runs, the panel shows its searching text, the pickup
                    // option is disabled and address editing is turned off.
                    showLookingForAddress();
                    mMapModeFragment.enableEditAddress(false);
                    if (!MARTIN.isDisableNearestPlacesSearch()) {
                        GetNearestMapMarkersRequest request = new GetNearestMapMarkersRequest();
                        request.setLatitude(lat);
                        request.setLongitude(lng);
                        // Up to 10 markers are requested, excluding Google results, but only the
                        // first one in the reply is used.
                        request.setMaximum(10);
                        request.setIncludeGoogle(false);
                        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
                            @Override
                            public void run(BaseResponse value) {
                                GetNearestMapMarkersResponse response = (GetNearestMapMarkersResponse) value;
                                if (response == null || !response.isSuccess()
                                        || response.getResult().getMapMarkers() == null || response.getResult().getMapMarkers().size() == 0) {
                                    // Default to whatever the server thinks the location is.
                                    defaultAddressLookup(lat, lng);
                                } else {
                                    NewFormatAddress local = NewFormatAddress.parseFromOldAddress(response.getResult().getMapMarkers().get(0));
                                    float[] results = new float[1];
                                    Location.distanceBetween(lat, lng, local.getLatitude(), local.getLongitude(), results);
                                    // The first marker is used only when it lies strictly between
                                    // 0 and 50 m from the camera. A marker exactly at the camera
                                    // (0 m) or 80 m away falls through to the server's
                                    // nearest-address lookup.
                                    if (results[0] < 50 && results[0] > 0) {
                                        showAddressResult(local, lat, lng);
                                    } else {
                                        defaultAddressLookup(lat, lng);
                                    }
                                }
                            }
                        });
                    } else {
                        defaultAddressLookup(lat, lng);
                    }
                }
            }
        }
    }

    /**
     * An address more than 5 km from the camera is rejected: showAddressInfo(null) resets the
     * previous-address anchor to 0,0 without updating the panel, and the taxi markers are removed.
     * Otherwise the taxis are reloaded and then the address is shown.
     */
    private void showAddressResult(NewFormatAddress address, final double lat, final double lng) {
        float[] distance = new float[1];
        Location.distanceBetween(address.getLatitude(), address.getLongitude(), lat, lng, distance);
        if (distance[0] > 5000) {
            showAddressInfo(null, 0, 0);
            clearTaxis();
        } else {
            reloadTaxis(address);
            showAddressInfo(address, lat, lng);
        }
    }

    /**
     * must_store_country is captured before the request is sent, so the country is saved only when
     * none was known at send time. saveLastCountry then stores whatever country is current when
     * the reply arrives, and only if it is non-empty.
     */
    private void defaultAddressLookup(final double lat, final double lng) {
        NearestAddressRequest request = new NearestAddressRequest();
        request.setLatitude(lat);
        request.setLongitude(lng);
        final boolean must_store_country = NewFormatAddress.getLastKnownCountry() == null || NewFormatAddress.getLastKnownCountry().equals("");
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {
                    NearestAddressResponse response = (NearestAddressResponse)value;
                    NewFormatAddress addr = NewFormatAddress.parseFromOldAddress(response.getAddress());
                    if (must_store_country) {
                        saveLastCountry();
                    }
                    // A reply without a usable address is dropped, so the panel keeps its
                    // searching text.
                    if (addr != null && addr.hasAddress()) {
                        showAddressResult(addr, lat, lng);
                    }
                } else if (value != null) {
                    if (value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()) {
                        if(value.getResult().getInfo().getMessages().get(0).getCode() != null) {
                            if (value.getResult().getInfo().getMessages().get(0).getCode().equalsIgnoreCase("SERVICEUNAVAILABLE")) {
                                showGoogleLocationServiceUnavailableWarning();
                            }
                        }
                    }
                } else {
                    // Unknown error, show the standard server error message.
                    Toast.makeText(getApplication(), R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * min_eta of -1 means no car. Any other value is divided by 60 with integer division, adjusted
     * by Extensions.getEtaCorrection for the current time, and shown only if below
     * TAXI_ESTIMATE_MAX_TIME; for example, 450 gives 7 before correction. Otherwise the map shows
     * the unknown-ETA text, the simple-mode label shows two dashes, and mPreviousEta caches the
     * unknown text.
     */
    private void updateMarkerEta(int min_eta) {

        int max_eta = TaxiProApp.getConfig().TAXI_ESTIMATE_MAX_TIME;
        boolean car_available = false;
        if (min_eta != -1) {
            // Calculate the correction.
            int corrected_eta = Extensions.getEtaCorrection(min_eta / 60, Calendar.getInstance());
            if (corrected_eta < max_eta) {
                String new_eta = String.valueOf(corrected_eta);
                mMapModeFragment.setEta(String.valueOf(corrected_eta));
                TextView simpleEtaTv = (TextView)findViewById(R.id.lblSimpleEtaMins);
                if (simpleEtaTv != null) {
                    simpleEtaTv.setText(new_eta);
                }
                mPreviousEta = new_eta;
                car_available = true;
            }
        }

        if (!car_available) {
            mPreviousEta = getString(R.string.eta_unknown);
            mMapModeFragment.setEta(getString(R.string.eta_unknown));
            TextView simpleEtaTv = (TextView)findViewById(R.id.lblSimpleEtaMins);
            if (simpleEtaTv != null) {
                simpleEtaTv.setText(R.string.two_dashes);
            }
        }
    }

    // Show the list of taxis.
    private void showTaxiMarkers(final List<NewFormatPointOfInterest> new_taxis) {
        // All marker work is posted to the main thread because this runs from a network callback.
        // Old markers are removed first, so each reply replaces the set instead of adding to it.
        Runnable execute = new Runnable() {

            @Override
            public void run() {
                clearTaxis();
                int minEta = -1;
                if (shouldShowTaxis()) {
                    for(NewFormatPointOfInterest poi : new_taxis) {
                        POIMarker newMarker = new POIMarker();
                        newMarker.setPOI(poi);
                        // Directional markers are flat, anchored at their centre and rotated by
                        // the POI heading. The other markers are anchored at their bottom centre,
                        // like a pin.
                        newMarker.setMarker(map.addMarker(new MarkerOptions()
                            .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                            .flat(TaxiProApp.getConfig().USEDIRECTIONALTAXIMARKERS)
                            .icon(getTaxiMarkerImage(mTaxiMarkerScale, mTaxiMarkerScale, poi.getHeading()))
                            .anchor(0.5f, TaxiProApp.getConfig().USEDIRECTIONALTAXIMARKERS ? 0.5f : 1f)));
                        taxis.add(newMarker);
                        // Only the first POI's average ETA is kept, so the ETA shown follows the
                        // order of the server's list.
                        if (minEta == -1) {
                            minEta = poi.getAverageEta();
                        }
                    }
                }
                updateMarkerEta(minEta);
            }
        };
        safeAction(execute);
    }

    private void initCabXCoverage() {
        CabXVendorCoverageRequest request = new CabXVendorCoverageRequest();
        TaxiProApp.getCommunicator().makeRequest(request, invokeCabXCoverage);
    }

    /**
     * False until onMapReady has set the map, and also whenever the state controller hides taxis.
     */
    private boolean shouldShowTaxis() {
        return map != null && mAppStateController.getShowTaxis();
    }

    /**
     * Circles load lazily. The first showKabXCoverage(true) with an empty list requests them, and
     * later calls only toggle visibility. Hiding with no circles loaded does nothing.
     */
    private void showKabXCoverage(boolean visible) {
        if (kabx_vendor_coverage != null && kabx_vendor_coverage.size() > 0) {
            for (Circle circle : kabx_vendor_coverage) {
                if (circle.isVisible() != visible) {
                    circle.setVisible(visible);
                }
            }
        } else if (visible) {
            initCabXCoverage();
        }
    }

    /**
     * Tolerates being called before init, while taxis is still null. The list object is kept and
     * emptied.
     */
    private void clearTaxis() {
        if (taxis != null) {
            for (POIMarker taxi : taxis) {
                taxi.getMarker().remove();
            }
            taxis.clear();
        }
    }

    /**
     * Removes only the lines in the current list. showRouteDetails replaces the list with a new
     * one on each call.
     */
    private void clearRoute() {
        if (bookingRoute != null) {
            for (Polyline line : bookingRoute) {
                line.remove();
            }
            bookingRoute.clear();
        }
    }

    private void clearPickupPin() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }
    private void clearDropoffPin() {
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
        }
    }

    private void clearDispatchMarker() {
        if (dispatch != null) {
            dispatch.remove();
            dispatch = null;
        }
    }

    // Set the pickup pin at the current location.
    private void setPickupPin(LatLng position) {
        // The pin is a rendered info bubble with the profile glyph and the "you" label. Any
        // earlier pickup pin is removed first, so at most one exists.
        Bitmap icon = InfoBubble.getInfoBubble(this, R.string.md_profile,
                getString(R.string.you), 28, 8,
                getResources().getColor(R.color.primary_background_colour),
                getResources().getColor(R.color.primary_foreground_colour));

        clearPickupPin();
        pickupMarker = map.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
    }

    /**
     * Either the GPS provider or the network provider being enabled is enough. A provider check
     * that throws counts as disabled.
     */
    public boolean isLocationServicesEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    // Check to see if the location services are enabled.
    private boolean checkLocationServices() {
        // Returns the current state at once. The dialog only offers to open the location settings
        // screen; it does not wait for the user to change anything.
        boolean enabled = isLocationServicesEnabled();
        if (!enabled) {
            final ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.CustomAlertDialogTheme);
            final AlertDialog dlg = new AlertDialog.Builder(ctw).create();
            dlg.setMessage(String.format(getString(R.string.warning_no_gps), getString(R.string.app_name)));
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dlg.dismiss();
                }
            });
            dlg.show();
        }

        return enabled;
    }

    // Load the most recently detected country.
    private void loadLastCountry() {
        // The stored country is used only when none is known in memory, so a country found during
        // this session is never overwritten by the saved one.
        if (NewFormatAddress.getLastKnownCountry() == null || NewFormatAddress.getLastKnownCountry().equals("")) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            String country = prefs.getString(STORED_COUNTRY_KEY, null);
            if (country != null && !country.equals("")) {
                NewFormatAddress.setLastKnownCountry(country);
            }
        }
    }

    // Save the most recently detected country
    private void saveLastCountry() {
        // Null or empty countries are never written, so an already saved country is not erased.
        if (NewFormatAddress.getLastKnownCountry() != null && !NewFormatAddress.getLastKnownCountry().equals("")) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(STORED_COUNTRY_KEY, NewFormatAddress.getLastKnownCountry());
            edit.apply();
        }
    }

    // Centre the map on my current position.
    private void centreOnMe() {
        // The flag is set before the camera moves, so the camera callbacks keep it. With no
        // location fix yet, nothing moves but the flag stays set.
        if (!isLocationServicesEnabled()) {
            checkLocationServices();
        }
        centreOnMe = true;
        Location location = LocationClient.INSTANCE.getCurrentLocation();
        if (location != null) {
            setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    // Set the location to the new coordinate.
    private void setLocationImmediate(LatLng location) {
        // Acts only in MAIN. It cancels pending nearest-address requests, then moves the camera
        // with a 1 ms animation so that the completion callback still fires. The zoom is the map's
        // maximum minus 6, for example 15 when the maximum is 21. On finish, centreOnMe is set
        // back to the value captured before the move; a cancelled move clears it.
        if (mAppStateController.getAppState() == AppStateController.AppState.MAIN) {
            TaxiProApp.getCommunicator().cancelRequest(NearestAddressResponse.class.getName());
            final boolean isCentreOnMe = centreOnMe;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, map.getMaxZoomLevel() - 6), 1, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    invokeLocationInfo(false);
                    centreOnMe = isCentreOnMe;
                }

                @Override
                public void onCancel() {
                    centreOnMe = false;
                }
            });
        }
    }

    // Set the location to the new coordinate.
    private void setLocation(LatLng location) {
        // Unlike setLocationImmediate, this works in any state, animates at the default speed and
        // also cancels a pending debounced address lookup. It does nothing without a map.
        removeActions(showLocationInfo);
        TaxiProApp.getCommunicator().cancelRequest(NearestAddressResponse.class.getName());
        final boolean isCentreOnMe = centreOnMe;
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, map.getMaxZoomLevel() - 6), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    invokeLocationInfo(false);
                    centreOnMe = isCentreOnMe;
                }

                @Override
                public void onCancel() {
                    centreOnMe = false;
                }
            });
        }
    }

    /**
     * cancelCentre true switches off centreOnMe. In MAIN the address lookup is scheduled 500 ms
     * ahead, so rapid calls collapse into a single lookup.
     */
    public void invokeLocationInfo(boolean cancelCentre) {
        if (cancelCentre && centreOnMe) {
            centreOnMe = false;
        }
        if (mAppStateController.getAppState() == AppStateController.AppState.MAIN) {
            safeAction(showLocationInfo, 500);
        }
    }

    public void moveToAddress(NewFormatAddress selectedAddress) {
        setLocation(new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude()));
    }

    /**
     * When the location client connects, the country is looked up from the current fix.
     */
    @Override
    public void onConnected() {
        locateCountry();
    }

    /**
     * Every fix recentres the map. While tracking a booking whose passenger is on board, the
     * device position is used as the car position. Outside tracking, updates stop after this fix,
     * which makes doCentreOnMe a one-shot locate.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location!=null) {
            centreOnMe();
            if(mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
                if(viewedBooking.getStatus() == BookingDescription.BookingStatus.PASSENGERONBOARD)
                    updateDispatchLocation(location);
            } else {
                if(LocationClient.INSTANCE.isConnected())
                    LocationClient.INSTANCE.stopLocationUpdates();
            }
        }
    }

    /**
     * Handles the close button and the drawer's bottom-bar buttons, which initNavBottomBar
     * registers with this listener.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case android.R.id.home:
                Log.i("HOME", "CLICKED");
                break;
            case R.id.btnClose:
                mAppStateController.setAppState(AppStateController.AppState.MAIN);
                break;
            case R.id.btn_menu_share:
                handleShareBtn();
                break;
            case R.id.btn_menu_call:
                handleCallBtn();
                break;
            case R.id.btn_menu_log_in_out:
                handleLogInOutBtn();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no booking is being viewed.
     */
    public void cancelBooking_Callback() {
        if (viewedBooking != null) {
            onCancelClick(viewedBooking);
        }
    }

    public void btnEdit_OnClick(View v) {
        expandEditView();
    }

    /**
     * Static and based on instance, so it hides the keyboard for whichever view has focus in the
     * latest activity. With no focused view there is nothing to hide.
     */
    public static void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager!=null){
            View current_focused_view = instance.getCurrentFocus();
            if (current_focused_view != null) {
                inputManager.hideSoftInputFromWindow(current_focused_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Pops one back-stack entry asynchronously and does not change the app state.
     */
    public void btnPreviousPage_Click(View v) {
        getSupportFragmentManager().popBackStack();
        hideKeyboard();
    }

    /**
     * Quick pick opens only while the edit-address panel is absent or collapsed.
     */
    public void btnQuickPick_OnClick() {
        EditAddressFragment frg = mMapModeFragment.getEditAddress();
        if (frg == null || frg.getState() == EditAddressFragment.COLLAPSED) {
            showPickupQuickPickView(false);
        }
    }

    /**
     * The about items toggle showAbout and invalidate the navigation menu; onCreateNavigationMenu
     * builds the about list while showAbout is true. The other items open an overlay and close the
     * drawer.
     */
    @Override
    public void onNavigationItemSelected(int id) {
        switch(id) {
            /* ABOUT MENU ITEMS */
            case R.id.mnuBack:
                showAbout = false;
                navigationMenu.hideBackButton();
                navigationMenu.invalidateMenu();
                break;
            case R.id.mnuEmail:
                sendEmail(TaxiProApp.getConfig().EMAIL);
                break;
            case R.id.mnuFacebook:
                openWebPage(TaxiProApp.getConfig().FACEBOOK);
                break;
            case R.id.mnuPhone:
                makeCall(TaxiProApp.getConfig().PHONE);
                break;
            case R.id.mnuTwitter:
                openWebPage(TaxiProApp.getConfig().TWITTER);
                break;
            case R.id.mnuWebsite:
                openWebPage(TaxiProApp.getConfig().WEBSITE);
                break;
            /* NAVIGATION MENU ITEMS */
            case R.id.mnuAccounts:
                showAccountsView();
                mDrawer.closeDrawer(Gravity.LEFT);
                break;
            case R.id.mnuAbout:
                showAbout = true;
                navigationMenu.showBackButton();
                navigationMenu.invalidateMenu();
                break;
            case R.id.mnuCreditCard:
                showCcView(false);
                mDrawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.mnuMyBookings:
                showMyBookingsView(false);
                mDrawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.mnuTrackYourCar:
                mDrawer.closeDrawer(Gravity.LEFT);
                // Exactly one trackable booking opens tracking directly. Several show a toast and
                // open My bookings with TRACKING set to true. None shows a toast only.
                List<BookingDescription> bookings = TaxiProApp.getSession().getTrackableBookings();
                if (bookings != null && bookings.size() > 0) {
                    if (bookings.size() == 1) {
                        viewedBooking = bookings.get(0);
                        showTrackingView();
                    } else {
                        Toast.makeText(this, R.string.multiple_bookings, Toast.LENGTH_LONG).show();
                        showMyBookingsView(true);
                    }
                } else {
                    Toast.makeText(this, R.string.no_bookings_to_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mnuMyProfile:
                showMyProfile();
                mDrawer.closeDrawer(GravityCompat.START);
                break;
            default:
                break;
        }
    }

    // Open the specified webpage.
    private void openWebPage(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    // Create an email client from the given address.
    private void sendEmail(String emailAddress) {
        // ACTION_SENDTO with a mailto URI matches mail apps, and the user picks one from a
        // chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_us)));
    }

    /**
     * Builds either the main list or the about list. The main list has the base items, plus
     * logged-in items, the card item if the profile can pay by card, and accounts if either kind
     * of account is enabled. The show-map item is removed unless map controls or MARTIN are
     * enabled, and the toggle is synced with the saved choice. The about list gets one item per
     * non-empty contact setting, with the value as condensed title.
     */
    @Override
    public void onCreateNavigationMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if(!showAbout) {
            inflater.inflate(R.menu.navigation_base, menu);

            if (TaxiProApp.getSession().LOGIN != null){
                inflater.inflate(R.menu.navigation_logged_in, menu);

                if (TaxiProApp.getSession().PROFILE.canPayCreditCard()) {
                    inflater.inflate(R.menu.navigation_credit_card, menu);
                }

                if (TaxiProApp.getConfig().PURSE_ACCOUNTS_ENABLED || TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED) {
                    inflater.inflate(R.menu.navigation_accounts, menu);
                }
            }
            showMap = menu.findItem(R.id.mnuShowMap);
            if(!TaxiProApp.getConfig().SHOW_MAP_CONTROLS && !MARTIN.isENABLE())
                menu.removeItem(R.id.mnuShowMap);

            mnuMyBookings = menu.findItem(R.id.mnuMyBookings);

            setShowMapState(TaxiProApp.isShowMap());
        } else {
            /* About Us */
            if (TaxiProApp.getConfig().WEBSITE != null && !TaxiProApp.getConfig().WEBSITE.equals("")) {
                inflater.inflate(R.menu.navigation_about_website, menu);
                menu.findItem(R.id.mnuWebsite).setTitleCondensed(TaxiProApp.getConfig().WEBSITE);
            }

            if (TaxiProApp.getConfig().TWITTER != null && !TaxiProApp.getConfig().TWITTER.equals("")) {
                inflater.inflate(R.menu.navigation_about_twitter, menu);
                menu.findItem(R.id.mnuTwitter).setTitleCondensed(TaxiProApp.getConfig().TWITTER);
            }

            if (TaxiProApp.getConfig().FACEBOOK != null && !TaxiProApp.getConfig().FACEBOOK.equals("")) {
                inflater.inflate(R.menu.navigation_about_facebook, menu);
                menu.findItem(R.id.mnuFacebook).setTitleCondensed(TaxiProApp.getConfig().FACEBOOK);
            }

            if (TaxiProApp.getConfig().PHONE != null && !TaxiProApp.getConfig().PHONE.equals("")) {
                inflater.inflate(R.menu.navigation_about_phone, menu);
                menu.findItem(R.id.mnuPhone).setTitleCondensed(TaxiProApp.getConfig().PHONE);
            }

            if (TaxiProApp.getConfig().EMAIL != null && !TaxiProApp.getConfig().EMAIL.equals("")) {
                inflater.inflate(R.menu.navigation_about_email, menu);
                menu.findItem(R.id.mnuEmail).setTitleCondensed(TaxiProApp.getConfig().EMAIL);
            }
        }
    }

    /**
     * Checked means map mode. The choice is saved at once, but the content switch is posted 100 ms
     * later through the main handler.
     */
    public void showMapToggle(View v){
        ToggleButton btnToggle = (ToggleButton)v;
        if(btnToggle!=null){
            mDrawer.closeDrawer(Gravity.LEFT);
            if(btnToggle.isChecked()) {
                TaxiPro.safeAction(new Runnable() {
                    @Override
                    public void run() {
                        hideSimpleView(true);
                    }
                }, 100);
                TaxiProApp.setShowMap(true);
            } else {
                TaxiPro.safeAction(new Runnable() {
                    @Override
                    public void run() {
                        showSimpleView(true);
                    }
                }, 100);
                TaxiProApp.setShowMap(false);
            }
        }
    }
    /**
     * Only sets the toggle's checked state; it does not switch modes.
     */
    private void setShowMapState(boolean isShowMap){
        if(showMap!=null) {
            View showMapView = MenuItemCompat.getActionView(showMap);
            if (showMapView != null) {
                ToggleButton showMapToggle = (ToggleButton) showMapView.findViewById(R.id.btnToggle);
                showMapToggle.setChecked(isShowMap);
            }
        }
    }

    /**
     * The badge is hidden before logging out. The rest of the UI reset is in afterLogout, which
     * handleLogout posts.
     */
    private void logout() {
        hideActiveBookingsNotification(true);

        TaxiProApp.logout(getApplicationContext());
    }

    /**
     * Clears the cached card selection and the checked flag, then opens the register overlay.
     */
    protected void afterLogout() {
        navigationMenu.invalidateMenu();

        mCreditCardHelper.setCreditCardId(0);
        mCreditCardHelper.setCreditCardNumber("");
        mCreditCardHelper.setChecked(false);

        showRegisterView(false);
    }

    public void doLogin() {
        navigationMenu.invalidateMenu();
    }

    /**
     * On first run the register overlay opens in first-time mode.
     */
    public static void forceLogin() {
        if (TaxiProApp.isFirstRun()) {
            instance.showRegisterView(true);
        } else {
            instance.showRegisterView(false);
        }
    }

    /**
     * Posted to the main thread. It refreshes the menu and the bookings badge, then resolves the
     * address at the device position if a fix exists.
     */
    public static void handleLogin() {
        Runnable doLogin = new Runnable() {

            @Override
            public void run() {
                instance.doLogin();
                instance.updateActiveBookingsNotification();
                Location currLocation = LocationClient.INSTANCE.getCurrentLocation();
                if (currLocation != null) {
                    instance.defaultAddressLookup(currLocation.getLatitude(), currLocation.getLongitude());
                }
            }
        };
        safeAction(doLogin);
    }

    public static void handleLogout() {
        Runnable logoutAction = new Runnable() {

            @Override
            public void run() {
                instance.afterLogout();
            }
        };
        safeAction(logoutAction);
    }

    /**
     * Every dialog is built on the shared instance context, so it appears over the latest
     * activity.
     */
    public static void showAlert(String message) {
        showAlert(message, null);
    }

    public static void showAlert(int id) {
        showAlert(instance.getString(id));
    }

    /**
     * The OK handler dismisses the dialog first, then runs the optional listener; a null listener
     * just closes the dialog.
     */
    public static void showAlert(String message, final DialogInterface.OnClickListener onOkClick) {
        final ContextThemeWrapper ctw = new ContextThemeWrapper(instance, R.style.CustomAlertDialogTheme);
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                if (onOkClick != null) {
                    onOkClick.onClick(dialog, which);
                }
            }
        });
        dlg.setMessage(message);
        dlg.show();
    }

    /**
     * Both listeners are called without a null check, so callers pass a no-op listener for a
     * button that should only close the dialog.
     */
    public static void showConfirm(String message, String positiveText, String negativeText, final DialogInterface.OnClickListener positiveAction, final DialogInterface.OnClickListener negativeAction) {
        final ContextThemeWrapper ctw = new ContextThemeWrapper(instance, R.style.CustomAlertDialogTheme);
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                positiveAction.onClick(dialog, which);
            }
        });
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
                negativeAction.onClick(dialog, which);
            }
        });
        dlg.setMessage(message);
        dlg.show();
    }

    /**
     * Clears both ends of the booking but keeps the Booking object, so isPickupMode becomes true
     * while payment and vehicle choices remain.
     */
    public void clearPickup() {
        if (booking != null) {
            booking.setPickup(null);
            booking.setDropoff(null);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Pops the current overlay and every entry above it, then returns to PLACE_BOOKING.
     */
    private void setDropoff() {
        getSupportFragmentManager().popBackStack(OverlayController.INSTANCE.getCurrentOverlayName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mAppStateController.setAppState(AppStateController.AppState.PLACE_BOOKING);
    }

    public void showMyProfile() {
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.MY_PROFILE, null, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.MY_PROFILE);
    }

    /**
     * The booking timestamp is read before booking is cleared. If waiting-for-driver is configured
     * and the timestamp is already past, the contacting-driver overlay opens; otherwise the
     * confirmation dialog does. The badge is refreshed even when booking was already null.
     */
    public void showBookingComplete(Offer offer) {
        if (booking != null) {
            Calendar bookingDate = booking.getTimeStamp();
            booking = null;
            TaxiProApp.getFavourites();
            if (TaxiProApp.getConfig().SHOW_WAITING_FOR_DRIVER && bookingDate.before(Calendar.getInstance())) {
                showWaitingForDriver(offer);
            } else {
                showBookingConfirmation(offer);
            }
        }
        updateActiveBookingsNotification();
    }

    /**
     * Any fragment tagged "dialog", including the progress dialog, is dismissed first so dialogs
     * do not stack. The main screen is then shown beneath the confirmation.
     */
    protected void showBookingConfirmation(Offer offer) {
        DialogFragment currentDlg = (DialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
        if (currentDlg != null) {
            currentDlg.dismiss();
        }
        BookingConfirmationFragment confirm = new BookingConfirmationFragment();
        confirm.setBookingOffer(offer);
        confirm.show(getSupportFragmentManager(), "dialog");
        showMainScreen();
    }

    /**
     * Swaps in the simple-mode fragment and enters SIMPLE_MAIN.
     */
    protected void showSimpleView(boolean animate) {
        showSimpleModeOverlay(true);
        mAppStateController.setAppState(AppStateController.AppState.SIMPLE_MAIN);
    }

    protected void hideSimpleView(boolean animate) {
        showSimpleModeOverlay(false);
        mAppStateController.setAppState(AppStateController.AppState.MAIN);
    }

    /**
     * Only the current-location entry has an effect, and it recentres on the device.
     */
    @Override
    public void onQuickNavigationSelected(double latitude, double longitude, long id) {
        switch((int)id) {
            case R.id.qpCurrent:
                centreOnMe();
                break;
            default:
                break;
        }
    }

    public void setPopupTitle(String title) {
    }

    @Override
    public void onPOILevel1Selected(double latitude, double longitude, int id){
    }

    @Override
    public void onPOILevel2Selected(double latitude, double longitude, String name){
    }

    @Override
    public void onBackStackChanged() {
    }


    /* OVERLAY ACTIVITIES */

    private void callOperatorToCancel(final String vendor_phone, String vendor_name) {

        // Shown when a cancellation fails. Yes dials the vendor's phone with ACTION_CALL; No just
        // closes the dialog.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(instance, R.style.CustomAlertDialogTheme);
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();

        dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        makeCall(vendor_phone);
                    }

                });

        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, instance.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }

                });

        dlg.setMessage(String.format(getString(R.string.call_operator_to_cancel), vendor_name));
        dlg.show();

    }

    // Handling on my bookings activity.
    public void cancelCurrentBooking(final BookingOffer offer) {
        // No confirmation is asked here, unlike onCancelClick. A failed or null reply falls back
        // to offering a call to the operator.
        CancelBookingRequest cancelRequest = new CancelBookingRequest();
        cancelRequest.setBookingId(offer.getBookingId());
        showProgressDialog(false);

        TaxiProApp.getCommunicator().makeRequest(cancelRequest, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                dismissProgressDialog();
                if (value == null || !value.isSuccess()) {
                    // Display an alert and the number to call.
                    callOperatorToCancel(offer.getVendorPhone(), offer.getVendorName());
                }
            }
        });
    }

    /**
     * Updates every cached booking whose id matches, in place. On completion it also copies the
     * confirmed price and the card-payment flag. Does nothing before any bookings have been
     * loaded.
     */
    private static void updateBookingStatus(BookingEvent event) {
        if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
            for (BookingDescription booking : TaxiProApp.getSession().LATEST_BOOKINGS) {
                if (booking.getBookingId()  == event.getBookingId()) {
                    booking.setStatus(event.getStatus());
                    booking.setStatusLabel(event.getStatusLabel());
                    if (event.getStatus() == BookingDescription.BookingStatus.COMPLETED) {
                        booking.setConfirmedPrice(event.getConfirmedPrice());
                        booking.setPaidByCreditCard(event.getPaidWithCreditCard());
                    }
                }
            }
        }
    }

    /**
     * The POI goes through onAddressSelected as the pickup when no pickup is set yet, and as the
     * drop-off otherwise; each path goes on to setPickup or setDropoff itself.
     */
    public void onSetPOI(NewFormatPointOfInterest poi) {
        if (isPickupMode()) {
            onAddressSelected(poi, QuickPickFragment.SelectionType.PICKUP);
        } else {
            onAddressSelected(poi, QuickPickFragment.SelectionType.DROPOFF);
        }
    }

    /**
     * Refreshes the tracking panel only while in TRACKING and only when car details exist.
     */
    private void showCarDetails() {
        if (viewedCar != null) {
            if (mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
                updateTrackingInfo();
            }
        }
    }

    // Set the pin at the dispatched car location and refresh the route when the car has moved far enough.
    private void setDispatchMarker() {
        // Redraws the car marker with a bubble showing the ETA rounded up to whole minutes; for
        // example, 61 seconds shows 2. The marker is created once, and afterwards only moved and
        // given the new icon.
        if (viewedCar != null) {
            String carEta = String.format("%d" + getString(R.string.mins), (int)Math.ceil(viewedCar.getEtaSeconds() / 60.0));
            LatLng carLocation = new LatLng(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude());

            Bitmap carIcon = InfoBubble.getInfoBubble(this, R.string.md_taxi_icon, carEta, 28, 8,
                    getResources().getColor(R.color.primary_background_colour),
                    getResources().getColor(R.color.primary_foreground_colour));
            if(dispatch == null) {
                dispatch = map.addMarker(
                        new MarkerOptions()
                                .position(carLocation)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(carIcon))
                );
            } else {
                dispatch.setIcon(BitmapDescriptorFactory.fromBitmap(carIcon));
                dispatch.setPosition(carLocation);
            }
        }
        // With a route already drawn, a new route is requested only when the car marker is 50 m or
        // more from the last point of the route's overview polyline. Without a route, one is
        // always requested. DISPATCHED bookings route from the car to the pickup; later states
        // route from the car to the drop-off. Without car details there is no car to route from.
        if (viewedCar != null && viewedBooking != null) {
            if (viewedRoute != null) {
                List<com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata.LatLng> points = viewedRoute.getOverviewPolyLine().getPoints();
                double startLat = points.get(points.size() - 1).getLatitude();
                double startLong = points.get(points.size() - 1).getLongitude();
                float[] distances = new float[1];
                if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
                    Location.distanceBetween(startLat, startLong,
                            dispatch.getPosition().latitude, dispatch.getPosition().longitude, distances);
                    if (distances[0] >= 50) {
                        instance.showRouteToVehicle(false);
                    }
                } else {
                    Location.distanceBetween(
                            dispatch.getPosition().latitude, dispatch.getPosition().longitude, startLat, startLong, distances);
                    if (distances[0] >= 50) {
                        instance.showRouteToDestination(false);
                    }
                }
            } else {
                if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
                    instance.showRouteToVehicle(false);
                } else {
                    instance.showRouteToDestination(false);
                }
            }
        }
    }

    // Show a route between dispatched car and pick-up.
    private void showRouteToVehicle(final boolean zoomToRoute) {
        // The car point is added only when car details are known, so the request may hold just the
        // pickup. The drawn route is cleared before the success check, so a failed reply leaves no
        // route. Only the first returned route is used.
        RouteRequest route = new RouteRequest();
        if (viewedCar != null) {
            route.addPoint(new MapPoint(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()));
        }
        route.addPoint(new MapPoint(viewedBooking.getPickup().getLatitude(), viewedBooking.getPickup().getLongitude()));
        TaxiProApp.getCommunicator().makeRequest(route, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                clearRoute();
                if (value != null && value.isSuccess()) {
                    viewedRoute = ((RouteResponse)value).getRoutes().get(0);
                    showEtaDetails();
                    showRouteDetails(zoomToRoute);
                }
            }
        });
    }

    // Show a route between dispatched car and destination.
    private void showRouteToDestination(final boolean zoomToRoute) {
        // A route is requested only when the drop-off has text and non-zero coordinates. Otherwise
        // the existing route stays drawn.
        if (viewedBooking.getDropoff() != null && viewedBooking.getDropoff().getAddressText() != null
                && !viewedBooking.getDropoff().getAddressText().equals("")
                && viewedBooking.getDropoff().getLatitude() != 0 && viewedBooking.getDropoff().getLongitude() != 0) {
            RouteRequest route = new RouteRequest();
            route.addPoint(new MapPoint(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()));
            route.addPoint(new MapPoint(viewedBooking.getDropoff().getLatitude(), viewedBooking.getDropoff().getLongitude()));
            TaxiProApp.getCommunicator().makeRequest(route, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {
                    clearRoute();
                    if (value != null && value.isSuccess()) {
                        viewedRoute = ((RouteResponse)value).getRoutes().get(0);
                        showEtaDetails();
                        showRouteDetails(zoomToRoute);
                    }
                }
            });
        }
    }

    // Show the route details
    private void showRouteDetails(boolean zoomToRoute) {
        // Builds one geodesic polyline from the overview points, width 10, in a partly transparent
        // colour. Because the list is replaced here, clearRoute afterwards removes just this line.
        bookingRoute = new ArrayList<>();
        PolylineOptions options = new PolylineOptions();
        for (com.ralvirex.premium.taxipro.model.entities.googlemapsroutedata.LatLng point : viewedRoute.getOverviewPolyLine().getPoints()) {
            options.add(new LatLng(point.getLatitude(), point.getLongitude())).color(Color.argb(0xB0, 0x73, 0xB9, 0xFF)).width(10).geodesic(true);
        }
        // Animate the camera to the booking route.
        if(zoomToRoute) {
            animateToRoute();
        }
        bookingRoute.add(map.addPolyline(options));
    }

    /**
     * The bounds start as the single pickup point. Outside TRACKING they grow to cover the route
     * bounds and any drop-off with a non-zero latitude; in TRACKING only the car marker is added.
     * The camera fits these bounds with 30 px of padding.
     */
    private void animateToRoute() {
        LatLngBounds newBounds = new LatLngBounds(
                new LatLng(viewedBooking.getPickup().getLatitude(), viewedBooking.getPickup().getLongitude()),
                new LatLng(viewedBooking.getPickup().getLatitude(), viewedBooking.getPickup().getLongitude()));
        if(mAppStateController.getAppState() != AppStateController.AppState.TRACKING) {
            // Extend to include route.
            newBounds = newBounds.including(new LatLng(viewedRoute.getBounds().getSouthwest().getLatitude(), viewedRoute.getBounds().getSouthwest().getLongitude()));
            newBounds = newBounds.including(new LatLng(viewedRoute.getBounds().getNortheast().getLatitude(), viewedRoute.getBounds().getNortheast().getLongitude()));
            if (viewedBooking.getDropoff() != null && viewedBooking.getDropoff().getLatitude() != 0) {
                newBounds = newBounds.including(new LatLng(viewedBooking.getDropoff().getLatitude(), viewedBooking.getDropoff().getLongitude()));
            }
        }
        // Extend to include dispatch marker.
        if (dispatch != null) {
            newBounds = newBounds.including(dispatch.getPosition());
        }

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, 30));

    }

    /**
     * ACTION_CALL places the call directly, without showing the dialer, and needs the CALL_PHONE
     * permission.
     */
    public void makeCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    // Perform initialisation of the map, location client and login.
    private void init() {
        // Initialise the marker lists.
        this.taxis = new ArrayList<>();
        // The marker lists are created only here, so without Play services they stay null;
        // clearTaxis and showKabXCoverage check for that.
        this.kabx_vendor_coverage = new ArrayList<>();

        // The map fragment is added under MAP_FRAGMENT. The commit is asynchronous, and onResume,
        // which runs after onCreate, looks the fragment up by that tag.
        getSupportFragmentManager().beginTransaction().add(R.id.mapLayout, SupportMapFragment.newInstance(), MAP_FRAGMENT).commit();
        ((MapLayout) findViewById(R.id.mapLayout)).setTouchOverride(onMapTouch);

        // Get the location information
        LocationClient.INSTANCE.init(this);
        // The activity registers for callbacks before connecting, so onConnected and
        // onConnectionFailed reach it.
        LocationClient.INSTANCE.registerLocationCallback(this);

        LocationClient.INSTANCE.connect();

        // Set the basic details.
        this.version = TaxiProApp.getAppVersionName();

        // Check to see if auto-login.
        AutoLogin autoLogin = TaxiProApp.getLoginDetails(this.getApplicationContext());

        // Saved credentials start a login. The register overlay is shown only when there is
        // neither a session nor saved credentials, in first-time mode on first run.
        if (autoLogin != null) {
            TaxiProApp.handleLogin(this.getApplicationContext(), autoLogin);
        }

        if ((TaxiProApp.getSession().LOGIN == null) && (autoLogin == null)) {
            if(TaxiProApp.isFirstRun()) {
                showRegisterView(true);
            } else {
                showRegisterView(false);
            }
        }
    }

    /**
     * True until a booking with a pickup exists. onSetPOI uses this to decide whether the next
     * step is pickup or drop-off.
     */
    public boolean isPickupMode() {
        return booking == null || booking.getPickup() == null;
    }

    /**
     * Posted to the main thread because this is reached from a network callback.
     */
    private void showGoogleLocationServiceUnavailableWarning() {

        safeAction(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(TaxiPro.this, R.string.google_location_service_unavailable, Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * The fragment reports a string. "success" or "fail", in any case, runs the matching Runnable
     * on the main thread. Any other string goes straight to resultString, on the thread that
     * reported it.
     */
    public static void showAuthorisationDialogue(final Runnable onSuccess, final Runnable onFail, final Action<String> resultString) {

        AuthorisationFragment auth = new AuthorisationFragment();
        auth.setOnComplete(new Action<String>() {

            @Override
            public void run(String result) {
                if (result.equalsIgnoreCase("success")) {
                    safeAction(onSuccess);
                } else if (result.equalsIgnoreCase("fail")) {
                    safeAction(onFail);
                } else {
                    resultString.run(result);
                }
            }

        });
        auth.show(instance.getSupportFragmentManager(), "Auth");

    }

    /**
     * Uses the same result routing as showAuthorisationDialogue, with the confirm-password dialog
     * shown under the same Auth tag.
     */
    public static void showConfirmPasswordDialogue(final Runnable onSuccess, final Runnable onFail, final Action<String> resultString) {

        ConfirmPasswordFragment auth = new ConfirmPasswordFragment();
        auth.setOnComplete(new Action<String>() {

            @Override
            public void run(String result) {
                if (result.equalsIgnoreCase("success")) {
                    safeAction(onSuccess);
                } else if (result.equalsIgnoreCase("fail")) {
                    safeAction(onFail);
                } else {
                    resultString.run(result);
                }
            }

        });
        auth.show(instance.getSupportFragmentManager(), "Auth");

    }

    public Booking getBooking() {
        return booking;
    }

    public void resetBooking() {
        booking = null;
    }

    /**
     * The drawer stays locked while search is expanded or any fragment is on the back stack. It
     * unlocks only when neither holds.
     */
    public static void setSearchExpanded(boolean value) {
        instance.searchExpanded = value;
        if (value || instance.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            instance.lockDrawer();
        } else {
            instance.unlockDrawer();
        }
        instance.supportInvalidateOptionsMenu();
    }

    // Progress dialogue support.
    public static void createProgressDialogFragment(boolean cancelable) {
        // Any fragment tagged "dialog" is removed in the same transaction, and the new dialog goes
        // on the back stack. cancelable decides whether the user can dismiss it.
        FragmentTransaction ft = instance.getSupportFragmentManager().beginTransaction();
        Fragment prev = instance.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        mCustomProgressDialog = new ProgressDialogFragment();
        mCustomProgressDialog.setCancelable(cancelable);
        mCustomProgressDialog.show(ft, "dialog");
    }
    /**
     * Only one progress dialog is shown at a time. While one is tracked, further calls do nothing,
     * even with a different cancelable value.
     */
    public static void showProgressDialog(boolean cancelable) {
        if (mCustomProgressDialog == null) {
            createProgressDialogFragment(cancelable);
        }
    }

    /**
     * Clears the reference so the next showProgressDialog creates a new dialog.
     */
    public static void dismissProgressDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

    /**
     * Shows the first message's details when present and non-empty, and the generic server error
     * otherwise, also for no reply at all. A reply's result info must not be null.
     */
    public static void handleServerError(BaseResponse value) {
        if (value != null && value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()
            && value.getResult().getInfo().getMessages().get(0).getDetails() != null
            && !value.getResult().getInfo().getMessages().get(0).getDetails().equals("")) {
            Toast.makeText(instance, value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(instance, R.string.error_server, Toast.LENGTH_SHORT).show();
        }
    }

    // Booking Event handling.
    private static void handleBookingCancelled(BookingEvent event) {
        // Always shows an alert and resets the promo booking id. It returns to the main screen
        // only when tracking or waiting for a driver, and only for this booking or when no booking
        // is being viewed.
        showAlert(String.format(instance.getString(R.string.status_cancelled), TaxiProApp.trimBookingRef(event.getBookingReference())));
        PromotionsTool.resetBookingId(instance, event.getBookingId());
        if ((instance.mAppStateController.getAppState() == AppStateController.AppState.TRACKING ||
             instance.mAppStateController.getAppState() == AppStateController.AppState.CONTACTING_DRIVER) &&
            (viewedBooking == null || viewedBooking.getBookingId()  == event.getBookingId())) {
            instance.showMainScreen();
        }
        instance.updateActiveBookingsNotification();
    }

    /**
     * When tracking this booking, the main screen is shown first. The journey-complete overlay
     * then opens and replaces that state.
     */
    private static void handleBookingCompleted(BookingEvent event) {
        if (instance.mAppStateController.getAppState() == AppStateController.AppState.TRACKING &&
            (viewedBooking == null || viewedBooking.getBookingId() == event.getBookingId())) {
            instance.showMainScreen();
        }
        showAlert(instance.getString(R.string.status_complete_fmt, instance.getString(R.string.app_name)));
        instance.showJourneyCompleteView(event.getBookingId());
        PromotionsTool.removePromoCode(instance, event.getBookingId());
    }

    /**
     * Only BOOKEDACTIVE and DISPATCHED statuses act. While waiting for a driver, the wait flags
     * are cleared, the main screen is shown and the user is asked whether to track. While tracking
     * this booking, the car details are fetched again. In any other state the user is asked
     * whether to track.
     */
    private static void handleBookingDispatched(BookingEvent event) {
        switch(event.getStatus()) {
            case BOOKEDACTIVE:
            case DISPATCHED:
                if (instance.mAppStateController.getAppState() == AppStateController.AppState.CONTACTING_DRIVER) {
                    instance.removeContactingDriverKey();
                    instance.showMainScreen();
                    TaxiPro.requestTracking(event.getBookingId());
                } else if (instance.mAppStateController.getAppState() == AppStateController.AppState.TRACKING &&
                        (viewedBooking == null || viewedBooking.getBookingId() == event.getBookingId())) {

                    CarDetailsRequest request = new CarDetailsRequest();
                    request.setBookingId(event.getBookingId());
                    TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
                        @Override
                        public void run(BaseResponse value) {
                            // The state is checked again when the reply arrives, because the user
                            // may have left tracking meanwhile.
                            if (value != null && value.isSuccess() && instance.mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
                                viewedCar = ((CarDetailsResponse)value).getResult().getCarDetails();
                                instance.showCarDetails();
                            }
                        }
                    });
                } else {
                    TaxiPro.requestTracking(event.getBookingId());
                }
                break;
            default:
                    break;
        }
    }

    private static void handleLocationUpdate(BookingEvent event) {
    }

    private static void handleNoFare(BookingEvent event) {
    }

    private static void handlePassengerOnBoard(BookingEvent event) {
        if (instance.mAppStateController.getAppState() == AppStateController.AppState.TRACKING &&
            (viewedBooking == null || viewedBooking.getBookingId() == event.getBookingId())) {
            instance.showMainScreen();
        }
    }

    private static void handlePaymentAuthorization(BookingEvent event) {
    }

    private static void handleVehicleArrived(BookingEvent event) {
        showAlert(R.string.status_taxi_outside);
    }

    /**
     * Cached booking statuses are updated before dispatching, so the handlers and the booking list
     * see the new status. When My bookings is the current overlay, its list is refreshed
     * afterwards.
     */
    public static void handleBookingEvent(BookingEvent event) {
        updateBookingStatus(event);
        if(MARTIN.isLogBookingEvents()) {
            MARTIN.LOG_BOOKING_EVENTS(event);
        }

        switch(event.getEventType()) {
            case BookingCancelled:
                handleBookingCancelled(event);
                break;
            case BookingCompleted:
                handleBookingCompleted(event);
                break;
            case BookingDispatched:
                handleBookingDispatched(event);
                break;
            case LocationUpdate:
                handleLocationUpdate(event);
                break;
            case NoFare:
                handleNoFare(event);
                break;
            case PassengerOnBoard:
                handlePassengerOnBoard(event);
                break;
            case PaymentAuthorization:
                handlePaymentAuthorization(event);
                break;
            case VehicleArrived:
                handleVehicleArrived(event);
                break;
            default:
                break;
        }

        if (instance.mAppStateController.getAppState() == AppStateController.AppState.MY_BOOKINGS &&
            OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof BookingListFragment) {
            ((BookingListFragment)OverlayController.INSTANCE.getCurrentOverlayFragment()).refreshList();
        }
    }

    /**
     * The timeout flag takes precedence: it clears both flags, returns to MAIN and shows an alert.
     * Otherwise, a waiting flag found outside CONTACTING_DRIVER shows the same no-response alert
     * and clears the flags.
     */
    private void checkContactingDriver() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs.getBoolean(CONTACTING_DRIVER_TIMEOUT_KEY, false)) {
            removeContactingDriverKey();
            mAppStateController.setAppState(AppStateController.AppState.MAIN);
            showAlert(getString(R.string.booking_placed_no_response));
        } else if (mAppStateController.getAppState() != AppStateController.AppState.CONTACTING_DRIVER && prefs.getBoolean(CONTACTING_DRIVER_KEY, false)) {
            showAlert(getString(R.string.booking_placed_no_response));
            removeContactingDriverKey();
        }
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so a
     * following checkContactingDriver sees the flag.
     */
    public void setContactingDriverKey() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(CONTACTING_DRIVER_KEY, true);
        edit.apply();
    }

    /**
     * Both flags are always removed together, so a timeout never remains without its waiting flag.
     */
    public void removeContactingDriverKey() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(CONTACTING_DRIVER_KEY);
        edit.remove(CONTACTING_DRIVER_TIMEOUT_KEY);
        edit.apply();
    }

    public void setContactingDriverTimeout() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(CONTACTING_DRIVER_TIMEOUT_KEY, true);
        edit.apply();
    }

    /* Credit Card Methods */

    public CreditCardHelper getCreditCardHelper() {
        return this.mCreditCardHelper;
    }

    /**
     * Asks the helper for the default card, with no callback.
     */
    private void checkForCreditCard() {
        mCreditCardHelper.doDefaultCreditCardRequest(null);
    }

    /* Fragment Presentation Methods */
    public void showCcView(boolean addCard) {
        // Adding a card with Judo enabled starts the helper's Judo register flow. Otherwise the
        // card overlay opens; when adding, it is told to jump to add-card and whether to return to
        // place booking.
        if (TaxiProApp.getConfig().JUDO_PAY_ENABLED && addCard) {
            mCreditCardHelper.startJudoRegisterCard(this);
        } else {
            Bundle args = new Bundle();
            if (addCard) {
                args.putBoolean("GO_TO_ADD_CARD", addCard);
                args.putBoolean("RETURN_TO_PLACE_BOOKING", mAppStateController.getAppState() == AppStateController.AppState.PLACE_BOOKING);
            }
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.MY_CREDIT_CARDS, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mAppStateController.setAppState(AppStateController.AppState.CREDIT_CARD);
        }
    }

    /**
     * Opens with no animations and no transition.
     */
    public void showRegisterView(boolean first_time_user) {
        Bundle args = new Bundle();
        args.putBoolean("FIRST_TIME_USER", first_time_user);
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.REGISTER, args, null, FragmentTransaction.TRANSIT_NONE);
        mAppStateController.setAppState(AppStateController.AppState.REGISTER);
    }

    private void showTrackingView() {
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.TRACKING, null, null, FragmentTransaction.TRANSIT_NONE);
        mAppStateController.setAppState(AppStateController.AppState.TRACKING);
    }


    public void showMyBookingsView(boolean showTrackingOnly) {
        Bundle args = new Bundle();
        args.putBoolean("TRACKING", showTrackingOnly);
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.MY_BOOKINGS, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.MY_BOOKINGS);
    }

    public void showAccountsView() {
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.MY_ACCOUNTS, null, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.ACCOUNTS);
    }

    /**
     * SELECTION_MODE 1 is the pickup search; drop-off passes 2. Coming from place booking it uses
     * the sideways animations, otherwise the slide-up ones. It needs the map for the centre
     * coordinates and does nothing without it.
     */
    public void showPickupQuickPickView(boolean returnToPlaceBooking) {
        if (map != null) {
            Bundle args = new Bundle();
            args.putDouble("LATITUDE", map.getCameraPosition().target.latitude);
            args.putDouble("LONGITUDE", map.getCameraPosition().target.longitude);
            args.putInt("SELECTION_MODE", 1);
            args.putBoolean("RETURN_TO_PLACE_BOOKING", returnToPlaceBooking);

            if(returnToPlaceBooking)
                OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.SEARCH, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            else
                OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.SEARCH, args, new int[]{R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down}, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mAppStateController.setAppState(AppStateController.AppState.QUICK_PICK_PICKUP);
        }
    }

    /**
     * The drop-off search always returns to place booking.
     */
    public void showDropoffQuickPickView(double lat, double lng) {
        Bundle args = new Bundle();
        args.putDouble("LATITUDE", lat);
        args.putDouble("LONGITUDE", lng);
        args.putInt("SELECTION_MODE", 2);
        args.putBoolean("RETURN_TO_PLACE_BOOKING", true);
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.SEARCH, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.QUICK_PICK_DROPOFF);
    }

    public void showSimpleDropoff(double lat, double lng) {
        Bundle args = new Bundle();
        args.putDouble("LATITUDE", lat);
        args.putDouble("LONGITUDE", lng);
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.SIMPLE_DROPOFF, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.SIMPLE_DROPOFF);
    }

    /**
     * Opens only when a profile is loaded; otherwise the call does nothing.
     */
    public void showPlaceBookingView(boolean flightMode) {
        if (TaxiProApp.getSession().PROFILE != null) {
            Bundle args = new Bundle();
            args.putBoolean("flight-mode-booking", flightMode);
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.PLACE_BOOKING, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mAppStateController.setAppState(AppStateController.AppState.PLACE_BOOKING);
        }
    }

    public void showBookingRequirements() {
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.BOOKING_REQUIREMENTS, null, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.REQUIREMENTS);
    }

    /**
     * The overlay is not reopened when already in JOURNEY_COMPLETE, but the badge is refreshed
     * either way.
     */
    private void showJourneyCompleteView(int booking_id) {
        if (mAppStateController.getAppState() != AppStateController.AppState.JOURNEY_COMPLETE) {
            Bundle args = new Bundle();
            args.putInt("BOOKING_ID_KEY", booking_id);
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.JOURNEY_COMPLETE, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mAppStateController.setAppState(AppStateController.AppState.JOURNEY_COMPLETE);
        }
        updateActiveBookingsNotification();
    }

    /**
     * The offer is passed to the overlay as JSON in its arguments.
     */
    public void showThreeDSecureView(Offer offer) {
        Bundle args = new Bundle();
        args.putString("BOOKING_OFFER_KEY", GsonHelper.get().toJson(offer));
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.THREE_D_SECURE, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.THREE_D_SECURE);
    }

    /* Tracking methods */

    private void showEtaDetails() {
        // Acts only while tracking a DISPATCHED booking with the tracking fragment in front. Time
        // comes from the first leg's duration text. Distance comes from the car's reported
        // distance when car details exist, otherwise from the leg distance divided by 1000; for
        // example, 2500 becomes 2.5. Without a route, placeholders are shown.
        if (mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
            if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
                if(OverlayController.INSTANCE.getCurrentOverlayFragment() instanceof TrackingFragment) {
                    String etaTime = "--:--";
                    String etaDistance = "-";
                    if (viewedCar != null && viewedRoute != null) {
                        etaTime = String.format(Locale.UK, "%s", viewedRoute.getLegs().get(0).getDuration().getText());
                        etaDistance = Extensions.toDistance(viewedCar.getDistance());
                    } else if (viewedRoute != null) {
                        etaTime = String.format(Locale.UK, "%s", viewedRoute.getLegs().get(0).getDuration().getText());
                        etaDistance = Extensions.toDistance(viewedRoute.getLegs().get(0).getDistance().getValue() / 1000f);
                    }
                    ((TrackingFragment) OverlayController.INSTANCE.getCurrentOverlayFragment()).showEtaDetails(etaTime, etaDistance);
                }
            }
        }
    }

    /**
     * The tracking fragment must be the current overlay. The camera fits the pickup and the car
     * with 100 px of padding, and then the ETA is refreshed.
     */
    private void updateTrackingInfo() {
        if (mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
            ((TrackingFragment)OverlayController.INSTANCE.getCurrentOverlayFragment()).updateTrackingInfo(viewedCar, viewedBooking);
            LatLng pickup = new LatLng(viewedBooking.getPickup().getLatitude(), viewedBooking.getPickup().getLongitude());
            LatLng dispatched_car = new LatLng(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude());
            LatLngBounds bounds = LatLngBounds.builder().include(pickup).include(dispatched_car).build();
            // Move the camera.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            showEtaDetails();
        }
    }

    private void restartTracking() {
        showTrackingItems(false);
        showTrackingItems(true);
    }

    /**
     * Looks the booking up in the cached list. If it is found, Yes makes it the viewed booking and
     * opens tracking. If not, only an informational alert is shown.
     */
    public static void requestTracking(int bookingId) {
        final ContextThemeWrapper ctw = new ContextThemeWrapper(instance, R.style.CustomAlertDialogTheme);
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();

        final BookingDescription booking = TaxiProApp.findBooking(bookingId);

        if (booking != null) {
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.dismiss();
                            viewedBooking = booking;
                            instance.showTrackingView();

                        }

                    });

            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, instance.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.dismiss();
                        }

                    });

            dlg.setMessage(instance.getString(R.string.status_taxi_dispatched_confirm));
            dlg.show();
        } else {
            String message = String.format("%s\n%s", instance.getString(R.string.status_taxi_dispatched), instance.getString(R.string.track_message));
            showAlert(message);
        }
    }

    /**
     * Copies the new values into the car details, then posts the marker and ETA refresh to the
     * main thread. Without car details nothing is copied, but the refresh still runs.
     */
    public static void handleTrackingEvent(CarLocation event) {
        if (viewedCar != null) {
            viewedCar.setEtaSeconds(event.getEtaSeconds());
            viewedCar.setDistance(event.getDistance());
            viewedCar.setLocationLatitude(event.locationLatitude);
            viewedCar.setLocationLongitude(event.locationLongitude);
        }
        safeAction(new Runnable() {

            @Override
            public void run() {
                instance.setDispatchMarker();
                instance.showEtaDetails();
            }

        });
    }

    /**
     * Used while the passenger is on board: the device location is written into the car details so
     * the marker follows the phone.
     */
    private void updateDispatchLocation(Location location) {

        if (viewedCar != null) {
            viewedCar.setLocationLatitude(location.getLatitude());
            viewedCar.setLocationLongitude(location.getLongitude());
            viewedCar.setLocationDateTime(Calendar.getInstance());
        }
        setDispatchMarker();
    }

    /**
     * DISPATCHED bookings take positions from server tracking. Later states use device location
     * updates, which onLocationChanged feeds into the car marker.
     */
    private void initialiseTrackingUpdates() {
        setDispatchMarker();
        if(viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
            TaxiProApp.startTracking(viewedBooking.getBookingId() );
        } else {
            if(LocationClient.INSTANCE.isConnected())
                LocationClient.INSTANCE.startLocationUpdates();
        }
    }

    // Configure to track the given booking
    private void startTracking(BookingDescription for_booking) {
        // Create pick-up point.
        LatLng pickup = new LatLng(for_booking.getPickup().getLatitude(), for_booking.getPickup().getLongitude());
        // Places the pickup pin and moves the map there, then fetches the car details. Tracking
        // updates start only if the reply succeeds while still in TRACKING and contains car
        // details.
        setPickupPin(pickup);
        moveToAddress(NewFormatAddress.parseFromOldAddress(for_booking.getPickup()));

        CarDetailsRequest request = new CarDetailsRequest();
        request.setBookingId(for_booking.getBookingId() );
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess() && mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
                    viewedCar = ((CarDetailsResponse)value).getResult().getCarDetails();
                    showCarDetails();
                    if (viewedCar != null) {
                        initialiseTrackingUpdates();
                    }
                }
            }
        });

    }

    /* End Tracking Methods */

    private void showAddressInfo(NewFormatAddress address, double lat, double lng) {
        // A shown address gets the search coordinates attached and becomes the anchor for
        // hasMapMoved. A null address, or a missing edit panel, resets the anchor to 0,0. The
        // pickup option is enabled here only for an address the panel accepts; it is never
        // disabled here.
        EditAddressFragment editAddress = mMapModeFragment.getEditAddress();
        if (editAddress != null && address != null) {
            address.setSearchLatitude(lat);
            address.setSearchLongitude(lng);
            editAddress.setSelectedAddress(address);
            if (editAddress.isAddressValid()) {
                enablePickupOption(true);
            }
            mPreviousAddress = address;
            mPreviousLat = lat;
            mPreviousLng = lng;
        } else {
            mPreviousAddress = null;
            mPreviousLat = 0;
            mPreviousLng = 0;
        }
    }

    /**
     * A pickup selection fills the panel, becomes the previous address, moves the map and
     * continues to setPickup. A drop-off selection needs booking to exist already and returns to
     * place booking.
     */
    @Override
    public void onAddressSelected(NewFormatAddress selectedAddress, QuickPickFragment.SelectionType selectionType) {
        if (selectionType == QuickPickFragment.SelectionType.PICKUP) {
            EditAddressFragment editAddress = mMapModeFragment.getEditAddress();
            if (editAddress != null) {
                editAddress.setSelectedAddress(selectedAddress);
            }
            mPreviousAddress = selectedAddress;
            if (map != null) {
                moveToAddress(selectedAddress);
            }
            setPickup(false);
        } else {
            booking.setDropoff(Address.parseFromNewFormatAddress(selectedAddress));
            setDropoff();
        }
    }

    /**
     * Decides whether the chosen pickup is complete enough to start a booking. In simple mode a
     * valid simple-mode address is enough. In map mode the address must be valid and have a house
     * number; it then passes unless forceEditAddress is set, and even then it passes when the last
     * country does not require street editing or the panel is expanded. A rejected address returns
     * to the main screen with the editor open.
     */
    public void setPickup(boolean forceEditAddress) {
        // First pop the fragment off the stack, as it may be in view,
        // resulting in it blocking interaction with the map view.
        getSupportFragmentManager().popBackStack(OverlayController.Overlays.SEARCH.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        boolean isValidAddress = false;
        Address pickupAddress = null;

        EditAddressFragment editAddress = mMapModeFragment.getEditAddress();
        NewFormatAddress simpleModeAddress = mSimpleModeFragment.getSelectedAddress();

        if (mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_MAIN ||
            mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_CONFIRM ||
            mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_SEARCH) {

            if (simpleModeAddress != null && simpleModeAddress.isValidAddress()) {
                // if valid then no need to check requireEditStreetName
                isValidAddress = true;
                pickupAddress = Address.parseFromNewFormatAddress(simpleModeAddress);
            }

        } else if (editAddress.isAddressValid() && editAddress.addressHasHouseNumber()) {
            // Do not allow the pick-up address to be complete, unless it has a house number.
            if(!forceEditAddress)
                isValidAddress = true;
            if (!NewFormatAddress.requiresEditStreetName(NewFormatAddress.getLastKnownCountry()) || editAddress.getState() == EditAddressFragment.EXPANDED) {
                // if not checking country regulation then automatically valid, otherwise check edit address isn't disabled
                isValidAddress = true;
            }
            if (isValidAddress) {
                pickupAddress = Address.parseFromNewFormatAddress(editAddress.getSelectedAddress());
            }
        }

        // A new booking triggers the default-card lookup, unless the card helper is already
        // checked.
        if (isValidAddress) {
            if (booking == null) {
                booking = new Booking();
                if (!mCreditCardHelper.isChecked()) {
                    checkForCreditCard();
                }
            }
            // The default payment is chosen in order: cash, then card (stored as Account), then
            // invoiced account when purse accounts are enabled, or non-purse accounts are enabled
            // and the user has at least one. If none applies, a toast with the configured phone
            // appears, but the booking still continues without a payment type.
            booking.setPickup(pickupAddress);

            // Choose the default payment type.
            if (TaxiProApp.getSession().PROFILE.canPayCash()) {
                booking.setPayment(Booking.PaymentType.Cash);
            } else if (TaxiProApp.getSession().PROFILE.canPayCreditCard()) {
                booking.setPayment(Booking.PaymentType.Account);
            } else if ((TaxiProApp.getConfig().PURSE_ACCOUNTS_ENABLED) || ((TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED)
                    && ((TaxiProApp.getSession().getAccounts() != null) && (!TaxiProApp.getSession().getAccounts().isEmpty())))) {
                booking.setPayment(Booking.PaymentType.InvoicedAccount);
            } else {
                // No payment type is available, let the user know.
                String paymentErrorMsg = getResources().getString(R.string.no_payment_types_available_fmt, TaxiProApp.getConfig().PHONE);
                Toast.makeText(this, paymentErrorMsg, Toast.LENGTH_LONG).show();
            }

            // set vehicle type
            if (TaxiProApp.getConfig().VEHICLE_TYPES != null && TaxiProApp.getConfig().VEHICLE_TYPES.size() > 0) {
                // The first configured vehicle type becomes the default. Its server type must
                // equal a Booking.VehicleType constant name, because valueOf throws otherwise.
                booking.setVehicleType(TaxiProApp.getConfig().VEHICLE_TYPES.get(0).getDescription());
                booking.setVehicle(Booking.VehicleType.valueOf(TaxiProApp.getConfig().VEHICLE_TYPES.get(0).getServerType()));
            }

            // setLocationImmediate moves only in MAIN, so from simple mode the camera stays where
            // it is.
            setLocationImmediate(new LatLng(booking.getPickup().getLatitude(), booking.getPickup().getLongitude()));
            showPlaceBookingView(false);
        } else {
            showMainScreen();
            expandEditView();
        }
    }

    /**
     * Does nothing in states other than MAIN and SIMPLE_MAIN.
     */
    public void expandEditView() {
        if (mAppStateController.getAppState() == AppStateController.AppState.MAIN) {
            mMapModeFragment.getEditAddress().expandEditView();
        } else if (mAppStateController.getAppState() == AppStateController.AppState.SIMPLE_MAIN) {
            mSimpleModeFragment.showEditAddress();
        }
    }

    /**
     * Applies the fade-in or fade-out animation to both the centre label and the bubble, and
     * enables the pickup button only on fade-in.
     */
    public void fadeMarker(boolean show) {
        if (show) {
            View marker = findViewById(R.id.lblCentre);
            View bubble = findViewById(R.id.bblPickupMeUp);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_20pc);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            bubble.setAnimation(anim);
            marker.setAnimation(anim);
            findViewById(R.id.btnPickup).setEnabled(true);
            anim.start();
        } else {
            View marker = findViewById(R.id.lblCentre);
            View bubble = findViewById(R.id.bblPickupMeUp);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out_20pc);
            bubble.setAnimation(anim);
            marker.setAnimation(anim);
            findViewById(R.id.btnPickup).setEnabled(false);
            anim.start();
        }
    }

    public AppStateController getAppStateController() {
        return mAppStateController;
    }

    /**
     * Showing taxis re-runs the address lookup, which reloads them; hiding removes the markers.
     */
    @Override
    public void showTaxis(boolean show) {
        if (show) {
            getAddressInfo();
        } else {
            clearTaxis();
        }
    }

    /**
     * Showing the panel while map mode is off also switches to the simple view, except while the
     * state controller is still being built: onCreate has swapped in the simple view already.
     */
    @Override
    public void showEditAddress(boolean show) {
        if (!show) {
            mMapModeFragment.hideEditAddress();
        } else {
            mMapModeFragment.showEditAddress();
            if(!TaxiProApp.isShowMap() && mAppStateController != null) {
               showSimpleView(true);
            }
        }
    }

    /**
     * Hiding stops server tracking, removes every tracking marker and the route, forgets the
     * viewed booking, car and route, and recentres on the device. Showing requires viewedBooking
     * to be set.
     */
    @Override
    public void showTrackingItems(boolean show) {
        if (show) {
            startTracking(viewedBooking);
        } else {
            if (mSmoothLocationTracker!=null){
                mSmoothLocationTracker.cancelAll();
                mSmoothLocationTracker = null;
            }
            TaxiProApp.stopTracking();
            clearDispatchMarker();
            clearRoute();
            clearPickupPin();
            clearDropoffPin();
            viewedBooking = null;
            viewedCar = null;
            viewedRoute = null;

            centreOnMe();
        }
    }

    /**
     * Only hiding has an effect: it clears the whole fragment back stack.
     */
    @Override
    public void showOverlay(boolean show) {
        if (!show) {
            clearFragmentBackStack();
        }
    }

    @Override
    public void showMarker(boolean show) {
        if (show) {
            mMapModeFragment.show();
        } else {
            mMapModeFragment.hide();
        }
    }

    /**
     * Zooms to KABX_ZOOM_LEVEL before showing the circles. Hiding only hides them and leaves the
     * zoom unchanged.
     */
    @Override
    public void showCoverage(boolean show) {
        if (show && map != null) {
            map.animateCamera(CameraUpdateFactory.zoomTo(KABX_ZOOM_LEVEL));
        }
        showKabXCoverage(show);
    }

    @Override
    public void showActionBarButton() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showFooterButton(boolean show) {
    }

    /**
     * Replaces frgContent with the cached simple or map fragment, tagged by its class's simple
     * name, using the shared overlay animations.
     */
    @Override
    public void showSimpleModeOverlay(boolean show) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(sOverlayAnimations[0], sOverlayAnimations[1], sOverlayAnimations[2], sOverlayAnimations[3]).replace(R.id.frgContent, show ? mSimpleModeFragment : mMapModeFragment, show ? SimpleModeFragment.class.getSimpleName() : MapModeFragment.class.getSimpleName()).commit();
    }

    @Override
    public void showBookingNotification(boolean show) {
        // invert show as hide active bookings takes hide as a parameter, not show
        hideActiveBookingsNotification(!show);
    }

    @Override
    public void enableNavigationMenu(boolean enable) {
        if (enable) {
            unlockDrawer();
        } else {
            lockDrawer();
        }
    }

    /**
     * Sets the events manager's frequency to 5000 when enabled and 30000 otherwise.
     */
    @Override
    public void enableFasterGetBookings(boolean enable) {
        if (enable) {
            TaxiProApp.getEventsManager().setFrequency(5000);
        } else {
            TaxiProApp.getEventsManager().setFrequency(30000);
        }
    }
    
    @Override
    public void showFlightsFAB(boolean show, boolean animate) {
        mMapModeFragment.showFlightsFAB(show, animate);
    }

    /* Booking List Actions */
    /* Redirect to TaxiPro Actions */
    @Override
    public void onBookingItemTrackClick(BookingDescription booking) {
        // Tracking reads the booking from viewedBooking, so it is set before the view opens.
        viewedBooking = booking;
        showTrackingView();
    }

    /**
     * Asks for confirmation, then sends the cancel request under a progress dialog. Success leaves
     * tracking if it is active and marks the local booking CANCELLED. A failed or null reply
     * offers to call the vendor.
     */
    @Override
    public void onCancelClick(final BookingDescription booking) {
        final ContextThemeWrapper ctw = new ContextThemeWrapper(instance, R.style.CustomAlertDialogTheme);
        final AlertDialog dlg = new AlertDialog.Builder(ctw).create();

        dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();

                        CancelBookingRequest cancelRequest = new CancelBookingRequest();
                        cancelRequest.setBookingId(booking.getBookingId());
                        TaxiPro.showProgressDialog(false);

                        TaxiProApp.getCommunicator().makeRequest(cancelRequest, new Action<BaseResponse>() {

                            @Override
                            public void run(BaseResponse value) {
                                TaxiPro.dismissProgressDialog();
                                if (value != null && value.isSuccess()) {
                                    if (mAppStateController.getAppState() == AppStateController.AppState.TRACKING) {
                                        TaxiPro.this.showMainScreen();
                                    }
                                    booking.setStatus(BookingDescription.BookingStatus.CANCELLED);
                                } else {
                                    // Display an alert and the number to call.
                                    callOperatorToCancel(booking.getVendorPhone(), booking.getVendorName());
                                }
                            }
                        });
                    }

                });

        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, instance.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }

                });

        dlg.setMessage(getString(R.string.warning_cancel_booking));
        dlg.show();
    }

    /**
     * Sends a release request for the booking. The toast shows the success text, the server's
     * first message details, or a plain error text.
     */
    @Override
    public void onPickupButtonClick(BookingDescription booking) {
        ReleaseBookingRequest request = new ReleaseBookingRequest();

        request.setBookingId(booking.getBookingId());

        showProgressDialog(false);

        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {

                dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    Toast.makeText(instance, getString(R.string.booking_pick_me_up_success_response), Toast.LENGTH_LONG).show();

                } else if (value != null && value.getResult().getInfo().getMessages() != null && value.getResult().getInfo().getMessages().size() > 0) {

                    Toast.makeText(instance, value.getResult().getInfo().getMessages().get(0).getDetails(), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(instance, "error", Toast.LENGTH_LONG).show();

                }

            }

        });
    }

    /**
     * Requests an emailed receipt. On failure the toast shows the first message's summary when
     * present, and the generic server error otherwise.
     */
    @Override
    public void onReceiptClick(BookingDescription booking) {
        SendEmailReceiptRequest request = new SendEmailReceiptRequest();
        request.setBookingId(booking.getBookingId());

        showProgressDialog(false);

        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {

                dismissProgressDialog();
                if (value != null && value.isSuccess()) {
                    Toast.makeText(TaxiPro.this, R.string.email_receipt_sent, Toast.LENGTH_LONG).show();
                } else if (value != null && value.getResult().getInfo().getMessages() != null && !value.getResult().getInfo().getMessages().isEmpty()
                           && value.getResult().getInfo().getMessages().get(0).getSummary() != null) {
                    Toast.makeText(TaxiPro.this, value.getResult().getInfo().getMessages().get(0).getSummary(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(TaxiPro.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                }
            }

            });
    }

    /**
     * The cancel listener is a no-op because showConfirm calls both listeners without a null
     * check.
     */
    @Override
    public void onCallClick(final BookingDescription booking) {
        showConfirm(getString(R.string.confirm_call_vendor), getString(R.string.call), getString(R.string.cancel), new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface dialog, int which) {
               TaxiPro.this.makeCall(booking.getVendorPhone());
           }

        }, new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface dialog, int which) {
               // Nothing happens, dialog will close.
           }

        });
    }

    /* Martin Debug Methods */

    public void MARTIN_QUICK_BOOKING(Booking quickBooking){
        // Replaces the current booking with the given one, which must have a pickup, and goes
        // straight to place booking.
        booking = quickBooking;

        // Now do something with the booking.
        setLocationImmediate(new LatLng(booking.getPickup().getLatitude(), booking.getPickup().getLongitude()));
        showPlaceBookingView(false);
    }

    public void MARTIN_GO_TO_COLOMBIA(){
        setLocation(new LatLng(4.627475263192307, -74.07648347318172));
    }

    public void MARTIN_GO_TO_BRAZIL(){setLocation(new LatLng(-22.91161625834678, -43.19996014237404));
    }

    public void DEBUG_GO_TO_LATLNG(double lat, double lng){
        setLocation(new LatLng(lat, lng));
    }

    /* Helper Methods */

    public LatLng getPosition() {
        // Returns null before the map is ready.
        return map != null ? map.getCameraPosition().target : null;
    }

    public boolean getSearchExpanded() {
        return searchExpanded;
    }

    /* Navigation Bottom Bar Methods */

    private void initNavBottomBar() {
        // Bottom-bar buttons are routed to this activity's onClick.
        navigationMenu.setBottomMenuOnClickListener(this);
    }

    /**
     * Asks for confirmation before dialling the configured phone number.
     */
    private void handleCallBtn() {
        showConfirm(getString(R.string.confirm_call_vendor_fmt, getString(R.string.app_name)), getString(R.string.call), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaxiPro.this.makeCall(TaxiProApp.getConfig().PHONE);
                }

            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Nothing happens
                }

            });
    }

    /**
     * Without a session it opens the register overlay and closes the drawer. With a session it
     * asks for confirmation before logging out.
     */
    private void handleLogInOutBtn() {
        if (TaxiProApp.getSession().LOGIN == null) {
            showRegisterView(false);
            mDrawer.closeDrawer(Gravity.LEFT);
        } else {
            showConfirm(getString(R.string.confirm_logout), getString(R.string.logout), getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Nothing happens
                }
            });
        }
    }

    /**
     * Shares plain text made of the configured message, a hyphen and the URL, through the system
     * chooser.
     */
    private void handleShareBtn() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, TaxiProApp.getConfig().SHARE_MESSAGE + " - " + TaxiProApp.getConfig().SHARE_URL);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    /**
     * Refreshes the latest bookings, then updates both badges in the callback. Counts over 5 show
     * as "5+": 7 shows "5+", 5 shows "5", and 0 hides both badges. The toolbar badge follows the
     * ShowBookingNotification feature. The menu badge is looked up only once mnuMyBookings exists.
     */
    public void updateActiveBookingsNotification() {
        TaxiProApp.getLatestBookings(new Runnable() {
            @Override
            public void run() {
                int numberOfActiveBookings = TaxiProApp.getSession().LATEST_BOOKINGS.size();

                if(mActiveBookingsIcon == null) {
                    mActiveBookingsIcon = (TextView)findViewById(R.id.txt_active_bookings_icon);
                }

                if (mMyBookingsIcon == null && mnuMyBookings != null) {
                    View myBookingAction = findViewById(R.id.txt_my_bookings_icon);
                    if(myBookingAction != null) {
                        mMyBookingsIcon = (TextView) myBookingAction;
                    }
                }

                String displayText = (numberOfActiveBookings > MAXIMUM_NUM_BOOKINGS_NOTIFICATION ?
                        Integer.toString(MAXIMUM_NUM_BOOKINGS_NOTIFICATION) + "+" : String.valueOf(numberOfActiveBookings));

                if (numberOfActiveBookings > 0) {
                    if (mActiveBookingsIcon != null) {
                        mActiveBookingsIcon.setText(displayText);
                        mActiveBookingsIcon.setVisibility(mAppStateController.getEnabledFeatures().ShowBookingNotification ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (mMyBookingsIcon != null) {
                        mMyBookingsIcon.setText(displayText);
                        mMyBookingsIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mActiveBookingsIcon != null) {
                        mActiveBookingsIcon.setVisibility(View.INVISIBLE);
                    }
                    if (mMyBookingsIcon != null) {
                        mMyBookingsIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Unhiding shows the badge only for a logged-in user with at least one cached booking; its
     * text is not refreshed here.
     */
    public void hideActiveBookingsNotification(boolean hide) {
        if (hide) {
            if (mActiveBookingsIcon != null) {
                mActiveBookingsIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
                int activeBookings = TaxiProApp.getSession().LATEST_BOOKINGS.size();
                if (TaxiProApp.getSession().LOGIN != null && mActiveBookingsIcon != null && activeBookings > 0) {
                    mActiveBookingsIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        updateActiveBookingsNotification();
    }

    // SVG Stuff
    private Bitmap createBitmapFromSvg(SVG svg, float sx, float sy, float rotation){
        // Renders the SVG into a square bitmap, rotated about its centre. Each side is limits ×
        // scale × density, rounded up, and the shorter side is centred. For example, limits
        // 200×100, scale 0.125 and density 2 give 50×25 px, a square side of 50 and dy = (50−25)/2
        // = 12. Both bitmap dimensions come out as the larger side.
        float density = getResources().getDisplayMetrics().density;

        // Create temporary picture to get the size.
        int scaledWidth = (int) Math.ceil(svg.getLimits().width() * sx * density);
        int scaledHeight = (int) Math.ceil(svg.getLimits().height() * sy * density);
        int squareSideWidth = scaledWidth < scaledHeight ? scaledHeight : scaledWidth;
        int dx  = (squareSideWidth - scaledWidth) / 2;
        int dy  = (squareSideWidth - scaledHeight) / 2;


        Picture scaledPicture = new Picture();
        Canvas scaledCanvas = scaledPicture.beginRecording(squareSideWidth, squareSideWidth);

        scaledCanvas.rotate(rotation, squareSideWidth/2, squareSideWidth/2);

        scaledCanvas.drawPicture(svg.getPicture(), new Rect(dx, dy, scaledWidth + dx, scaledHeight + dy));

        scaledPicture.endRecording();

        int bitmapWidth = scaledWidth < scaledHeight ? scaledHeight : scaledWidth;
        int bitmapHeight = scaledWidth >= scaledHeight ? scaledWidth : scaledHeight;

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(scaledBitmap); //Bitmap's Canvas
        c.drawPicture(scaledPicture);

        return scaledBitmap;
    }

    /**
     * A TAXI_MARKER_ICON_TYPE of MOTORCYCLE, in any case, selects the motorcycle glyph; any other
     * value selects the taxi glyph. The setting must not be null.
     */
    private int getTaxiMarkerIconRes() {
        final int iconRes;
        if (TaxiProApp.getConfig().TAXI_MARKER_ICON_TYPE.equalsIgnoreCase("MOTORCYCLE")) {
            iconRes = R.string.fa_motorcycle;
        } else {
            iconRes = R.string.md_taxi_icon;
        }
        return iconRes;
    }

    /**
     * Directional mode renders the SVG scaled and rotated by the heading. Otherwise a fixed bubble
     * of size 16 in the marker colours is drawn, and heading and scale play no part.
     */
    private BitmapDescriptor getTaxiMarkerImage(float sx, float sy, float heading) {

        final BitmapDescriptor taxiIcon;

        if(TaxiProApp.getConfig().USEDIRECTIONALTAXIMARKERS){
            Bitmap taxiImage = createBitmapFromSvg(mTaxiMarkerSVG, sx, sy, heading);
            taxiIcon = BitmapDescriptorFactory.fromBitmap(taxiImage);
        }else{
            Bitmap bmp = InfoBubble.getInfoBubble(this, getTaxiMarkerIconRes(),
                    16, getResources().getColor(R.color.taxi_marker_colour),
                    getResources().getColor(R.color.taxi_marker_icon_color));
            taxiIcon = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        return taxiIcon;
    }

    /* End SVG Stuff */

    /* Public mutator methods */
    public void showMainScreen() {
        // The main state follows the saved show-map choice.
        if(TaxiProApp.isShowMap()) {
            mAppStateController.setAppState(AppStateController.AppState.MAIN);
        } else {
            mAppStateController.setAppState(AppStateController.AppState.SIMPLE_MAIN);
        }
    }

    /**
     * Requires a login; otherwise it shows the register overlay. Passing true means a map-mode
     * pickup is accepted only when the country does not require street editing or the edit panel
     * is expanded.
     */
    public void handlePickup() {
        //show place booking.
        if (TaxiProApp.getSession().LOGIN != null) {
            setPickup(true);
        } else {
            Toast.makeText(this, R.string.error_login_failed, Toast.LENGTH_SHORT).show();
            this.showRegisterView(false);
        }
    }

    public void handleCentreOnMe() {
        this.centreOnMe();
    }

    /**
     * Unlike centreOnMe, this waits for the next location update instead of using the last fix.
     * onLocationChanged then recentres, and stops updates outside tracking.
     */
    public void doCentreOnMe() {
        if (!isLocationServicesEnabled()) {
            checkLocationServices();
        }
        centreOnMe = true;
        LocationClient.INSTANCE.startLocationUpdates();
    }

    public void handleSetLocation(LatLng location) {
        setLocation(location);
    }

    public void handleSetLocationImmediate(LatLng location) {
        setLocationImmediate(location);
    }
    /* End public mutator methods */

    @Override
    public void onConnectionFailed() {
        checkLocationServices();
    }

    /**
     * Serialises the inner offer, pops the place-booking overlay and every entry above it, then
     * opens the contacting-driver overlay.
     */
    protected void showWaitingForDriver(Offer offer) {
        Bundle args = new Bundle();
        args.putString("booking-offer-key", GsonHelper.get().toJson(offer.getOffer()));
        getSupportFragmentManager().popBackStack(OverlayController.Overlays.PLACE_BOOKING.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.CONTACTING_DRIVER, args, sOverlayAnimations, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mAppStateController.setAppState(AppStateController.AppState.CONTACTING_DRIVER);
    }

    /**
     * Starts a new booking timed at the flight's local arrival, with the same default payment
     * order as setPickup, and opens place booking in flight mode. An invalid pickup does nothing.
     * Unlike setPickup, this sets no vehicle type and does no card lookup.
     */
    @Override
    public void onFlightChosen(NewFormatAddress pickupAddress, FlightDetails flightDetails) {
        if (pickupAddress.isValidAddress()){
            booking = new Booking();
            booking.setPickup(Address.parseFromNewFormatAddress(pickupAddress));
            booking.setTimeStamp(flightDetails.getArrivalDateLocal());
            booking.setFlightDetails(flightDetails);
            // Choose the default payment type.
            if (TaxiProApp.getSession().PROFILE.canPayCash()) {
                booking.setPayment(Booking.PaymentType.Cash);
            } else if (TaxiProApp.getSession().PROFILE.canPayCreditCard()) {
                booking.setPayment(Booking.PaymentType.Account);
            } else if (TaxiProApp.getConfig().PURSE_ACCOUNTS_ENABLED || (TaxiProApp.getConfig().NON_PURSE_ACCOUNTS_ENABLED
                    && TaxiProApp.getSession().getAccounts() != null && !TaxiProApp.getSession().getAccounts().isEmpty())) {
                booking.setPayment(Booking.PaymentType.InvoicedAccount);
            } else {
                // No payment type is available, let the user know.
                String paymentErrorMsg = getResources().getString(R.string.no_payment_types_available_fmt, TaxiProApp.getConfig().PHONE);
                Toast.makeText(this, paymentErrorMsg, Toast.LENGTH_LONG).show();
            }

            //show the place booking page
            showPlaceBookingView(true);
        }
    }
}
