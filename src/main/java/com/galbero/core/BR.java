package com.galbero.core;

/**
 * The bindable property ids of com.galbero.*, as Android's data binding compiler writes them.
 */
public class BR {
    public static final int _all = 0;
    public static final int first = 1;
    public static final int fourth = 2;
    public static final int second = 3;
    public static final int third = 4;
}
