/*
 * Ids naming bindable properties; _all, used to signal every property at once, is 0.
 */
package lib.base;

/**
 * Binding resource ids of lib.base; its layouts declare no variables, so only _all exists.
 */
public class BR {
  public static final int _all = 0;
}
