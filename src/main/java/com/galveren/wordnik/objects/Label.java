package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A label of a definition, such as a register.
 */
@XmlRootElement
public class Label {
    private String text;

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }
}
