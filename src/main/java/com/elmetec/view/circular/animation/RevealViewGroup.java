/*
 * Declares one accessor through which a view group exposes its ViewRevealManager.
 */
package com.elmetec.view.circular.animation;

public interface RevealViewGroup {

	public ViewRevealManager getViewRevealManager();
}
