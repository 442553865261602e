/*
 * Holds two boolean resource IDs; the private constructor blocks instances.
 */
package com.mivatec.gpsfilter_ap;

public final class R$bool {
    public static final int acra_enable_job_service = 2131034114;
    public static final int acra_enable_legacy_service = 2131034115;

    private R$bool() {
    }
}
