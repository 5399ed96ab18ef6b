/*
 * Supplies Android's BaseColumns._ID name for use as a table's id column.
 */
package com.tornerel.tax.event.db;

import android.provider.BaseColumns;

public class IdGenerator {
    public static String getIdColumn() {
        return BaseColumns._ID;
    }
}
