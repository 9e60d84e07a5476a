package com.heytap.smarthome.envsdk.ipc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpcEnvImplTest {
    private Context context;
    private String pkgName;
    private final List<Message> replies = new ArrayList<>();
    private IpcEnvImpl env;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pkgName = context.getPackageName();
        env = new IpcEnvImpl();
        env.onCreate(context, pkgName, "7", 9, new Object(), getClass().getClassLoader(), this::reply);
    }

    private boolean reply(Message message) {
        Message copy = new Message();
        copy.what = message.what;
        copy.obj = message.obj;
        replies.add(copy);
        return true;
    }

    private JSONObject lastReply(int code) throws Exception {
        Message last = replies.get(replies.size() - 1);
        assertEquals(code, last.what);
        return new JSONObject((String) last.obj);
    }

    @Test
    public void getVersionReportsLevelAppVersionCodeAndSdkVersion() throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkgName).versionCode = 42;

        env.doAction(context, pkgName, "{\"action\":\"getVersion\"}", this::reply);

        JSONObject reply = lastReply(1001);
        assertEquals("getVersion", reply.getString("action"));
        JSONObject message = new JSONObject(reply.getString("message"));
        assertEquals("7", message.getString("level"));
        assertEquals(42, message.getInt("name"));
        assertEquals(9, message.getInt("sdkversion"));
    }
}
