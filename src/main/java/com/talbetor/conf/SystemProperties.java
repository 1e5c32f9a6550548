/*
 * Holds the dotted key strings for four system properties, each exposed through text(), so callers
 * share one spelling of each key.
 */
package com.talbetor.conf;

public enum SystemProperties {

    ConfigFile("com.talbetor.config.file"),
    ServerUrl("com.talbetor.server.url"),
    ConfigName("com.talbetor.config.name"),
    ConfigPassword("com.talbetor.config.password");

    private SystemProperties(final String text) {
        this.text = text;
    }

    private final String text;

    public String text() {
        return this.text;
    }
}
