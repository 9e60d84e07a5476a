// Stand-in for the vendor plugin and the device it drives: the plugin's base object, which the host
// hands to IpcEnvImpl.onCreate with its class loader.
package com.torrafen.iot.plugin;

import android.content.Context;

import com.torrafen.iot.IBootstrapListener;
import com.torrafen.iot.IotPlatform;
import com.torrafen.iot.entity.VendorInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VendorPlugin {
    private final DeviceHandler deviceHandler = new DeviceHandler();
    private VendorInfo vendorInfo;

    public void onCreate(VendorInfo vendorInfo, IBootstrapListener listener, Context context) {
        this.vendorInfo = vendorInfo;
        if (new File(vendorInfo.getDataDir()).isDirectory()) {
            listener.onSuccess();
        } else {
            listener.onError("data dir missing: " + vendorInfo.getDataDir());
        }
    }

    public VendorInfo getVendorInfo() {
        return vendorInfo;
    }

    public void onLowMemory() {
        System.out.println("plugin onLowMemory: dropped " + deviceHandler.dropWifiScan() + " scanned Wi-Fi names");
    }

    public Map<Integer, Object> getIotHandlers() {
        Map<Integer, Object> handlers = new HashMap<>();
        handlers.put(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER, deviceHandler);
        return handlers;
    }

    public Object getCustomHandler(String deviceType) {
        return deviceHandler.devicesOfType(deviceType).length() > 0 ? new CustomHandler(deviceHandler, deviceType) : null;
    }
}
