/*
 * Mutable holder with one field that the reader fills in; it starts at 0.
 */
package audio;

/**
 * What Metronome.loadSoundData reads from a WAV file's header: the size in bytes of its PCM data.
 */
public final class SoundHeader {
    public int dataSize;
}
