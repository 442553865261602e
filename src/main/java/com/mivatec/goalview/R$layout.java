/*
 * Holds int identifiers of two layout resources, passed to LayoutInflater.inflate or
 * Activity.setContentView.
 */
package com.mivatec.goalview;

public final class R$layout {
  public static final int main = 2131558571;

  public static final int test = 2131558714;

  private R$layout() {}
}
