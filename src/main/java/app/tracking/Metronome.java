/*
 * Plays a metronome through one 8 kHz, mono, 16-bit streaming AudioTrack. The constructor starts a
 * HandlerThread, builds four synthetic sine clicks and loads two clicks from raw WAV resources. It
 * sizes the track buffer to the longest of the six and enables the controller's toggle only if the
 * track was created. updateSchedule holds lock while it starts a single-thread scheduler with an
 * ActionRunnable when ticking should run, or stops it otherwise. playSound writes one click padded
 * with silence to fill a beat, and stopScheduler shuts the scheduler down and stops the track.
 */
package app.tracking;

import com.mivatec.R;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.dispatch.ActionRunnable;
import app.log.CrashReporter;
import app.workout.model.DisplaySettings;
import app.workout.model.ScaleFactor;
import audio.SoundHeader;

public final class Metronome {
    public final HandlerThread thread;
    public final Handler handler;
    /**
     * Guards updateSchedule so that checking tickScheduled and creating a scheduler happen as one
     * step.
     */
    public final Object lock = new Object();
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final short[] tick600;
    public final short[] tick440;
    public final short[] tick1200;
    public final short[] tick880;
    public final short[] accentClick;
    public final short[] click;
    public final AtomicReference beatRef = new AtomicReference(ScaleFactor.ONE);
    /**
     * Starts at -1; updateSchedule takes its recording branch only when this is 0.
     */
    public int beatIndex = -1;
    /**
     * True while a scheduler from updateSchedule exists; volatile so other threads read the
     * current value.
     */
    public volatile boolean tickScheduled;
    public boolean playing;
    public DisplaySettings state;
    /**
     * Null when the builder failed; each method here that uses the track checks for null first.
     */
    public AudioTrack audioTrack;
    /**
     * Created anew for each start in updateSchedule and set to null by stopScheduler.
     */
    public ScheduledExecutorService scheduler;

