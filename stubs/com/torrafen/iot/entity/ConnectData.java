// Stand-in for the vendor plugin and the device it drives: the plugin's ConnectData entity, how a
// device is to join a Wi-Fi network.
package com.torrafen.iot.entity;

public class ConnectData {
    private String deviceSSID;
    private String ssid;
    private String wifiPassword;
    private String secretType;
    private int configType;

    public ConnectData() {
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setSecretType(String secretType) {
        this.secretType = secretType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }
}
