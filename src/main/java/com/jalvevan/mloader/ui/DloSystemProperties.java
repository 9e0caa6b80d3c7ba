/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class. initMethods looks up the class and its get and getInt methods and caches them in static
 * fields. get returns null and getInt returns the caller's default whenever lookup or invocation
 * throws.
 */
package com.jalvevan.mloader.ui;

import java.lang.reflect.Method;

public class DloSystemProperties {
	private static Class<?> systemPropertiesClass = null;

	private static Method getMethod = null;
	private static Method getIntMethod = null;

	private static void initMethods() {
		try {
			// The class field doubles as the cache flag, so the lookup happens once per process.
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class
						.forName("android.os.SystemProperties");

				getMethod = systemPropertiesClass.getDeclaredMethod("get",
						String.class);

				getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",
						String.class, int.class);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String get(String key) {
		initMethods();
		
		String value = null;
		try
		{
			// The target methods are static, so invoke ignores its first argument.
			value =  (String) getMethod.invoke(systemPropertiesClass, key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	public static int getInt(String key, int def) {
		initMethods();		
		try
		{
			// If invocation throws, def keeps the caller's default and that value is returned.
			def =   (Integer) getIntMethod.invoke(systemPropertiesClass, key, def);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return def;
	}
}
