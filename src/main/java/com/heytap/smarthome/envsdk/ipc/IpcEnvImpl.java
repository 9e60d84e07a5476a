/*
 * Bridges a host app to a plugin object that is reached only through reflection. onCreate stores
 * the package name, versions, plugin object and class loader in the SdkManager singleton and
 * starts the plugin; doAction then parses JSON requests and sends each action name to a presenter.
 * Every reply reaches the caller's Handler.Callback as a Message whose what is a Platform code and
 * whose obj is JSON holding "action" and "message". Presenters stay in mHashMap, one per action
 * name, until the same action is requested again or onActionComplete is called for it. Requests
 * depend on onCreate having run first, because the package check and mBase both come from it.
 */
package com.heytap.smarthome.envsdk.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.key.QuickConst;
import com.heytap.smarthome.envsdk.ipc.listener.ActionCompleteListener;
import com.heytap.smarthome.envsdk.ipc.listener.IpcPresenterLisener;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkManager;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.heytap.smarthome.envsdk.presenter.CustomActionPresenter;
import com.heytap.smarthome.envsdk.presenter.DecodeDataPresenter;
import com.heytap.smarthome.envsdk.presenter.EncodeDataPresenter;
import com.heytap.smarthome.envsdk.presenter.QueryDevicePresenter;
import com.heytap.smarthome.envsdk.presenter.ScanDevicePresenter;
import com.heytap.smarthome.envsdk.presenter.SendAccoundPresenter;
import com.heytap.smarthome.envsdk.presenter.StartConfigDevicePresenter;
import com.heytap.smarthome.envsdk.presenter.StartScanDeviceWifiPresenter;
import com.heytap.smarthome.envsdk.presenter.StopConfigDevicePresenter;
import com.heytap.smarthome.envsdk.presenter.StopScanDeviceWifiPresenter;
import com.heytap.smarthome.envsdk.presenter.UpdateDeviceStatusPresenter;
import com.heytap.smarthome.envsdk.util.AppUtil;
import com.heytap.smarthome.envsdk.util.LogUtil;
import com.heytap.smarthome.envsdk.util.PluginReflect;
import com.heytap.smarthome.envsdk.util.ReflectHelp;
import com.torrafen.iot.IBootstrapListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Serves as the ActionCompleteListener handed to each presenter through init, so a finished
 * presenter can have its entry dropped from mHashMap.
 */
public class IpcEnvImpl implements ActionCompleteListener {
    private static String TAG = SdkUtil.TAG;

    // sdk初始化成功之后,会返回一个base
    private Object mBase;

    /**
     * Guards onCreate so that the SdkManager settings and the plugin start happen only once per
     * instance.
     */
    private boolean mInit = false;

    /**
     * Keyed by action name, and holds at most one presenter per action, because each request first
     * clears the old one through cleanHashMap.
     */
    protected ConcurrentHashMap<String,IpcPresenterLisener> mHashMap = new ConcurrentHashMap();

    // bootstrap状态回调
    private IBootstrapListener mBootListener = new IBootstrapListener() {
        @Override
        public void onSuccess() {
            LogUtil.i(TAG, "mBootListener- success of mPkgName:" + SdkManager.getInstance().getPkgName());
        }

        @Override
        public void onError(String message) {
            LogUtil.i(TAG, "mBootListener- fail=" + message );
        }
    };

