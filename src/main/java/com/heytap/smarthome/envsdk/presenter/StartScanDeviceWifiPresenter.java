/*
 * Starts a Wi-Fi device scan in a plugin reached through PluginReflect and turns the plugin's
 * asynchronous outcome into an IPC reply. init must run first to set the reply callback and the
 * completion listener. requestData then marks the presenter as loading, stores the action and
 * passes the shared operationCallback to the plugin. Each outcome clears the loading flag, replies
 * with a JSON code and message under a success, failed or timeout status, and tells the listener,
 * unless onDestroy has run.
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

public class StartScanDeviceWifiPresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-StartScanDeviceWifiPresenter";
    private Handler.Callback mCallback;
    private ActionCompleteListener mActionListener;
    /**
     * True from requestData until an outcome callback runs. If onDestroy came first, the callbacks
     * return early and the flag stays true.
     */
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;
    /**
     * Overwritten by each requestData and read when an outcome arrives, so an outcome reports the
     * action of the latest request.
     */
    private String mAction;

    @Override
    public void onDestroy() {
        // After this, every outcome callback returns before it replies, clears the loading flag or
        // notifies the listener.
        mIsDestroy = true;
    }

    @Override
    public void init(ActionCompleteListener actionListener, Handler.Callback callback) {
        mActionListener = actionListener;
        mCallback = callback;
    }

    /**
     * param must be non-null because optJSONObject is called on it. Only its data object is
     * forwarded, as a string, and para stays empty when that entry is absent or is not a JSON
     * object.
     */
    public void requestData(Object base, String action, final JSONObject param) {
        updateLoadingStatus(true);
        mAction = action;
        String para = "";
        JSONObject dataJson = param.optJSONObject(QuickConst.P_DATA);
        if (dataJson != null) {
            para = dataJson.toString();
        }

        PluginReflect.startScanDeviceWifi(base, para, operationCallback);
    }

    /**
     * Created with the presenter and reused for every request. Each method packs the plugin's code
     * and message into a JSON object and differs only in the status constant.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {

        @Override
        public void onSccuess(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);
            // On success, both the reply and the listener notice depend on a reply callback having
            // been set; the error and timeout paths below skip this check.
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

    public boolean isLoading() {
        return mIsLoading;
    }

    protected final void updateLoadingStatus(boolean status) {
        this.mIsLoading = status;
    }
}
