/*
 * Holds the int resource identifiers of two boolean resources, read through Resources.getBoolean.
 */
package com.mivatec.goalview;

public final class R$bool {
  public static final int acra_enable_job_service = 2131034114;

  public static final int acra_enable_legacy_service = 2131034115;

  private R$bool() {}
}
