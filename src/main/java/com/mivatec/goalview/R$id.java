/*
 * Holds the int identifier of one view, for use with findViewById.
 */
package com.mivatec.goalview;

public final class R$id {
  public static final int coach_title_textview = 2131362211;

  private R$id() {}
}
