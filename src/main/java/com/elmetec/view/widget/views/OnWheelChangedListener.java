/*
 * Callback that receives a wheel view and an old and a new integer value.
 */
package com.elmetec.view.widget.views;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
