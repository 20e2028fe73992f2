package com.android.americanassist.afiliado.notifications.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells when its last row comes into view, to load the next page.
 */
public class ScrollListView extends ListView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener mOnBottomReachedListener;
    private int mLastNotifiedCount = -1;
    private boolean mChangedSinceNotified = true;

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Told once until the list's size changes (a page added, or the list loaded again),
                // so a page is asked for only once, and a last page that adds nothing ends it.
                if (totalItemCount != mLastNotifiedCount) mChangedSinceNotified = true;
                if (mOnBottomReachedListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount && mChangedSinceNotified) {
                    mLastNotifiedCount = totalItemCount;
                    mChangedSinceNotified = false;
                    mOnBottomReachedListener.onBottomReached();
                }
            }
        });
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mOnBottomReachedListener = listener;
    }
}
