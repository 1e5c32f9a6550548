/*
 * Runs one action per selected instance. It resolves the strategy's instance group and registers
 * the response as pending on the server handler. It then submits executeAction for each instance
 * the predicate accepts to a shared thread pool, and forwards each result to the client as an
 * async message. The response is returned only after every instance has been waited on, and the
 * pending entry is removed in every case.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.PredicateWithContext;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.FutureReturn;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.server.ServerListener;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A request run on each instance of the strategy's instance group that the execution predicate
 * accepts, in parallel. Each instance's results are sent to the client in turn, and the response
 * follows them.
 */
public abstract class RequestWithResults
        extends Request {
    private static final long serialVersionUID = 5718447123957032431L;

    /**
     * A cached pool shared by all such requests; it creates new threads as submissions demand.
     */
    private static final ExecutorService instanceExecutor = Executors.newCachedThreadPool();

    protected RequestWithResults(final ClientContext clientContext) {
        super(clientContext);
    }

    protected abstract InstanceResults executeAction(Instance instance);

    protected abstract PredicateWithContext getExecutionPredicate();

    protected abstract ResponseWithResults newResponse();

    protected abstract Strategy getStrategy();

    @Override
    public Response onServerArrival() {
        // An unknown group name fails the request before any response is registered, so nothing
        // needs removing.
        final InstanceGroup instanceGroup = Instance.getInstanceGroup(getStrategy().getInstanceGroupName());
        if (instanceGroup == null)
            throw new ShardException("Unknown instance group " + getStrategy().getInstanceGroupName());

        final ResponseWithResults response = newResponse();
        // The returned key is needed to remove this pending entry in the finally block.
        final String key = getServerHandler().addPendingResponse(this, response);
        try {
            final List<Future<FutureReturn>> futures = Lists.newArrayList();
            for (final Instance instance : instanceGroup.getInstances()) {
                if (getExecutionPredicate().apply(instance, getStrategy().getExecutionContext())) {
                    final Future<FutureReturn> future = instanceExecutor.submit(new Callable<FutureReturn>() {
                        @Override
                        public FutureReturn call() {
                            return executeAction(instance);
                        }
                    });
                    futures.add(future);
                    // The response also holds each future, alongside the local list used for
                    // waiting below.
                    response.addToFutureList(future);
                }
            }

            // The futures are awaited in submission order, so results reach the client in instance
            // order rather than in completion order. A slow early instance holds back the results
            // of the ones after it.
            for (final Future<FutureReturn> future : futures)
                sendToClient((InstanceResults) future.get());
        }
        catch (final Exception e) {
            // Any failure, including an interrupted or failed future, goes to every server
            // listener first. It is then rethrown as a ShardException naming the request id.
            reportExecutionExceptionOnServer(e);
            throw new ShardException("Request " + getRequestId() + " failed: " + e);
        }
        finally {
            getServerHandler().removePendingResponse(key);
        }

        return response;
    }

    protected void reportExecutionExceptionOnServer(final Throwable e) {
        // Each listener receives the handler, this request's IO session and the failure.
        for (final ServerListener serverListener : getServerHandler().getServer().getServerListenerList())
            serverListener.onExecutionException(getServerHandler(), getIoSession(), e);
    }
}
