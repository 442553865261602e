/*
 * Shows a preference row whose layout holds a button labelled from the buttontag XML attribute. A
 * click sends the local broadcast "BC_SEND_TESTTEXTTOSPEECH" through the application context of
 * the fragment's BroadcastRelay, but only after fragment has been assigned and the relay reports
 * itself registered. The preference keeps no value of its own.
 */
package com.mivatec.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.mivatec.R;
import com.mivatec.fragments.preferences.VoiceOutputXPreferenceFragment;

import app.tracking.BroadcastRelay;

public class SpXButtonPreference extends Preference implements View.OnClickListener {

	public String text = "";
	/**
	 * Must be set by the owner for clicks to do anything; while it is null the button does
	 * nothing.
	 */
	public VoiceOutputXPreferenceFragment fragment;

	public SpXButtonPreference(Context context) {
		this(context, null);
	}

	public SpXButtonPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 2130969113);	}

	public SpXButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, defStyle);
	}

	public SpXButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setLayoutResource(R.layout.buttonpreference);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonPreferenceAttributes);
		final int M = a.getIndexCount();
		for (int i = 0; i < M; i++) {
			final int attr = a.getIndex(i);
			if (attr == R.styleable.ButtonPreferenceAttributes_buttontag) {
				text = a.getString(attr);
			}
		}

		a.recycle();
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		// With no default and an empty onSetInitialValue, nothing is read or persisted under the
		// key.
		return null;
	}

	@Override
	public final void onSetInitialValue(Object v) {
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {

		super.onBindViewHolder(holder);
		// Test button
		Button testbutton = (Button) holder.findViewById(R.id.settings_voiceoutput_tts_testbutton);
		// The lookup returns null for a layout without the button, and then nothing is bound.
		if (testbutton != null) {
			testbutton.setText(text);
			testbutton.setOnClickListener(this);
		}
	}

	@Override
	public final void onClick(View view) {

		if (fragment != null) {
			BroadcastRelay relay = fragment.broadcastRegistrar;
			// request a text-to-speech test output
			if (relay.registered) {
				Intent intent = new Intent("BC_SEND_TESTTEXTTOSPEECH");
				// LocalBroadcastManager delivers the intent only to receivers registered inside
				// this app's process.
				LocalBroadcastManager.getInstance(relay.appContext).sendBroadcast(intent);
			}
		}
	}
}
