/*
 * Result codes that IpcEnvImpl puts in Message.what for every reply, plus reply key names equal to
 * QuickConst's P_MESSAGE and P_ACTION strings.
 */
package com.heytap.smarthome.envsdk.ipc.key;

public class Platform {

    public static final int REQ_SUCCESS = 1001; // 请求成功
    public static final int REQ_FAILED = 1002; // 请求失败
    public static final int REQ_TIMEOUT = 1003; // 请求超时
    public static final int REQ_FAILED_PARA = 1004; // 请求参数错误

    // 数据返回时格式json，通过里面的action字段判断属于那个模块的返回，通过code判断结果是成功还是失败，message存放返回的数据-string类型
    public static final String REQ_KEY_MESSAGE = "message";
    public static final String REQ_KEY_ACTION = "action";
}
