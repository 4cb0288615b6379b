package com.ralvirex.premium.view;

/**
 * A quick-pick navigation row (nearby places, find address, ...): its icon, texts and the id the
 * row reports when chosen.
 */
public class QuickPickItem {

    private final int mIconRes;
    private final String mTitle;
    private final String mSummary;
    private final long mId;

    public QuickPickItem(int iconRes, String title, String summary, long id) {
        mIconRes = iconRes;
        mTitle = title;
        mSummary = summary;
        mId = id;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public long getId() {
        return mId;
    }
}
