/*
 * Records per-request-class timing of answered requests, keyed by the class's simple name.
 * process() adds each response's RequestTimingValues to that class's History, which counts every
 * call and keeps the values in a RollingQueue. Summary derives min, max and average processing
 * time from one History's queued values, and getTransitValues() does the same for transit time
 * across all classes; map reads and writes happen under its lock.
 */
package com.melrotia.abob.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.util.RollingQueue;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class RequestStatistics {

    private static class History {

        private final AtomicLong counter = new AtomicLong(0L);
        /**
         * Statistics below use only what this queue holds, while the counter counts every call.
         */
        private final RollingQueue<RequestTimingValues> timingValues = new RollingQueue<RequestTimingValues>(25);

        private final String requestName;

        private History(final String requestName) {
            this.requestName = requestName;
        }

        public String getRequestName() {
            return this.requestName;
        }

        public AtomicLong getCounter() {
            return this.counter;
        }

        public List<RequestTimingValues> getTimingValues() {
            return this.timingValues.getList();
        }

        public void addTimingValues(final RequestTimingValues timingValues) {
            this.getCounter().incrementAndGet();
            this.timingValues.addToQueue(timingValues);
        }
    }


    public static class Summary
            implements Serializable {

        private static final long serialVersionUID = 6610185726587136876L;
        public long responseProcessMinMillis = 0;
        public long responseProcessMaxMillis = 0;
        public long responseProcessAvgMillis = 0;

        public final String requestName;
        public final long requestCount;

        /**
         * The first value seeds the minimum so it does not stay at its initial 0; the maximum
         * starts at 0. The average is the sum divided by the queue's size in long division: times
         * 4, 10 and 8 sum to 22, and 22 / 3 gives 7. With no values all three stay 0.
         */
        public Summary(final History history) {
            this.requestName = history.getRequestName();
            this.requestCount = history.getCounter().get();

            boolean first = true;
            for (final RequestTimingValues val : history.getTimingValues()) {
                final long processTimeMillis = val.getResponseProcessTimeMillis();
                if (first)
                    this.responseProcessMinMillis = processTimeMillis;
                else
                    this.responseProcessMinMillis = Utils.min(this.responseProcessMinMillis, processTimeMillis);
                this.responseProcessMaxMillis = Utils.max(this.responseProcessMaxMillis, processTimeMillis);
                first = false;
                this.responseProcessAvgMillis += processTimeMillis;
            }
            if (history.timingValues.size() > 0)
                this.responseProcessAvgMillis /= history.timingValues.size();
        }
    }


    private final Map<String, History> historyMap = Maps.newConcurrentMap();

    public void clear() {
        this.getHistoryMap().clear();
    }

    public Map<String, History> getHistoryMap() {
        return this.historyMap;
    }

    public void process(final GenericRequest request, final GenericResponse response) {
        // A null response is dropped without counting the request.
        if (response == null)
            return;

        final String className = request.getClass().getSimpleName();
        // Read outside the lock; only the map update needs it.
        final RequestTimingValues timingValues = response.getTimingValues();
        synchronized (this.getHistoryMap()) {
            History history = this.getHistoryMap().get(className);
            if (history == null) {
                history = new History(className);
                this.getHistoryMap().put(className, history);
            }
            history.addTimingValues(timingValues);
        }
    }

    public static class TransitValues {
        public long transitMinMillis = 0;
        public long transitMaxMillis = 0;
        public long transitAvgMillis = 0;
    }

    /**
     * Pools transit times of every queued value across all classes into one result; cnt adds each
     * queue's size, and with no values every field stays 0. Example: one class holding 2 and 6 and
     * another holding 4 give 12 over 3, average 4.
     */
    public TransitValues getTransitValues() {
        final TransitValues vals = new TransitValues();
        synchronized (this.getHistoryMap()) {
            long cnt = 0;
            boolean first = true;
            for (final History history : this.getHistoryMap().values()) {
                for (final RequestTimingValues val : history.getTimingValues()) {
                    final long transitMillis = val.getTransitMillis();
                    if (first)
                        vals.transitMinMillis = transitMillis;
                    else
                        vals.transitMinMillis = Utils.min(vals.transitMinMillis, transitMillis);
                    vals.transitMaxMillis = Utils.max(vals.transitMaxMillis, transitMillis);
                    first = false;
                    vals.transitAvgMillis += transitMillis;
                }
                cnt += history.timingValues.size();
            }
            if (cnt > 0)
                vals.transitAvgMillis /= cnt;
        }

        return vals;
    }

    /**
     * Built under the map's lock so each Summary reads a History that process() is not updating.
     */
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
