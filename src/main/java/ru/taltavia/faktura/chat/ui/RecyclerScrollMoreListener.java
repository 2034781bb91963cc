package ru.taltavia.faktura.chat.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page of older messages when the list is scrolled near its end (the top of the
 * reversed list). Items added at the start are counted through incrementTotalItemCount, so they
 * are not taken for a loaded page.
 */
public class RecyclerScrollMoreListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    public final LinearLayoutManager layoutManager;
    public final OnLoadMoreListener loadMoreListener;
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    /**
     * True while a page is awaited. The first page is asked for when the chat opens.
     */
    public boolean loading = true;

    public RecyclerScrollMoreListener(LinearLayoutManager layoutManager, OnLoadMoreListener loadMoreListener) {
        this.layoutManager = layoutManager;
        this.loadMoreListener = loadMoreListener;
    }

    public void incrementTotalItemCount() {
        previousTotalItemCount++;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (loadMoreListener == null) return;
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // A page has come in once the list grew beyond the count last seen.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loadMoreListener.onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
