/*
 * Holds the wordstring of a single random-word result, read by JAXB.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A random word.
 */
@XmlRootElement
public class Random {
    private String wordstring;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }
}
