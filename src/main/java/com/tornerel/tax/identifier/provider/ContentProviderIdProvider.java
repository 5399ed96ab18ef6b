package com.tornerel.tax.identifier.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.StringFog;
import com.tornerel.tax.util.device.AdapterProvider;
import com.tornerel.tax.util.device.DeviceAdapter;
import com.tornerel.tax.log.LogUtil;

public class ContentProviderIdProvider extends AdapterProvider {

    public ContentProviderIdProvider(Context context) {
        super(context);
    }

    @Override
    public DeviceAdapter fetchId() {
        LogUtil.d(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}));

        String id = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            String uriString = StringFog.IMPL.decrypt(new byte[]{}, new byte[]{});
            Uri uri = Uri.parse(uriString);

            Cursor cursor = resolver.query(uri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{})));
                } else {
                    id = null;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}) + e);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}) + id);
            return new DeviceAdapter(id, false);
        } else {
            LogUtil.d(StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}), StringFog.IMPL.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }
}
