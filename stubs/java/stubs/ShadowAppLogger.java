/*
 * Stand-in for the native library "logger", the core of the analytics logger, which can't be had here.
 * Robolectric shadows (robolectric.properties: instrumentedPackages=com.torsavik, shadows=...) give
 * AppLogger's native methods this behaviour: each call records a line of its name and arguments; a line
 * goes to AppLogger.log while setDebugLog has set a mode other than DEBUG_MODE_OFF, and is posted with
 * AppLogger.sync to COLLECTOR/log, where the system property "logger.collector" names a COLLECTOR URL.
 * enableOnlineConfig fetches COLLECTOR/config (key=value lines); enableCrashReport installs CrashHandler.
 */
package stubs;

import com.torsavik.AppLogger;
import com.torsavik.CrashHandler;
import com.torsavik.util.DeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each replaced call is turned into one space-separated line of its name and arguments; for
 * example, onBuy("a", "b", 2, 1.5f, "USD") gives "onBuy a b 2 1.5 USD". keep passes the line to
 * AppLogger.log unless debugMode is off, and queues it only while the collector property is set.
 * post then joins and empties the queue under its lock and sends it through AppLogger.sync, so
 * each call posts at once, and nothing is sent without a collector. getOnlineConfig reads the map
 * that ShadowSyncHttp fills from a TASK_CONFIG answer with code 200. reset clears the map, the
 * queue and debugMode between tests.
 */
@Implements(AppLogger.class)
public class ShadowAppLogger {
    static final int TASK_POST = 1;
    static final int TASK_CONFIG = 2;
    private static final int TIMEOUT_MS = 5000;

    static final Map<String, String> config = new HashMap<>();
    private static final List<String> pending = new ArrayList<>();
    private static int debugMode = AppLogger.DEBUG_MODE_OFF;

    @Resetter
    public static void reset() {
        config.clear();
        pending.clear();
        debugMode = AppLogger.DEBUG_MODE_OFF;
    }

    private static String collector() {
        return System.getProperty("logger.collector");
    }

    /** Hands a line to the debug log and keeps it for the collector. */
    static void keep(String line) {
        if (debugMode != AppLogger.DEBUG_MODE_OFF) {
            AppLogger.log(line);
        }
        if (collector() != null) {
            synchronized (pending) {
                pending.add(line);
            }
        }
    }

    /** Posts the lines kept so far to the collector. */
    static void post() {
        String body;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            body = String.join("\n", pending);
            pending.clear();
        }
        AppLogger.sync(TASK_POST, collector() + "/log", "POST", body.getBytes(StandardCharsets.UTF_8), TIMEOUT_MS);
    }

    private static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        keep(line.toString());
        post();
    }

    @Implementation
    protected static void onInit(String appId, String channel) {
        record("init", appId != null ? appId : DeviceInfo.getAppID(), channel != null ? channel : DeviceInfo.getChannel(),
                DeviceInfo.getBrand(), DeviceInfo.getModel(), DeviceInfo.getAndroidVersion(), DeviceInfo.getLanguage(),
                DeviceInfo.getResolution(), DeviceInfo.getNetwork());
    }

    @Implementation
    protected static void setEnv() {
    }

    @Implementation
    protected static void setDebugLog(int level, int mode) {
        debugMode = mode;
    }

    @Implementation
    protected static void enableCrashReport() {
        CrashHandler.initHandler();
    }

    @Implementation
    protected static void enableOnlineConfig() {
        if (collector() != null) {
            AppLogger.sync(TASK_CONFIG, collector() + "/config", "GET", null, TIMEOUT_MS);
        }
    }

    @Implementation
    protected static String getOnlineConfig(String key, String defaultValue) {
        return config.getOrDefault(key, defaultValue);
    }

    @Implementation
    protected static void setUser(String userid, int level, String nickname, String logo, String extra) {
        record("setUser", userid, level, nickname, logo, extra);
    }

    @Implementation
    protected static void onStart() {
        record("onStart");
    }

    @Implementation
    protected static void onEnd() {
        record("onEnd");
    }

    @Implementation
    protected static void onEvent(String eventId, String label) {
        record("onEvent", eventId, label);
    }

    @Implementation
    protected static int onSubStart(String acttype) {
        record("onSubStart", acttype);
        return 0;
    }

    @Implementation
    protected static void onSubEnd(String acttype) {
        record("onSubEnd", acttype);
    }

    @Implementation
    protected static void onLevelUp(String fromlev, String tolev, String dimension, String extra) {
        record("onLevelUp", fromlev, tolev, dimension, extra);
    }

    @Implementation
    protected static void onShare(String shareId, String target, String extra) {
        record("onShare", shareId, target, extra);
    }

    @Implementation
    protected static void onPassFail(boolean bSucc) {
        record("onPassFail", bSucc);
    }

    @Implementation
    protected static void onBuy(String itemid, String itemname, int count, float totalprice, String currency) {
        record("onBuy", itemid, itemname, count, totalprice, currency);
    }

    @Implementation
    protected static void onUse(String itemid, int count, String extra) {
        record("onUse", itemid, count, extra);
    }

    @Implementation
    protected static void onReward(String itemid, int count, String origin) {
        record("onReward", itemid, count, origin);
    }

    @Implementation
    protected static void setOnline(boolean enabled) {
        record("setOnline", enabled);
    }

    @Implementation
    protected static void onBalance(String gold, String coin, int level, String extra) {
        record("onBalance", gold, coin, level, extra);
    }

    @Implementation
    protected static void onPostSuccess() {
        record("onPostSuccess");
    }

    @Implementation
    protected static void onPostFailure(int errorCode) {
        record("onPostFailure", errorCode);
    }

    @Implementation
    protected static void onExit() {
        record("onExit");
    }

    @Implementation
    protected static void setSessionInterval(int val) {
        record("setSessionInterval", val);
    }

    @Implementation
    protected static void setStatus(String key, int statusId, boolean flush) {
        record("setStatus", key, statusId, flush);
    }

    @Implementation
    protected static void clearStatus() {
        record("clearStatus");
    }

    @Implementation
    protected static void onCollect(String key, int status, String extra) {
        record("onCollect", key, status, extra);
    }

    @Implementation
    protected static void onExchange(String id, int subId, String extra) {
        record("onExchange", id, subId, extra);
    }
}
