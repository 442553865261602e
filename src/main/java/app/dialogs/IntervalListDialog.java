/*
 * Shows a read-only list of workout intervals in an alert dialog, with one row per entry of a JSON
 * object that the caller assigns to intervalData. onCreateDialog inflates the empty container and
 * sets the title, using a string resource when intervalData is null or has no "title". onResume
 * clears the container and rebuilds every row, so returning to the foreground never stacks copies.
 * Each row gets a coloured bar and HTML text with sport, pace label and formatted size. onStart
 * tints the platform title divider when one exists.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;
import app.chart.SportType;
import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mivatec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntervalListDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Application context captured in onAttach; it backs the formatter and the divider colour
     * lookup in onStart.
     */
    public Context appContext;
    public UnitFormatter formatter;

    /**
     * Expected keys are "title" (string) and "intervalarray" (array of interval objects); it must
     * be set before onResume runs, or no rows are drawn.
     */
    public JSONObject intervalData;
    /**
     * Assigned in onCreateDialog, which runs before onResume, so onResume can clear and fill it.
     */
    public LinearLayout intervalContainer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, so the formatter and the later colour
        // lookup do not depend on it.
        this.appContext = activity.getApplicationContext();
        this.formatter = new UnitFormatter(appContext);
        try {
            getTargetFragment();
        } catch (ClassCastException cast) {
            // Any ClassCastException is reported before being rethrown with a message naming the
            // listener interface.
            CrashReporter.report(cast);
            throw new ClassCastException(activity
                    + " must implement PremiumFeaturesDialogListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Only BUTTON_POSITIVE is acted on; any other button value passes through with no effect.
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                dismiss();
                break;
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because setView on the builder supplies the parent.
        @SuppressLint("InflateParams") final View dialog = inflater.inflate(R.layout.dialog_intervallist, null);

        intervalContainer = (LinearLayout) dialog.findViewById(R.id.interval_container);
        // Default title; it is replaced by intervalData's "title" when present, and a missing key
        // is printed and leaves the default.
        String title = getString(R.string.intervalo);
        if (intervalData != null) {
            try {
                title = intervalData.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setView(dialog);
        builder.setNegativeButton(R.string.three_dot_menu_graph_exit, this);


        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With intervalData null the container keeps whatever the layout holds.
        if (intervalData != null) {
            try {
                // onResume runs again after every pause, so clearing first keeps rows from being
                // added twice.
                intervalContainer.removeAllViews();
                // A missing "intervalarray" jumps to the outer catch and no rows are drawn.
                JSONArray intervalArray = intervalData.getJSONArray("intervalarray");
                for (int i = 0; i < intervalArray.length(); i++) {
                    JSONObject interval = intervalArray.getJSONObject(i);
                    // Per-row try: a row lacking a required key (read with getInt, getDouble or
                    // getBoolean) is skipped while the other rows still render; optInt and
                    // optBoolean keys fall back to their defaults.
                    try {
                        int mode = interval.getInt("intervaltype");   //0 distance 1 time
                        double size = interval.getDouble("intervalsize");
                        int indistancia = interval.getInt("intervalindication");
                        int speedType = interval.getInt("intervalspeed"); //0 slow 1 medium 2 fast
                        int special = interval.optInt("intervalspecial", -1);

                        double minspeed = interval.getDouble("intervalminspeed");
                        double maxspeed = interval.getDouble("intervalmaxspeed");
                        boolean ispacetype = interval.getBoolean("intervalispacetype");
                        int announce = interval.optInt("intervalannounce", 0);
                        boolean stop = interval.optBoolean("intervalstop", false);
                        int sportType = interval.optInt("intervalsport", -1);
                        int hrzonetype = interval.optInt("intervalhrzone", 0);
                        int minhr = interval.optInt("intervalminhr", 0);
                        int maxhr = interval.optInt("intervalmaxhr", 250);

                        View intervalRow = getLayoutInflater().inflate(R.layout.intervalrow_fragment, null);
                        View intervalBar = intervalRow.findViewById(R.id.intervalview_bar);
                        TextView intervalText = (TextView) intervalRow.findViewById(R.id.intervalview_text);


                        // sportCount is a string resource id; an absent "intervalsport" key passes
                        // -1 to fromId.
                        String sportname = getString(SportType.fromId(sportType).sportCount);
                        String sportDesc = "";

                        // The pace label is set only when indistancia is 0; otherwise sportDesc
                        // stays empty and the row text ends in ", ". Example: sport name "Run"
                        // with speedType 2 gives "Run, " plus the high-speed label.
                        if (indistancia == 0) {

                            if (speedType == 0) {
                                sportDesc = getString(R.string.interval_speed_slow);
                            } else if (speedType == 1) {
                                sportDesc = getString(R.string.interval_speed_medium);
                            } else if (speedType == 2) {
                                sportDesc = getString(R.string.interval_speed_high);
                            }
                        }

                        //0 metros 1 tiempo

                        String value = "";
                        // Mode 0 formats size as a distance; any other mode treats it as a
                        // duration.
                        if (mode == 0) {
                            value = formatter.formatDistance(size, 2, true);
                        } else {
                            // The cast drops the fraction, so a size of 90.7 is formatted as 90.
                            value = UnitFormatter.formatShortDuration((long) size);
                        }
                        String title = "";
                        // Special 1 (pause) and 2 (rest) add a label and always use a dark gray
                        // bar; the default -1 takes the normal path, where speedType 0, 1 and 2
                        // give green, orange and red and other values leave the layout's bar
                        // colour.
                        if (special == 1) {
                            //pausa

                            title = title + getString(R.string.interval_pause_name);
                            title += ": ";
                            title += sportname;
                            title += ", ";
                            title += sportDesc;
                            intervalBar.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                        } else if (special == 2) {
                            //refe
                            title = title + getString(R.string.interval_rest_name);
                            title += ": ";
                            title += sportname;
                            title += ", ";
                            title += sportDesc;
                            intervalBar.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                        } else {
                            title = title + sportname;
                            title += ", ";
                            title += sportDesc;
                            if (speedType == 0) {
                                intervalBar.setBackgroundColor(getResources().getColor(R.color.green));
                            } else if (speedType == 1) {
                                intervalBar.setBackgroundColor(getResources().getColor(R.color.orange));
                            } else if (speedType == 2) {
                                intervalBar.setBackgroundColor(getResources().getColor(R.color.red));
                            }

                        }
                        // The line break works because the text is parsed by Html.fromHtml,
                        // putting the value on a second line.
                        title += "<br> ";
                        title += value;
                        // Html.FROM_HTML_MODE_COMPACT and this two-argument fromHtml exist only
                        // from API 24.
                        intervalText.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                        intervalContainer.addView(intervalRow);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @SuppressLint("DiscouragedApi")
    @Override
    public void onStart() {
        super.onStart();
        final String DIVIDER_ID = "titleDivider";
        // The divider id is looked up by name at runtime; the null check below covers platforms
        // whose dialog has no such view.
        int dividerId = getResources().getIdentifier(DIVIDER_ID, "id", "android");
        // getDialog is non-null here because onCreateDialog has already run.
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {

            @ColorInt int dividerColor = ContextCompat.getColor(appContext, R.color.violet);
            divider.setBackgroundColor(dividerColor);
        }
    }

}
