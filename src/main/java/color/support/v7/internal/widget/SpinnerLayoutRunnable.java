package color.support.v7.internal.widget;

/**
 * Lays the spinner out again after its text size changed.
 */
final class SpinnerLayoutRunnable implements Runnable {
    private final ColorSpinner spinner;

    SpinnerLayoutRunnable(ColorSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void run() {
        spinner.requestLayout();
    }
}
