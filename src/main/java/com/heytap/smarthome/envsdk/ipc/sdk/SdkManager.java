/*
 * Process-wide holder for plugin state: a class loader, the plugin base object, its package name,
 * a support-version string, an integer version and four Class references. It only stores and
 * returns values and never loads or checks them. Each getter returns null (or 0 for the version)
 * until its setter has been called, and a later setter replaces the value for every caller.
 * CustomActionPresenter reads the class loader from here at request time.
 */
package com.heytap.smarthome.envsdk.ipc.sdk;

public class SdkManager
{
    public static String TAG = SdkUtil.TAG + "-SdkManager";
    private static SdkManager mInstance;

    /**
     * Class loader handed to reflective plugin calls; it is read again on each custom action
     * request.
     */
    private ClassLoader mClassLoader;

    private Object mBase;

    private String mPkgName;

    private String mSupportVersion;

    private int mVersion;

    private Class classVendorInfo;
    private Class classConnectData;

    private Class classDeviceInfo;

    private Class classControllData;

    private SdkManager()
    {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static SdkManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (SdkManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new SdkManager();
                }
            }
        }
        return mInstance;
    }

    public String getSupportVersion()
    {
        return mSupportVersion;
    }

    public void setSupportVersion(String supportVersion)
    {
        this.mSupportVersion = supportVersion;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public void setVersion(int version)
    {
        this.mVersion = version;
    }

    public String getPkgName()
    {
        return mPkgName;
    }

    public void setPkgName(String pkgName)
    {
        this.mPkgName = pkgName;
    }

    public void setClassLoader(ClassLoader classLoader)
    {
        mClassLoader = classLoader;
    }

    public ClassLoader getClassLoader()
    {
        return mClassLoader;
    }

    public Object getPluginBase()
    {
        return mBase;
    }

    public void setPluginBase(Object base)
    {
        mBase = base;
    }

    public Class getClassVendorInfo()
    {
        return classVendorInfo;
    }

    public void setClassVendorInfo(Class classVendor)
    {
        classVendorInfo = classVendor;
    }

    public Class getClassConnectData()
    {
        return classConnectData;
    }

    public void setClassConnectData(Class classConnectData)
    {
        this.classConnectData = classConnectData;
    }

    public Class getClassDeviceInfo()
    {
        return classDeviceInfo;
    }

    public void setClassDeviceInfo(Class classDeviceInfo)
    {
        this.classDeviceInfo = classDeviceInfo;
    }

    public Class getClassControllData()
    {
        return classControllData;
    }

    public void setClassControllData(Class classControllData)
    {
        this.classControllData = classControllData;
    }


}
