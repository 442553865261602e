/*
 * Holds the int resource identifiers of the custom attributes read through R$styleable.goalview,
 * one constant per attribute. Each name starts with GoalView_. Every one but GoalView_LineWidth
 * continues with Color, then a zone or pace word, then Active, Gray or Passive. The values are
 * consecutive, each one greater than the one before. R$styleable.goalview lists the same values in
 * the same order.
 */
package com.mivatec.goalview;

public final class R$attr {
  /**
   * Equals the first entry of R$styleable.goalview, the slot at index
   * goalview_GoalView_ColorFastActive, which is 0.
   */
  public static final int GoalView_ColorFastActive = 2130968591;
  
  public static final int GoalView_ColorFastGray = 2130968592;
  
  public static final int GoalView_ColorFastPassive = 2130968593;
  
  public static final int GoalView_ColorGoalActive = 2130968594;
  
  public static final int GoalView_ColorGoalGray = 2130968595;
  
  public static final int GoalView_ColorHRBottomLineGray = 2130968596;
  
  public static final int GoalView_ColorHRHardActive = 2130968597;
  
  public static final int GoalView_ColorHRHardGray = 2130968598;
  
  public static final int GoalView_ColorHRHardPassive = 2130968599;
  
  public static final int GoalView_ColorHRLightActive = 2130968600;
  
  public static final int GoalView_ColorHRLightGray = 2130968601;
  
  public static final int GoalView_ColorHRMLightPassive = 2130968602;
  
  public static final int GoalView_ColorHRMaximumActive = 2130968603;
  
  public static final int GoalView_ColorHRMaximumGray = 2130968604;
  
  public static final int GoalView_ColorHRMaximumPassive = 2130968605;
  
  public static final int GoalView_ColorHRModerateActive = 2130968606;
  
  public static final int GoalView_ColorHRModerateGray = 2130968607;
  
  public static final int GoalView_ColorHRModeratePassive = 2130968608;
  
  public static final int GoalView_ColorHRVeryLightActive = 2130968609;
  
  public static final int GoalView_ColorHRVeryLightGray = 2130968610;
  
  public static final int GoalView_ColorHRVeryLightPassive = 2130968611;
  
  public static final int GoalView_ColorLine = 2130968612;
  
  public static final int GoalView_ColorModerateActive = 2130968613;
  
  public static final int GoalView_ColorModerateGray = 2130968614;
  
  public static final int GoalView_ColorModeratePassive = 2130968615;
  
  public static final int GoalView_ColorSlowActive = 2130968616;

  public static final int GoalView_ColorSlowGray = 2130968617;

  public static final int GoalView_ColorSlowPassive = 2130968618;

  public static final int GoalView_ColorUserDefinedActive = 2130968619;

  public static final int GoalView_ColorUserDefinedGray = 2130968620;

  public static final int GoalView_ColorUserDefinedPassive = 2130968621;

  public static final int GoalView_ColorWarmupCooldownActive = 2130968622;

  public static final int GoalView_ColorWarmupCooldownGray = 2130968623;

  public static final int GoalView_ColorWarmupCooldownPassive = 2130968624;

  /**
   * The last and largest value, matching the entry at index 34 of R$styleable.goalview.
   */
  public static final int GoalView_LineWidth = 2130968625;

  /**
   * The private constructor stops instantiation; the class exists only for its constants.
   */
  private R$attr() {}
}
