/*
 * Bundle key for custom key-value pairs, plus shared event action names and source labels.
 */
package com.zenterex.nineapps.wa;

public class WaConstants {

	public static final String KEY_CUSTOM_KEYVALUE = "custom_keyvalue";


	public interface EventAction {

		String VISIT = "visit";
		String CLICK = "click";
		String DOWNLOAD = "download";

	}


	public interface SOURCE {
		//锁屏信息
		String LOCKSCREEN = "lockscreen";
		//通知信息
		String NOTIFICATOIN = "notification";
		//未知的未定义的
		String UNKNOW = "unknow";

	}




}
