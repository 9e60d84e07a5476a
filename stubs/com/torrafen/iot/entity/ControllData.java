// Stand-in for the vendor plugin and the device it drives: the plugin's ControllData entity, the
// status that a control request sets.
package com.torrafen.iot.entity;

public class ControllData {
    private final String status;

    public ControllData(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
