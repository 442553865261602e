/*
 * Two boolean resource ids held as static int constants, in a class that cannot be instantiated.
 */
package com.mivatec.widget.gpsview;

public final class R$bool {

    private R$bool() {
    }

    public static final int acra_enable_job_service = 2131034114;

    public static final int acra_enable_legacy_service = 2131034115;
}
