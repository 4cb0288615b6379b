package com.ralvirex.premium.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list adapter whose fast-scroll thumb jumps by section. Subclasses fill mapIndex in
 * setupSections with each section name (e.g. a first letter) and the position where it starts;
 * the sections are shown in name order.
 */
public abstract class SectionIndexerAdapter<T> extends BaseAdapter implements SectionIndexer {

    protected Context context;
    protected List<T> dataSet;
    protected Map<String, Integer> mapIndex = new TreeMap<>();
    private String[] mSections;

    public SectionIndexerAdapter(Context context, List<T> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        setupSections();
        mSections = mapIndex.keySet().toArray(new String[0]);
    }

    public abstract void setupSections();

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public T getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSections.length == 0) {
            return 0;
        }
        sectionIndex = Math.max(0, Math.min(sectionIndex, mSections.length - 1));
        return mapIndex.get(mSections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // The last section starting at or before the position.
        int section = 0;
        for (int i = 0; i < mSections.length; i++) {
            if (mapIndex.get(mSections[i]) <= position) {
                section = i;
            }
        }
        return section;
    }
}
