/*
 * Lists bookings under a current tab and a previous tab that share one list and one adapter. The
 * current tab starts from the session's LATEST_BOOKINGS and pages in more results as the list
 * scrolls. The previous tab starts empty, fetches page 1 and then pages the same way, with a
 * different retrieve option and page size. The chosen tab is stored in the host, so a recreated
 * view reopens on it. Tapping a booking passes it as JSON to a detail inlay placed by the host's
 * child manager.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.gson.GsonHelper;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.view.InfiniteScrollListener;
import com.ralvirex.premium.view.MyBookingsAdapter;
import com.ralvirex.premium.view.MyBookingsAdapterNew;

import java.util.ArrayList;
import java.util.List;

public class MyBookingsListInlayFragment extends MyBookingsInlayFragment implements View.OnClickListener
{
    /**
     * Each page size goes to both the scroll listener and the request for its tab.
     */
    private static final int NUM_CURRENT_BOOKINGS_TO_FETCH = 7;
    private static final int NUM_PREVIOUS_BOOKINGS_TO_FETCH = 10;

    private ToggleButton mCurrentTab;
    private ToggleButton mPreviousTab;
    private TextView mNoResultsFound;
    private ListView mListView;
    private MyBookingsAdapterNew mAdapter;
    private ProgressBar mProgressBar;

    /**
     * Single backing list for both tabs; every change to it is followed by notifyDataSetChanged.
     */
    private List<BookingDescription> bookings = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_my_bookings_list_inlay, container, false);

        mCurrentTab = (ToggleButton)root.findViewById(R.id.my_bookings_tab_current);
        mCurrentTab.setOnClickListener(this);
        mPreviousTab = (ToggleButton)root.findViewById(R.id.my_bookings_tab_previous);
        mPreviousTab.setOnClickListener(this);

        // View shown when there are no results to show.
        mNoResultsFound = (TextView)root.findViewById(R.id.my_bookings_no_results);
        // Set again at the end of onClick, once the restored tab is checked.
        mNoResultsFound.setText(mCurrentTab.isChecked() ? R.string.no_current_bookings : R.string.no_previous_bookings);

        mProgressBar = (ProgressBar)root.findViewById(R.id.progress_indicator);

        bookings.clear();
        bookings.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);
        this.mAdapter = new MyBookingsAdapterNew(getActivity(), this.bookings);
        this.mListView = (ListView)root.findViewById(R.id.my_bookings_list);
        this.mListView.setAdapter(mAdapter);
        this.mListView.setEmptyView(mNoResultsFound);
        this.mListView.setOnItemClickListener(mItemClickHandler);

        // Calling onClick with a tab view runs the same path as a tap and restores the tab stored
        // in the host; for CURRENT it refills the list from the session again.
        if (getParent().getListState() == MyBookingsFragment.MyBookingListState.PREVIOUS) {
            onClick(mPreviousTab);
        } else {
            onClick(mCurrentTab);
        }

        return root;
    }

    private AdapterView.OnItemClickListener mItemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The booking travels to the detail inlay as JSON under that inlay's argument key.
            BookingDescription booking = mAdapter.getItem(position);
            String bookingJsonStr = GsonHelper.get().toJson(booking);

            Bundle args = new Bundle();
            args.putString(MyBookingsDetailInlayFragment.BOOKING_DESCRIPTION_KEY, bookingJsonStr);

            MyBookingsDetailInlayFragment frg = new MyBookingsDetailInlayFragment();
            // The hosting activity must implement BookingActionListener, or this cast throws.
            frg.setBookingActionListener((MyBookingsAdapter.BookingActionListener)getActivity());
            frg.setArguments(args);
            frg.setParent(getParent());
            // Uses the host's child manager because the container belongs to the host's layout;
            // this back stack entry is what MyBookingsFragment.goBack pops.
            getParent().getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(MyBookingsFragment.ANIMS[0], MyBookingsFragment.ANIMS[1], MyBookingsFragment.ANIMS[2], MyBookingsFragment.ANIMS[3])
                    .replace(R.id.my_bookings_inlay_container, frg)
                    .addToBackStack(MyBookingsDetailInlayFragment.class.getSimpleName())
                    .commit();

            // DETAIL makes the host's goBack pop this entry instead of leaving the screen.
            getParent().setState(MyBookingsFragment.MyBookingsState.DETAIL);
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.my_bookings_tab_current:
                // Attach the scroll listener.
                this.mListView.setOnScrollListener(currentScrollListener);
                // Update the UI and show the latest bookings from the session.
                mCurrentTab.setChecked(true);
                // The list is reset to the session's latest bookings on every tap, which drops any
                // pages loaded by scrolling.
                mPreviousTab.setChecked(false);
                bookings.clear();
                bookings.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);
                this.mAdapter.notifyDataSetChanged();
                getParent().setListState(MyBookingsFragment.MyBookingListState.CURRENT);
                break;
            case R.id.my_bookings_tab_previous:
                // Attach the scroll listener.
                this.mListView.setOnScrollListener(previousScrollListener);
                // Update the UI and fetch the latest data. Coming from the current tab the list
                // still holds current bookings, so it is emptied first.
                if (mCurrentTab.isChecked()) {
                    bookings.clear();
                    this.mAdapter.notifyDataSetChanged();
                }
                mCurrentTab.setChecked(false);
                mPreviousTab.setChecked(true);
                // A repeat tap on the previous tab keeps its loaded pages. Only an empty list
                // triggers page 1, for example after a switch from the current tab or when the
                // last fetch returned nothing.
                if (bookings.isEmpty()) {
                    // Load first page only if the bookings list is empty.
                    getPreviousBookings(1);
                }
                getParent().setListState(MyBookingsFragment.MyBookingListState.PREVIOUS);
                break;
        }

        // Update the message to show when there are no results to show.
        mNoResultsFound.setText(mCurrentTab.isChecked() ? R.string.no_current_bookings : R.string.no_previous_bookings);
    }

    /**
     * InfiniteScrollListener supplies the page number to loadMore, and it is only forwarded here.
     */
    InfiniteScrollListener currentScrollListener = new InfiniteScrollListener(NUM_CURRENT_BOOKINGS_TO_FETCH) {
        @Override
        public void loadMore(int page, int totalItemsCount) {
            getCurrentBookings(page);
        }
    };

    private void getCurrentBookings(final int page)
    {
        mProgressBar.setVisibility(View.VISIBLE);

        BookingListRequest listReq = new BookingListRequest();
        listReq.setPage(page);
        listReq.setPageSize(NUM_CURRENT_BOOKINGS_TO_FETCH);
        // Retrieve option 1 is used for current bookings and 2 for previous ones.
        listReq.setRetrieveOptions(1);

        // Make request for bookings.
        TaxiProApp.getCommunicator().makeRequest(listReq, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value)
            {
                // Drops the result if the previous tab was selected while the request was pending,
                // so current bookings never mix into the previous list; the spinner is then hidden
                // by the previous tab's own fetch.
                if(!mPreviousTab.isChecked())
                {
                    // A null or failed response, or an empty page, adds nothing, but the adapter
                    // is still notified and the spinner hidden.
                    if(value != null && value.isSuccess())
                    {
                        // Relies on a successful answer to a BookingListRequest being a
                        // BookingListResponse.
                        BookingListResponse response = (BookingListResponse)value;
                        if(response.getResult().getBookings().size() > 0)
                        {
                            // If there are more bookings.. Add them to the list.
                            bookings.addAll(response.getResult().getBookings());
                        }
                    }

                    // Notify the adapter.
                    mAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    InfiniteScrollListener previousScrollListener = new InfiniteScrollListener(NUM_PREVIOUS_BOOKINGS_TO_FETCH) {
        @Override
        public void loadMore(int page, int totalItemsCount) {
            getPreviousBookings(page);
        }
    };

    private void getPreviousBookings(final int page)
    {
        mProgressBar.setVisibility(View.VISIBLE);

        BookingListRequest listReq = new BookingListRequest();
        listReq.setPage(page);
        listReq.setPageSize(NUM_PREVIOUS_BOOKINGS_TO_FETCH);
        listReq.setRetrieveOptions(2);

        // Make request for bookings.
        TaxiProApp.getCommunicator().makeRequest(listReq, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value)
            {
                // Mirrors the current-tab guard: results that arrive after a switch to the current
                // tab are ignored.
                if(!mCurrentTab.isChecked())
                {
                    if(value != null && value.isSuccess())
                    {
                        BookingListResponse response = (BookingListResponse)value;
                        if(response.getResult().getBookings().size() > 0)
                        {
                            // If there are more bookings.. Add them to the list.
                            bookings.addAll(response.getResult().getBookings());
                        }
                    }

                    // Notify the adapter.
                    mAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
