package com.lanvedor.video.status.downloader.support;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Uses the same paging rules as EndlessRecyclerOnScrollListener but has no first-visible callback.
 * GridLayoutManager extends LinearLayoutManager, so grids can use it.
 */
public abstract class EndlessRecyclerOnScrollListenerNewGrid extends RecyclerView.OnScrollListener {

    int firstVisibleItem,visibleItemCount, totalItemCount;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Logs under the other class's simple name.
     */
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    public EndlessRecyclerOnScrollListenerNewGrid(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // An empty list resets the counters, so the next batch is awaited from scratch.
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
        }

        // Needs more than one new item since the last load before another request is allowed.
        if (loading && (totalItemCount > (previousTotal + 1))) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // The first request asks for page 2, because current_page starts at 1.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            current_page++;

            onLoadMore(current_page);
            loading = true;
        }

    }

    public abstract void onLoadMore(int current_page);
}
