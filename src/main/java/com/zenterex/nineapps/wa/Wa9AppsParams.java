/*
 * String keys and category names for the analytics layer. The HEAD_ keys describe the app and
 * device and the BODY_ keys are sent with each event. WaApplicationImpl lists every key in its
 * strategy arrays and maps, and its data provider resolves each key to a value by matching on
 * these constants. A new key therefore has to be added in both places, plus a provider branch if
 * it should carry a value.
 */
package com.zenterex.nineapps.wa;

public class Wa9AppsParams {

    // server
    public static final String KEY_SYSTEM_HEAD_VER ="ver"; // version
    public static final String KEY_SYSTEM_HEAD_BID ="bid";
    public static final String KEY_SYSTEM_HEAD_CH ="ch";
    public static final String KEY_SYSTEM_HEAD_IMEI ="imei";
    public static final String KEY_SYSTEM_HEAD_SN ="sn";
    public static final String KEY_SYSTEM_HEAD_SID ="sid";
    // device
    public static final String KEY_SYSTEM_HEAD_BRAND ="band";
    public static final String KEY_SYSTEM_HEAD_MODEL ="model";
    public static final String KEY_SYSTEM_HEAD_MANUFACTURER ="manufacturer";
    public static final String KEY_SYSTEM_HEAD_ROM ="rom";
    public static final String KEY_SYSTEM_HEAD_CPU_ABI="cpu_abi";
    public static final String KEY_SYSTEM_HEAD_VERCODE ="verCode";
    public static final String KEY_SYSTEM_HEAD_OSVER ="osver";
    public static final String KEY_SYSTEM_HEAD_SDK_INT ="sdkInt";
    public static final String KEY_SYSTEM_HEAD_LANG ="lang";
    public static final String KEY_SYSTEM_HEAD_COUNTRY ="cc";
    public static final String KEY_SYSTEM_HEAD_IMSI ="imsi";
    public static final String KEY_SYSTEM_HEAD_WIDTH ="width";
    public static final String KEY_SYSTEM_HEAD_HEIGHT ="height";
    public static final String KEY_SYSTEM_HEAD_ISLOW ="islowDevice";
    public static final String KEY_SYSTEM_HEAD_BUILD_TYPE ="buildType";
    public static final String KEY_SYSTEM_HEAD_FLAVOR ="flavor";
    public static final String KEY_SYSTEM_HEAD_MEMORY ="memory";


    /**
     * Body keys are listed apart from the head keys because onInit registers them in a separate
     * array and map.
     */
    public static final String KEY_SYSTEM_BODY_TIME ="tm";
    public static final String KEY_SYSTEM_BODY_NETWORK ="network";
    public static final String KEY_SYSTEM_BODY_MAC ="mac";

    /**
     * Only WaUtils.waStatActiveUser uses this pair, as its category and action. CATEGORY_CORE_PV
     * is not used by any of these files.
     */
    public static final String CATEGORY_CORE_UV = "coreUV";
    public static final String CATEGORY_CORE_PV = "corePV";

    public static final String ACTION_APP_ACTIVE = "active";



}
