/*
 * Drives the app-id handshake with the connected device. It holds the app id (aid) and the phone's
 * device id (pid), encrypts them with Utils.encryption, and sends commands through PlatformConfig
 * over the IOInterface last set by setUsbHostConfig or setUsbDeviceConfig. Per-app digests and the
 * va/ka keys sit in SharedPrefsUtil's store; each digest is keyed by the string form of the
 * encrypted app id. In sendRandDigest, the main path, it sends the XOR of both ids with the SDK
 * version, fetches the device's random data, and answers with a native digest built from that data
 * and the stored digest.
 */
package com.aldero.handshake;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.telephony.TelephonyManager;

import com.aldero.authentication.Authentication;
import com.aldero.dataprovider.HeadTracking;
import com.aldero.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PermissionObtain {
	/**
	 * Parameters about timeout.
	 */
	public static final int TIME_OUT_MS                 = 1000;
	/**
	 * Also sets the number of HmacIO rounds in permissionObtain.
	 */
	public static final int RESEND_COUNT                = 5;
	
	/**
	 * Results of sendRandDigest: ERROR for a missing app id or pid, NONE_DIGEST when no digest is
	 * stored, and UNKNOWN for any later failed step.
	 */
	public static final int PERMISSION_SUCCESS          = 5;
	public static final int PERMISSION_ERROR            = -1;
	public static final int PERMISSION_NONE_DIGEST      = -2;
	public static final int PERMISSION_UNKNOWN          = -3;
	
	/**
	 * Set only by setaID and read by getSig and getaID; sendRandDigest and permissionObtain take
	 * the app id as an argument instead.
	 */
	private String aid                 = "";
	/**
	 * Device id read once at construction; if it is null or empty, both handshake methods return
	 * early.
	 */
	private String pid                 = "";
	
	private Context context 	       = null;
	private HostReadWrite hostIO       = null;
	private DeviceReadWrite deviceIO   = null;
	
	public PermissionObtain(Context ctxt) {
		initialize(ctxt);
	}
	private void initialize(Context ctxt) {
		this.context = ctxt;
		this.hostIO    = new HostReadWrite();
		this.deviceIO  = new DeviceReadWrite();
		// getDeviceId throws SecurityException when the app lacks the phone-state permission,
		// which makes construction fail.
		TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		pid = manager.getDeviceId();
		
		if (pid != null) {
		 if (pid.isEmpty()) {
			return;
		 }
		}
      
	}
	/**
	 * Builds a 40-byte payload from the byte-wise XOR of the two 32-byte ids followed by the 8 SDK
	 * version bytes; for example, 0x0F XOR 0x33 gives 0x3C. Ids of any other length return false
	 * with nothing sent, and true only means the payload was handed to PlatformConfig.
	 */
	private boolean sendXorAuth(byte[] aID, byte[] pID) {
		boolean rc = false;
		if (null == aID || 32!=aID.length) {
			return rc;
		}
		if (null == pID || 32!=pID.length) {
			return rc;
		}
		
		byte[] temp       = new byte[32+8];
		byte[] sdkVersion = getSdkVersionBytes();
		byte[] xor        = new byte[32];
		for (int i=0; i<32; i++) {
			byte x    = aID[i];
			byte y    = pID[i];
			byte z    = (byte) (x ^ y);
			xor[i]    = z;
		}
		
		System.arraycopy(xor, 0, temp, 0, 32);
		System.arraycopy(sdkVersion, 0, temp, 32, 8);
		
		PlatformConfig.sendRandAndSdkVersion(temp);
		rc = true;
		return rc;
	}
	
	private byte[] getDigestRandData() {
		return PlatformConfig.getDigestRandDataCmd();
	}
	
	/**
	 * Turns each pair of hex characters into one byte of a fixed 32-byte array, so "0a1f" gives
	 * 0x0A, 0x1F and then 30 zero bytes. An odd length throws from substring, input over 64
	 * characters throws on the array index, and non-hex characters throw NumberFormatException.
	 */
	private byte[] hexToBytes(String hex) {
		if (null==hex || hex.isEmpty()) {
			return null;
		}
		
		int max   = 32;
		byte[] b   = new byte[max];
		for (int i=0; i<hex.length();i=i+2) {
			String s     = hex.substring(i, i+2);
			b[i/2]       = (byte)Integer.parseInt(s,16);
		}
		
		return b;
	}
	
	/**
	 * Fixed 8-byte version value, sent after the XORed ids and fed into the native digest.
	 */
	private byte[] getSdkVersionBytes() {
		byte[] version = new byte[8]; /// SDK version.
		version[0] = 0x00;
		version[1] = 0x00;
		version[2] = 0x00;
		version[3] = 0x01;
		version[4] = 0x00;
		version[5] = 0x00;
		version[6] = 0x00;
		version[7] = 0x00;
		return version;
	}
	
	/**
	 * Null when the store is empty; otherwise every stored key, including va_key and ka_key once
	 * saved.
	 */
	public String[] getAllAIDs() {
		return SharedPrefsUtil.getAllKeys(context);
	}
	
    /**
     * These queries poll the device through PlatformConfig and return null when no IO is set or no
     * valid reply arrives.
     */
    public byte[] getICNumber() {
    	return PlatformConfig.requestICNumber();
    }

    public byte[] getMcuVersion() {
    	return PlatformConfig.getMcuVersion();
    }

    public byte[] getPlatformInfo() {
    	return PlatformConfig.getPlatformInfo();
    }
	
	/**
	 * Hex string of a native HMAC over the encrypted aid and pid, keyed with the ka_key saved by
	 * updateKey. Returns null when the key is missing or any step yields nothing; it uses the aid
	 * set by setaID.
	 */
	public String getSig() {
    	String sig = null;
    	
    	String keyStr = SharedPrefsUtil.getValue(context, "ka_key", "");
    	byte[]  key   = hexToBytes(keyStr);
	    if (null==key || key.length<=0) {
	    	return sig;
	    }
    	
    	byte[] aIDEncryption = Utils.encryption(aid);
    	if (null == aIDEncryption || aIDEncryption.length <= 0) {
    		return sig;
    	}
    	
    	byte[] pIDEncryption = Utils.encryption(pid);
    	if (null == pIDEncryption || pIDEncryption.length <= 0) {
    		return sig;
    	}
    	
    	byte[] sigBytes = HeadTracking.native_getHmacSig(key, aIDEncryption, pIDEncryption);
    	if (null == sigBytes || sigBytes.length <= 0) {
    		return sig;
    	}else {
    		sig = Utils.changeToString(sigBytes, sigBytes.length);
		}
    	
    	return sig;
    }

    /**
     * Returns an empty string rather than null when encryption yields nothing; getpID does the
     * same for pid.
     */
    public String getaID() {
        String aids = "";
        byte[] encryption = Utils.encryption(aid);
        if (encryption != null && encryption.length>0) {
            aids = Utils.changeToString(encryption, encryption.length);
        }
        
        return aids;
    }

    public String getpID() {
    	 String pids = "";
         byte[] encryption = Utils.encryption(pid);
         if (null != encryption && encryption.length>0) {
             pids = Utils.changeToString(encryption, encryption.length);
         }
         
         return pids;
    }
	
    public String getvA() {
    	return SharedPrefsUtil.getValue(context, "va_key", "");
    }
    
    /**
     * Pads the 8 version bytes with 24 zeros to 32 bytes before converting them to a string.
     */
    public String getvS() {
    	 byte [] vs = new byte[32];
         byte[] sdkVersion = getSdkVersionBytes();
         System.arraycopy(sdkVersion, 0, vs, 0, sdkVersion.length);
         return Utils.changeToString(vs, vs.length);
    }

    /**
     * Runs the HMAC exchange for the given app id with its stored digest.
     */
	public boolean permissionObtain(String app) {
		boolean rc = false;
		if (null==app || app.isEmpty()) {
			return rc;
		}
    	
    	if (null==pid || pid.isEmpty()) {
    		return rc;
    	}
		
		byte[] aID_bytes = Utils.encryption(app);
		byte[] pID_bytes = Utils.encryption(pid);
		if (null == aID_bytes || aID_bytes.length <= 0) {
			return rc;
		}
		Utils.LOG("PermissionObtain.java aID_="+app+", aID_bytes="+Utils.changeToString(aID_bytes, aID_bytes.length));
		
		if (null==pID_bytes || pID_bytes.length<=0) {
			return rc;
		}
		Utils.LOG("PermissionObtain.java pID_bytes="+Utils.changeToString(pID_bytes, pID_bytes.length));
   
		// Same lookup key as sendRandDigest: the string form of the encrypted app id.
		String keyn = new String( Utils.changeToString(aID_bytes, aID_bytes.length) );
		String inp = SharedPrefsUtil.getValue(context, keyn, "");
		if (null==inp || inp.isEmpty()) {
			return rc;
		}
		
		byte[] digestInBytes = hexToBytes(inp);
		
		// Runs the HMAC exchange RESEND_COUNT times. True only means a stored digest was found,
		// since HmacIO's outcome is not checked.
		for(int i=0; i<RESEND_COUNT; i++) {
			Authentication.HmacIO(aID_bytes, pID_bytes, digestInBytes);
			for (int k=0; k<50; k++) {
				
			}
		}
		rc=true;
    	
		return rc;
	}
	
	/**
	 * Writes into the same store that holds the digests and keys, and returns the commit result.
	 */
	public boolean saveCfgFile(String key, String value) {
		return SharedPrefsUtil.putValue(context, key, value);
	}

	/**
	 * PlatformConfig sends only a 32-byte info; other lengths are dropped.
	 */
	public void sendAuthInfo(byte[] info) {
		PlatformConfig.sendAuthInfo(info);
	}
    
	public void sendHeartBeat() {
		PlatformConfig.heartBeatCmd();
	}

    /**
     * Key verification.
     */
	public int  sendRandDigest(String app) {
		int rc = PERMISSION_UNKNOWN;
		if (null==app || app.isEmpty()) {
			return PERMISSION_ERROR;
		}
    	
    	if (null==pid || pid.isEmpty()) {
    		return PERMISSION_ERROR;
    	}
		
		byte[] aID_bytes = Utils.encryption(app);
		byte[] pID_bytes = Utils.encryption(pid);
		if (null == aID_bytes || aID_bytes.length <= 0) {
			return rc;
		}
		Utils.LOG("PermissionObtain.java aID_="+app+", aID_bytes="+Utils.changeToString(aID_bytes, aID_bytes.length));
		
		if (null==pID_bytes || pID_bytes.length<=0) {
			return rc;
		}
		Utils.LOG("PermissionObtain.java pID_bytes="+Utils.changeToString(pID_bytes, pID_bytes.length));
		
		// Step one: send the XORed ids with the version; both encrypted ids must be exactly 32
		// bytes.
		if (!sendXorAuth(aID_bytes, pID_bytes)) {
			return rc;
		}
		
		// Step two: ask the device for its random data, which PlatformConfig polls for up to 100
		// reads.
		byte[] randBytes = getDigestRandData();
		if (null == randBytes || randBytes.length <= 0) {
			return rc;
		}
		
		Utils.LOG("PermissionObtain.java randBytes="+Utils.testChangeToString(randBytes, randBytes.length));
   
		String keyn = new String( Utils.changeToString(aID_bytes, aID_bytes.length) );
		String inp = SharedPrefsUtil.getValue(context, keyn, "");

		// A missing stored digest parses to null, so this branch sends a fixed 32-byte answer and
		// reports NONE_DIGEST, which PermissionTask handles by broadcasting the encrypted id.
		byte[] digestInBytes = hexToBytes(inp);
		if (null==digestInBytes || digestInBytes.length<=0) {
			byte[] test = new byte[32];
			test[0] = 0x01;
			test[1] = 0x31;
			PlatformConfig.sendRandDigest(test);
			rc = PERMISSION_NONE_DIGEST;
			return rc;
		}
		
    	Utils.LOG("PermissionObtain.java digestInBytes length="+digestInBytes.length);
		
		byte[] sdkVersionBytes = getSdkVersionBytes();
		if (null == sdkVersionBytes || sdkVersionBytes.length <= 0) {
			return rc;
		}
		
		Utils.LOG("PermissionObtain.java sdkVersionBytes="+Utils.testChangeToString(sdkVersionBytes, sdkVersionBytes.length));
		
		// The digest must come back as exactly 32 bytes, or PlatformConfig drops it without
		// sending, yet SUCCESS is still returned below.
		byte[] digestBytes = HeadTracking.native_getRandDigest(aID_bytes, pID_bytes, digestInBytes, 
				randBytes, sdkVersionBytes);
		if (null == digestBytes || digestBytes.length <= 0) {
			return rc;
		}
		
		Utils.LOG("PermissionObtain.java digestOutBytes="+Utils.testChangeToString(digestBytes, digestBytes.length));
		
		PlatformConfig.sendRandDigest(digestBytes);
		// SUCCESS means the digest was sent; no reply from the device is read.
		rc = PERMISSION_SUCCESS;
		
		return rc;
	}
    
	/**
	 * Before use, make sure setUsbHostConfig() or setUsbDeviceConfig() is called.
	 */
	public void setUsbDeviceConfig(FileInputStream inputStream, FileOutputStream outputStream) {
		// Authentication and PlatformConfig share one IO object, so whichever of the two setters
		// ran last decides the transport for all later commands.
		deviceIO.setIOStream(inputStream, outputStream);
		Authentication.setIOInterface(deviceIO);
		PlatformConfig.setIOInterface(deviceIO);
	}
	
	public void setUsbHostConfig(UsbDeviceConnection uconn, UsbEndpoint readend, UsbEndpoint writeend) {
		hostIO.setUsbConfig(uconn, readend, writeend);
		Authentication.setIOInterface(hostIO);
		PlatformConfig.setIOInterface(hostIO);
	}

	/**
	 * Stores app exactly as given, null included, for getSig and getaID.
	 */
	public void setaID(String app) {
    	if (null == app || app.isEmpty()) {
    		;
    	}
    	this.aid = app;
    }
	
	/**
	 * ka_key is written only if va_key committed, and true needs both commits. getSig parses ka as
	 * hex, so it must have an even length of at most 64 characters.
	 */
	public boolean updateKey(String va, String ka) {
		boolean ra = SharedPrefsUtil.putValue(context, "va_key", va);
		boolean rb = ra && SharedPrefsUtil.putValue(context, "ka_key", ka);
		return (ra&&rb);
	}

}
