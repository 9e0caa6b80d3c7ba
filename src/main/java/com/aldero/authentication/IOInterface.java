/*
 * Transport callback for Authentication; write sends one frame within a timeout and reports
 * success.
 */
package com.aldero.authentication;

public interface IOInterface {
	boolean write(byte[] data, int timeout);
	byte[] read();
}
