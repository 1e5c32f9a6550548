/*
 * Runs an ABOB client and server over a real socket. It checks a request-reply round trip, a
 * one-way post, a remote exception and the request statistics. The client writes typed request
 * objects and the server-side Listener answers on the same channel. writeRequest hands back the
 * matching response, returns null for a post, or throws when the response is a failure.
 */
package com.melrotia.abob;

import com.google.common.collect.ImmutableList;
import com.melrotia.abob.client.ABOBClient;
import com.melrotia.abob.common.ABOBEndpointListener;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.common.RequestStatistics;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.abob.msgs.IsAnException;
import com.melrotia.abob.server.ABOBServer;

import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.junit.Test;

import static org.junit.Assert.*;

public class ABOBBridgeTest {

    static class Echo extends GenericRequest {
        final String text;
        Echo(final String text) { this.text = text; }
    }

    /**
     * The test treats this as a one-way post: writeRequest returns null for it, and the server
     * listener counts it without answering.
     */
    static class Note extends GenericRequest implements GenericPost {
        final Object payload;
        Note(final Object payload) { this.payload = payload; }
    }

    static class Reply extends GenericResponse {
        final String text;
        Reply(final GenericRequest req, final String text) { super(req); this.text = text; }
    }

    /**
     * When a response also implements IsAnException, the client throws ObjectBridgeException with
     * getException as the remote exception, as the fail case below checks.
     */
    static class Failure extends GenericResponse implements IsAnException {
        final Throwable exception;
        Failure(final GenericRequest req, final Throwable exception) { super(req); this.exception = exception; }
        public Throwable getException() { return this.exception; }
    }

    static class Listener extends HandlerListener<ABOBEndpointListener> {
        /**
         * posts opens after the first post arrives, and postCount records every post, so the final
         * case can check that no second post got through.
         */
        final CountDownLatch posts = new CountDownLatch(1);
        final AtomicInteger postCount = new AtomicInteger();
        Listener() { super(new ArrayList<ABOBEndpointListener>()); }

        // Answers like TalbeTor's server bridge: echoes text, fails on "fail", posts get no answer
        public void onRequestReceived(final ChannelHandlerContext ctx, final MessageEvent event,
                                      final GenericRequest request) {
            request.getRequestTimingValues().markRequestReadTime();
            if (request.isAPost()) {
                this.postCount.incrementAndGet();
                this.posts.countDown();
                return;
            }
            // Every non-post request is cast to Echo, so another request type would throw
            // ClassCastException here.
            final String text = ((Echo) request).text;
            final GenericResponse reply = text.equals("fail")
                    ? new Failure(request, new IllegalStateException("remote boom")) : new Reply(request, text);
            // The reply carries the request's timing values, so the client gets its own write mark
            // and the server's read and write marks in one object.
            reply.setTimingValues(request.getRequestTimingValues());
            reply.getTimingValues().markResponseWriteTime();
            event.getChannel().write(reply);
        }
    }

    @Test(timeout = 20000)
    public void requestPostExceptionAndStatistics() throws Exception {
        final int port;
        // Binds port 0 to obtain a free port number, then closes the socket so the server can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Listener serverListener = new Listener();
        final ABOBServer server = new ABOBServer(port, serverListener);
        server.start();
        final ABOBClient client = new ABOBClient(URI.create("abob://localhost:" + port), new Listener(), 2000);
        try {
            client.connect();
            assertTrue(client.isConnected());
            final Channel channel = client.getChannelFuture().getChannel();
            final RequestStatistics stats = new RequestStatistics();

            final Echo echo = new Echo("hello");
            // Marks are set on both sides of the call, so stats.process has the write and read
            // times it needs for the transit figures.
            echo.getRequestTimingValues().markRequestWriteTime();
            final GenericResponse response = client.writeRequest(channel, echo);
            response.getTimingValues().markResponseReadTime();
            stats.process(echo, response);
            assertEquals("hello", ((Reply) response).text);
            assertEquals(echo.getRequestId(), response.getRequestId());

            assertNull(client.writeRequest(channel, new Note("plain")));
            // The post is handled asynchronously, so the test waits up to five seconds for the
            // server listener to see it.
            assertTrue(serverListener.posts.await(5, TimeUnit.SECONDS));

            try {
                client.writeRequest(channel, new Echo("fail"));
                fail("remote exception expected");
            }
            catch (final ObjectBridgeException e) {
                assertEquals("remote boom", e.getRemoteException().getMessage());
                assertTrue(e.getMessage().contains("Echo request failed"));
            }

            final List<RequestStatistics.Summary> summaries = stats.getSummaryList();
            // Only the Echo passed to stats.process is counted. The post and the failed request
            // never reach the statistics.
            assertEquals(1, summaries.size());
            assertEquals("Echo", summaries.get(0).requestName);
            assertEquals(1, summaries.get(0).requestCount);
            assertTrue(summaries.get(0).responseProcessMaxMillis >= 0);
            assertTrue(stats.getTransitValues().transitMaxMillis >= 0);

            // A class outside abob.accepted.classes is not deserialized: the server drops the connection
            client.writeRequest(channel, new Note(ImmutableList.of("guava")));
            client.awaitDisconnect();
            // The count is still 1 because the rejected Note never reached the listener.
            assertEquals(1, serverListener.postCount.get());
        }
        finally {
            // Runs even after a failed assertion, so the client disconnects and the server stops.
            client.disconnect();
            server.stop();
        }
    }
}
