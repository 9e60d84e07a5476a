/*
 * Checks under Robolectric that SdkUtil builds the plugin file and odex paths inside the app's
 * private "cpsdk" and "odex" directories.
 */
package com.heytap.smarthome.envsdk.ipc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    @Test
    public void pluginPathsLieUnderTheAppsOwnDirs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cpsdk = context.getDir("cpsdk", Context.MODE_PRIVATE);

        File apk = SdkUtil.getVendorApkFile(context, "com.a", "2", 3);
        // For package com.a, level "2" and sdk 3, the file is cpsdk/com.a/2/3/com.a_3_sdk.dat, and
        // its parent directory must already exist.
        assertEquals(new File(cpsdk, "com.a/2/3/com.a_3_sdk.dat").getAbsolutePath(), apk.getAbsolutePath());
        assertTrue(apk.getParentFile().isDirectory());

        // The expected path is the canonical odex directory plus "cpsdk", and holds neither the
        // "2" nor the "com.a" passed in.
        assertEquals(context.getDir("odex", Context.MODE_PRIVATE).getCanonicalPath() + File.separator + "cpsdk",
                SdkUtil.getOdexPath(context, "2", "com.a"));
    }
}
