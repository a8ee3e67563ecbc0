package com.calvofen.support.view;

/**
 * Type of mListener, which both click listeners check; it declares no methods.
 */
public abstract interface StatementListener
{
}
