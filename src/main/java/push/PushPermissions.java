/*
 * Builds the app's receive permission name by appending a fixed suffix to the package name.
 */
package push;

import android.content.Context;

public abstract class PushPermissions {
    public static String getReceivePermission(Context context) {
        return context.getPackageName() + ".permission.MIPUSH_RECEIVE";
    }
}
