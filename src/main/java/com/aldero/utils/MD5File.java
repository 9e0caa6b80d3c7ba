/*
 * Computes MD5 hex strings for strings, byte arrays and files through one shared static
 * MessageDigest. A file is memory-mapped in 10 MiB chunks and each chunk gets its own 32-character
 * digest; these are concatenated, so a 25 MiB file yields three digests of 96 characters in all,
 * not the MD5 of the whole file. Because digest() resets the shared instance, calls from different
 * threads must not overlap.
 */
package com.aldero.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5File {
	/**
	 * Lookup table from a 4-bit value to its lowercase hex character.
	 */
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	protected static MessageDigest messagedigest = null;
	static {
		try {
			// If MD5 is unavailable the field stays null and every later digest call throws
			// NullPointerException.
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsaex) {
			System.err.println(MD5File.class.getName() + "初始化失败，MessageDigest不支持MD5Util。");
			nsaex.printStackTrace();
		}
	}

	/**
	 * 每次读取的长度
	 */
	protected static long SINGLE_CHECK = 10 * 1024 * 1024;

	private MD5File() {
	}

	/**
	 * Maps the range read-only and digests it in one step; digest() also resets the instance for
	 * the next chunk.
	 */
	private static String mapAndDigest(FileChannel ch, long position, long size) throws IOException {
		MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, position, size);
		messagedigest.update(byteBuffer);
		return digestToHex(messagedigest.digest());
	}

	private static String digestToHex(byte digest[]) {
		return bytesToHex(digest, 0, digest.length);
	}

	private static String bytesToHex(byte bytes[], int start, int len) {
		StringBuffer sb = new StringBuffer(len * 2);
		int end = start + len;
		for (int i = start; i < end; i++) {
			appendByteHex(bytes[i], sb);
		}
		return sb.toString();
	}

	private static void appendByteHex(byte b, StringBuffer sb) {
		// High nibble first, so byte 0x3c gives '3' then 'c'; masking with 0xf0 before the shift
		// keeps negative bytes from sign-extending.
		char c0 = hexDigits[(b & 0xf0) >> 4];
		char c1 = hexDigits[b & 0xf];
		sb.append(c0);
		sb.append(c1);
	}

	public static String getFileMD5String(File f) {
		FileInputStream in = null;
		FileChannel ch = null;
		try {
			in = new FileInputStream(f);
			ch = in.getChannel();
			long fileLength = f.length();
			long singleSum = SINGLE_CHECK;
			long i = 0;

			long startPoint = singleSum * i;
			// With 25 MiB, more is 5 MiB and count is 2: two full chunks, then the 5 MiB tail at
			// offset 20 MiB. An empty file yields an empty string.
			long more = fileLength % singleSum;

			long count = (fileLength - more) / singleSum;

			StringBuilder res = new StringBuilder();
			for (; i < count; i++) {
				startPoint = singleSum * i;
				String singleCode = mapAndDigest(ch, startPoint, singleSum);
				res.append(singleCode);// 连接算好的子码。
			}

			if (more != 0) {
				startPoint = singleSum * i;
				String singleCode = mapAndDigest(ch, startPoint, more);
				res.append(singleCode);// 连接算好的子码。
			}
			return res.toString();

		} catch (IOException e) {
			// Throws the IOException itself unchecked, so callers get it although the method
			// declares none.
			throw rethrowUnchecked(e);
		} finally {
			if (ch != null) {
				try {
					ch.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * 计算字符串的MD5值
	 */
	public static String getMD5String(String s) {
		// Uses the platform default charset, so the same text can hash differently under another
		// encoding.
		return getMD5String(s.getBytes());
	}

	/**
	 * 计算字节数组的md5值
	 */
	public static String getMD5String(byte[] bytes) {
		messagedigest.update(bytes);
		return digestToHex(messagedigest.digest());
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
