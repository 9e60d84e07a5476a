/*
 * Stops a Wi-Fi device scan in a plugin reached through PluginReflect and reports the plugin's
 * asynchronous answer back over IPC. init must be called first to provide the reply callback and
 * the listener that learns when an action is done. requestData sets the loading flag, keeps the
 * action name and hands the optional data object, as a string, to the plugin together with the
 * shared operationCallback. That callback maps success, error and timeout to their status
 * constants, clears loading and notifies the listener, doing nothing after onDestroy.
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

public class StopScanDeviceWifiPresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-StopScanDeviceWifiPresenter";
    private Handler.Callback mCallback;
    private ActionCompleteListener mActionListener;
    /**
     * Stays true after a request if onDestroy is called before the outcome, since the callbacks
     * then return early.
     */
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;
    /**
     * Read by the callbacks at outcome time, so a second requestData before the first outcome
     * changes the action that outcome reports.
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

    /**
     * param must not be null. When its data entry is missing or is not an object, para is left
     * empty and the plugin is still called.
     */
    public void requestData(Object base, String action, final JSONObject param) {
        updateLoadingStatus(true);
        mAction = action;

        String para = "";
        JSONObject dataJson = param.optJSONObject(QuickConst.P_DATA);
        if (dataJson != null) {
            para = dataJson.toString();
        }

        PluginReflect.stopScanDeviceWifi(base, para, operationCallback);
    }

    /**
     * Built once with the presenter. Every outcome yields a JSON object holding the plugin's code
     * and message, sent with that outcome's status.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {

        @Override
        public void onSccuess(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);
            // Success replies and listener notices need a reply callback to be set; error and
            // timeout go ahead without it.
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
                // JSON errors are only printed, so the listener below is notified even when no
                // reply went out.
                e.printStackTrace();
            }
            if (mActionListener != null) {
                mActionListener.onActionComplete(mAction);
            }
        }
    };

    public boolean isLoading() {
        return mIsLoading;
    }

    protected final void updateLoadingStatus(boolean status) {
        this.mIsLoading = status;
    }
}
