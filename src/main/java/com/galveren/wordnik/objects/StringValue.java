package com.galveren.wordnik.objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One word sent to a word list.
 */
@XmlRootElement
public class StringValue {
    private String wordstring;

    public String getWordstring() {
        return this.wordstring;
    }

    public void setWordstring(final String wordstring) {
        this.wordstring = wordstring;
    }
}
