/*
 * Stand-in for the hidden platform interface that ACRA 4.9 implements; Android 15 no longer has it.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
