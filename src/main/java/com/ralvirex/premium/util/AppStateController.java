/*
 * Maps each screen state of the app to a set of on/off feature flags and tells an IAppStateChanger
 * which of those flags have flipped. A transition builds a fresh EnabledFeatures for the target
 * state in openAppState, compares it field by field in doAppStateChanges with the stored mEnabled
 * record, copies each changed value into that record and calls the matching changer method. The
 * constructor runs the same path from an all-false record, so it announces every flag the starting
 * state turns on. mEnabled therefore always holds what the changer was last told, and setAppState
 * does nothing when asked for the state it is already in.
 */
package com.ralvirex.premium.util;

import com.ralvirex.premium.MARTIN;

// The application state is such that:
//  One state can 'switch on' and 'switch off' a number of feature groups.
//  All state transitions can occur from any other state.
public class AppStateController {
	
	// The set of feature groups switched on by a state.
	// Only differences from the current set are reported
	// to the state changer.
	public class EnabledFeatures {
		/**
		 * Java defaults every one of these fields to false, so a new instance means every feature
		 * is off.
		 */
		public boolean ShowMarker;
		public boolean ShowTrackingItems;
		public boolean ShowCoverageCircles;
		public boolean ShowEditAddress;
		public boolean ShowTaxis;
		public boolean ShowOverlay;
		public boolean ShowActionBarButton;
		public boolean ShowFooterButton;
		public boolean ShowSimpleModeOverlay;
		public boolean ShowBookingNotification;
		public boolean EnableNavigationMenu;
		public boolean EnableFasterGetBookings;
		public boolean ShowFlightsFAB;
	}
	
	// All of the application states are here.
	public enum AppState {
		MAIN,
		REGISTER,
		PLACE_BOOKING,
		QUICK_PICK_PICKUP,
		QUICK_PICK_DROPOFF,
		TRACKING,
		CONTACTING_DRIVER,
		MY_BOOKINGS,
		SHOW_COVERAGE,
		CREDIT_CARD,
		JOURNEY_COMPLETE,
		THREE_D_SECURE,
		EDIT_ADDRESS,
		REQUIREMENTS,
		ACCOUNTS,
		SIMPLE_CONFIRM,
		SIMPLE_SEARCH,
		MY_PROFILE,
		SIMPLE_MAIN,
		SIMPLE_DROPOFF,
		SIMPLE_DROPOFF_SEARCH,
		FLIGHT_SEARCH
	}
	
	/**
	 * Receives every feature callback; it is called synchronously inside the constructor and
	 * inside setAppState.
	 */
	private IAppStateChanger mAppStateChanger;
	/**
	 * Starts all false and is updated only in doAppStateChanges, one field at a time, as each
	 * callback is made.
	 */
	private EnabledFeatures mEnabled;
	private AppState mAppState;

	
	/**
	 * The changer is called before this constructor returns, so it must be ready to handle
	 * callbacks at that point.
	 */
	public AppStateController(IAppStateChanger appStateChanger, AppState startingState) {
		mAppStateChanger = appStateChanger;
		mEnabled = new EnabledFeatures();
		mAppState = startingState;
		// Because mEnabled is all false here, only the flags the starting state sets true are
		// reported. For MAIN that is eight callbacks with true, one of them the action bar call.
		doAppStateChanges(openAppState(startingState));
	}
	
	public void setAppState(AppState state) {
		// Repeating the current state sends no callbacks and writes no log entry.
		if(mAppState != state) {
			// The state name is passed to MARTIN.LOG_APP_STATE_CHANGES only when
			// MARTIN.isLogAppStateChanges() returns true.
			if(MARTIN.isLogAppStateChanges()) {
				MARTIN.LOG_APP_STATE_CHANGES(state.name());
			}
			mAppState = state;
			doAppStateChanges(openAppState(state));
		}
	}
	

