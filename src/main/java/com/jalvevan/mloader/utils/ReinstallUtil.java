/*
 * Starts the system package installer for an APK at a file path.
 */
package com.jalvevan.mloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ReinstallUtil {

	/**
	 * Hands the APK file to the package installer.
	 */
	public static void resInstall(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed when context is not an Activity, such as a service or application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
