/*
 * Shared handler message codes, broadcast action strings and extra keys, USB identifiers, and a
 * service action and package name.
 */
package com.aldero.utils;

public class HandlerMsgTag {
	
	/**
	 * Codes 50 to 54 are consecutive and distinct; 18 below sits outside that range.
	 */
	public static final int KEY_CALLBACK		= 50;
	
	public static final int TOUCH_CALLBACK		= 51;
	
	public static final int LOGIC_SWITCH_CALLBACK	= 52;
	
	//end标签
	public static final int END_CALLBACK		= 53;
	//位姿数据
	public static final int ORIGINS_CALLBACK	= 54;
	
	public static final int TIME_PREDECT = 18; //姿态预测时间
	
	//更新UI的Action
	public static final String DLO_UPDATE_UI_ACTION = "dlo.update.ui.action";
	//更新UI的key
	public static final String DLO_UPDATE_UI_KEY = "dlo.update.ui.key";
	//更新码值标识
	//显示码值窗口标识
	public static final int DLO_UPDATE_UI_SHOW = 1;
	//消失码值窗口标识
	public static final int DLO_UPDATE_UI_DISPEAR = 0;
	

	//更新配置的Action
	public static final String DLO_UPDATE_CONFIG_ACTION = "dlo.update.config.action";
	//更新配置的key
	public static final String DLO_UPDATE_CONFIG_KEY = "dlo_update_config_key";


	/**
	 * Vendor and product IDs held as ints, each within the 16-bit range USB descriptors use.
	 */
	public static final int PRODUCT_ID = 0xa500;
	public static final int VENDER_ID = 0x4e8;
	/**
	 * Intent action and target package that must both match what the data-provider service
	 * declares.
	 */
	public static final String SERVICE_ACTION = "com.aldero.dataprovider.IService";
	public static final String SERVICE_PACKAGE_NAME = "com.aldero.dataprovider";
}
