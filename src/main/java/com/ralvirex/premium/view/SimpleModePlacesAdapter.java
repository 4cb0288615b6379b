/*
 * Feeds a ListView with place rows, optionally headed by one airport-selection row. setData merges
 * recent and nearby places into mCombinedData, dropping nearby entries that repeat within the
 * nearby list or match a recent entry. In airport mode it puts a plain Object at the head of the
 * list. getView picks a layout by row type: a place row shows its title, an optional summary, the
 * distance from the point given to setLatLong, and an icon chosen by which list holds the place,
 * while the Object row only inflates its layout. Neither setData nor the setters call
 * notifyDataSetChanged.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.NewFormatPointOfInterest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SimpleModePlacesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Origin for the distance text; it stays at 0,0 until setLatLong is called.
     */
    private double mLatitude;
    private double mLongitude;
    private List<NewFormatPointOfInterest> mRecentData;
    private List<NewFormatPointOfInterest> mNearbyData;
    /**
     * Rows in display order: recent places, then nearby places, preceded in airport mode by a bare
     * Object that marks the airport row.
     */
    private List<Object> mCombinedData;
    //Needed to set the icon correctly
    private boolean mShowingSearchResults = false;

    class ViewHolder {
        TextView mTitle;
        TextView mSummary;
        TextView mDistance;
        CustomFontTextView mIcon;
    }

    public void setShowingSearchResults(boolean shown){
        mShowingSearchResults = shown;
    }

    public SimpleModePlacesAdapter(Context context) {
        mCombinedData = new ArrayList<>();
        mRecentData = new ArrayList<>();
        mNearbyData = new ArrayList<>();
        mContext = context;
    }

    public void setLatLong(double lat, double lng) {
        mLatitude = lat;
        mLongitude = lng;
    }

    /**
     * Null lists count as empty; entries are added to the adapter's own lists, so clearing them
     * here does not touch the caller's lists.
     */
    public void setData(List<NewFormatPointOfInterest> recentData, List<NewFormatPointOfInterest> nearbyData) {
        mRecentData.clear();
        if (recentData != null) {
            mRecentData.addAll(recentData);
        }

        mNearbyData.clear();
        if (nearbyData != null) {
            mNearbyData.addAll(nearbyData);
        }
        // This must run before mCombinedData is rebuilt, so that dropped nearby entries never
        // become rows.
        removeDuplicates();

        mCombinedData.clear();
        if (TaxiProApp.getConfig().AIRPORT_MODE) {
            mCombinedData.add(new Object());
        }
        mCombinedData.addAll(mRecentData);
        mCombinedData.addAll(mNearbyData);
    }

    /**
     * Replaces only the combined rows; mRecentData and mNearbyData keep their earlier contents,
     * and getView still checks them for icons unless search-results mode is set.
     */
    public void setData(List<NewFormatPointOfInterest> data) {
        mCombinedData.clear();
        if (TaxiProApp.getConfig().AIRPORT_MODE) {
            mCombinedData.add(new Object());
        }
        mCombinedData.addAll(data);
    }

    private void removeDuplicates() {

        // Checking for duplicates in Nearby data
        int i, count;
        // For each entry, this counts the entries that are equal to it by equals, and removes a
        // match from the list once a second one is found while the scan goes on.
        for (i = 0; i < mNearbyData.size(); i++) {
            count = 0;
            NewFormatPointOfInterest compareNearby = mNearbyData.get(i);
            for (int j = 0; j < mNearbyData.size(); j++) {
                NewFormatPointOfInterest checkNearby = mNearbyData.get(j);
                if (compareNearby.equals(checkNearby)) {
                    count++;
                    if (count > 1) {
                        mNearbyData.remove(checkNearby);
                    }
                }
            }
        }

        // Checking for same data in Nearby and Recent and removing it from Nearby
        for (i = 0; i < mRecentData.size(); i++) {
            NewFormatPointOfInterest checkRecent = mRecentData.get(i);
            for (int j = 0; j < mNearbyData.size(); j++) {
                NewFormatPointOfInterest compareNearby = mNearbyData.get(j);
                LatLng recentLatLng = new LatLng(checkRecent.getLatitude(), checkRecent.getLongitude());
                LatLng nearbyLatLng = new LatLng(compareNearby.getLatitude(), compareNearby.getLongitude());
                String recentFirstLine = checkRecent.getFirstLine(true);
                String nearbyFirstLine = compareNearby.getFirstLine(true);
                // A nearby entry is dropped only when its first line matches ignoring case and its
                // coordinates are exactly equal; "Main St" at the same LatLng as "MAIN ST" is
                // removed, but the same name at a slightly different point stays.
                if (recentFirstLine.equalsIgnoreCase(nearbyFirstLine)) {
                    if (recentLatLng.equals(nearbyLatLng)) {
                        mNearbyData.remove(compareNearby);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mCombinedData.size();
    }

    @Override
    public Object getItem(int position) {
        return mCombinedData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item across setData calls.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        // Type 0 is a place row and type 1 is anything else, i.e. the airport placeholder;
        // getViewTypeCount must cover both values.
        return (object instanceof NewFormatPointOfInterest) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int type = getItemViewType(position);

        // Recycled views arrive per view type, so a non-null place view already carries a
        // ViewHolder tag.
        if (view == null) {
            // If the item is not NewFormatPointOfInterest then inflate the airport item else inflate normal item

            if (type == 0) {
                view = inflater.inflate(R.layout.list_item_simple_mode_place, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.mTitle = (TextView) view.findViewById(android.R.id.title);
                holder.mSummary = (TextView) view.findViewById(android.R.id.summary);
                holder.mDistance = (TextView) view.findViewById(R.id.lblDistance);
                holder.mIcon = (CustomFontTextView) view.findViewById(R.id.txtIcon);
                view.setTag(holder);
            }
            else{
                view = inflater.inflate(R.layout.item_simple_mode_airport_selection, parent, false);
            }
        }

        if(type == 0){
            ViewHolder holder = (ViewHolder) view.getTag();
            NewFormatPointOfInterest place = (NewFormatPointOfInterest) getItem(position);
            holder.mTitle.setText(place.getFirstLine(true));

            String summary = place.getSecondLine();
            if (summary != null && !summary.isEmpty()) {
                holder.mSummary.setText(summary);
                holder.mSummary.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the row's space; it must be set either way because a recycled
                // view may have been left VISIBLE.
                holder.mSummary.setVisibility(View.GONE);
            }

            float[] result = new float[1];
            Location.distanceBetween(mLatitude, mLongitude, place.getLatitude(), place.getLongitude(), result);
            // distanceBetween writes metres into result[0]; dividing by 1000 gives kilometres, so
            // 2500 m becomes 2.5.
            holder.mDistance.setText(Extensions.toDistance(result[0] / 1000));

            // Reset first so a recycled view never keeps an old icon; the nearby check runs last
            // and wins if a place is in both lists, and in search-results mode the unknown icon
            // stays.
            holder.mIcon.setText(R.string.md_poi_unknown);
            if (mRecentData.contains(place) && !mShowingSearchResults) {
                holder.mIcon.setText(R.string.md_poi_recent);
            }
            if (mNearbyData.contains(place) && !mShowingSearchResults) {
                holder.mIcon.setText(R.string.md_poi_nearest);
            }
        }

        return view;
    }
}
