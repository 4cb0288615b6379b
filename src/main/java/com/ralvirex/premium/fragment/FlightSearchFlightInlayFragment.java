/*
 * Lists the flight results from the shared search model and turns the tapped flight into a pickup
 * address and a FlightDetails record. Both are handed to the parent through flightChosen. The
 * address is built from the arrival airport, because the chosen flight is treated as arriving.
 * Each row shows the arrival time, the flight number, and the departure and arrival airports with
 * their times.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.FlightDetails;
import com.ralvirex.premium.taxipro.model.entities.FlightsResponseData;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FlightSearchFlightInlayFragment extends FlightSearchInlayFragment {

    private FlightSearchResultsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flight_search_flight_select_inlay,
                                     container,
                                     false);

        // The adapter wraps the model's flight results list directly.
        mAdapter = new FlightSearchResultsAdapter(getActivity(), getParent().getModel().getFlightResults());
        ListView flightsList = root.findViewById(R.id.list_airlines);
        // The empty view is shown in place of the list while the adapter has no items.
        flightsList.setEmptyView(root.findViewById(android.R.id.empty));
        flightsList.setAdapter(mAdapter);
        flightsList.setOnItemClickListener(mFlightItemClickHandler);

        return root;
    }

    AdapterView.OnItemClickListener mFlightItemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FlightsResponseData flight = mAdapter.getItem(position);

            // The pickup point uses the arrival airport's coordinates, since the passenger is
            // collected where the flight lands.
            NewFormatAddress pickupAddress = new NewFormatAddress();

            pickupAddress.setLatitude(flight.getArrivalAirport().getLatitude());
            pickupAddress.setLongitude(flight.getArrivalAirport().getLongitude());

            // A non-empty terminal goes into the business-name/house-number field as "Terminal X".
            // A null or empty terminal leaves that field unset.
            if (flight.getArrivalTerminal() != null && !flight.getArrivalTerminal().isEmpty())
                pickupAddress.setBusinessNameAndHouseNumber("Terminal " + flight.getArrivalTerminal());
            else pickupAddress.setStreet(flight.getArrivalAirport().getName());

            // The street is set to the arrival airport's name after the branch above, so it holds
            // that name in both cases.
            pickupAddress.setStreet(flight.getArrivalAirport().getName());
            pickupAddress.setTown(flight.getArrivalAirport().getCityName());
            pickupAddress.setCountry(flight.getArrivalAirport().getCountryName());
            pickupAddress.setValidAddress(true);

            FlightDetails flightDetails = parseFromFlightData(flight);

            // The parent advances the wizard and then notifies its listener with these two
            // objects.
            getParent().flightChosen(pickupAddress, flightDetails);
        }
    };

    /**
     * Adapts a flight list for display. data and masterData both refer to the same list instance
     * that was passed in.
     */
    class FlightSearchResultsAdapter extends BaseAdapter {
        Context context;
        List<FlightsResponseData> data;
        List<FlightsResponseData> masterData;

        public FlightSearchResultsAdapter(Context context, List<FlightsResponseData> data) {
            this.context  = context;
            this.data = data;
            this.masterData = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public FlightsResponseData getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = convertView;
            ViewHolder vh;

            // This is the view holder pattern: the four labels are looked up once per inflated row
            // and are read back from the tag when a row is recycled.
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_flight_search_result, parent, false);

                vh = new ViewHolder();
                vh.arrivalTime = v.findViewById(R.id.flight_arrival_time);
                vh.flightNumber = v.findViewById(R.id.flight_number);
                vh.departureDetails = v.findViewById(R.id.flight_result_departure);
                vh.arrivalDetails = v.findViewById(R.id.flight_result_arrival);

                v.setTag(vh);
            }
            else {
                vh = (ViewHolder) v.getTag();
            }

            FlightsResponseData flightData =  getItem(position);

            // The departure and arrival dates show the hour and minute, then day/month/two-digit
            // year. The arrival time is also shown alone as HH:mm in its own label.
            String departureDate = convertJsonDate(flightData.getDepartureDate(), "HH:mm dd/MM/yy");
            String arrivalTime = convertJsonDate(flightData.getArrivalDate(), "HH:mm");
            String arrivalDate = convertJsonDate(flightData.getArrivalDate(), "HH:mm dd/MM/yy");

            vh.arrivalTime.setText(arrivalTime);
            // On screen the airline code and the flight number are separated by a space. This
            // differs from parseFromFlightData.
            vh.flightNumber.setText(flightData.getAirline().getAirlineCode() + " " + flightData.getFlightNumber());
            vh.departureDetails.setText(flightData.getDepartureAirport().getCityName() +
                                                " (" + flightData.getDepartureAirportCode() + ") " +
                                                "@ " + departureDate);

            vh.arrivalDetails.setText(flightData.getArrivalAirport().getCityName() +
                                                " (" + flightData.getArrivalAirportCode() + ") " +
                                                "@ " + arrivalDate);

            return v;
        }

        /**
         * A new SimpleDateFormat is built for each call with the UK locale and no time zone set.
         * It therefore renders the Calendar's instant in the JVM default time zone, not in the
         * Calendar's own zone.
         */
        private String convertJsonDate(Calendar date, String dateFmt) {
            SimpleDateFormat fmt = new SimpleDateFormat(dateFmt, Locale.UK);
            return fmt.format(date.getTime());
        }

        class ViewHolder {
            TextView arrivalTime;
            TextView flightNumber;
            TextView departureDetails;
            TextView arrivalDetails;
        }
    }

    /**
     * Copies the fields the booking needs from a search result. The direction is always Arriving.
     */
    private FlightDetails parseFromFlightData(FlightsResponseData flightData) {
        FlightDetails details = new FlightDetails();

        // The code and number are joined with no space, so "BA" and "123" give "BA123", while the
        // row label shows "BA 123".
        details.setFlightNumber(flightData.getAirline().getAirlineCode() + flightData.getFlightNumber());
        details.setFlightDirection(FlightDetails.FlightDirection.Arriving);
        details.setDepartureDateLocal(flightData.getDepartureDate());
        details.setArrivalDateLocal(flightData.getArrivalDate());
        details.setDepartureAirportCode(flightData.getDepartureAirportCode());
        details.setDepartureAirportName(flightData.getDepartureAirport().getName());
        details.setArrivalAirportCode(flightData.getArrivalAirportCode());
        details.setArrivalAirportName(flightData.getArrivalAirport().getName());
        details.setDepartureTerminal(flightData.getDepartureTerminal());
        details.setArrivalTerminal(flightData.getArrivalTerminal());
        details.setAirlineCode(flightData.getAirline().getAirlineCode());
        details.setAirlineName(flightData.getAirline().getAirlineName());

        return details;
    }
}
