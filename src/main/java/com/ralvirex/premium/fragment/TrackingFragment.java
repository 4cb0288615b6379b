package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;

/**
 * The panel over the map while a car is tracked (TRACKING): the booking, the car and its driver,
 * and the ETA. TaxiPro fills it through updateTrackingInfo and showEtaDetails; values that arrive
 * before the view exists are shown when it is made.
 */
public class TrackingFragment extends OverlayFragment {

    private View mRoot;
    private CarDetails mCar;
    private BookingDescription mBooking;
    private String mEtaTime;
    private String mEtaDistance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_tracking, container, false);
        showTrackingInfo();
        showEta();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot = null;
    }

    public void updateTrackingInfo(CarDetails car, BookingDescription booking) {
        mCar = car;
        mBooking = booking;
        showTrackingInfo();
    }

    public void showEtaDetails(String etaTime, String etaDistance) {
        mEtaTime = etaTime;
        mEtaDistance = etaDistance;
        showEta();
    }

    private void showTrackingInfo() {
        if (mRoot == null) {
            return;
        }
        if (mBooking != null) {
            setText(R.id.lblTrackingVendor, mBooking.getVendorName());
            setText(R.id.lblTrackingPickup, mBooking.getPickup() != null ? mBooking.getPickup().getAddressText() : null);
        }
        if (mCar != null) {
            setText(R.id.lblTrackingDriver, mCar.getDriverName());
            setText(R.id.lblTrackingVehicle, mCar.getVehicleDescription());
            setText(R.id.lblTrackingRegistration, mCar.getVehicleRegistration());
        }
    }

    private void showEta() {
        if (mRoot != null && mEtaTime != null) {
            setText(R.id.lblTrackingEtaTime, mEtaTime);
            setText(R.id.lblTrackingEtaDistance, mEtaDistance);
        }
    }

    private void setText(int id, String text) {
        ((TextView) mRoot.findViewById(id)).setText(text != null ? text : "");
    }

    /**
     * Stops tracking: the main screen's state hides the tracking items and this overlay.
     */
    @Override
    public void goBack() {
        ((TaxiPro) getActivity()).showMainScreen();
    }
}
