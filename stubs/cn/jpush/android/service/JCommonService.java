// Stand-in for the JPush client SDK (push service, not available here): the service the app
// subclasses (receiver.JPushService) so the push core can run in the app's process. Nothing runs
// in it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push core's service; it offers no binding.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
