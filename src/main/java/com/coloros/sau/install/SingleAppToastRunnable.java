/*
 * Shows the prepared "installing" message as a long toast using the single-app runner's
 * application context; it is posted on the main looper.
 */
package com.coloros.sau.install;

import android.widget.Toast;

final class SingleAppToastRunnable implements Runnable {
  final String message;
  final SingleAppInstallRunnable singleRunnable;

  SingleAppToastRunnable(SingleAppInstallRunnable runnable, String message) {
    this.singleRunnable = runnable;
    this.message = message;
  }

  @Override
  public final void run() {
    Toast.makeText(singleRunnable.context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }
}
