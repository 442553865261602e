/*
 * Lets the user pick one heart-rate value with a NumberPicker limited to a lower and an upper
 * bound, and shows that range as text. The zone id, bounds and value come from saved state or from
 * the arguments, are written back in onSaveInstanceState, and are reapplied to the picker in
 * onResume. Reaching either bound snaps the value to it and flashes a highlight view. The OK and
 * Cancel buttons pass this fragment to HeartRateZoneClickListener, which reads value and zoneId
 * and updates the editor fragment resolved here.
 */
package app.dialogs2;

import com.mivatec.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.chart.UnitFormatter;
import androidx.core.content.ContextCompat;
import app.ui.OverviewAnimatorListener;
import com.mivatec.fragments.heartrate.HeartRateZoneEditorFragment;

public class HeartRateZoneDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener
{
    public int value;
    public boolean animationDisabled;
    public int lowerBound;
    public int upperBound;
    public int zoneId;

	public NumberPicker picker;
    public TextView rangeText;
    public View highlightView;
    public Context context;
    public UnitFormatter formatter;
    public HeartRateZoneEditorFragment fragment;
    
	/**
	 * Fades the highlight in over 500 ms and then back out once in reverse, about one second in
	 * all; the animation does not start while animationDisabled is set.
	 */
	public final void flashHighlight()
	{
		int bgColor=ContextCompat.getColor(context,R.color.gray_light);
		int endColor=ContextCompat.getColor(context,R.color.dialog_separator);
		final ObjectAnimator animator=ObjectAnimator.ofFloat(highlightView, View.ALPHA, 0f,1f);
		animator.setDuration(500L);
		animator.setRepeatCount(1);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addListener(new OverviewAnimatorListener(this,4));
		
		if(!animationDisabled)
			animator.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		context=getActivity().getApplicationContext();
		formatter=new UnitFormatter(getActivity());
		Bundle args=getArguments();
		
		// Saved state wins over the arguments, so a recreated dialog keeps the user's current
		// value. With neither, zoneId is -1, which the click listener's switch ignores.
		if(savedInstanceState!=null)
		{
			zoneId=savedInstanceState.getInt("HRZ_ID");
			lowerBound=savedInstanceState.getInt("HRZ_LOWER_HR_BOUND");
			upperBound=savedInstanceState.getInt("HRZ_UPPER_HR_BOUND");
			value=savedInstanceState.getInt("HRZ_HEARTRATE");
		}
		else if(args!=null)
		{
			this.zoneId=args.getInt("HRZ_ID");
			lowerBound=args.getInt("HRZ_LOWER_HR_BOUND");
			upperBound=args.getInt("HRZ_UPPER_HR_BOUND");
			value=args.getInt("HRZ_HEARTRATE");
		}
		else
			this.zoneId=-1;

		// The editor is taken from the target fragment, or else from the activity, and must be a
		// HeartRateZoneEditorFragment or the cast error is rethrown.
		try 
		{
			if(getTargetFragment()!=null)
				this.fragment=((HeartRateZoneEditorFragment) getTargetFragment());
			else
				this.fragment=((HeartRateZoneEditorFragment) (Object) getActivity());
		} 
		catch(ClassCastException e) 
		{
			throw new ClassCastException(getActivity().toString()+" must implement IOnSetSpeedPaceDialogDoneListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		final View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_hrz, null);
		rangeText=(TextView)view.findViewById(R.id.text_hrz_picker_range);
		highlightView=(View)view.findViewById(R.id.dialog_hrz_highlight);
		rangeText.setText(formatter.formatRounded(lowerBound,true)+" ... "+formatter.formatRounded(upperBound,true));
		picker=(NumberPicker)view.findViewById(R.id.picker_dialog_hrz);
		picker.setOnValueChangedListener(this);
		// NumberPicker clamps setValue into its range, so the bounds are set first. Wrapping is
		// turned off last because changing the range can switch it back on.
		picker.setMaxValue(upperBound);
		picker.setMinValue(lowerBound);
		picker.setValue(value);
		picker.setWrapSelectorWheel(false);		
		
	    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_hr_dialog);
		builder.setView(view);
		builder.setPositiveButton(R.string.button_ok, new HeartRateZoneClickListener(this,0));
	    builder.setNegativeButton(R.string.button_cancel, new HeartRateZoneClickListener(this,1));

		return builder.create();
	}

	@Override
	public void onDestroyView() 
	{
		fragment=null;
		Dialog dialog = getDialog();
		if ((dialog != null) && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		//change dialog state
		picker.setMaxValue(upperBound);
		picker.setMinValue(lowerBound);
		picker.setValue(value);
		picker.setWrapSelectorWheel(false);

		animationDisabled=false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("HRZ_ID",zoneId);
		savedInstanceState.putInt("HRZ_LOWER_HR_BOUND",lowerBound);
		savedInstanceState.putInt("HRZ_UPPER_HR_BOUND",upperBound);
		savedInstanceState.putInt("HRZ_HEARTRATE",value);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null)
        	divider.setBackgroundColor(ContextCompat.getColor(context,R.color.dialog_separator));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue)
	{
		// For example, with bounds 120 and 150, scrolling to 150 flashes and stores 150, while 135
		// is stored without a flash. Values at or past a bound are pulled back to that bound.
		if(oldValue==newValue)
			return;
		
		if(newValue>=upperBound)
		{
			flashHighlight();
			value=upperBound;
			picker.setValue(upperBound);
		}
		else if(newValue<=lowerBound)
		{
			flashHighlight();
			value=lowerBound;
			picker.setValue(lowerBound);
		}
		else
			value=newValue; 
	}	
}
