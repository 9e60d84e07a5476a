import android.content.Context;
import android.os.Handler;

import com.heytap.smarthome.envsdk.ipc.IpcEnvImpl;
import com.torrafen.iot.plugin.VendorPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An example host, run under Robolectric: it starts the layer with the stand-in plugin from stubs/
 * and plays the file that the "requests" property names, printing each reply as
 * "<Message.what> <Message.obj>". A line is "onCreate", "onLowMemory" or "<pkgName> <request JSON>".
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pkgName = context.getPackageName();
        Handler.Callback callback = message -> {
            System.out.println(message.what + " " + message.obj);
            return true;
        };

        IpcEnvImpl env = new IpcEnvImpl();
        env.setDebug(Boolean.getBoolean("debug"));
        env.setSystemDebug(Boolean.getBoolean("debug"));
        VendorPlugin base = new VendorPlugin();
        env.onCreate(context, pkgName, "1", 1, base, base.getClass().getClassLoader(), callback);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
            line = line.trim();
            if (line.equals("onCreate")) {
                env.onCreate(context, pkgName, "1", 1, base, base.getClass().getClassLoader(), callback);
            } else if (line.equals("onLowMemory")) {
                env.onLowMemory();
            } else if (!line.isEmpty()) {
                int space = line.indexOf(' ');
                env.doAction(context, line.substring(0, space), line.substring(space + 1), callback);
            }
        }
    }
}
