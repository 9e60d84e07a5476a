/*
 * Plain integer constants grouped into nested holder classes, with no logic or state.
 */
package com.torrafen.iot;

public class IotPlatform {

    public static class HandlerType {
        /**
         * Each handler value is a distinct bit (1 and 2), so no two flags share a value.
         */
        public static final int HANDLER_DEVICE_MANAGER = 1;
        public static final int HANDLER_VIDEO_MANAGER = 1 << 1;
    }

    public static class ConnectCode {
        public static final int ERR_DEVICE_NOT_FOUND = -1000;
        public static final int ERR_DEIVCE_NOT_AUTHOR = -10001;
    }

    public static class ErrorCode {
        /**
         * This shares -1000 with ERR_DEVICE_NOT_FOUND, so a bare -1000 needs its group to be read.
         */
        public static final int ERR_JSON_DATA = -1000;
        public static final int ERR_JSON_INPUT= -1001;

    }

    public static class ConfigNetworkType {
        /**
         * -1 stands outside the real types, which run 0 to 4.
         */
        public static final int NETWORK_UNKNOW = -1; /** 未知*/
        public static final int NETWORK_CONFIG_TYPE_AP = 0;/** AP*/
        public static final int NETWORK_CONFIG_TYPE_SMARTCONFIG = 1;
        public static final int NETWORK_CONFIG_TYPE_BLE = 2; /** 蓝牙*/
        public static final int NETWORK_CONFIG_TYPE_VOICE = 3; /** 语音 */
        public static final int NETWORK_CONFIG_TYPE_LAN = 4;   /** 内网sdk局域网控制端*/
    }

}
