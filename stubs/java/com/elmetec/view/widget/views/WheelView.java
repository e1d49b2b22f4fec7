// Stand-in for the wheel widget library's WheelView (a vertical picker wheel).
package com.elmetec.view.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elmetec.view.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items around the current one, the current in the middle. Dragging moves the
 * current item one step per item height (down goes back, up goes on); listeners hear the start
 * and end of each drag and every change of the current item.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		removeAllViews();
		showItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViews();
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Fills the rows, reusing the views already shown. */
	private void showItems() {
		if (adapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int row = 0; row < visibleItems; row++) {
			View old = row < getChildCount() ? getChildAt(row) : null;
			View item = adapter.getItem(first + row, old, this);
			if (item == null) {
				item = adapter.getEmptyItem(old, this);
			}
			if (item != old) {
				if (old != null) {
					removeViewAt(row);
				}
				addView(item, row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float itemHeight = Math.max(1, getHeight() / (float) visibleItems);
			// Here a drag snaps one whole item per item height, with no fling or smooth scroll,
			// which the library's wheel does through a scroller.
			while (Math.abs(event.getY() - lastY) >= itemHeight) {
				boolean down = event.getY() > lastY;
				setCurrentItem(currentItem + (down ? -1 : 1));
				lastY += down ? itemHeight : -itemHeight;
			}
			return true;
		// Here onScrollingFinished fires as soon as the finger lifts; the library's wheel fires it
		// only once its scrolling has ended.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
