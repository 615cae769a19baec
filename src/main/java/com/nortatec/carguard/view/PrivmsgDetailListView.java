/*
 * Pull-to-refresh list that switches its header to progress-bar-only mode at construction, so
 * pulls show just the spinner. It also holds an OnSizeChangeListener that callers can set and read
 * back.
 */
package com.nortatec.carguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PrivmsgDetailListView extends PullRefreshListView implements
		AbsListView.OnScrollListener {

	private OnSizeChangeListener mSizeChangeListener;

	public PrivmsgDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setProgressBarVisiableOnly();
	}

	public OnSizeChangeListener getOnSizeChangeListener() {
		return mSizeChangeListener;
	}

	public void setOnSizeChangeListener(OnSizeChangeListener mSizeChangeListener) {
		this.mSizeChangeListener = mSizeChangeListener;
	}
}
