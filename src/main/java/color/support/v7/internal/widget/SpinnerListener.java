package color.support.v7.internal.widget;

/**
 * Listener on a spinner's drop-down animation. The drop-down looks it up when its animations
 * start and end.
 */
interface SpinnerListener {
}
