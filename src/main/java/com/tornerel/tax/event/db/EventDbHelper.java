/*
 * SQLiteOpenHelper for the event database at schema version 1. onCreate builds the CREATE
 * statement from strings in StringFogHolder around the id column name from IdGenerator. onUpgrade
 * does nothing, so raising the version keeps the existing table unchanged.
 */
package com.tornerel.tax.event.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringFogHolder;

public class EventDbHelper extends SQLiteOpenHelper {

    public EventDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Gives a fixed database name that callers can pass to the constructor.
     */
    public static String getDbName() {
        return StringFogHolder.stringFog.decrypt(new byte[0], new byte[]{0, 60});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) + IdGenerator.getIdColumn() +
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) +
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) +
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) +
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}) +
                StringFogHolder.stringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
