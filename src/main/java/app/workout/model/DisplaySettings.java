package app.workout.model;

/**
 * Chart display settings; the defaults are 180 high by 100 wide with a grid step of 1.
 */
public final class DisplaySettings {
    public int height;
    public int width;

    public int gridStep;
    public boolean isMetric;
    public boolean isFullscreen;
    public ScaleFactor scale;

    public DisplaySettings() {
        this.scale = ScaleFactor.ONE;
        this.height = 180;
        this.width = 100;
        this.gridStep = 1;
        this.isMetric = false;
        this.isFullscreen = false;
    }
}
