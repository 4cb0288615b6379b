/*
 * Declares the switches a host screen offers so other components can turn UI parts on or off, such
 * as overlays, the navigation menu, map markers, taxis and the flights button; all but
 * showActionBarButton take a flag.
 */
package com.ralvirex.premium.util;

/**
 * Interface to change the app state
 */
public interface IAppStateChanger {
    void showOverlay(boolean showFragmentContainer);
    void enableNavigationMenu(boolean isEnabled);
    void enableFasterGetBookings(boolean placedBooking);
    void showEditAddress(boolean showButton);
    void showActionBarButton();
    void showCoverage(boolean show);
    void showFooterButton(boolean show);
    void showTrackingItems(boolean show);
    void showMarker(boolean show);
    void showTaxis(boolean isVisible);
    void showSimpleModeOverlay(boolean isVisible);
    void showBookingNotification(boolean isVisible);
    void showFlightsFAB(boolean isVisible, boolean isFabEnabled);
}
