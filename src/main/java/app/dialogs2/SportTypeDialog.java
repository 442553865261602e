/*
 * Lets the user pick one sport type from two categories switched by two buttons, with up to three
 * recently picked sports listed above the full list of the shown category. populateLayouts fills
 * both lists with one inflated row per sport, each tagged with its sportType and given id 1234 so
 * onClick can tell a row from the buttons. Tapping a row sends the type and this dialog's type
 * field to the listener, then moves the pick to the front of the recent list. It then saves the
 * three slots to shared preferences and dismisses the dialog. The listener is the target fragment
 * when set, otherwise the activity.
 */
package app.dialogs2;

import app.chart.SportPreferences;
import app.chart.SportType;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.log.CrashReporter;

import util.PaintFactory;

import com.mivatec.R;


import java.util.ArrayList;
import java.util.Iterator;

public class SportTypeDialog extends DialogFragment implements View.OnClickListener {
	
    public Button firstButton;
    public Button secondButton;
    public LinearLayout recentLayout;
    public LinearLayout allLayout;

    public OnValueListener listener;
    public SharedPreferences prefs;

    public Activity activity;

    public int type;

    /**
     * Three recent sport ids, newest first, kept in shared preferences; -1 marks an empty slot.
     */
    public int[] recentIds;
    
    public static SportTypeDialog newInstance() {

        SportTypeDialog retVal = new SportTypeDialog();

        // Set arguments
        Bundle args = new Bundle();
        args.putInt("num", 234);
        retVal.setArguments(args);

        return retVal;
    }
   
    /**
     * Rebuilds both layouts for one category: every sport whose sportOrder equals category goes to
     * aLayout, and each non-empty recent id whose sport is in that category goes to rLayout, so a
     * recent sport can appear in both.
     */
    public void populateLayouts(LinearLayout rLayout, LinearLayout aLayout, ArrayList<SportPreferences> fullList, int category, int[] rSports) {
        // Clear old data first
        aLayout.removeAllViews();
        rLayout.removeAllViews();

        SportPreferences item = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        int rowPaddingInDp = 1;
        final Resources r = activity.getResources();
        final DisplayMetrics dm = r.getDisplayMetrics();
        final float xdpi = dm.xdpi;
        int resPadding = Math.round(xdpi / 160 * rowPaddingInDp);
        final LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resPadding);

        // Populate the full list
        for (Iterator<SportPreferences> iterator = fullList.iterator(); iterator.hasNext();) {
            item = (SportPreferences) iterator.next();
            if (category == item.sportOrder) {

                final View view = inflater.inflate(R.layout.sport_type_item, aLayout, false);
                // The shared id 1234 marks a sport row for onClick; the tag carries the sportType
                // that onClick unboxes as an Integer.
                view.setId(1234);
                TextView title = (TextView) view.findViewById(R.id.sport_type_dialog_text);
                ImageView icon = (ImageView) view.findViewById(R.id.sport_type_dialog_image);

                CheckBox hiddenbox = (CheckBox) view.findViewById(R.id.sport_type_dialog_checkbox);

                title.setText(item.sportCount);
                icon.setImageResource(item.sportLevel);
                // The row's checkbox is made invisible, so it keeps its space in the layout but is
                // not seen.
                hiddenbox.setVisibility(View.INVISIBLE);
                view.setTag(item.sportType);
                view.setOnClickListener(this);

                aLayout.addView(view);

            }
        }

