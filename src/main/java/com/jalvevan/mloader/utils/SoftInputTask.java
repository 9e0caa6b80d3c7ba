/*
 * A TimerTask that forces the soft keyboard open for the EditText when action is "open". Any other
 * action hides the keyboard from the view's window. action must not be null, since equals is
 * called on it.
 */
package com.jalvevan.mloader.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

class SoftInputTask extends TimerTask {
    private final EditText view;
    private final String action;

    SoftInputTask(EditText view, String action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (action.equals("open")) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
