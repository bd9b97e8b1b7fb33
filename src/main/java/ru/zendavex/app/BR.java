/*
 * Holds only _all, the data binding id that stands for every property.
 */
package ru.zendavex.app;

/**
 * Binding resource ids of the app; its layouts declare no variables, so only _all exists.
 */
public class BR {
  public static final int _all = 0;
}
