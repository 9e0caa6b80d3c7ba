/*
 * Static command layer over one shared IOInterface. Each command is a byte array that starts with
 * an opcode byte and is written five times in a row; write results are ignored. Query commands
 * then poll up to 100 reads and pass each report to their native decoder, returning the first
 * decoded result or null. Payload commands check the payload length and put the opcode in front of
 * it; with no interface set, each command returns null or does nothing.
 */
package com.aldero.handshake;

import com.aldero.authentication.IOInterface;
import com.aldero.dataprovider.HeadTracking;

public class PlatformConfig {
	/**
	 * Payload and command lengths.
	 */
	public  static final int INT_8  = 8;
	public  static final int INT_32 = 32;
	public  static final int INT_33 = 33;
	public  static final int INT_40 = 40;
	public  static final int INT_41 = 41;
	
	
	/**
	 * Set by PermissionObtain's USB config methods and shared by every command.
	 */
	static IOInterface ioInterface = null;
	/**
	 * Each read waits on the transport. Over HostReadWrite that means up to 5 transfers of 1000 ms
	 * each, so 100 fruitless reads can block for about 500 seconds.
	 */
	static public byte[] getDigestRandDataCmd() {
		byte[] rc = null;
		if (null == ioInterface) {
			return rc;
		}
		 
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xc8;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x01;
        
		for (int i=0; i<5; i++) {
			ioInterface.write(cmd, cmd.length);
		}
        
		for (int i=0; i<20; i++) {
			/// empty.
		}
		
		for (int i=0; i<100; i++) {
			byte[] inb = ioInterface.read();
			if (null != inb) {
				// A report the decoder cannot use gives null, and polling moves on to the next
				// read.
				rc = HeadTracking.native_decomposeResponseDigestRandData(inb);
				if (null != rc) {
					return rc;
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Same write-then-poll pattern, with its own opcode and decoder.
	 */
	static public byte[] getMcuVersion() {
		byte[] rc = null;
		if (null == ioInterface) {
			return rc;
		}
		
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xc7;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x03;
        
		for (int i=0; i<5; i++) {
			ioInterface.write(cmd, cmd.length);
		}
        
		for (int i=0; i<20; i++) {
			/// empty.
		}
		
		for (int i=0; i<100; i++) {
			byte[] inb = ioInterface.read();
			if (null != inb) {
				rc = HeadTracking.native_decomposeResponseMcuVersionData(inb);
				if (null != rc) {
					return rc;
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Same pattern; only the opcode, the last command byte and the decoder differ.
	 */
	static public byte[] getPlatformInfo() {
		byte[] rc = null;
		if (null == ioInterface) {
			return rc;
		}
		 
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xc5;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x02;
        
		for (int i=0; i<5; i++) {
			ioInterface.write(cmd, cmd.length);
		}
        
		for (int i=0; i<20; i++) {
			/// empty.
		}
		
		for (int i=0; i<100; i++) {
			byte[] inb = ioInterface.read();
			if (null != inb) {
				rc = HeadTracking.native_decomposeResponsePlatformInfoData(inb);
				if (null != rc) {
					return rc;
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Write-only: no reply is read.
	 */
	static public void heartBeatCmd() {
		if (null == ioInterface) {
			return;
		}
		 
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xCB;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x02;
        
		for (int i=0; i<5; i++) {
			ioInterface.write(cmd, cmd.length);
		}
	}
	
	/**
	 * Same write-then-poll pattern, decoded as the IC number.
	 */
	static public byte[] requestICNumber() {
		byte[] rc = null;
		if (null == ioInterface) {
			return rc;
		}
		 
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0xc4;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		cmd[4] = 0x01;
        
		for (int i=0; i<5; i++) {
			ioInterface.write(cmd, cmd.length);
		}
        
		for (int i=0; i<20; i++) {
			/// empty.
		}
		
		for (int i=0; i<100; i++) {
			byte[] inb = ioInterface.read();
			if (null != inb) {
				rc = HeadTracking.native_decomposeResponseIcNumberData(inb);
				if (null != rc) {
					return rc;
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Frames exactly 32 bytes as 33: the opcode followed by the payload. Null, any other length or
	 * no interface sends nothing.
	 */
	static public void sendAuthInfo(byte[] info) {
		if (null == info) {
			return;
		}
		
		if (INT_32!=info.length) {
			return;
		}
		
		if (null == ioInterface) {
			return;
		}
		
		for (int i=0; i< 5; i++) {
			byte[] cmd = new byte[INT_33];
			cmd[0] = (byte)0xc6;
			System.arraycopy(info, 0, cmd, 1, INT_32);
        
		    ioInterface.write(cmd, cmd.length);
		}
	}
	
	/**
	 * Frames the 40-byte XORed ids and version from PermissionObtain as a 41-byte command.
	 */
	static public void sendRandAndSdkVersion(byte[] data) {
		if (null == data) {
			return;
		}
		 
		if (INT_40!=data.length) {
			return;
		}
		 
		if (null == ioInterface) {
			return;
		}
		
		for (int i=0; i< 5; i++) {
			byte[] cmd = new byte[INT_41];
			cmd[0] = (byte)0xc9;
			System.arraycopy(data, 0, cmd, 1, INT_40);
        
			ioInterface.write(cmd, cmd.length);
		}
	}
	
	/**
	 * Frames a 32-byte digest as 33 bytes; other lengths are dropped without any signal to the
	 * caller.
	 */
	static public void sendRandDigest(byte[] digest) {
		if (null == digest) {
			return;
		}
         
		if (INT_32!=digest.length) {
			return;
		}
        
		if (null == ioInterface) {
			return;
		}
		
		for (int i=0; i< 5; i++) {
			byte[] cmd = new byte[INT_33];
        
			cmd[0] = (byte)0xca;
			System.arraycopy(digest, 0, cmd, 1, INT_32);
        
			ioInterface.write(cmd, cmd.length);
		}
	}
	
	/**
	 * Replaces the transport used by every command that reads the field afterwards.
	 */
	static public void setIOInterface(IOInterface io) {
		ioInterface = io;
	}
}
