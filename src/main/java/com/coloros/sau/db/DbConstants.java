/*
 * Empty final class that declares no members and holds no constants.
 */
package com.coloros.sau.db;

public final class DbConstants {
}
