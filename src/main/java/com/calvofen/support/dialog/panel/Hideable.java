/*
 * Exposes one yes-or-no query, isHideable(), for callers to branch on.
 */
package com.calvofen.support.dialog.panel;

public interface Hideable {
    boolean isHideable();
}
