package com.elmetec.view.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the views shown by a wheel. getItem and getEmptyItem both receive a convertView, which
 * an implementation may reuse instead of building a new view.
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file.
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets the count of items in the adapter.
     *
     * @return the count of items in the adapter
     */
    public int getItemsCount();

    /**
     * Get a View that displays an empty wheel view item
     *
     * @return the empty item
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
}
