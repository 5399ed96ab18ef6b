package com.tornerel.tax.event;

import android.util.Log;

import com.tornerel.tax.StringFogHolder;

public class EventTask implements Runnable {
    public final DatabaseHolder dispatcher;
    public final String message;

    public EventTask(DatabaseHolder dispatcher, String message) {
        this.dispatcher = dispatcher;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Log.d(dispatcher.tag, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) + message);
            dispatcher.eventDao.insert(message);
            Log.d(dispatcher.tag, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) +
                    dispatcher.pendingCount.incrementAndGet());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
