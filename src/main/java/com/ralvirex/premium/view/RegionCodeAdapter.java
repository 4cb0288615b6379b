package com.ralvirex.premium.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralvirex.premium.R;

import java.util.Arrays;

/**
 * The dialling codes of telephone_codes for the phone number spinner. The first entry is a
 * "none chosen" placeholder that matches no number, so position 0 means no code was picked.
 */
public class RegionCodeAdapter extends ArrayAdapter<String> {

    public RegionCodeAdapter(Context context, int layout) {
        super(context, layout);
        add(context.getString(R.string.two_dashes));
        addAll(Arrays.asList(context.getResources().getStringArray(R.array.telephone_codes)));
    }
}
