/*
 * Builds and shows a two-button confirmation dialog wired to one listener.
 */
package com.jalvevan.mloader.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.jalvevan.mloader.view.dialog.UpdateMLoaderDialogCallback;

public class UIUtils {

	/**
	 * Shows a dialog whose confirm and cancel buttons call the callback.
	 */
	public static void showCustomDialog(Context context, String title, String message, String confirmText,
			String cancelText, UpdateMLoaderDialogCallback callback) {
		// One listener serves both buttons and tells them apart by which button was pressed.
		DialogButtonListener listener = new DialogButtonListener(callback);
		// Not cancelable, so the back key and taps outside do not close it.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(confirmText, listener)
				.setNegativeButton(cancelText, listener)
				.setCancelable(false)
				.show();
	}
}
