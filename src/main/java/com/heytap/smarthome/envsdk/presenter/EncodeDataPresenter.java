/*
 * Validates an encode request, hands it to the plugin through PluginReflect.encodeData, and relays
 * whatever the plugin reports. Loading is switched on and the action name stored before any check.
 * This lets each way out (a rejected parameter, a thrown exception or a plugin callback) clear the
 * flag and tag the result with that name. Rejections go through requestFailed. Plugin answers go
 * through operationCallback, which packs code and message into JSON for IpcEnvImpl.callResult and
 * then informs the listener. Plugin answers arriving after onDestroy are discarded.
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

public class EncodeDataPresenter implements IpcPresenterLisener
{
    private static String TAG = SdkUtil.TAG + "-EncodeDataPresenter";
    /**
     * Holds the action name attached to each result and to the listener call.
     */
    private String mAction;
    private ActionCompleteListener mActionListener;
    private Handler.Callback mCallback;
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;

    public EncodeDataPresenter()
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
            // A missing or non-object data entry makes getJSONObject throw, so the catch answers
            // it with the exception text.
            JSONObject dataJson = jsonObject.getJSONObject(QuickConst.P_DATA);
            if (dataJson == null)
            {
                //参数缺失
                requestFailed("para data missing");
            } else
            {
                // Both values use the encode-specific keys; optString gives an empty string for an
                // absent key.
                String dataSrc = dataJson.optString(QuickConst.KEY_ENCODE_DATA_SRC);
                String encodeType = dataJson.optString(QuickConst.KEY_ENCODE_TYPE);
                // Source is tested first: with both empty, only "para dataSrc empty" is sent.
                if (TextUtils.isEmpty(dataSrc))
                {
                    requestFailed("para dataSrc empty");
                } else if (TextUtils.isEmpty(encodeType))
                {
                    requestFailed("para encodeType empty");
                } else
                {
                    // The plugin answers later through operationCallback; only base, the two
                    // strings and the callback are passed.
                    PluginReflect.encodeData(base, dataSrc, encodeType, operationCallback);
                }
            }
        } catch (Throwable e)
        {
            // Any Throwable, including one thrown synchronously by the plugin, becomes a parameter
            // failure; its message may be null.
            e.printStackTrace();
            requestFailed(e.getMessage());
        }
    }

    private IOperationCallback operationCallback = new IOperationCallback()
    {
        @Override
        public void onSccuess(int code, String message)
        {
            // A destroyed presenter returns before clearing loading, so isLoading keeps reporting
            // true.
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            // Without a result callback from init, a success is neither relayed nor passed to the
            // listener. When one is present, every success code counts.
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


            // On error and timeout the listener is told even if mCallback was never set or the
            // JSON step threw.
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

    /**
     * True between requestData and the first answer or failure.
     */
    public boolean isLoading()
    {
        return this.mIsLoading;
    }

    protected final void updateLoadingStatus(boolean loading)
    {
        this.mIsLoading = loading;
    }

}
