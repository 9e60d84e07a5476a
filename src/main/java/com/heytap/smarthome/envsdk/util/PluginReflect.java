/*
 * Drives device operations inside a separately loaded IoT plugin entirely through reflection,
 * since the host holds plugin objects only as Object. The operation methods ask the plugin for its
 * handler map through getIotHandlers, or for a custom handler by device type. They then invoke a
 * named method on the chosen handler and pass the caller's IOperationCallback straight through, so
 * the handler reports the outcome. The factory methods build the plugin's entity objects by
 * loading their classes from the plugin ClassLoader, then calling setters or a String constructor
 * by name. Loaded entity classes are cached in the SdkManager singleton and reused by later calls.
 * queryDeviceStatus and updateDeviceStatus read that cache directly, so a factory or class lookup
 * has to run before them.
 */
package com.heytap.smarthome.envsdk.util;

import android.util.Log;

import com.heytap.smarthome.envsdk.ipc.key.Platform;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkManager;
import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.torrafen.iot.IotPlatform;
import com.torrafen.iot.abs.IOperationCallback;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Bridges the host to objects inside a plugin whose entity classes are loaded by name from the
 * plugin ClassLoader, so every call goes through ReflectHelp by method name. No public method lets
 * an exception escape. If no handler is found or any reflective step throws, the callback gets
 * onError with REQ_FAILED; only a null plugin leaves it uncalled.
 */
public class PluginReflect {
    /**
     * Log tag for every message in this class, formed by appending a suffix to the SDK-wide tag.
     */
    public static String TAG = SdkUtil.TAG + "-PluginReflect";

