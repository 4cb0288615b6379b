/*
 * Shows bookings as compact rows with a status icon, the pickup address text and the pickup time.
 * getView inflates a row and caches its children once per new view. On every call it asks
 * getStatusIconResId for an icon resource and colour pair, tints a private copy of that icon and
 * fills the row. The list holds only BookingDescription objects, so the single default view type
 * is enough.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyBookingsAdapterNew extends BaseAdapter {
    private Context context;
    private List<BookingDescription> bookings;

    public MyBookingsAdapterNew(Context context, List<BookingDescription> bookings) {
        this.context = context;
        this.bookings = bookings;
    }

    @Override
    public int getCount() {
        return bookings.size();
    }

    @Override
    public BookingDescription getItem(int position) {
        return bookings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_booking, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.bookingIcon = (ImageView) v.findViewById(R.id.booking_item_status_icon);
            holder.bookingFromAddress = (TextView) v.findViewById(R.id.booking_item_from_address);
            holder.bookingDate = (TextView) v.findViewById(R.id.booking_item_date);

            v.setTag(holder);
        }

        BookingDescription booking = getItem(position);
        // Adds the full English weekday name; no zone is set on this formatter, so the time prints
        // in the device's default zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("EEEE dd MMM yyyy HH:mm", Locale.UK);

        ViewHolder holder = (ViewHolder) v.getTag();

        Pair<Integer, Integer> p = getStatusIconResId(booking);
        // p.first is the drawable resource id and p.second the colour int used for the tint.
        Drawable icon = ResourcesCompat.getDrawable(context.getResources(), p.first, context.getTheme());
        // SRC_ATOP tints the whole icon shape with the chosen colour; the drawable is mutated
        // first, so other rows using the same icon keep their own tint.
        icon.mutate().setColorFilter(p.second, PorterDuff.Mode.SRC_ATOP);

        holder.bookingIcon.setImageDrawable(icon);
        // Shows the raw address text on one line, not a parsed two-line form.
        holder.bookingFromAddress.setText(booking.getPickup().getAddressText());
        holder.bookingDate.setText(dateFmt.format(booking.getUtcPickUpTime().getTime()));

        return  v;
    }

    /**
     * Picks icon and colour from pickup time and status. A future pickup shows a schedule icon in
     * the theme colour, or a red cross if cancelled. Once the pickup time has passed, booked
     * statuses get an amber taxi. Dispatched, onboard and arrived get a green taxi, completed a
     * green tick, and cancelled a red cross. Any other status keeps the default red taxi.
     */
    private Pair<Integer, Integer> getStatusIconResId(BookingDescription booking) {
        Pair<Integer, Integer> p = new Pair<>(R.drawable.ic_local_taxi_white_24dp, context.getResources().getColor(R.color.booking_status_red));

        Calendar now = Calendar.getInstance();
        // Calendar.before compares instants, so the zones of the two calendars do not change the
        // result.
        if (now.before(booking.getUtcPickUpTime()))  {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.overlay_foreground_colour, typedValue, true);
            int color = typedValue.data;
            p = new Pair<>(R.drawable.ic_schedule_black_24dp, color);
            if (booking.getStatus() == BookingDescription.BookingStatus.CANCELLED) {
                p = new Pair<>(R.drawable.ic_clear_white_24dp, context.getResources().getColor(R.color.booking_status_red));
            }
        }
        else {
            // These checks are separate ifs over disjoint statuses, so at most one of them
            // replaces the default pair.
            if (booking.getStatus() == BookingDescription.BookingStatus.CONFIRMED || 
                    booking.getStatus() == BookingDescription.BookingStatus.BOOKEDACTIVE ||
                    booking.getStatus() == BookingDescription.BookingStatus.BOOKEDNOTACTIVE)  {
                p = new Pair<>(R.drawable.ic_local_taxi_white_24dp, context.getResources().getColor(R.color.booking_status_amber));
            }

            if (booking.getStatus() == BookingDescription.BookingStatus.DISPATCHED ||
                    booking.getStatus() == BookingDescription.BookingStatus.PASSENGERONBOARD ||
                    booking.getStatus() == BookingDescription.BookingStatus.VEHICLEARRIVED) {
                p = new Pair<>(R.drawable.ic_local_taxi_white_24dp, context.getResources().getColor(R.color.booking_status_green));
            }

            if (booking.getStatus() == BookingDescription.BookingStatus.COMPLETED) {
                p = new Pair<>(R.drawable.ic_done_white_24dp, context.getResources().getColor(R.color.booking_status_green));
            }

            if (booking.getStatus() == BookingDescription.BookingStatus.CANCELLED) {
                p = new Pair<>(R.drawable.ic_clear_white_24dp, context.getResources().getColor(R.color.booking_status_red));
            }
        }

        return p;
    }

    class ViewHolder {
        ImageView bookingIcon;
        TextView bookingFromAddress;
        TextView bookingDate;
    }
}
