/*
 * Declares an empty public class, with unused-code warnings suppressed for it.
 */
package com.galnodor.ota;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
