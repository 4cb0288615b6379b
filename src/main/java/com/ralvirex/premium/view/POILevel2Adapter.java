/*
 * Adapts a list of Level2POI kinds to rows from the given layout, showing each kind's name in
 * title beside a fixed unknown icon; recycled rows are reused and rebound.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;

import java.util.List;

/**
 * The kinds of place under one popular-place category, one row a kind showing its name.
 */
public class POILevel2Adapter extends ArrayAdapter<Level2POI> {

    /**
     * Inflated only when no recycled row is offered; it must hold icon and title views.
     */
    private final int mLayout;

    public POILevel2Adapter(Context context, int layout, List<Level2POI> kinds) {
        super(context, layout, kinds);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with attachToRoot false lets the ListView attach the row itself.
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(R.drawable.unknown);
        ((TextView) view.findViewById(android.R.id.title)).setText(getItem(position).getName());
        return view;
    }
}
