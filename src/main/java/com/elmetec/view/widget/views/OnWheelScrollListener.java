/*
 * Two callbacks for the start and the end of a wheel's scrolling, each given the wheel.
 */
package com.elmetec.view.widget.views;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
