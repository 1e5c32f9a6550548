/*
 * One usage example read from the server's XML: the display sentence and a nested Provider that
 * names where it came from.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A sentence using a word, and the provider it was taken from.
 */
@XmlRootElement
public class Example {
    private Provider provider;
    private String display;

    public Provider getProvider() {
        return this.provider;
    }

    public void setProvider(final Provider provider) {
        this.provider = provider;
    }

    public String getDisplay() {
        return this.display;
    }

    public void setDisplay(final String display) {
        this.display = display;
    }

    /**
     * Only the provider's name is kept; the provider field itself stays null when the response has
     * no provider element.
     */
    public static class Provider {
        private String name;

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }
    }
}
