/*
 * Checked exception with no fields or message; callers must catch or declare it.
 */
package com.fenrevo.wunderroom.exception;

public class ObbNotMountedException extends Exception {
}
