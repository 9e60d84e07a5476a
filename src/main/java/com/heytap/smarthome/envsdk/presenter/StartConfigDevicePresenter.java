/*
 * Starts network configuration of a device for the IPC layer. requestData reads a connect-data
 * object and a device-info object from the request and builds matching plugin objects through
 * PluginReflect with the SDK class loader, both sharing one config type. It then starts the
 * configuration with operationCallback. Parameter failures end the request at once through
 * requestFailed. The plugin's outcomes are forwarded to IpcEnvImpl.callResult as JSON of code and
 * message, and only a success with code 0, an error or a timeout marks the action complete. init
 * must run first.
 */
package com.heytap.smarthome.envsdk.presenter;

import android.os.Handler;
import android.util.Log;

import com.heytap.smarthome.envsdk.ipc.IpcEnvImpl;
import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.key.QuickConst;
import com.heytap.smarthome.envsdk.ipc.listener.ActionCompleteListener;
import com.heytap.smarthome.envsdk.ipc.listener.IpcPresenterLisener;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkManager;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.heytap.smarthome.envsdk.util.LogUtil;
import com.heytap.smarthome.envsdk.util.PluginReflect;
import com.torrafen.iot.abs.IOperationCallback;

import org.json.JSONObject;

/**
 * 开始对设备配网
 */
public class StartConfigDevicePresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-StartConfigDevicePresenter";
    private boolean mIsLoading = false;
    private ActionCompleteListener mActionListener;
    /**
     * Only onDestroy sets this, and nothing here clears it; once set, every callback is logged but
     * otherwise ignored.
     */
    private boolean mIsDestroy = false;
    private Handler.Callback mCallback;
    /**
     * Read by the callbacks when they fire, so a new request before the last one finishes relabels
     * any later answers of the older one.
     */
    private String mAction;

    @Override
    public void onDestroy() {
        mIsDestroy = true;
    }

    @Override
    public void init(ActionCompleteListener actionListener, Handler.Callback callback) {
        this.mActionListener = actionListener;
        this.mCallback = callback;
    }

    /**
     * 开始对设备配网
     *
     * @param base       插件调用对象
     * @param action     当前调用的功能
     * @param jsonObject 请求参数
     */
    public void requestData(Object base, String action, JSONObject jsonObject) {
        // This loader is used to build both plugin objects and is also passed to startConfigDevice
        // itself.
        ClassLoader classLoader = SdkManager.getInstance().getClassLoader();
        updateLoadingStatus(true);
        this.mAction = action;
        try {
            JSONObject data = jsonObject.getJSONObject(QuickConst.P_DATA);
            if (data == null) {
                requestFailed("para data missing");
            } else {
                // Both keys are required: getJSONObject throws when either one is missing, and the
                // catch answers that as a parameter failure with the exception message.
                JSONObject connectDataJson = data.getJSONObject(QuickConst.KEY_CONNECT_DATA);
                JSONObject deviceInfoJson = data.getJSONObject(QuickConst.KEY_DEVICE_INFO);
                if (connectDataJson == null || deviceInfoJson == null) {
                    requestFailed("para connectData or deviceInfo missing");
                } else {
                    // optInt yields 0 when the config type is absent, and the one value goes into
                    // both objects, so connect data and device info always carry the same config
                    // type.
                    int type = connectDataJson.optInt(QuickConst.KEY_CONFIG_TYPE);
                    // A missing device ssid, ssid, password or secret type becomes an empty string
                    // rather than failing the request.
                    Object connectData = PluginReflect.newConnectData(classLoader,
                            connectDataJson.optString(QuickConst.KEY_DEVICE_SSID),
                            connectDataJson.optString(QuickConst.KEY_SSID),
                            connectDataJson.optString(QuickConst.KEY_CONFIG_WIFI_PASS),
                            connectDataJson.optString(QuickConst.KEY_SECRET_TYPE),
                            type);
                    Object deviceInfo = PluginReflect.newDeviceInfo(classLoader,
                            deviceInfoJson.optString(QuickConst.KEY_DEVICE_UUID),
                            deviceInfoJson.optString(QuickConst.KEY_DEVICE_NAME),
                            deviceInfoJson.optString(QuickConst.KEY_DEVICE_TYPE),
                            type);
                    // Hands off to the plugin; from here the request finishes only through
                    // operationCallback or, if this call throws, the catch.
                    PluginReflect.startConfigDevice(base, classLoader, connectData, deviceInfo, operationCallback);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            requestFailed(e.getMessage());
        }
    }

    /** Answers a refused request with 1004, clearing loading and telling the listener. */
    private void requestFailed(String message) {
        updateLoadingStatus(false);
        IpcEnvImpl.callResult(Platform.REQ_FAILED_PARA, mAction, message, mCallback);
        if (mActionListener != null) {
            mActionListener.onActionComplete(mAction);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    protected final void updateLoadingStatus(boolean isLoading) {
        mIsLoading = isLoading;
    }

    private IOperationCallback operationCallback = new IOperationCallback() {
        @Override
        public void onSccuess(int code, String message) {
            // The message and code are logged before the destroy check, so late callbacks still
            // appear in the log.
            LogUtil.i(TAG,"onSccuess-s=" + message + ",code=" + code);
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                if (mCallback != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(QuickConst.P_CODE, code);
                        json.put(QuickConst.P_MESSAGE, message);
                        LogUtil.i(TAG,"startConfigDevice-getIotIpcResult-json" + json.toString());
                        IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mAction, json.toString(), mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a success with code 0 tells the listener the action is complete. Any
                    // other code still sends REQ_SUCCESS with that code but leaves the action
                    // open; for example, code 1 is reported while the listener hears nothing.
                    if (0 == code && mActionListener != null) {
                        mActionListener.onActionComplete(mAction);
                    }
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            Log.i(TAG,"onError-s=" + message + ",code=" + code);
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                try {
                    JSONObject json = new JSONObject();
                    // The keys are put in the other order here, but the body carries the same two
                    // fields as the other outcomes.
                    json.put(QuickConst.P_MESSAGE, message);
                    json.put(QuickConst.P_CODE, code);
                    IpcEnvImpl.callResult(Platform.REQ_FAILED, mAction, json.toString(), mCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike a success, any error ends the action for the listener whatever its code,
                // even if the JSON could not be sent.
                if (mActionListener != null) {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }

        @Override
        public void onTimeout(int code, String message) {
            Log.i(TAG,"onTimeout-s=" + message + ",code=" + code);
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                try {
                    JSONObject json = new JSONObject();
                    json.put(QuickConst.P_CODE, code);
                    json.put(QuickConst.P_MESSAGE, message);
                    IpcEnvImpl.callResult(Platform.REQ_TIMEOUT, mAction, json.toString(), mCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A timeout likewise always ends the action once it passes the destroy check.
                if (mActionListener != null) {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }
    };
}
