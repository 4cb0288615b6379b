/*
 * Feeds a ListView with a mixed list of booking entries and Footer markers. Each booking becomes a
 * detail card, and each footer becomes either a show-more row or a progress row. getItemViewType
 * maps an item to one of three types, and getView inflates the matching layout only when no
 * recycled view is passed in. For booking rows, getView fills the card through
 * createBookingCardItem, which calls showCost for the price line. Card button taps go to a
 * BookingActionListener and footer taps go to a ShowMoreBookingsListener; both listeners and the
 * operator-label flag are set from outside and read at bind time.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyBookingsAdapter extends BaseAdapter {

  private Context mContext;
  private ShowMoreBookingsListener mShowMoreBookingsListener = null;
  private BookingActionListener mBookingActionListener = null;
  /**
   * When true, binding shows the operated-by line, the vendor name and the main call button, and
   * hides the alternate call button; when false, binding leaves those four views as they are.
   */
  private boolean mShowOperatorLabel = false;
  /**
   * Marker placed in the list in place of a booking; its progress flag decides whether the row is
   * drawn as a progress row (type 2) or a show-more row (type 1).
   */
  public static class Footer {
    private boolean showProgress = false;

    public boolean isProgress() {
      return showProgress;
    }

    public void setProgress(boolean showProgress) {
      this.showProgress = showProgress;
    }

  }

  /**
   * Holds BookingDescription and Footer objects in display order; the constructor swaps this empty
   * list for the caller's own list reference, so the caller's later edits show after
   * notifyDataSetChanged.
   */
  private List<Object> mBookingData = new ArrayList<Object>();

  public MyBookingsAdapter(Context context, List<Object> bookingData) {
    mContext = context;
    mBookingData = bookingData;
  }

  @Override
  public int getCount() {
    return mBookingData.size();
  }

  @Override
  public Object getItem(int position) {
    return mBookingData.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Uses the position as the id, so an id follows the slot, not the booking, when items are
    // inserted or removed.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    Object item = getItem(position);
    // Example: a Footer with progress true gives 2, a Footer with progress false gives 1, and any
    // other item, expected to be a BookingDescription, gives 0.
    return item instanceof Footer ? (((Footer) item).isProgress() ? 2 : 1) : 0;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the three values getItemViewType returns (0, 1 and 2), since the list recycles
    // views only within the same type.
    return 3;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View v = convertView;
    LayoutInflater vi = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    int viewType = getItemViewType(position);
    // Inflation happens only for a fresh row; a recycled convertView already carries the layout
    // for this type because views are handed back per type.
    if (v == null) {
      if (viewType == 0) {
        v = vi.inflate(R.layout.list_item_booking_detail_card, parent, false);
        // The holder caches the child lookups once per inflated card, so later binds of a recycled
        // card skip findViewById.
        final BookingViewHolder vh = new BookingViewHolder();

        vh.mDateLabel = (TextView) v.findViewById(R.id.lblBookingDate);
        vh.mBookingStatusLabel = (TextView) v.findViewById(R.id.lblBookingStatus);
        vh.mPickupLabel = (TextView) v.findViewById(R.id.lblPickup);
        vh.mDropoffLabel = (TextView) v.findViewById(R.id.lblDropoff);

        vh.mOperatedByLabel = (TextView) v.findViewById(R.id.lblOperatedBy);
        vh.mVendorNameLabel = (TextView) v.findViewById(R.id.lblVendorName);
        vh.mCallVendorBtn = (TextView) v.findViewById(R.id.btnCallVendor);
        vh.mCallVendorAltBtn = (TextView) v.findViewById(R.id.btnCallVendorAlt);


        vh.mJobNumberLabel = (TextView) v.findViewById(R.id.txtJobNo);
        vh.mCostLabel = (TextView) v.findViewById(R.id.lblCost);
        vh.mCostPlaceHolder = v.findViewById(R.id.vPlaceHolder);
        vh.mTrackBtn = (Button) v.findViewById(R.id.btnTrack);
        vh.mCancelBtn = (Button) v.findViewById(R.id.btnCancel);
        vh.mReceiptBtn = (Button) v.findViewById(R.id.btnReceipt);
        vh.mButtonSeparator = v.findViewById(R.id.buttonBarSeperator);

        v.setTag(vh);
      } else {
        if (viewType == 1) {
          v = vi.inflate(R.layout.list_item_show_more, parent, false);
        }

        if (viewType == 2) {
          v = vi.inflate(R.layout.list_item_progress, parent, false);
        }
      }
    }
    // Booking rows are rebound on every call, because a recycled card still shows the previous
    // booking's values.
    if (viewType == 0) {
      BookingViewHolder vh = (BookingViewHolder) v.getTag();
      // The cast holds because type 0 is returned only for items that are not a Footer.
      BookingDescription booking = (BookingDescription) mBookingData.get(position);
      createBookingCardItem(vh, booking);
    } else {
      // Both footer types get the same listener, so a tap on the progress row also triggers
      // onShowMoreClick.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mShowMoreBookingsListener.onShowMoreClick();
        }
      });
    }

    return v;
  }

  class BookingViewHolder {
    TextView mDateLabel;
    TextView mBookingStatusLabel;
    TextView mPickupLabel;
    TextView mDropoffLabel;
    TextView mJobNumberLabel;
    TextView mCostLabel;
    View mCostPlaceHolder;
    Button mTrackBtn;
    Button mCancelBtn;
    Button mReceiptBtn;
    TextView mCallVendorBtn;
    TextView mCallVendorAltBtn;
    TextView mOperatedByLabel;
    TextView mVendorNameLabel;
    View mButtonSeparator;
  }

  /**
   * Fills a card from one booking: addresses, vendor, reference, pickup time, cost, status badge
   * and action buttons. Each status branch sets every button's visibility, so a recycled card does
   * not keep the buttons of its last booking.
   */
  void createBookingCardItem(final BookingViewHolder holder, final BookingDescription booking) {
    // Set the pickup and drop off text
    NewFormatAddress pickupAddress = NewFormatAddress.parseFromOldAddress(booking.getPickup());
    NewFormatAddress dropoffAddress = NewFormatAddress.parseFromOldAddress(booking.getDropoff());

    holder.mPickupLabel.setText(pickupAddress.getTwoLinesWithBold());
    // A missing dropoff, or one with empty address text, shows the as-directed string instead of
    // the parsed address.
    holder.mDropoffLabel.setText(booking.getDropoff() == null || booking.getDropoff().getAddressText().equals("") ? mContext.getResources().getString(R.string.as_directed) : dropoffAddress.getTwoLinesWithBold());
    holder.mVendorNameLabel.setText(booking.getVendorName());
    holder.mJobNumberLabel.setText(TaxiProApp.trimBookingRef(booking.getBookingReference()));

    // Locale.UK keeps English month abbreviations whatever the device language, giving day, short
    // month, four-digit year and 24-hour time.
    SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy HH:mm",  Locale.UK);
    // Preserve Timezone
    fmt.setTimeZone(booking.getUtcPickUpTime().getTimeZone());

    // The text uses the calendar's own zone set above, not the device zone, so it matches the zone
    // carried by the booking.
    String dateTimeStr = fmt.format(booking.getUtcPickUpTime().getTime());

    holder.mDateLabel.setText(dateTimeStr);

    // Not paid by card, and no card number or no positive estimate
    if (!booking.getPaidByCreditCard() && (booking.getCreditCardNo().equals("") || !(booking.getPrice() > 0))) {
      holder.mCostLabel.setVisibility(View.GONE);
      holder.mCostPlaceHolder.setVisibility(View.GONE);
    } else {
      // Reached for every card-paid booking, even one whose price is zero.
      holder.mCostLabel.setVisibility(View.VISIBLE);
      holder.mCostPlaceHolder.setVisibility(View.VISIBLE);
      showCost(holder.mCostLabel, booking);
    }

    // A null status skips the switch, leaving badge and buttons as the recycled view had them.
    if (booking.getStatus() != null) {
      switch (booking.getStatus()) {
        // Booked but not yet dispatched: Cancel is the only action offered.
        case CONFIRMED:
        case BOOKEDACTIVE:
        case BOOKEDNOTACTIVE:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.VISIBLE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.confirmed);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_orange);
          break;
        // Finished trips offer no action except Receipt, and only when the booking was paid by
        // card.
        case COMPLETED:
        case NOFARE:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.GONE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.completed);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_blue);
          if (booking.getPaidByCreditCard()) {
            holder.mReceiptBtn.setVisibility(View.VISIBLE);
          } else {
            holder.mReceiptBtn.setVisibility(View.GONE);
          }
          break;
        // The only status that shows Track, and the only case with two buttons visible, which is
        // why the separator is shown here alone.
        case DISPATCHED:
          holder.mTrackBtn.setVisibility(View.VISIBLE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.VISIBLE);
          holder.mButtonSeparator.setVisibility(View.VISIBLE);
          holder.mBookingStatusLabel.setText(R.string.dispatched);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_orange);
          break;
        case PASSENGERONBOARD:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.onboard);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_orange);
          break;
        case CANCELLED:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.GONE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.cancelled);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_red);
          // Cancelled bookings also hide the cost label, overriding the cost decision made above.
          holder.mCostLabel.setVisibility(View.GONE);
          break;
        case VEHICLEARRIVED:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.VISIBLE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.vehicle_arrived);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_orange);
          break;
        // Any other status gets an unknown badge in red and no actions.
        default:
          holder.mTrackBtn.setVisibility(View.GONE);
          holder.mReceiptBtn.setVisibility(View.GONE);
          holder.mCancelBtn.setVisibility(View.GONE);
          holder.mButtonSeparator.setVisibility(View.GONE);
          holder.mBookingStatusLabel.setText(R.string.unknown);
          holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_red);
      }
    }

    // One listener serves all five buttons and picks the action from the clicked view's id. It
    // captures this holder and booking, so it is recreated on each bind to point at the current
    // booking. Nothing happens when no action listener is set.
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mBookingActionListener != null) {
          switch (v.getId()) {
            case R.id.btnReceipt:
              mBookingActionListener.onReceiptClick(booking);
              break;
            case R.id.btnTrack:
              mBookingActionListener.onBookingItemTrackClick(booking);
              break;
            // Cancel first switches the card to a pending-update badge with no actions, then
            // notifies the listener; the card keeps that look until the list rebinds it.
            case R.id.btnCancel:
              holder.mReceiptBtn.setVisibility(View.GONE);
              holder.mTrackBtn.setVisibility(View.GONE);
              holder.mCancelBtn.setVisibility(View.GONE);
              holder.mButtonSeparator.setVisibility(View.GONE);
              holder.mBookingStatusLabel.setText(R.string.pending_update);
              holder.mBookingStatusLabel.setBackgroundResource(R.drawable.booking_status_background_red);
              mBookingActionListener.onCancelClick(booking);
              break;
            case R.id.btnCallVendor:
            case R.id.btnCallVendorAlt:
              mBookingActionListener.onCallClick(booking);
              break;
          }
        }
      }
    };

    holder.mReceiptBtn.setOnClickListener(buttonClickListener);
    holder.mTrackBtn.setOnClickListener(buttonClickListener);
    holder.mCancelBtn.setOnClickListener(buttonClickListener);
    holder.mCallVendorBtn.setOnClickListener(buttonClickListener);
    holder.mCallVendorAltBtn.setOnClickListener(buttonClickListener);

    if (mShowOperatorLabel) {
      holder.mOperatedByLabel.setVisibility(View.VISIBLE);
      holder.mVendorNameLabel.setVisibility(View.VISIBLE);
      holder.mCallVendorBtn.setVisibility(View.VISIBLE);
      holder.mCallVendorAltBtn.setVisibility(View.GONE);
    }

    // Resolves a themed colour once for both call buttons; typedValue.data then holds the colour
    // as an int.
    TypedValue typedValue = new TypedValue();
    mContext.getTheme().resolveAttribute(R.attr.overlay_foreground_secondary_colour, typedValue, true);

    // Index 0 of getCompoundDrawables is the left drawable; MULTIPLY blends the theme colour into
    // the icon's own pixels.
    holder.mCallVendorBtn.getCompoundDrawables()[0].setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
    holder.mCallVendorAltBtn.getCompoundDrawables()[0].setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Builds the text as currency symbol, amount to two decimals, then a suffix. The base is the
   * confirmed price for a completed booking that has one, otherwise the quoted price. A non-zero
   * surcharge is added and a non-zero promotions total is subtracted. Example: price 20.00,
   * surcharge 2.50, promotions 5.00 gives 17.50 with the fixed or estimated suffix.
   */
  void showCost(TextView costLabel, BookingDescription booking) {
    String suffix;

    // Completed is checked first, so a completed fixed-price booking is labelled final, not fixed.
    if (booking.getStatus() == BookingDescription.BookingStatus.COMPLETED) {
      suffix = mContext.getString(R.string.final_brackets);
    } else if (booking.getPricingMethod().equalsIgnoreCase("fixed")){
      suffix = mContext.getString(R.string.fixed_brackets);
    } else {
      suffix = mContext.getString(R.string.estimated_brackets);
    }

    float cost;
    if (booking.getStatus() == BookingDescription.BookingStatus.COMPLETED && booking.getConfirmedPrice() != null) {
      cost = booking.getConfirmedPrice();
    } else {
      cost = booking.getPrice();
    }

    //add surcharge
    if (booking.getSurcharge() != null && booking.getSurcharge() != 0) {
      cost = cost + booking.getSurcharge();
    }

    //subtract promotions
    if (booking.getTotalPromotionsAmount() != null && booking.getTotalPromotionsAmount() != 0) {
      cost = cost - booking.getTotalPromotionsAmount();
    }

    // String.format without a locale uses the device default, so the decimal separator follows the
    // device setting.
    costLabel.setText(String.format("%s %.2f %s", Extensions.getCurrencySymbol(booking.getCurrency()), cost, suffix));
  }

  /**
   * Called when any footer row is tapped, to load further bookings.
   */
  public interface ShowMoreBookingsListener {
    void onShowMoreClick();
  }

  /**
   * Receives card button taps, each with the booking bound to that card.
   */
  public interface BookingActionListener {
    void onPickupButtonClick(BookingDescription booking);

    void onCancelClick(BookingDescription booking);

    void onBookingItemTrackClick(BookingDescription booking);

    void onCallClick(BookingDescription booking);

    void onReceiptClick(BookingDescription booking);
  }

  public void setShowMoreBookingsListener(ShowMoreBookingsListener showMoreBookingsListener) {
    this.mShowMoreBookingsListener = showMoreBookingsListener;
  }

  public void setBookingActionListener(BookingActionListener bookingActionListener) {
    this.mBookingActionListener = bookingActionListener;
  }

  public void setShowOperatorLabel(boolean showOperatorLabel) {
    this.mShowOperatorLabel = showOperatorLabel;
  }
}
