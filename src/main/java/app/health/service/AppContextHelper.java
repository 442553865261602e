/*
 * A single WarningAnimatorListener implementation whose fields are filled by whichever constructor
 * was used. Each method reads only the fields its own constructor set: handle uses context and
 * config, while onConsentInfoUpdateSuccess and encode use first, second and third. The Context
 * constructor alone fills preferences and provider. A method called on an instance built for
 * another role meets null or mismatched fields, and its casts can fail.
 */
package app.health.service;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.mivatec.activity.SplashscreenActivity;

import org.acra.config.CoreConfiguration;
import org.acra.sender.SendingConductor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import app.billing.model.MatDbProviderUtils;
import consent.ConsentInformation;
import consent.WarningAnimatorListener;
import editor.EditorHolder;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import protobuf.ProtobufEncoder;

/**
 * Holder shared by several small roles; the constructor used picks the role:
 * <ul>
 * <li>(Context): a context with its default preferences and the database helper, for the body
 * measure screens and their tasks;</li>
 * <li>(first, second, third, kind): three values handed on together, such as the consent update
 * state (kind 14: consent information, setup pages, the start screen's holder), whose success
 * opens the next screen, or a protobuf encoder's object encoders, value encoders and fallback
 * encoder, which encode() writes with;</li>
 * <li>(context, config, kind): a context with the crash report configuration, whose reports
 * handle() sends.</li>
 * </ul>
 */
public final class AppContextHelper implements WarningAnimatorListener {

    /**
     * The Context constructor sets this to 0, and the other constructors store the caller's value.
     */
    public final int kind;
    public Object context;
    public Object preferences;
    public Object provider;
    public Object config;
    public Object first;
    public Object second;
    public Object third;

    public AppContextHelper(Context context) {
        this.kind = 0;
        this.context = context;
        // The default preferences are fetched once, at construction, and kept for the instance's
        // lifetime.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.provider = new MatDbProviderUtils(context);
    }

    public AppContextHelper(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public AppContextHelper(Object context, Object config, int kind) {
        this.kind = kind;
        this.context = context;
        this.config = config;
    }

    /**
     * Sends the stored crash reports with the configuration held here.
     */
    public final void handle(Bundle extras, boolean foreground) {
        // A new SendingConductor is built on every call, and the foreground flag and extras are
        // passed through unchanged.
        new SendingConductor((Context) this.context, (CoreConfiguration) this.config).sendReports(foreground, extras);
    }

    /**
     * Kind 14: the consent information is current. While consent is required (status 2) and a form
     * can be shown, the setup wizard gets the consent page, 4; then the start screen opens the next
     * screen.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentInformation information = (ConsentInformation) this.first;
        int[] pages = (int[]) this.second;
        if (information.getConsentStatus() == 2 && information.isConsentFormAvailable()) {
            // Arrays.copyOf makes a new array one slot longer, so {1, 2} becomes {1, 2, 4}. The
            // array held in second is left unchanged, so each success appends 4 only once.
            pages = Arrays.copyOf(pages, pages.length + 1);
            pages[pages.length - 1] = 4;
        }
        EditorHolder holder = (EditorHolder) this.third;
        // With no holder, nothing opens and the computed pages are dropped.
        if (holder != null) {
            SplashscreenActivity.openNextScreen((SplashscreenActivity) holder.owner, pages);
        }
    }

    /**
     * Writes value in protobuf wire format to output with the object encoder registered for its
     * class; a class with none throws EncodingException.
     */
    public final void encode(Object value, OutputStream output) throws IOException {
        // A null value writes nothing and throws nothing.
        if (value == null) {
            return;
        }
        // A fresh encoder is built on every call from the stored maps and fallback encoder. Its
        // output is set before the object encoder runs, so all writes go to the given stream.
        ProtobufEncoder encoder = new ProtobufEncoder(null, (Map) this.first, (Map) this.second, (ObjectEncoder) this.third);
        encoder.output = output;
        // The lookup uses the value's exact runtime class, so an object encoder registered only
        // for a superclass is not found.
        ObjectEncoder objectEncoder = (ObjectEncoder) encoder.objectEncoders.get(value.getClass());
        if (objectEncoder == null) {
            throw new EncodingException("No encoder for " + value.getClass());
        }
        objectEncoder.encode(value, encoder);
    }
}
