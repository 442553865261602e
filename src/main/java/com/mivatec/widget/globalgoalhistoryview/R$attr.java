/*
 * Resource id constants for each custom color and size attribute of the history view. The same ids
 * appear, in this order, in the attribute array of R$styleable, and the private constructor
 * prevents instances.
 */
package com.mivatec.widget.globalgoalhistoryview;

public final class R$attr {
  public static final int GlobalGoalHistoryView_ColorGoal = 0x7f040004;
  public static final int GlobalGoalHistoryView_ColorGraphFill = 0x7f040005;
  public static final int GlobalGoalHistoryView_ColorOldValueDots = 0x7f040006;
  public static final int GlobalGoalHistoryView_ColorText = 0x7f040007;
  public static final int GlobalGoalHistoryView_ColorValue = 0x7f040008;
  public static final int GlobalGoalHistoryView_ColorYAxis = 0x7f040009;
  public static final int GlobalGoalHistoryView_DotRadius = 0x7f04000a;
  public static final int GlobalGoalHistoryView_FontSize = 0x7f04000b;
  public static final int GlobalGoalHistoryView_FreespaceWidth = 0x7f04000c;
  public static final int GlobalGoalHistoryView_LineWidth = 0x7f04000d;
  public static final int GlobalGoalHistoryView_YAxisWidth = 0x7f04000e;

  private R$attr() {}
}
