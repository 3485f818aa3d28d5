// Stand-in for the Xiaomi MiPush SDK's assemble-push manager (push service, not available here);
// the SDK's obfuscated name x_2 is kept because the first-commit push/* helpers call it so:
// c(Context) gives the manager, d(channel) the channel's AssemblePush. No vendor push SDK
// (Huawei, FCM, COS, FTOS) is present here, so no channel exists and d always gives null, which
// the callers check.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import push.AssemblePush;
import push.PushAssembleChannel;

/**
 * The manager of the vendor push channels.
 */
public final class x_2 {

    private static volatile x_2 instance;

    private x_2() {}

    /** The manager (one per process). */
    public static x_2 c(Context context) {
        if (instance == null) {
            synchronized (x_2.class) {
                if (instance == null) {
                    instance = new x_2();
                }
            }
        }
        return instance;
    }

    /** The channel's push, or null when the app has no such channel (always, here). */
    public AssemblePush d(PushAssembleChannel channel) {
        return null;
    }
}
