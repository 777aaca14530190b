/*
 * Stand-in for the native library "logger" (see ShadowAppLogger): CrashHandler's native part.
 * onError records a crash line with the stack; doUpdate posts what is recorded to the collector.
 */
package stubs;

import com.torsavik.CrashHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CrashHandler.class)
public class ShadowCrashHandler {

    @Implementation
    protected void onError(String errtype, String errstack) {
        ShadowAppLogger.keep("crash " + errtype + " " + errstack);
    }

    @Implementation
    protected void doUpdate() {
        ShadowAppLogger.post();
    }
}
