/*
 * Asks the plugin, through PluginReflect, to stop configuring a device, and relays the
 * asynchronous outcome as an IPC reply. init supplies the reply callback and the completion
 * listener. requestData marks the presenter as loading and records the action before the call.
 * Whichever of success, error or timeout the plugin reports clears the flag, replies with a JSON
 * code and message under the matching status, and notifies the listener. Once onDestroy has run,
 * outcomes are ignored.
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

public class StopConfigDevicePresenter implements IpcPresenterLisener {
    private static String TAG = SdkUtil.TAG + "-StopConfigDevicePresenter";
    private Handler.Callback mCallback;
    private ActionCompleteListener mActionListener;

    /**
     * Set by requestData and cleared by an outcome; it is left true when an outcome arrives after
     * onDestroy.
     */
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;
    /**
     * Holds only the most recent request's action, which every later outcome reports.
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
     * Nothing from the caller is forwarded except base; the plugin receives only the shared
     * callback.
     */
    public void requestData(Object base, String action) {
        updateLoadingStatus(true);
        mAction = action;

        PluginReflect.stopConfigureDevice(base, operationCallback);
    }

    /**
     * A single instance per presenter, so overlapping requests share it and are told apart by
     * nothing but mAction.
     */
    private IOperationCallback operationCallback = new IOperationCallback() {

        @Override
        public void onSccuess(int code, String message) {
            if (mIsDestroy) {
                return;
            }
            updateLoadingStatus(false);
            // The success reply and the listener notice are both skipped when no reply callback is
            // set, unlike on the error and timeout paths.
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
