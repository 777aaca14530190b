/*
 * Stand-in for the native library "logger" (see ShadowAppLogger): the core's side of SyncHttp.
 * finishedCallback logs the task, its code and the body; the online-config task's key=value lines are kept.
 */
package stubs;

import android.util.Log;

import com.torsavik.SyncHttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(SyncHttp.class)
public class ShadowSyncHttp {

    @Implementation
    protected static void finishedCallback(int taskidx, int rescode, byte[] resdata) {
        String body = new String(resdata, StandardCharsets.UTF_8);
        Log.i("logger", "task " + taskidx + " code " + rescode + " " + body);
        if (taskidx == ShadowAppLogger.TASK_CONFIG && rescode == 200) {
            for (String line : body.split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    ShadowAppLogger.config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
    }
}
