package com.jalvevan.mloader.http;

import android.os.Environment;

import com.aldero.utils.ConfigUtil;

import java.io.File;

/**
 * Addresses of the mloader update server (from the domain properties) and the download folder.
 */
public class HttpSource {
	public static final String MLOADER_PROJECT_NAME = "mloader";

	private static final String SERVER = ConfigUtil.getDomainProperties().getProperty("MLOADER_SERVER_URL");

	public static final String URL_MLOADER_VERSION = SERVER + "/version";

	public static final String URL_MLOADER_DEPENDENCIES = SERVER + "/dependencies";

	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "mloader" + File.separator;
}
