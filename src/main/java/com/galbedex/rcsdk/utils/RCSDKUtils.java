/*
 * Identifies which handheld model the app runs on from Build.MODEL and, for two shared chipset
 * model strings, from a board system property. Reading and writing Android system properties goes
 * through reflection helpers that swallow failures. A fixed SDK version string is also exposed.
 */
package com.galbedex.rcsdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.galbedex.rcsdk.common.DeviceType;

import java.lang.reflect.Method;

public class RCSDKUtils {
    /**
     * Constant returned by getVersion; it is not read from the build or package manager.
     */
    private static final String KEY_VERSION_NAME = "1.9.0";

    /**
     * Maps the model string to a DeviceType by ordered, case-insensitive comparison; any model not
     * listed yields UNKNOWN.
     */
    public static DeviceType getDeviceType() {
        final String model = Build.MODEL;
        DeviceType type = DeviceType.UNKNOWN;
        // A null or empty model skips every comparison and returns UNKNOWN.
        if (!TextUtils.isEmpty(model)) {
            if ("song".equalsIgnoreCase(model)) {
                type = DeviceType.H16;
            } else if ("msm8953 for arm64".equalsIgnoreCase(model) || "H12".equalsIgnoreCase(model)) {
                type = DeviceType.H12;
            } else if ("h12pro".equalsIgnoreCase(model)) {
                type = DeviceType.H12Pro;
            } else if ("h20".equalsIgnoreCase(model)) {
                type = DeviceType.H20;
            } else if ("H30".equalsIgnoreCase(model)
                    || "ec10".equalsIgnoreCase(model)
                    || "r100".equalsIgnoreCase(model)) {
                type = DeviceType.H30;
            } else if ("G12".equalsIgnoreCase(model)) {
                type = DeviceType.G12;
            } else if ("G20".equalsIgnoreCase(model)) {
                type = DeviceType.G20;
            } else if ("G30".equalsIgnoreCase(model)) {
                type = DeviceType.G30;
            } else if ("TC3".equalsIgnoreCase(model)) {
                type = DeviceType.TC3;
            } else if ("G16".equalsIgnoreCase(model)) {
                type = DeviceType.G16;
            } else if ("Bengal for arm64".equalsIgnoreCase(model)) {
                // This model string is shared by several devices, so a board property picks
                // between them, e.g. "1" gives G12 and "99" gives G30.
                try {
                    // getProperty falls back to "" when the lookup fails, and "" matches no
                    // branch, so the result is UNKNOWN.
                    String Model = getProperty("ro.boot.ZBBoard", "");
                    if ("0".equals(Model)) {
                        type = DeviceType.G20;
                    } else if ("1".equals(Model)) {
                        type = DeviceType.G12;
                    } else if ("2".equals(Model)) {
                        type = DeviceType.G16;
                    } else if ("99".equals(Model)) {
                        type = DeviceType.G30;
                    } else {
                        type = DeviceType.UNKNOWN;
                    }
                } catch (Exception err) {
                    type = DeviceType.UNKNOWN;
                }
            } else if ("Lahaina for arm64".equalsIgnoreCase(model)) {
                // Same scheme with a different property key; only "0" and "1" are recognised here.
                try {
                    String Model = getProperty("ro.boot.Board", "");
                    if ("0".equals(Model)) {
                        type = DeviceType.G30;
                    } else if ("1".equals(Model)) {
                        type = DeviceType.TC3;
                    } else {
                        type = DeviceType.UNKNOWN;
                    }
                } catch (Exception err) {
                    type = DeviceType.UNKNOWN;
                }
            }
        }
        return type;
    }

    /**
     * android.os.SystemProperties is not in the public SDK, so it is located and called by
     * reflection; defaultValue is returned whenever that fails.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * No result is returned, so a caller cannot tell whether the write failed, for example for
     * lack of permission.
     */
    public static void setProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersion() {
        return KEY_VERSION_NAME;
    }
}
