package com.syritec.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Tells which way the user moves a list: the finger going up, or the first visible row moving on,
 * is scrollUp; the opposite is scrollDown. Touches are watched, never consumed.
 */
public class TopViewTouchScrollListener implements AbsListView.OnScrollListener, View.OnTouchListener {

	public interface OnScrollDirectListener {
		void scrollUp();

		void scrollDown();
	}

	private OnScrollDirectListener onScrollDirectListener;
	/** Where the finger was last seen in this gesture; NaN until then. */
	private float lastY = Float.NaN;
	private int lastFirstVisibleItem;

	public void setOnScrollDirectListener(OnScrollDirectListener listener) {
		onScrollDirectListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A row that takes the touch keeps the down from this listener, so the first move
			// seen may start the gesture.
			float dy = event.getY() - lastY;
			if (Float.isNaN(dy)) {
				lastY = event.getY();
			} else if (Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
				lastY = event.getY();
				notify(dy < 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = Float.NaN;
			break;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem != lastFirstVisibleItem) {
			notify(firstVisibleItem > lastFirstVisibleItem);
			lastFirstVisibleItem = firstVisibleItem;
		}
	}

	private void notify(boolean up) {
		if (onScrollDirectListener == null) {
			return;
		}
		if (up) {
			onScrollDirectListener.scrollUp();
		} else {
			onScrollDirectListener.scrollDown();
		}
	}
}
