package com.mivatec.fragments.setup;

/**
 * A setup page that decides itself whether the next button may advance: SetupActivity moves on
 * only when onNextButtonClickListener returns true.
 */
public interface SetupFragmentInterface {
    boolean onNextButtonClickListener();
}
