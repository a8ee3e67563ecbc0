package color.support.compat.view;

/**
 * Runs first on each layout pass of a shown spinner drop-down, before it re-measures.
 */
public final class GlobalLayoutCompat {
    /**
     * No platform level this library runs on (API 29 and later) needs work here.
     */
    public static void onGlobalLayout() {
    }
}
