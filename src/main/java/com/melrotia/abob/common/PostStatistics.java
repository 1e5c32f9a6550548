/*
 * Counts posted requests per request class, keyed by the class's simple name; process() increments
 * under a lock on the map, and getSummaryList() copies each count into a serializable Summary
 * under the same lock.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.abob.msgs.GenericRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PostStatistics {

    private static class History {

        private final AtomicLong counter = new AtomicLong(0L);
        private final String postName;

        private History(final String postName) {
            this.postName = postName;
        }

        public String getPostName() {
            return this.postName;
        }

        public AtomicLong getCounter() {
            return this.counter;
        }

        public void incrementCounter() {
            this.getCounter().incrementAndGet();
        }
    }


    /**
     * A snapshot: counts made after construction do not change it.
     */
    public static class Summary
            implements Serializable {

        private static final long serialVersionUID = 188690077516369235L;
        public final String requestName;
        public final long requestCount;

        public Summary(final History history) {
            this.requestName = history.getPostName();
            this.requestCount = history.getCounter().get();
        }
    }


    private final Map<String, History> historyMap = Maps.newConcurrentMap();

    public void clear() {
        this.getHistoryMap().clear();
    }

    public Map<String, History> getHistoryMap() {
        return this.historyMap;
    }

    /**
     * Lookup and insert happen under the map's lock so two threads seeing the same new class
     * cannot each install a History and lose a count. Example: three posts of one class and one of
     * another give counts 3 and 1.
     */
    public void process(final GenericRequest request) {
        // Classes with the same simple name in different packages share one entry.
        final String className = request.getClass().getSimpleName();
        synchronized (this.getHistoryMap()) {
            History history = this.getHistoryMap().get(className);
            if (history == null) {
                history = new History(className);
                this.getHistoryMap().put(className, history);
            }
            history.incrementCounter();
        }
    }


    public List<Summary> getSummaryList() {
        final List<Summary> summaryList = Lists.newArrayList();
        synchronized (this.getHistoryMap()) {
            for (final History val : this.getHistoryMap().values()) {
                summaryList.add(new Summary(val));
            }
        }

        return summaryList;
    }
}
