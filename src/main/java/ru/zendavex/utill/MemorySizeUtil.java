/*
 * Declares a class with no fields or methods, so it adds no behaviour.
 */
package ru.zendavex.utill;

public class MemorySizeUtil {
}
