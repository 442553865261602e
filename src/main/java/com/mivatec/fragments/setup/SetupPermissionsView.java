/*
 * Shows one permission row, with a title, description, action button and check image inflated from
 * view_setup_permission. setSetupPermission renders a SetupPermission: a configured entry shows
 * the image in place of the button, and showRationaleFinal switches the button label between
 * settings and allow.
 */
package com.mivatec.fragments.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatec.R;

public class SetupPermissionsView extends FrameLayout {

    private TextView mTitleView;
    private TextView mDescriptionView;
    private Button mButton;
    private ImageView mImageView;

    /**
     * Every constructor goes through init, so the child views exist however the view is created.
     */
    public SetupPermissionsView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SetupPermissionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetupPermissionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SetupPermissionsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // With this view as root, the layout is attached to it, so rootView is this FrameLayout
        // and the lookups search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_setup_permission, this);

        mTitleView = rootView.findViewById(R.id.text_title);
        mDescriptionView = rootView.findViewById(R.id.text_description);
        mButton = rootView.findViewById(R.id.button);
        mImageView = rootView.findViewById(R.id.image_view);
    }

    public void setSetupPermission(SetupPermission permission) {
        mTitleView.setText(permission.title);
        mDescriptionView.setText(permission.description);
        // Set whatever the configured state, so a null listener clears any earlier click action.
        mButton.setOnClickListener(permission.onClickListener);
        if (permission.isConfigured) {
            // INVISIBLE keeps the hidden view's space, so the row keeps its size when it switches
            // between button and image.
            mButton.setVisibility(View.INVISIBLE);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.INVISIBLE);
        }

        if (permission.showRationaleFinal) {
            mButton.setText(R.string.settings);
        } else {
            mButton.setText(R.string.permission_allow);
        }
    }
}
