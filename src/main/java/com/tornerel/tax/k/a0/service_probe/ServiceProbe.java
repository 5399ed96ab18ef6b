/*
 * Obtains an identifier from a separately installed service over Binder and wraps it in a
 * DeviceAdapter. fetchId refuses to run on the main thread. It then uses isServicePresent to check
 * that the target package exists and exposes a matching service, and binds with BIND_AUTO_CREATE.
 * The ServiceConnection callback passes the IBinder to the calling thread through the one-slot
 * binderQueue. There fetchId waits up to five seconds, reads the identifier and the enabled flag
 * through the ProbeService interface, and unbinds. A failure or an empty identifier yields null.
 */
package com.tornerel.tax.k.a0.service_probe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceProbe extends AdapterProvider {
    /**
     * Capacity 1 carries a single binder from the connection callback to the waiting thread, and
     * offer returns false instead of blocking when a binder is already queued.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceProbe(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
        // ServiceConnection callbacks are delivered on the main thread, so waiting on binderQueue
        // here would only end at the five-second timeout; main-thread callers get null at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
            return null;
        }

        // No bind is attempted when the package or a matching service cannot be resolved.
        if (!isServicePresent()) {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
            return null;
        }

        boolean bound = false;

        try {
            context.getPackageManager().getPackageInfo(StringFogHolder.decode(new byte[]{}, new byte[]{}), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder boundService) {
                StringFogImpl stringFog = StringFogHolder.IMPL;
                LogUtil.d(stringFog.decrypt(new byte[]{}, new byte[]{}), stringFog.decrypt(new byte[]{}, new byte[]{}));
                try {
                    binderQueue.offer(boundService);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                StringFogImpl stringFog = StringFogHolder.IMPL;
                LogUtil.d(stringFog.decrypt(new byte[]{}, new byte[]{}), stringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        };

        String deviceId = null;
        boolean enabled = false;

        try {
            Intent intent = new Intent(StringFogHolder.decode(new byte[]{}, new byte[]{}));
            intent.setPackage(StringFogHolder.decode(new byte[]{}, new byte[]{}));
            // bindService returns false when the service cannot be bound; bound also decides below
            // whether unbindService must run.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + bound);

            if (bound) {
                // Wait for the connection callback to hand over the binder.
                IBinder rawBinder = binderQueue.poll(5, TimeUnit.SECONDS);
                // A null result means no connection arrived within five seconds, leaving deviceId
                // null.
                if (rawBinder != null) {
                    ProbeService service = ProbeService.Stub.asInterface(rawBinder);
                    if (service != null) {
                        // Each call is a remote call that may throw. If getIdentifier succeeds and
                        // isEnabled throws, deviceId keeps its value and enabled stays false, so
                        // an adapter is still returned.
                        deviceId = service.getIdentifier();
                        enabled = service.isEnabled();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + exception);
        }

        // Unbinding happens only after a successful bind, and its failure is ignored because the
        // result is already known.
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // ignore
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty identifier from the service also
        // ends in null.
        if (!TextUtils.isEmpty(deviceId)) {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + deviceId + StringFogHolder.decode(new byte[]{}, new byte[]{}) + enabled);
            return new DeviceAdapter(deviceId, enabled);
        } else {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
        }

        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which reaches the catch
     * and yields false. Otherwise the result is true only when at least one service in that
     * package answers the intent.
     */
    public boolean isServicePresent() {
        try {
            PackageManager packageManager = context.getPackageManager();
            StringFogImpl stringFog = StringFogHolder.IMPL;
            packageManager.getPackageInfo(stringFog.decrypt(new byte[]{}, new byte[]{}), 0);
            Intent serviceIntent = new Intent(stringFog.decrypt(new byte[]{}, new byte[]{}));
            serviceIntent.setPackage(stringFog.decrypt(new byte[]{}, new byte[]{}));
            List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(serviceIntent, 0);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

}
