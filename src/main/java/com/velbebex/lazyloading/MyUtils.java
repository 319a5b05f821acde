/*
 * Declares an empty public class with no fields or methods.
 */
package com.velbebex.lazyloading;

public class MyUtils {

}
