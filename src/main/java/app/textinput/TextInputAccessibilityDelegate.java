/*
 * Fills the accessibility node for a TextInputLayout's field from the layout's text, hint,
 * placeholder, error and counter, and forwards populated events to layout.c's delegate. The
 * framework delegate fills the node first. Then the label and traversal order, the spoken text and
 * hint, the max text length and the error are set. Finally the wrapper is handed to layout.c's
 * delegate.
 */
package app.textinput;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.accessibility.NodeInfoWrapper;
import app.view.AccessibilityDelegateBase;
import app.widget.LabelView;

public final class TextInputAccessibilityDelegate extends AccessibilityDelegateBase
{
    public final TextInputLayout inputLayout;
    
    public TextInputAccessibilityDelegate(TextInputLayout inputLayout)
    {
    	this.inputLayout = inputLayout;
    }
    
    @Override
    public void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event)
    {
    	super.onPopulateAccessibilityEvent(host, event);
    	inputLayout.c.getDelegate().onPopulateAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View host, final NodeInfoWrapper info)
    {
    	final AccessibilityNodeInfo nodeInfo = info.nodeInfo;
    	// The framework fills the node first, so the settings below override its values.
    	frameworkDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
    	final TextInputLayout layout = inputLayout;
        final EditText editText=layout.getEditText();
        
        CharSequence editTextText=null;
        if(editText!=null)
        	editTextText=editText.getText();
        final CharSequence inputLayoutHint=layout.getHint();
        final CharSequence errorText=layout.getError();
        final CharSequence placeholderText=layout.getPlaceholderText();
        final int maxCharCount=layout.getCounterMaxLength();
        final CharSequence counterOverflowDesc=layout.getCounterOverflowDescription();
        
        final boolean textEmpty = TextUtils.isEmpty(editTextText);
        final boolean hasText = !textEmpty;
        final boolean hasHint = !TextUtils.isEmpty(inputLayoutHint);
        boolean containsHint = !layout.C0;
        
        boolean hasErrorText = !TextUtils.isEmpty(errorText);
        // True when there is error text or a counter overflow description.
        boolean hasCounterOverflow = !(!hasErrorText && TextUtils.isEmpty(counterOverflowDesc));
        
        String hint;
        if (hasHint)
        	hint=inputLayoutHint.toString();
        else
        	hint="";
        
        LeadingViews leadingViews=layout.b;

        View labelView=leadingViews.labelView;
        // A visible label (0 is View.VISIBLE) is linked to the node and read before it; otherwise
        // traversal follows the fallback view.
        if (labelView.getVisibility() == 0) {
        	nodeInfo.setLabelFor(labelView);
        	nodeInfo.setTraversalAfter(labelView);
        } else {
        	nodeInfo.setTraversalAfter(leadingViews.fallbackView);
        }

        // Text wins over the hint, and the hint wins over the placeholder. For example, with empty
        // text, a hint of Title, a placeholder of Untitled and C0 false, the text becomes "Title,
        // Untitled".
        if(hasText)
        	info.setText(editTextText);
        else if(!TextUtils.isEmpty(hint))
        {
        	info.setText(hint);
            if (containsHint && placeholderText != null)
            	info.setText(hint + ", " + String.valueOf(placeholderText));
        }
        else if (placeholderText != null)
        	info.setText(placeholderText);
        
        boolean showHint=!TextUtils.isEmpty(hint);
        if(showHint)
        {
        	// From API 26 the hint has its own field. Below that, the hint is folded into the
        	// text, replacing the text set above.
        	if(Build.VERSION.SDK_INT>=26)
        		info.setHintText(hint);
        	else
        		info.setText(hasText ? editTextText + ", " + hint : hint);
        	
        	if(Build.VERSION.SDK_INT>=26)
        		nodeInfo.setShowingHintText(textEmpty);
        	else
        		info.setBooleanProperty(4, textEmpty);
        }
        
        int l;
        // The length is reported only when the text exactly reaches the counter maximum. With a
        // maximum of 10, ten characters give 10 and seven give -1.
        if (editTextText == null || editTextText.length() != maxCharCount)
        	l=-1;
        else
        	l=maxCharCount;
        nodeInfo.setMaxTextLength(l);
        
        if(hasCounterOverflow)
        {
	        CharSequence description=null;
	        // Error text takes precedence over the overflow description.
	        if (!hasErrorText)
	        	description = counterOverflowDesc;
	        else
	        	description = errorText;
	        nodeInfo.setError(description);
        }
        final LabelView messageView=layout.k.messageView;
        if(messageView!=null)
            nodeInfo.setLabelFor(messageView);
        layout.c.getDelegate().onInitializeAccessibilityNodeInfo(info);
    }
}
