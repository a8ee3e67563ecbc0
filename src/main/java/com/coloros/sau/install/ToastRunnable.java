/*
 * Shows the prepared "installing" message as a long toast using the batch runner's application
 * context, and runs on the main looper.
 */
package com.coloros.sau.install;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
  final String message;
  final InstallRunnable installRunnable;

  ToastRunnable(InstallRunnable installRunnable, String message) {
    this.installRunnable = installRunnable;
    this.message = message;
  }

  @Override public final void run() {
       Toast.makeText(installRunnable.context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }
}
