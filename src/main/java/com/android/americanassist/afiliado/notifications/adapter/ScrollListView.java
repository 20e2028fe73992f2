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

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Told once per list size, so one page is asked for only once.
                if (mOnBottomReachedListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != mLastNotifiedCount) {
                    mLastNotifiedCount = totalItemCount;
                    mOnBottomReachedListener.onBottomReached();
                }
            }
        });
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mOnBottomReachedListener = listener;
    }
}
