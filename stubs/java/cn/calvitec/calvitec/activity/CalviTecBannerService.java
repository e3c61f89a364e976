/*
 * Stand-in for the app's banner ad service, which would show an ad banner over the screen after a
 * batch or join ends. No ad can be had here: it stops as soon as it is started.
 */
package cn.calvitec.calvitec.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalviTecBannerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
