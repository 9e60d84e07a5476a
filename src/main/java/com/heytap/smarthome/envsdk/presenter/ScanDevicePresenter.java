/*
 * Starts a device scan for the IPC layer. requestData reads an optional timeout from the request's
 * data object and asks the plugin, through PluginReflect.scanDevice, to scan with
 * operationCallback receiving the outcome. Parameter failures end the request at once through
 * requestFailed. The plugin's success, error or timeout arrives later and is forwarded to
 * IpcEnvImpl.callResult as a JSON body of code and message. init must run first, and mAction,
 * mIsLoading and mIsDestroy are shared between the request and its later answer.
 */
package com.heytap.smarthome.envsdk.presenter;

import android.os.Handler;

import com.heytap.smarthome.envsdk.ipc.IpcEnvImpl;
import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.key.QuickConst;
import com.heytap.smarthome.envsdk.ipc.listener.ActionCompleteListener;
import com.heytap.smarthome.envsdk.ipc.listener.IpcPresenterLisener;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.heytap.smarthome.envsdk.util.PluginReflect;
import com.torrafen.iot.abs.IOperationCallback;

import org.json.JSONObject;

/**
 * 扫描设备
 */
public class ScanDevicePresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-ScanDevicePresenter";
    private boolean mIsLoading = false;
    private ActionCompleteListener mActionListener;
    /**
     * Only onDestroy sets this, and it is never reset here; once it is true, callbacks neither
     * report nor clear loading.
     */
    private boolean mIsDestroy = false;
    private Handler.Callback mCallback;
    /**
     * Read when a callback fires, so a new request started before the last one answers makes the
     * older answer report under the newer action.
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
     * 扫描设备
     *
     * @param base       插件调用对象
     * @param action     当前调用的功能
     * @param jsonObject 请求参数
     */
    public void requestData(Object base, String action, JSONObject jsonObject) {
        updateLoadingStatus(true);
        this.mAction = action;
        try {
            // A missing or non-object data key makes getJSONObject throw, which ends in the catch
            // with the exception message.
            JSONObject data = jsonObject.getJSONObject(QuickConst.P_DATA);
            if (data == null) {
                requestFailed("para data missing");
            } else {
                // When the key is absent, the fallback 8 * 1000 gives 8000; data {} therefore
                // scans with 8000, while data {timeout: 3000} passes 3000 on unchanged.
                long timeout = data.optLong(QuickConst.KEY_TIMEOUT, 8 * 1000L);
                PluginReflect.scanDevice(base, timeout, operationCallback);
            }
        } catch (Throwable e) {
            // Any throwable, including one from the reflective call, becomes a parameter failure
            // carrying the exception message.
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
     * Each outcome clears loading, sends code and message as JSON with its own status constant,
     * and then tells the listener, unless onDestroy ran first.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {
        @Override
        public void onSccuess(int code, String message) {
            if (!mIsDestroy) {
                updateLoadingStatus(false);
                // Without a result callback from init, a success only clears loading and the
                // listener is not told.
                if (mCallback != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(QuickConst.P_CODE, code);
                        json.put(QuickConst.P_MESSAGE, message);
                        IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mAction, json.toString(), mCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
                    // Error and timeout call callResult even when mCallback is null, and then
                    // always tell a set listener.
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
