/*
 * Speaks one utterance on the shared SpeechManager engine with the given volume and queue mode,
 * centred pan and a fixed utterance id. It does nothing when no engine exists and reports any
 * exception to CrashReporter instead of throwing.
 */
package app.speech;

import app.log.CrashReporter;

import android.os.Bundle;

public final class SpeakRunnable implements Runnable {
    public final float volume;
    public final String text;
    public final int queueMode;

    public SpeakRunnable(float volume, int queueMode, String text) {
        this.volume = volume;
        this.text = text;
        this.queueMode = queueMode;
    }

    @Override
    public void run() {
        Bundle params;
        try {
            if (SpeechManager.engine == null) {
                return;
            }
            params = new Bundle();
            params.putInt("streamType", 3);
            params.putFloat("volume", this.volume);
            params.putFloat("pan", 0.0f);
            SpeechManager.engine.speak(this.text, this.queueMode, params, "UTTERANCE_ID");
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }
}
