/*
 * Reads Build.VERSION.SDK_INT once by reflection and caches it statically; any failure caches 3
 * instead.
 */
package com.telradex.android.app;

import java.lang.reflect.Field;

public class SdkVersion {
    
    /**
     * -1 means not yet read; the first call to getApiLevel replaces it.
     */
    private static int sdkInt = -1;
    
    public static int getApiLevel() {
        if (sdkInt == -1) {
            try {
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Field field = buildClass.getField("SDK_INT");
                sdkInt = field.getInt(field);
            } catch (Exception ex) {
                sdkInt = 3;
            }
        }
        return sdkInt;
    }

}
