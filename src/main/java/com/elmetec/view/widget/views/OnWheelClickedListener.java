/*
 * Callback that receives a wheel view and the index of an item.
 */
package com.elmetec.view.widget.views;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
