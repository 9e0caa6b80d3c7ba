/*
 * Reads a whole file into a UTF-8 string, returning an empty string if opening or reading throws.
 */
package com.jalvevan.mloader.sdk.common;

import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
	public static String readSdcardFile(String path) {
		FileInputStream in;
		String res = "";
		try {
			in = new FileInputStream(path);
			// available() is used as the file length, and one read call fills a buffer of that
			// size.
			int length = in.available();

			byte[] buffer = new byte[length];
			in.read(buffer);

			res = EncodingUtils.getString(buffer, "UTF-8");

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
