// Stand-in for the vendor plugin and the device it drives: the custom handler for one device type,
// reached by the action "<type>.devices".
package com.torrafen.iot.plugin;

import com.torrafen.iot.abs.IOperationCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHandler {
    private final DeviceHandler deviceHandler;
    private final String type;

    CustomHandler(DeviceHandler deviceHandler, String type) {
        this.deviceHandler = deviceHandler;
        this.type = type;
    }

    /**
     * Answers the request's config with the devices of this handler's type.
     */
    public void devices(String config, IOperationCallback callback) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("config", config);
        answer.put("devices", deviceHandler.devicesOfType(type));
        callback.onSccuess(0, answer.toString());
    }
}
