/*
 * Forwards a device status update to a plugin through PluginReflect and reports the plugin's
 * answer back over IPC. init sets the reply callback and the completion listener. requestData
 * reads device info and control data from the request's data object, builds plugin-side objects
 * with the class loader held by SdkManager, and calls the plugin with the shared
 * operationCallback. Bad input or any throwable during that setup is answered at once by
 * requestFailed. Otherwise success, error and timeout each clear loading, reply with a JSON code
 * and message, and notify the listener, unless onDestroy has run.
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

public class UpdateDeviceStatusPresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-UpdateDeviceStatusPresenter";
    private Handler.Callback mCallback;
    private ActionCompleteListener mActionListener;
    private boolean mIsLoading = false;
    /**
     * Once set by onDestroy, plugin outcomes are dropped without replying, clearing loading or
     * notifying the listener.
     */
    private boolean mIsDestroy = false;
    /**
     * Replaced on every request; outcomes and requestFailed both report whatever value it holds
     * when they run.
     */
    private String mAction;

    @Override
    public void onDestroy() {
        mIsDestroy = true;
    }

    @Override
    public void init(ActionCompleteListener actionListener, Handler.Callback callback) {
        mActionListener = actionListener;
        mCallback = callback;
    }

    public void requestData(Object base, String action, final JSONObject param) {
        // Taken before the loading flag is set; both the device info and the control data objects
        // are created through this loader.
        ClassLoader classLoader = SdkManager.getInstance().getClassLoader();
        updateLoadingStatus(true);
        mAction = action;

        // Any failure here is replied as 1004 with the exception message, and requestFailed also
        // clears the loading flag and tells the listener.
        try {
            // getJSONObject throws when the key is missing or holds no object, so such input ends
            // up in the catch below with the exception's message.
            JSONObject dataJson = param.getJSONObject(QuickConst.P_DATA);
            if (dataJson == null) {
                requestFailed("para data missing");
                return;
            }

            JSONObject deviceInfoJson = dataJson.getJSONObject(QuickConst.KEY_UPDATE_DEVICE_INFO);
            if (deviceInfoJson == null) {
                requestFailed("para deviceInfo missing");
                return;
            }

            // These optString reads fall back to a default instead of throwing, so absent control
            // data, uuid, name or type still lead to a plugin call.
            String controlDataStr = dataJson.optString(QuickConst.KEY_UPDATE_CONTROL_DATA);
            String uuid = deviceInfoJson.optString(QuickConst.KEY_UPDATE_DEVICE_UUID);
            String name = deviceInfoJson.optString(QuickConst.KEY_UPDATE_DEVICE_NAME);
            String type = deviceInfoJson.optString(QuickConst.KEY_UPDATE_DEVICE_TYPE);

            // Every update builds its device info with the unknown network type, regardless of the
            // request.
            Object deviceInfo =  PluginReflect.newDeviceInfo(classLoader, uuid, name, type, IotPlatform.ConfigNetworkType.NETWORK_UNKNOW);
            Object controlData =  PluginReflect.newControllData(classLoader, controlDataStr);

            // Reached only when both objects were built; from here on, the result arrives through
            // operationCallback instead of requestFailed.
            PluginReflect.updateDeviceStatus(base, deviceInfo, controlData, operationCallback);
        } catch (Throwable e) {
            e.printStackTrace();
            requestFailed(e.getMessage());
        }


    }

    /**
     * One instance per presenter, reused by every request. Each method wraps the plugin's code and
     * message in JSON and replies with its own status.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {

        @Override
        public void onSccuess(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);
            // The success reply and the listener notice both require a reply callback, unlike the
            // error and timeout paths.
            if (mCallback != null) {
                try {
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put(QuickConst.P_CODE, code);
                    jsonResult.put(QuickConst.P_MESSAGE, message);
                    IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mAction, jsonResult.toString(), mCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mActionListener != null) {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }

        @Override
        public void onError(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);
            try {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(QuickConst.P_CODE, code);
                jsonResult.put(QuickConst.P_MESSAGE, message);
                IpcEnvImpl.callResult(Platform.REQ_FAILED, mAction, jsonResult.toString(), mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mActionListener != null) {
                mActionListener.onActionComplete(mAction);
            }
        }

        @Override
        public void onTimeout(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);

            try {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(QuickConst.P_CODE, code);
                jsonResult.put(QuickConst.P_MESSAGE, message);
                IpcEnvImpl.callResult(Platform.REQ_TIMEOUT, mAction, jsonResult.toString(), mCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mActionListener != null) {
                mActionListener.onActionComplete(mAction);
            }
        }
    };

    /** Answers a refused request with 1004, clearing loading and telling the listener. */
    private void requestFailed(String message) {
        updateLoadingStatus(false);
        // Unlike the callbacks, this sends the message as a plain string, not wrapped in a code
        // and message JSON object.
        IpcEnvImpl.callResult(Platform.REQ_FAILED_PARA, mAction, message, mCallback);
        if (mActionListener != null) {
            mActionListener.onActionComplete(mAction);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    protected final void updateLoadingStatus(boolean status) {
        this.mIsLoading = status;
    }
}
