/*
 * Callback receiving the Tab that has become selected.
 */
package color.support.design.widget;

public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);
}
