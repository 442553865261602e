/*
 * A preference that puts a Button into its widget frame, with the button text read from the
 * ButtonPreferenceAttributes styleable. A tap is forwarded through the assigned clickListener's
 * broadcast relay as a local "BC_SEND_TESTTEXTTOSPEECH" broadcast, and only if that relay is
 * registered. clickListener must be a PreferenceVoiceOutputFragment, because onClick casts it to
 * one.
 */
package com.mivatec.settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivatec.R;
import com.mivatec.fragments.preferences.PreferenceVoiceOutputFragment;

import dialog.ButtonClickListener;

import app.tracking.BroadcastRelay;

/**
 * <p>
 * Preference that shows a button in its widget frame.
 * </p>
 */
public class ButtonPreference extends Preference implements View.OnClickListener {

	public Button button;
	public String buttonText;

	/**
	 * Set from outside; while it is null, taps on the button do nothing.
	 */
	public ButtonClickListener clickListener;
	

	public ButtonPreference(Context context) {
		this(context, null);
	}
	
	public ButtonPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only styleable index 0 is read, and it is used as the button text; other indexes fall
		// through the switch. The array is recycled afterwards, as TypedArray requires.
		TypedArray buttonAttributes = context.obtainStyledAttributes(attrs, R.styleable.ButtonPreferenceAttributes);

		// Read parameters from attributes
		int total = buttonAttributes.getIndexCount();

		for (int index = 0; index < total; ++index) {
			int attr = buttonAttributes.getIndex(index);

			switch (attr) {
				case 0:
					buttonText = buttonAttributes.getString(attr);				
					break;
			}
		}

		buttonAttributes.recycle();

	}
	
	
	@Override
	public final void onBindView(View view) {
		super.onBindView(view);		
		
		ViewGroup layout = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		layout.setVisibility(View.VISIBLE);

	 	// Each bind makes a fresh button. The old one loses its listener and is removed from this
	 	// layout first, so one frame never holds two buttons.
	 	if (button == null) {
		 	button = new Button(getContext());
			button.setText(buttonText);
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
			layout.addView(button);
		} else {  
			button.setOnClickListener(null);
			layout.removeView(button);
			button = new Button(getContext());
			button.setText(buttonText);
			button.setOnClickListener(this);
			button.setVisibility(View.VISIBLE);
			layout.addView(button);
		}	  
	}

 	
	@Override
	public final void onClick(View v) {
		
		ButtonClickListener listener = clickListener;
		
		if (listener != null) {
			// Throws ClassCastException if the listener is any other ButtonClickListener type.
			BroadcastRelay relay = ((PreferenceVoiceOutputFragment) listener).broadcastManager;
			// The broadcast goes through the relay's application context and only while the relay
			// is registered.
			if (relay.registered) {
				Intent intent = new Intent("BC_SEND_TESTTEXTTOSPEECH");
				LocalBroadcastManager.getInstance(relay.appContext).sendBroadcast(intent);
			}
		}
	}

}
