/*
 * Shows the state of the active goal: either a segmented interval bar for a workout or a single
 * progress value, plus title, detail, percent and unit texts. onAttach sets the context,
 * preferences, layout host and ProgressFormatter, and onCreate and the observers rely on all of
 * these. onCreate subscribes three GoalStateObserver instances to AppRepository live data. Those
 * observers store the mode and goal state on the fragment, rebuild the formatter's label and call
 * bindGoalState with it. Header and footer height callbacks resize the top and bottom spacers from
 * the host's heights, but only while the fragment is resumed.
 */
package app.goal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.workout.model.GoalItem;
import app.workout.model.IntervalState;
import app.workout.model.SportItem;
import app.workout.model.Workout;
import app.workout.model.WorkoutInterval;
import app.chart.SportType;
import app.pager.HeaderFragment;
import app.pager.WorkoutFragment;
import app.pager.WorkoutLayoutHost;
import app.display.ProgressFormatter;
import stats.ProgressLabel;
import app.billing2.AppRepository;
import app.task.DataLoadTask;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;
import strings.ActionType;
import com.google.android.material.snackbar.Snackbar;
import core.AppContext;
import core.AppContext2;

import com.mivatec.R;
import com.mivatec.activity.GoalSelectActivity;
import com.mivatec.widget.goalview.GoalView;

public class GoalFragment extends Fragment implements View.OnClickListener, HeaderFragment {
    /**
     * Zero, reused as the default page position, the private preferences mode, the first interval
     * index and the GoalView type for segmented workouts.
     */
    public static final int DEFAULT_MODE = 0;
    public Context context;
    public RelativeLayout emptyLayout;
    public RelativeLayout contentLayout;
    /**
     * Latest IntervalState from stateData; bindGoalState shows the empty layout while this or its
     * item is null.
     */
    public IntervalState goalData;
    /**
     * Set by modeObserver from intervalData. onClick allows delete and goal selection only when it
     * is 1; any other value, including the initial 0, shows a cancel message.
     */
    public int mode;
    public GoalView goalView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public TextView unitView;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    /**
     * Host that supplies header and footer heights; adjustContainerHeights casts it to
     * WorkoutFragment to read them.
     */
    public WorkoutLayoutHost layoutMetrics;
    public ImageView icon;
    public ScrollView scrollView;
    public SharedPreferences preferences;
    /**
     * Holds the latest workout, interval state and the label built from them. The observers write
     * into it and rebuild result on each change, and onResume re-shows that result.
     */
    public ProgressFormatter viewModel;

    /**
     * The int argument picks the branch in GoalStateObserver.onChanged: 0 stores the mode, 1 takes
     * a workout, anything else takes an interval state.
     */
    public final GoalStateObserver modeObserver = new GoalStateObserver(this, 0);
    public final GoalStateObserver settingsObserver = new GoalStateObserver(this, 1);
    public final GoalStateObserver goalDataObserver = new GoalStateObserver(this, 2);

    @Override
    public final boolean isFullscreen() {
        return false;
    }

    @Override
    public final void setEnlarged(boolean active) {

    }

    @Override
    public final void setLargeHeaderHeight(int height) {
        // The passed height is not used; adjustContainerHeights reads the current heights back
        // from the host.
        this.adjustContainerHeights();
    }

    @Override
    public final int getPosition() {
        Bundle args = this.getArguments();
        // The page position comes from the "num" argument, and is 0 when there are no arguments or
        // no such key.
        return args != null ? args.getInt("num", DEFAULT_MODE) : DEFAULT_MODE;
    }

    @Override
    public final boolean isEnlarged() {
        return false;
    }

