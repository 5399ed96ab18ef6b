/*
 * Obtains an identifier from a fixed component's Binder service by sending it the calling app's
 * package name, a hex digest of the app's signing certificate and a string chosen by the caller.
 * fetchId refuses the main thread and binds with an explicit component and action. It then waits
 * up to five seconds on the one-slot binderQueue for the IBinder from the ServiceConnection
 * callback. requestSignatureId builds the request Parcel by hand and reads one string reply. The
 * binding is released afterwards, and a missing or empty reply yields null; otherwise the id is
 * wrapped in a DeviceAdapter with a false flag.
 */
package com.tornerel.tax.k.a0.signature_client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SignatureServiceClient extends AdapterProvider {
    /**
     * Single-slot handoff from the connection callback to fetchId; offer returns false rather than
     * blocking when the slot is full.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public SignatureServiceClient(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        // Connection callbacks arrive on the main thread, so blocking there on binderQueue could
        // only end at the timeout; main-thread callers get null immediately.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
            return null;
        }

        LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));

        boolean bound = false;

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

        try {
            Intent intent = new Intent();
            // An explicit component is bound without a prior resolution check; if it cannot be
            // bound, bindService returns false and no unbind follows.
            intent.setComponent(new ComponentName(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{})));
            intent.setAction(StringFogHolder.decode(new byte[]{}, new byte[]{}));
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + bound);

            if (bound) {
                // Wait for the connection callback to hand over the binder.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                // A null binder means the five-second poll expired, so deviceId stays null.
                if (binder != null) {
                    IdentityService service = IdentityService.Stub.asInterface(binder);
                    // requestSignatureId returns null when the transaction fails. An exception
                    // thrown by its cast before the transaction lands in the catch below.
                    deviceId = requestSignatureId(service, StringFogHolder.decode(new byte[]{}, new byte[]{}));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + exception);
        }

        if (bound) {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // ignore
            }
        }

        if (!TextUtils.isEmpty(deviceId)) {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}) + deviceId);
            // The service supplies no second value here, so the adapter is always built with
            // false.
            return new DeviceAdapter(deviceId, false);
        } else {
            LogUtil.d(StringFogHolder.decode(new byte[]{}, new byte[]{}), StringFogHolder.decode(new byte[]{}, new byte[]{}));
        }

        return null;
    }

    /**
     * Performs a blocking remote call on the thread that runs fetchId. signChecksum stays null,
     * but is still written to the request, when the signatures cannot be read or the digest fails.
     */
    public final String requestSignatureId(IdentityService service, String salt) {
        String packageName = context.getPackageName();
        Signature[] signatures = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_SIGNATURES makes the PackageManager fill in signatures; on any failure
            // signatures stays null and no digest is computed.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        String signChecksum = null;

        // Hex digest of the first signing certificate of this app.
        if (signatures != null && signatures.length > 0) {
            byte[] signatureBytes = signatures[0].toByteArray();
            try {
                MessageDigest digest = MessageDigest.getInstance(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{-67, 61}));
                if (digest != null) {
                    byte[] digestBytes = digest.digest(signatureBytes);
                    StringBuilder hexBuilder = new StringBuilder();
                    for (byte value : digestBytes) {
                        // & binds tighter than |, so 0xFF & value strips sign extension and |
                        // 0x100 forces three hex digits. substring(1, 3) then keeps exactly two:
                        // byte -1 gives 0x1ff, "1ff", "ff", and byte 10 gives 0x10a, "10a", "0a".
                        String hex = Integer.toHexString(0xFF & value | 0x100).substring(1, 3);
                        hexBuilder.append(hex);
                    }
                    signChecksum = hexBuilder.toString();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The cast expects asInterface to have returned a remote proxy; its remote field is the
        // raw IBinder used for transact.
        IdentityService.Stub.Proxy proxy = (IdentityService.Stub.Proxy) service;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token followed by the three strings in exactly this order forms the
            // request the service reads; changing the order or count changes what it decodes.
            data.writeInterfaceToken(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{86, 88}));
            data.writeString(packageName);
            data.writeString(signChecksum);
            data.writeString(salt);
            // FIRST_CALL_TRANSACTION selects the service's first method, and flags 0 make the call
            // synchronous, so reply is filled when transact returns.
            proxy.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // readException rethrows an exception reported by the service, which the catch turns
            // into a null result.
            reply.readException();
            return reply.readString();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Both parcels go back to the pool on every path, including the successful return.
            data.recycle();
            reply.recycle();
        }

        return null;
    }

}
