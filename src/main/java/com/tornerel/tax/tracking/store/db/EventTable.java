/*
 * Supplies the events table name as a fixed string.
 */
package com.tornerel.tax.tracking.store.db;

public class EventTable {
    public static String getName() {
        return "events";
    }
}