    /**
     * 开始执行控制
     */
    public static void startCustomAction(Object plugin, ClassLoader pluginClassLoader,
                                         String deviceType, String method, String config,
                                         IOperationCallback callback) {
        // A null plugin makes the method return without logging anything.
        if (plugin != null) {
            Object customHandlerObj;
            try {
                //1-通过反射拿到自定义处理器
                customHandlerObj = ReflectHelp.invoke(plugin, "getCustomHandler", new Class[]{String.class}, new Object[]{deviceType});

                //2-在自定义处理器上执行指定方法
                if (customHandlerObj != null) {
                    // The handler method name comes from the caller, so any handler method taking
                    // (String, IOperationCallback) can be reached. On success this class makes no
                    // callback of its own, so reporting the result is left to the handler.
                    ReflectHelp.invoke(customHandlerObj, method, new Class[]{String.class, IOperationCallback.class}, new Object[]{config, callback});

                } else {
                    Log.w(TAG, "startCustomAction-customHandler null");
                    callback.onError(Platform.REQ_FAILED, "startCustomAction-customHandler null");
                }
            } catch (Throwable t) {
                // t.toString() gives the exception class name plus its message, and that text
                // becomes the error message handed to onError.
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void startConfigDevice(Object plugin, ClassLoader pluginClassLoader,
                                         Object connectData, Object deviceInfo,
                                         IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                // The unchecked cast only fails if getIotHandlers returns something other than a
                // Map; that ClassCastException is caught below and reported as REQ_FAILED.
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                // The handler map is keyed by Integer, and the handler type is autoboxed. A missing
                // key or a null map is reported through the callback's onError.
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // Both entity classes are resolved through the plugin loader, or taken from
                    // the SdkManager cache if already loaded. The host cannot name these types at
                    // compile time, so they are supplied here as the parameter types of the
                    // handler method.
                    Class clazzConnectData = getClassConnectData(pluginClassLoader);
                    Class clazzDeviceInfo = getClassDeviceInfo(pluginClassLoader);

                    // connectData and deviceInfo are expected to be objects built by
                    // newConnectData and newDeviceInfo, so that their runtime types are the same
                    // plugin-loaded classes used in the parameter list.
                    ReflectHelp.invoke(deviceHandlerObj, "startConfigDevice",
                            new Class[]{clazzConnectData, clazzDeviceInfo, IOperationCallback.class},
                            new Object[]{connectData, deviceInfo, callback});

                } else {
                    Log.w(TAG, "startConfigDevice-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "startConfigDevice-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    /**
     * 停止配网
     */
    public static void stopConfigureDevice(Object plugin, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {

                    // Only the callback is forwarded; any configuration started by
                    // startConfigDevice is identified by the handler itself, not by an argument
                    // here.
                    ReflectHelp.invoke(deviceHandlerObj, "stopConfigureDevice",
                            new Class[]{IOperationCallback.class},
                            new Object[]{callback});

                } else {
                    Log.w(TAG, "stopConfigureDevice-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "stopConfigureDevice-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void decodeData(Object plugin, String input, String encodeType, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // input and encodeType are forwarded unchanged, and any decoding happens
                    // inside the plugin handler, which answers through the callback.
                    ReflectHelp.invoke(deviceHandlerObj, "decodeData",
                            new Class[]{String.class, String.class, IOperationCallback.class},
                            new Object[]{input, encodeType, callback});

                } else {
                    Log.w(TAG, "decodeData-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "decodeData-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void encodeData(Object plugin, String input, String encodeType, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // Uses the same parameter shape as decodeData: two Strings and a callback,
                    // looked up under the name encodeData.
                    ReflectHelp.invoke(deviceHandlerObj, "encodeData",
                            new Class[]{String.class, String.class, IOperationCallback.class},
                            new Object[]{input, encodeType, callback});

                } else {
                    Log.w(TAG, "encodeData-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "encodeData-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    /**
     * 查询设备状态
     */
    public static void queryDeviceStatus(Object plugin, Object deviceInfo, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // Reads the DeviceInfo class straight from the SdkManager cache without
                    // loading it. The class is present only after getClassDeviceInfo has run, for
                    // example through newDeviceInfo or startConfigDevice.
                    Class clazzDeviceInfo = SdkManager.getInstance().getClassDeviceInfo();

                    ReflectHelp.invoke(deviceHandlerObj, "queryDeviceStatus",
                            new Class[]{clazzDeviceInfo, IOperationCallback.class},
                            new Object[]{deviceInfo, callback});

                } else {
                    Log.w(TAG, "queryDeviceStatus-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "queryDeviceStatus-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void updateDeviceStatus(Object plugin, Object deviceInfo, Object controllData, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    Class clazzDeviceInfo = SdkManager.getInstance().getClassDeviceInfo();
                    // Like DeviceInfo, the ControllData class comes only from the cache, which
                    // getClassControllData fills, for example during newControllData.
                    Class clazzControllData = SdkManager.getInstance().getClassControllData();
                    ReflectHelp.invoke(deviceHandlerObj, "updateDeviceStatus",
                            new Class[]{clazzDeviceInfo, clazzControllData, IOperationCallback.class},
                            new Object[]{deviceInfo, controllData, callback});

                } else {
                    Log.w(TAG, "updateDeviceStatus-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "updateDeviceStatus-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    /**
     * 扫描设备
     */
    public static void scanDevice(Object plugin, long timeout, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // timeout is boxed to Long and the lookup type is Long.class, so the handler
                    // method is described with a java.lang.Long parameter, not a primitive long.
                    ReflectHelp.invoke(deviceHandlerObj, "scanDevice",
                            new Class[]{Long.class, IOperationCallback.class},
                            new Object[]{timeout, callback});

                } else {
                    Log.w(TAG, "scanDevice-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "scanDevice-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void startScanDeviceWifi(Object plugin, String input, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // startScanDeviceWifi and stopScanDeviceWifi share one signature, (String,
                    // IOperationCallback), and differ only in the handler method name.
                    ReflectHelp.invoke(deviceHandlerObj, "startScanDeviceWifi",
                            new Class[]{String.class, IOperationCallback.class},
                            new Object[]{input, callback});

                } else {
                    Log.w(TAG, "startScanDeviceWifi-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "startScanDeviceWifi-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void stopScanDeviceWifi(Object plugin, String input, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // input is passed through as given; this class attaches no meaning to it.
                    ReflectHelp.invoke(deviceHandlerObj, "stopScanDeviceWifi",
                            new Class[]{String.class, IOperationCallback.class},
                            new Object[]{input, callback});

                } else {
                    Log.w(TAG, "stopScanDeviceWifi-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "stopScanDeviceWifi-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }

    public static void setAccount(Object plugin, Map<String, String> map, IOperationCallback callback) {
        if (plugin != null) {
            Object deviceHandlerObj;
            try {
                Map<Integer, Object> iotHandlers = (Map<Integer, Object>) ReflectHelp.invoke(plugin, "getIotHandlers");
                deviceHandlerObj = iotHandlers.get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
                if (deviceHandlerObj != null) {
                    // The parameter type is the raw Map.class because generic type arguments are
                    // erased at runtime, so a handler method declared with any Map parameter type
                    // matches.
                    ReflectHelp.invoke(deviceHandlerObj, "setAccount",
                            new Class[]{Map.class, IOperationCallback.class},
                            new Object[]{map, callback});
                } else {
                    Log.w(TAG, "setAccount-deviceHandler null");
                    callback.onError(Platform.REQ_FAILED, "setAccount-deviceHandler null");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onError(Platform.REQ_FAILED, t.toString());
            }
        }
    }


    /**
     * Creates the plugin's ConnectData and fills it through five setters. It returns null when the
     * loader is null, the instance cannot be created, or any setter throws.
     */
    public static Object newConnectData(ClassLoader classLoader,
                                        String deviceSSID, String ssid, String wifiPassword,String secretType,
                                        int configType) {
        Object connectData = null;
        try {
            if (classLoader == null) {
                LogUtil.w(TAG, "newConnectData-classLoader null");
            } else {
                connectData = getConnectDataInstance(classLoader);
                if (connectData == null) {
                    LogUtil.w(TAG, "newConnectData-connectData == null");
                } else {
                    // Setters are found by exact name, so each string must match the plugin method
                    // name character for character.
                    ReflectHelp.invoke(connectData, "setDeviceSSID", new Class[]{String.class}, new Object[]{deviceSSID});
                    ReflectHelp.invoke(connectData, "setSsid", new Class[]{String.class}, new Object[]{ssid});
                    ReflectHelp.invoke(connectData, "setWifiPassword", new Class[]{String.class}, new Object[]{wifiPassword});
                    ReflectHelp.invoke(connectData, "setSecretType", new Class[]{String.class}, new Object[]{secretType});
                    // configType sits boxed as an Integer in the argument array, while int.class
                    // selects a setter declared with a primitive int. A configType of 2 therefore
                    // reaches the setter as int 2.
                    ReflectHelp.invoke(connectData, "setConfigType", new Class[]{int.class}, new Object[]{configType});
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // Returning null here discards an object whose setters ran only partway, so callers
            // never receive a half-filled ConnectData.
            return null;
        }

        return connectData;
    }

    /**
     * Creates the plugin's DeviceInfo and fills its name, uuid, type and config type. Any failure
     * in the chain yields null, the same as newConnectData.
     */
    public static Object newDeviceInfo(ClassLoader classLoader, String deviceUUID, String deviceName,
                                       String type, int configType) {
        Object deviceInfo = null;
        try {
            if (classLoader == null) {
                LogUtil.w(TAG, "newDeviceInfo-classLoader null");
            } else {
                deviceInfo = getDeviceInfoInstance(classLoader);
                if (deviceInfo == null) {
                    LogUtil.w(TAG, "newDeviceInfo-deviceInfo == null");
                } else {
                    // The setter names are used exactly as written, because lookup is by exact
                    // string.
                    ReflectHelp.invoke(deviceInfo, "setDeivceName", new Class[]{String.class}, new Object[]{deviceName});
                    ReflectHelp.invoke(deviceInfo, "setDeivceUuid", new Class[]{String.class}, new Object[]{deviceUUID});
                    ReflectHelp.invoke(deviceInfo, "setType", new Class[]{String.class}, new Object[]{type});
                    // As in newConnectData, configType is matched against a primitive int
                    // parameter.
                    ReflectHelp.invoke(deviceInfo, "setConfigType", new Class[]{int.class}, new Object[]{configType});
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

        return deviceInfo;
    }

    /**
     * Builds the plugin's VendorInfo and sets its data directory from pluginDir. It returns null
     * when the loader is null, construction fails, or the setter throws.
     */
    public static Object newVendorInfo(ClassLoader classLoader, String pluginDir,
                                       String authCode, String brand, Map<String, String> sdkConfig, Map<String, String> thirdInfo) {
        Object vendorInfoObj = null;
        try {
            if (classLoader == null) {
                LogUtil.w(TAG, "newVendorInfo-classLoader null");
            } else {
                vendorInfoObj = getVendorInfoInstance(classLoader);
                if (vendorInfoObj == null) {
                    LogUtil.w(TAG, "newVendorInfo-vendorInfo == null");
                } else {
                    ReflectHelp.invoke(vendorInfoObj, "setDataDir", new Class[]{String.class}, new Object[]{pluginDir});
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        return vendorInfoObj;
    }

    /**
     * ControllData is created through a single-String constructor taking statusString, with no
     * setters. On any failure the result is null.
     */
    public static Object newControllData(ClassLoader classLoader, String statusString) {
        Object controllDataObj = null;
        try {
            if (classLoader == null) {
                LogUtil.w(TAG, "newControllData-classLoader null");
            } else {
                // The instance comes from the String constructor of the cached or freshly loaded
                // ControllData class. A failure inside that helper is already swallowed there and
                // shows up as null.
                controllDataObj = getControllDataInstance(classLoader, statusString);
                if (controllDataObj == null) {
                    LogUtil.w(TAG, "newControllData-controllData == null-");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        return controllDataObj;
    }


    /**
     * Returns a new ConnectData through its no-argument constructor, or null if the class cannot
     * be resolved or construction throws.
     */
    private static Object getConnectDataInstance(ClassLoader classLoader) {
        Object obj = null;
        Class<?> clazz = getClassConnectData(classLoader);
        if (clazz != null) {
            try {
                // getConstructor() finds only a public no-argument constructor. If none exists,
                // the NoSuchMethodException is caught below and the result stays null.
                Constructor constructor = clazz.getConstructor();
                obj = constructor.newInstance();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Resolves the ConnectData class cache-first. A null loader is rejected before the cache is
     * checked, even when a class is already cached.
     */
    public static Class getClassConnectData(ClassLoader classLoader) {
        if (classLoader == null) {
            LogUtil.e(TAG, "getClassConnectData-classLoader null");
            return null;
        }
        try {
            // Once a class is cached, the loader argument is used only for the null check above,
            // so classes from the first successful load are reused for later loaders.
            if (SdkManager.getInstance().getClassConnectData() != null) {
                return SdkManager.getInstance().getClassConnectData();
            }
            if (classLoader != null) {
                // loadClass takes the fully qualified name. If it throws, nothing is cached, so
                // the next call tries the load again.
                Class<?> clazz = classLoader.loadClass("com.torrafen.iot.entity.ConnectData");
                SdkManager.getInstance().setClassConnectData(clazz);
                return clazz;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Same construction path as getConnectDataInstance, but resolving the DeviceInfo class.
     */
    private static Object getDeviceInfoInstance(ClassLoader classLoader) {
        Object obj = null;
        Class<?> clazz = getClassDeviceInfo(classLoader);
        if (clazz != null) {
            try {
                Constructor constructor = clazz.getConstructor();
                obj = constructor.newInstance();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Cache-first lookup of DeviceInfo. This is the method that fills the cache read directly by
     * queryDeviceStatus and updateDeviceStatus.
     */
    public static Class getClassDeviceInfo(ClassLoader classLoader) {
        if (classLoader == null) {
            LogUtil.e(TAG, "getClassDeviceInfo-classLoader null");
            return null;
        }
        try {
            if (SdkManager.getInstance().getClassDeviceInfo() != null) {
                return SdkManager.getInstance().getClassDeviceInfo();
            }
            if (classLoader != null) {
                // A successful load is stored in SdkManager before being returned, so later
                // lookups skip the class loader.
                Class<?> clazz = classLoader.loadClass("com.torrafen.iot.entity.DeviceInfo");
                SdkManager.getInstance().setClassDeviceInfo(clazz);
                return clazz;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other entity factories, ControllData is built through a constructor that takes
     * the status string, not through a no-argument constructor and setters.
     */
    private static Object getControllDataInstance(ClassLoader classLoader, String statusString) {
        Object obj = null;
        Class<?> clazz = getClassControllData(classLoader);
        if (clazz != null) {
            try {
                // This requires a public constructor with exactly one String parameter.
                // statusString is passed through even when it is null.
                Constructor constructor = clazz.getConstructor(String.class);
                obj = constructor.newInstance(statusString);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Cache-first lookup of ControllData, whose result also serves updateDeviceStatus through the
     * SdkManager cache.
     */
    public static Class getClassControllData(ClassLoader classLoader) {
        if (classLoader == null) {
            LogUtil.e(TAG, "getClassControllData-classLoader null");
            return null;
        }
        try {
            if (SdkManager.getInstance().getClassControllData() != null) {
                return SdkManager.getInstance().getClassControllData();
            }
            if (classLoader != null) {
                // If the load fails, the cache entry stays unset and null is returned.
                Class<?> clazz = classLoader.loadClass("com.torrafen.iot.entity.ControllData");
                SdkManager.getInstance().setClassControllData(clazz);
                return clazz;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Public entry point that builds a VendorInfo through its public no-argument constructor. It
     * returns null if the class is unavailable or construction throws.
     */
    public static Object getVendorInfoInstance(ClassLoader classLoader) {
        Object obj = null;
        Class<?> clazz = getClassVendorInfo(classLoader);
        if (clazz != null) {
            try {
                Constructor constructor = clazz.getConstructor();
                obj = constructor.newInstance();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Cache-first lookup of VendorInfo, following the same null-loader, cache and load-then-store
     * steps as the other class getters.
     */
    public static Class getClassVendorInfo(ClassLoader classLoader) {
        if (classLoader == null) {
            LogUtil.e(TAG, "getClassVendorInfo-classLoader null");
            return null;
        }
        try {
            if (SdkManager.getInstance().getClassVendorInfo() != null) {
                return SdkManager.getInstance().getClassVendorInfo();
            }
            if (classLoader != null) {
                // The loaded class is cached in SdkManager so that later calls return it without
                // using the loader again.
                Class<?> clazz = classLoader.loadClass("com.torrafen.iot.entity.VendorInfo");
                SdkManager.getInstance().setClassVendorInfo(clazz);
                return clazz;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

}
