package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The token a successful login returns; it is sent as the auth_token header.
 */
@XmlRootElement
public class AuthenticationToken {
    private String token;

    public String getToken() {
        return this.token;
    }

    public void setToken(final String token) {
        this.token = token;
    }
}
