package com.heytap.smarthome.envsdk.util;

import android.content.Context;

public class AppUtil
{
    /**
     * The version code of the context's own package, or 0 when the package manager does not know
     * it.
     */
    public static int getAppVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}
