package com.mivatec.fragments.setup;

/**
 * Implemented by the setup host (SetupActivity, or a parent fragment): the setup pages set the
 * toolbar title and the next button's text through it, and move on to the next page.
 */
public interface SetupActivityCallback {
    void onNext();

    void setButtonText(String text);

    void setToolbarTitle(String title);
}
