/*
 * Supplies string items by index, with an item count and a maximum length.
 */
package com.elmetec.view.widget.views;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