	// Opens the app state talked about.
	// Anything that is not talked about is assumed to be disabled
	private EnabledFeatures openAppState(AppState state) {
		// Begins from a fresh all-false object, so every flag a case does not set to true ends up
		// false. The explicit false assignments in some cases only restate that default.
		EnabledFeatures enable = new EnabledFeatures();
		switch(state) {
			case MAIN:
				enable.ShowTaxis = true;
				enable.ShowEditAddress = true;
				enable.ShowMarker = true;
				enable.ShowActionBarButton = true;
                enable.ShowFooterButton = true;
				enable.EnableNavigationMenu = true;
				enable.ShowBookingNotification = true;
				enable.ShowFlightsFAB = true;
				break;
			case CREDIT_CARD:
				enable.ShowOverlay = true;				
				break;
			case REGISTER:
				enable.ShowOverlay = true;
				break;
			case PLACE_BOOKING:
				enable.ShowOverlay = true;
				break;
			case QUICK_PICK_PICKUP:
			case QUICK_PICK_DROPOFF:
				enable.ShowOverlay = true;
				break;
			case MY_BOOKINGS:
				enable.ShowTaxis = true;
				enable.ShowOverlay = true;
				break;
			case ACCOUNTS:
				enable.ShowTaxis = true;
				enable.ShowOverlay = true;
				break;
			case CONTACTING_DRIVER:
				enable.ShowOverlay = true;
				enable.EnableFasterGetBookings = true;
				break;
			case TRACKING:
				enable.ShowTrackingItems = true;
				enable.ShowOverlay = true;
				enable.ShowActionBarButton = true;
				enable.ShowMarker = false;
				enable.ShowSimpleModeOverlay = false;
				enable.ShowFlightsFAB = false;
				break;			
			case SHOW_COVERAGE:
				enable.ShowCoverageCircles = true;
				break;			
			case JOURNEY_COMPLETE:
				enable.ShowOverlay = true;
				break;
			case THREE_D_SECURE:
				enable.ShowOverlay = true;
				break;			
			case EDIT_ADDRESS:
				enable.ShowOverlay = true;
				enable.ShowMarker = false;
				break;			
			case REQUIREMENTS:
				enable.ShowOverlay = true;
				break;
			case SIMPLE_CONFIRM:
				enable.EnableNavigationMenu = false;
				enable.ShowSimpleModeOverlay = true;
				break;
			case SIMPLE_SEARCH:
				enable.EnableNavigationMenu = false;
				enable.ShowSimpleModeOverlay = true;
				break;
			case MY_PROFILE:
				enable.ShowOverlay = true;
				break;
			case SIMPLE_MAIN:
				// Simple main is quite custom compared to the regular main screen.
				// We do not show taxis,
				// we enable the navigation menu
				// and we show the special simple book overlay.
            	enable.ShowTaxis = false;
            	enable.EnableNavigationMenu = true;
            	enable.ShowSimpleModeOverlay = true;
            	enable.ShowBookingNotification = true;
            	enable.ShowFlightsFAB = true;
            	break;
			case SIMPLE_DROPOFF:
				enable.ShowOverlay = true;
            	enable.ShowSimpleModeOverlay = true;
				break;
			case SIMPLE_DROPOFF_SEARCH:
				enable.ShowOverlay = true;
            	enable.ShowSimpleModeOverlay = true;
			case FLIGHT_SEARCH:
				enable.ShowOverlay = true;
		}
		return enable;
	}

	
	// Change the state, but take the passed in EnabledFeatures.
	private void doAppStateChanges(EnabledFeatures toEnable) {		
		// Decide which features to report on:
		if(mEnabled.ShowTaxis != toEnable.ShowTaxis) {
			mEnabled.ShowTaxis = toEnable.ShowTaxis;
			mAppStateChanger.showTaxis(toEnable.ShowTaxis);
		}
		if(mEnabled.ShowEditAddress != toEnable.ShowEditAddress) {
			mEnabled.ShowEditAddress = toEnable.ShowEditAddress;
			mAppStateChanger.showEditAddress(toEnable.ShowEditAddress);
		}
		if(mEnabled.ShowTrackingItems != toEnable.ShowTrackingItems ) {
			mEnabled.ShowTrackingItems = toEnable.ShowTrackingItems;
			mAppStateChanger.showTrackingItems(toEnable.ShowTrackingItems);
		}
		if(mEnabled.ShowOverlay != toEnable.ShowOverlay) {
			mEnabled.ShowOverlay = toEnable.ShowOverlay;
			mAppStateChanger.showOverlay(toEnable.ShowOverlay);
		}
		if(mEnabled.ShowMarker != toEnable.ShowMarker) {
			mEnabled.ShowMarker = toEnable.ShowMarker;
			mAppStateChanger.showMarker(toEnable.ShowMarker);
		}
		if(mEnabled.ShowCoverageCircles != toEnable.ShowCoverageCircles) {
			mEnabled.ShowCoverageCircles = toEnable.ShowCoverageCircles;
			mAppStateChanger.showCoverage(toEnable.ShowCoverageCircles);
		}
		// Unlike the other flags, this one calls the changer whenever the old or the new value is
		// true, and it passes no value. So showActionBarButton() runs on entering, leaving or
		// staying among states that show the button, and is skipped only when both values are
		// false.
		if(toEnable.ShowActionBarButton || mEnabled.ShowActionBarButton) {
            mEnabled.ShowActionBarButton = toEnable.ShowActionBarButton;
            mAppStateChanger.showActionBarButton();
        }
		if(mEnabled.ShowFooterButton != toEnable.ShowFooterButton) {
			mEnabled.ShowFooterButton = toEnable.ShowFooterButton;
			mAppStateChanger.showFooterButton(toEnable.ShowFooterButton);
		}
		if(mEnabled.ShowSimpleModeOverlay != toEnable.ShowSimpleModeOverlay) {
			mEnabled.ShowSimpleModeOverlay = toEnable.ShowSimpleModeOverlay;
			mAppStateChanger.showSimpleModeOverlay(toEnable.ShowSimpleModeOverlay);
		}
		if(mEnabled.ShowBookingNotification != toEnable.ShowBookingNotification) {
			mEnabled.ShowBookingNotification = toEnable.ShowBookingNotification;
			mAppStateChanger.showBookingNotification(toEnable.ShowBookingNotification);
		}
		if(mEnabled.EnableNavigationMenu != toEnable.EnableNavigationMenu) {
			mEnabled.EnableNavigationMenu = toEnable.EnableNavigationMenu;
			mAppStateChanger.enableNavigationMenu(toEnable.EnableNavigationMenu);
		}
		if(mEnabled.EnableFasterGetBookings != toEnable.EnableFasterGetBookings) {
			mEnabled.EnableFasterGetBookings = toEnable.EnableFasterGetBookings;
			mAppStateChanger.enableFasterGetBookings(toEnable.EnableFasterGetBookings);
		}
		if(mEnabled.ShowFlightsFAB != toEnable.ShowFlightsFAB) {
			mEnabled.ShowFlightsFAB = toEnable.ShowFlightsFAB;
			mAppStateChanger.showFlightsFAB(toEnable.ShowFlightsFAB, toEnable.ShowFlightsFAB);
		}
	}
	

	public boolean getShowTaxis() {
		return mEnabled.ShowTaxis;
	}
	
	
	public boolean getShowTrackingItems() {
		return mEnabled.ShowTrackingItems;
	}
	
	
	public AppState getAppState() {
		return mAppState;
	}	
	
	
	/**
	 * Returns the controller's own record rather than a copy, so changing its fields alters which
	 * differences the next transition reports.
	 */
	public EnabledFeatures getEnabledFeatures() {
		return mEnabled;
	}
}