    /**
     * Builds the reply body, leaving out any key whose value is null or empty: callResult(1001,
     * "", "onCreate success", cb) yields {"message":"onCreate success"} with no action key.
     */
    private static String getJson(String methodName,String msg) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(methodName)) {
            try {
                jsonObject.put(QuickConst.P_ACTION,methodName);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            try {
                jsonObject.put(QuickConst.P_MESSAGE,msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Delivers the result synchronously on the calling thread by invoking callback.handleMessage
     * directly rather than posting to a Handler; a null callback silently drops the result.
     */
    public static void callResult(int code, String methodName ,String msg,Handler.Callback callback) {
        if (null == callback) {
            return;
        }

        Message message = new Message();
        message.what = code;
        message.obj = getJson(methodName,msg);
        callback.handleMessage(message);
    }

    /**
     * Only the first call takes effect; later calls answer REQ_FAILED with "onCreate has init" and
     * leave the stored settings unchanged.
     */
    public void onCreate(Context context,String pkgName,String version,Integer intVersion, Object base,ClassLoader classloader, Handler.Callback callback) {
        if (!mInit) {
            SdkManager.getInstance().setSupportVersion(version);
            SdkManager.getInstance().setVersion(intVersion);
            SdkManager.getInstance().setPkgName(pkgName);
            // The plugin base must be in SdkManager before onPluginCreate runs, because
            // onPluginCreate returns early when SdkManager holds no base.
            SdkManager.getInstance().setPluginBase(base);
            SdkManager.getInstance().setClassLoader(classloader);

            mBase = base;

            // 调用plugin的onCreate
            onPluginCreate(context,base,classloader);

            // Set whatever the outcome of onPluginCreate, which reports its failures only through
            // the log.
            mInit = true;

            LogUtil.i(TAG, "onCreate success");
            callResult(Platform.REQ_SUCCESS, "", "onCreate success", callback);
        } else {
            LogUtil.i(TAG,  "onCreate has init");
            callResult(Platform.REQ_FAILED, "", "onCreate has init", callback);
        }
    }

    public void setDebug(Boolean debug) {
        LogUtil.setDebug(debug);
    }

    public void setSystemDebug(Boolean debug) {
        LogUtil.setSystemLogOpen(debug);
    }

    /**
     * Forwards low memory to the plugin's no-argument onLowMemory via reflection, and only once a
     * plugin base has been registered.
     */
    public void onLowMemory() {
        Object base = SdkManager.getInstance().getPluginBase();

        if (null != base) {
            LogUtil.d("onLowMemory", "env层lowMemory调用");
            ReflectHelp.invoke(base, "onLowMemory",null,null);
        }
    }

    /**
     * Starts the plugin by calling its onCreate(VendorInfo, IBootstrapListener, Context)
     * reflectively. The VendorInfo is built by PluginReflect from the given class loader and the
     * package's vendor data path. Bootstrap results go to mBootListener, which only logs them.
     */
    public void onPluginCreate(Context context, Object base,ClassLoader classLoader) {
        // Returns when SdkManager holds no plugin base; onCreate sets that base just before
        // calling here.
        if (SdkManager.getInstance().getPluginBase() == null) {
            LogUtil.w(TAG, "onPluginCreate sdkConfig-base not null return");
            return;
        }

        if (null == base) {
            LogUtil.w(TAG, "onPluginCreate base null");
            return;
        }

        try {
            Object vendorInfo = PluginReflect.newVendorInfo(classLoader, SdkUtil.getVendorDataPath(context, SdkManager.getInstance().getPkgName()),
                    null, null, null, null);

            if (null == vendorInfo) {
                LogUtil.w(TAG, "onPluginCreate vendorInfo null");
                return;
            }

            Class vendorInfoClass = PluginReflect.getClassVendorInfo(classLoader);

            ReflectHelp.invoke(base,"onCreate",new Class[]{vendorInfoClass,IBootstrapListener.class,Context.class},new Object[]{vendorInfo,mBootListener,context});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * requestJson must parse and contain an "action" string. Otherwise the exception is printed
     * and answered with REQ_FAILED_PARA.
     */
    public void doAction(final Context context,final String pkgName,
            final String requestJson, final Handler.Callback callback) {
        try {
            JSONObject jsonObject = new JSONObject(requestJson);

            String action = jsonObject.getString(QuickConst.P_ACTION);
            LogUtil.i(TAG, "server-come-sendRequest-json=" + requestJson);

            doActionImpl(context, pkgName, action, jsonObject, callback);
        } catch (Throwable t) {
            t.printStackTrace();
            callResult(Platform.REQ_FAILED_PARA, "", t.getMessage(), callback);
        }
    }

    /**
     * The callback is checked first, and a null callback ends the request. A pkgName that differs
     * from the one stored by onCreate gets REQ_FAILED with "para pkgName error". A null pkgName
     * throws at the equals call, and doAction turns that into REQ_FAILED_PARA.
     */
    public void doActionImpl(final Context context, final String pkgName,
            String action, JSONObject jsonObject, final Handler.Callback callback){
        if (null == callback) {
            Log.w(TAG,  action + " internal error : callback null");
            callResult(Platform.REQ_FAILED, action, "callback null",callback);
            return;
        }

        if (!pkgName.equals(SdkManager.getInstance().getPkgName())) {
            Log.w(TAG, action + " para pkgName:" + pkgName +",not equal mPkgName:" + SdkManager.getInstance().getPkgName());
            callResult(Platform.REQ_FAILED, action, "para pkgName error", callback);
            return ;
        }

        // Each named action follows the same steps: destroy and drop any presenter still held for
        // it, create a new one wired to this listener and the callback, register it, then hand it
        // mBase and the request. Exceptions in these cases are only printed, and this method sends
        // no result for them.
        switch (action) {
            // Answers directly, without a presenter: level is the version string given to
            // onCreate, name is the host app's version code, and sdkversion is the integer
            // version.
            case "getVersion":
                try {
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put(QuickConst.KEY_LEVEL,SdkManager.getInstance().getSupportVersion());
                    jsonResult.put(QuickConst.KEY_NAME, AppUtil.getAppVersionCode(context));
                    jsonResult.put(QuickConst.KEY_SDK_VERSION, SdkManager.getInstance().getVersion());

                    callResult(Platform.REQ_SUCCESS, action, jsonResult.toString(), callback);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "startConfigDevice":
                try {
                    cleanHashMap(action);
                    StartConfigDevicePresenter presenter = new StartConfigDevicePresenter();
                    presenter.init(this,callback);

                    // The put comes before requestData so that a completion reported during
                    // requestData finds this entry and removes it.
                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "stopConfigDevice":
                try {
                    cleanHashMap(action);
                    StopConfigDevicePresenter presenter = new StopConfigDevicePresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    // Unlike every other action here, stop passes no request JSON to its
                    // presenter.
                    presenter.requestData(mBase,action);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "queryDeviceStatus":
                try {
                    cleanHashMap(action);
                    QueryDevicePresenter presenter = new QueryDevicePresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "updateDeviceStatus":
                try {
                    cleanHashMap(action);
                    UpdateDeviceStatusPresenter presenter = new UpdateDeviceStatusPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "encodeData":
                try {
                    cleanHashMap(action);
                    EncodeDataPresenter presenter = new EncodeDataPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "decodeData":
                try {
                    cleanHashMap(action);
                    DecodeDataPresenter presenter = new DecodeDataPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "startScanDeviceWifi":
                try {
                    cleanHashMap(action);
                    StartScanDeviceWifiPresenter presenter = new StartScanDeviceWifiPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "stopScanDeviceWifi":
                try {
                    cleanHashMap(action);
                    StopScanDeviceWifiPresenter presenter = new StopScanDeviceWifiPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "scanDevice":
                try {
                    cleanHashMap(action);
                    ScanDevicePresenter presenter = new ScanDevicePresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case "sendAccount":
                try {
                    cleanHashMap(action);
                    SendAccoundPresenter presenter = new SendAccoundPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            default:

                // Any other non-empty action goes to the generic CustomActionPresenter. This
                // branch has no try, so its exceptions reach doAction's catch and are answered
                // with REQ_FAILED_PARA when the call came through doAction.
                if (!TextUtils.isEmpty(action)) {
                    cleanHashMap(action);
                    CustomActionPresenter presenter = new CustomActionPresenter();
                    presenter.init(this,callback);

                    mHashMap.put(action,presenter);

                    presenter.requestData(mBase,action,jsonObject);
                } else {
                    Log.w(TAG, "action is empty");
                    callResult(Platform.REQ_FAILED_PARA, action, "action is empty",callback);
                }
                break;
        }
    }

    /**
     * Destroys the presenter still registered for this action before it is replaced, so that only
     * the newest one per action stays live; it does nothing when none is held.
     */
    private void cleanHashMap(String action) {
        if (mHashMap.containsKey(action)) {
            IpcPresenterLisener listener = mHashMap.get(action);
            if (null != listener) {
                listener.onDestroy();
            }

            mHashMap.remove(action);
        }
    }

    @Override
    public void onActionComplete(String action) {
        if (mHashMap.containsKey(action)) {
            mHashMap.remove(action);
        }
    }
}
