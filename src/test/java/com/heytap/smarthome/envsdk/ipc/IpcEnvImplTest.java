/*
 * Drives IpcEnvImpl through onCreate, doAction, onLowMemory and its two debug switches, with a
 * VendorPlugin whose DeviceHandler answers each request at once from devices held in memory. Every
 * reply Message is copied into replies, starting with the one from setUp's onCreate. request sends
 * one JSON request and checks that exactly one reply came back with the expected what, then answer
 * unwraps the plugin's own code and message from that reply. The request strings use single
 * quotes, which org.json's parser accepts.
 */
package com.heytap.smarthome.envsdk.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Message;

import com.heytap.smarthome.envsdk.ipc.sdk.SdkUtil;
import com.torrafen.iot.IotPlatform;
import com.torrafen.iot.plugin.DeviceHandler;
import com.torrafen.iot.plugin.VendorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives IpcEnvImpl as a host does, with the stand-in plugin from stubs/. Each test starts its own
 * IpcEnvImpl and plugin, so none depends on another's order.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcEnvImplTest {
    /**
     * The uuid lamp-1 and type lamp are what later assertions check and what the custom action
     * "lamp.devices" depends on.
     */
    private static final String LAMP = "{'deviceUuid':'lamp-1','deviceName':'Desk lamp','type':'lamp'}";
    /**
     * Carries both connectData and deviceInfo. DeviceHandler.startConfigDevice needs ssid and
     * deviceUuid, stores the device under its uuid and marks it as the one being configured, which
     * the stop, scan and custom-action tests build on.
     */
    private static final String START_LAMP = "{'action':'startConfigDevice','data':{'connectData':"
            + "{'deviceSsid':'lamp-ap','ssid':'home','wifiPassword':'pw','secretType':'WPA2','configType':1},"
            + "'deviceInfo':" + LAMP + "}}";

    private Context context;
    private String pkgName;
    /**
     * Collects every reply in arrival order, so index 0 is always setUp's onCreate reply.
     */
    private final List<Message> replies = new ArrayList<>();
    private VendorPlugin plugin;
    private IpcEnvImpl env;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pkgName = context.getPackageName();
        plugin = new VendorPlugin();
        env = new IpcEnvImpl();
        // Level "7" and sdk version 9 come back later as "level" and "sdkversion" in the
        // getVersion test.
        env.onCreate(context, pkgName, "7", 9, plugin, plugin.getClass().getClassLoader(), this::reply);
    }

    private boolean reply(Message message) {
        // Keeps a copy made by Message.obtain, so the record does not share the Message object the
        // callback was handed. Returning true marks the message as handled for Handler.Callback.
        replies.add(Message.obtain(message));
        return true;
    }

    /** Sends one request and gives the single reply it got, after checking its code. */
    private JSONObject request(int code, String json) throws Exception {
        // Only replies added by this call are counted, so earlier replies, including onCreate's,
        // do not count toward the one-reply check.
        int before = replies.size();
        env.doAction(context, pkgName, json, this::reply);
        assertEquals(before + 1, replies.size());
        assertEquals(code, replies.get(before).what);
        // The reply's obj must be a String of JSON, otherwise the cast throws ClassCastException.
        return new JSONObject((String) replies.get(before).obj);
    }

    /** The plugin's answer, which a presenter wraps as {"code":..,"message":..} in the reply. */
    private static JSONObject answer(JSONObject reply) throws Exception {
        // The reply's message field is itself a JSON string, for example
        // {"code":0,"message":"..."}, so it is parsed a second time.
        return new JSONObject(reply.getString("message"));
    }

    private static String stdout(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The autoflushing PrintStream writes straight into the buffer; finally restores the real
        // stream even if run throws.
        System.setOut(new PrintStream(captured, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void onCreateStartsThePluginWithItsDataDirOnce() throws Exception {
        assertEquals(1001, replies.get(0).what);
        assertEquals("onCreate success", new JSONObject((String) replies.get(0).obj).getString("message"));
        // VendorPlugin.onCreate reports success only when this data directory exists, so matching
        // the path also shows the layer passed the directory it prepared.
        assertEquals(SdkUtil.getVendorDataPath(context, pkgName), plugin.getVendorInfo().getDataDir());

        // A second onCreate on the same env is expected to be refused with 1002 and "onCreate has
        // init".
        env.onCreate(context, pkgName, "7", 9, plugin, plugin.getClass().getClassLoader(), this::reply);
        assertEquals(1002, replies.get(1).what);
        assertEquals("onCreate has init", new JSONObject((String) replies.get(1).obj).getString("message"));

        // The plugin bootstrapped: IpcEnvImpl's listener logs its success.
        env.setSystemDebug(true);
        try {
            // A fresh IpcEnvImpl runs onCreate again with the same plugin, and its success log
            // line must reach stdout.
            String out = stdout(() -> new IpcEnvImpl().onCreate(context, pkgName, "7", 9, plugin,
                    plugin.getClass().getClassLoader(), this::reply));
            assertTrue(out, out.contains("mBootListener- success of mPkgName:" + pkgName));
        } finally {
            // Reset in finally, even when the assertion fails, so a switch that outlives this env
            // does not leave later tests printing.
            env.setSystemDebug(false);
        }
    }

    @Test
    public void loggingFollowsDebugAndSystemDebug() {
        String request = "{'action':'getVersion'}";
        env.setDebug(true);
        env.setSystemDebug(true);
        // Clearing first means only logs from this one request are counted.
        ShadowLog.clear();
        String on = stdout(() -> env.doAction(context, pkgName, request, this::reply));
        // With system debug on, the request JSON is expected to appear verbatim after this prefix
        // on stdout; with debug on, lines are also expected under SdkUtil.TAG.
        assertTrue(on.contains("server-come-sendRequest-json=" + request));
        assertFalse(ShadowLog.getLogsForTag(SdkUtil.TAG).isEmpty());

        env.setDebug(false);
        env.setSystemDebug(false);
        ShadowLog.clear();
        String off = stdout(() -> env.doAction(context, pkgName, request, this::reply));
        assertFalse(off.contains("server-come-sendRequest-json"));
        assertTrue(ShadowLog.getLogsForTag(SdkUtil.TAG).isEmpty());
    }

    /**
     * START_LAMP and startScanDeviceWifi leave DeviceHandler holding a Wi-Fi scan.
     * VendorPlugin.onLowMemory calls dropWifiScan, which clears it, so the later stop finds no
     * scan and the plugin's onError gives 1002.
     */
    @Test
    public void onLowMemoryReachesThePluginAndEndsItsWifiScan() throws Exception {
        request(1001, START_LAMP);
        request(1001, "{'action':'startScanDeviceWifi','data':{}}");

        env.onLowMemory();

        request(1002, "{'action':'stopScanDeviceWifi','data':{}}");
    }

    @Test
    public void getVersionReportsLevelAppVersionCodeAndSdkVersion() throws Exception {
        // AppUtil reads versionCode from the package manager, so 42 set on the Robolectric shadow
        // is expected to come back as "name".
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkgName).versionCode = 42;

        JSONObject reply = request(1001, "{'action':'getVersion'}");

        assertEquals("getVersion", reply.getString("action"));
        JSONObject version = answer(reply);
        assertEquals("7", version.getString("level"));
        assertEquals(42, version.getInt("name"));
        assertEquals(9, version.getInt("sdkversion"));
    }

    @Test
    public void configuredDeviceKeepsTheStatusThatIsSet() throws Exception {
        // Code 0 is the value startConfigDevice passes to onSccuess, and its message is the stored
        // device as JSON.
        JSONObject started = answer(request(1001, START_LAMP));
        assertEquals(0, started.getInt("code"));
        JSONObject device = new JSONObject(started.getString("message"));
        assertEquals("lamp-1", device.getString("deviceUuid"));
        assertEquals("home", device.getString("ssid"));

        // updateDeviceStatus puts "status" on the stored device object itself, so the next
        // queryDeviceStatus returns "on".
        request(1001, "{'action':'updateDeviceStatus','data':{'deviceInfo':" + LAMP + ",'controlData':'on'}}");
        JSONObject queried = answer(request(1001, "{'action':'queryDeviceStatus','data':{'deviceInfo':" + LAMP + "}}"));
        assertEquals("on", new JSONObject(queried.getString("message")).getString("status"));
    }

    @Test
    public void deviceRequestsRefuseUnknownDevicesAndMissingParts() throws Exception {
        // fan-9 was never configured, so DeviceHandler.configured answers onError with
        // ERR_DEVICE_NOT_FOUND and the reply carries 1002.
        JSONObject unknown = answer(request(1002, "{'action':'queryDeviceStatus','data':{'deviceInfo':{'deviceUuid':'fan-9'}}}"));
        assertEquals(IotPlatform.ConnectCode.ERR_DEVICE_NOT_FOUND, unknown.getInt("code"));
        unknown = answer(request(1002, "{'action':'updateDeviceStatus','data':{'deviceInfo':{'deviceUuid':'fan-9'},'controlData':'on'}}"));
        assertEquals(IotPlatform.ConnectCode.ERR_DEVICE_NOT_FOUND, unknown.getInt("code"));

        // Without connectData the request is expected to be refused with 1004, not the 1002 that
        // an onError from DeviceHandler gives.
        request(1004, "{'action':'startConfigDevice','data':{'deviceInfo':" + LAMP + "}}");
    }

    @Test
    public void stopConfigDeviceNeedsARunningConfiguration() throws Exception {
        // With no configuration running, configuring is null and stopConfigureDevice answers
        // onError (1002). After START_LAMP it succeeds, even though the request has no data part.
        request(1002, "{'action':'stopConfigDevice'}");
        request(1001, START_LAMP);
        request(1001, "{'action':'stopConfigDevice'}");
    }

    @Test
    public void decodeDataGivesBackWhatEncodeDataMade() throws Exception {
        String encoded = answer(request(1001, "{'action':'encodeData','data':{'dataSrc':'hello lamp','encodeType':'hex'}}"))
                .getString("message");
        assertEquals("68656c6c6f206c616d70", encoded);

        // decodeData parses the digits two at a time back into bytes, so the round trip gives back
        // the original text.
        JSONObject decoded = answer(request(1001, "{'action':'decodeData','data':{'dataSrc':'" + encoded + "','decodeType':'hex'}}"));
        assertEquals("hello lamp", decoded.getString("message"));
    }

    @Test
    public void encodeAndDecodeRefuseMissingData() throws Exception {
        // An empty dataSrc, or decodeData without decodeType, is refused with 1004 and the layer's
        // own message, which is read from the reply itself rather than through answer.
        assertEquals("para dataSrc empty",
                request(1004, "{'action':'encodeData','data':{'dataSrc':'','encodeType':'hex'}}").getString("message"));
        assertEquals("para encodeType empty",
                request(1004, "{'action':'decodeData','data':{'dataSrc':'aGk='}}").getString("message"));
        // A request with no data part at all is also refused with 1004.
        request(1004, "{'action':'encodeData'}");
    }

    @Test
    public void wifiScanStopsOnlyWhenStarted() throws Exception {
        // No scan has started, so wifiScan is null and stopScanDeviceWifi answers onError (1002).
        request(1002, "{'action':'stopScanDeviceWifi'}");
        request(1001, START_LAMP);
        // startScanDeviceWifi lists the deviceSsid of each configured device, so START_LAMP's
        // lamp-ap comes first.
        JSONArray ssids = new JSONArray(answer(request(1001, "{'action':'startScanDeviceWifi','data':{}}")).getString("message"));
        assertEquals("lamp-ap", ssids.getString(0));
        request(1001, "{'action':'stopScanDeviceWifi','data':{}}");
    }

    @Test
    public void scanDeviceFindsConfiguredDevicesOrTimesOut() throws Exception {
        // With no device configured, scanDevice answers onTimeout and the reply carries 1003. Once
        // the lamp is configured, scanning succeeds even without a timeout.
        request(1003, "{'action':'scanDevice','data':{'timeout':100}}");
        request(1001, START_LAMP);
        JSONArray found = new JSONArray(answer(request(1001, "{'action':'scanDevice','data':{}}")).getString("message"));
        assertEquals(1, found.length());
        assertEquals("lamp-1", found.getJSONObject(0).getString("deviceUuid"));
    }

    @Test
    public void sendAccountHandsEveryKeyAsAString() throws Exception {
        // The uid is a JSON number, but DeviceHandler is expected to receive "1001" as a String.
        request(1001, "{'action':'sendAccount','data':{'user':'alice','uid':1001}}");

        // getIotHandlers builds a new map on each call, but it holds the plugin's single
        // DeviceHandler, so this reads the account that setAccount stored.
        DeviceHandler handler = (DeviceHandler) plugin.getIotHandlers().get(IotPlatform.HandlerType.HANDLER_DEVICE_MANAGER);
        assertEquals("alice", handler.getAccount().get("user"));
        assertEquals("1001", handler.getAccount().get("uid"));
    }

    @Test
    public void customActionReachesTheTypesHandler() throws Exception {
        // VendorPlugin.getCustomHandler gives null until a device of that type exists, so the lamp
        // is configured first.
        request(1001, START_LAMP);

        // "lamp.devices" reaches CustomHandler.devices for type lamp. Its answer holds the
        // request's data as the config string and the configured lamps, and the reply echoes the
        // action.
        JSONObject reply = request(1001, "{'action':'lamp.devices','data':{'room':'study'}}");
        assertEquals("lamp.devices", reply.getString("action"));
        JSONObject handled = new JSONObject(answer(reply).getString("message"));
        assertEquals("study", new JSONObject(handled.getString("config")).getString("room"));
        assertEquals("lamp-1", handled.getJSONArray("devices").getJSONObject(0).getString("deviceUuid"));

        // An action without a dot, and one with two dots, are both expected to be refused with
        // 1004.
        request(1004, "{'action':'ab'}");
        request(1004, "{'action':'a.b.c'}");
    }

    @Test
    public void doActionRefusesAnotherPackageAndAnEmptyAction() throws Exception {
        // Called directly because request always sends this test's own package name. Another
        // package is refused with 1002 and "para pkgName error".
        env.doAction(context, "other.pkg", "{'action':'getVersion'}", this::reply);
        Message refused = replies.get(replies.size() - 1);
        assertEquals(1002, refused.what);
        assertEquals("para pkgName error", new JSONObject((String) refused.obj).getString("message"));

        assertEquals("action is empty", request(1004, "{'action':''}").getString("message"));
    }
}
