/*
 * JAX-RS resource at /helloworld that answers GET with a fixed greeting, as plain text or as HTML.
 */
package com.talbetor.shellobjects.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

@Path("/helloworld")
public class DsjiObjects {

    /**
     * Both methods answer GET on the same path, so the request's Accept header chooses between
     * them by the media type each produces.
     */
    @GET
    @Produces("text/plain")
    public String getClichedMessage(@Context final HttpHeaders hh) {
        // The headers and cookies are read but not used.
        hh.getRequestHeaders();
        hh.getCookies();
        return "Hello World";
    }

    @GET
    @Produces("text/html")
    public String doGetAsHtml() {
        return "<html><head></head>" + "Hello World" + "</html>";
    }
}
