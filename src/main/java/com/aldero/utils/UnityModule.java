/*
 * Names a Unity module, the methods to call on it, and the key strings used in key, logic-switch
 * and touch event payloads.
 */
package com.aldero.utils;

public class UnityModule {
	//unity消息的标签
	public static final String EVENT_MODULE = "OtgEventModule";
	/**
	 * These function and tag strings must match the names on the receiving side exactly; a typo
	 * fails only at runtime.
	 */
	public static final String PUSH_KEY_EVENT_FUNC = "pushKeyEvent";
	public static final String KEY_TAG = "key_tag";
	public static final String KEY_VALUE_TAG = "key_value_tag";
	
	public static final String PUSH_LOGIC_SWITCH_EVENT_FUNC = "pushLogicSwitchEvent";
	public static final String LOGIC_SWITCH_VALUE_TAG = "logic_switch_value_tag";
	
	public static final String PUSH_TOUCH_EVENT_FUNC = "pushTouchEvent";
	public static final String TOUCH_TAG = "touch_tag";
	public static final String TOUCH_VALUE1_TAG = "touch_value1_tag";
	public static final String TOUCH_VALUE2_TAG = "touch_value2_tag";
	public static final String TOUCH_VALUE3_TAG = "touch_value3_tag";
}
