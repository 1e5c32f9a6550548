/*
 * Holds the wordstring of the word-of-the-day result, read by JAXB.
 */
package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The word of the day.
 */
@XmlRootElement
public class WordOfTheDay {
    private String wordstring;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }
}
