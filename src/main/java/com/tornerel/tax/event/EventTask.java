/*
 * Runnable that writes one serialized event string through the holder's EventDao and then
 * increments the holder's pending counter. Any exception or error is printed and swallowed, so a
 * failed insert leaves the counter unchanged.
 */
package com.tornerel.tax.event;

import android.util.Log;

import com.tornerel.tax.StringFogHolder;

public class EventTask implements Runnable {
    public final DatabaseHolder store;
    public final String content;

    public EventTask(DatabaseHolder store, String content) {
        this.store = store;
        this.content = content;
    }

    @Override
    public void run() {
        try {
            Log.d(store.tag, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) + content);
            store.eventDao.insert(content);
            Log.d(store.tag, StringFogHolder.stringFog.decrypt(new byte[0], new byte[0]) +
                    store.pendingCount.incrementAndGet());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
