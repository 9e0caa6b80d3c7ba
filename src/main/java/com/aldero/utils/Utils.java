package com.aldero.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	//测试用
	public static final boolean isDebug = false;
	
	//从配置文件中配置是否是调试程序
	public static boolean IS_DEBUG_MODE = Boolean.parseBoolean(ConfigUtil.getDomainProperties().getProperty("IS_DEBUG_MODE"));

	public static void LOG(String str){
		// isDebug is a compile-time false, so LOG never writes.
		if(isDebug){
			Log.i("dlo_debug", str);
		}
	}
		
	/**
     * 改变bytes为hex字符串
     * changeToString(byte[] addr, int items, String filed)
     * @param byte[] addr //mac addr
     * @param int items //需要显示的mac item的个数
     * @param String filed //分隔符
     */

    public static String changeToString(byte[] addr, int items) {

        return changeToString(addr, items, null);
    }

    /**
     * Emits the first items bytes, at least one, so items=3 emits three. The separator follows
     * every byte, the last one too. Null or empty input returns null.
     */
    public static String changeToString(byte[] addr, int items, String filed) {
        String hexNumber;
        StringBuilder stringBuilder = new StringBuilder("");
        if (addr == null || addr.length <= 0) return null;

        for(int i = 0; i < addr.length; i++) {

            hexNumber = Integer.toHexString(0xff & addr[i]);
            if (hexNumber.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexNumber);
            if (filed != null && !filed.isEmpty()) {
                stringBuilder.append(filed);
            }
            if (i + 1 >= items) break;
        }

        return stringBuilder.toString();
    }
    
    /**
     * Returns the 32-char lowercase hex MD5 of the string as bytes in the default charset; null
     * for null or empty input.
     */
    public static byte[] encryption(String strSrc) {
		byte[] bt = null;
		String strDes = null;
		try {
			if (strSrc == null || strSrc.length() == 0)
				return bt;
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.update(strSrc.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Adding 256 undoes the sign, so byte -16 becomes 240, written "f0".
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			//32位加密
			strDes = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return bt;
		}
		if(strDes != null){
			bt = strDes.getBytes();
		}
		return bt;
	}
    
    /**
     * 改变bytes为hex字符串
     * changeToString(byte[] addr, int items)
     * @param byte[] addr //mac addr
     * @param int items //需要显示的mac item的个数
     */

    public static String testChangeToString(byte[] addr, int items) {

        String hexNumber;
        StringBuilder stringBuilder = new StringBuilder("");
        if (addr == null || addr.length <= 0) return null;

        for(int i = 0; i < addr.length; i++) {

            hexNumber = Integer.toHexString(0xff & addr[i]);
            stringBuilder.append("0x");
            if (hexNumber.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexNumber);
            stringBuilder.append(", ");
            if (i + 1 >= items) break;
        }

        return stringBuilder.toString();
    }
}
