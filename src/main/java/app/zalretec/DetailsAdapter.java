/*
 * Feeds a RecyclerView of body-measurement chart cards, one card per section the user has ticked.
 * The constructor builds a fixed list of labelled sections (six or seven, depending on the
 * profile's gender value) and a parallel array of seven ChartPanel objects. updateVisibleItems
 * copies the panels whose section is checked into items, and getItemCount and onBindViewHolder
 * read only that list. restoreSelection applies a saved semicolon-separated list of check states
 * and then rebuilds items, so the list stays empty until one of those two methods has run. Binding
 * writes a title with the latest reading and moves the panel's plot view into the card. For the
 * first four panel types it also inflates a band table that highlights the band holding the latest
 * value.
 */
package app.zalretec;

import com.mivatec.R;

import app.chart.UnitFormatter;

import app.workout.UserProfile;


import app.dialogs2.ListItem;

import keys.StringUtils2;

import androidx.core.content.ContextCompat;

import app.log.CrashReporter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class DetailsAdapter extends RecyclerView.Adapter {

    /**
     * Panels currently shown, in section order. It is a subset of chartPanels rebuilt by
     * updateVisibleItems, and RecyclerView position i shows items.get(i).
     */
    public final ArrayList<ChartPanel> items;
    /**
     * Selectable sections. Index i refers to the same measurement as chartPanels[i], and its
     * checked flag decides whether that panel appears in items. Its length is 6 or 7, so it, not
     * chartPanels, bounds the loops that walk both arrays.
     */
    public final ListItem[] sectionsList;
    /**
     * Always seven panels, one for each panel type 0 to 6, ordered to match sectionsList rather
     * than by type number.
     */
    public final ChartPanel[] chartPanels;

    public DetailsAdapter(Fragment fragment) {

        // getActivity() supplies the Context used for resources straight away, so the fragment
        // must already have an activity when the adapter is built.
        final Context context = fragment.getActivity();
        final UserProfile userProfile = new UserProfile(context);

        items = new ArrayList<>();

        // Gender 0 gets six sections, without the calf entry; 1 and any other value get seven.
        // Only the first three (weight, fat percentage, fat mass) are created with true and the
        // rest with false, and restoreSelection may overwrite these flags.
        switch (userProfile.getGender()) {
            case 0:
                this.sectionsList =
                        new ListItem[]{
                                new ListItem(true, context.getResources().getString(R.string.body_measures_weight), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_percentage), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_mass), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_one_rm_bench_press_at), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_abdomen), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_arm_r), 0, 0)
                        };
                break;
            case 1:
                this.sectionsList =
                        new ListItem[]{
                                new ListItem(true, context.getResources().getString(R.string.body_measures_weight), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_percentage), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_mass), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_one_rm_bench_press_at), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_abdomen), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_arm_r), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_calf_r), 0, 0)
                        };
                break;
            default:
                this.sectionsList =
                        new ListItem[]{
                                new ListItem(true, context.getResources().getString(R.string.body_measures_weight), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_percentage), 0, 0),
                                new ListItem(true, context.getResources().getString(R.string.body_measures_fat_mass), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_one_rm_bench_press_at), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_abdomen), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_arm_r), 0, 0),
                                new ListItem(false, context.getResources().getString(R.string.measure_specific_activities_about_calf_r), 0, 0)
                        };
        }

        // Built for all seven types regardless of gender. With six sections, the calf panel at
        // index 6 is never reached by updateVisibleItems.
        ChartPanel[] chartsPanelList = new ChartPanel[7];
        chartsPanelList[0] = new ChartPanel(fragment, 0);
        chartsPanelList[1] = new ChartPanel(fragment, 1);
        chartsPanelList[2] = new ChartPanel(fragment, 2);
        chartsPanelList[3] = new ChartPanel(fragment, 3);
        // Types 5 and 4 are swapped here. sectionsList lists abdomen before arm, while
        // onBindViewHolder labels type 4 as arm and type 5 as abdomen. Index 4 must therefore hold
        // type 5 and index 5 type 4, so that ticking a section shows the panel with the matching
        // label.
        chartsPanelList[4] = new ChartPanel(fragment, 5);
        chartsPanelList[5] = new ChartPanel(fragment, 4);
        chartsPanelList[6] = new ChartPanel(fragment, 6);
        this.chartPanels = chartsPanelList;
    }

    /**
     * Counts only the visible panels, so the count is zero until restoreSelection or
     * updateVisibleItems has filled items.
     */
    @Override
    public final int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Works in two stages. First it builds a title line from the panel's latest reading. Then it
     * fills the card body: the shared plot view is reattached and, for types 0 to 3, a band table
     * is inflated. Types 4 to 6 produce no table, so their toggle button is hidden at the end.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder never creates any other holder type.
        DetailViewHolder detailHolder = (DetailViewHolder) holder;
        ChartPanel panel = this.items.get(position);
        TextView titleView = detailHolder.titleView;
        // The panel's type, not the position, chooses the label, series and table. Moving panels
        // around in chartPanels therefore changes which section shows them, not what they display.
        int type = panel.type;
        UnitFormatter fmt = panel.formatter;
        FragmentActivity ctx = panel.activity;

        // Stays null when the panel has no data, and a type outside 0 to 6 also leaves it null;
        // the null is passed unchanged to setText below.
        String title = null;
        switch (type) {
            // Index 0 of the returned array is cast to long and passed to formatDate as the time,
            // and index 1 is the reading. A reading of -1 leaves the title as the label followed
            // by ': ' with no number or date.
            case 0: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    // Each case reads its own series number: 1 to 7 for types 0 to 6 in order.
                    double[] weight = statistics.getLastValue(1);
                    float value = (float) weight[1];
                    long valueTimestamp = (long) weight[0];

                    title = ctx.getResources().getString(R.string.body_measures_weight) + ": ";
                    if (value != -1f) {
                        // Shows one decimal plus the formatter's weight unit, then the date in
                        // brackets. String.format uses the default locale, so the decimal
                        // separator follows the device settings.
                        title += String.format("%.1f",
                                        value)
                                + " " + fmt.getWeightUnit() + " (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 1: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatP = statistics.getLastValue(2);
                    float value = (float) fatP[1];
                    long valueTimestamp = (long) fatP[0];

                    title = ctx.getResources().getString(R.string.body_measures_fat_percentage) + ": ";
                    if (value != -1f) {
                        // The value is stored as a fraction and shown as a percentage with two
                        // decimals, so 0.2345 becomes '23.45 % (' followed by the date and ')'.
                        title += String.format("%.2f",
                                        value * 100f)
                                + " % (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 2: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatM = statistics.getLastValue(3);
                    float value = (float) fatM[1];
                    long valueTimestamp = (long) fatM[0];

                    title = ctx.getResources().getString(R.string.body_measures_fat_mass) + ": ";
                    if (value != -1f) {
                        // Fat mass uses one decimal and, unlike weight, has no unit appended.
                        title += String.format("%.1f",
                                        value)
                                + " (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 3: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatP2 = statistics.getLastValue(4);
                    float value = (float) fatP2[1];
                    long valueTimestamp = (long) fatP2[0];

                    title = ctx.getResources().getString(R.string.measure_specific_activities_about_one_rm_bench_press_at) + ": ";
                    if (value != -1f) {
                        // Formatted exactly like type 1: the fraction is multiplied by 100 and
                        // shown with two decimals.
                        title += String.format("%.2f",
                                        value * 100f)
                                + " % (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 4: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatM2 = statistics.getLastValue(5);
                    float value = (float) fatM2[1];
                    long valueTimestamp = (long) fatM2[0];

                    title = ctx.getResources().getString(R.string.measure_specific_activities_about_arm_r) + ": ";
                    if (value != -1f) {
                        // Types 4, 5 and 6 are shown as whole numbers followed by the formatter's
                        // length unit; %.0f rounds, so 37.6 shows as 38.
                        title += String.format("%.0f",
                                        value)
                                + " " + fmt.getLengthUnit() + " (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 5: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatM3 = statistics.getLastValue(6);
                    float value = (float) fatM3[1];
                    long valueTimestamp = (long) fatM3[0];

                    title = ctx.getResources().getString(R.string.measure_specific_activities_about_abdomen) + ": ";
                    if (value != -1f) {
                        title += String.format("%.0f",
                                        value)
                                + " " + fmt.getLengthUnit() + " (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
            case 6: {
                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double[] fatM4 = statistics.getLastValue(7);
                    float value = (float) fatM4[1];
                    long valueTimestamp = (long) fatM4[0];

                    title = ctx.getResources().getString(R.string.measure_specific_activities_about_calf_r) + ": ";
                    if (value != -1f) {
                        title += String.format("%.0f",
                                        value)
                                + " " + fmt.getLengthUnit() + " (" + UnitFormatter.formatDate(3,
                                valueTimestamp) + ")";
                    }
                }
                break;
            }
        }
        titleView.setText(title);

        // A holder can be rebound to a different panel, so it is emptied first; otherwise the
        // previous panel's plot would stay beside the new one.
        detailHolder.panelContainer.removeAllViews();
        // The plot view belongs to the panel and outlives any single card. If it is still inside
        // another card's container it must be detached first, because Android throws when adding a
        // view that already has a parent.
        View view = panel.plot;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        detailHolder.panelContainer.addView(view);

        // Inflates through the panel's activity rather than the holder's context. A fresh table is
        // inflated without a parent on every bind.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View detailView = null;
        switch (panel.type) {
            case 0: {
                detailView = inflater.inflate(R.layout.trend_weight_panel, null);
                // These three references are stored on the panel and replaced on every bind, so
                // they always point at the table most recently inflated for that panel.
                panel.firstStatView = detailView.findViewById(R.id.trendFirstText);
                panel.thirdStatView = detailView.findViewById(R.id.trendAge);
                panel.secondStatView = detailView.findViewById(R.id.trendSecondText);
                // The height, age and gender lines are filled the same way in all four table
                // types.
                panel.firstStatView.setText(ctx.getResources().getString(R.string.user_profile_body_height) + ": " + fmt.formatGrade(
                        panel.profile.getHeight(), true));
                panel.thirdStatView.setText(ctx.getResources().getString(R.string.user_profile_age_min) + ": " + panel.profile.getAge());
                panel.secondStatView.setText(ctx.getResources().getString(R.string.user_profile_gender) + ": " + fmt.getTypeLabel(panel.profile.getGender()));

                AuthStatus statistics = panel.data;
                // Row views are looked up only when data exists. Without data, the table keeps the
                // layout's own texts and colors and nothing is highlighted.
                if (statistics != null) {
                    double[] weight = statistics.getLastValue(1);
                    // the latest weight is converted to the display unit before it is compared with the limits
                    double value = weight[1] = fmt.convertWeight(weight[1]);

                    TextView trendFirstTitle = detailView.findViewById(R.id.weightBandFirstTitle);
                    TextView trendFirstText = detailView.findViewById(R.id.weightBandFirstText);
                    TextView trendSecondTitle = detailView.findViewById(R.id.weightBandSecondTitle);
                    TextView trendSecondText = detailView.findViewById(R.id.weightBandSecondText);
                    TextView trendThirdTitle = detailView.findViewById(R.id.weightBandThirdTitle);
                    TextView trendThirdText = detailView.findViewById(R.id.weightBandThirdText);
                    TextView trendFourthTitle = detailView.findViewById(R.id.weightBandFourthTitle);
                    TextView trendFourthText = detailView.findViewById(R.id.weightBandFourthText);
                    TextView trendFifthTitle = detailView.findViewById(R.id.weightBandFifthTitle);
                    TextView trendFifthText = detailView.findViewById(R.id.weightBandFifthText);
                    // All ten title and text views start gray before one band is highlighted. Each
                    // view either gets setTextColor directly or is passed to
                    // StringUtils2.applyColor with gray, and the result of that call colors its
                    // partner view.
                    double[] bounds = panel.profile.getScaledRatios();
                    if (bounds != null) {
                        trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFirstTitle, ctx, R.color.gray));
                        trendSecondTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendThirdTitle.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendSecondText, ctx, R.color.gray));
                        trendThirdText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFourthTitle, ctx, R.color.gray));
                        trendFifthTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFifthText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        // Four limits make five bands: below the first, three between neighbours
                        // and above the last. Three limits make four bands and hide the fifth row.
                        // Any other length leaves the row texts as the layout defines them.
                        if (bounds.length == 4) {
                            // With limits 50, 60, 70, 80 the rows read '< 50', '50 - 60', '60 -
                            // 70', '70 - 80' and '> 80'. Each number is in the formatter's weight
                            // format and each row is followed by the weight unit.
                            trendFirstText.setText("< " + fmt.formatWeight((float) bounds[0], false) + " " + fmt.getWeightUnit());
                            trendSecondText.setText(fmt.formatWeight((float) bounds[0], false) + " - " + fmt.formatWeight((float) bounds[1], false) +
                                    " " + fmt.getWeightUnit());
                            trendThirdText.setText(fmt.formatWeight((float) bounds[1], false) + " - " + fmt.formatWeight((float) bounds[2], false) +
                                    " " + fmt.getWeightUnit());
                            trendFourthText.setText(fmt.formatWeight((float) bounds[2], false) + " - " + fmt.formatWeight((float) bounds[3], false) +
                                    " " + fmt.getWeightUnit());
                            trendFifthText.setText("> " + fmt.formatWeight((float) bounds[3], false) + " " + fmt.getWeightUnit());
                        } else if (bounds.length == 3) {
                            trendFirstText.setText("< " + fmt.formatWeight((float) bounds[0], false) + " " + fmt.getWeightUnit());
                            trendSecondText.setText(fmt.formatWeight((float) bounds[0], false) + " - " + fmt.formatWeight((float) bounds[1], false) +
                                    " " + fmt.getWeightUnit());
                            trendThirdText.setText(fmt.formatWeight((float) bounds[1], false) + " - " + fmt.formatWeight((float) bounds[2], false) +
                                    " " + fmt.getWeightUnit());
                            trendFourthText.setText("> " + fmt.formatWeight((float) bounds[2], false) + " " + fmt.getWeightUnit());
                            // With three limits only four rows exist, so the fifth title and text
                            // are set to GONE and take no space.
                            trendFifthTitle.setVisibility(View.GONE);
                            trendFifthText.setVisibility(View.GONE);
                        }
                        // index of the first limit above the value; 5 highlights nothing
                        int group;
                        double[] limits;
                        // The limits are fetched again rather than reusing bounds. A reading of
                        // zero or less, or a null result, gives group 5, so no band is
                        // highlighted.
                        if (value > 0.0 && (limits = panel.profile.getScaledRatios()) != null) {
                            int length = limits.length;
                            int lastGroup = 5;
                            group = -1;
                            // The search assumes ascending limits, matching the row labels. The
                            // comparison is strict, so a value equal to a limit lands in the band
                            // above it. With 50, 60, 70, 80, a value of 60 fails at i = 1 and
                            // matches 60 < 70 at i = 2, selecting the third row '60 - 70'.
                            for (int i = 0; i < length; i++) {
                                if (value < limits[i]) {
                                    group = i;
                                    break;
                                }
                                // lastGroup moves off 5 only after a limit has been passed, and it
                                // becomes the index of the 'above the last limit' row: 3 for three
                                // limits, 4 for four. A value of 85 with four limits passes all of
                                // them, leaves group at -1 and ends as 4, the fifth row. With any
                                // other length it stays 5 and highlights nothing.
                                if (length == 3) {
                                    lastGroup = 3;
                                } else if (length == 4) {
                                    lastGroup = 4;
                                }
                            }
                            if (group == -1) {
                                group = lastGroup;
                            }
                        } else {
                            group = 5;
                        }
                        // Only one row is recolored with app_fourth_color; group 5 has no case, so
                        // every row stays gray.
                        switch (group) {
                            case 0: {
                                trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFirstTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 1: {
                                trendSecondText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendSecondTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 2: {
                                trendThirdText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendThirdTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 3: {
                                trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFourthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 4: {
                                trendFifthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFifthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // The fat percentage table always has four rows. getBandRatios must hold at least
                // three limits, because indexes 0 to 2 are read for the labels without a length
                // check.
                detailView = inflater.inflate(R.layout.trend_measure_ratio, null);
                panel.firstStatView = detailView.findViewById(R.id.trendFirstText);
                panel.thirdStatView = detailView.findViewById(R.id.trendAge);
                panel.secondStatView = detailView.findViewById(R.id.trendSecondText);
                panel.firstStatView.setText(ctx.getResources().getString(R.string.user_profile_body_height) + ": " + fmt.formatGrade(
                        panel.profile.getHeight(), true));
                panel.thirdStatView.setText(ctx.getResources().getString(R.string.user_profile_age_min) + ": " + panel.profile.getAge());
                panel.secondStatView.setText(ctx.getResources().getString(R.string.user_profile_gender) + ": " + fmt.getTypeLabel(panel.profile.getGender()));

                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    // Read as a fraction to compare against getBandRatios, which the texts below
                    // show times 100.
                    double ratio = statistics.getLastValue(2)[1];

                    TextView trendFirstTitle = detailView.findViewById(R.id.fatPercentBandFirstTitle);
                    TextView trendFirstText = detailView.findViewById(R.id.fatPercentBandFirstText);
                    TextView trendSecondTitle = detailView.findViewById(R.id.fatPercentBandSecondTitle);
                    TextView trendSecondText = detailView.findViewById(R.id.fatPercentBandSecondText);
                    TextView trendThirdTitle = detailView.findViewById(R.id.fatPercentBandThirdTitle);
                    TextView trendThirdText = detailView.findViewById(R.id.fatPercentBandThirdText);
                    TextView trendFourthTitle = detailView.findViewById(R.id.fatPercentBandFourthTitle);
                    TextView trendFourthText = detailView.findViewById(R.id.fatPercentBandFourthText);
                    double[] scaled = panel.profile.getBandRatios();
                    if (scaled != null) {
                        trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFirstTitle, ctx, R.color.gray));
                        trendSecondTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendThirdTitle.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendSecondText, ctx, R.color.gray));
                        trendThirdText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFourthTitle, ctx, R.color.gray));
                        // The fractions are multiplied by 100 and truncated by the int cast, so
                        // 0.255 reads as 25, not 26. The rows are '< a', 'a - b', 'b - c' and '>
                        // c', each with ' %'.
                        trendFirstText.setText("< " + (int) (scaled[0] * 100.0f) + " %");
                        trendSecondText.setText((int) (scaled[0] * 100.0f) + " - " + (int) (scaled[1] * 100.0f) + " %");
                        trendThirdText.setText((int) (scaled[1] * 100.0f) + " - " + (int) (scaled[2] * 100.0f) + " %");
                        trendFourthText.setText("> " + (int) (scaled[2] * 100.0f) + " %");

                        // index of the first limit above the value; 4 highlights nothing
                        int group = 4;
                        // A ratio of zero or less keeps group 4, which has no case, so nothing is
                        // highlighted.
                        if (ratio > 0.0) {
                            double[] limits = panel.profile.getBandRatios();
                            int lastGroup = 4;
                            group = -1;
                            // Unlike the weight panel, this getBandRatios result is not
                            // null-checked; it is assumed to match the non-null array checked
                            // above.
                            for (int i = 0; i < limits.length; i++) {
                                if (ratio < limits[i]) {
                                    group = i;
                                    break;
                                }
                                // Once any limit has been passed, the fallback becomes 3, the '>
                                // last limit' row. With 0.25, 0.5, 0.75, a ratio of 0.6 stops at i
                                // = 2 and highlights '50 - 75 %'. A ratio of 0.9 passes all three
                                // and ends in the fourth row, '> 75 %'.
                                lastGroup = 3;
                            }
                            if (group == -1) {
                                group = lastGroup;
                            }
                        }
                        switch (group) {
                            case 0: {
                                trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFirstTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 1: {
                                trendSecondText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendSecondTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 2: {
                                trendThirdText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendThirdTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 3: {
                                trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFourthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // The fat mass table uses the same five-or-four row layout and band search as the
                // weight table. Its limits come from getZoneLimits and are shown as truncated
                // integers with no unit, and the reading is compared without any unit conversion.
                detailView = inflater.inflate(R.layout.trend_fat_mass_panel, null);
                panel.firstStatView = detailView.findViewById(R.id.trendFirstText);
                panel.thirdStatView = detailView.findViewById(R.id.trendAge);
                panel.secondStatView = detailView.findViewById(R.id.trendSecondText);
                panel.firstStatView.setText(ctx.getResources().getString(R.string.user_profile_body_height) + ": " + fmt.formatGrade(
                        panel.profile.getHeight(), true));
                panel.thirdStatView.setText(ctx.getResources().getString(R.string.user_profile_age_min) + ": " + panel.profile.getAge());
                panel.secondStatView.setText(ctx.getResources().getString(R.string.user_profile_gender) + ": " + fmt.getTypeLabel(panel.profile.getGender()));

                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double ratio = statistics.getLastValue(3)[1];

                    TextView trendFirstTitle = detailView.findViewById(R.id.fatMassBandFirstTitle);
                    TextView trendFirstText = detailView.findViewById(R.id.fatMassBandFirstText);
                    TextView trendSecondTitle = detailView.findViewById(R.id.fatMassBandSecondTitle);
                    TextView trendSecondText = detailView.findViewById(R.id.fatMassBandSecondText);
                    TextView trendThirdTitle = detailView.findViewById(R.id.fatMassBandThirdTitle);
                    TextView trendThirdText = detailView.findViewById(R.id.fatMassBandThirdText);
                    TextView trendFourthTitle = detailView.findViewById(R.id.fatMassBandFourthTitle);
                    TextView trendFourthText = detailView.findViewById(R.id.fatMassBandFourthText);
                    TextView trendFifthTitle = detailView.findViewById(R.id.fatMassBandFifthTitle);
                    TextView trendFifthText = detailView.findViewById(R.id.fatMassBandFifthText);
                    double[] bounds = panel.profile.getZoneLimits();
                    if (bounds != null) {
                        trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFirstTitle, ctx, R.color.gray));
                        trendSecondTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendThirdTitle.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendSecondText, ctx, R.color.gray));
                        trendThirdText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFourthTitle, ctx, R.color.gray));
                        trendFifthTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFifthText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        if (bounds.length == 4) {
                            // With 10, 15, 20, 25 the rows read '< 10', '10 - 15', '15 - 20', '20
                            // - 25' and '> 25'; a limit of 12.9 would be shown as 12.
                            trendFirstText.setText("< " + (int) bounds[0]);
                            trendSecondText.setText((int) bounds[0] + " - " + (int) bounds[1]);
                            trendThirdText.setText((int) bounds[1] + " - " + (int) bounds[2]);
                            trendFourthText.setText((int) bounds[2] + " - " + (int) bounds[3]);
                            trendFifthText.setText("> " + (int) bounds[3]);
                        } else if (bounds.length == 3) {
                            trendFirstText.setText("< " + (int) bounds[0]);
                            trendSecondText.setText((int) bounds[0] + " - " + (int) bounds[1]);
                            trendThirdText.setText((int) bounds[1] + " - " + (int) bounds[2]);
                            trendFourthText.setText("> " + (int) bounds[2]);
                            // Three limits give four rows, so the fifth row is removed from the
                            // layout.
                            trendFifthTitle.setVisibility(View.GONE);
                            trendFifthText.setVisibility(View.GONE);
                        }
                        // index of the first limit above the value; 5 highlights nothing
                        int group;
                        double[] limits;
                        // A reading of zero or less, or no limits, gives group 5 and leaves every
                        // row gray.
                        if (ratio > 0.0 && (limits = panel.profile.getZoneLimits()) != null) {
                            int length = limits.length;
                            int lastGroup = 5;
                            group = -1;
                            // With 10, 15, 20, 25, a value of 18 fails at 10 and 15 and matches 18
                            // < 20 at i = 2, highlighting '15 - 20'. A value of 30 passes all four
                            // and falls back to group 4, the fifth row. A value of exactly 15
                            // lands in '15 - 20' because the comparison is strict.
                            for (int i = 0; i < length; i++) {
                                if (ratio < limits[i]) {
                                    group = i;
                                    break;
                                }
                                if (length == 3) {
                                    lastGroup = 3;
                                } else if (length == 4) {
                                    lastGroup = 4;
                                }
                            }
                            if (group == -1) {
                                group = lastGroup;
                            }
                        } else {
                            group = 5;
                        }
                        switch (group) {
                            case 0: {
                                trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFirstTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 1: {
                                trendSecondText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendSecondTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 2: {
                                trendThirdText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendThirdTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 3: {
                                trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFourthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 4: {
                                trendFifthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFifthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // The ratio table has six rows. getSmallRatios must hold at least five limits,
                // because indexes 0 to 4 are read directly for the labels.
                detailView = inflater.inflate(R.layout.trend_ratio_panel, null);
                panel.firstStatView = detailView.findViewById(R.id.trendFirstText);
                panel.thirdStatView = detailView.findViewById(R.id.trendAge);
                panel.secondStatView = detailView.findViewById(R.id.trendSecondText);
                panel.firstStatView.setText(ctx.getResources().getString(R.string.user_profile_body_height) + ": " + fmt.formatGrade(
                        panel.profile.getHeight(), true));
                panel.thirdStatView.setText(ctx.getResources().getString(R.string.user_profile_age_min) + ": " + panel.profile.getAge());
                panel.secondStatView.setText(ctx.getResources().getString(R.string.user_profile_gender) + ": " + fmt.getTypeLabel(panel.profile.getGender()));

                AuthStatus statistics = panel.data;
                if (statistics != null) {
                    double ratio = statistics.getLastValue(4)[1];

                    TextView trendFirstTitle = detailView.findViewById(R.id.ratioBandFirstTitle);
                    TextView trendFirstText = detailView.findViewById(R.id.ratioBandFirstText);
                    TextView trendSecondTitle = detailView.findViewById(R.id.ratioBandSecondTitle);
                    TextView trendSecondText = detailView.findViewById(R.id.ratioBandSecondText);
                    TextView trendThirdTitle = detailView.findViewById(R.id.ratioBandThirdTitle);
                    TextView trendThirdText = detailView.findViewById(R.id.ratioBandThirdText);
                    TextView trendFourthTitle = detailView.findViewById(R.id.ratioBandFourthTitle);
                    TextView trendFourthText = detailView.findViewById(R.id.ratioBandFourthText);
                    TextView trendFifthTitle = detailView.findViewById(R.id.ratioBandFifthTitle);
                    TextView trendFifthText = detailView.findViewById(R.id.ratioBandFifthText);
                    TextView trendSixthTitle = detailView.findViewById(R.id.ratioBandSixthTitle);
                    TextView trendSixthText = detailView.findViewById(R.id.ratioBandSixthText);
                    double[] limitsShown = panel.profile.getSmallRatios();
                    // Every one of the twelve row views is turned gray here, directly or through
                    // StringUtils2.applyColor, before one band is highlighted.
                    if (limitsShown != null) {
                        trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFirstTitle, ctx, R.color.gray));
                        trendSecondTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendThirdTitle.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendSecondText, ctx, R.color.gray));
                        trendThirdText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFourthTitle, ctx, R.color.gray));
                        trendFifthTitle.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        trendSixthTitle.setTextColor(StringUtils2.applyColor(ctx, R.color.gray, trendFifthText, ctx, R.color.gray));
                        trendSixthText.setTextColor(ContextCompat.getColor(ctx, R.color.gray));
                        // Five fractional limits become six percentage rows. For example, 0.25,
                        // 0.5, 0.75, 1.0, 1.25 give '< 25 %', '25 - 50 %', '50 - 75 %', '75 - 100
                        // %', '100 - 125 %' and '> 125 %'.
                        trendFirstText.setText("< " + (int) (limitsShown[0] * 100.0) + " %");
                        trendSecondText.setText((int) (limitsShown[0] * 100.0) + " - " + (int) (limitsShown[1] * 100.0) + " %");
                        trendThirdText.setText((int) (limitsShown[1] * 100.0) + " - " + (int) (limitsShown[2] * 100.0) + " %");
                        trendFourthText.setText((int) (limitsShown[2] * 100.0) + " - " + (int) (limitsShown[3] * 100.0) + " %");
                        trendFifthText.setText((int) (limitsShown[3] * 100.0) + " - " + (int) (limitsShown[4] * 100.0) + " %");
                        trendSixthText.setText("> " + (int) (limitsShown[4] * 100.0) + " %");

                        // index of the first limit above the value; 6 highlights nothing
                        int group = 6;
                        // With the limits above, a ratio of 0.8 stops at i = 3 and highlights the
                        // fourth row, '75 - 100 %'. A ratio of 1.3 passes all five and falls back
                        // to group 5, the sixth row. A ratio of zero or less keeps 6, which has no
                        // case.
                        if (ratio > 0.0) {
                            double[] limits = panel.profile.getSmallRatios();
                            int lastGroup = 6;
                            group = -1;
                            for (int i = 0; i < limits.length; i++) {
                                if (ratio < limits[i]) {
                                    group = i;
                                    break;
                                }
                                // Once any limit has been passed, the fallback becomes 5, the '>
                                // last limit' row.
                                lastGroup = 5;
                            }
                            if (group == -1) {
                                group = lastGroup;
                            }
                        }
                        switch (group) {
                            case 0: {
                                trendFirstText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFirstTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 1: {
                                trendSecondText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendSecondTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 2: {
                                trendThirdText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendThirdTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 3: {
                                trendFourthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFourthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 4: {
                                trendFifthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendFifthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                            case 5: {
                                trendSixthText.setTextColor(StringUtils2.applyColor(ctx, R.color.app_fourth_color, trendSixthTitle, ctx, R.color.app_fourth_color));
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
        // Emptied on every bind, including for types 4 to 6, so a recycled card never keeps a
        // table from the panel it showed before.
        detailHolder.detailContainer.removeAllViews();
        ImageView imageView = detailHolder.toggleView;
        if (detailView != null) {
            if (detailView.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The toggle is shown only when there is a table to open or close.
            imageView.setVisibility(View.VISIBLE);
            detailHolder.detailContainer.addView(detailView);
            // Records which panel this card now shows, replacing whatever panel the recycled
            // holder was bound to before.
            detailHolder.panel = panel;
            // When showTrend is set, the table is collapsed: the container is gone and the arrow
            // sits at 0 degrees. Otherwise the table is open and the arrow is turned 180 degrees.
            // The flag lives on the panel, so the state follows the panel rather than the recycled
            // card.
            if (panel.showTrend) {
                detailHolder.detailContainer.setVisibility(View.GONE);
                imageView.setRotation(0f);
            } else {
                detailHolder.detailContainer.setVisibility(View.VISIBLE);
                imageView.setRotation(180f);
            }
        } else {
            // Types 4 to 6, and any other type, have no table, so the toggle button is hidden.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the single card layout used for every position; viewType is ignored.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // The RecyclerView is passed as parent for layout parameters, but the view is not attached
        // to it, because RecyclerView attaches item views itself.
        final View itemView = LayoutInflater.from(recyclerView.getContext()).inflate(
                R.layout.fragment_measure_chart_item, recyclerView, false);
        DetailViewHolder holder = new DetailViewHolder(itemView);
        holder.titleView = itemView.findViewById(R.id.chartTitle);
        holder.toggleView = itemView.findViewById(R.id.toggleButton);
        // The holder is the toggle's own click listener, which compiles only because
        // DetailViewHolder implements View.OnClickListener.
        holder.toggleView.setOnClickListener(holder);
        holder.panelContainer = itemView.findViewById(R.id.chartContainerPlot);
        holder.detailContainer = itemView.findViewById(R.id.chartContainerTrend);
        LinearLayout btnContainer = itemView.findViewById(R.id.chartDetailsBtnContainer);
        return holder;
    }

    /**
     * Expects entries such as 'true;false;true', one per section in order. Entry i sets
     * sectionsList[i]; extra entries are ignored, and missing ones leave the remaining flags as
     * they are. For example, 'false;true' with seven sections unchecks weight, checks fat
     * percentage and keeps the constructor's flags for the rest.
     */
    public final void restoreSelection(String selection) {
        // Null or empty input keeps the current flags; items is still rebuilt below.
        if (selection != null && !selection.equals("")) {
            try {
                // String.split drops trailing empty strings. Boolean.parseBoolean gives true only
                // for 'true' in any letter case, so an empty entry in the middle, or any other
                // text, unchecks that section.
                String[] split_prefs = selection.split(";");
                for (int index = 0; index < split_prefs.length && index < this.sectionsList.length; index++) {
                    sectionsList[index].checked = Boolean.parseBoolean(split_prefs[index]);
                }
            } catch (Exception e) {
                CrashReporter.report(e);
                Log.d("v4.b", "No preferences for dialog.");
            }
        }
        // Always called, so items matches the flags whether or not parsing succeeded.
        updateVisibleItems();
    }

    /**
     * Rebuilds items from scratch in section order, adding chartPanels[i] for each checked
     * sectionsList[i]. No notify call is made here, so the caller must tell the RecyclerView that
     * its data changed.
     */
    public final void updateVisibleItems() {
        this.items.clear();
        // Bounded by sectionsList, which is never longer than the seven-entry chartPanels, so
        // every index read from chartPanels exists.
        for (int index = 0; index < this.sectionsList.length; index++) {
            if (sectionsList[index].checked) {
                this.items.add(this.chartPanels[index]);
            }
        }
    }
}
