/*
 * Builds paths inside the app-private "cpsdk" folder that holds a plugin per package and version,
 * and creates the directories. Paths nest as cpsdk/<package>/<supportVersion>/<version>, with a
 * sibling cpsdk/<package>/data folder. Each directory method makes any missing level as a side
 * effect and returns the path as a string. The odex path is the exception: it is only composed,
 * not created.
 */
package com.heytap.smarthome.envsdk.ipc.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class SdkUtil
{
    public static String TAG = "iotSDKIpc";
    public static String PLUGIN_DATA = "data";
    public static String ROOT = "cpsdk";
    public static String PLUGIN_NAME = "sdk.dat";

    /**
     * Only the parent directories are created, not the file. Example: package "p" with version 3
     * gives a file named "p_3_sdk.dat" in cpsdk/p/<supportVersion>/3.
     */
    public static File getVendorApkFile(Context context, String packageName, String supportVersion, int version)
    {
        return new File(getPluginDir(context, packageName, supportVersion, version), packageName + "_" + version + "_" + PLUGIN_NAME);
    }

    public static String getOdexPath(Context context, String supportVersion, String packageName)
            throws IOException
    {
        // getCanonicalPath resolves links and can throw IOException, which passes to the caller.
        return context.getDir("odex", Context.MODE_PRIVATE).getCanonicalPath() + File.separator + ROOT;
    }

    public static String getVendorDataPath(Context context, String packageName)
    {
        File outFile = new File(getPluginBaseDir(context, packageName) + File.separator + PLUGIN_DATA);
        if (!outFile.exists())
        {
            outFile.mkdirs();
        }
        return outFile.getAbsolutePath();
    }

    public static String getPluginBaseDir(Context context, String packageName)
    {

        File pluginFile = context.getDir(ROOT, Context.MODE_PRIVATE);
        if (!pluginFile.exists())
        {
            pluginFile.mkdirs();
        }

        String path = pluginFile.getAbsolutePath() + File.separator + packageName;

        File vendorPath = new File(path);
        if (!vendorPath.exists())
        {
            vendorPath.mkdirs();
        }
        return path;
    }

    /**
     * Returns the plugin root dir + packageName/supportVersion/version, creating it if missing.
     */
    public static String getPluginDir(Context context, String packageName, String supportVersion, int version)
    {

        File pluginFile = context.getDir(ROOT, Context.MODE_PRIVATE);
        if (!pluginFile.exists())
        {
            pluginFile.mkdirs();
        }

        // getSupportPath has already created the levels above, so only the version folder may
        // still be missing here.
        String path = getSupportPath(context, packageName, supportVersion) + File.separator + version;

        File vendorPath = new File(path);
        if (!vendorPath.exists())
        {
            vendorPath.mkdirs();
        }
        return path;
    }


    public static String getSupportPath(Context context, String packageName, String supportVersion)
    {

        File pluginFile = context.getDir(ROOT, Context.MODE_PRIVATE);
        if (!pluginFile.exists())
        {
            pluginFile.mkdirs();
        }

        // String concatenation turns a null supportVersion or packageName into a literal "null"
        // folder name.
        String path = pluginFile.getAbsolutePath() + File.separator + packageName + File.separator + supportVersion;

        File vendorPath = new File(path);
        if (!vendorPath.exists())
        {
            vendorPath.mkdirs();
        }
        return path;
    }
}
