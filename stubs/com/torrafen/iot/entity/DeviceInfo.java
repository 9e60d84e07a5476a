// Stand-in for the vendor plugin and the device it drives: the plugin's DeviceInfo entity. The
// setters' spelling is the one that the layer looks up.
package com.torrafen.iot.entity;

public class DeviceInfo {
    private String deivceName;
    private String deivceUuid;
    private String type;
    private int configType;

    public DeviceInfo() {
    }

    public String getDeivceName() {
        return deivceName;
    }

    public void setDeivceName(String deivceName) {
        this.deivceName = deivceName;
    }

    public String getDeivceUuid() {
        return deivceUuid;
    }

    public void setDeivceUuid(String deivceUuid) {
        this.deivceUuid = deivceUuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }
}
