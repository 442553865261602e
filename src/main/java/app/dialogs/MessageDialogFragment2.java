/*
 * Builds a generic AlertDialog from a title, a message, and up to two buttons passed to the
 * constructor. A button is added only when its label is non-null, and its listener may be null.
 * All content fields are final and set only by the constructor. The no-arg constructor leaves them
 * null, and the framework uses that constructor when it recreates the fragment, so a recreated
 * dialog has no title, message or buttons.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.mivatec.R;

public final class MessageDialogFragment2 extends DialogFragment {

    public final DialogInterface.OnClickListener positiveListener;
    public final DialogInterface.OnClickListener negativeListener;
    public final String message;
    public final String negativeLabel;
    public final String positiveLabel;
    public final String title;

    public AppCompatActivity host;

    /**
     * Every field is null here, so a dialog built this way shows an empty title and message and
     * has no buttons.
     */
    public MessageDialogFragment2() {
        this(null, null, null, null, null, null);
    }

    public MessageDialogFragment2(
            String title,
            String message,
            String positiveLabel,
            String negativeLabel,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must be a AppCompatActivity; it is the builder context and the divider color source.
        host = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // host is set in onAttach, which runs before onCreateDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(title);
        builder.setMessage(message);

        // A null label leaves out that button, even if a listener was given.
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }

        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, negativeListener);
        }

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * HACK to change color of title divider
     */
    @Override
    public void onStart() {
        super.onStart();
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            // The color is looked up through the host activity rather than the application
            // context.
            divider.setBackgroundColor(ContextCompat.getColor(host, R.color.MivatecGreen));
        }
    }
}
