/*
 * Tells whether the running app was built debuggable, by reading its own package's ApplicationInfo
 * flags.
 */
package com.welvotec.library.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Packages {

    /**
     * @return true when the app's package is marked debuggable
     */
    public static boolean isDevelopmentBuild(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        // Only the FLAG_DEBUGGABLE bit is tested, and the other flags are ignored.
        return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
