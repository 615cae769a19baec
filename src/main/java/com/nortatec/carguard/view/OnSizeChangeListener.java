/*
 * Callback with one no-argument notification, sizeChanged.
 */
package com.nortatec.carguard.view;

public interface OnSizeChangeListener {

	public void sizeChanged();
}
