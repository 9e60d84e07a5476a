// Stand-in for the vendor plugin and the device it drives: the device manager handler. It keeps the
// configured devices in memory and answers at once through the IOperationCallback.
package com.torrafen.iot.plugin;

import com.torrafen.iot.IotPlatform.ConnectCode;
import com.torrafen.iot.IotPlatform.ErrorCode;
import com.torrafen.iot.abs.IOperationCallback;
import com.torrafen.iot.entity.ConnectData;
import com.torrafen.iot.entity.ControllData;
import com.torrafen.iot.entity.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class DeviceHandler {
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private String configuring;
    private JSONArray wifiScan;
    private Map<String, String> account;

    public void startConfigDevice(ConnectData connectData, DeviceInfo deviceInfo, IOperationCallback callback) throws JSONException {
        if (isEmpty(connectData.getSsid()) || isEmpty(deviceInfo.getDeivceUuid())) {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "ssid and deviceUuid are needed");
            return;
        }
        JSONObject device = new JSONObject();
        device.put("deviceUuid", deviceInfo.getDeivceUuid());
        device.put("deviceName", deviceInfo.getDeivceName());
        device.put("type", deviceInfo.getType());
        device.put("deviceSsid", connectData.getDeviceSSID());
        device.put("ssid", connectData.getSsid());
        devices.put(deviceInfo.getDeivceUuid(), device);
        configuring = deviceInfo.getDeivceUuid();
        callback.onSccuess(0, device.toString());
    }

    public void stopConfigureDevice(IOperationCallback callback) {
        if (configuring == null) {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "no configuration running");
            return;
        }
        JSONObject device = devices.get(configuring);
        configuring = null;
        callback.onSccuess(0, device.toString());
    }

    public void queryDeviceStatus(DeviceInfo deviceInfo, IOperationCallback callback) {
        JSONObject device = configured(deviceInfo, callback);
        if (device != null) {
            callback.onSccuess(0, device.toString());
        }
    }

    public void updateDeviceStatus(DeviceInfo deviceInfo, ControllData controllData, IOperationCallback callback) throws JSONException {
        JSONObject device = configured(deviceInfo, callback);
        if (device != null) {
            device.put("status", controllData.getStatus());
            callback.onSccuess(0, device.toString());
        }
    }

    /** The configured device with that uuid; for one never configured, answers the error and gives null. */
    private JSONObject configured(DeviceInfo deviceInfo, IOperationCallback callback) {
        JSONObject device = devices.get(deviceInfo.getDeivceUuid());
        if (device == null) {
            callback.onError(ConnectCode.ERR_DEVICE_NOT_FOUND, "device not found: " + deviceInfo.getDeivceUuid());
        }
        return device;
    }

    public void encodeData(String input, String type, IOperationCallback callback) {
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        if ("base64".equals(type)) {
            callback.onSccuess(0, Base64.getEncoder().encodeToString(bytes));
        } else if ("hex".equals(type)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            callback.onSccuess(0, hex.toString());
        } else {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "unknown type: " + type);
        }
    }

    public void decodeData(String input, String type, IOperationCallback callback) {
        byte[] bytes;
        try {
            if ("base64".equals(type)) {
                bytes = Base64.getDecoder().decode(input);
            } else if ("hex".equals(type) && input.length() % 2 == 0) {
                bytes = new byte[input.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(input.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "cannot decode as " + type + ": " + input);
            return;
        }
        callback.onSccuess(0, new String(bytes, StandardCharsets.UTF_8));
    }

    public void scanDevice(Long timeout, IOperationCallback callback) {
        if (devices.isEmpty()) {
            callback.onTimeout(ConnectCode.ERR_DEVICE_NOT_FOUND, "no device found in " + timeout + " ms");
            return;
        }
        callback.onSccuess(0, new JSONArray(devices.values()).toString());
    }

    public void startScanDeviceWifi(String input, IOperationCallback callback) {
        wifiScan = new JSONArray();
        for (JSONObject device : devices.values()) {
            wifiScan.put(device.optString("deviceSsid"));
        }
        callback.onSccuess(0, wifiScan.toString());
    }

    public void stopScanDeviceWifi(String input, IOperationCallback callback) {
        if (wifiScan == null) {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "no Wi-Fi scan running");
            return;
        }
        String found = wifiScan.toString();
        wifiScan = null;
        callback.onSccuess(0, "Wi-Fi scan stopped, found " + found);
    }

    public void setAccount(Map map, IOperationCallback callback) {
        if (map.isEmpty()) {
            callback.onError(ErrorCode.ERR_JSON_INPUT, "account is empty");
            return;
        }
        account = map;
        callback.onSccuess(0, new JSONArray(new TreeSet<>(map.keySet())).toString());
    }

    public Map<String, String> getAccount() {
        return account;
    }

    /** Ends a running Wi-Fi scan and gives how many names it held. */
    int dropWifiScan() {
        int dropped = wifiScan == null ? 0 : wifiScan.length();
        wifiScan = null;
        return dropped;
    }

    JSONArray devicesOfType(String type) {
        JSONArray found = new JSONArray();
        for (JSONObject device : devices.values()) {
            if (device.optString("type").equals(type)) {
                found.put(device);
            }
        }
        return found;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
