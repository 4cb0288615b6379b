/*
 * Builds the map-mode controls over the map: an address card backed by a child
 * EditAddressFragment, a pickup bubble and centre marker, an ETA area that switches between a
 * spinner and minutes text, a centre-on-me button and an airport-search floating button. Clicks
 * are forwarded to the host activity, which every handler casts to TaxiPro, so the fragment must
 * live inside that activity. Control visibility comes from config flags read in onCreate and
 * onCreateView and from the activity's AppStateController features applied on each onResume. While
 * resumed the fragment receives LocationClient callbacks, passes a location fix to the activity
 * and then stops updates.
 */
package com.ralvirex.premium.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.util.AppStateController;
import com.ralvirex.premium.util.LocationClient;
import com.ralvirex.premium.util.OverlayController;
import com.ralvirex.premium.view.BubbleView;
import com.ralvirex.premium.view.CustomFontTextView;
import com.google.android.gms.maps.model.LatLng;

/**
 * A fragment containing the map UI.
 */
public class MapModeFragment extends Fragment implements LocationClient.LocationCallbacks {


    /**
     * Chooses what the ETA area shows: SHOW_PROGRESS shows only the spinner, and SHOW_ETA shows
     * the minutes text with the taxi icon.
     */
    public enum EtaDisplayStatus {
        SHOW_PROGRESS,
        SHOW_ETA
    }

    private static final int FAB_ANIMATION_DURATION_MS = 250;

    Button mPickMeUpButton;
    ImageButton mCenterOnMeBtn;
    EditAddressFragment mEditAddressFrg;
    BubbleView mPickMeUpBubble;
    LinearLayout mEtaLayout;
    ProgressBar mEtaProgress;
    TextView mEtaTv;
    CustomFontTextView mTaxiIcon;
    CardView mEditAddress;
    CustomFontTextView mCenterMarker;
    /**
     * Gates startLocationUpdates in onResume; it starts false, and onResume clears it whenever the
     * tracking-items feature is on.
     */
    boolean mDoLocationUpdates = false;
    EtaDisplayStatus mEtaDisplayStatus;
    /**
     * Copied from SHOW_TAXI_ETA; when false the ETA views stay hidden and updateEtaStatus,
     * showEtaProgress and showEtaText return without changing anything.
     */
    boolean mShowEtaText = false;
    FloatingActionButton mAirportModeFAB;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this flag is already set when the views are
        // configured there.
        mShowEtaText = TaxiProApp.getConfig().SHOW_TAXI_ETA;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeLocationCallbacks in onPause, so location fixes reach this fragment
        // only while it is resumed.
        LocationClient.INSTANCE.registerLocationCallback(this);
        // Updates start only if the client is already connected; onConnected is empty, so a later
        // connection does not start them.
        if(LocationClient.INSTANCE.isConnected() && mDoLocationUpdates) {
            LocationClient.INSTANCE.startLocationUpdates();
        }

        // Reapplied on every resume, so feature changes made while the fragment was paused show up
        // here.
        AppStateController.EnabledFeatures features = ((TaxiPro)getActivity()).getAppStateController().getEnabledFeatures();
        mEditAddress.setVisibility(features.ShowEditAddress ? View.VISIBLE : View.GONE);
        mCenterMarker.setVisibility(features.ShowMarker ? View.VISIBLE : View.GONE);
        mPickMeUpBubble.setVisibility(features.ShowMarker ? View.VISIBLE : View.GONE);
        // Clearing the flag here means later resumes will not start location updates while
        // tracking items are shown.
        if(features.ShowTrackingItems) {
            mDoLocationUpdates = false;
        }

