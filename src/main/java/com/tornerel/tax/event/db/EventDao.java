/*
 * Inserts and deletes event rows in one table of the database opened by helper. Both fields must
 * be set before either method is called, since nothing here assigns them. insert stores the
 * content under a single column and returns the new row id, or -1 if SQLiteDatabase.insert fails.
 */
package com.tornerel.tax.event.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.StringFogHolder;
import com.tornerel.tax.event.DatabaseHolder;

import java.util.List;

public class EventDao {
    public EventDbHelper helper;
    public String tableName;

    public EventDao(){
        StringFogHolder.decrypt(new byte[0], new byte[0]);
    }

    public long insert(String content) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringFogHolder.stringFog.decrypt(new byte[0], new byte[]{-120, 10}), content);
        return db.insert(tableName, null, values);
    }

    /**
     * Builds one parameterised WHERE clause with a placeholder per record, binds each record's id
     * as a string, and returns the count of deleted rows. An empty list gives a capacity of -1
     * below, which makes the StringBuilder constructor throw.
     */
    public int delete(List<DatabaseHolder.EventRecord> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int length = records.size();
        StringBuilder where = new StringBuilder()
                .append(StringFogHolder.stringFog.decrypt(new byte[0], new byte[]{-101, 100}));
        StringBuilder placeholders = new StringBuilder(length * 2 - 1);
        placeholders.append(StringFogHolder.stringFog.decrypt(new byte[]{121}, new byte[0]));
        // Example: three records give the first placeholder plus two appended pieces, matching the
        // three whereArgs filled below.
        for (int i = 1; i < length; i++) {
            placeholders.append(StringFogHolder.stringFog.decrypt(new byte[]{-128, -53}, new byte[]{-84, -12}));
        }
        where.append(placeholders.toString()).append(StringFogHolder.stringFog.decrypt(new byte[]{-50}, new byte[]{-25, -5}));

        String[] whereArgs = new String[length];
        for (int i = 0; i < length; i++) {
            whereArgs[i] = String.valueOf(records.get(i).id);
        }
        return db.delete(tableName, where.toString(), whereArgs);
    }
}
