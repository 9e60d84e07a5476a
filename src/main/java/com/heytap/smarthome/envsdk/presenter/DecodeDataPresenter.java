/*
 * Checks a decode request, forwards it to the plugin through PluginReflect.decodeData, then relays
 * the answer. requestData marks loading and records the action name first. That way every exit (a
 * validation failure, an exception or a plugin callback) can clear the flag and name the action.
 * Missing or empty inputs are answered through requestFailed. Plugin answers pass through
 * operationCallback, which builds a code-and-message JSON, sends it with a status to
 * IpcEnvImpl.callResult and tells the listener. After onDestroy, plugin answers are ignored.
 */
package com.heytap.smarthome.envsdk.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.heytap.smarthome.envsdk.ipc.IpcEnvImpl;
import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.key.QuickConst;
import com.heytap.smarthome.envsdk.ipc.listener.ActionCompleteListener;
import com.heytap.smarthome.envsdk.ipc.listener.IpcPresenterLisener;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.heytap.smarthome.envsdk.util.PluginReflect;
import com.torrafen.iot.abs.IOperationCallback;

import org.json.JSONObject;

public class DecodeDataPresenter implements IpcPresenterLisener
{
    private static String TAG = SdkUtil.TAG + "-DecodeDataPresenter";
    /**
     * Action name echoed in every result; it is set before validation so failures can report it
     * too.
     */
    private String mAction;
    private ActionCompleteListener mActionListener;
    private Handler.Callback mCallback;
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;

    public DecodeDataPresenter()
    {
    }

    @Override
    public void onDestroy()
    {
        mIsDestroy = true;
    }

    @Override
    public void init(ActionCompleteListener actionListener, Handler.Callback callback)
    {
        mActionListener = actionListener;
        mCallback = callback;

    }

    public void requestData(Object base, String action, JSONObject jsonObject)
    {
        updateLoadingStatus(true);
        mAction = action;

        try
        {
            // getJSONObject throws when the data key is absent or not an object, so such input
            // reaches the catch and is answered with the exception's message.
            JSONObject dataJson = jsonObject.getJSONObject(QuickConst.P_DATA);
            if (dataJson == null)
            {
                //参数缺失
                requestFailed("para data missing");
            } else
            {
                // optString returns an empty string for a missing key, which the emptiness checks
                // below reject.
                String dataSrc = dataJson.optString(QuickConst.KEY_DECODE_DATA_SRC);
                String encodeType = dataJson.optString(QuickConst.KEY_DECODE_TYPE);
                // Source is checked before type, so a request with both empty is reported only as
                // "para dataSrc empty".
                if (TextUtils.isEmpty(dataSrc))
                {
                    requestFailed("para dataSrc empty");
                } else if (TextUtils.isEmpty(encodeType))
                {
                    requestFailed("para encodeType empty");
                } else
                {
                    // Unlike custom actions, no class loader is passed: only the base object, the
                    // two strings and the callback.
                    PluginReflect.decodeData(base, dataSrc, encodeType, operationCallback);
                }
            }
        } catch (Throwable e)
        {
            // Throwable also catches errors thrown synchronously by the plugin call;
            // e.getMessage() may be null.
            e.printStackTrace();
            requestFailed(e.getMessage());
        }
    }

    private IOperationCallback operationCallback = new IOperationCallback()
    {
        @Override
        public void onSccuess(int code, String message)
        {
            // Returning here skips updateLoadingStatus, so isLoading stays true once destroyed.
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            // A success is relayed, and the listener told, only when a result callback was given
            // to init. Unlike the custom-action presenter, any success code counts as completion.
            if (null != mCallback)
            {
                try
                {
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put(QuickConst.P_CODE, code);
                    jsonResult.put(QuickConst.P_MESSAGE, message);

                    IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mAction, jsonResult.toString(), mCallback);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (null != mActionListener)
                {
                    mActionListener.onActionComplete(mAction);
                }
            }
        }

        @Override
        public void onError(int code, String message)
        {
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            try
            {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(QuickConst.P_CODE, code);
                jsonResult.put(QuickConst.P_MESSAGE, message);
                IpcEnvImpl.callResult(Platform.REQ_FAILED, mAction, jsonResult.toString(), mCallback);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            // Error and timeout tell the listener regardless of mCallback or of whether building
            // the JSON failed.
            if (null != mActionListener)
            {
                mActionListener.onActionComplete(mAction);
            }
        }

        @Override
        public void onTimeout(int code, String message)
        {
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            try
            {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(QuickConst.P_CODE, code);
                jsonResult.put(QuickConst.P_MESSAGE, message);
                IpcEnvImpl.callResult(Platform.REQ_TIMEOUT, mAction, jsonResult.toString(), mCallback);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (null != mActionListener)
            {
                mActionListener.onActionComplete(mAction);
            }
        }
    };

    /** Answers a refused request with 1004, clearing loading and telling the listener. */
    private void requestFailed(String message)
    {
        updateLoadingStatus(false);
        IpcEnvImpl.callResult(Platform.REQ_FAILED_PARA, mAction, message, mCallback);
        if (null != mActionListener)
        {
            mActionListener.onActionComplete(mAction);
        }
    }

    public boolean isLoading()
    {
        return this.mIsLoading;
    }

    protected final void updateLoadingStatus(boolean loading)
    {
        this.mIsLoading = loading;
    }

}
