// Stand-in for JPush/JCore's JCommonService, the service an app extends so JPush can run in its process.
// There is no push server here: the service does nothing and binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
