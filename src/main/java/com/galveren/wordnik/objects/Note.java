/*
 * Holds the text of one note inside a Definition's Notes wrapper.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A note on a definition.
 */
@XmlRootElement
public class Note {
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
