/*
 * Stand-in for the native library "logger" (see ShadowAppLogger): DeviceInfo's native part.
 * The core has nothing to set up here, so deviceInit does nothing.
 */
package stubs;

import com.torsavik.util.DeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {

    @Implementation
    protected static void deviceInit() {
    }
}
