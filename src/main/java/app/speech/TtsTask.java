/*
 * Runnable with two jobs chosen by kind. Kind 0 treats target as a SpeechManager and rebuilds the
 * shared engine: it stops and shuts down the old one, resets speaking and sets initPending so
 * scheduleInit waits for the new init. Any other kind treats target as a
 * BluetoothDevicePreferenceV2 and stops its scan.
 */
package app.speech;

import app.log.CrashReporter;

import android.speech.tts.TextToSpeech;

import com.mivatec.settings.BluetoothDevicePreferenceV2;

public final class TtsTask implements Runnable {
    public final int kind;
    public final Object target;

    public TtsTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Kind 0 recreates the speech engine, any other kind stops the Bluetooth preference's scan.
        switch (this.kind) {
            case 0:

                SpeechManager manager = (SpeechManager) this.target;
                try {
                    if (SpeechManager.engine != null) {
                        SpeechManager.engine.stop();
                        SpeechManager.engine.shutdown();
                    }
                    SpeechManager.speaking = false;
                    SpeechManager.initPending = true;
                    // The new engine uses the stored package and calls back into the manager's
                    // onInit; failures are reported, not thrown.
                    SpeechManager.engine = new TextToSpeech(manager.context, manager, SpeechManager.enginePackage);
                    return;
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                    return;
                }

            default:

                int i = BluetoothDevicePreferenceV2.DEFAULT_VALUE;
                ((BluetoothDevicePreferenceV2) this.target).stopScan();
        }
    }
}
