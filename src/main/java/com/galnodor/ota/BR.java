/*
 * Declares one int constant, _all, with the value zero.
 */
package com.galnodor.ota;

public class BR {
  public static final int _all = 0;
}
