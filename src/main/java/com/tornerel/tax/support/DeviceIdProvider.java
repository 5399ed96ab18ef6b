/*
 * Supplies a device identifier that is generated once and then reused. getDeviceId looks first in
 * a private preferences file through PrefsStore. When a permission check passes, it then looks in
 * a file on external storage, and it generates a new id only when neither holds one. Whatever it
 * ends with is written back to preferences. generateId prefers the AdSessionFactory identifier,
 * then the Android ID, and hashes the chosen value with the package name into a name-based UUID,
 * falling back to a random UUID when both are empty.
 */
package com.tornerel.tax.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.config.AdSessionFactory;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.support.info.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class DeviceIdProvider {
    public static final String ID_PREFS_NAME;
    public static final String ID_KEY;
    public static final String ID_DIR;
    public static final String ID_FILE;

    static {
        ID_PREFS_NAME = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        ID_KEY = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        // Computed during class initialization, so the external storage path is fixed the first
        // time the class is used.
        String cardFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        String separator = File.separator;
        ID_DIR = cardFile + separator + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
        ID_FILE = ID_DIR + separator + StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Example: an empty identifier and a non-empty Android ID give the UUID of the bytes of
     * androidId followed by packageName. The same inputs always give the same string, so an id
     * lost from storage comes back the same unless the random branch was taken.
     */
    public static String generateId(Context context) {
        String uuid = null;
        String packageName = context.getPackageName();
        String identifier = AdSessionFactory.getIdentifier(context);
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(identifier)) {
            LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + identifier);
            uuid = identifier;
        } else if (!TextUtils.isEmpty(androidId)) {
            LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                    StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + androidId);
            uuid = androidId;
        } else {
            // Empty here means neither source was usable, which selects the random UUID below.
            uuid = "";
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        } else {
            StringBuilder seed = new StringBuilder();
            seed.append(uuid);
            seed.append(packageName);
            // nameUUIDFromBytes yields a version 3 (MD5-based) UUID; getBytes uses the platform
            // default charset.
            uuid = UUID.nameUUIDFromBytes(seed.toString().getBytes()).toString();
        }

        return uuid;
    }

    public static String getDeviceId(Context context) {
        // PrefsStore returns the empty string both for a missing key and for a failed read, so
        // both cases fall through to the lookups below.
        String deviceId = PrefsStore.getInstance().getStringFromFile(context, ID_PREFS_NAME, ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            if (context.checkCallingOrSelfPermission(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED) {
                File file = new File(ID_FILE);
                if (file.exists()) {
                    // The file's content is taken as is; an empty file gives an empty id, which is
                    // stored in preferences and replaced only in the returned value by the
                    // fallback at the end.
                    try (FileInputStream fis = new FileInputStream(file)) {
                        Charset charset = Charset.forName(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
                        deviceId = ViewUtils.readStreamToString(fis, charset);
                    } catch (Exception | Error exception) {
                        LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + exception);
                        deviceId = generateId(context);
                    }
                } else {
                    // If the directory cannot be created, the write below throws and is caught,
                    // leaving the id only in preferences.
                    File dir = new File(ID_DIR);
                    if (!dir.exists())
                        dir.mkdirs();
                    deviceId = generateId(context);

                    try {
                        boolean granted = context.checkCallingOrSelfPermission(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED;
                        if (granted) {
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(deviceId.getBytes());
                            }
                        }
                    } catch (Exception | Error e) {
                        LogUtil.iv(StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}),
                                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            } else {
                deviceId = generateId(context);
            }

            // Once stored here, later calls return after the first lookup without touching
            // external storage.
            PrefsStore.getInstance().putStringInFile(context, ID_PREFS_NAME, ID_KEY, deviceId);
        }

        if (TextUtils.isEmpty(deviceId)) {
            // Fallback returned when every source produced an empty string; it is not saved.
            deviceId = StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{45, 104});
        }

        return deviceId;
    }
}
