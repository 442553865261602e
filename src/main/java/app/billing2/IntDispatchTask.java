package app.billing2;

/**
 * Posts an int value to one of the repository's live data fields, chosen by mode.
 */
public final class IntDispatchTask implements Runnable {
    public final AppRepository repo;
    public final int value;
    /**
     * 0 = distanceData, 1 = paceData (the voice state, which MainActivity shows), 2 = sessionData,
     * 3 = intervalData, anything else = rateData (the heart rate sensor state, which the record
     * screen shows)
     */
    public final int mode;

    public IntDispatchTask(final AppRepository repository, final int intValue, final int dispatchMode) {
        this.repo = repository;
        this.value = intValue;
        this.mode = dispatchMode;
    }

    @Override
    public void run() {
        // Any mode outside 0 to 3 falls to the default and posts to rateData. A wrong mode
        // therefore lands there silently rather than failing.
        switch (mode) {
            default:
                repo.rateData.setValue(value);
                break;
            case 2:
                repo.sessionData.setValue(value);
                break;
            case 3:
                repo.intervalData.setValue(value);
                break;
            case 1:
                repo.paceData.setValue(value);
                break;
            case 0:
                repo.distanceData.setValue(value);
                break;
        }
    }
}
