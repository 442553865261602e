/*
 * Holds the resource id of the app_name string; cannot be instantiated.
 */
package com.mivatec.widget.globalgoalhistoryview;

public final class R$string {
  public static final int app_name = 0x7f130393;

  private R$string() {}
}
