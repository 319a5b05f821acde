/*
 * A scroll listener that turns reaching the list's end into one page request at a time: the
 * loading flag acts as a latch, and the row count taken when asking tells it when new rows have
 * arrived.
 */
package com.velbebex.lazyloading;

import android.widget.AbsListView;

/**
 * Asks for the next page once, when the list's last row comes into view: onAddLazyLoading() then
 * onLoadingData(). When the list has grown, onRemoveLazyLoading(), and the next end asks again.
 */
public abstract class OnLazyLoadingListener implements AbsListView.OnScrollListener {

	private boolean loading;
	private int rowsWhenAsked;

	public abstract void onAddLazyLoading();

	public abstract void onLoadingData();

	public abstract void onRemoveLazyLoading();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Growth past the count taken when asking releases the latch before the end check runs.
		// For example, 21 rows are counted with the footer, and 30 arrive after the page.
		if (loading && totalItemCount > rowsWhenAsked) {
			loading = false;
			onRemoveLazyLoading();
		}
		if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			onAddLazyLoading();
			// counted after the footer is added: the footer alone is no new page
			rowsWhenAsked = view.getCount();
			onLoadingData();
		}
	}
}
