package com.calvofen.support.view;

/**
 * Told of the statement page's confirm button and exit link.
 */
public abstract interface StatementListener
{
  void onConfirm();

  void onExit();
}