    @Override
    public final void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            // The host is the parent fragment when nested, otherwise the activity. A host that
            // does not implement WorkoutLayoutHost is reported and rethrown with a message naming
            // the context.
            if (this.getParentFragment() != null) {
                this.layoutMetrics = (WorkoutLayoutHost) this.getParentFragment();
            } else {
                this.layoutMetrics = (WorkoutLayoutHost) this.getActivity();
            }
        } catch (ClassCastException e) {
            CrashReporter.report(e);
            throw new ClassCastException(ctx.toString() + " must implement WorkoutLayoutMetrics");
        }
        // Built from the activity, so it exists before onCreate registers the observers that write
        // into it.
        this.viewModel = new ProgressFormatter(this.getActivity());
    }

    @Override
    public final void onClick(View view) {
        // The delete icon and both the content and empty layouts route here. In mode 1, the delete
        // icon starts a DataLoadTask with -1L and 2 as its last arguments, and any other click
        // opens GoalSelectActivity.
        if (this.mode == 1) {
            if (view.getId() == R.id.goalControl_delete) {
                new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), null, AppRepository.getInstance(this.getContext()), -1L, 2).start();
            } else {
                Intent intent = new Intent(this.context.getApplicationContext(), GoalSelectActivity.class);
                this.startActivity(intent);
            }
        } else {
            // In any other mode the click is refused with a long snackbar. Nothing is shown if the
            // fragment has no view.
            View fragmentView = this.getView();
            if (fragmentView != null) {
                Resources res = fragmentView.getResources();
                CharSequence rawMessage = res.getText(R.string.action_canceled);
                Snackbar messageBar = Snackbar.make(fragmentView, rawMessage, Snackbar.LENGTH_LONG);
                int staticColor = R.color.connectiq_status_failure;
                int color = ContextCompat.getColor(this.context, staticColor);
                View snackbarView = messageBar.getView();
                snackbarView.setBackgroundColor(color);
                // The snackbar's message view is looked up by id; if it is missing, the default
                // text colour stays.
                TextView messageView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                if (messageView != null) {
                    int staticMessageColor = R.color.white;
                    messageView.setTextColor(ContextCompat.getColor(this.context, staticMessageColor));
                }
                messageBar.show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the fragment as lifecycle owner, LiveData delivers values only once the fragment is
        // started. By then onCreateView has filled the view fields that bindGoalState touches.
        AppRepository.getInstance(this.context.getApplicationContext()).intervalData.observe(this, this.modeObserver);
        AppRepository.getInstance(this.context.getApplicationContext()).stateData.observe(this, this.goalDataObserver);
        AppRepository.getInstance(this.context.getApplicationContext()).workoutData.observe(this, this.settingsObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.goal_fragment, container, false);
        this.topContainer = (ViewGroup) fragmentView.findViewById(R.id.goal_headerGoal);
        this.bottomContainer = (ViewGroup) fragmentView.findViewById(R.id.goal_footerGoal);
        RelativeLayout goalLayout = (RelativeLayout) fragmentView.findViewById(2131362205);
        this.scrollView = (ScrollView) fragmentView.findViewById(R.id.goal_scrollView);
        // The fragment starts with only the empty layout visible; bindGoalState swaps the layouts
        // once goal data is present.
        this.scrollView.setVisibility(View.GONE);
        this.contentLayout = (RelativeLayout) fragmentView.findViewById(R.id.goal_layoutContent);
        this.contentLayout.setVisibility(View.GONE);
        this.contentLayout.setOnClickListener(this);
        this.emptyLayout = (RelativeLayout) fragmentView.findViewById(R.id.emptyGoal_layout);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.emptyLayout.setOnClickListener(this);
        this.goalView = (GoalView) fragmentView.findViewById(R.id.goal_view);
        this.titleView = (TextView) fragmentView.findViewById(R.id.goal_textTitle);
        this.subtitleView = (TextView) fragmentView.findViewById(R.id.goal_textSubTitle);
        this.valueView = (TextView) fragmentView.findViewById(R.id.goal_textValue);
        this.unitView = (TextView) fragmentView.findViewById(R.id.goal_textUnit);
        ImageView basketIcon = (ImageView) fragmentView.findViewById(R.id.goalControl_delete);
        basketIcon.setOnClickListener(this);
        this.icon = (ImageView) fragmentView.findViewById(R.id.goal_empty);
        // The icon stays hidden until a bound label reports the goal as finished.
        this.icon.setVisibility(View.GONE);
        return fragmentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the host reference taken in onAttach; a later attach sets it again.
        this.layoutMetrics = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The bonus preference is re-read on every resume. Heights are applied here because
        // adjustContainerHeights does nothing before the fragment is resumed. The last built label
        // is then drawn again.
        boolean shouldDisplayBonus = this.preferences.getBoolean(this.getString(R.string.bonus_visible), false);
        ProgressFormatter viewModel = this.viewModel;
        viewModel.bonusEnabled = shouldDisplayBonus;
        this.adjustContainerHeights();
        this.bindGoalState(this.viewModel.result);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void setSmallHeaderHeight(int height) {
        this.adjustContainerHeights();
    }

    @Override
    public final void setFooterHeight(int height) {
        this.adjustContainerHeights();
    }

    /**
     * Renders a ProgressLabel into the views. goalData decides between the content and the empty
     * layout. The GoalView is redrawn only when the context, the GoalView, goalData and the label
     * are all present.
     */
    public final void bindGoalState(ProgressLabel state) {
        if (this.goalData != null && this.goalData.item != null) {
            this.emptyLayout.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.VISIBLE);
            Context ctx = this.context;
            GoalView view = this.goalView;
            IntervalState goalState = this.goalData;
            if (ctx != null && goalState != null && view != null && state != null) {
                // Opens the default preferences file, which SportType.intervalValue reads when
                // computing each interval's value.
                SharedPreferences sharedPrefs = ctx.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(ctx), DEFAULT_MODE);
                SportItem sport = goalState.item;
                if (sport instanceof Workout w) {
                    // Clearing the segments and resetting the active index before re-adding them
                    // keeps repeated binds from stacking segments.
                    view.intervals.clear();
                    view.activeIntervalNumber = DEFAULT_MODE;
                    int intervalsSize = w.intervals.size();

                    // Each interval becomes a GoalView segment whose type follows its goal type, indication and zone
                    for(int i = DEFAULT_MODE; i < intervalsSize; ++i) {
                        WorkoutInterval interval = (WorkoutInterval)w.intervals.get(i);
                        long distanceMetric = SportType.intervalValue(ctx, sharedPrefs, interval, w.sportNumber);
                        // Only goal types 1 and 2 add a segment, so a workout can have fewer
                        // segments than intervals.
                        int goalType = interval.goalType;
                        int intervalType;
                        int zone;
                        // Goal type 1 starts at segment type 3. With indication 1, a special type
                        // code of 1 or 2 gives 4. Otherwise the speed zone's ordinal 1 or 2 gives
                        // type 1 or 2, and any other ordinal gives 0. Example: indication 1, no
                        // special code, ordinal 2, so type 2.
                        if (goalType == 1) {
                            intervalType = 3;
                            if (interval.indication == 1) {
                                zone = interval.speedType;
                                if (interval.getSpecialTypeCode() == 2 || interval.getSpecialTypeCode() == 1) {
                                    intervalType = 4;
                                } else {
                                    zone = ActionType.ordinal(zone);
                                    if (zone != 0) {
                                        if (zone == 1) {
                                            intervalType = 1;
                                        } else if (zone != 2) {
                                            intervalType = 0;
                                        } else {
                                            intervalType = 2;
                                        }
                                    } else {
                                        intervalType = 0;
                                    }
                                }
                            }

                            view.addInterval(intervalType, distanceMetric);
                        } else if (goalType == 2) {
                            // Goal type 2 starts at 10. With indication 1, a special code of 1 or
                            // 2 gives 3. Otherwise heart-rate zone ordinals 0 to 4 map to types 5
                            // to 9, and any other ordinal gives 0. Example: ordinal 3 gives type
                            // 8.
                            intervalType = 10;
                            if (interval.indication == 1) {
                                label140: {
                                    if (interval.getSpecialTypeCode() != 2 && interval.getSpecialTypeCode() != 1) {
                                        zone = ActionType.ordinal(interval.hrZone);
                                        if (zone != 0) {
                                            if (zone != 1) {
                                                if (zone != 2) {
                                                    if (zone != 3) {
                                                        if (zone != 4) {
                                                            intervalType = 0;
                                                        } else {
                                                            intervalType = 9;
                                                        }
                                                    } else {
                                                        intervalType = 8;
                                                    }
                                                } else {
                                                    intervalType = 7;
                                                }
                                            } else {
                                                intervalType = 6;
                                            }
                                        } else {
                                            intervalType = 5;
                                        }
                                        // Leaving the labelled block skips the assignment of 3
                                        // below, which only the special-code case reaches.
                                        break label140;
                                    }

                                    intervalType = 3;
                                }
                            }

                            view.addInterval(intervalType, distanceMetric);
                        }
                    }

                    // Type 0 selects segmented drawing. The active segment comes from the label's
                    // index, and the bar turns grey once the label reports the workout finished.
                    view.setType(DEFAULT_MODE);
                    view.setActiveIntervalNumber(state.index);
                    view.setGray(state.finished);
                    view.invalidate();
                } else if (sport instanceof GoalItem) {
                    // A plain goal uses type 1 with one fraction and is never greyed.
                    view.setType(1);
                    view.setGray(false);
                    view.setGoalValue(state.fraction);
                    view.invalidate();
                }
            }

            // Each text view is shown only for a non-empty string. Otherwise it is made INVISIBLE,
            // which keeps its space in the layout, and its text is cleared.
            String title = state.text;
            if (title != null && !title.isEmpty()) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(state.text);
            } else {
                this.titleView.setVisibility(View.INVISIBLE);
                this.titleView.setText("");
            }

            String subTitle = state.detail;
            if (subTitle != null && !subTitle.isEmpty()) {
                this.subtitleView.setVisibility(View.VISIBLE);
                this.subtitleView.setText(state.detail);
            } else {
                this.subtitleView.setVisibility(View.INVISIBLE);
                this.subtitleView.setText("");
            }

            String value = state.percent;
            if (value != null && !value.isEmpty()) {
                this.valueView.setVisibility(View.VISIBLE);
                this.valueView.setText(state.percent);
            } else {
                this.valueView.setVisibility(View.INVISIBLE);
                this.valueView.setText("");
            }

            String unitText = state.extra;
            if (unitText != null && !unitText.isEmpty()) {
                this.unitView.setVisibility(View.VISIBLE);
                this.unitView.setText(state.extra);
            } else {
                this.unitView.setVisibility(View.INVISIBLE);
                this.unitView.setText("");
            }

            // A finished goal shows the icon instead of the value and unit. This overrides the
            // visibility set just above, so the value and unit are shown while unfinished even
            // when their strings were empty.
            if (state.finished) {
                this.icon.setVisibility(View.VISIBLE);
                this.valueView.setVisibility(View.INVISIBLE);
                this.unitView.setVisibility(View.INVISIBLE);
            } else {
                this.icon.setVisibility(View.INVISIBLE);
                this.valueView.setVisibility(View.VISIBLE);
                this.unitView.setVisibility(View.VISIBLE);
            }
        } else {
            // Without goal data the empty layout returns. Content is made INVISIBLE here rather
            // than GONE as in onCreateView.
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.contentLayout.setVisibility(View.INVISIBLE);
            this.scrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the host's largeHeaderHeight and footerHeight onto the top and bottom spacers. It
     * does nothing unless the fragment is resumed, so calls that arrive earlier are covered by the
     * call in onResume.
     */
    public final void adjustContainerHeights() {
        if (this.isResumed()) {
            ViewGroup.LayoutParams topParams = this.topContainer.getLayoutParams();
            WorkoutFragment metrics = (WorkoutFragment) this.layoutMetrics;
            topParams.height = metrics.largeHeaderHeight;
            this.topContainer.setLayoutParams(topParams);
            ViewGroup.LayoutParams bottomParams = this.bottomContainer.getLayoutParams();
            bottomParams.height = metrics.footerHeight;
            this.bottomContainer.setLayoutParams(bottomParams);
        }
    }
}
