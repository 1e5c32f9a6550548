/*
 * Holds the wordstring of a single word result, read by JAXB.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A word the server knows.
 */
@XmlRootElement
public class Word {
    private String wordstring;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }
}
