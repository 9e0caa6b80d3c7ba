package com.jalvevan.mloader.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog MainActivity keeps for the mloader update.
 */
public class UpdateMLoaderDialog extends Dialog {
	public UpdateMLoaderDialog(Context context) {
		super(context);
	}
}
