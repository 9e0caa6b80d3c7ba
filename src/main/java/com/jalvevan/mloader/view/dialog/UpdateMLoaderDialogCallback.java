package com.jalvevan.mloader.view.dialog;

/**
 * What the mloader update dialog reports.
 */
public abstract class UpdateMLoaderDialogCallback {
	public abstract void clickOkButton();

	public abstract void clickCancelButton();

	public abstract void clickCheckBox(boolean ischecked);
}
