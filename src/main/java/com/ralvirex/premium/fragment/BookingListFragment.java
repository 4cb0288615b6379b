/*
 * Lists the user's bookings under a current tab and a previous tab. The current tab shows the
 * session's cached LATEST_BOOKINGS. Previous bookings, and any extra page, are fetched from the
 * server with a paged BookingListRequest. A Footer item at the end of the data marks that more may
 * be loaded, and its progress flag blocks a second request while one is pending. mCurrent and
 * mPage are shared by the tab handler, the fetches and their async callbacks, and callbacks check
 * the tab so a reply for a tab the user has left is ignored. Booking actions from the adapter are
 * forwarded to the hosting activity.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.view.MyBookingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookingListFragment extends OverlayFragment implements MyBookingsAdapter.BookingActionListener, MyBookingsAdapter.ShowMoreBookingsListener, View.OnClickListener {

    private MyBookingsAdapter mAdapter;
    /**
     * Read from the TRACKING argument; when true no Footer is ever added to the current tab, so no
     * further pages are offered there.
     */
    private boolean mShowTracking;
    /**
     * Adapter data: booking entries followed, when more may exist, by a Footer. The list is final
     * so the adapter keeps seeing the same instance.
     */
    private final List<Object> mData = new ArrayList<>();
    /**
     * Last page loaded for the active tab; each fetch increments it before building the request.
     */
    private int mPage = 1;
    /**
     * True while the current tab is active; read by the async callbacks to discard stale replies.
     */
    private boolean mCurrent = true;
    private ToggleButton mPreviousToggleBtn;
    private ToggleButton mCurrentToggleBtn;
    private TextView mNoResultsFound;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);

        mNoResultsFound = (TextView) rootView.findViewById(R.id.lblNoResults);
        // The list is refilled from the current cache, so a recreated view starts on the current
        // tab and its first page.
        mCurrent = true;
        mPage = 1;
        mNoResultsFound.setText(mCurrent? R.string.no_current_bookings : R.string.no_previous_bookings);

        mData.clear();
        // Requires arguments to be set; a missing TRACKING key reads as false.
        mShowTracking = getArguments().getBoolean("TRACKING");

        if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
            mData.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);
        }

        // A Footer is added only when the cache holds at least a full page, since a shorter cache
        // means there is nothing more to load.
        if (mData.size() >= TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH && !mShowTracking) {
            mData.add(new MyBookingsAdapter.Footer());
        }

        mAdapter = new MyBookingsAdapter(getActivity(), mData);
        mAdapter.setBookingActionListener(this);
        mAdapter.setShowMoreBookingsListener(this);

        mListView = (ListView) rootView.findViewById(R.id.lstMyBookings);
        mListView.setEmptyView(rootView.findViewById(R.id.lblNoResults));
        mListView.setAdapter(mAdapter);

        mCurrentToggleBtn = (ToggleButton) rootView.findViewById(R.id.tabCurrent);
        mCurrentToggleBtn.setOnClickListener(this);

        mPreviousToggleBtn = (ToggleButton) rootView.findViewById(R.id.tabPrevious);
        mPreviousToggleBtn.setOnClickListener(this);

        return rootView;
    }

    public void refreshList() {
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Runs only on a real tab switch (page 0 with a different tab) or an explicit page above 0.
     * For example, tapping Current while already on the current tab calls getBookings(true, 0) and
     * nothing happens.
     */
    private void getBookings(final boolean current, int page) {
        if (
                page == 0 && current != mCurrent ||
                page > 0
        ) {
            mCurrent = current;
            mPage = page;

            // The current tab is always rebuilt from the session cache rather than the server.
            if (current) {
                // The session's bookings are the first page.
                mPage = 1;
                mData.clear();
                if (TaxiProApp.getSession().LATEST_BOOKINGS != null) {
                    mData.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);
                }

                if (mData.size() >= TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH && !mShowTracking) {
                    mData.add(new MyBookingsAdapter.Footer());
                }

                refreshList();
            } else {
                // On first entry to the previous tab the list is seeded with only a Footer, so the
                // fetch below finds it and requests page 1 (mPage goes from 0 to 1).
                if (mPage == 0) {
                    mData.clear();
                    mData.add(new MyBookingsAdapter.Footer());
                }


                // Index of the trailing item, captured so the callback removes that same Footer.
                final int position = mData.size() - 1;
                Object item = mAdapter.getItem(position);
                if (
                        item instanceof MyBookingsAdapter.Footer &&
                        !((MyBookingsAdapter.Footer) item).isProgress()
                        ) {
                    ((MyBookingsAdapter.Footer) item).setProgress(true);
                    mAdapter.notifyDataSetChanged();

                    BookingListRequest listReq = new BookingListRequest();
                    listReq.setPage(++mPage);
                    listReq.setPageSize(TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH);
                    // Options 1 and 2 select current or previous bookings; in this branch current
                    // is false, so 2 is sent.
                    listReq.setRetrieveOptions(current ? 1 : 2);

                    TaxiProApp.getCommunicator().makeRequest(listReq, new Action<BaseResponse>() {
                        @Override
                        public void run(BaseResponse value) {
                            // If the user switched back to the current tab meanwhile, the list has
                            // already been rebuilt from cache and the reply is dropped.
                            if (!mCurrent) {
                                mData.remove(position);

                                if (value != null && value.isSuccess()) {
                                    BookingListResponse response = (BookingListResponse) value;

                                    if (response.getResult().getBookings().size() > 0) {
                                        mData.addAll(response.getResult().getBookings());
                                        // A new Footer is added only when a full page came back,
                                        // so a short, empty or failed page ends the paging.
                                        if (response.getResult().getBookings().size() == TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH) {
                                            mData.add(new MyBookingsAdapter.Footer());
                                        }
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabCurrent:
                mCurrentToggleBtn.setChecked(true);
                mPreviousToggleBtn.setChecked(false);
                getBookings(true, 0);
                break;
            case R.id.tabPrevious:
                mPreviousToggleBtn.setChecked(true);
                mCurrentToggleBtn.setChecked(false);
                getBookings(false, 0);
                break;
        }

        // The empty-list label follows whichever tab is now active.
        mNoResultsFound.setText(mCurrent? R.string.no_current_bookings : R.string.no_previous_bookings);
    }

    @Override
    public void onBookingItemTrackClick(BookingDescription booking) {
        // Forwarded only when the hosting activity implements the listener; otherwise the tap does
        // nothing.
        if (getActivity() instanceof MyBookingsAdapter.BookingActionListener) {
            ((MyBookingsAdapter.BookingActionListener) getActivity()).onBookingItemTrackClick(booking);
        }
    }

    @Override
    public void onCancelClick(BookingDescription booking) {
        if (getActivity() instanceof MyBookingsAdapter.BookingActionListener) {
            ((MyBookingsAdapter.BookingActionListener) getActivity()).onCancelClick(booking);
        }
    }

    @Override
    public void onCallClick(BookingDescription booking) {
        ((TaxiPro)getActivity()).onCallClick(booking);
    }

    @Override
    public void onReceiptClick(BookingDescription booking) {
        ((TaxiPro)getActivity()).onReceiptClick(booking);
    }

    @Override
    public void onShowMoreClick() {
        // Same paging as the previous-tab fetch, but for whichever tab is active; a reply arriving
        // after the user switched tabs is dropped, as there.
        final boolean current = mCurrent;
        // Index of the Footer, which is the last item when more can be loaded; any other last item
        // means nothing is fetched.
        final int footerPosition = mData.size() - 1;
        Object item = mAdapter.getItem(footerPosition);

        if (
                item instanceof MyBookingsAdapter.Footer &&
                        !((MyBookingsAdapter.Footer) item).isProgress()
                ) {
            ((MyBookingsAdapter.Footer) item).setProgress(true);
            mAdapter.notifyDataSetChanged();

            BookingListRequest listReq = new BookingListRequest();
            listReq.setPage(++mPage);
            listReq.setPageSize(TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH);
            listReq.setRetrieveOptions(mCurrent ? 1 : 2);

            TaxiProApp.getCommunicator().makeRequest(listReq, new Action<BaseResponse>() {
                @Override
                public void run(BaseResponse value) {
                    if (current != mCurrent) {
                        return;
                    }
                    // The Footer is removed before results are appended so new bookings follow the
                    // existing ones.
                    mData.remove(footerPosition);

                    if (value != null && value.isSuccess()) {
                        BookingListResponse response = (BookingListResponse) value;

                        if (response.getResult().getBookings().size() > 0) {
                            mData.addAll(response.getResult().getBookings());
                            if (response.getResult().getBookings().size() == TaxiProApp.MAX_NUM_BOOKINGS_TO_FETCH) {
                                mData.add(new MyBookingsAdapter.Footer());
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private TaxiPro getTaxiProActivity() {
        return (TaxiPro) getActivity();
    }

    @Override
    public void goBack() {
        // Back from this overlay returns to the main screen.
        getTaxiProActivity().showMainScreen();
    }

    @Override
    public void onPickupButtonClick(BookingDescription booking) {
        if (getActivity() instanceof MyBookingsAdapter.BookingActionListener) {
            ((MyBookingsAdapter.BookingActionListener) getActivity()).onReceiptClick(booking);
        }
    }
}
