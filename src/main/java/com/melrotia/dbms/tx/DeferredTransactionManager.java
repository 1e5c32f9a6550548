/*
 * Keeps a static registry of live DeferredTransactions keyed by txId, plus a single-thread
 * executor that runs them. beginTransaction creates and registers a transaction. commitTransaction
 * marks it ready and submits a task that calls its no-argument execute, retrying when the executor
 * rejects the task. After running, the transaction calls saveForHistory and completeTransaction,
 * which remove it from the registry. Counts of created, rejected and failed transactions, the live
 * transactions, and up to 200 recent histories are written as HTML by writeHistory.
 */
package com.melrotia.dbms.tx;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.melrotia.util.IoUtils;
import com.melrotia.util.Tag;
import com.melrotia.util.Utils;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DeferredTransactionManager {

    private static final Log logger = LogFactory.getLog(DeferredTransactionManager.class);

    /**
     * A single worker thread, so submitted transactions run one at a time in submission order.
     */
    private static final ExecutorService deferredTransactionExecutor = Executors.newFixedThreadPool(1);

    /**
     * MapMaker builds a concurrent map, so values() can be iterated by getTxReadyList without a
     * lock.
     */
    private static final Map<String, DeferredTransaction> txMap = new MapMaker().makeMap();

    private static final LinkedList<DeferredTransactionHistory> txHistory = new LinkedList<DeferredTransactionHistory>();

    /**
     * totalCount is updated under the txMap lock, while rejectedCount and exceptionCount are
     * updated under the class lock.
     */
    private static long totalCount     = 0L;
    private static long rejectedCount  = 0L;
    private static long exceptionCount = 0L;

    /**
     * Upper bound on history entries kept by saveForHistory.
     */
    private static final int mostRecentSize = 200;

    private static Map<String, DeferredTransaction> getTxMap() {
        return txMap;
    }

    public static ExecutorService getDeferredTransactionExecutor() {
        return deferredTransactionExecutor;
    }

    private static LinkedList<DeferredTransactionHistory> getTxHistory() {
        return txHistory;
    }

    public static DeferredTransaction beginTransaction(final String name) {
        final DeferredTransaction tx = new DeferredTransaction(name);
        synchronized (getTxMap()) {
            totalCount++;
            getTxMap().put(tx.getTxId(), tx);
        }

        return tx;
    }

    public static void commitTransaction(final DeferredTransaction tx) {
        if (tx == null)
            return;

        tx.setReadyForDbms();

        // Tries up to 10 submissions with Utils.secondsOfSleep(true, 10) between them, so the
        // calling thread can block for the whole retry sequence.
        final boolean success = submitToExecutor(tx, 10);

        if (!success) {
            synchronized (DeferredTransactionManager.class) {
                rejectedCount++;
            }
            logger.error("Unable to submit transaction: " + tx);
            // A transaction that could not be submitted is removed from the registry and never
            // runs.
            completeTransaction(tx);
        }
    }

    public static void completeTransaction(final DeferredTransaction tx) {
        synchronized (getTxMap()) {
            // A missing entry, for example after a second completion of the same transaction, is
            // only logged.
            final DeferredTransaction retval = getTxMap().remove(tx.getTxId());

            if (retval == null)
                logger.error("Attempted to remove transaction that was not present in " +
                             "DeferredTransationManager: " + tx);
        }
    }


    private static boolean submitToExecutor(final DeferredTransaction tx, final int maxTrys) {
        // The pause also follows the last failed attempt, before false is returned.
        for (int attempt = 1; attempt <= maxTrys; attempt++) {
            final boolean success = submitToExecutor(tx);

            if (success)
                return true;

            logger.warn("Resubmission #" + attempt + " of transaction: " + tx);

            Utils.secondsOfSleep(true, 10);
        }

        return false;
    }

    private static boolean submitToExecutor(final DeferredTransaction tx) {
        try {
            getDeferredTransactionExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // The no-argument execute obtains and closes its own session on the worker
                    // thread.
                    tx.execute();
                }
            });

            return true;
        }
        catch (final RejectedExecutionException e) {
            logger.error("In DeferredTransactionManager.submitToExecutor()", e);
            return false;
        }
    }

    /**
     * readyVal true selects transactions whose committed flag is set. false selects those still
     * accepting actions. Each entry is its toString.
     */
    private static List<String> getTxReadyList(final boolean readyVal) {
        final List<String> txList = Lists.newArrayList();
        for (final DeferredTransaction tx : getTxMap().values()) {
            if (readyVal) {
                if (tx.isCommitted())
                    txList.add(tx.toString());
            }
            else if (!tx.isCommitted())
                txList.add(tx.toString());
        }

        return txList;
    }

    public static DeferredTransactionHistory saveForHistory(final DeferredTransaction tx) {
        final DeferredTransactionHistory retval = tx.getTxHistory();

        synchronized (getTxHistory()) {
            // Newest entries go first. When a 201st entry is added the oldest is dropped, so at
            // most 200 remain.
            getTxHistory().addFirst(retval);

            // Truncate entries over max
            if (getTxHistory().size() > mostRecentSize)
                getTxHistory().removeLast();
        }

        return retval;
    }

    /**
     * Holds the class lock while writing, then also takes the history list's lock for the last
     * section.
     */
    public static synchronized void writeHistory(final PrintWriter out) {
        IoUtils.write(out, "<h3>" + totalCount + " deferred transactions created</h3>");
        IoUtils.write(out, "<h3>" + exceptionCount + " deferred transaction exceptions</h3>");
        IoUtils.write(out, "<h3>" + rejectedCount + " deferred transaction rejections</h3>");
        final List<String> inflightList = getTxReadyList(false);
        final List<String> readyList = getTxReadyList(true);
        IoUtils.write(out, "<h3>" + inflightList.size() + " in-flight deferred transactions</h3>");
        for (final String val : inflightList)
            IoUtils.write(out, val + Tag.br);

        IoUtils.write(out, "<h3>" + readyList.size() + " committed deferred transactions</h3>");
        for (final String val : readyList)
            IoUtils.write(out, val + Tag.br);

        synchronized (getTxHistory()) {
            IoUtils.write(out, "<h3>" + getTxHistory().size() + " most recent committed deferred transactions:</h3>");
            for (final DeferredTransactionHistory txHistory : getTxHistory())
                txHistory.writeHistory(out);
        }
    }

    /**
     * Called by DeferredTransaction.execute(Session) when a run ends in SQLException.
     */
    public static synchronized void incrementException() {
        exceptionCount++;
    }
}
