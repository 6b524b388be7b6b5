/*
 * Stand-in for the support library's SparseArrayCompat (Maven Central serves only support-v4 r7,
 * which lacks it): the platform's SparseArray does the work.
 */
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E> {
}
