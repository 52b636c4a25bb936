package com.mibedor.puppybleclient;

import com.blankj.utilcode.util.AppUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the relaunch instead of ending the test JVM (AppUtils.relaunchApp ends with System.exit). */
@Implements(AppUtils.class)
public class ShadowAppUtils {
    static volatile boolean relaunched;

    @Implementation
    protected static void relaunchApp(boolean isKillProcess) {
        relaunched = isKillProcess;
    }
}
