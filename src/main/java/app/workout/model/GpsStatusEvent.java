/*
 * Immutable value holder for one GPS status report: the constructor fills six final fields that
 * readers take directly, with no logic or checks between them.
 */
package app.workout.model;

/**
 * One GPS status report of the recording service, with the same values that the BC_SEND_GPSSTATUS
 * broadcast carries: the error state, the device's location mode (-1 when unknown), whether the
 * internet is on, the GPS view status and the satellites in view and in the fix.
 */
public final class GpsStatusEvent {
    public final int gpsError;
    /**
     * Carries -1 when the location mode is unknown; every other value passes through as given.
     */
    public final int providerLocationMode;
    public final boolean isInternetOn;
    public final int gpsViewStatus;
    public final int satInView;
    /**
     * Nothing ties this count to satInView; the constructor stores whatever it is handed.
     */
    public final int satUsedInFix;

    public GpsStatusEvent(int gpsError, int providerLocationMode, boolean isInternetOn, int gpsViewStatus, int satInView, int satUsedInFix) {
        this.gpsError = gpsError;
        this.providerLocationMode = providerLocationMode;
        this.isInternetOn = isInternetOn;
        this.gpsViewStatus = gpsViewStatus;
        this.satInView = satInView;
        this.satUsedInFix = satUsedInFix;
    }
}
