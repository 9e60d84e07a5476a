/*
 * Holds the JSON key names shared by requests and replies: the envelope keys action, code, message
 * and data, and the parameter keys for each action.
 */
package com.heytap.smarthome.envsdk.ipc.key;

public class QuickConst {

    public static String P_MESSAGE = "message"; // Task返回结果，里面存放的是string类型的json数据，可能包含任务成功返回值和失败信息
    public static String P_CODE = "code"; // int类型，1001 请求成功 1002 请求失败 1003 请求超时 1004 请求参数错误
    public static String P_ACTION = "action"; // 操作Task类型，用一个string类型的tag作为key,用来区分不同的Task
    public static String P_DATA = "data";

    /**
     * Keys of the getVersion reply built in IpcEnvImpl: the support version string, the host app's
     * version code and the integer SDK version.
     */
    public static String KEY_LEVEL = "level";
    public static String KEY_NAME = "name";
    public static String KEY_SDK_VERSION = "sdkversion";

    public static String KEY_CONNECT_DATA = "connectData";
    public static String KEY_DEVICE_SSID = "deviceSsid";
    public static String KEY_SSID = "ssid";
    public static String KEY_CONFIG_WIFI_PASS = "wifiPassword";
    public static String KEY_SECRET_TYPE = "secretType";
    public static String KEY_CONFIG_TYPE = "configType";
    public static String KEY_DEVICE_INFO = "deviceInfo";
    public static String KEY_DEVICE_NAME = "deviceName";
    public static String KEY_DEVICE_UUID = "deviceUuid";
    public static String KEY_DEVICE_TYPE = "type";

    /**
     * The query and update groups reuse the config group's strings, so deviceInfo, deviceName,
     * deviceUuid and type are spelled the same in all three.
     */
    public static String KEY_QUERY_DEVICE_INFO = "deviceInfo";
    public static String KEY_QUERY_DEVICE_NAME = "deviceName";
    public static String KEY_QUERY_DEVICE_UUID = "deviceUuid";
    public static String KEY_QUERY_DEVICE_TYPE = "type";

    public static String KEY_UPDATE_DEVICE_INFO = "deviceInfo";
    public static String KEY_UPDATE_DEVICE_NAME = "deviceName";
    public static String KEY_UPDATE_DEVICE_UUID = "deviceUuid";
    public static String KEY_UPDATE_DEVICE_TYPE = "type";
    public static String KEY_UPDATE_CONTROL_DATA = "controlData";

    /**
     * Encode and decode share dataSrc for the source and differ only in the name of the type key.
     */
    public static String KEY_ENCODE_DATA_SRC  = "dataSrc";
    public static String KEY_ENCODE_TYPE  = "encodeType";

    public static String KEY_DECODE_DATA_SRC  = "dataSrc";
    public static String KEY_DECODE_TYPE  = "decodeType";

    public static String KEY_TIMEOUT = "timeout";
}
