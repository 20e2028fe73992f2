package com.android.americanassist.afiliado.general.components;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled near its end, like a web pager. Pages count
 * from 1 (the first load); onLoadMore receives the page to load and the items seen so far.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * How many items may remain below the screen before the next page is asked for.
     */
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied: start over from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // The page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
            if (loading) {
                currentPage++;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * @return true while the page is being loaded, false when there is nothing more to load
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
