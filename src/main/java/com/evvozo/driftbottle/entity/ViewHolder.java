/*
 * Stores a SparseArray keyed by child id in the item view's tag.
 */
package com.evvozo.driftbottle.entity;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches an item view's children in its tag, so each id is looked up once per recycled view.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The tag must hold nothing else; any other object there would make this cast throw
		// ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		// A null from findViewById is not cached, so a missing id is looked up again on every
		// call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
