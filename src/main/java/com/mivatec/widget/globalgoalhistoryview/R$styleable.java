/*
 * Describes the attribute set that the history view reads from XML: an array of attribute resource
 * ids and, for each attribute, its index into that array. The index constants run from 0 to 10 in
 * the array's order, and the array lists the ids of R$attr in the same order.
 */
package com.mivatec.widget.globalgoalhistoryview;

public final class R$styleable {
  /**
    <p>Attributes that can be used with a GlobalGoalHistoryView.
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGoal
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGraphFill
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorOldValueDots
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorText
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorValue
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_ColorYAxis
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_DotRadius
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_FontSize
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_FreespaceWidth
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_LineWidth
     @see #GlobalGoalHistoryView_GlobalGoalHistoryView_YAxisWidth
   */
  public static final int[] GlobalGoalHistoryView = { 0x7f040004, 0x7f040005, 0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000d, 0x7f04000e };
  /**
   * These are the positions TypedArray.getIndex yields for a TypedArray obtained with the array
   * above, so each must match its attribute's place in that array.
   */
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGoal = 0;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorGraphFill = 1;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorOldValueDots = 2;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorText = 3;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorValue = 4;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_ColorYAxis = 5;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_DotRadius = 6;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_FontSize = 7;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_FreespaceWidth = 8;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_LineWidth = 9;
  public static final int GlobalGoalHistoryView_GlobalGoalHistoryView_YAxisWidth = 10;

  private R$styleable() {}
}
