package com.lanvedor.video.status.downloader.support;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Requests the next page when the list nears its end, and reports the first visible position on
 * every scroll event.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    int firstVisibleItem,visibleItemCount, totalItemCount;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // No attached children means the list was cleared, so the counters reset and the listener
        // waits for the first batch.
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
        }

        // Waiting ends only when the total grows by more than one item. Example: previousTotal 20
        // and total 21 keeps waiting; 22 ends it.
        if (loading && (totalItemCount > (previousTotal + 1))) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: 30 items, 5 visible, first visible 24 gives 25 <= 25, so page 2 is requested.
        // Setting loading stops repeat requests.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            current_page++;

            onLoadMore(current_page);
            loading = true;
        }
        onFirstVisibleItem(firstVisibleItem);
    }

    public abstract void onLoadMore(int current_page);

    public abstract void onFirstVisibleItem(int firstVisibleItem);
}
