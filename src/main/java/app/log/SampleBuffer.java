package app.log;

/**
 * The last elevations of an imported track, as a ring of the given size, and their mean.
 */
public final class SampleBuffer {
    public final double[] samples;
    public int index;
    public boolean full;

    public SampleBuffer(int size) {
        this.samples = new double[size];
    }

    /** The mean of the slots written so far; 0 while none is. */
    public final double average() {
        int count = full ? samples.length : index;
        if (count == 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = 0; i < count; i++) {
            sum += samples[i];
        }
        return sum / count;
    }
}
