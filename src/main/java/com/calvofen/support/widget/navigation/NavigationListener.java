/*
 * Declares no methods; the navigation view only stores an instance.
 */
package com.calvofen.support.widget.navigation;

public interface NavigationListener {
}
