/*
 * Groups the goalview attributes for reading a view's XML attributes. The goalview array goes to
 * Context.obtainStyledAttributes, and each goalview_ index constant selects the matching slot in
 * the returned TypedArray. The array holds the R$attr values in the same order as these index
 * constants, so index and attribute must stay aligned. Reordering one without the other makes a
 * TypedArray read return the wrong attribute's value.
 */
package com.mivatec.goalview;

public final class R$styleable {
  /**
   * Has 35 entries, indices 0 to 34. Entry i equals the R$attr constant whose index constant here
   * is i; for example, index 0 holds 2130968591, which is R$attr.GoalView_ColorFastActive.
   */
  public static final int[] goalview = { 2130968591,
      2130968592, 2130968593, 2130968594,
      2130968595, 2130968596, 2130968597,
      2130968598, 2130968599, 2130968600,
      2130968601, 2130968602, 2130968603,
      2130968604, 2130968605, 2130968606,
      2130968607, 2130968608, 2130968609,
      2130968610, 2130968611, 2130968612,
      2130968613, 2130968614, 2130968615,
      2130968616, 2130968617, 2130968618,
      2130968619, 2130968620, 2130968621,
      2130968622, 2130968623, 2130968624,
      2130968625 };

  public static final int goalview_GoalView_ColorFastActive = 0;

  public static final int goalview_GoalView_ColorFastGray = 1;

  public static final int goalview_GoalView_ColorFastPassive = 2;

  public static final int goalview_GoalView_ColorGoalActive = 3;

  public static final int goalview_GoalView_ColorGoalGray = 4;

  public static final int goalview_GoalView_ColorHRBottomLineGray = 5;

  public static final int goalview_GoalView_ColorHRHardActive = 6;

  public static final int goalview_GoalView_ColorHRHardGray = 7;

  public static final int goalview_GoalView_ColorHRHardPassive = 8;

  public static final int goalview_GoalView_ColorHRLightActive = 9;

  public static final int goalview_GoalView_ColorHRLightGray = 10;

  public static final int goalview_GoalView_ColorHRMLightPassive = 11;

  public static final int goalview_GoalView_ColorHRMaximumActive = 12;

  public static final int goalview_GoalView_ColorHRMaximumGray = 13;

  public static final int goalview_GoalView_ColorHRMaximumPassive = 14;

  public static final int goalview_GoalView_ColorHRModerateActive = 15;

  public static final int goalview_GoalView_ColorHRModerateGray = 16;

  public static final int goalview_GoalView_ColorHRModeratePassive = 17;

  public static final int goalview_GoalView_ColorHRVeryLightActive = 18;

  public static final int goalview_GoalView_ColorHRVeryLightGray = 19;

  public static final int goalview_GoalView_ColorHRVeryLightPassive = 20;

  public static final int goalview_GoalView_ColorLine = 21;

  public static final int goalview_GoalView_ColorModerateActive = 22;

  public static final int goalview_GoalView_ColorModerateGray = 23;

  public static final int goalview_GoalView_ColorModeratePassive = 24;

  public static final int goalview_GoalView_ColorSlowActive = 25;

  public static final int goalview_GoalView_ColorSlowGray = 26;

  public static final int goalview_GoalView_ColorSlowPassive = 27;

  public static final int goalview_GoalView_ColorUserDefinedActive = 28;

  public static final int goalview_GoalView_ColorUserDefinedGray = 29;

  public static final int goalview_GoalView_ColorUserDefinedPassive = 30;

  public static final int goalview_GoalView_ColorWarmupCooldownActive = 31;

  public static final int goalview_GoalView_ColorWarmupCooldownGray = 32;

  public static final int goalview_GoalView_ColorWarmupCooldownPassive = 33;

  /**
   * The highest index, 34; a TypedArray read at this index returns the value set for
   * R$attr.GoalView_LineWidth, the array's last entry.
   */
  public static final int goalview_GoalView_LineWidth = 34;

  /**
   * The private constructor stops instantiation; only the array and indices are meant for use.
   */
  private R$styleable() {}
}
