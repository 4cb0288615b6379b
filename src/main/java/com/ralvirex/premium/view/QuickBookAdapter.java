/*
 * Mixes two kinds of row in one list: NewFormatAddress items become address rows showing the first
 * line and the distance from a reference point, and every other item is cast to QuickPickItem and
 * drawn from its icon, title and summary. The reference point comes from setLatitude and
 * setLongitude and is read at bind time, so it should be set before the list is shown or
 * refreshed; both default to 0. Two view types keep recycled rows of one layout from being handed
 * to the other.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

import java.util.List;

/**
 * The quick-pick list: favourite addresses near the map centre (with their distance from it),
 * then the navigation rows. A navigation row's item id is the id its QuickPickItem carries.
 */
public class QuickBookAdapter extends BaseAdapter {

    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_NAVIGATION = 1;

    private final Context mContext;
    private final int mAddressLayout;
    private final int mNavigationLayout;
    /**
     * Held, not copied; the caller's list backs getCount and getItem.
     */
    private final List<Object> mItems;
    private double mLatitude;
    private double mLongitude;

    public QuickBookAdapter(Context context, int addressLayout, int navigationLayout, List<Object> items) {
        mContext = context;
        mAddressLayout = addressLayout;
        mNavigationLayout = navigationLayout;
        mItems = items;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = mItems.get(position);
        // Address rows have no id of their own, so their position serves as the id.
        return item instanceof QuickPickItem ? ((QuickPickItem) item).getId() : position;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything not an address counts as navigation, and getView then casts it to
        // QuickPickItem.
        return mItems.get(position) instanceof NewFormatAddress ? TYPE_ADDRESS : TYPE_NAVIGATION;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(type == TYPE_ADDRESS ? mAddressLayout : mNavigationLayout, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);

        if (type == TYPE_ADDRESS) {
            NewFormatAddress address = (NewFormatAddress) mItems.get(position);
            float[] distance = new float[1];
            // Straight-line distance in metres from the reference point.
            Location.distanceBetween(mLatitude, mLongitude, address.getLatitude(), address.getLongitude(), distance);
            String secondLine = address.getSecondLine();
            // Metres divided by 1000, e.g. 2500 m is passed as 2.5.
            String distanceText = Extensions.toDistance(distance[0] / 1000);
            icon.setImageResource(R.drawable.ic_action_not_important);
            title.setText(address.getFirstLine(true));
            // An empty or missing second line shows the distance alone; otherwise the row reads as
            // second line, a dash, then the distance.
            summary.setText(secondLine == null || secondLine.isEmpty() ? distanceText : secondLine + " - " + distanceText);
        } else {
            QuickPickItem item = (QuickPickItem) mItems.get(position);
            icon.setImageResource(item.getIconRes());
            title.setText(item.getTitle());
            summary.setText(item.getSummary());
        }
        return view;
    }
}
