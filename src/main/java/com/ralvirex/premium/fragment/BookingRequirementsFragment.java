/*
 * Builds the radio buttons from the configured vehicle types and pre-sets the wheelchair box and
 * note from the booking, and only then attaches listeners, so setting the initial state does not
 * fire them. Every write is guarded by a booking null check; with no booking the screen still
 * shows but choices go nowhere. The note differs from the other two: it is stored only when Done
 * is pressed.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Config;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.util.AppStateController;

import java.util.List;

/**
 * The requirements of the booking being placed (BOOKING_REQUIREMENTS): the vehicle type from
 * Config's VEHICLE_TYPES and wheelchair access when Config offers WHEELCHAIR_FACILITY, with
 * Config's BOOKING_REQUIREMENTS_EXTRA_MSG below them, and the note for the driver. Each choice is written straight into
 * TaxiPro's booking; place booking reads it back when it shows again.
 */
public class BookingRequirementsFragment extends OverlayFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_requirements, container, false);
        // May be null; every read and write below checks it.
        final Booking booking = ((TaxiPro) getActivity()).getBooking();
        Config config = TaxiProApp.getConfig();

        RadioGroup vehicles = (RadioGroup) root.findViewById(R.id.rgVehicleTypes);
        final List<Config.VehicleType> types = config.VEHICLE_TYPES;
        // With no types the label and group are hidden; the loop below then adds nothing.
        if (types.isEmpty()) {
            root.findViewById(R.id.lblVehicleTypes).setVisibility(View.GONE);
            vehicles.setVisibility(View.GONE);
        }
        for (int i = 0; i < types.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1 so that index i maps to id i + 1 and back; for example the second
            // type gets id 2, and checking it reads types.get(1).
            button.setId(i + 1);
            button.setText(types.get(i).getDescription());
            vehicles.addView(button);
            // Matched by server type ignoring case; if none matches, no button starts checked.
            if (booking != null && types.get(i).getServerType().equalsIgnoreCase(booking.getVehicleType())) {
                vehicles.check(button.getId());
            }
        }
        vehicles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, which the > 0 test skips.
                if (booking != null && checkedId > 0) {
                    booking.setVehicleType(types.get(checkedId - 1).getServerType());
                }
            }
        });

        CheckBox wheelchair = (CheckBox) root.findViewById(R.id.chkWheelchair);
        // An empty facility text hides the box; otherwise the text itself is the box's label.
        if (config.WHEELCHAIR_FACILITY.isEmpty()) {
            wheelchair.setVisibility(View.GONE);
        } else {
            wheelchair.setText(config.WHEELCHAIR_FACILITY);
            wheelchair.setChecked(booking != null && booking.hasWheelchairAccess());
            wheelchair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (booking != null) {
                        booking.setWheelchairAccess(isChecked);
                    }
                }
            });
        }

        TextView extraMsg = (TextView) root.findViewById(R.id.lblRequirementsExtraMsg);
        // An empty message hides the label, as with the wheelchair text.
        if (config.BOOKING_REQUIREMENTS_EXTRA_MSG.isEmpty()) {
            extraMsg.setVisibility(View.GONE);
        } else {
            extraMsg.setText(config.BOOKING_REQUIREMENTS_EXTRA_MSG);
        }

        final EditText note = (EditText) root.findViewById(R.id.txtDriverNote);
        if (booking != null) {
            note.setText(booking.getNote());
        }

        root.findViewById(R.id.btnRequirementsDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (booking != null) {
                    // The note is stored only here; leaving through goBack without Done keeps the
                    // booking's previous note.
                    booking.setNote(note.getText().toString());
                }
                goBack();
            }
        });
        return root;
    }

    /**
     * Back to place booking, which shows the requirements chosen here.
     */
    @Override
    public void goBack() {
        // Pops this overlay and sets the place booking state, which shows that screen again.
        getActivity().getSupportFragmentManager().popBackStack();
        ((TaxiPro) getActivity()).getAppStateController().setAppState(AppStateController.AppState.PLACE_BOOKING);
    }
}
