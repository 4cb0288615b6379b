package com.ralvirex.premium.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;

/**
 * The popular-place categories, one row a category from a cursor over _id and name; a row's item
 * id is the category id.
 */
public class POILevel1Adapter extends ResourceCursorAdapter {

    public POILevel1Adapter(Context context, int layout, Cursor categories) {
        super(context, layout, categories, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(R.drawable.unknown);
        ((TextView) view.findViewById(android.R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
