package cn.calvitec.calvitec.transcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.function.Consumer;

/**
 * Binds a screen to the Transcode service and hands it the binder, or null once the service is
 * gone.
 */
public class TranscodeConnection implements ServiceConnection {
    private final Consumer<TranscodeBinderInterface> onBinder;

    public TranscodeConnection(Consumer<TranscodeBinderInterface> onBinder) {
        this.onBinder = onBinder;
    }

    public void bind(Context context) {
        context.bindService(new Intent(context, Transcode.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        onBinder.accept((TranscodeBinderInterface) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onBinder.accept(null);
    }
}
