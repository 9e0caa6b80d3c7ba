/*
 * Turns a dialog button press into an update callback.
 */
package com.jalvevan.mloader.utils;

import android.content.DialogInterface;

import com.jalvevan.mloader.view.dialog.UpdateMLoaderDialogCallback;

class DialogButtonListener implements DialogInterface.OnClickListener {
	private final UpdateMLoaderDialogCallback callback;

	DialogButtonListener(UpdateMLoaderDialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative and neutral buttons both count as cancel.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			callback.clickOkButton();
		} else {
			callback.clickCancelButton();
		}
	}
}
