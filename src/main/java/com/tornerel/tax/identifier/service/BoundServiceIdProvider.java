/*
 * Binds to a service named by StringFogHolder strings, waits for its binder and reads an
 * identifier from it with BinderReader. The ServiceConnection callback hands the binder to fetchId
 * through binderQueue, which fetchId polls with a five-second timeout. Android delivers that
 * callback on the main thread, so calling fetchId on the main thread would block the thread that
 * must deliver the binder and the poll would time out. After the attempt the service is unbound
 * whenever binding succeeded, and a DeviceAdapter is returned only for a non-empty id.
 */
package com.tornerel.tax.identifier.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BoundServiceIdProvider extends AdapterProvider {

    /**
     * Capacity one, and offer returns false instead of blocking, so a second binder is dropped
     * while one is still queued.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public BoundServiceIdProvider(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        LogUtil.d(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}));

        try {
            context.getPackageManager().getPackageInfo(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));

                try {
                    // Hands the binder to the thread waiting in fetchId; offer never blocks this
                    // callback.
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
            }
        };

        boolean isBound = false;
        String id = null;
        try {
            Intent intent = new Intent();
            intent.setClassName(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}));

            // BIND_AUTO_CREATE starts the service if needed; false means it could not be bound, so
            // no wait happens.
            isBound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}) + isBound);

            if (isBound) {
                // Wait up to five seconds for the service to hand over its binder
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                // poll returns null on timeout, leaving id null.
                if (binder != null) {
                    id = new BinderReader(binder).readId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}) + e);

        }

        // Unbinds only after a successful bind; errors from unbindService are swallowed so they
        // cannot change the result.
        if (isBound) {
            try {
                context.unbindService(conn);
            } catch (Exception e) {
            }
        }

        // id is null after a failed bind, a timeout or a failed read.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}) + id);
            return new DeviceAdapter(id, false);

        } else {
            LogUtil.d(StringFogHolder.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }
}
