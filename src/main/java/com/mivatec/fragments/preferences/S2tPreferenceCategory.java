/*
 * Shows a preference category header with black title text on a light grey background, and sends
 * header clicks to a ClickListener built with this category and the number 4. A listener passed to
 * setOnPreferenceClickListener is stored in the public clickListener field instead of being handed
 * to the base class, so the base click listener remains unset.
 */
package com.mivatec.fragments.preferences;

import app.ui.ClickListener;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatec.R;

public class S2tPreferenceCategory extends PreferenceCategory {

	public Preference.OnPreferenceClickListener clickListener;

	public S2tPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		
	}
	
	public S2tPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public S2tPreferenceCategory(Context context) {
		super(context);

	}

	
	
	@Override
	public View onCreateView(ViewGroup parent) {
	    // Get the default view...
	    View view = super.onCreateView(parent);
	    
	    // Only a TextView header gets the black text color; the background and the click handler
	    // below are applied to any view.
	    if (view instanceof TextView) {
	        TextView titleView = (TextView)view;
	        
	        titleView.setTextColor(Color.BLACK);
	    }
	    
	    view.setBackgroundResource(R.color.app_ultra_light_grey);
	    
	    // This replaces the header view's own click handling with the ClickListener.
	    view.setOnClickListener(new ClickListener(this, 4));
	    
	    return view;
	}
	
	
	@Override
	public void setOnPreferenceClickListener(final Preference.OnPreferenceClickListener onPreferenceClickListener) {
		
		// super is not called, so the framework never calls this listener by itself; it can only
		// be reached through the clickListener field.
		this.clickListener = onPreferenceClickListener;
		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	
}
