/*
 * Marker type for every view a presenter holds; it declares no methods.
 */
package com.zenderen.floattube.presenter;

public interface BaseView {
}
