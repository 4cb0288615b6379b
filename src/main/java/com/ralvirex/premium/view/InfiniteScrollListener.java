package com.ralvirex.premium.view;

import android.widget.AbsListView;

/**
 * Asks for the next page when the last row of the list comes into view. The page number follows
 * from the rows already held and the page size, so 7 rows with pages of 7 ask for page 2. A list
 * whose last page came back short is complete and asks for nothing. No new page is asked for until
 * the list has grown; a list that shrinks (a new list) starts over.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private final int mPageSize;
    private int mPreviousTotal = 0;
    private boolean mLoading = false;

    public InfiniteScrollListener(int pageSize) {
        mPageSize = pageSize;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != mPreviousTotal) {
            mLoading = false;
        }
        mPreviousTotal = totalItemCount;

        if (!mLoading && totalItemCount > 0 && totalItemCount % mPageSize == 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            loadMore(totalItemCount / mPageSize + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
