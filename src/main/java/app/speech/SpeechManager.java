/*
 * Owns the app's text-to-speech engine and relays its events to DataCollectorService. The engine,
 * its package, the audio manager and the speaking, initPending and focusRequested flags are
 * static, so SpeakRunnable and TtsTask read and replace them without holding the instance. The
 * constructor picks an engine package and builds the engine with this object as init listener, and
 * onInit hands the engine and this object to a PurchaseSyncTask on the shared
 * BackgroundSerialExecutor. The utterance callbacks take or release audio focus and post a
 * ServiceToggleTask to the service.
 */
package app.speech;

import app.billing2.PurchaseSyncTask;
import app.chart.BackgroundSerialExecutor;
import app.tracking.ServiceToggleTask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.mivatec.services.DataCollectorService;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class SpeechManager extends UtteranceProgressListener implements SpeechListener, AudioManager.OnAudioFocusChangeListener, TextToSpeech.OnInitListener {
    /**
     * Set in the constructor; onDone and onError skip all their work while it is null.
     */
    public static AudioManager audioManager;
    /**
     * When true, onStart requests audio focus before notifying the service.
     */
    public static volatile boolean focusRequested;
    public static volatile String enginePackage;
    public final Context context;
    public final SpeechServiceCallbacks listener;
    public Handler handler;
    /**
     * Shared engine, replaced by the constructor, setEnginePackage and TtsTask, each time with
     * this manager as init listener.
     */
    public static TextToSpeech engine;
    /**
     * Reset to false, and initPending set to true, wherever a new engine is built; scheduleInit
     * posts nothing while either flag is true.
     */
    public static volatile boolean speaking;
    public static volatile boolean initPending;
    /** Whether the engine speaks the device's language, as the language check found it. */
    public static volatile boolean available;
    /**
     * Last task started by onInit; a new one starts only when this is null or finished.
     */
    public PurchaseSyncTask speechTask;
    public static Bundle speakParams;

    /**
     * The flags are reset before any engine exists, so scheduleInit stays idle until initPending
     * is cleared.
     */
    public SpeechManager(Context context, DataCollectorService dataCollectorService) {
        this.context = context;
        this.listener = dataCollectorService;
        speaking = false;
        initPending = true;
        enginePackage = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(2131953006), "");
        if (enginePackage.isEmpty()) {
            // Without a saved engine, prefer an installed Pico engine outside the US language.
            String packageName = null;
            // Devices whose language is English skip the search and use the system default engine.
            if (!Locale.getDefault().getLanguage().equals(Locale.US.getLanguage())) {
                List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), 65536);
                if (services != null) {
                    for (ResolveInfo resolveInfo : services) {
                        if (resolveInfo != null) {
                            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                            if (serviceInfo != null) {
                                String candidate = serviceInfo.packageName;
                                // The first installed TTS service whose package name contains
                                // "pico" is taken and the rest are ignored.
                                if (candidate != null && candidate.contains("pico")) {
                                    packageName = candidate;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Replaces the empty saved value with the found package or null, and null makes the
            // next lines build the system default engine.
            enginePackage = packageName;
            if (enginePackage == null) {
                engine = new TextToSpeech(context, this);
            } else {
                engine = new TextToSpeech(context, this, enginePackage);
            }
        }
        // Reached with a non-empty saved package: a static engine left by an earlier instance is
        // kept, otherwise one is built for that package.
        if (engine == null) {
            engine = new TextToSpeech(context, this, enginePackage);
        }
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = new Handler();
        speakParams = new Bundle();
        speakParams.putInt("streamType", 3);
        speakParams.putFloat("volume", 1.0f);
        speakParams.putFloat("pan", 0.0f);
    }

    // Switches the engine to the device language unless its current language already matches.
    public static int applyLanguage(TextToSpeech textToSpeech) {
        // Returns 0 when the engine language already matches and nothing is set, else the result
        // of setLanguage, whose negative values mean missing or unsupported data; this 0 cannot be
        // told apart from an available language.
        int result = 0;
        String systemLanguage = Locale.getDefault().getLanguage();
        Locale engineLocale = textToSpeech.getLanguage();
        // A null engine locale becomes an empty string, which contains no code checked below, so
        // the language is then always set.
        String engineLanguage = engineLocale != null ? engineLocale.getLanguage() : "";
        // Example: device language "de" with engine language "deu" or "ger" leaves the engine
        // alone; with "eng" it calls setLanguage(Locale.GERMANY).
        if (systemLanguage.equalsIgnoreCase("de")) {
            if (!engineLanguage.contains("deu")) {
                if (!engineLanguage.contains("ger")) {
                    result = textToSpeech.setLanguage(Locale.GERMANY);
                }
            }
        } else if (systemLanguage.equalsIgnoreCase("nl")) {
            if (!engineLanguage.contains("nld")) {
                result = textToSpeech.setLanguage(new Locale("nl"));
            }
        } else if (systemLanguage.equalsIgnoreCase("es")) {
            if (!engineLanguage.contains("spa")) {
                result = textToSpeech.setLanguage(new Locale("es"));
            }
        } else if (systemLanguage.equalsIgnoreCase("it")) {
            if (!engineLanguage.contains("ita")) {
                result = textToSpeech.setLanguage(Locale.ITALY);
            }
        } else if (systemLanguage.equalsIgnoreCase("pt")) {
            if (!engineLanguage.contains("por")) {
                result = textToSpeech.setLanguage(new Locale("pt"));
            }
        } else if (systemLanguage.equalsIgnoreCase("fr")) {
            if (!engineLanguage.contains("fra")) {
                result = textToSpeech.setLanguage(Locale.FRANCE);
            }
        } else if (systemLanguage.equalsIgnoreCase("ru")) {
            if (!engineLanguage.contains("rus")) {
                result = textToSpeech.setLanguage(new Locale("ru"));
            }
        } else if (systemLanguage.equalsIgnoreCase("cs")) {
            if (!engineLanguage.contains("ces")) {
                result = textToSpeech.setLanguage(new Locale("cs"));
            }
        } else if (systemLanguage.equalsIgnoreCase("zh")) {
            if (!engineLanguage.contains("zho")) {
                result = textToSpeech.setLanguage(Locale.CHINESE);
            }
        } else if (systemLanguage.equalsIgnoreCase("pl")) {
            if (!engineLanguage.contains("pol")) {
                result = textToSpeech.setLanguage(new Locale("pl"));
            }
        } else if (!engineLanguage.contains("eng")) {
            result = textToSpeech.setLanguage(Locale.US);
        }
        return result;
    }

    /**
     * Rebuilds the engine only for a non-empty package that differs from the current one, stopping
     * and shutting down the old engine before the new one is created.
     */
    public final void setEnginePackage(String enginePackage) {
        if (!enginePackage.isEmpty() && !enginePackage.equals(this.enginePackage)) {
            TextToSpeech textToSpeech = this.engine;
            textToSpeech.stop();
            textToSpeech.shutdown();
            this.speaking = false;
            this.initPending = true;
            this.engine = new TextToSpeech(this.context, this, enginePackage);
        }
        // Runs in every case, so an empty argument still replaces the stored package with the
        // empty string without touching the engine.
        this.enginePackage = enginePackage;
    }

    /**
     * Posts an engine rebuild to the handler's thread, but only when an engine exists, no init is
     * pending and nothing is speaking.
     */
    public final void scheduleInit() {
        if (this.initPending || this.engine == null || this.speaking) {
            return;
        }
        TtsTask ttsTask = new TtsTask(this, 0);
        this.handler.post(ttsTask);
    }

    /**
     * Focus changes are ignored; focus is only taken in onStart and given back in onDone and
     * onError.
     */
    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        AudioManager manager = this.audioManager;
        if (manager == null) {
            return;
        }
        manager.abandonAudioFocus(this);
        // The listener comes from the constructor's DataCollectorService argument, so the cast
        // holds; false is the counterpart of the true posted in onStart.
        SpeechServiceCallbacks speechServiceCallbacks = this.listener;
        if (speechServiceCallbacks != null) {
            DataCollectorService dataCollectorService = (DataCollectorService) speechServiceCallbacks;
            dataCollectorService.runTask(new ServiceToggleTask(dataCollectorService, false, 1));
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        AudioManager manager = this.audioManager;
        if (manager == null) {
            return;
        }
        manager.abandonAudioFocus(this);
        SpeechServiceCallbacks speechServiceCallbacks = this.listener;
        if (speechServiceCallbacks != null) {
            DataCollectorService dataCollectorService = (DataCollectorService) speechServiceCallbacks;
            dataCollectorService.runTask(new ServiceToggleTask(dataCollectorService, false, 1));
        }
    }

    /**
     * A failed init leaves the previous task, if any, untouched.
     */
    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        // A failed init starts no task.
        if (status == TextToSpeech.ERROR) {
            return;
        }
        // A task still pending or running means a repeated init starts nothing new.
        AsyncTask asyncTask = this.speechTask;
        if (asyncTask == null) {
            PurchaseSyncTask task = new PurchaseSyncTask(this.engine, this);
            this.speechTask = task;
            // Creates the shared executor singleton on first use, along with its static cached
            // thread pool.
            if (BackgroundSerialExecutor.instance == null) {
                BackgroundSerialExecutor newInstance = new BackgroundSerialExecutor();
                BackgroundSerialExecutor.executor = Executors.newCachedThreadPool();
                BackgroundSerialExecutor.instance = newInstance;
            }
            // Both task arguments are null; the task receives the engine and this manager through
            // its constructor.
            task.executeOnExecutor(BackgroundSerialExecutor.instance, new String[]{null, null});
            return;
        }
        if (asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            PurchaseSyncTask task = new PurchaseSyncTask(this.engine, this);
            this.speechTask = task;
            if (BackgroundSerialExecutor.instance == null) {
                BackgroundSerialExecutor newInstance = new BackgroundSerialExecutor();
                BackgroundSerialExecutor.executor = Executors.newCachedThreadPool();
                BackgroundSerialExecutor.instance = newInstance;
            }
            task.executeOnExecutor(BackgroundSerialExecutor.instance, new String[]{null, null});
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
        // Transient, duckable focus lets other playback continue at lower volume during the
        // utterance.
        if (this.focusRequested) {
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        SpeechServiceCallbacks speechServiceCallbacks = this.listener;
        if (speechServiceCallbacks != null) {
            DataCollectorService dataCollectorService = (DataCollectorService) speechServiceCallbacks;
            dataCollectorService.runTask(new ServiceToggleTask(dataCollectorService, true, 1));
        }
    }
}
