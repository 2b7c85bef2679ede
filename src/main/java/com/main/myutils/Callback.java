/*
 * Single-method listener that receives any number of results as an Object array.
 */
package com.main.myutils;

public interface Callback {
    void invoke(Object... arg);
}
