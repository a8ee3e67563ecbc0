/*
 * Counts down five seconds in one-second ticks. Each tick rewrites the reboot dialog's title with
 * the whole seconds left. On finish the title shows 0 and the device reboots through the dialog's
 * PowerManager.
 */
package com.coloros.sau.zip;

import android.os.CountDownTimer;

import com.coloros.sau.R;

// dialog倒计时
final class RebootCountDownTimer extends CountDownTimer {
    final RebootDialog dialog;

    public RebootCountDownTimer(RebootDialog dialog) {
        super(5000L, 1000L);
        this.dialog = dialog;
    }

    @Override
    public final void onFinish() {
        String title = this.dialog.context.getString(R.string.reboot_dialog_msg, "0");
        this.dialog.alertDialog.setTitle(title);
        this.dialog.powerManager.reboot("reboot");
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 3999 ms left shows 3.
        String title = this.dialog.context.getString(R.string.reboot_dialog_msg, millisUntilFinished / 1000);
        this.dialog.alertDialog.setTitle(title);
    }

}