        ((TaxiPro) getActivity()).handleCentreOnMe();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationClient.INSTANCE.removeLocationCallbacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_map_mode, container, false);

        // Looks up the address fragment through the child fragment manager right after inflation;
        // the next line dereferences it, so the layout must provide the frgAddress fragment.
        mEditAddressFrg = ((EditAddressFragment) getChildFragmentManager().findFragmentById(R.id.frgAddress));
        mEditAddressFrg.setOnSearchListener(handleSearchButton);

        mEditAddress = (CardView) root.findViewById(R.id.cvEditAddress);
        mEditAddress.setOnClickListener(handleEditAddressClick);
        mEditAddress.setEnabled(true);

        mEtaLayout = (LinearLayout) root.findViewById(R.id.llEtaMins);
        mEtaProgress = (ProgressBar) root.findViewById(R.id.prgEta);
        mEtaTv = (TextView) root.findViewById(R.id.lblEtaMins);
        mTaxiIcon = (CustomFontTextView) root.findViewById(R.id.lblTaxiIcon);

        mPickMeUpButton = (Button) root.findViewById(R.id.btnPickup);
        mPickMeUpButton.setOnClickListener(handlePickMeUpButton);

        mCenterOnMeBtn = (ImageButton)root.findViewById(R.id.btnCenterOnMe);
        mCenterOnMeBtn.setOnClickListener(handleCenterOnMeBtn);

        mPickMeUpBubble = (BubbleView) root.findViewById(R.id.bblPickupMeUp);
        mCenterMarker = (CustomFontTextView) root.findViewById(R.id.lblCentre);

        mAirportModeFAB = (FloatingActionButton) root.findViewById(R.id.fab_airport_search);
        mAirportModeFAB.setOnClickListener(handleAirportModeFAB);
        Drawable drawable = mAirportModeFAB.getDrawable();
        // SRC_ATOP keeps the icon's shape and recolours only its opaque pixels with
        // emphasis_contrast.
        drawable.setColorFilter(getResources().getColor(R.color.emphasis_contrast), PorterDuff.Mode.SRC_ATOP);

        // With ETA text disabled, only the taxi icon stays visible in the ETA area.
        if (!mShowEtaText)
        {
            mEtaProgress.setVisibility(View.GONE);
            mEtaLayout.setVisibility(View.GONE);
            mTaxiIcon.setVisibility(View.VISIBLE);
        }
        // The card starts hidden; onResume's ShowEditAddress feature or showEditAddress reveals
        // it.
        mEditAddress.setVisibility(View.GONE);

        // Three outcomes: airport mode off gives GONE, so the button takes no space; airport mode
        // on with ShowFlightsFAB gives VISIBLE; otherwise INVISIBLE keeps its slot so
        // showFlightsFAB can bring it in later.
        if (!TaxiProApp.getConfig().AIRPORT_MODE)
        {
            mAirportModeFAB.setVisibility(View.GONE);
        }
        else
        {
            if (((TaxiPro) getActivity()).getAppStateController().getEnabledFeatures().ShowFlightsFAB)
                mAirportModeFAB.setVisibility(View.VISIBLE);
            else
                mAirportModeFAB.setVisibility(View.INVISIBLE);
        }
        return root;
    }

    public void showEditAddress()
    {
        if (mEditAddress != null)
            mEditAddress.setVisibility(View.VISIBLE);
        // When the card is shown again, an expanded address editor is collapsed first.
        if ((mEditAddressFrg != null) && (mEditAddressFrg.getState() == EditAddressFragment.EXPANDED))
            mEditAddressFrg.forceCollapseEditView();
    }

    public void hideEditAddress()
    {
        if (mEditAddress != null)
            mEditAddress.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless airport mode is configured and the view exists. When animate is set, the
     * fab_in or fab_out animation runs and the final visibility is applied when it ends; otherwise
     * visibility is set at once through TaxiPro.safeAction.
     */
    public void showFlightsFAB(final boolean show, boolean animate)
    {
        if ((TaxiProApp.getConfig().AIRPORT_MODE) && (mAirportModeFAB != null))
        {
            if (animate)
            {
                animateFAB(show ? R.anim.fab_in : R.anim.fab_out , FAB_ANIMATION_DURATION_MS, show);
            }
            else
            {
                TaxiPro.safeAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAirportModeFAB.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * EXTERNAL API METHODS
     */

    public void show()
    {
        // The null checks let callers use show and hide before onCreateView has bound the views.
        showEditAddress();
        if (mPickMeUpBubble != null)
            mPickMeUpBubble.setVisibility(View.VISIBLE);
        if (mCenterMarker != null)
            mCenterMarker.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        hideEditAddress();
        if (mPickMeUpBubble != null)
            mPickMeUpBubble.setVisibility(View.GONE);
        if (mCenterMarker != null)
            mCenterMarker.setVisibility(View.GONE);
    }

    public EditAddressFragment getEditAddress()
    {
        return mEditAddressFrg;
    }

    public void updateAddress(NewFormatAddress address)
    {
        mEditAddressFrg.setSelectedAddress(address);
    }

    /**
     * Because && binds tighter than ||, this is true when the address has a house number and the
     * last known country does not require street editing, or whenever the editor is expanded. For
     * example, an address with no house number still counts as valid while the editor is expanded.
     */
    public boolean validEditAddress()
    {
        return (mEditAddressFrg.addressHasHouseNumber() && (!NewFormatAddress.requiresEditStreetName(NewFormatAddress.getLastKnownCountry())) || (mEditAddressFrg.getState() == EditAddressFragment.EXPANDED));
    }

    public void expandEditAddressFragment()
    {
            mEditAddressFrg.expandEditView();
    }

    public void showEditAddressFragment(boolean show)
    {
        // Collapses the editor before hiding it, so it does not reappear expanded when shown
        // again.
        if (!show)
        {
            mEditAddressFrg.forceCollapseEditView();
            getChildFragmentManager().beginTransaction().hide(mEditAddressFrg).commit();
        }
        else
        {
            getChildFragmentManager().beginTransaction().show(mEditAddressFrg).commit();
        }
    }

    /**
     * The status is stored and applied only when ETA text is enabled; otherwise the ETA area keeps
     * its onCreateView state.
     */
    public void updateEtaStatus(EtaDisplayStatus status)
    {
        if (mShowEtaText)
        {
            mEtaDisplayStatus = status;
            switch (mEtaDisplayStatus)
            {
                case SHOW_ETA:
                    showEtaText();
                    break;
                case SHOW_PROGRESS:
                    showEtaProgress();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the ETA status methods, this is not gated by mShowEtaText; the null check only covers
     * calls made before the view exists.
     */
    public void setEta(String eta)
    {
        if (mEtaTv != null)
            mEtaTv.setText(eta);
    }

    private void showEtaProgress()
    {
        if (mShowEtaText)
        {
            mEtaProgress.setVisibility(View.VISIBLE);
            // INVISIBLE, rather than GONE, keeps the minutes text and icon occupying their space
            // while the spinner shows.
            mEtaLayout.setVisibility(View.INVISIBLE);
            mTaxiIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void showEtaText()
    {
        if (mShowEtaText)
        {
            mEtaProgress.setVisibility(View.GONE);
            mEtaLayout.setVisibility(View.VISIBLE);
            mTaxiIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pairs with fadeCentreIn: it dims the pickup bubble to 20% opacity, puts the address into its
     * looking-up state and shows the ETA spinner until the centre is restored.
     */
    public void fadeCentreOut()
    {
        ViewCompat.setAlpha(mPickMeUpBubble, 0.2f);
        mEditAddressFrg.showLookingForAddress();
        showEtaProgress();
    }

    public void fadeCentreIn()
    {
        // Restores full opacity and asks the activity for location info for the new centre.
        ViewCompat.setAlpha(mPickMeUpBubble, 1f);
        ((TaxiPro) getActivity()).invokeLocationInfo(true);
    }

    public void enableEditAddress(boolean enabled)
    {
        if (mEditAddress != null)
            mEditAddress.setEnabled(enabled);
    }

    /**
     * EVENT HANDLERS & OTHER METHODS
     */

    View.OnClickListener handleCenterOnMeBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the ETA spinner while the activity recentres the map.
            showEtaProgress();
            ((TaxiPro)getActivity()).doCentreOnMe();
        }
    };

    View.OnClickListener handlePickMeUpButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((TaxiPro)getActivity()).handlePickup();
        }
    };

    View.OnClickListener handleSearchButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((TaxiPro)getActivity()).showPickupQuickPickView(false);
        }
    };

    View.OnClickListener handleEditAddressClick = new View.OnClickListener() {
        @Override public void onClick(View v) {

            mEditAddressFrg.expandEditView();

        }
    };

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onLocationChanged(Location location ) {
        ((TaxiPro)getActivity()).handleSetLocationImmediate(new LatLng(location.getLatitude(), location.getLongitude()));
        // Stopping right after the first fix makes each started update cycle deliver one location
        // to the activity.
        LocationClient.INSTANCE.stopLocationUpdates();
    }

    View.OnClickListener handleAirportModeFAB = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The same slide-left and push-left pair is passed twice in the four-entry animation
            // array given to the overlay.
            int[] anims = { R.anim.extra_slide_left, R.anim.extra_push_left, R.anim.extra_slide_left, R.anim.extra_push_left };
            // Opens the flight-search overlay and then sets the app state to FLIGHT_SEARCH.
            OverlayController.INSTANCE.showOverlay(OverlayController.Overlays.FLIGHT_SEARCH, null, anims, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ((TaxiPro)getActivity()).getAppStateController().setAppState(AppStateController.AppState.FLIGHT_SEARCH);
        }
    };

    /**
     * The animation only moves the button; its lasting visibility is set in onAnimationEnd from
     * the show flag, captured in a final local for the listener.
     */
    public void animateFAB(int anim, int duration, boolean show)
    {
        Log.i("FAB", "Animating");

        final boolean showFab = show;

        Animation fab_anim = AnimationUtils.loadAnimation(mAirportModeFAB.getContext(), anim);
        fab_anim.setDuration(duration);
        fab_anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Detaches the finished animation before applying the final visibility.
                mAirportModeFAB.clearAnimation();
                if (showFab)
                {
                    Log.i("FAB", "Visible");
                    mAirportModeFAB.setVisibility(View.VISIBLE);
                }
                else
                {
                    Log.i("FAB", "Invisible");
                    mAirportModeFAB.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clears any animation still attached before starting the new one.
        mAirportModeFAB.clearAnimation();
        mAirportModeFAB.startAnimation(fab_anim);
    }
}
