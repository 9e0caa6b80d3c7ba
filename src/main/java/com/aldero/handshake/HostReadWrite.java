/*
 * IOInterface over a USB connection, using bulk transfers on the endpoints given to setUsbConfig.
 * A read retries until a transfer returns bytes; a write packs the payload with the native
 * handshake packer, caps it at one 64-byte packet and retries until the whole packet is accepted.
 * Both loops take their retry count and per-transfer timeout from PermissionObtain's constants.
 */
package com.aldero.handshake;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.aldero.authentication.IOInterface;
import com.aldero.dataprovider.HeadTracking;

import java.util.Arrays;

public class HostReadWrite implements IOInterface {
	private UsbDeviceConnection connection = null;
	private UsbEndpoint readEndpoint 	   = null;
	private UsbEndpoint writeEndpoint      = null;
	
	private boolean isReadReady() {
		if (null==connection || null==readEndpoint) {
			return false;
		}
		
		return true;
	}
	
	private boolean isWriteReady() {
		if (null==connection || null==writeEndpoint) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public byte[] read() {
		// Null when the connection or the read endpoint is missing, or when no transfer read a byte.
		byte[] buf = null;
		if (isReadReady()) {
			buf = new byte[64];
			int byteCount = 0;
			int tvalue    = 0;
			// bulkTransfer returns a negative value on failure. With RESEND_COUNT 5 and
			// TIME_OUT_MS 1000, a silent device can hold this loop for about five seconds.
			while (byteCount<=0 && PermissionObtain.RESEND_COUNT!=tvalue) {
				tvalue++;
				byteCount = connection.bulkTransfer(readEndpoint, buf, buf.length, PermissionObtain.TIME_OUT_MS);
			}
			if (null==buf && 64==connection.bulkTransfer(readEndpoint, buf, 64, PermissionObtain.TIME_OUT_MS)) {
			}
			// Only the bytes read are returned, so a short transfer gives a shorter array.
			buf = byteCount<=0 ? null : Arrays.copyOf(buf, byteCount);
		}
    
		return buf;
	}
	
	public void setUsbConfig(UsbDeviceConnection connection, UsbEndpoint read, UsbEndpoint write) {
		this.connection      = connection;
		this.readEndpoint    = read;
		this.writeEndpoint   = write;
	}

	@Override
	public boolean write(byte[] data, int times) {
		boolean rc = false;
		if (!isWriteReady()) {
			return rc;
		}
		
		byte[] in   = new byte[times];
		System.arraycopy(data, 0, in, 0, times);
		byte[] out  = HeadTracking.native_packageHandShakeData(in);
		// Packed output longer than one packet is cut: 70 packed bytes send only the first 64.
		int len = out.length>64 ? 64 : out.length;
		int ret     = 0;
		int tcount  = 0;
		while (len!=ret && PermissionObtain.RESEND_COUNT!=tcount) {
			tcount++;
			ret = connection.bulkTransfer(writeEndpoint, out, len, PermissionObtain.TIME_OUT_MS);
		}
   
		// A partial transfer counts as failure, even though some bytes went out.
		rc = len!=ret ? false : true;
		
		return rc;
	}

}
