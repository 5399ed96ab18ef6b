/*
 * Asks a content provider for one identifier and wraps it in a DeviceAdapter. fetchId builds a URI
 * from a StringFogHolder string, queries it through the context's ContentResolver, reads one named
 * column from the first row, and returns null whenever that value is missing or empty.
 */
package com.tornerel.tax.identifier.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.log.LogUtil;

public class ContentProviderIdProvider extends AdapterProvider {

    public ContentProviderIdProvider(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));

        // Starts empty so that a null cursor or a thrown error falls through to the null return
        // below.
        String id = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            String uriString = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
            Uri uri = Uri.parse(uriString);

            Cursor cursor = resolver.query(uri, null, null, null, null);

            if (cursor != null) {
                try {
                    // Only the first row is read; an empty cursor sets id to null, which
                    // TextUtils.isEmpty treats like an empty string.
                    if (cursor.moveToNext()) {
                        id = cursor.getString(cursor.getColumnIndex(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{})));
                    } else {
                        id = null;
                    }
                } finally {
                    // Closing in finally releases the cursor even when the column read throws.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}) + e);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        // Callers get null rather than an adapter when no usable value came back.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}) + id);
            return new DeviceAdapter(id, false);
        } else {
            LogUtil.d(StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }
}
