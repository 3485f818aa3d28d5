// Stand-in for JCore's process helper (JPush core, not available here): tells whether the
// current process is the app's main process, the one that owns the push identity.
package cn.jiguang.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Process checks.
 */
public final class ProcessUtils {

    private ProcessUtils() {}

    /**
     * True in the main process (named as the package). When the process name cannot be found
     * the app is taken to run in one process, which then is the owner.
     */
    public static boolean isOwnerProcess(Context context) {
        String name = processName(context);
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) return name;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return null;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }
}
