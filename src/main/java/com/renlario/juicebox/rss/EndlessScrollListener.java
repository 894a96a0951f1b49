package com.renlario.juicebox.rss;

import android.widget.AbsListView;

/**
 * Calls onScrolledDown once when the end of the list comes into view, and again each time the
 * list has grown and its new end comes into view. setStopNotify(true) silences it.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private boolean stopNotify;
    private int notifiedCount = -1;

    public abstract void onScrolledDown();

    public void setStopNotify(boolean stopNotify) {
        this.stopNotify = stopNotify;
        if (!stopNotify) {
            notifiedCount = -1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (stopNotify || totalItemCount == 0 || totalItemCount == notifiedCount) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            notifiedCount = totalItemCount;
            onScrolledDown();
        }
    }
}
