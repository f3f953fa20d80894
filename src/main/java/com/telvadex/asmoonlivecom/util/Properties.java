/*
 * Holds process-wide static values such as screen density, width, model, CPU and memory figures
 * and identifiers, which other code assigns and reads. Only the constants carry fixed values.
 */
package com.telvadex.asmoonlivecom.util;

/**
 * 常量属性
 */

public class Properties {
	public static final String preferences = "com.info.android.miliao_preferences";
	
	/**
	 * API level 14, kept for SDK version comparisons.
	 */
	public static final int Android4_0 = 14;
	
	public static float density;// 设备密度倍数
	public static int phoneWidth;
	public static String phoneModel = "";
	
	public static int CPU_CORES;
	public static int TOTAL_MEMORY;
	
    //版本号
    public static String VERSION_CODE;
    
    //渠道
    public static String CN;
    //包名
    public static String PACKAGE_NAME;
    public static String TALKING_APP_ID;
    //IMEI号
    public static String IMEI;
    
    public static int SDK_VERSION;
}
