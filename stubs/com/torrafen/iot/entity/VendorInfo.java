// Stand-in for the vendor plugin and the device it drives: the plugin's VendorInfo entity.
package com.torrafen.iot.entity;

public class VendorInfo {
    private String dataDir;

    public VendorInfo() {
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }
}
