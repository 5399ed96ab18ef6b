package com.tornerel.tax.event;

import com.tornerel.tax.event.db.EventDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHolder {
    public final String tag = "EventStore";
    public final EventDao eventDao = new EventDao();
    // one thread, so the events are stored in the order they come
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public AtomicInteger pendingCount = new AtomicInteger(0);

    public static class EventRecord {
        public int id;
        public String data;
    }
}
