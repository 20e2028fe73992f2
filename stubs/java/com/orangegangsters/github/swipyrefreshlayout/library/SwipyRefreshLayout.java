// Stand-in for com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout, which
// can't be had here (it needs the old support library). A FrameLayout around one scrolling child:
// pulling the child past its top or bottom edge shows a spinner and calls the listener with that
// edge; setRefreshing(false) hides the spinner again.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    /** Called when the user pulls to refresh, with the edge pulled from. */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar progressBar;
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private SwipyRefreshLayoutDirection pullDirection;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child from the layout is added after the spinner: keep the spinner drawn over it.
        progressBar.bringToFront();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinner; a refresh started this way does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            trackPull(ev);
            // Keep receiving the gesture even when the child did not take it (e.g. an empty list).
            return listener != null && !refreshing;
        }
        trackPull(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDirection != null) {
            SwipyRefreshLayoutDirection direction = pullDirection;
            pullDirection = null;
            if (Math.abs(ev.getY() - downY) >= triggerDistance) {
                startRefresh(direction);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pullDirection = null;
        }
        return true;
    }

    /** Notes where a pull started and which edge it pulls from; true once it is a pull. */
    private boolean trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == null && listener != null && !refreshing) {
                    float dy = ev.getY() - downY;
                    View target = getTarget();
                    if (dy > touchSlop && (target == null || !target.canScrollVertically(-1))) {
                        pullDirection = SwipyRefreshLayoutDirection.TOP;
                    } else if (dy < -touchSlop && (target == null || !target.canScrollVertically(1))) {
                        pullDirection = SwipyRefreshLayoutDirection.BOTTOM;
                    }
                }
                break;
            default:
                break;
        }
        return pullDirection != null;
    }

    private void startRefresh(SwipyRefreshLayoutDirection direction) {
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.gravity = (direction == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP)
                | Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(params);
        setRefreshing(true);
        listener.onRefresh(direction);
    }

    /** The scrolling child (the one view besides the spinner). */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar) {
                return child;
            }
        }
        return null;
    }
}
