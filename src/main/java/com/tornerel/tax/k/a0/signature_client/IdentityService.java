/*
 * Binder wrapper with no calls of its own beyond asBinder. Stub.asInterface returns null for a
 * null binder and otherwise a Proxy that only keeps the IBinder. Any transaction must therefore be
 * built by the caller on that raw binder.
 */
package com.tornerel.tax.k.a0.signature_client;

import android.os.IBinder;
import android.os.IInterface;

// The call itself is written by SignatureServiceClient.requestSignatureId through Stub.Proxy.remote.
public interface IdentityService extends IInterface {

    abstract class Stub {
        public static IdentityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements IdentityService {
            public IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
