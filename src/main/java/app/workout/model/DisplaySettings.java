package app.workout.model;

/**
 * Metronome settings; the defaults are 180 beats per minute at 100 % volume with sound 1.
 */
public final class DisplaySettings {
    public int bpm;
    public int volume;

    public int sound;
    public boolean isMetric;
    public boolean runWhileRecording;
    public ScaleFactor scale;

    public DisplaySettings() {
        this.scale = ScaleFactor.ONE;
        this.bpm = 180;
        this.volume = 100;
        this.sound = 1;
        this.isMetric = false;
        this.runWhileRecording = false;
    }
}
