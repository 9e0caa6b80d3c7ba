/*
 * Builds two 64-byte frames from 32-byte inputs and sends them through a static IOInterface
 * callback, which must be installed with setIOInterface before any call. HmacIO checks that every
 * array has exactly digestLength bytes and then XORs original with tmp into a soft buffer. It
 * writes mask as a digest frame first. Only if that write succeeds does it write the soft buffer
 * as a soft-random frame with index softRandomValue. The first failed write ends the sequence with
 * false.
 */
package com.aldero.authentication;

import android.util.Log;

public class Authentication {

	static int softRandomTag = 0xc1;
	static int reservedTag = 0xc2;
	static int digestTag = 0xc3;
	static int writeTimeout = 0x22;
	static int readTimeout = 0x21;
	static int responseTimeout = 0x21;
	static int digestLength = 32;
	static byte versionByte = 0x01;
	static byte softRandomValue = 0x00;
	static boolean debugEnabled = false;
	static String logTag = "auth sample";
	/**
	 * Shared by every caller in the process; while it is null, HmacIO rejects all input.
	 */
	static IOInterface ioInterface = null;

	/**
	 *
	 * @param original has the length digestLength (32)
	 * @param tmp tmp has the length of digestLength (32)
	 * @param mask mask has the length of digestLength (32)
	 * @return true if the digest and the soft random were both written, otherwise false
	 */
	public static boolean HmacIO(byte[] original, byte[] tmp, byte[] mask){
		if(ioInterface == null
				|| original == null
				|| original.length != digestLength
				|| tmp == null
				|| tmp.length != digestLength
				|| mask == null
				|| mask.length != digestLength){
			if(debugEnabled) Log.d(logTag, "bad parameter!");
			return false;
		}

		// Each byte is original XOR tmp; for example, 0x5A ^ 0x0F gives 0x55.
		byte[] soft = new byte[digestLength];
		for(int i = 0; i < digestLength; ++i){
			soft[i] = (byte) (original[i] ^ tmp[i]);
		}

		if(!writeDigest(mask)){
			return false;
		}
		for(int i = 0; i < 20; ++i){
		}
		if(!writeSoftRandom(soft, softRandomValue)){
			return false;
		}
		return true;
	}


	private static boolean writeDigest(byte[] digest) {
		// Frame layout: byte 0 is the tag, bytes 1 to 32 are the digest, and the rest stays zero.
		// The caller must keep the digest at 63 bytes or fewer, or the copy runs past the array.
		byte[] vector = new byte[0x40];
		vector[0] = (byte) digestTag;
		for (int i = 0; i < digest.length; ++i) {
			vector[i + 1] = digest[i];
		}
		if (ioInterface.write(vector, writeTimeout)) {
			return true;
		} else {
			if (debugEnabled) {
				Log.d(logTag, "write digest failed!");
			}
			return false;
		}
	}

	private static boolean writeSoftRandom(byte[] soft, byte index) {
		// Frame layout: byte 0 is the tag, byte 1 is the index, bytes 2 to 33 are the soft data,
		// and the remaining bytes stay zero.
		byte[] vector = new byte[0x40];
		vector[0] = (byte) softRandomTag;
		vector[1] = index;
		for (int i = 0; i < soft.length; ++i) {
			vector[i + 2] = soft[i];
		}
		if (ioInterface.write(vector, writeTimeout)) {
			return true;
		} else {
			if (debugEnabled) {
				Log.d(logTag, "write soft random failed!");
			}
			return false;
		}
	}


	public static void setIOInterface(IOInterface callback){
		ioInterface = callback;
	}
}