    public Metronome(Context context, ServiceLiveDataObserver controller) {
        boolean enable = false;
        this.audioTrack = null;
        // The thread is started before its looper is requested for the handler, since a looper
        // exists only once the thread runs.
        HandlerThread handlerThread = new HandlerThread("MetronomeThread");
        this.thread = handlerThread;
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        // All six sounds are collected only to find the longest one for the buffer size.
        short[][] soundVariants = new short[6][];
        this.tick600 = generateClick(600);
        soundVariants[0] = this.tick600;
        this.tick440 = generateClick(440);
        soundVariants[1] = this.tick440;
        this.tick1200 = generateClick(1200);
        soundVariants[2] = this.tick1200;
        this.tick880 = generateClick(880);
        soundVariants[3] = this.tick880;
        // One SoundHeader is shared by both loads, so its dataSize ends up holding the second
        // file's value.
        SoundHeader outputFormat = new SoundHeader();
        this.accentClick = loadSoundData(context, R.raw.metronome_accent_click, outputFormat);
        soundVariants[4] = this.accentClick;
        this.click = loadSoundData(context, R.raw.metronome_click, outputFormat);
        soundVariants[5] = this.click;
        int bufferSize = 0;
        for (int i = 0; i < 6; i++) {
            bufferSize = Math.max(bufferSize, soundVariants[i].length);
        }
        // The size is in bytes because every 16-bit sample takes two; for example, a longest sound
        // of 1072 samples gives a 2144-byte buffer.
        int i2 = bufferSize * 2;
        try {
            // The 8000 Hz rate matches the rate that generateClick assumes, and playSound streams
            // its data into this track.
            this.audioTrack = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(8000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(i2).build();
        } catch (UnsupportedOperationException e) {
            // An unsupported configuration is reported and logged, and audioTrack stays null.
            CrashReporter.report(e);
            Log.e("MetronomeController", "Error creating audio track", e);
        }
        if (this.audioTrack != null) {
            enable = true;
        }
        // The toggle reached through the controller is enabled only when the track exists.
        controller.service.controller.toggle.setEnabled(enable);
    }

    // Skips the WAV header fields, reads the data chunk size and collects little-endian 16-bit samples
    public static short[] loadSoundData(Context context, int resId, SoundHeader outputFormat) {
        // Samples go into a list because their count is known only after the header is read. On an
        // IOException, the samples read so far (possibly none) are returned.
        List<Short> soundData = new ArrayList<>();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            try {
                InputStream inputStream = afd.createInputStream();
                try {
                    DataInputStream dis = new DataInputStream(inputStream);
                    try {
                        // Assumes a canonical 44-byte WAV header: the RIFF id, size and WAVE id, a
                        // 16-byte fmt chunk, then the data id. The fmt fields are read,
                        // byte-swapped and discarded.
                        dis.readFully(new byte[4]);
                        Integer.reverseBytes(dis.readInt());
                        dis.readFully(new byte[4]);
                        dis.readFully(new byte[4]);
                        Integer.reverseBytes(dis.readInt());
                        Short.reverseBytes(dis.readShort());
                        Short.reverseBytes(dis.readShort());
                        Integer.reverseBytes(dis.readInt());
                        Integer.reverseBytes(dis.readInt());
                        Short.reverseBytes(dis.readShort());
                        Short.reverseBytes(dis.readShort());
                        dis.readFully(new byte[4]);
                        // WAV fields are little-endian while DataInputStream reads big-endian,
                        // hence reverseBytes. The size is stored in the caller's SoundHeader.
                        outputFormat.dataSize = Integer.reverseBytes(dis.readInt());
                        byte[] buffer = new byte[1024];
                        int totalBytesRead = 0;
                        while (totalBytesRead < outputFormat.dataSize) {
                            // read can return fewer bytes than asked, so progress is counted by
                            // bytesRead. For example, with full reads a 3000-byte chunk arrives as
                            // 1024, 1024 and 952 bytes, giving 1500 samples.
                            int bytesRead = dis.read(buffer, 0, Math.min(1024, outputFormat.dataSize - totalBytesRead));
                            // A file shorter than its declared size ends the loop early with
                            // whatever was read.
                            if (bytesRead == -1) {
                                break;
                            }
                            for (int i = 0; i < bytesRead; i += 2) {
                                // Puts the low byte first and the high byte second, rebuilding
                                // each signed little-endian sample.
                                soundData.add((short) ((buffer[i] & 0xFF) | ((buffer[i + 1] & 0xFF) << 8)));
                            }
                            totalBytesRead += bytesRead;
                        }
                        // The nested handlers close the data stream, then the input stream, then
                        // the descriptor. Any close failure is attached to the primary exception
                        // as suppressed, in the same order as try-with-resources.
                        dis.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable th) {
                        try {
                            dis.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } catch (Throwable th3) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable th4) {
                            th3.addSuppressed(th4);
                        }
                    }
                    throw th3;
                }
                afd.close();
            } catch (Throwable th5) {
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (Throwable th6) {
                        th5.addSuppressed(th6);
                    }
                }
                throw th5;
            }
        } catch (IOException e) {
            CrashReporter.report(e);
            Log.e("MetronomeController", "Error extracting audio data", e);
        }
        // Unboxes the list into the array that callers keep as the sound.
        short[] outputArray = new short[soundData.size()];
        for (int i = 0; i < soundData.size(); i++) {
            outputArray[i] = soundData.get(i);
        }
        return outputArray;
    }

    // Sine tone of about 136 ms at 8 kHz, trimmed to whole periods, with a linear attack and decay
    public static short[] generateClick(final int frequency) {
        double freq = frequency;
        double period = 1.0 / freq;
        // Counts the whole periods that fit in 1088 samples and converts them back to samples. At
        // 440 Hz a period is about 18.18 samples, so 59 periods fit and the result is 1072
        // samples.
        int sampleCount = (int) ((int) ((int) (136 / 1000.0 * 8000.0) / (period * 8000.0)) * period * 8000.0);
        short[] clickSound = new short[sampleCount];
        // These are 160 attack and 800 decay samples. With 1072 samples, the level rises over
        // samples 0 to 159, holds until 271, and falls from 272 to the end.
        int attackSamples = (int) (20 / 1000.0 * 8000.0);
        int decaySamples = (int) (100 / 1000.0 * 8000.0);
        for (int i = 0; i < sampleCount; i++) {
            double t = i;
            // The peak is 0.7 × 32767, about 22936.
            short wave = (short) (int) (0.7 * (Math.sin(2.0 * Math.PI * freq * (t / 8000.0)) * 32767.0));
            double env;
            if (i < attackSamples) {
                env = t / attackSamples;
            } else if (i < sampleCount - decaySamples) {
                env = 1.0;
            } else {
                // The last sample gets 1/800 of the peak rather than zero, because i stops at
                // sampleCount - 1.
                env = (double) (sampleCount - i) / decaySamples;
            }
            clickSound[i] = (short) (int) (wave * env);
        }
        return clickSound;
    }

    public static void playSound(AudioTrack track, short[] wave, double level, int beat, boolean quiet) {
        if (track != null) {
            // This is the silence needed after the click to fill one beat at 8000 samples per
            // second. At beat 120, 60/120 × 8000 = 4000 samples, so a 1072-sample click gets 2928
            // zeros. The beat must leave room for the wave, because a negative delta makes the
            // array allocation below throw.
            int delta = (int) (60.0 / beat * 8000.0) - wave.length;
            double variable;
            if (quiet) {
                variable = level / 3.0f;
            } else {
                variable = level;
            }
            // Gain is 2^(level/100) − 1. Level 100 gives 1 and leaves samples unchanged, level 50
            // gives about 0.41, and level 0 gives 0, which is silence. Quiet at level 100 divides
            // the level by three first, giving about 0.26.
            double pow = Math.pow(2.0f, variable / 100.0f);
            float f = 1.0f;
            double frameStep = (pow - f) / f;
            short[] output = new short[wave.length];
            for (int i = 0; i < wave.length; i++) {
                double amplitude = wave[i];
                double sample = amplitude * frameStep;
                // The cast to short truncates toward zero.
                output[i] = (short) sample;
            }
            short[] extendedOutput = new short[delta];
            // The new array's tail is already zero, so copying extendedOutput into it adds the
            // silence.
            short[] extendedWave = new short[wave.length + extendedOutput.length];
            System.arraycopy(output, 0, extendedWave, 0, output.length);
            System.arraycopy(extendedOutput, 0, extendedWave, wave.length, extendedOutput.length);
            byte[] byteData = new byte[extendedWave.length * 2];
            int index = 0;
            for (int i = 0; i < extendedWave.length; i++) {
                int i2 = index + 1;
                // Each sample becomes two bytes, low byte first.
                byteData[index] = (byte) (extendedWave[i] & 255);
                index = i2 + 1;
                byteData[i2] = (byte) ((extendedWave[i] & 65280) >>> 8);
            }
            // The last argument 0 is AudioTrack.WRITE_BLOCKING, so the call waits until every byte
            // has been accepted by the track.
            track.write(byteData, 0, byteData.length, 0);
        }
    }

    public final void stopScheduler() {
        ScheduledExecutorService scheduledExecutorService = this.scheduler;
        if (scheduledExecutorService != null) {
            // shutdownNow interrupts a running task and drops any queued ones.
            scheduledExecutorService.shutdownNow();
            try {
                try {
                    // Waits at most one second; a timeout is only logged.
                    if (!this.scheduler.awaitTermination(1L, TimeUnit.SECONDS)) {
                        Log.e("MetronomeController", "Scheduler tasks did not terminate in time.");
                    }
                } catch (InterruptedException e) {
                    Log.e("MetronomeController", "Scheduler termination interrupted.", e);
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            } finally {
                // Cleared even when waiting fails, so the next start in updateSchedule creates a
                // fresh scheduler.
                this.scheduler = null;
            }
        }
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            audioTrack.stop();
        }
    }

    public final void updateSchedule() {
        // Without a track, nothing is scheduled or stopped.
        if (this.audioTrack != null) {
            synchronized (this.lock) {
                DisplaySettings state;
                // Ticking starts at beat 0 when set to run while recording and playing, or
                // whenever the metric setting is on, and stops otherwise.
                if (this.beatIndex == 0 && (state = this.state) != null && state.runWhileRecording && this.playing) {
                    // tickScheduled stops a second scheduler from starting while one exists. The
                    // runnable receives this Metronome and a counter starting at 0, and runs
                    // immediately.
                    if (!this.tickScheduled) {
                        final AtomicInteger counter = new AtomicInteger(0);
                        this.tickScheduled = true;
                        this.scheduler = Executors.newSingleThreadScheduledExecutor();
                        this.scheduler.schedule(new ActionRunnable(24, this, counter), 0L, TimeUnit.MILLISECONDS);
                    }
                } else if (this.state != null && this.state.isMetric) {
                    if (!this.tickScheduled) {
                        final AtomicInteger counter = new AtomicInteger(0);
                        this.tickScheduled = true;
                        this.scheduler = Executors.newSingleThreadScheduledExecutor();
                        this.scheduler.schedule(new ActionRunnable(24, this, counter), 0L, TimeUnit.MILLISECONDS);
                    }
                } else if (this.tickScheduled) {
                    // Clearing the flag before stopScheduler lets a later call start ticking
                    // again.
                    this.tickScheduled = false;
                    stopScheduler();
                }
            }
        }
    }
}
