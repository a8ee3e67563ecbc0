/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.coloros.sau.datares;

public final class EmptyPlaceholder {
}
