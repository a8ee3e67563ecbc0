/*
 * Consulted on each new selection; blocked makes the callback return false.
 */
package com.calvofen.support.widget.navigation;

public interface SelectionGuard {
    boolean isBlocked();
}
