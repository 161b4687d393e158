package com.obrilix.properly.SelfdefinedLinearLayout;

import android.view.View;

/**
 * Receives keyboard open or close changes that are inferred from the layout height. isForOpen is
 * true when the keyboard opened.
 */
public interface KeyboardListener {

    /**
     * Open is true, closed is false.
     */
    void keyboardCallback(View changedView, boolean isForOpen);
}
