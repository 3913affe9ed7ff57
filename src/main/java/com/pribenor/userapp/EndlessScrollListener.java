/*
 * Triggers onLoadMore when scrolling comes within VISIBLE_THRESHOLD rows of the end, at most once
 * each time the row count grows. The list calls onScroll. A subclass implements onLoadMore and can
 * later read the list state captured just before the load.
 */
package com.pribenor.userapp;

import android.os.Parcelable;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for more rows when the list is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;
	/**
	 * This is the row count at the last finished load. If the count shrinks, for example after an
	 * adapter reset, the count is lowered to match and the listener waits again for growth.
	 */
	private int previousTotal;
	private boolean loading = true;
	private Parcelable onSaveInstanceState;

	/**
	 * offset: the data rows already shown (headers and footers left out); totalItemsCount: all rows.
	 */
	public abstract void onLoadMore(int offset, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onSaveInstanceState == null) {
			onSaveInstanceState = view.onSaveInstanceState();
		}
		if (totalItemCount < previousTotal) {
			previousTotal = totalItemCount;
			loading = true;
		}
		// A count above previousTotal means the requested rows have arrived, so another load may
		// start.
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		// Example: with 20 rows, first visible row 8 and 7 rows visible, 8 + 7 + 5 = 20, which is
		// >= 20, so a load starts.
		if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			loading = true;
			onSaveInstanceState = view.onSaveInstanceState();
			int offset = totalItemCount;
			if (view instanceof ListView) {
				offset -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
			}
			onLoadMore(offset, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The list state saved just before the last load (before any load: the first state seen).
	 */
	public Parcelable getOnSaveInstanceState() {
		return onSaveInstanceState;
	}

}
