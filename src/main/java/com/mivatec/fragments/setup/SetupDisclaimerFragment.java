package com.mivatec.fragments.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivatec.R;

/**
 * Setup page that shows the disclaimer, which the user accepts with the next button. SetupActivity creates it through newInstance(Integer) and
 * moves on when the next button is pressed.
 */
public class SetupDisclaimerFragment extends Fragment {
    private SetupActivityCallback mSetupActivityCallback;

    public SetupDisclaimerFragment() {
    }

    public static SetupDisclaimerFragment newInstance(Integer page) {
        SetupDisclaimerFragment fragment = new SetupDisclaimerFragment();
        Bundle args = new Bundle();
        args.putInt("currentPage", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof SetupActivityCallback) {
            mSetupActivityCallback = (SetupActivityCallback) getParentFragment();
        } else if (context instanceof SetupActivityCallback) {
            mSetupActivityCallback = (SetupActivityCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_text, container, false);
        ((TextView) rootView.findViewById(R.id.setup_text)).setText(R.string.setup_disclaimer_text);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSetupActivityCallback != null) {
            mSetupActivityCallback.setToolbarTitle(getString(R.string.device_setup_title) + " - " + getString(R.string.setup_disclaimer_title));
            mSetupActivityCallback.setButtonText(getString(R.string.setup_accept));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSetupActivityCallback = null;
    }
}
