package color.support.v7.widget;

/**
 * Opens the toolbar's overflow menu once it runs; the toolbar drops it when it leaves its window.
 */
final class PendingRunnable implements Runnable {
    final Toolbar toolbar;

    PendingRunnable(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        toolbar.showOverflowMenu();
    }
}
