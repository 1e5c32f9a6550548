/*
 * Keeps two thread-safe tallies keyed by each message's runtime class name; received and sent are
 * counted in separate maps.
 */
package com.melrotia.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the messages received and sent, by message class.
 */
public class MessageScoreboard {
    private final Map<String, AtomicLong> received = new ConcurrentHashMap<String, AtomicLong>();
    private final Map<String, AtomicLong> sent = new ConcurrentHashMap<String, AtomicLong>();

    public void recordMessageReceived(Object msg) {
        count(received, msg);
    }

    public void recordMessageSent(Object msg) {
        count(sent, msg);
    }

    /**
     * The containsKey check skips building an AtomicLong for a class already seen. When two
     * threads race on a new class, putIfAbsent keeps only one counter, and nothing removes
     * entries, so get then finds a counter.
     */
    private static void count(Map<String, AtomicLong> counts, Object msg) {
        final String name = msg.getClass().getName();
        if (!counts.containsKey(name))
            counts.putIfAbsent(name, new AtomicLong());
        counts.get(name).incrementAndGet();
    }

    @Override
    public String toString() {
        // Prints the maps with their counters, e.g. two Strings received and nothing sent gives
        // "received {java.lang.String=2}, sent {}".
        return String.format("received %s, sent %s", received, sent);
    }
}
