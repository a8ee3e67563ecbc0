/*
 * Declares no methods; merely having one set makes reselection consumed.
 */
package com.calvofen.support.widget.navigation;

public interface OnItemReselectedListener {
}
