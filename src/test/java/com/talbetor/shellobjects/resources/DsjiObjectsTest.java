/*
 * Serves DsjiObjects through Jersey's HttpHandler container on a JDK HTTP server bound to a free
 * loopback port, requests /helloworld once as text/plain and once as text/html, and checks both
 * bodies, stopping the server without delay in the finally block.
 */
package com.talbetor.shellobjects.resources;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * DsjiObjects in Jersey's container on the JDK HTTP server (as HttpServerFactory builds it, here
 * bound to loopback only), asked for each of its media types.
 */
public class DsjiObjectsTest {

    @Test
    public void helloWorldAsTextAndHtml() throws Exception {
        // Port 0 takes a free port, and a backlog of 0 leaves the queue size to the system.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ContainerFactory.createContainer(HttpHandler.class, new DefaultResourceConfig(DsjiObjects.class)));
        server.start();
        try {
            final String uri = "http://localhost:" + server.getAddress().getPort() + "/helloworld";
            // The Accept header alone decides which representation of the same path answers.
            assertEquals("Hello World", Client.create().resource(uri).accept("text/plain").get(String.class));
            assertEquals("<html><head></head>Hello World</html>", Client.create().resource(uri).accept("text/html").get(String.class));
        } finally {
            server.stop(0);
        }
    }
}
