/*
 * Holds the resource id of the layout named test; cannot be instantiated.
 */
package com.mivatec.widget.globalgoalhistoryview;

public final class R$layout {
  public static final int test = 0x7f0d013a;

  private R$layout() {}
}
