/*
 * Gets an identifier through reflection by loading a class by name, creating it with its
 * no-argument constructor, and calling a public method that takes a Context. Each step runs only
 * when the one before produced a value, so any failure leaves id null and fetchId returns null
 * instead of a DeviceAdapter.
 */
package com.tornerel.tax.identifier.reflect;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.log.LogUtil;

import java.lang.reflect.Method;

public class ReflectionIdProvider extends AdapterProvider {

    public ReflectionIdProvider(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));

        // Stays null unless invoke returns a value, so each failure path below ends at the null
        // return.
        String id = null;
        Class identifier = null;
        Object identifierInstance = null;
        Method method = null;

        try {
            // A missing class makes Class.forName throw; that is logged and the later steps are
            // skipped.
            identifier = Class.forName(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
            e.printStackTrace();
        }

        if (identifier != null) {
            try {
                // newInstance needs an accessible no-argument constructor; on failure
                // identifierInstance stays null and no method is looked up.
                identifierInstance = identifier.newInstance();
            } catch (Exception e) {
                LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
                e.printStackTrace();
            }
        }

        if (identifier != null && identifierInstance != null) {
            try {
                // getMethod finds only public methods whose single parameter is Context; a missing
                // one throws into the outer catch.
                method = identifier.getMethod(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{-39, 104}), Context.class);
                if (method != null) {
                    try {
                        // If the result is not a String, the cast throws and the inner catch
                        // leaves id null.
                        id = (String) method.invoke(identifierInstance, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}) + e);
            }
        }

        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}) + id);
            return new DeviceAdapter(id, false);
        } else {
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }
}
