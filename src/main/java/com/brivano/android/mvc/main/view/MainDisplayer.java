package com.brivano.android.mvc.main.view;

/**
 * The main screen as the presenter and the activity see it.
 */
public interface MainDisplayer {

    /**
     * Shows the given title in the screen's toolbar.
     */
    void setTitle(String title);
}