        // Recent sports are overlapping
        for (int i = 0; i < rSports.length; i++) {
        	int sportId = rSports[i];
        	// Slots holding -1 are empty and skipped; the others are looked up with
        	// SportType.getSport and shown only in the matching category.
        	if ( sportId != -1 ) {
        		SportPreferences recentSport = SportType.getSport(sportId);
        		if (category == recentSport.sportOrder){
        			
                    final View view = inflater.inflate(R.layout.sport_type_item, aLayout, false);
                    view.setId(1234);
                    TextView title = (TextView) view.findViewById(R.id.sport_type_dialog_text);
                    ImageView icon = (ImageView) view.findViewById(R.id.sport_type_dialog_image);

                    CheckBox hiddenbox = (CheckBox) view.findViewById(R.id.sport_type_dialog_checkbox);

                    title.setText(recentSport.sportCount);
                    icon.setImageResource(recentSport.sportLevel);
                    hiddenbox.setVisibility(View.INVISIBLE);
                    view.setTag(recentSport.sportType);
                    view.setOnClickListener(this);

                    rLayout.addView(view);   
        		}        		
        	}
        }

    }
    
    /**
     * Stores the activity for inflating, resources and colors, and resolves the listener here; a
     * failed cast is reported and rethrown with a message built by PaintFactory.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        try {
            if ( this.getTargetFragment() != null )
                listener = (OnValueListener) this.getTargetFragment();
            else
                listener = (OnValueListener) activity;
        }
        catch (ClassCastException e) {
			CrashReporter.report(e);
            throw new ClassCastException(PaintFactory.buildMessage(activity, new StringBuilder(), " must implement IOnSportTypeDialogDoneListener"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sporttype_dialog, null);
        firstButton = (Button) dialogView.findViewById(R.id.sporttype_dialog_fixed_button);
        firstButton.setOnClickListener(this);
        secondButton = (Button) dialogView.findViewById(R.id.sporttype_dialog_not_fixed_button);
        secondButton.setOnClickListener(this);
        recentLayout = (LinearLayout) dialogView.findViewById(R.id.recent_sports);
        allLayout = (LinearLayout) dialogView.findViewById(R.id.all_sports);
        
        // Slots default to -1 when the preference is missing, so a first run shows no recent
        // sports.
        recentIds = new int[3];
        
        recentIds[0] = prefs.getInt(activity.getResources().getString(R.string.preference_last_sport_1), -1);
        recentIds[1] = prefs.getInt(activity.getResources().getString(R.string.preference_last_sport_2), -1);
        recentIds[2] = prefs.getInt(activity.getResources().getString(R.string.preference_last_sport_3), -1);
        
        // Default is fixed
        if ( recentIds[0] != -1 && SportType.findSport(recentIds[0]).sportOrder == 1 ) {
            // The most recent pick decides the opening list: sportOrder 1 opens the not-fixed
            // list, while sportOrder 0 or no recent pick opens the fixed list.
            populateLayouts(recentLayout, allLayout, SportType.getAllSports(activity), 1, recentIds);
            firstButton.setSelected(false);
            secondButton.setSelected(true);
        } else if ( recentIds[0] != -1 && SportType.findSport(recentIds[0]).sportOrder == 0 ) {
            populateLayouts(recentLayout, allLayout, SportType.getAllSports(activity), 0, recentIds);
            firstButton.setSelected(true);
            secondButton.setSelected(false);
        } else {
            populateLayouts(recentLayout, allLayout, SportType.getAllSports(activity), 0, recentIds);
            firstButton.setSelected(true);
            secondButton.setSelected(false);
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
		String s = getString(R.string.dialog_select_title);
		dialogBuilder.setTitle(s);
		dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Colors the platform title divider when such a view exists, using the stored activity as
        // the color context.
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            int dividerColor = ContextCompat.getColor(activity, R.color.sportactivetoolbar);
            titleDivider.setBackgroundColor(dividerColor);
        }
    }       

    @Override
    public void onClick(View v) {
        
    	// Fixed
        if ( v.getId() == R.id.sporttype_dialog_fixed_button ) {
            // Fixed shows category 0 and not fixed shows category 1; each switch rebuilds both
            // layouts and swaps which button is selected.
            populateLayouts(recentLayout, allLayout, SportType.getAllSports(activity), 0, recentIds);
            firstButton.setSelected(true);
            secondButton.setSelected(false);
        	
        // Not fixed
        } else if ( v.getId() == R.id.sporttype_dialog_not_fixed_button ) {
            populateLayouts(recentLayout, allLayout, SportType.getAllSports(activity), 1, recentIds);
            firstButton.setSelected(false);
            secondButton.setSelected(true);
        } else if ( v.getId() == 1234 ) {
            final int typeId = (Integer) v.getTag();

            // The listener receives the picked type and this dialog's type field before the recent
            // list is updated and the dialog closes.
            listener.onValueChanged(typeId, this.type);
            
            /*
             * Now update preferences and popup list
             */
            SharedPreferences.Editor editor = prefs.edit();
            
            // Moving in a queue, look if already present
            int foundInRecents = -1;
            for (int i = 0; i < recentIds.length; i++) {
				if ( recentIds[i] == typeId){
					foundInRecents = i;
					break;
				}
			}
            
            // Is not in so simply move two back, erase last one
            if ( foundInRecents == -1 ) {
                // A new pick shifts the slots down and drops the oldest; e.g. {5, 7, 9} and pick 3
                // give {3, 5, 7}.
                recentIds[2] = recentIds[1];
                recentIds[1] = recentIds[0];
                recentIds[0] = typeId;
            // Move all from the position to one forward and put id to top
            } else {
            	// A known pick moves to the front and the entries before it shift down one; e.g.
            	// {5, 7, 9} and pick 9 give {9, 5, 7}, while picking 5 leaves the order unchanged.
            	for (int i = foundInRecents; i > 0; i--) {
					recentIds[i] = recentIds[i-1];
				}
            	recentIds[0] = typeId;
            }
            
            editor.putInt(activity.getResources().getString(R.string.preference_last_sport_1), recentIds[0]);
            editor.putInt(activity.getResources().getString(R.string.preference_last_sport_2), recentIds[1]);
            editor.putInt(activity.getResources().getString(R.string.preference_last_sport_3), recentIds[2]);

            // apply writes the three slots asynchronously; the in-memory recentIds already hold
            // the new order.
            editor.apply();

            // Dismisses even if the host's state has already been saved, rather than throwing.
            this.dismissAllowingStateLoss();
        }

    }

}
