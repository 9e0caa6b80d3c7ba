/*
 * IOInterface over a pair of file streams: reads return only whole 64-byte reports, and writes
 * pass the payload through the native handshake packer before writing it. Until setIOStream has
 * supplied the streams, read returns null and write returns false.
 */
package com.aldero.handshake;

import com.aldero.authentication.IOInterface;
import com.aldero.dataprovider.HeadTracking;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceReadWrite implements IOInterface {
	private FileInputStream inputStream = null;
	private FileOutputStream outputStream = null;
	
	private boolean isInputReady() {
		if (null == inputStream) {
			return false;
		}
		
		return true;
	}
	
	private boolean isOutputReady() {
		if (null == outputStream) {
			return false;
		}
		
		return true;
	}

	@Override
	public byte[] read() {
		if (!isInputReady()) {
			return null;
		}
		
		// Reads 64-byte reports and tries up to five times for a full one; null if none comes.
		byte[] buf = new byte[64];
		
		int rv = 0;
		int i  = 0;
		while (64!= rv && 5!=i) {
			i++;
			try {
				// An IOException leaves rv at its previous value and still uses up one of the five
				// attempts.
				rv = inputStream.read(buf);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (64==rv) {
				// The same buffer is refilled on each attempt, so a short read is discarded and
				// overwritten by the next one.
				return buf;
			}
		}
		
		return null;
	}
	
	public void setIOStream(FileInputStream input, FileOutputStream output) {
		this.inputStream = input;
		this.outputStream = output;
	}
	
	@Override
	public boolean write(byte[] data, int times) {
		boolean rc = false;
		if (!isOutputReady()) {
			return rc;
		}
		
		// Only the first times bytes of data are packed; a times larger than data.length makes
		// arraycopy throw.
		byte[] in   = new byte[times];
		System.arraycopy(data, 0, in, 0, times);
		byte[] out  = HeadTracking.native_packageHandShakeData(in);
		try {
			outputStream.write(out);
			// True only means the stream accepted the packed bytes, not that the device answered.
			rc = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rc;
	}
}
