/*
 * A TimerTask that hides the soft keyboard for a view's application window when the input method
 * manager reports it active; it runs on the timer's thread.
 */
package com.jalvevan.mloader.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class HideSoftInputTask extends TimerTask {
    private final View view;

    HideSoftInputTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


}
