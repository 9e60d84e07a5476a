/*
 * Runs a device status query for the IPC layer. requestData reads the device uuid, name and type
 * from the request's data object and builds a device-info object through PluginReflect with the
 * SDK class loader. It then hands that object and operationCallback to the plugin's
 * queryDeviceStatus. Parameter problems end the request at once through requestFailed. The
 * plugin's answer arrives later in one of operationCallback's three methods, which wrap its code
 * and message as JSON for IpcEnvImpl.callResult. init must run first, and mAction, mIsLoading and
 * mIsDestroy are shared between the request and its later answer.
 */
package com.heytap.smarthome.envsdk.presenter;

import android.os.Handler;

import com.heytap.smarthome.envsdk.ipc.IpcEnvImpl;
import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.key.QuickConst;
import com.heytap.smarthome.envsdk.ipc.listener.ActionCompleteListener;
import com.heytap.smarthome.envsdk.ipc.listener.IpcPresenterLisener;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkManager;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.heytap.smarthome.envsdk.util.PluginReflect;
import com.torrafen.iot.IotPlatform;
import com.torrafen.iot.abs.IOperationCallback;

import org.json.JSONObject;

/**
 * 查询设备的实时状态
 */
public class QueryDevicePresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-QueryDevicePresenter";
    /**
     * Becomes true when requestData starts and is cleared by requestFailed or by a callback; a
     * callback that arrives after onDestroy leaves it true.
     */
    private boolean mIsLoading = false;
    private ActionCompleteListener mActionListener;
    /**
     * Only onDestroy sets this, and nothing in this class sets it back to false; once it is true,
     * every callback drops its result and the listener is not told.
     */
    private boolean mIsDestroy = false;
    private Handler.Callback mCallback;
    /**
     * Holds the action of the latest request, and callbacks read it when they fire, so a second
     * requestData before the first answers makes the first answer report under the second action.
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
     * 查询设备的实时状态
     *
     * @param base       插件调用对象
     * @param action     当前调用的功能
     * @param jsonObject 请求参数
     */
    public void requestData(Object base, String action, JSONObject jsonObject) {
        ClassLoader classLoader = SdkManager.getInstance().getClassLoader();
        updateLoadingStatus(true);
        this.mAction = action;
        try {
            // With org.json, getJSONObject throws when the key is missing or is not an object, so
            // such input reaches the catch below rather than the null branch.
            JSONObject data = jsonObject.getJSONObject(QuickConst.P_DATA);
            if (data == null) {
                requestFailed("para data missing");
            } else {
                JSONObject deviceInfoJson = data.getJSONObject(QuickConst.KEY_QUERY_DEVICE_INFO);
                if (deviceInfoJson == null) {
                    requestFailed("deviceInfo missing or null");
                } else {
                    String type = "";
                    // This lookup has its own catch that swallows the error, so a missing type
                    // leaves type as the empty string and the query still goes ahead.
                    try {
                        type = deviceInfoJson.getString(QuickConst.KEY_QUERY_DEVICE_TYPE);
                    } catch (Throwable e) {
                    }
                    // A missing uuid or name becomes an empty string. The config type is fixed at
                    // NETWORK_UNKNOW here, whereas the start-config path passes the configured
                    // type.
                    Object deviceInfo = PluginReflect.newDeviceInfo(classLoader,
                            deviceInfoJson.optString(QuickConst.KEY_QUERY_DEVICE_UUID),
                            deviceInfoJson.optString(QuickConst.KEY_QUERY_DEVICE_NAME),
                            type, IotPlatform.ConfigNetworkType.NETWORK_UNKNOW);
                    // Nothing is reported from here; the caller gets a result only when the plugin
                    // invokes operationCallback.
                    PluginReflect.queryDeviceStatus(base, deviceInfo, operationCallback);
                }
            }
        } catch (Throwable e) {
            // Any parsing failure is answered with 1004 and the exception message. This includes
            // a missing data or device info key, because getJSONObject throws in that case.
            // PluginReflect reports its own failures through operationCallback.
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

    /**
     * Maps the plugin's success, error and timeout to REQ_SUCCESS, REQ_FAILED and REQ_TIMEOUT; for
     * example code 0 with message ok becomes a body holding those two values under P_CODE and
     * P_MESSAGE.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {
        @Override
        public void onSccuess(int code, String message) {
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                // Success is reported only when init supplied a result callback; without one,
                // loading is still cleared but the listener is not told either.
                if (mCallback != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(QuickConst.P_CODE, code);
                        json.put(QuickConst.P_MESSAGE, message);
                        IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mAction, json.toString(), mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener is told even when building or sending the JSON failed above, so
                    // a non-destroyed success does not leave the action open.
                    if (mActionListener != null) {
                        mActionListener.onActionComplete(mAction);
                    }
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                try {
                    JSONObject json = new JSONObject();
                    json.put(QuickConst.P_CODE, code);
                    json.put(QuickConst.P_MESSAGE, message);
                    // Unlike onSccuess, the error and timeout paths call callResult without first
                    // checking mCallback.
                    IpcEnvImpl.callResult(Platform.REQ_FAILED, mAction, json.toString(), mCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mActionListener != null) {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }

        @Override
        public void onTimeout(int code, String message) {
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
                if (mActionListener != null) {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }
    };
}
