/*
 * Holds a compile-time debug flag, fixed to false here.
 */
package com.calravel.commons;

public class JvmBuildConfig {
    public static final boolean DEBUG = false;
}
