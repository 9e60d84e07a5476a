/*
 * Runs a plugin-defined custom action named "<part1>.<part2>" and relays the plugin's answer.
 * requestData splits the name and reads the class loader from SdkManager. It hands both parts,
 * plus the request's data string, to PluginReflect.startCustomAction along with the shared
 * operationCallback. That callback clears the loading flag and wraps code and message in JSON. It
 * passes the JSON with a status constant to IpcEnvImpl.callResult on the Handler.Callback given to
 * init, then informs the completion listener. init should run before requestData so results have a
 * destination; after onDestroy, plugin answers are dropped, though a synchronous failure inside
 * requestData is still reported.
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

public class CustomActionPresenter implements IpcPresenterLisener
{
    private static String TAG = SdkUtil.TAG + "-CustomActionPresenter";
    /**
     * Name of the request in flight. A new requestData replaces it, so callbacks report whichever
     * valid name came last.
     */
    private String mActionAll;

    private ActionCompleteListener mActionListener;
    private Handler.Callback mCallback;
    private boolean mIsLoading = false;
    private boolean mIsDestroy = false;

    public CustomActionPresenter()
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

    public void requestData(Object base, String actionAll, JSONObject jsonObject)
    {
        // The dot is escaped because split takes a regex. "light.on" gives two parts and is
        // accepted. "a.b.c" gives three parts and "a." gives one, because trailing empty strings
        // are dropped, so both are refused.
        String[] keys = actionAll.split("\\.");
        if (keys != null && keys.length == 2)
        {
            mActionAll = actionAll;

            ClassLoader classLoader = SdkManager.getInstance().getClassLoader();

            // Loading is set before the reflective call; the callback method that answers, or
            // requestFailed, clears it.
            updateLoadingStatus(true);

            //调用插件中的自定义动作
            try
            {
                // optString yields an empty string when the key is missing, and a nested object
                // arrives as its JSON text. A null jsonObject throws here and lands in the catch.
                String dataJson = jsonObject.optString(QuickConst.P_DATA);
                PluginReflect.startCustomAction(base, classLoader, keys[0], keys[1], dataJson, operationCallback);
            } catch (Throwable e)
            {
                e.printStackTrace();
                requestFailed(e.getMessage());
            }

        } else
        {
            Log.w(TAG, "action custom but not 2 part-actionAll=" + actionAll);
            // This branch leaves the loading flag, mActionAll and the listener untouched.
            IpcEnvImpl.callResult(Platform.REQ_FAILED_PARA, actionAll, "action custom but not 2 part-actionAll=" + actionAll, mCallback);
        }
    }

    private IOperationCallback operationCallback = new IOperationCallback()
    {
        @Override
        public void onSccuess(int code, String message)
        {
            LogUtil.i(TAG, "onSccuess-s=" + message + ",code=" + code);
            // Returning before updateLoadingStatus leaves isLoading true after destruction.
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            if (null != mCallback)
            {
                try
                {
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put(QuickConst.P_CODE, code);
                    jsonResult.put(QuickConst.P_MESSAGE, message);
                    LogUtil.i(TAG, mActionAll + "-CustomActionPresenter-getIotIpcResult-" + jsonResult.toString());
                    IpcEnvImpl.callResult(Platform.REQ_SUCCESS, mActionAll, jsonResult.toString(), mCallback);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Only code 0 counts as completion: a success call with code 5 still sends
                // REQ_SUCCESS, but the listener hears nothing.
                if (code == 0 && null != mActionListener)
                {
                    mActionListener.onActionComplete(mActionAll);
                }
            }
        }

        @Override
        public void onError(int code, String message)
        {
            Log.i(TAG, "onError-s=" + message + ",code=" + code);
            if (mIsDestroy)
            {
                return;
            }
            updateLoadingStatus(false);
            try
            {
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(QuickConst.P_MESSAGE, message);
                jsonResult.put(QuickConst.P_CODE, code);
                IpcEnvImpl.callResult(Platform.REQ_FAILED, mActionAll, jsonResult.toString(), mCallback);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            // Unlike success, error and timeout reach the listener for any code, and neither
            // checks mCallback before callResult.
            if (null != mActionListener)
            {
                mActionListener.onActionComplete(mActionAll);
            }
        }

        @Override
        public void onTimeout(int code, String message)
        {
            Log.i(TAG, "onTimeout-s=" + message + ",code=" + code);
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
                IpcEnvImpl.callResult(Platform.REQ_TIMEOUT, mActionAll, jsonResult.toString(), mCallback);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (null != mActionListener)
            {
                mActionListener.onActionComplete(mActionAll);
            }
        }
    };

    /** Answers a refused request with 1004, clearing loading and telling the listener. */
    private void requestFailed(String message)
    {
        updateLoadingStatus(false);
        IpcEnvImpl.callResult(Platform.REQ_FAILED_PARA, mActionAll, message, mCallback);
        if (null != mActionListener)
        {
            mActionListener.onActionComplete(mActionAll);
        }
    }

    /**
     * True from a valid requestData until the first callback or failure clears it.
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
